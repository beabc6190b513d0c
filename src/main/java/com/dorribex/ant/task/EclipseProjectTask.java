/*
 * Generates Eclipse project files for an Ant project from Velocity templates bundled on the
 * classpath. execute validates jvmversion and compileversion, then creates the class output
 * directory, .classpath, .project and the .settings preferences in that order. The webproject flag
 * switches every path from lib, src and bin to the matching locations under webroot/WEB-INF.
 * createClassPath builds a list of ClassPathEntry objects covering sources, the JRE container,
 * jars found on disk with any attached source archives, and the output directory. All files are
 * rendered through merge, which fills a template with a parameter map.
 */
package com.dorribex.ant.task;

import com.dorribex.ant.task.model.ClassPathEntry;
import com.dorribex.ant.task.model.LibFileAnalyzier;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

public class EclipseProjectTask extends Task {
	private boolean webproject=false;
	private String jvmversion="1.6";
	private String compileversion="1.6";
	
	public void setJvmversion(String jvmversion) {
		this.jvmversion = jvmversion;
	}
	public void setWebproject(boolean webproject) {
		this.webproject = webproject;
	}
	public void setCompileversion(String compileversion) {
		this.compileversion = compileversion;
	}
	@Override
	public void execute() {
		// Only "1.N" with a single digit matches, so "1.10" or "8" are rejected before the 4..7
		// range check.
		Pattern p=Pattern.compile("1\\.(\\d)");
		Matcher jm = p.matcher(jvmversion);
		Matcher cm = p.matcher(compileversion);
		if(!jm.matches()) {
			throw new BuildException("Invalid jvmversion: " + jvmversion);
		}
		int jv=Integer.valueOf(jm.group(1));
		if(jv<4|| jv>7) {
			throw new BuildException("Invalid jvmversion: " + jvmversion);
		}
		
		
		if(!cm.matches()) {
			throw new BuildException("Invalid compileversion: " + compileversion);
		}
		int cv=Integer.valueOf(cm.group(1));
		if(cv<4|| cv>7) {
			throw new BuildException("Invalid compileversion: " + compileversion);
		}
		
		// For example, jvmversion 1.6 with compileversion 1.7 is refused.
		if(cv>jv) {
			throw new BuildException("compileversion can not greater than jvmversion");
		}
		
		
		
		this.createClassDir();
		this.createClassPath();
		this.createProject(this.getProject().getName());
		this.createSettings();
		
	}
	private void createClassDir() {
		File classFile =null;
		if(webproject) {
			classFile= new File(this.getProject().getBaseDir(),"webroot/WEB-INF/classes");
				}else {
					classFile=new File(this.getProject().getBaseDir(),"bin");
				}
		if(!classFile.exists()) {
			classFile.mkdirs();
		}
		
	}
	private void createClassPath() {
		
		File baseDirFile= this.getProject().getBaseDir();
		File classpathFile=new File(baseDirFile,".classpath");
		// Unlike .project and .settings, .classpath is always regenerated.
		if(classpathFile.exists()) {
			this.log("Recreating .classpath file");
		}
		String libDir = null;
		String srcDir = null;
		if (webproject) {
			libDir = "webroot/WEB-INF/lib";
			srcDir = "webroot/WEB-INF/src";
		} else {
			libDir = "lib";
			srcDir = "src";
		}
		// The container names the execution environment JavaSE-<jvmversion>, e.g. JavaSE-1.6.
		String javaContainer="org.eclipse.jdt.launching.JRE_CONTAINER/org.eclipse.jdt.internal.debug.ui.launcher.StandardVMType/JavaSE-" + this.jvmversion;
		List<ClassPathEntry> classPathEntryList=new ArrayList<ClassPathEntry>();
		
		// The four source folders are listed whether or not they exist on disk.
		for(String subSrcDir: new String[]{"/main/conf","/main/java","/test/conf","/test/java"}) {
			classPathEntryList.add(new ClassPathEntry(ClassPathEntry.Type.src, srcDir+subSrcDir));
		}
		classPathEntryList.add(new ClassPathEntry(ClassPathEntry.Type.con, javaContainer ));
		
		
		//Get All The Lib Files
		FileFilter libFileFilter=new FileFilter() {
			
			@Override
			public boolean accept(File file) {
				if(file.isDirectory()) {
					return false;
				}
				if(!file.getName().endsWith(".jar") && ! file.getName().endsWith(".zip")) {
					return false;
				}
				// A source archive (LibFileAnalyzier.isSourceLib, the "-sources" suffix) is left out
				// here, so attached source archives are never listed as libraries.
				if(new LibFileAnalyzier(file).isSourceLib()) {
					return false;
				}
				return true;
			}
		};
		// Libraries are sorted by file name because listFiles returns entries in an unspecified
		// order.
		Comparator<File> libFileComparator=new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				return f1.getName().compareTo(f2.getName());
			}
		};
		List<File> allLibFiles=new ArrayList<File>();
		File libDirFile=new File(baseDirFile,libDir);
		File[] osGeneralLibFileArray=libDirFile.listFiles(libFileFilter);
		// listFiles returns null when the lib directory is missing, leaving no library entries.
		if(osGeneralLibFileArray!=null) {
			Arrays.sort(osGeneralLibFileArray,libFileComparator);
			allLibFiles.addAll(Arrays.asList(osGeneralLibFileArray));
		}
		//get os specific libs
		String os=System.getProperty("os.name");
		System.out.println(os);
		File osSpecificLibDirFile=null; 
		// Names containing "windows" select lib/win, and names containing "nix", "linux" or "mac"
		// select lib/nix; any other OS adds nothing. General libraries always come before
		// OS-specific ones.
		if(os.toLowerCase().contains("windows")) {
			osSpecificLibDirFile=new File(libDirFile,"win");
		}else if(os.toLowerCase().contains("nix") || os.toLowerCase().contains("linux") || os.toLowerCase().contains("mac")){
			osSpecificLibDirFile=new File(libDirFile,"nix");
		}
		if(osSpecificLibDirFile!=null && osSpecificLibDirFile.exists()) {
			File[] osSpecificLibFileArray=osSpecificLibDirFile.listFiles(libFileFilter);
			Arrays.sort(osSpecificLibFileArray,libFileComparator);
			allLibFiles.addAll(Arrays.asList(osSpecificLibFileArray));
		}
		for (File libFile : allLibFiles) {
			System.out.println(libFile.getAbsolutePath());
			// The path is made relative to the base directory, e.g. base /p and /p/lib/a.jar give
			// "lib/a.jar".
			String libFilePath = baseDirFile.toURI().relativize(libFile.toURI()).toString();
			 LibFileAnalyzier lfa = new LibFileAnalyzier(libFile);
			 // The source attachment is looked up as <name>-<version>-sources.zip next to the jar,
			 // then as .jar; zip wins when both exist, and the path stays null when neither does.
			 File zipSourceFile =new File(libFile
			 .getParent(),lfa.getLibName()+"-"+lfa.getLibVersion()+"-sources.zip");
			 File jarSourceFile = new File(libFile
			 .getParent(),lfa.getLibName()+"-"+lfa.getLibVersion()+"-sources.jar");
			 String sourceFilePath=null;
			 if(zipSourceFile.exists()){
				 sourceFilePath=baseDirFile.toURI().relativize(zipSourceFile.toURI()).toString();
			 }else if(jarSourceFile.exists()) {
				 sourceFilePath=baseDirFile.toURI().relativize(jarSourceFile.toURI()).toString();
			 }
			 classPathEntryList.add(new ClassPathEntry(ClassPathEntry.Type.lib, libFilePath,sourceFilePath));
		}
		// The output path matches the directory createClassDir makes.
		classPathEntryList.add(new ClassPathEntry(ClassPathEntry.Type.output, webproject?"webroot/WEB-INF/classes":"bin" ));

		
		
		Map<String,Object> paras=new HashMap<String,Object>();
		paras.put("class_path_list", classPathEntryList);
		
		merge("classpath.vm",classpathFile,paras);
	}
	
	private void createProject(String projectName) {
		File projectFile=new File(this.getProject().getBaseDir(), ".project");
		if(projectFile.exists()) {
			// An existing .project is kept untouched.
			this.log(".project file already exists! Skipped creating .project!");
			return;
		}
		Map<String,Object> paras=new HashMap<String,Object>();
		paras.put("project_name", projectName);
		merge("project.vm",projectFile,paras);
	}
	
	private void createSettings() {
		
		File settingsFile=new File(this.getProject().getBaseDir(), ".settings");
		if(settingsFile.exists()) {
			this.log(".settings directory already exists! Skipped creating settings! ");
			return;
		}
		// Settings are written only when the directory is absent, so existing preference files are
		// never overwritten; only the JDT template receives a parameter.
		settingsFile.mkdir();
		File corePrefsFile=new File(settingsFile, "org.eclipse.core.resources.prefs");
		File jdtPrefsFile=new File(settingsFile, "org.eclipse.jdt.core.prefs");
		File runtimePrefsFile=new File(settingsFile, "org.eclipse.core.runtime.prefs");

		Map<String,Object> corePrefParas=new HashMap<String,Object>();
		Map<String,Object> jdtPrefParas=new HashMap<String,Object>();
		Map<String,Object> runtimeParas=new HashMap<String,Object>();
		jdtPrefParas.put("compileversion", compileversion);
		merge("org.eclipse.core.resources.prefs.vm",corePrefsFile,corePrefParas);
		merge("org.eclipse.jdt.core.prefs.vm",jdtPrefsFile,jdtPrefParas);
		merge("org.eclipse.core.runtime.prefs.vm",runtimePrefsFile,runtimeParas);
	}

	private void merge(String templateName, File destFile,Map<String,Object> paras){
		try {
			
			// The "file" resource loader is set to the classpath loader, so templates are read
			// from vmLoadPath inside the classpath rather than from disk.
			String vmLoaderClassName = "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader";
			String vmLogSysClassName = "org.apache.velocity.runtime.log.NullLogSystem";
			String vmLoadPath = "com/dorribex/ant/task/eclipseproject/";
			VelocityEngine ve = new VelocityEngine();  
			 Properties p= new Properties();
			 p.put("file.resource.loader.class", vmLoaderClassName);
			 p.put("runtime.log.logsystem.class", vmLogSysClassName);
			  ve.init( p );

			Template t = ve.getTemplate(vmLoadPath+templateName);
			VelocityContext context = new VelocityContext();
			for (String paraName : paras.keySet()) {
				context.put(paraName, paras.get(paraName));
			}
			// Besides the given parameters, every template receives StrUtils and date; a parameter
			// with either name would be replaced.
			context.put("StrUtils", new StringUtils());
			context.put("date", new Date());
			BufferedWriter writer = new BufferedWriter(new FileWriter(destFile));
			try {
				t.merge(context, writer);
				writer.flush();
			} finally {
				writer.close();
			}
			this.log("Created file: "+destFile.getAbsolutePath());
		} catch (Exception e) {
			throw new BuildException(e);
		}
		
	}
	
	/**
	 * Runs only createClassPath on a fresh Project, skipping the version checks and the other
	 * generated files.
	 */
	public static void main(String[] args) {
		EclipseProjectTask t=new EclipseProjectTask();
		t.setProject(new Project());
		t.createClassPath();
	}
	 
}
