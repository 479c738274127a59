// Stands in for CDT: an option of a tool. Its id is also its super-class id, and its value is a
// String or, for a list type, a List of strings.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IOption;

public class Option implements IOption {
    /** The names of the value types in .cproject, at the index of their constant. */
    static final List<String> TYPES = Arrays.asList("boolean", "enumerated", "string", "stringList",
            "includePath", "definedSymbols", "libs", "userObjs", "includeFiles", "libPaths");

    final String id;
    final int valueType;
    Object value;

    Option(String id, int valueType, Object value) {
        this.id = id;
        this.valueType = valueType;
        this.value = value;
    }

    @Override
    public String getBaseId() {
        return id;
    }

    @Override
    public int getValueType() {
        return valueType;
    }

    @Override
    public int getBasicValueType() {
        return valueType > STRING ? STRING_LIST : valueType;
    }

    @Override
    public String getStringValue() throws BuildException {
        check(valueType == STRING);
        return (String) value;
    }

    @Override
    public String[] getStringListValue() throws BuildException {
        return list(valueType == STRING_LIST);
    }

    @Override
    public String[] getIncludePaths() throws BuildException {
        return list(valueType == INCLUDE_PATH);
    }

    @Override
    public String[] getLibraryPaths() throws BuildException {
        return list(valueType == LIBRARY_PATHS);
    }

    @Override
    public String[] getBasicStringListValue() throws BuildException {
        return list(getBasicValueType() == STRING_LIST);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setValue(Object newValue) throws BuildException {
        Object v = newValue instanceof String[] ? Arrays.asList((String[]) newValue) : newValue;
        check(v instanceof String ? valueType == STRING : v instanceof List && getBasicValueType() == STRING_LIST);
        value = v instanceof List ? new ArrayList<>((List<String>) v) : v;
    }

    @SuppressWarnings("unchecked")
    private String[] list(boolean holds) throws BuildException {
        check(holds);
        return ((List<String>) value).toArray(new String[0]);
    }

    private void check(boolean holds) throws BuildException {
        if (!holds) {
            throw new BuildException("Option " + id + " does not hold a value of that kind");
        }
    }
}
