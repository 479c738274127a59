package com.ralvelor.s32ds.ext.rcp.jse.utils;

import java.util.function.Consumer;

/**
 * Helpers for functional interfaces.
 */
public final class FuncUtils {

    /**
     * A consumer that may throw a checked exception.
     */
    @FunctionalInterface
    public interface ThrowingConsumer<T, E extends Exception> {
        void accept(T t) throws E;
    }

    private FuncUtils() {
    }

    /**
     * Returns a Consumer that rethrows, unchanged and unwrapped, whatever the given consumer throws.
     */
    public static <T, E extends Exception> Consumer<T> rethrowingConsumer(ThrowingConsumer<T, E> consumer) {
        return t -> {
            try {
                consumer.accept(t);
            } catch (Exception e) {
                throw FuncUtils.<RuntimeException>rethrow(e);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <E extends Exception> E rethrow(Exception e) throws E {
        throw (E) e;
    }
}
