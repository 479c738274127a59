package com.ralvelor.s32ds.ext.ide.core.refactoring;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Takes part in a refactoring that replaces the text search by replace in the target project,
 * which was made from the source project.
 */
public interface RefactoringParticipant {

    IStatus apply(IProject target, IProject source, String search, String replace, IProgressMonitor monitor);
}
