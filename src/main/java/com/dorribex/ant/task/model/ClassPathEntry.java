/*
 * Holds an entry's kind, path and optional source path; the fields are private and have no
 * setters, so they cannot change after construction.
 */
package com.dorribex.ant.task.model;

/**
 * One classpathentry of Eclipse's .classpath file, as classpath.vm writes it.
 */
public class ClassPathEntry {
	/**
	 * The lowercase constant names match the kind values src, con, lib and output seen in the
	 * written .classpath.
	 */
	public enum Type {
		src, con, lib, output
	}

	private Type type;
	private String path;
	private String sourcePath;

	public ClassPathEntry(Type type, String path) {
		this(type, path, null);
	}

	public ClassPathEntry(Type type, String path, String sourcePath) {
		this.type = type;
		this.path = path;
		this.sourcePath = sourcePath;
	}

	public Type getType() {
		return type;
	}

	public String getPath() {
		return path;
	}

	public String getSourcePath() {
		return sourcePath;
	}
}
