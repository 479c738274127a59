/*
 * Exercises the bundle_loc variable through the platform's string variable manager. With a bundle
 * name as argument, it must resolve to an existing location whose file name begins with that name.
 * With no argument or an unknown bundle, it must throw a CoreException whose status carries the
 * exact message and BundleVariableResolver.PLUGIN_ID.
 */
package com.ralvelor.s32ds.ext.cdt.examples.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.junit.jupiter.api.Test;

class BundleVariableResolverTest {
    private final IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();

    @Test
    void resolvesTheLocationOfTheNamedBundle() throws CoreException {
        File location = new File(manager.performStringSubstitution("${bundle_loc:org.eclipse.core.runtime}"));
        assertTrue(location.exists(), location.toString());
        // startsWith allows whatever follows the bundle name in the location's last segment.
        assertTrue(location.getName().startsWith("org.eclipse.core.runtime"), location.toString());
    }

    @Test
    void failsWithoutABundleNameOrWithAnUnknownOne() {
        assertError("Bundle name is undefined", "${bundle_loc}");
        assertError("Bundle no.such.bundle is not found", "${bundle_loc:no.such.bundle}");
    }

    private void assertError(String message, String expression) {
        // assertThrows hands back the thrown exception, so its status can be compared: the message
        // text exactly, and the plug-in id.
        IStatus status = assertThrows(CoreException.class, () -> manager.performStringSubstitution(expression))
                .getStatus();
        assertEquals(message, status.getMessage());
        assertEquals(BundleVariableResolver.PLUGIN_ID, status.getPlugin());
    }
}
