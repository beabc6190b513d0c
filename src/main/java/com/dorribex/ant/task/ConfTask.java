/*
 * Generates a config file from a Velocity template, filling its placeholders from a properties
 * file. execute first runs check, which scans the template for `${name}` and `$!{name}`
 * placeholders and requires a non-blank property for each. When any are missing, check adds them
 * under a marker value, rewrites the properties file in sorted order and fails the build. Only
 * when every placeholder has a value does merge render the template into destPath. Placeholder
 * names use underscores where property keys use dots, and the two methods convert in opposite
 * directions.
 */
package com.dorribex.ant.task;

import com.dorribex.ant.util.Native2AsciiUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

public class ConfTask extends Task {
	/**
	 * The lazy group stops at the first closing brace, so `${a}${b}` yields "a" and "b" as
	 * separate keys.
	 */
	private static Pattern pattern = Pattern.compile("\\$!?\\{(.+?)\\}");
	private String vm;
	private String destPath;
	private String propPath;

	public void execute() {
		if (check()) {
			merge();
		} else {
			// By this point check has already rewritten the properties file with the missing keys
			// marked.
			throw new BuildException(propPath + " not well prepared");
		}
	}

	private boolean check() {
		boolean checkSuccessed = true;
		try {
			Scanner in = new Scanner(new File(vm));
			File propFile = new File(propPath);
			if(!propFile.exists()) {
				// An empty file lets a first run go on and report every placeholder as missing.
				propFile.createNewFile();
			}
			
			FileInputStream fis = new FileInputStream(propFile);
			Properties prop = new Properties();
			prop.load(fis);
			fis.close();

			StringBuilder sb = new StringBuilder();
			while (in.hasNextLine()) {
				// Lines are trimmed and joined with no separator before matching.
				sb.append(in.nextLine().trim());
			}
			in.close();
			Matcher m = pattern.matcher(sb);
			while (m.find()) {
				// A template name such as `${db_url}` is checked as the key "db.url"; merge maps
				// it back.
				String key = m.group(1).replace('_', '.');

				// A key that is present but blank counts as missing.
				if (!prop.containsKey(key) || prop.getProperty(key).trim().length() == 0) {
					checkSuccessed = false;
					log(key + " needed for " + vm);
					prop.put(key, "########Set Your Custome Value Here!########");
				}

			}

			if (!checkSuccessed) {
				// The file is rewritten only when keys were added.
				storeNewProperties(prop);
			}
			return checkSuccessed;
		} catch (Exception e) {
			throw new BuildException(e);
		}

	}

	private void storeNewProperties(Properties prop) {

		try {
			BufferedWriter bw = new BufferedWriter(new PrintWriter(new File(propPath)));
			List<String> keyList = new ArrayList<String>();
			for (Object key : prop.keySet()) {
				keyList.add((String) key);
			}
			// The keys are sorted because the iteration order of a Properties key set is
			// unspecified.
			Collections.sort(keyList);
			for (String key : keyList) {

				String val = prop.getProperty(key);
				// Backslashes are doubled before the escaping, so they survive the next load.
				key = Native2AsciiUtils.native2Ascii(key.replace("\\", "\\\\"));
				val = Native2AsciiUtils.native2Ascii(val.replace("\\", "\\\\"));
				if (val.equals("########Set Your Custome Value Here!########")) {
					// Marker entries are written commented out, so the next load still lacks the
					// key and check keeps failing until the user edits that line.
					bw.write("#");
				}
				bw.write(key + "=" + val);
				bw.newLine();
			}
			bw.flush();
			bw.close();
		} catch (Exception e) {
			throw new BuildException(e);
		}

	}

	private void merge() {

		VelocityEngine ve = new VelocityEngine();
		File vmFile = new File(vm);
		// The loader root is the template's own directory, so the template is fetched by its bare
		// file name.
		ve.setProperty("file.resource.loader.path", vmFile.getAbsoluteFile().getParent());
		ve.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogSystem");

		try {
			ve.init();
			Template t = ve.getTemplate(vmFile.getName());
			VelocityContext context = new VelocityContext();
			FileInputStream fis = new FileInputStream(propPath);
			Properties prop = new Properties();
			prop.load(fis);
			fis.close();

			Enumeration<Object> enu= prop.keys();
			while(enu.hasMoreElements()) {
				String key=enu.nextElement().toString();
				 String value = prop.getProperty(key);
				// Values are escaped only when the output is itself a properties file, so
				// backslashes and non-ASCII text stay loadable there.
				if (destPath.endsWith(".properties")) {
					value = Native2AsciiUtils.native2Ascii(value.replace("\\", "\\\\"));
				}
				// Each dotted key goes back to the underscore form the template uses, e.g.
				// "db.url" becomes db_url.
				context.put(key.replace('.', '_'), value);
			}
			BufferedWriter writer = new BufferedWriter(new FileWriter(destPath));

			try {
				t.merge(context, writer);
				writer.flush();
			} finally {
				writer.close();
			}

			log("Generated config file: " + destPath + " from template: " + vm + " using properties: "
					+ propPath, Project.MSG_INFO);
		} catch (Exception e) {
			throw new BuildException(e);
		}

	}

	public void setVm(String vm) {
		this.vm = vm;
	}

	public void setDestPath(String destPath) {
		this.destPath = destPath;
	}

	public void setPropPath(String propPath) {
		this.propPath = propPath;
	}
}
