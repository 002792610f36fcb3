/*
 * Checks that values set through ConfigFiles are written under the user's .obrolio folder and read
 * back, and that a user file lacking the template's options is refused.
 */
package obrolio.logic.files;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import obrolio.common.config.XMLConfigFile;

import org.junit.Test;

public class ConfigFilesTest {

	private static ConfigFiles config;

	/** The one ConfigFiles of the test run; the build points user.home at a folder of its own. */
	static synchronized ConfigFiles config() {
		// Built lazily and shared with ScanTest, so both test classes work on one instance.
		if (config == null) {
			config = ConfigFiles.initInstance();
		}
		return config;
	}

	@Test
	public void valuesAreWrittenUnderTheUsersHomeAndReadBack() throws Exception {
		File file = new File(System.getProperty("user.home"), ".obrolio/" + ConfigFiles.CONFIG_FILES);
		// Removing any earlier file makes exists() false before the write.
		file.delete();
		ConfigFiles conf = config();
		assertFalse(conf.exists());
		String base = conf.getBasePath();
		conf.setNodeValue(ConfigFiles.FILES_PATH, "/data/discs");
		conf.setNodeValue(ConfigFiles.OPTION_MD5_PATH, "false");
		conf.setNodeValue(ConfigFiles.OPTION_ZIP_PATH, "TRUE");
		conf.setNodeValue(ConfigFiles.OPTION_LANG, "zh_CN");
		conf.writeToFile();
		// Restored in memory only after the write, so the shared instance keeps its original files
		// path while the file on disk holds /data/discs.
		conf.setNodeValue(ConfigFiles.FILES_PATH, base);
		assertTrue(conf.exists());

		XMLConfigFile read = new XMLConfigFile(ConfigFiles.CONFIG_FILES);
		assertEquals("/data/discs", read.getNodeValue(ConfigFiles.FILES_PATH));
		assertEquals("false", read.getNodeValue(ConfigFiles.OPTION_MD5_PATH));
		assertEquals("zh_CN", read.getNodeValue(ConfigFiles.OPTION_LANG));
		assertFalse(conf.getMd5Enabled());
		// The test expects the upper-case TRUE to read as enabled.
		assertTrue(conf.getZipEnabled());
	}

	@Test
	public void userFileThatDoesNotFitTheTemplateIsRefused() throws Exception {
		File file = new File(System.getProperty("user.home"), ".obrolio/" + ConfigFiles.CONFIG_FILES);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), "<obrolio><files><path>/x</path></files></obrolio>");
		try {
			new XMLConfigFile(ConfigFiles.CONFIG_FILES);
			fail("a file without the options was taken");
		} catch (XMLConfigFile.ConfigMismatchException expected) {
		} finally {
			// Deleted even on failure, so the mismatching file cannot disturb later tests.
			file.delete();
		}
	}
}
