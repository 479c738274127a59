/*
 * Resolves a dynamic variable whose argument is a bundle symbolic name to the location of that
 * bundle's file on disk. A missing argument, an unknown bundle and an I/O failure while locating
 * the file each raise a CoreException with an error status. The static error helper and PLUGIN_ID
 * are also used by other classes of this plug-in to build their error statuses.
 */
package com.ralvelor.s32ds.ext.cdt.examples.core.utils;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IDynamicVariableResolver;
import org.osgi.framework.Bundle;

public class BundleVariableResolver implements IDynamicVariableResolver {
    /** Plug-in identifier */
    public static final String PLUGIN_ID = "com.ralvelor.s32ds.ext.cdt.examples.core"; //$NON-NLS-1$

    // @formatter:off
    private static final String BUNDLE_NOT_FOUND = "Bundle %s is not found"; //$NON-NLS-1$
    private static final String BUNDLE_NAME_UNDEFINED = "Bundle name is undefined"; //$NON-NLS-1$
    // @formatter:on

    @Override
    public String resolveValue(IDynamicVariable variable, String argument) throws CoreException {
        if (argument == null) {
            throw new CoreException(error(BUNDLE_NAME_UNDEFINED, null));
        }
        // Platform.getBundle returns null when no installed bundle has this symbolic name; that
        // case is reported with the name in the message.
        Bundle bundle = Platform.getBundle(argument);
        if (bundle == null) {
            throw new CoreException(error(String.format(BUNDLE_NOT_FOUND, argument), null));
        }
        try {
            // FileLocator.getBundleFile gives the bundle's jar file or directory.
            return FileLocator.getBundleFile(bundle).toString();
        } catch (IOException e) {
            throw new CoreException(error(e.getMessage(), e));
        }
    }

    public static IStatus error(String message, Throwable cause) {
        return new Status(IStatus.ERROR, PLUGIN_ID, message, cause);
    }
}
