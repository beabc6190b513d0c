/*
 * Unit tests that check how LibFileAnalyzier splits a library file name into a name, a version, an
 * extension and a source flag. Every test method uses the same kinds of sample names: a plain
 * release jar, a jar with a dotted qualifier after the version, and a "-sources" zip.
 */
package com.dorribex.ant.task.test;

import com.dorribex.ant.task.model.LibFileAnalyzier;

import java.io.File;

import org.junit.Assert;
import org.junit.Test;

/**
 * LibFileAnalyzier类的测试类;
 */
public class LibFileAnalyzierTest {
    /**
     * 测试{@link LibFileAnalyzier#getLibName()}方法;
     */
    @Test
    public void testGetLibName() {
        LibFileAnalyzier lib1 = new LibFileAnalyzier(new File(
                "sample-ant-task-1.1.2.jar"));
        // The name keeps its inner hyphens; only the hyphen before the first version digit
        // separates name from version.
        Assert.assertEquals("sample-ant-task", lib1.getLibName());
        LibFileAnalyzier lib2 = new LibFileAnalyzier(new File(
                "spring-2.5.6.SEC01.jar"));
        // A version qualifier such as "SEC01" must not leak into the name.
        Assert.assertEquals("spring", lib2.getLibName());
        LibFileAnalyzier lib3 = new LibFileAnalyzier(new File(
                "PDF-Box-0.7.2-sources.zip"));
        // The trailing "-sources" marker belongs to neither the name nor the version.
        Assert.assertEquals("PDF-Box", lib3.getLibName());
    }

    /**
     * 测试{@link LibFileAnalyzier#getLibVersion()}方法;
     */
    @Test
    public void testGetLibVersion() {
        LibFileAnalyzier lib1 = new LibFileAnalyzier(new File(
                "sample-ant-task-1.1.2.jar"));
        Assert.assertEquals("1.1.2", lib1.getLibVersion());
        LibFileAnalyzier lib2 = new LibFileAnalyzier(new File(
                "spring-2.5.6.SEC01.jar"));
        // Dots inside the version, even before a non-numeric qualifier, stay in the version; only
        // ".jar" is taken as the extension.
        Assert.assertEquals("2.5.6.SEC01", lib2.getLibVersion());
        LibFileAnalyzier lib3 = new LibFileAnalyzier(new File(
                "PDF-Box-0.7.2-sources.zip"));
        // "-sources" is stripped, so the version is just "0.7.2".
        Assert.assertEquals("0.7.2", lib3.getLibVersion());
    }

    /**
     * 测试{@link LibFileAnalyzier#getLibExt()}方法;
     */
    @Test
    public void testGetLibExt() {
        LibFileAnalyzier lib1 = new LibFileAnalyzier(new File(
                "sample-ant-task-1.1.2.jar"));
        // The extension is returned without its leading dot.
        Assert.assertEquals("jar", lib1.getLibExt());
        LibFileAnalyzier lib2 = new LibFileAnalyzier(new File(
                "spring-2.5.6.SEC01.jar"));
        Assert.assertEquals("jar", lib2.getLibExt());
        LibFileAnalyzier lib3 = new LibFileAnalyzier(new File(
                "PDF-Box-0.7.2-sources.zip"));
        Assert.assertEquals("zip", lib3.getLibExt());
    }

    /**
     * 测试{@link LibFileAnalyzier#isSourceLib()}方法;
     */
    @Test
    public void testIsSourceLib() {
        LibFileAnalyzier lib1 = new LibFileAnalyzier(new File(
                "sample-ant-task-1.1.2.jar"));
        Assert.assertFalse(lib1.isSourceLib());
        LibFileAnalyzier lib2 = new LibFileAnalyzier(new File(
                "spring-2.5.6.SEC01.jar"));
        Assert.assertFalse(lib2.isSourceLib());
        LibFileAnalyzier lib3 = new LibFileAnalyzier(new File(
                "PDFBox-0.7.2-sources.zip"));
        // The "-sources" suffix before the extension is what marks a source library.
        Assert.assertTrue(lib3.isSourceLib());
    }
}
