// Stands in for CDT: the managed-build view of a configuration.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.core.settings.model.ICSourceEntry;

public interface IConfiguration {

    IBuilder getBuilder();

    ITool[] getTools();

    ICSourceEntry[] getSourceEntries();

    void setSourceEntries(ICSourceEntry[] entries);

    String getPrebuildStep();

    void setPrebuildStep(String step);

    String getPostbuildStep();

    void setPostbuildStep(String step);
}
