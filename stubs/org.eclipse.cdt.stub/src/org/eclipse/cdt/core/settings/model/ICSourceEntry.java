// Stands in for CDT: a source folder of a configuration and the paths it excludes.
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.IPath;

public interface ICSourceEntry {

    String getName();

    IPath[] getExclusionPatterns();

    int getFlags();
}
