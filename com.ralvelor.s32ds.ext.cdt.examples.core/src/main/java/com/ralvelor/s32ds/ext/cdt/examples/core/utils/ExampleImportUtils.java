/*
 * Rewrites a copied or renamed C/C++ project so that its settings point at the new name. rename is
 * the entry point. For a C project it edits every managed-build configuration (builder path,
 * reference info, tool options, source-entry exclusions, pre- and post-build steps) and renames
 * the managed project id. It then moves the project to its new name and location and retargets
 * refresh scopes in other C projects. Edited CDT descriptions are gathered in one map passed
 * through the helpers and saved together at the end, after which the refresh-scope manager
 * reloads.
 */
package com.ralvelor.s32ds.ext.cdt.examples.core.utils;

import com.ralvelor.s32ds.ext.rcp.jse.utils.FuncUtils;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.resources.RefreshExclusion;
import org.eclipse.cdt.core.resources.RefreshScopeManager;
import org.eclipse.cdt.core.settings.model.CSourceEntry;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.URIUtil;

public final class ExampleImportUtils {

    /**
     * A literal backslash followed by "${workspace_loc:/", the escaped form in which the builder's
     * build path is searched.
     */
    private static final String WSP_LOC_ESCAPED = "\\${workspace_loc:/"; //$NON-NLS-1$

    private static final String WSP_LOC = "${workspace_loc:/"; //$NON-NLS-1$

    /**
     * Has no "${" so that pre- and post-build steps match both bracketed and unbracketed
     * workspace_loc uses.
     */
    private static final String WSP_LOC_UNBRACKETED = "workspace_loc:/"; //$NON-NLS-1$

    private static final String PROJ_DIR_RELATIVE_PATH = "${ProjDirPath}/../"; //$NON-NLS-1$

    /**
     * A value that starts with a double quote keeps it in front of the rewritten prefix in
     * updateValue.
     */
    private static final String QUO = "\""; //$NON-NLS-1$

    // @formatter:off
    public static final String EMPTY = ""; //$NON-NLS-1$

    /**
     * GNU linker library-path and library options, matched by base id, which updateLists leaves
     * unchanged.
     */
    private static final List<String> LIB_OPTIONS = Arrays.asList(
        "gnu.c.link.option.paths", //$NON-NLS-1$
        "gnu.c.link.option.libs", //$NON-NLS-1$
        "gnu.cpp.link.option.paths", //$NON-NLS-1$
        "gnu.cpp.link.option.libs"); //$NON-NLS-1$
    // @formatter:on

    private ExampleImportUtils() {
    }

    /**
     * Rename occurrence of selected project in project contents
     */
    public static void rename(IProject project, String projectSetsName, String name, Map<String, String> nameMap,
            IProgressMonitor monitor) throws CoreException, BuildException {
        // Holds each project's description at most once. All helpers edit the same description
        // object, so every change made to one project is saved in a single call below.
        Map<IProject, ICProjectDescription> changedProjects = new HashMap<>();
        // Configuration edits and the id rename apply only to C projects, but every project is
        // still moved and refresh scopes are still updated.
        if (CoreModel.hasCNature(project)) {
            updateCProject(project, projectSetsName, name, changedProjects);
            IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
            if (buildInfo != null) {
                ManagedProject managed = (ManagedProject) buildInfo.getManagedProject();
                // The pattern matches only the part of the id before its first dot, and only if a
                // dot exists. With nameMap {old→new}, "old.42" becomes "new.42", while an id with
                // no dot is left as is.
                managed.setId(renameAll("(?<=^)[^.]*(?=\\..*$)", nameMap).apply(managed.getId())); //$NON-NLS-1$
            }
        }
        // Runs after updateCProject, which compares the name stored in the project description
        // with the project's current name.
        updateReferencesProject(project, nameMap);
        updateRefreshScopes(nameMap, changedProjects);
        // Descriptions that could not be loaded (null) are skipped; the others are saved with
        // force set.
        for (Map.Entry<IProject, ICProjectDescription> desc : changedProjects.entrySet()) {
            ICProjectDescription value = desc.getValue();
            if (value != null) {
                CoreModel.getDefault().setProjectDescription(desc.getKey(), value, true, monitor);
            }
        }
        // Refresh-scope data was edited through the manager per project; clearing and reloading
        // here lets it read the settings again once the descriptions are saved.
        RefreshScopeManager rsm = RefreshScopeManager.getInstance();
        rsm.clearAllData();
        rsm.loadSettings();
    }

