// Stands in for CDT: an element that holds options.
package org.eclipse.cdt.managedbuilder.core;

public interface IHoldsOptions {

    IOption[] getOptions();

    /** The option whose super-class id is the given one, or null. */
    IOption getOptionBySuperClassId(String id);
}
