package com.ralvelor.s32ds.ext.ide.core.refactoring;

/**
 * Helpers for renaming projects.
 */
public final class RenameUtils {

    private RenameUtils() {
    }

    /**
     * Returns the file name with every occurrence of oldName replaced by newName.
     */
    public static String renameProjectOccurencesInFileName(String fileName, String oldName, String newName) {
        return fileName.replace(oldName, newName);
    }
}
