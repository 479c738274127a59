// Stands in for CDT: thrown when a build setting is read or set as a kind it does not hold.
package org.eclipse.cdt.managedbuilder.core;

public class BuildException extends Exception {
    private static final long serialVersionUID = 1L;

    public BuildException(String message) {
        super(message);
    }
}
