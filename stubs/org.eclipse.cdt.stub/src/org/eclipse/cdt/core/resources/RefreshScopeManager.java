// Stands in for CDT: the refresh scopes of the workspace's C projects, loaded from and persisted
// through their C settings.
package org.eclipse.cdt.core.resources;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class RefreshScopeManager {
    private static final RefreshScopeManager INSTANCE = new RefreshScopeManager();

    private final Map<IProject, HashMap<String, HashMap<IResource, List<RefreshExclusion>>>> scopes = new HashMap<>();

    public static RefreshScopeManager getInstance() {
        return INSTANCE;
    }

    public synchronized void clearAllData() {
        scopes.clear();
    }

    public synchronized void loadSettings() throws CoreException {
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            ManagedBuildInfo info = CoreModel.hasCNature(project) ? ManagedBuildInfo.load(project) : null;
            if (info != null) {
                scopes.put(project, info.getRefreshScopes());
            }
        }
    }

    /** Configuration name to the resources it refreshes, each with its exclusions. */
    public synchronized HashMap<String, HashMap<IResource, List<RefreshExclusion>>> getConfigurationToResourcesMap(
            IProject project) {
        return scopes.computeIfAbsent(project, p -> new HashMap<>());
    }

    public synchronized void deleteResourceToRefresh(IProject project, String configName, IResource resource) {
        getConfigurationToResourcesMap(project).computeIfAbsent(configName, c -> new HashMap<>()).remove(resource);
    }

    public synchronized void setExclusions(IProject project, String configName, IResource resource,
            List<RefreshExclusion> exclusions) {
        getConfigurationToResourcesMap(project).computeIfAbsent(configName, c -> new HashMap<>()).put(resource,
                exclusions);
    }

    /** Puts the scopes of the description's project into the description, to be saved with it. */
    public synchronized void persistSettings(ICProjectDescription desc) {
        // This stub casts the description to ManagedBuildInfo and puts the scopes into its
        // configurations, so they are written only when that info is saved; CDT's method takes any
        // ICProjectDescription, and CDT's own descriptions are not managed build infos.
        ManagedBuildInfo info = (ManagedBuildInfo) desc;
        info.setRefreshScopes(getConfigurationToResourcesMap(info.getProject()));
    }
}
