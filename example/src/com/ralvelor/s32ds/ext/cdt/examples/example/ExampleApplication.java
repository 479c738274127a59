/*
 * Runs as a headless Equinox application against the workspace it is launched with. The first
 * argument picks the path. resolve prints the substituted second argument and returns at once.
 * Otherwise a project is created and opened at a folder, then renamed through the participant when
 * the first word is apply, or through the refactoring for any other word. The exit value is
 * EXIT_OK for a resolved text or an OK status, and 1 for a failed status or a CoreException from
 * substitution, creation or reading the description.
 */
package com.ralvelor.s32ds.ext.cdt.examples.example;

import com.ralvelor.s32ds.ext.cdt.examples.core.refactor.CpResourcesRefactoring;
import com.ralvelor.s32ds.ext.cdt.examples.core.refactor.CpResourcesRefactoringParticipant;
import com.ralvelor.s32ds.ext.cdt.examples.core.utils.ExampleImportUtils;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Does what the IDE's example import and rename do around this plug-in:
 * <ul>
 * <li>rename|apply &lt;example folder&gt; &lt;new name&gt;: creates project &lt;new name&gt; at the folder,
 * renames it with CpResourcesRefactoring or CpResourcesRefactoringParticipant and prints the status,
 * the new location and the rewritten .cproject;</li>
 * <li>resolve &lt;text&gt;: prints the text with its variables substituted.</li>
 * </ul>
 */
public class ExampleApplication implements IApplication {

    @Override
    public Object start(IApplicationContext context) throws Exception {
        // Program arguments arrive as a String[] under this key of the context's argument map.
        String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
        try {
            if ("resolve".equals(args[0])) {
                System.out.println(VariablesPlugin.getDefault().getStringVariableManager()
                        .performStringSubstitution(args[1]));
                return EXIT_OK;
            }
            // For rename and apply, the second argument is the example folder and the third is the
            // project's new name.
            String newName = args[2];
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            IProjectDescription description = workspace.newProjectDescription(newName);
            // A relative folder is made absolute against the process's working directory before it
            // becomes the project location.
            description.setLocation(new Path(new File(args[1]).getAbsolutePath()));
            IProject project = workspace.getRoot().getProject(newName);
            project.create(description, null);
            project.open(null);
            // The old name comes from the opened project's description, not from an argument, and
            // is the text the rename searches for.
            String oldName = project.getDescription().getName();
            // Only the exact word apply selects the participant; rename and any other word go to
            // the refactoring.
            IStatus status = "apply".equals(args[0])
                    ? new CpResourcesRefactoringParticipant().apply(project, ExampleImportUtils.toProject(oldName),
                            oldName, newName, null)
                    : new CpResourcesRefactoring().renameProject(project, oldName, newName, null);
            System.out.println(status);
            System.out.println(project.getLocation());
            // Reads .cproject from the location after the rename, so when the folder moved, the
            // file printed is the one in the new folder.
            System.out.println(Files.readString(project.getLocation().append(".cproject").toFile().toPath()));
            // Any status that is not OK, including a warning, gives exit value 1.
            return status.isOK() ? EXIT_OK : Integer.valueOf(1);
        } catch (CoreException e) {
            System.out.println(e.getStatus());
            return Integer.valueOf(1);
        }
    }

    @Override
    public void stop() {
    }
}
