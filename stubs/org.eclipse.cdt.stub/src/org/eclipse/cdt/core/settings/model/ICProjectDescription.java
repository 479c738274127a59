// Stands in for CDT: the C settings of a project, with only the members this project calls.
package org.eclipse.cdt.core.settings.model;

public interface ICProjectDescription {

    ICConfigurationDescription[] getConfigurations();
}
