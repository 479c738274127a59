/*
 * Drives the project rename end to end against the running workspace and checks the files on disk
 * afterwards. Before each test, importExample copies .project and .cproject from the folder named
 * by the sample.dir system property into a fresh old_app folder, adds an absolute path into that
 * copy, and opens the folder as project new_app. After each test, deleteProjects removes every
 * workspace project but leaves its files. The two main tests create a second project whose refresh
 * scope points into old_app, run the rename, and share assertRenamed to check the moved folder and
 * the rewritten text of both projects.
 */
package com.ralvelor.s32ds.ext.cdt.examples.core.refactor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvelor.s32ds.ext.cdt.examples.core.utils.BundleVariableResolver;
import com.ralvelor.s32ds.ext.cdt.examples.core.utils.ExampleImportUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Renames project new_app, imported from a copy of the sample folder old_app, with both participants.
 */
class CpResourcesRefactoringTest {
    /**
     * Shared by every test; deleteProjects empties it after each one, so tests don't see each
     * other's projects.
     */
    private static final IWorkspace WORKSPACE = ResourcesPlugin.getWorkspace();

    /**
     * JUnit makes a new folder for each test, so old_app, new_app and other always start absent.
     */
    @TempDir
    Path dir;
    private Path oldDir;
    private IProject project;

    @BeforeEach
    void importExample() throws IOException, CoreException {
        oldDir = dir.resolve("old_app");
        Files.createDirectories(oldDir);
        // sample.dir must be set; otherwise Paths.get receives null and throws before any project
        // exists.
        Path sample = Paths.get(System.getProperty("sample.dir"));
        for (String file : new String[] { ".project", ".cproject" }) {
            Files.copy(sample.resolve(file), oldDir.resolve(file));
        }
        // An absolute path into the copy, as an IDE writes one.
        replaceInCproject("${ProjDirPath}/../old_app/lib&quot;\"/>",
                "${ProjDirPath}/../old_app/lib&quot;\"/><listOptionValue value=\"" + oldDir + "/src\"/>");
        // The project name differs from its folder name, and assertRenamed expects the rename to
        // move the folder to a sibling named new_app.
        project = create("new_app", oldDir);
    }

    @AfterEach
    void deleteProjects() throws CoreException {
        for (IProject p : WORKSPACE.getRoot().getProjects()) {
            // deleteContent is false and force is true, so the workspace forgets the project but
            // the files stay for the temporary folder to remove.
            p.delete(false, true, null);
        }
    }

    @Test
    void renameProjectRewritesReferencesAndMovesTheProject() throws Exception {
        // Created before the rename so the test can see that references from another project are
        // rewritten too.
        IProject other = otherProjectRefreshingOldApp();
        assertTrue(new CpResourcesRefactoring().renameProject(project, "old_app", "new_app", null).isOK());
        assertRenamed(other);
    }

    @Test
    void participantRewritesReferencesAndMovesTheProject() throws Exception {
        IProject other = otherProjectRefreshingOldApp();
        assertTrue(new CpResourcesRefactoringParticipant()
                .apply(project, ExampleImportUtils.toProject("old_app"), "old_app", "new_app", null).isOK());
        assertRenamed(other);
    }

    @Test
    void renameMovesAProjectInTheDefaultLocationOrUnderAPathWithASpace() throws Exception {
        // Frees the name new_app without touching old_app's files, so the same handle can be
        // created again elsewhere.
        project.delete(false, true, null);
        // A project created without a location lives under the workspace root in a folder of its
        // own name, so create(null) below puts it in this folder.
        Path inDefault = Files.createDirectories(Paths.get(WORKSPACE.getRoot().getLocation().toOSString(), "new_app"));
        Path spaced = Files.createDirectories(dir.resolve("my examples/old_app"));
        for (String file : new String[] { ".project", ".cproject" }) {
            Files.copy(oldDir.resolve(file), inDefault.resolve(file));
            Files.copy(oldDir.resolve(file), spaced.resolve(file));
        }
        project.create(null);
        project.open(null);
        // In the default location the folder already carries the new name, so only the name inside
        // .project is checked here.
        assertTrue(new CpResourcesRefactoring().renameProject(project, "old_app", "new_app", null).isOK());
        assertTrue(Files.readString(inDefault.resolve(".project")).contains("<name>new_app</name>"));
        // Deletes with contents so the folder in the workspace root does not outlive the test,
        // unlike the temporary folders.
        project.delete(true, true, null);
        // The same files again, now under a parent with a space in its name; the rename must still
        // land beside it, in my examples/new_app.
        project = create("new_app", spaced);
        assertTrue(new CpResourcesRefactoring().renameProject(project, "old_app", "new_app", null).isOK());
        assertEquals(spaced.resolveSibling("new_app").toString(), project.getLocation().toOSString());
    }

    @Test
    void nullTargetChangesNothing() throws IOException {
        String before = Files.readString(oldDir.resolve(".cproject"));
        // Both entry points treat a null target as nothing to do and report OK; the next
        // assertions show that neither the location nor the .cproject changed.
        assertTrue(new CpResourcesRefactoring().renameProject(null, "old_app", "new_app", null).isOK());
        assertTrue(new CpResourcesRefactoringParticipant().apply(null, null, "old_app", "new_app", null).isOK());
        assertEquals(oldDir.toString(), project.getLocation().toOSString());
        assertEquals(before, Files.readString(oldDir.resolve(".cproject")));
    }

