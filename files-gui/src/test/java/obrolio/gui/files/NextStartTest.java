/*
 * Tests two start-up paths of FilesMain: a start where a saved config already exists, and a second
 * copy started while one is running. The first test writes a config under a fresh temporary home
 * before starting, naming a base folder and the zh_CN language. It then expects exactly one
 * dialog, the Chinese licence notice, before the main stage shows. The second test calls
 * SingleProcessUtil.acquireOrExit for "datum" in this JVM. It then launches a separate Java
 * process with the same home, which must exit with a non-zero status and print "already running".
 */
package obrolio.gui.files;

import static obrolio.gui.files.Fx.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.scene.control.ButtonType;
import javafx.stage.Stage;

import obrolio.common.config.XMLConfigFile;
import obrolio.common.utils.SingleProcessUtil;
import obrolio.logic.files.ConfigFiles;

import org.junit.Test;

public class NextStartTest {

	@Test
	public void nextStartOpensInTheChosenLanguageWithOnlyTheLicenceNotice() throws Exception {
		// user.home must be set before the XMLConfigFile is built, because getConfigFolder reads
		// the property and the file path is fixed in the constructor. This keeps the config
		// written below inside a temporary folder.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		// No file exists yet in the new home, so the document is the parsed template. The two
		// setNodeValue calls edit it, and writeToFile then creates the user file.
		XMLConfigFile conf = new XMLConfigFile(ConfigFiles.CONFIG_FILES);
		conf.setNodeValue(ConfigFiles.FILES_PATH, Files.createTempDirectory("base").toString());
		conf.setNodeValue(ConfigFiles.OPTION_LANG, "zh_CN");
		conf.writeToFile();

		Stage stage = call(Stage::new);
		later(() -> new FilesMain().start(stage));
		ResourceBundle zh = ResourceBundle.getBundle("properties.help", Locale.SIMPLIFIED_CHINESE);
		// The notice text is looked up in the Simplified Chinese help bundle, so finding this
		// dialog shows the language setting took effect before the first dialog.
		press(dialog(zh.getString("LICENSE_EXPIRED")), ButtonType.OK);
		waitFor(stage::isShowing);
		String zhFile = ResourceBundle.getBundle("properties.gui-files", Locale.SIMPLIFIED_CHINESE).getString("MENU_FILE");
		// If the Chinese bundle fell back to the root text, the menu check below would prove
		// nothing about the language, so the two texts must differ.
		assertNotEquals(ResourceBundle.getBundle("properties.gui-files", Locale.ROOT).getString("MENU_FILE"), zhFile);
		assertNotNull(call(() -> menuItem(stage, zh.getString("MENU_HELP_CONTENT"))));
		// A single window left means the licence notice was the only dialog on this start.
		assertEquals(1, call(() -> javafx.stage.Window.getWindows().size()).intValue());
	}

	@Test
	public void aSecondCopySaysSoAndExits() throws Exception {
		File home = Files.createTempDirectory("home").toFile();
		System.setProperty("user.home", home.getPath());
		SingleProcessUtil.acquireOrExit("datum");
		// The JavaFX jars are picked from the test class path by the "javafx-" substring and
		// passed as the module path. The child JVM needs them to load javafx.controls as a module.
		String javafx = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
				.filter(jar -> jar.contains("javafx-")).collect(Collectors.joining(File.pathSeparator));
		Process second = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--module-path", javafx, "--add-modules", "javafx.controls", "-cp", System.getProperty("java.class.path"),
				"-Duser.home=" + home, FilesMain.class.getName())
				.redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot stall on a full pipe. stderr is
		// merged into stdout, so the message is found whichever stream carries it.
		String output = new String(second.getInputStream().readAllBytes());
		assertNotEquals(0, second.waitFor());
		assertTrue(output, output.contains("already running"));
	}
}
