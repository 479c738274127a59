// Stands in for CDT: one build configuration of a project's C settings.
package org.eclipse.cdt.core.settings.model;

import java.util.Map;

public interface ICConfigurationDescription {

    Map<String, String> getReferenceInfo();

    void setReferenceInfo(Map<String, String> refs);
}
