/*
 * Tests a first start whose base path lies under a plain file: it must show the formatted
 * ERROR_PATH message, end with status 0, and leave no config file behind. firstStart runs on a
 * daemon thread and its exception is ignored, because the program ends before its window opens.
 * ExitTrap supplies the status, and it is stopped in finally whether or not the checks pass.
 */
package obrolio.gui.files;

import static obrolio.gui.files.Fx.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ResourceBundle;

import javafx.scene.control.ButtonType;

import obrolio.logic.files.ConfigFiles;

import org.junit.Test;

public class RefusedSettingsTest {

	@Test
	public void unusableBasePathShowsWhyAndExitsWithoutWritingConfig() throws Exception {
		File notAFolder = Files.createTempFile("plain", ".txt").toFile();
		ExitTrap trap = ExitTrap.install();
		try {
			Thread starting = new Thread(() -> {
				try {
					// A folder cannot be created under a regular file, which is what makes this
					// base path unusable.
					firstStart(false, new File(notAFolder, "db"));
				} catch (Exception ex) {
					// the program ends before its main window opens
				}
			});
			starting.setDaemon(true);
			starting.start();
			// The expected text is the ERROR_PATH pattern formatted with an equal File, so it
			// matches only if the program formats the same path.
			String why = String.format(ResourceBundle.getBundle("properties.config-files").getString("ERROR_PATH"),
					new File(notAFolder, "db"));
			press(dialog(why), ButtonType.OK);
			assertEquals(Integer.valueOf(0), waitFor(() -> trap.status));
		} finally {
			trap.stop();
		}
		assertFalse(new File(System.getProperty("user.home"), ".obrolio/" + ConfigFiles.CONFIG_FILES).exists());
	}
}
