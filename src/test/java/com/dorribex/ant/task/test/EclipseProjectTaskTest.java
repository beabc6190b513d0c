/*
 * Runs EclipseProjectTask against a temporary base directory and checks the Eclipse files it
 * writes: .classpath, .project, the JDT prefs and the bin output folder. The main test seeds a lib
 * folder, runs the task, reruns it with os.name set to a macOS value, and runs it once more as a
 * web project in an empty folder. The version test expects a BuildException for each bad JVM and
 * compile version pair.
 */
package com.dorribex.ant.task.test;

import com.dorribex.ant.task.EclipseProjectTask;

import java.io.File;
import java.util.Scanner;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EclipseProjectTaskTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each call builds a fresh Project named demo, so the .project name and the base directory
	 * both come from here.
	 */
	private EclipseProjectTask newTask(File baseDir, String jvmversion, String compileversion) {
		Project project = new Project();
		project.setBaseDir(baseDir);
		project.setName("demo");
		EclipseProjectTask task = new EclipseProjectTask();
		task.setProject(project);
		task.setJvmversion(jvmversion);
		task.setCompileversion(compileversion);
		return task;
	}

	private String read(File baseDir, String name) throws Exception {
		return new Scanner(new File(baseDir, name), "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void testWritesEclipseFiles() throws Exception {
		// Covers a versioned jar with its -sources twin, a name containing -resources that is not
		// a sources suffix, an unversioned jar, and one jar under nix.
		for (String lib : new String[] { "a-1.0.jar", "a-1.0-sources.jar", "app-resources-2.0.jar", "plain.jar",
				"nix/b-1.0.jar" }) {
			File libFile = new File(tmp.getRoot(), "lib/" + lib);
			libFile.getParentFile().mkdirs();
			libFile.createNewFile();
		}
		newTask(tmp.getRoot(), "1.6", "1.5").execute();

		// Order is the four src folders, the JRE container built from the JVM version, the libs,
		// then output bin. The sources jar gets no entry of its own and becomes the sourcepath of
		// a-1.0.jar.
		Assert.assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<classpath>\n"
				+ "\t<classpathentry kind=\"src\" path=\"src/main/conf\"/>\n"
				+ "\t<classpathentry kind=\"src\" path=\"src/main/java\"/>\n"
				+ "\t<classpathentry kind=\"src\" path=\"src/test/conf\"/>\n"
				+ "\t<classpathentry kind=\"src\" path=\"src/test/java\"/>\n"
				+ "\t<classpathentry kind=\"con\" path=\"org.eclipse.jdt.launching.JRE_CONTAINER/"
				+ "org.eclipse.jdt.internal.debug.ui.launcher.StandardVMType/JavaSE-1.6\"/>\n"
				+ "\t<classpathentry kind=\"lib\" path=\"lib/a-1.0.jar\" sourcepath=\"lib/a-1.0-sources.jar\"/>\n"
				+ "\t<classpathentry kind=\"lib\" path=\"lib/app-resources-2.0.jar\"/>\n"
				+ "\t<classpathentry kind=\"lib\" path=\"lib/plain.jar\"/>\n"
				+ "\t<classpathentry kind=\"lib\" path=\"lib/nix/b-1.0.jar\"/>\n"
				+ "\t<classpathentry kind=\"output\" path=\"bin\"/>\n</classpath>\n", read(tmp.getRoot(), ".classpath"));
		Assert.assertTrue(read(tmp.getRoot(), ".project").contains("<name>demo</name>"));
		Assert.assertTrue(read(tmp.getRoot(), ".settings/org.eclipse.jdt.core.prefs").contains("compliance=1.5\n"));
		Assert.assertTrue(new File(tmp.getRoot(), "bin").isDirectory());

		// macOS takes the nix libs too.
		String os = System.getProperty("os.name");
		// The real os.name is restored in finally, so later code sees the actual OS even if
		// execute throws.
		System.setProperty("os.name", "Mac OS X");
		try {
			newTask(tmp.getRoot(), "1.6", "1.6").execute();
		} finally {
			System.setProperty("os.name", os);
		}
		Assert.assertTrue(read(tmp.getRoot(), ".classpath").contains("path=\"lib/nix/b-1.0.jar\""));

		// A web project gets its classes folder even where webroot/WEB-INF is missing.
		File webDir = tmp.newFolder();
		EclipseProjectTask webTask = newTask(webDir, "1.6", "1.6");
		webTask.setWebproject(true);
		webTask.execute();
		// In an empty folder the task creates webroot/WEB-INF/classes and uses it as the output
		// path in place of bin.
		Assert.assertTrue(new File(webDir, "webroot/WEB-INF/classes").isDirectory());
		Assert.assertTrue(read(webDir, ".classpath").contains("kind=\"output\" path=\"webroot/WEB-INF/classes\""));
	}

	@Test
	public void testVersionRules() {
		// Each pair is the JVM version then the compile version; every one of the three must make
		// execute throw BuildException.
		String[][] badVersions = { { "1.6", "1.10" }, { "1.8", "1.6" }, { "1.5", "1.6" } };
		for (String[] versions : badVersions) {
			try {
				newTask(tmp.getRoot(), versions[0], versions[1]).execute();
				Assert.fail(versions[0] + "/" + versions[1] + " accepted");
			} catch (BuildException e) {
				// expected
			}
		}
	}
}