    /**
     * Loads (or reuses) the project's description and rewrites each configuration that has a
     * managed-build counterpart; configurations without one, and a null description, are skipped.
     */
    private static void updateCProject(IProject project, String projectSetsName, String name,
            Map<IProject, ICProjectDescription> changedProjects) throws CoreException, BuildException {
        if (!changedProjects.containsKey(project)) {
            changedProjects.put(project, CoreModel.getDefault().getProjectDescription(project));
        }
        ICProjectDescription desc = changedProjects.get(project);
        if (desc != null) {
            for (ICConfigurationDescription cConfig : desc.getConfigurations()) {
                IConfiguration configurationForDescription = ManagedBuildManager
                        .getConfigurationForDescription(cConfig);

                if (configurationForDescription != null) {
                    IBuilder builder = configurationForDescription.getBuilder();

                    // For example, with description name old and project name new,
                    // "\${workspace_loc:/old}/Debug" becomes "\${workspace_loc:/new}/Debug". Here
                    // the two names come from the project, not from projectSetsName and name.
                    String oldName = WSP_LOC_ESCAPED + project.getDescription().getName() + '}';
                    String newName = WSP_LOC_ESCAPED + project.getName() + '}';

                    builder.setBuildPath(builder.getBuildPath().replace(oldName, newName));
                    // Keys are rewritten and values copied unchanged, and the rebuilt map replaces
                    // the old one as a whole. Two keys that become equal keep only the later
                    // value.
                    Map<String, String> referencesMapFrom = cConfig.getReferenceInfo();
                    Map<String, String> referencesMapTo = new HashMap<>();
                    for (Map.Entry<String, String> iter : referencesMapFrom.entrySet()) {
                        // Only the first occurrence in each key is replaced, as literal text.
                        String key = iter.getKey().replaceFirst(Pattern.quote(projectSetsName),
                                Matcher.quoteReplacement(name));
                        referencesMapTo.put(key, iter.getValue());
                    }
                    cConfig.setReferenceInfo(referencesMapTo);

                    // Each tool gets the vendor linker renames and then the generic rewrite of its
                    // list-valued options.
                    for (ITool tool : configurationForDescription.getTools()) {
                        renameToolOptions(tool, projectSetsName, name);
                        updateLists(tool, project, projectSetsName, name);
                    }
                    updateSourceEntries(configurationForDescription, projectSetsName, name);
                    updateReferencesToRelatedProjects(configurationForDescription, projectSetsName, name);
                }
            }
        }
    }

