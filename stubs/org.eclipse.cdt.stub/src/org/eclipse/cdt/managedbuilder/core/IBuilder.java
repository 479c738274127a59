// Stands in for CDT: the builder of a configuration.
package org.eclipse.cdt.managedbuilder.core;

public interface IBuilder {

    String getBuildPath();

    void setBuildPath(String path);
}
