package com.dorribex.ant.task.model;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a library file name such as PDF-Box-0.7.2-sources.zip into its name (PDF-Box), version
 * (0.7.2), extension (zip) and whether it is a source archive (the "-sources" suffix).
 */
public class LibFileAnalyzier {
	/**
	 * The version starts at the first hyphen followed by a digit and may be absent.
	 */
	private static Pattern pattern = Pattern.compile("(.+?)(?:-(\\d.*?))?(-sources)?(?:\\.([^.]*))?");
	private String libName;
	private String libVersion;
	private String libExt;
	private boolean sourceLib;

	public LibFileAnalyzier(File libFile) {
		Matcher m = pattern.matcher(libFile.getName());
		// The match result is not checked; every group after the first is optional, so any
		// non-empty name matches.
		m.matches();
		libName = m.group(1);
		// This is null when no hyphen is followed by a digit. For example, app-resources-2.0.jar
		// gives name app-resources and version 2.0.
		libVersion = m.group(2);
		// This is set only when the literal -sources comes right before the extension.
		sourceLib = m.group(3) != null;
		libExt = m.group(4);
	}

	public String getLibName() {
		return libName;
	}

	public String getLibVersion() {
		return libVersion;
	}

	public String getLibExt() {
		return libExt;
	}

	public boolean isSourceLib() {
		return sourceLib;
	}
}
