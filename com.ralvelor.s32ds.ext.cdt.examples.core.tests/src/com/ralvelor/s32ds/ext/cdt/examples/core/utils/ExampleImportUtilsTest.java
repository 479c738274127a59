/*
 * Checks that toProject gives a handle equal to the one the workspace root returns for that name;
 * no such project needs to exist.
 */
package com.ralvelor.s32ds.ext.cdt.examples.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;

class ExampleImportUtilsTest {

    @Test
    void toProjectGivesTheWorkspaceProjectHandle() {
        assertEquals(ResourcesPlugin.getWorkspace().getRoot().getProject("new_app"),
                ExampleImportUtils.toProject("new_app"));
    }
}
