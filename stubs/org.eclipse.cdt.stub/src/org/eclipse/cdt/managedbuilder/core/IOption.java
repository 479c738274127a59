// Stands in for CDT: a tool option; its value type constants are CDT's.
package org.eclipse.cdt.managedbuilder.core;

public interface IOption {
    int STRING = 2;
    int STRING_LIST = 3;
    int INCLUDE_PATH = 4;
    int OBJECTS = 7;
    int LIBRARY_PATHS = 9;

    String getBaseId();

    int getValueType();

    /** STRING_LIST for every list type, the value type otherwise. */
    int getBasicValueType();

    String getStringValue() throws BuildException;

    String[] getStringListValue() throws BuildException;

    String[] getIncludePaths() throws BuildException;

    String[] getLibraryPaths() throws BuildException;

    String[] getBasicStringListValue() throws BuildException;

    /** Takes a String, or a String[] or List of strings for a list type. */
    void setValue(Object value) throws BuildException;
}
