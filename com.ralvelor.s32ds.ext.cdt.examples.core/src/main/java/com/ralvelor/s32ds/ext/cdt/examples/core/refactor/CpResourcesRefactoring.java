/*
 * Acts as a rename participant that, when a project is renamed, rewrites occurrences of the old
 * project name in the target project's resources. It builds a one-entry name map and hands it,
 * along with both names, to ExampleImportUtils.rename, then reports the outcome as an IStatus.
 */
package com.ralvelor.s32ds.ext.cdt.examples.core.refactor;

import com.ralvelor.s32ds.ext.cdt.examples.core.utils.BundleVariableResolver;
import com.ralvelor.s32ds.ext.cdt.examples.core.utils.ExampleImportUtils;
import com.ralvelor.s32ds.ext.ide.core.refactoring.IRenameParticipant;
import com.ralvelor.s32ds.ext.ide.core.refactoring.RenameUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CpResourcesRefactoring implements IRenameParticipant {
	
	/**
	 * Renames the project name occurrences in the resources of the target project.
	 */
	@Override
	public IStatus renameProject(IProject target, String oldName, String newName, IProgressMonitor monitor) {
		Map<String, String> nameMap = new HashMap<>();
		
		// A null target skips all work and still reports success.
		if (target != null) {
			String targetName = target.getName();
			
			// maps the name derived with the old project name back to the target's current name
			nameMap.put(RenameUtils.renameProjectOccurencesInFileName(targetName, newName, oldName), targetName);
			try {
				ExampleImportUtils.rename(target, oldName, newName, nameMap, monitor);

			} catch (CoreException e) {
				// A CoreException's own status is passed back to the caller unchanged.
				return e.getStatus();
			} catch (BuildException e) {
				// A BuildException carries no status, so it is wrapped as an ERROR under this
				// plugin's id, keeping the exception as its cause.
				return new Status(IStatus.ERROR, BundleVariableResolver.PLUGIN_ID, e.getMessage(), e);
			}
			
		}
		
		return Status.OK_STATUS;
	}

}
