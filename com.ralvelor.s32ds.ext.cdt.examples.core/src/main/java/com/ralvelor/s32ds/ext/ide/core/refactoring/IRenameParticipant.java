package com.ralvelor.s32ds.ext.ide.core.refactoring;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Takes part in renaming a project: updates what refers to the project by its old name.
 */
public interface IRenameParticipant {

    IStatus renameProject(IProject target, String oldName, String newName, IProgressMonitor monitor);
}
