package obrolio.common.gui;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands files and folders to the desktop's default programs.
 */
public class LaunchUtils {

	private static final Logger logger = LoggerFactory.getLogger(LaunchUtils.class);

	public static void openFileWithDefaultApp(Path path) {
		open(path.toString());
	}

	/**
	 * Opens the folder of a file, or the folder itself.
	 */
	public static void exploreFolderAndSelectFile(String path) {
		File file = new File(path);
		open(file.isDirectory() ? file.getPath() : file.getParent());
	}

	private static void open(String path) {
		String os = System.getProperty("os.name").toLowerCase();
		String[] command = os.contains("win") ? new String[] { "explorer", path }
				: os.contains("mac") ? new String[] { "open", path } : new String[] { "xdg-open", path };
		try {
			new ProcessBuilder(command).start();
		} catch (IOException ex) {
			logger.error("", ex);
		}
	}
}
