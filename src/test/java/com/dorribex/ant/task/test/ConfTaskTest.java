/*
 * Runs ConfTask end to end in a temporary folder: a template using ${db_url} and $!{app_name} is
 * filled from a properties file and written to a destination file. The tests check that values
 * pass through with their escapes intact. They also check that a blank or absent key fails the
 * build, adds commented placeholder lines for the missing keys to the properties file, and leaves
 * no destination file. A properties file that does not exist is created with the same
 * placeholders.
 */
package com.dorribex.ant.task.test;

import com.dorribex.ant.task.ConfTask;

import java.io.File;
import java.io.FileWriter;
import java.util.Scanner;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfTaskTest {
	private static final String PLACEHOLDER = "=########Set Your Custome Value Here!########\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, String text) throws Exception {
		File file = new File(tmp.getRoot(), name);
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}

	private String read(File file) throws Exception {
		// The \A delimiter makes next() return the whole file as one token.
		return new Scanner(file, "UTF-8").useDelimiter("\\A").next();
	}

	private void runConf(File propFile, File destFile) throws Exception {
		ConfTask task = new ConfTask();
		task.setProject(new Project());
		// The template names use underscores and the properties use dots: db.url fills db_url and
		// app.name fills app_name.
		task.setVm(write("app.vm", "url=${db_url}\nname=$!{app_name}\n").getPath());
		task.setPropPath(propFile.getPath());
		task.setDestPath(destFile.getPath());
		task.execute();
	}

	@Test
	public void testFillsTemplate() throws Exception {
		File destFile = new File(tmp.getRoot(), "app.properties");
		runConf(write("values.properties", "db.url=jdbc:h2:C:\\\\db\napp.name=Caf\\u00e9\n"), destFile);
		Assert.assertEquals("url=jdbc:h2:C:\\\\db\nname=Caf\\u00e9\n", read(destFile));
	}

	@Test
	public void testMissingKeysFailTheBuild() throws Exception {
		File destFile = new File(tmp.getRoot(), "app.properties");
		// The value of db.url is a single space, which the test expects to count as missing.
		File propFile = write("values.properties", "other=C:\\\\kept\ndb.url= \n");
		try {
			runConf(propFile, destFile);
			Assert.fail("blank db.url accepted");
		} catch (BuildException e) {
			Assert.assertTrue(e.getMessage().contains(propFile.getPath()));
		}
		// The missing keys, app.name then db.url, are written first, each commented out with the
		// placeholder value. The blank db.url line is dropped and the other lines are kept.
		Assert.assertEquals("#app.name" + PLACEHOLDER + "#db.url" + PLACEHOLDER + "other=C:\\\\kept\n", read(propFile));
		Assert.assertFalse(destFile.exists());

		File newPropFile = new File(tmp.getRoot(), "new.properties");
		try {
			runConf(newPropFile, destFile);
			Assert.fail("missing properties file accepted");
		} catch (BuildException e) {
			// expected
		}
		// The same failing run on an absent file creates it, holding only the placeholders.
		Assert.assertEquals("#app.name" + PLACEHOLDER + "#db.url" + PLACEHOLDER, read(newPropFile));
	}
}
