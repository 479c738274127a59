// Stands in for CDT: the managed build information of C projects.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class ManagedBuildManager {

    private ManagedBuildManager() {
    }

    /** The build info of the resource's project, that of its description being edited if any. */
    public static IManagedBuildInfo getBuildInfo(IResource resource) throws CoreException {
        return ManagedBuildInfo.get(resource.getProject());
    }

    public static IConfiguration getConfigurationForDescription(ICConfigurationDescription cfgDes) {
        return (IConfiguration) cfgDes;
    }
}
