// Stands in for CDT: a tool of a configuration.
package org.eclipse.cdt.managedbuilder.core;

public interface ITool extends IHoldsOptions {

    String getBaseId();
}
