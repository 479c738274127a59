/*
 * Checks through reflection that Messages has exactly 11 public static fields and that none of
 * them holds the text Eclipse NLS puts in a field with no entry in its properties file.
 */
package com.ralvelor.s32ds.ext.cdt.examples.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class MessagesTest {

    @Test
    void everyMessageIsBound() throws IllegalAccessException {
        // getFields returns public fields only; after the static filter, adding or removing a
        // message breaks the count of 11.
        Field[] fields = Arrays.stream(Messages.class.getFields()).filter(f -> Modifier.isStatic(f.getModifiers()))
                .toArray(Field[]::new);
        assertEquals(11, fields.length);
        for (Field field : fields) {
            String text = (String) field.get(null);
            assertFalse(text.startsWith("NLS missing message"), field.getName());
        }
    }
}
