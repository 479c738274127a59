// Stands in for CDT: an exclusion from a refresh scope. This stand-in keeps none in its files.
package org.eclipse.cdt.core.resources;

public abstract class RefreshExclusion {
}
