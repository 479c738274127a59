// Stands in for CDT: a tool of a configuration, with its options.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;

public class Tool implements ITool {
    final String id;
    final List<Option> options = new ArrayList<>();

    Tool(String id) {
        this.id = id;
    }

    @Override
    public String getBaseId() {
        return id;
    }

    @Override
    public IOption[] getOptions() {
        return options.toArray(new IOption[0]);
    }

    @Override
    public IOption getOptionBySuperClassId(String superClassId) {
        // Only the option's own id is compared, whereas CDT also walks each option's super-class
        // chain.
        return options.stream().filter(o -> o.id.equals(superClassId)).findFirst().orElse(null);
    }
}
