// Stands in for CDT: the managed project of a C project, known by its id.
package org.eclipse.cdt.managedbuilder.internal.core;

public class ManagedProject {
    private String id;

    public ManagedProject(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
