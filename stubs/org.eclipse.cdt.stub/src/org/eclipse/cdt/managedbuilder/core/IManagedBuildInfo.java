// Stands in for CDT: the managed build information of a project.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;

public interface IManagedBuildInfo {

    ManagedProject getManagedProject();
}
