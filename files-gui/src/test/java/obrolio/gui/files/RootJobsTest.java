/*
 * Drives the File menu, the Help menu and the root list jobs inside one program, started once for
 * the class with a temporary base folder. Each test adds roots under its own names, and earlier
 * roots stay in the shared list and database. For that reason tests compare against counts taken
 * first, or look roots up by name. Static helpers find the default FileObjectTable, return its
 * names sorted, select rows, and build the synthetic mouse and key events used for browsing.
 * Results are checked both in the UI and directly in the main database through FilesMain.sf and
 * QueryUtil.
 */
package obrolio.gui.files;

import static obrolio.gui.files.Fx.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import obrolio.common.config.XMLConfigFile;
import obrolio.common.gui.ConfigStage;
import obrolio.common.gui.entity.view.EntityViewStage;
import obrolio.hibernate.crud.QueryUtil;
import obrolio.logic.files.ConfigFiles;
import obrolio.logic.files.progress.IncUpdateWrapperLogic;
import obrolio.logic.files.utils.DBUtils;
import obrolio.model.Entity;
import obrolio.model.files.FileRoot;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the File and Help menus and the root list, in one running program.
 */
public class RootJobsTest {

	static File base;

	@BeforeClass
	public static void startProgram() throws Exception {
		base = Files.createTempDirectory("base").toFile();
		firstStart(false, base);
	}

	/** On the FX thread, as the helpers below. */
	static FileObjectTable defaultTable() {
		// The first FileObjectTable found under the scene root counts as the default table, since
		// the filter accepts any.
		return node(stage.getScene().getRoot(), FileObjectTable.class, t -> true);
	}

	static List<String> names(FileObjectTable table) {
		// Names are sorted, so assertions do not depend on the table's own row order, e.g. "sub"
		// before "top.txt".
		return view(table).getItems().stream().map(e -> e.getPropertyValue("name").toString()).sorted()
				.collect(Collectors.toList());
	}

	static void selectRow(FileObjectTable table, String name) {
		// get() throws when no row has that name, so the test fails at the step that needed the
		// row.
		view(table).getSelectionModel().select(
				view(table).getItems().stream().filter(e -> name.equals(e.getPropertyValue("name"))).findFirst().get());
	}

	static void select(FileRoot root) throws Exception {
		run(() -> rootList().getSelectionModel().select(root));
	}