    @Test
    void buildExceptionComesBackAsErrorStatus() throws IOException {
        // Turns the list option holding libold_app.a into a single string option, so the settings
        // no longer have the kind the rename reads, and a BuildException comes out of it.
        replaceInCproject("valueType=\"stringList\">\n        <listOptionValue value=\"libold_app.a\"/>",
                "valueType=\"string\" value=\"libold_app.a\">");
        // Each entry point must catch the BuildException and return an ERROR status with this
        // plug-in's id and the exception attached, rather than throw it.
        for (IStatus status : new IStatus[] {
                new CpResourcesRefactoring().renameProject(project, "old_app", "new_app", null),
                new CpResourcesRefactoringParticipant().apply(project, null, "old_app", "new_app", null) }) {
            assertEquals(IStatus.ERROR, status.getSeverity());
            assertEquals(BundleVariableResolver.PLUGIN_ID, status.getPlugin());
            assertInstanceOf(BuildException.class, status.getException());
        }
    }

    @Test
    void coreExceptionComesBackAsItsOwnStatus() throws IOException {
        // A file in a folder new_app beside old_app blocks the move, and the status that comes
        // back is the workspace's own, tagged with the resources plug-in id and not rewrapped.
        Files.createFile(Files.createDirectories(dir.resolve("new_app")).resolve("main.c"));
        IStatus status = new CpResourcesRefactoring().renameProject(project, "old_app", "new_app", null);
        assertFalse(status.isOK());
        assertEquals(ResourcesPlugin.PI_RESOURCES, status.getPlugin());
    }

    /**
     * Expects the project at the sibling folder new_app, its .project naming new_app, each listed
     * old_app reference in .cproject rewritten, and the other project's refresh scope pointing at
     * /new_app/src.
     */
    private void assertRenamed(IProject other) throws IOException {
        Path newDir = dir.resolve("new_app");
        assertEquals(newDir.toString(), project.getLocation().toOSString());
        assertTrue(Files.readString(newDir.resolve(".project")).contains("<name>new_app</name>"));
        String cproject = Files.readString(newDir.resolve(".cproject"));
        Stream.of("id=\"new_app.cdt.managedbuild.target.1\"", "key=\"new_app\"", "echo ${workspace_loc:/new_app}",
                "cp app.elf ${workspace_loc:/new_app}/out", "\"new_app/startup.o\"", "\"libnew_app.a\"",
                "\"--map new_app.map\"", "\"new_app.bin\"", "\"${workspace_loc:/new_app/inc}\"",
                "\"&quot;${ProjDirPath}/../new_app/lib&quot;\"", "\"" + newDir + "/src\"",
                "excluding=\"new_app_test.c\"")
                .forEach(expected -> assertTrue(cproject.contains(expected), expected + " in " + cproject));
        // The library path option stays as it was, and nothing else names old_app.
        assertTrue(cproject.contains("\"${workspace_loc:/old_app/lib}\""), cproject);
        // split gives one more piece than there are occurrences inside the text, so 2 pieces means
        // the library path option above holds the only old_app left.
        assertEquals(2, cproject.split("old_app").length, cproject);
        // Read from the other project's own folder, which the rename does not move.
        assertTrue(Files.readString(other.getLocation().toFile().toPath().resolve(".cproject"))
                .contains("workspacePath=\"/new_app/src\""));
    }

    /**
     * Builds a second project in the folder other: its .project is old_app's with every old_app
     * turned into other, and its .cproject, in the stub's format, holds only a refresh scope on
     * the folder /old_app/src (resourceType 2 is IResource.FOLDER).
     */
    private IProject otherProjectRefreshingOldApp() throws IOException, CoreException {
        Path otherDir = Files.createDirectories(dir.resolve("other"));
        Files.writeString(otherDir.resolve(".project"),
                Files.readString(oldDir.resolve(".project")).replace("old_app", "other"));
        Files.writeString(otherDir.resolve(".cproject"), "<cproject id=\"other.1\"><configuration name=\"Debug\">"
                + "<resource workspacePath=\"/old_app/src\" resourceType=\"2\"/></configuration></cproject>");
        return create("other", otherDir);
    }

    /**
     * Creates the project at the given folder, outside the workspace root, and opens it; the name
     * need not match the folder.
     */
    private static IProject create(String name, Path location) throws CoreException {
        IProjectDescription description = WORKSPACE.newProjectDescription(name);
        description.setLocation(new org.eclipse.core.runtime.Path(location.toString()));
        IProject created = WORKSPACE.getRoot().getProject(name);
        created.create(description, null);
        created.open(null);
        return created;
    }

    /**
     * Asserts that the text is present first, so a sample that changed shape fails here instead of
     * silently leaving the file as it was.
     */
    private void replaceInCproject(String text, String replacement) throws IOException {
        Path cproject = oldDir.resolve(".cproject");
        String content = Files.readString(cproject);
        assertTrue(content.contains(text), text);
        Files.writeString(cproject, content.replace(text, replacement));
    }
}
