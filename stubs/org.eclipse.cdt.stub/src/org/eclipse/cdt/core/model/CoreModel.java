// Stands in for CDT: the C nature and the C settings of projects, kept in each project's .cproject.
package org.eclipse.cdt.core.model;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class CoreModel {
    private static final String C_NATURE = "org.eclipse.cdt.core.cnature";
    private static final CoreModel DEFAULT = new CoreModel();

    public static CoreModel getDefault() {
        return DEFAULT;
    }

    /** Whether the project is open and has the C nature. */
    public static boolean hasCNature(IProject project) {
        try {
            return project.hasNature(C_NATURE);
        } catch (CoreException e) {
            return false;
        }
    }

    /** A description to edit, read from the project's .cproject; null when the project has none. */
    public ICProjectDescription getProjectDescription(IProject project) throws CoreException {
        return ManagedBuildInfo.edit(project);
    }

    public void setProjectDescription(IProject project, ICProjectDescription des, boolean force,
            IProgressMonitor monitor) throws CoreException {
        ((ManagedBuildInfo) des).save(project);
    }
}
