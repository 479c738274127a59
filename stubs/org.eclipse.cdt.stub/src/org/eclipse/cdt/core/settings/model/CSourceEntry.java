// Stands in for CDT: a source entry value.
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.IPath;

public final class CSourceEntry implements ICSourceEntry {
    private final String name;
    private final IPath[] exclusionPatterns;
    private final int flags;

    public CSourceEntry(String name, IPath[] exclusionPatterns, int flags) {
        this.name = name;
        // Null patterns make getExclusionPatterns throw here; CDT uses an empty array.
        this.exclusionPatterns = exclusionPatterns;
        this.flags = flags;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public IPath[] getExclusionPatterns() {
        return exclusionPatterns.clone();
    }

    @Override
    public int getFlags() {
        return flags;
    }
}
