/*
 * Loads localized message strings for this plug-in. On class load, NLS fills each public static
 * String field from the properties bundle at PATH_TO_MESSAGE, matching bundle keys to field names.
 * The private constructor keeps the class from being instantiated.
 */
package com.ralvelor.s32ds.ext.cdt.examples.core;

import org.eclipse.osgi.util.NLS;

/**
 * Message container
 *
 */
public class Messages extends NLS {
    private static final String PATH_TO_MESSAGE = "com.ralvelor.s32ds.ext.cdt.examples.core.messages"; //$NON-NLS-1$

    public static String EclipseUtils_dir;
    public static String EclipseUtils_Directory;
    public static String EclipseUtils_file;
    public static String EclipseUtils_Project;
    public static String EclipseUtils_first_letter;
    public static String EclipseUtils_name_similar;
    public static String EclipseUtils_bad_symbols;
    public static String EclipseUtils_too_large;
    public static String EclipseUtils_name_empty;
    public static String EclipseUtils_already_exists;
    public static String EclipseUtils_name_equal;

    static {
        NLS.initializeMessages(PATH_TO_MESSAGE, Messages.class);
    }

    private Messages() {
    }

}
