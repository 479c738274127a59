// Stands in for CDT: one build configuration. This one object is at once the configuration
// description, its managed-build configuration and its builder.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.resources.RefreshExclusion;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.resources.IResource;

public class Configuration implements ICConfigurationDescription, IConfiguration, IBuilder {
    final String name;
    String buildPath;
    String prebuildStep;
    String postbuildStep;
    Map<String, String> referenceInfo = new LinkedHashMap<>();
    final List<Tool> tools = new ArrayList<>();
    ICSourceEntry[] sourceEntries;
    /** The refresh scope: the resources that a build refreshes. */
    HashMap<IResource, List<RefreshExclusion>> refreshResources = new HashMap<>();

    Configuration(String name) {
        this.name = name;
    }

    @Override
    public Map<String, String> getReferenceInfo() {
        return new LinkedHashMap<>(referenceInfo);
    }

    @Override
    public void setReferenceInfo(Map<String, String> refs) {
        referenceInfo = new LinkedHashMap<>(refs);
    }

    @Override
    public IBuilder getBuilder() {
        // Returns this same object, so the builder shares the configuration's fields; in CDT the
        // builder is a separate object.
        return this;
    }

    @Override
    public String getBuildPath() {
        return buildPath;
    }

    @Override
    public void setBuildPath(String path) {
        buildPath = path;
    }

    @Override
    public ITool[] getTools() {
        return tools.toArray(new ITool[0]);
    }

    @Override
    public ICSourceEntry[] getSourceEntries() {
        return sourceEntries.clone();
    }

    @Override
    public void setSourceEntries(ICSourceEntry[] entries) {
        sourceEntries = entries.clone();
    }

    @Override
    public String getPrebuildStep() {
        return prebuildStep;
    }

    @Override
    public void setPrebuildStep(String step) {
        prebuildStep = step;
    }

    @Override
    public String getPostbuildStep() {
        return postbuildStep;
    }

    @Override
    public void setPostbuildStep(String step) {
        postbuildStep = step;
    }
}