	static MouseEvent doubleClick() {
		// Builds a primary-button click with click count 2, primary button down and marked
		// synthesized, at 0,0 with no pick result. A handler checking the click count sees a
		// double click.
		return new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2, false, false, false,
				false, true, false, false, true, false, false, null);
	}

	static KeyEvent key(KeyCode code) {
		// A key press with empty character and text and no modifier keys down.
		return new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, false, false, false);
	}

	@Test
	public void newRootNeedsANameThenGetsItsOwnDatabase() throws Exception {
		NewFileRootStage dialog = openNewRoot(folder("a.txt", "a"), true);
		Button ok = call(() -> labeled(dialog, Button.class, rb().getString("OK")));
		waitFor(() -> !ok.isDisabled());
		later(ok::fire);
		// OK with no name entered must raise this message and leave the new-root dialog open, as
		// the next assertion checks.
		press(dialog("Need to specify name"), ButtonType.OK);
		assertTrue(call(dialog::isShowing));

		FileRoot root = newRoot("Disc A", folder("a.txt", "a"), true);
		// Once named, the root has its own database file at the path DBUtils gives for its dbid,
		// as well as a row in the main database.
		assertTrue(new File(DBUtils.getDBFile(root.getDbid())).exists());
		assertTrue(QueryUtil.loadAll(FilesMain.sf, FileRoot.class).stream().anyMatch(r -> "Disc A".equals(r.getName())));
	}

	@Test
	public void cancelStopsTheScanAndCreatesNothing() throws Exception {
		// Taken first because roots from other tests remain. Both the list and the stored roots
		// must still number this many after the cancel.
		int before = call(() -> rootList().getItems().size());
		NewFileRootStage dialog = openNewRoot(folder("a.txt", "a", "b/c.txt", "c"), false);
		run(() -> labeled(dialog, Button.class, rb().getString("CANCEL")).fire());
		assertFalse(call(dialog::isShowing));
		assertEquals(before, call(() -> rootList().getItems().size()).intValue());
		assertEquals(before, QueryUtil.loadAll(FilesMain.sf, FileRoot.class).size());
	}

	@Test
	public void selectingARootBrowsesItsFoldersWithEnterDoubleClickAndBackspace() throws Exception {
		FileRoot root = newRoot("Browse", folder("top.txt", "12345", "sub/inner.txt", "x"), false);
		select(root);
		FileObjectTable table = call(() -> defaultTable());
		// The root holds top.txt and the folder sub, so two rows means its contents are loaded.
		waitFor(() -> view(table).getItems().size() == 2);
		assertEquals(List.of("sub", "top.txt"), call(() -> names(table)));
		// One of the two rows must show "5" in column 1, matching the five bytes of "12345"
		// written to top.txt.
		assertTrue(call(() -> List.of(view(table).getColumns().get(1).getCellData(0), view(table).getColumns().get(1).getCellData(1))).contains("5"));
		TextField path = call(() -> node(table, TextField.class, t -> true));

		// Enter on the selected folder row descends into it, so the table shows its single file
		// and the path field reads "sub".
		run(() -> {
			selectRow(table, "sub");
			view(table).fireEvent(key(KeyCode.ENTER));
		});
		assertEquals(List.of("inner.txt"), call(() -> names(table)));
		assertEquals("sub", call(path::getText));
		// Backspace climbs back to the top, which the path field shows as "/".
		run(() -> view(table).fireEvent(key(KeyCode.BACK_SPACE)));
		assertEquals(List.of("sub", "top.txt"), call(() -> names(table)));
		assertEquals("/", call(path::getText));
		run(() -> {
			selectRow(table, "sub");
			// A double click on a folder row descends just as Enter does.
			view(table).fireEvent(doubleClick());
		});
		assertEquals(List.of("inner.txt"), call(() -> names(table)));
	}

	@Test
	public void doubleClickOnARootEditsAndSavesItsProperties() throws Exception {
		FileRoot root = newRoot("Old name", folder("a.txt", "a"), false);
		select(root);
		later(() -> rootList().fireEvent(doubleClick()));
		EntityViewStage view = window(EntityViewStage.class);
		run(() -> {
			// Fields are taken by position: index 1 is checked below as the name and index 2 as
			// the label, so a reordered form breaks this test.
			List<TextField> fields = nodes(view.getScene().getRoot(), TextField.class);
			fields.get(1).setText("New name");
			fields.get(2).setText("Shelf 3");
			labeled(view, Button.class, rb().getString("OK")).fire();
		});
		assertFalse(call(view::isShowing));
		assertNotNull(call(() -> rootNamed("New name")));
		// The root is reloaded by dbid rather than by name, so the new name and label are checked
		// on the same record.
		FileRoot stored = QueryUtil.loadAll(FilesMain.sf, FileRoot.class).stream()
				.filter(r -> r.getDbid().equals(root.getDbid())).findFirst().get();
		assertEquals("New name", stored.getName());
		assertEquals("Shelf 3", stored.getLabel());
	}

	@Test
	public void deleteRemovesTheSelectedRootAndEmptiesTheTable() throws Exception {
		FileRoot root = newRoot("Doomed", folder("a.txt", "a"), false);
		select(root);
		// One row, a.txt, shows the table is filled before the delete. The empty check afterwards
		// then shows the delete cleared it.
		waitFor(() -> view(defaultTable()).getItems().size() == 1);
		fire(stage, "MENU_DELETE_ROOT");
		waitFor(() -> rootNamed("Doomed") == null);
		assertTrue(call(() -> view(defaultTable()).getItems().isEmpty()));
		assertFalse(QueryUtil.loadAll(FilesMain.sf, FileRoot.class).stream().anyMatch(r -> "Doomed".equals(r.getName())));
	}

	@Test
	public void updateRootBringsTheDatabaseInLineWithTheFolder() throws Exception {
		// With no root selected, the update job must ask for a selection with the SELECT_FOLDER
		// dialog.
		run(() -> rootList().getSelectionModel().clearSelection());
		fire(stage, "MENU_UPDATE_ROOT");
		press(dialog(rb().getString("SELECT_FOLDER")), ButtonType.OK);

		File folder = folder("keep.txt", "k", "gone.txt", "g");
		FileRoot root = newRoot("Updated", folder, true);
		select(root);
		Files.writeString(folder.toPath().resolve("added.txt"), "added!");
		Files.delete(folder.toPath().resolve("gone.txt"));
		// The update runs through openScan with an IncUpdateWrapperLogic for this root and folder,
		// after one file was added and one deleted.
		NewFileRootStage dialog = openScan(false, root, folder, new IncUpdateWrapperLogic(root, folder, FilesMain.sf));
		Button ok = call(() -> labeled(dialog, Button.class, rb().getString("OK")));
		waitFor(() -> !ok.isDisabled());
		run(ok::fire);
		assertFalse(call(dialog::isShowing));
		assertFalse(new File(DBUtils.getDBFile(0)).exists());
		// 7 = "k" in keep.txt (1 byte) + "added!" in added.txt (6 bytes); the deleted gone.txt no
		// longer counts.
		assertEquals(Long.valueOf(7), root.getUsedSize());

		FileRoot other = newRoot("Other", folder("o.txt", "o"), false);
		// Selecting another root and then this one again reloads the table, so the names come from
		// the updated database.
		select(other);
		select(root);
		waitFor(() -> names(defaultTable()).equals(List.of("added.txt", "keep.txt")));
	}

	@Test
	public void optionsSaveMd5AndLanguageWithZipDisabledAndWarnOfRestart() throws Exception {
		fire(stage, "MENU_OPTION");
		FilesConfigStage options = window(FilesConfigStage.class);
		run(() -> {
			// The zip option must be disabled. MD5 is switched off and the language set to "中文"
			// before OK.
			assertTrue(labeled(options, CheckBox.class, rb().getString("OPTION_ENABLE_ZIP")).isDisabled());
			labeled(options, CheckBox.class, rb().getString("OPTION_ENABLE_MD5")).setSelected(false);
			node(options.getScene().getRoot(), ComboBox.class, c -> true).setValue("中文");
			labeled(options, Button.class, rb().getString("OK")).fire();
		});
		// Saving a language change must show the NEED_TO_RESTART warning. The saved file then
		// holds "false" for MD5 and "zh_CN" for the language.
		press(dialog(rb().getString("NEED_TO_RESTART")), ButtonType.OK);
		XMLConfigFile saved = new XMLConfigFile(ConfigFiles.CONFIG_FILES);
		assertEquals("false", saved.getNodeValue(ConfigFiles.OPTION_MD5_PATH));
		assertEquals("zh_CN", saved.getNodeValue(ConfigFiles.OPTION_LANG));
	}

	@Test
	public void helpOpensTheHelpTextAndAboutShowsTheTitle() throws Exception {
		ResourceBundle help = ResourceBundle.getBundle("properties.help");
		// XDG_OPEN_LOG names a file where opened paths are expected to appear. Deleting it first
		// means only paths opened by this test are found.
		File log = new File(System.getenv("XDG_OPEN_LOG"));
		log.delete();
		later(() -> menuItem(stage, help.getString("MENU_HELP_CONTENT")).fire());
		waitFor(() -> log.exists() && Files.readString(log.toPath()).contains(ConfigStage.helpFile("datum").getPath()));
		later(() -> menuItem(stage, help.getString("MENU_ABOUT")).fire());
		// The About dialog text is ABOUT_TEXT formatted with "Datum".
		press(dialog(String.format(help.getString("ABOUT_TEXT"), "Datum")), ButtonType.OK);
	}
}