    /**
     * Visits every C project in the workspace except those whose names are keys of nameMap, so
     * only projects that may refer to a renamed project are examined.
     */
    private static void updateRefreshScopes(Map<String, String> nameMap,
            Map<IProject, ICProjectDescription> changedProjects) throws CoreException {
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            if (CoreModel.hasCNature(project) && !nameMap.containsKey(project.getName())) {
                updateRefreshScope(project, changedProjects, nameMap);
            }
        }
    }

    private static void updateRefreshScope(IProject project, Map<IProject, ICProjectDescription> changedProjects,
            Map<String, String> nameMap) throws CoreException {
        // Reloads the manager before reading, so the map is built from stored settings. Each
        // project's call repeats this.
        RefreshScopeManager rsm = RefreshScopeManager.getInstance();
        rsm.clearAllData();
        rsm.loadSettings();

        HashMap<String, HashMap<IResource, List<RefreshExclusion>>> cfgToResourcesMap = rsm
                .getConfigurationToResourcesMap(project);

        boolean isChanged = false;
        for (Map.Entry<String, HashMap<IResource, List<RefreshExclusion>>> en : cfgToResourcesMap.entrySet()) {
            isChanged |= updateRefreshScopeInCfg(project, en.getKey(), en.getValue(), nameMap, rsm);
        }
        // A description is loaded only when something changed. The scopes are persisted into the
        // shared cached description, which rename saves later.
        if (isChanged) {
            if (!changedProjects.containsKey(project)) {
                changedProjects.put(project, CoreModel.getDefault().getProjectDescription(project));
            }
            rsm.persistSettings(changedProjects.get(project));
        }
    }

    private static boolean updateRefreshScopeInCfg(IProject project, String configName,
            HashMap<IResource, List<RefreshExclusion>> vals, Map<String, String> nameMap, RefreshScopeManager rsm) {
        boolean result = false;
        // Iterates over a copy of the keys, because the loop removes and adds resources through
        // the manager while it runs.
        for (IResource oldResource : new HashSet<>(vals.keySet())) {
            String resourceProjectName = oldResource.getProject().getName();
            // Resources in projects that are not keys of nameMap stay as they are.
            if (!nameMap.containsKey(resourceProjectName)) {
                continue;
            }
            String newProjectName = nameMap.get(resourceProjectName);
            List<RefreshExclusion> exclusion = vals.get(oldResource);
            IResource newResource = calcNewResource(oldResource, newProjectName);
            // The old resource is dropped and its exclusion list is carried over unchanged to the
            // same path in the renamed project.
            rsm.deleteResourceToRefresh(project, configName, oldResource);
            rsm.setExclusions(project, configName, newResource, exclusion);
            result = true;
        }
        return result;
    }

    /**
     * Keeps the project-relative path and swaps the project. For example, folder src in old_app
     * becomes src in new_app. The handles are returned whether or not those resources exist yet;
     * any other resource type yields null.
     */
    private static IResource calcNewResource(IResource oldResource, String newProjectName) {

        IProject newProject = ResourcesPlugin.getWorkspace().getRoot().getProject(newProjectName);
        if (oldResource instanceof IProject) {
            return newProject;
        }
        if (oldResource instanceof IFolder) {
            return newProject.getFolder(oldResource.getProjectRelativePath());
        }
        if (oldResource instanceof IFile) {
            return newProject.getFile(oldResource.getProjectRelativePath());
        }
        return null;
    }

    /**
     * Rewrites linker options that have fixed superclass ids for two tool families. Detection uses
     * substrings of the tool's base id, and options the tool lacks are simply skipped.
     */
    private static void renameToolOptions(ITool tool, String projectSetsName, String name) throws BuildException {
        String toolName = tool.getBaseId();
        List<IOption> ghsOptionsToUpdate = new ArrayList<>();
        // cx_linker is tested first, so a base id containing both names uses the cx_linker option
        // ids.
        if (toolName.contains("cx_linker") || toolName.contains("cc_linker")) { //$NON-NLS-1$ //$NON-NLS-2$
            String c_cpp_tool;
            if (toolName.contains("cx_linker")) {
                c_cpp_tool = "cx_linker"; //$NON-NLS-1$
            } else if (toolName.contains("cc_linker")) {
                c_cpp_tool = "cc_linker"; //$NON-NLS-1$
            } else {
                c_cpp_tool = null;
            }
            if (c_cpp_tool != null) {
                // Up to four options are collected, covering arm and arm64 raw import files and
                // project libraries; addIfNonNull drops those the tool does not define.
                addIfNonNull(ghsOptionsToUpdate, tool,
                        "ghs.managedmake.arm.executable.toolchain." + c_cpp_tool + ".linker.raw_import_files"); //$NON-NLS-1$ //$NON-NLS-2$
                addIfNonNull(ghsOptionsToUpdate, tool,
                        "ghs.managedmake.arm64.executable.toolchain." + c_cpp_tool + ".linker.raw_import_files"); //$NON-NLS-1$ //$NON-NLS-2$
                addIfNonNull(ghsOptionsToUpdate, tool,
                        "ghs.managedmake.arm.executable.toolchain." + c_cpp_tool + ".project.libraries"); //$NON-NLS-1$ //$NON-NLS-2$
                addIfNonNull(ghsOptionsToUpdate, tool,
                        "ghs.managedmake.arm64.executable.toolchain." + c_cpp_tool + ".project.libraries"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        for (IOption opt : ghsOptionsToUpdate) {
            List<String> curValueList = new ArrayList<>(Arrays.asList(opt.getBasicStringListValue()));
            // Only STRING_LIST options are written. Every literal occurrence is replaced, so with
            // old→new an entry "libold.a" becomes "libnew.a".
            if (opt.getBasicValueType() == IOption.STRING_LIST) {
                opt.setValue(curValueList.stream().map(s -> s.replace(projectSetsName, name))
                        .collect(Collectors.toList()));
            }
        }

        if (toolName.contains(".linker") && toolName.contains("iar")) {
            @SuppressWarnings("null")
            List<IOption> opts = Stream
                    .of("iar.arm.toolchain.linker.option.extraOptions.v5.4.0", //$NON-NLS-1$
                            "iar.arm.toolchain.linker.option.imageInput.v5.4.0") //$NON-NLS-1$
                    .map(tool::getOptionBySuperClassId).collect(Collectors.toList());
            // Both options must exist; if either is missing, neither is changed.
            if (opts.stream().allMatch(Objects::nonNull)) {
                opts.forEach(renameOption(projectSetsName, name));
            }
        }
    }

    private static void addIfNonNull(List<IOption> options, ITool tool, String superClassId) {
        @SuppressWarnings("null")
        IOption option = tool.getOptionBySuperClassId(superClassId);
        if (option != null) {
            options.add(option);
        }
    }

    private static Consumer<IOption> renameOption(String oldName, String newName) {
        // setValue can throw the checked BuildException, which a plain Consumer cannot declare, so
        // the lambda is passed through FuncUtils.rethrowingConsumer. Only STRING-typed options are
        // changed, and every occurrence is replaced.
        return FuncUtils.rethrowingConsumer((option) -> {
            if (option.getBasicValueType() == IOption.STRING) {
                option.setValue(option.getStringValue().replace(oldName, newName));
            }
        });
    }

    private static Function<String, String> renameAll(String regex, Map<String, String> nameMap) {
        // Each match is looked up in nameMap, and a match with no entry is put back unchanged.
        return replaceAll(regex, key -> nameMap.getOrDefault(key, key));
    }

    private static Function<String, String> replaceAll(String regexp, Function<String, String> func) {
        // The pattern is compiled on every call of the returned function. Text between matches is
        // copied as is, and appendTail adds the rest after the last match.
        return (input) -> {
            Matcher matcher = Pattern.compile(regexp).matcher(input);
            StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
                // The mapped name is quoted, so '$' or '\' in it is taken literally.
                matcher.appendReplacement(sb, Matcher.quoteReplacement(func.apply(matcher.group())));
            }
            matcher.appendTail(sb);
            return sb.toString();
        };
    }

    private static void updateReferencesProject(IProject project, Map<String, String> nameMap) throws CoreException {

        IProjectDescription pd = project.getDescription();
        // The new name is the nameMap value for the name currently in the description.
        pd.setName(nameMap.get(pd.getName()));

        URI locationURI = pd.getLocationURI();
        // Validation checks the location as it stands, before any rewrite. A non-OK status is
        // thrown, and in that case the project is not moved.
        IStatus result = ResourcesPlugin.getWorkspace().validateProjectLocationURI(project, locationURI);
        if (!result.isOK()) {
            throw new CoreException(result);
        }

        // A null location is the default one, which the move derives from the new name.
        if (locationURI != null) {
            IPath path = new Path(locationURI.getPath());
            String lastSegment = URIUtil.lastSegment(locationURI);
            String segmentReplacement = nameMap.get(lastSegment);
            if (segmentReplacement != null) {
                // For example, /ws/old_app with {old_app→new_app} becomes /ws/new_app. The location
                // changes only when the folder name itself is in the map.
                IPath newPath = path.removeLastSegments(1).append(segmentReplacement);
                pd.setLocation(newPath);
            }
        }

        // The move forces the change and reports progress to a NullProgressMonitor, not to the
        // caller's monitor.
        project.move(pd, true, new NullProgressMonitor());
    }

    public static IProject toProject(String name) {
        // Returns a workspace handle for the name whether or not such a project exists.
        return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
    }

    /**
     * Updates project set references in the options of the given tool.
     */
    private static void updateLists(ITool tool, IProject project, String oldSetName, String newSetName)
            throws CoreException {

        // Every non-library option is passed to updateOption; options of other value types are
        // skipped there.
        for (IOption op : tool.getOptions()) {
            if (isLibOption(op))// skip library options
            {
                continue;
            }
            updateOption(op, project, oldSetName, newSetName);
        }
    }

    private static boolean isLibOption(IOption option) {
        return LIB_OPTIONS.contains(option.getBaseId());
    }

    /**
     * Rewrites each element of a list-valued option with updateValue and writes the array back
     * only if at least one element changed.
     */
    private static void updateOption(IOption op, IProject project, String oldSetName, String newSetName)
            throws CoreException {

        try {
            String[] data = getDataByValueType(op);
            if (data != null) {
                boolean isChanged = false;
                for (int i = 0; i < data.length; i++) {
                    String res = updateValue(data[i], project, oldSetName, newSetName);
                    if (!data[i].equals(res)) {
                        data[i] = res;
                        isChanged = true;
                    }
                }
                if (isChanged) {
                    op.setValue(data);
                }
            }
        } catch (BuildException e) {
            IStatus status = new Status(IStatus.ERROR, BundleVariableResolver.PLUGIN_ID, e.getMessage(), e);
            ResourcesPlugin.getPlugin().getLog().log(status);
        }
    }

    @SuppressWarnings("null")
    private static String[] getDataByValueType(IOption op) throws BuildException {
        String[] data;
        // Only string-list, include-path, object and library-path options are read; any other type
        // gives null, and the caller skips it.
        switch (op.getValueType()) {
        case IOption.STRING_LIST:
            data = op.getStringListValue();
            break;
        case IOption.INCLUDE_PATH:
            data = op.getIncludePaths();
            break;
        case IOption.OBJECTS:
            data = op.getBasicStringListValue();
            break;
        case IOption.LIBRARY_PATHS:
            data = op.getLibraryPaths();
            break;
        default:
            data = null;
        }
        return data;
    }

    /**
     * Rewrites one option entry in three recognized forms, each allowed behind a leading quote: an
     * absolute path under the old project location, a workspace_loc path of oldSetName, and a
     * ProjDirPath-relative path of oldSetName.
     */
    private static String updateValue(String oldValue, IProject project, String oldSetName, String newSetName)
            throws CoreException {
        // Backslashes become slashes before matching, so Windows-style entries match too; a
        // rewritten value keeps the slashes.
        String value = oldValue.replace('\\', '/');
        String quote = value.startsWith(QUO) ? QUO : EMPTY;

        String newName = project.getName();
        // The old location is the parent of the project's location joined with the description
        // name; the new one uses the current name. With parent /ws, "/ws/old/inc" becomes
        // "/ws/new/inc".
        String oldLocation = (project.getLocation().removeLastSegments(1) + File.separator
                + project.getDescription().getName()).replace('\\', '/');
        String newLocation = (project.getLocation().removeLastSegments(1) + File.separator + newName).replace('\\',
                '/');
        String absolute = quote + oldLocation;
        if (value.startsWith(absolute)) {
            return quote + newLocation + value.substring(absolute.length());
        }

        String oldWsName = quote + WSP_LOC + oldSetName;
        if (value.startsWith(oldWsName)) {
            // For example, "${workspace_loc:/old/src}" becomes "${workspace_loc:/new/src}".
            return value.replaceFirst(Pattern.quote(oldSetName), Matcher.quoteReplacement(newSetName));
        }

        // For example, "${ProjDirPath}/../old/lib" becomes "${ProjDirPath}/../new/lib".
        String oldPPName = quote + PROJ_DIR_RELATIVE_PATH + oldSetName;
        if (value.startsWith(oldPPName)) {
            return value.replaceFirst(Pattern.quote(oldSetName), Matcher.quoteReplacement(newSetName));
        }
        // When no form matches, the unnormalized original is returned, so updateOption sees no
        // change.
        return oldValue;
    }

    private static void updateSourceEntries(IConfiguration config, String oldName, String newName) {
        // Entries are rebuilt with the same name and flags. Only exclusion patterns change, and
        // every occurrence of oldName in them is replaced.
        ICSourceEntry[] entries = new ICSourceEntry[config.getSourceEntries().length];
        int i = 0;
        for (ICSourceEntry entry : config.getSourceEntries()) {
            int j = 0;
            IPath[] exclusions = new IPath[entry.getExclusionPatterns().length];
            for (IPath exclusion : entry.getExclusionPatterns()) {
                if (exclusion.toString().contains(oldName)) {
                    exclusions[j] = new Path(exclusion.toString().replace(oldName, newName));
                } else {
                    exclusions[j] = new Path(exclusion.toString());
                }
                j++;
            }
            // Unchanged exclusions are also rebuilt as new Path objects from their strings.
            entries[i] = new CSourceEntry(entry.getName(), exclusions, entry.getFlags());
            i++;
        }
        // The array is written back even when no pattern contained oldName.
        config.setSourceEntries(entries);
    }

    private static void updateReferencesToRelatedProjects(IConfiguration config, String oldName, String newName) {
        String prebuildStep = config.getPrebuildStep();
        String postbuildStep = config.getPostbuildStep();
        // Returns early when both steps are empty or neither contains oldName.
        if ((prebuildStep.isEmpty() && postbuildStep.isEmpty())
                || (!prebuildStep.contains(oldName) && !postbuildStep.contains(oldName))) {
            return;
        }
        // Only oldName directly after "workspace_loc:/" is replaced, for example
        // "${workspace_loc:/old/Debug}" to "${workspace_loc:/new/Debug}"; other occurrences stay.
        // Both steps are written even if only one changed.
        String newPrebuildStep = prebuildStep.replace(WSP_LOC_UNBRACKETED + oldName,
                WSP_LOC_UNBRACKETED + newName);
        String newPostBuildStep = postbuildStep.replace(WSP_LOC_UNBRACKETED + oldName,
                WSP_LOC_UNBRACKETED + newName);
        config.setPrebuildStep(newPrebuildStep);
        config.setPostbuildStep(newPostBuildStep);
    }
}
