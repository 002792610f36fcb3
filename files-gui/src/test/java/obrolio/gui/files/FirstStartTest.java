/*
 * Drives a first start end to end through Fx: choosing English, pointing the database folder at a
 * fresh temporary path and accepting the notice, then checks the written config, the created
 * database file, the copied help page and the main window's contents.
 */
package obrolio.gui.files;

import static obrolio.gui.files.Fx.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import obrolio.common.config.XMLConfigFile;
import obrolio.common.gui.ConfigStage;
import obrolio.common.gui.entity.EntityList;
import obrolio.logic.files.ConfigFiles;

import org.junit.Test;

public class FirstStartTest {

	@Test
	public void firstStartAsksThenWritesConfigAndOpensMainWindowAndExitAsksFirst() throws Exception {
		// A subfolder that does not exist yet, so ConfigStage has to create it.
		File base = new File(Files.createTempDirectory("base").toFile(), "db");
		Stage stage = firstStart(false, base);

		XMLConfigFile written = new XMLConfigFile(ConfigFiles.CONFIG_FILES);
		assertTrue(written.exists());
		assertEquals(base.getPath(), written.getNodeValue(ConfigFiles.FILES_PATH));
		// English was chosen, so the config stores the default locale en_US.
		assertEquals("en_US", written.getNodeValue(ConfigFiles.OPTION_LANG));
		assertTrue(new File(base, "fileroot.mv.db").exists());
		assertTrue(ConfigStage.helpFile("datum").exists());
		assertEquals("Datum", stage.getTitle());
		assertNotNull(call(() -> node(stage.getScene().getRoot(), EntityList.class, l -> true)));
		Tab tab = call(() -> node(stage.getScene().getRoot(), TabPane.class, t -> true).getTabs().get(0));
		assertEquals(rb().getString("TAB_DEFAULT"), tab.getText());
		assertNotNull(call(() -> menuItem(stage, rb().getString("MENU_NEW_ROOT"))));

		// Exit and closing the window both ask; Cancel keeps the window, OK ends the program.
		fire(stage, "MENU_EXIT");
		press(dialog(rb().getString("CONFIRM_QUIT")), ButtonType.CANCEL);
		// Posted without waiting, since the close request blocks in the confirmation dialog until
		// it is answered.
		later(() -> stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
		press(dialog(rb().getString("CONFIRM_QUIT")), ButtonType.CANCEL);
		assertTrue(call(stage::isShowing));
		// Installed only around the final exit so System.exit records its status instead of ending
		// the test JVM.
		ExitTrap trap = ExitTrap.install();
		try {
			fire(stage, "MENU_EXIT");
			press(dialog(rb().getString("CONFIRM_QUIT")), ButtonType.OK);
			assertEquals(Integer.valueOf(0), waitFor(() -> trap.status));
		} finally {
			trap.stop();
		}
	}
}
