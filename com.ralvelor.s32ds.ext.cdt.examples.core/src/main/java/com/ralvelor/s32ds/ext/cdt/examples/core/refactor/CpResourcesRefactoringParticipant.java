/*
 * Lets a project-rename refactoring rewrite the renamed project's CDT settings. It builds a
 * one-entry name map and delegates to ExampleImportUtils.rename. Failures come back as an IStatus
 * rather than being thrown: a CoreException keeps its own status, and a BuildException is wrapped
 * in an error status for this plug-in.
 */
package com.ralvelor.s32ds.ext.cdt.examples.core.refactor;

import com.ralvelor.s32ds.ext.cdt.examples.core.utils.BundleVariableResolver;
import com.ralvelor.s32ds.ext.cdt.examples.core.utils.ExampleImportUtils;
import com.ralvelor.s32ds.ext.ide.core.refactoring.RefactoringParticipant;
import com.ralvelor.s32ds.ext.ide.core.refactoring.RenameUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CpResourcesRefactoringParticipant implements RefactoringParticipant {

    @Override
    public IStatus apply(IProject target, IProject source, String search, String replace,
            IProgressMonitor monitor) {
        // Maps the name RenameUtils derives from the target's name (with replace and search passed
        // in swapped order) to the target's name. rename uses this map to rename the managed
        // project id, to move the project and to retarget refresh scopes.
        Map<String, String> nameMap = new HashMap<>();
        // With no target project nothing is renamed and OK is returned.
        if (target != null) {
            String targetName = target.getName();
            nameMap.put(RenameUtils.renameProjectOccurencesInFileName(targetName, replace, search), targetName);
            try {
                ExampleImportUtils.rename(target, search, replace, nameMap, monitor);
            } catch (CoreException e) {
                return e.getStatus();
            } catch (BuildException e) {
                return new Status(IStatus.ERROR, BundleVariableResolver.PLUGIN_ID, e.getMessage(), e);
            }
        }
        return Status.OK_STATUS;
    }
}
