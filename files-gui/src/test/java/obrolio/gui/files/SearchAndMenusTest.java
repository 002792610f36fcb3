/*
 * Tests search, the tables' row menus, the root list's menu and batch scan in one program. It
 * starts with two roots: "Md5 disc" scanned with MD5 and "Plain disc" scanned without. Both hold a
 * four-byte file reading "same", so size and MD5 searches can match across roots or be limited by
 * the MD5 setting. Empty files test the hidden search items. Helpers run SearchStage and read the
 * new result tab once its progress bar is gone. Others open a row's menu by calling its onShowing
 * handler directly, read SFManager's private mapSf to count who holds a root's database, and read
 * the XDG_OPEN_LOG file to see which paths were opened.
 */
package obrolio.gui.files;

import static obrolio.gui.files.Fx.*;
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableRow;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import obrolio.common.utils.HashUtil;
import obrolio.logic.files.progress.ScanFolderLogic;
import obrolio.logic.files.utils.DBUtils;
import obrolio.model.Entity;
import obrolio.model.common.entity.FileObject;
import obrolio.model.files.FileRoot;

import org.apache.commons.io.FileUtils;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Search, the row menus of the tables, the root list's menu and batch scan.
 */
public class SearchAndMenusTest {

	/**
	 * Root scanned with MD5 in the class setup; tests select it and search its entries.
	 */
	static FileRoot withMd5;
	static FileRoot withoutMd5;
	/**
	 * Tests delete this file before an open action, so its lines list only the paths opened since.
	 */
	static File log = new File(System.getenv("XDG_OPEN_LOG"));

	@BeforeClass
	public static void startWithTwoRoots() throws Exception {
		firstStart(false, Files.createTempDirectory("base").toFile());
		// qnotes.txt holds "same" (4 bytes), docs/qReport.TXT holds "12345", and docs/a_b.dat is
		// empty.
		withMd5 = newRoot("Md5 disc", folder("qnotes.txt", "same", "docs/qReport.TXT", "12345", "docs/a_b.dat", ""), true);
		// qother.txt matches qnotes.txt in content and size but sits in the root without MD5.
		// qempty.txt is empty.
		withoutMd5 = newRoot("Plain disc", folder("qother.txt", "same", "qempty.txt", ""), false);
	}

	static TabPane tabs() {
		return node(stage.getScene().getRoot(), TabPane.class, t -> true);
	}

	/** Searches through SearchStage and returns the file names of the finished result tab. */
	static List<String> search(FileRoot root, String name, String md5, boolean all, boolean ignoreCase,
			boolean whole) throws Exception {
		// The count before the search is the index where the new result tab is expected.
		int tabsBefore = call(() -> tabs().getTabs().size());
		run(() -> menuItem(stage, rb().getString("MENU_SEARCH")).fire());
		SearchStage dialog = window(SearchStage.class);
		run(() -> {
			// A null md5 chooses name search and the first text field; otherwise MD5 search and
			// the second field.
			labeled(dialog, RadioButton.class, rb().getString(md5 == null ? "SearchStage.NameSearch" : "SearchStage.Md5"))
					.setSelected(true);
			nodes(dialog.getScene().getRoot(), TextField.class).get(md5 == null ? 0 : 1).setText(md5 == null ? name : md5);
			labeled(dialog, RadioButton.class, rb().getString("SearchStage.SearchAll")).setSelected(all);
			labeled(dialog, CheckBox.class, rb().getString("SearchStage.IgnoreCase")).setSelected(ignoreCase);
			labeled(dialog, CheckBox.class, rb().getString("SearchStage.MatchWhole")).setSelected(whole);
			labeled(dialog, Button.class, rb().getString("OK")).fire();
		});
		// An empty name must open no tab, so the method checks the tab count and returns null
		// instead of waiting for results.
		if (name != null && name.isEmpty()) {
			assertEquals(tabsBefore, call(() -> tabs().getTabs().size()).intValue());
			return null;
		}
		return finishedResults(tabsBefore);
	}

	static List<String> finishedResults(int tabsBefore) throws Exception {
		Tab tab = waitFor(() -> tabs().getTabs().size() > tabsBefore ? tabs().getTabs().get(tabsBefore) : null);
		SearchResultTable table = (SearchResultTable) tab.getContent();
		// The progress bar's removal is taken as the end of the search, after which the status
		// label must read FINISHED.
		waitFor(() -> node(table, ProgressBar.class, p -> true) == null);
		run(() -> tabs().getSelectionModel().select(tab));
		assertEquals(rb().getString("FINISHED"), call(() -> ((Label) ((javafx.scene.layout.BorderPane) stage.getScene()
				.getRoot()).getBottom()).getText()));
		// Entries are compared by toString, which gives paths such as "docs/qReport.TXT", sorted
		// so tab order does not matter.
		return call(() -> view(table).getItems().stream().map(e -> e.toString()).sorted().collect(Collectors.toList()));
	}

	/** On the FX thread: the menu of the table row showing entry, as it is about to show. */
	static ContextMenu rowMenu(Node table, String entry) {
		// Only rendered rows exist as TableRow nodes, so null is returned while the entry is not
		// shown yet. This is why callers place the call inside waitFor.
		TableRow<?> row = nodes(table, TableRow.class).stream()
				.filter(r -> r.getItem() != null && entry.equals(r.getItem().toString())).findFirst().orElse(null);
		if (row == null) {
			return null;
		}
		// The row's entry is selected first. The onShowing handler is then called with null, so
		// whatever it updates is in place without showing the menu on screen.
		view(table).getSelectionModel().select((Entity) row.getItem());
		row.getContextMenu().getOnShowing().handle(null);
		return row.getContextMenu();
	}

	static MenuItem item(ContextMenu menu, String key) {
		// Matches by the translated text of key; get() fails the test if no item has it.
		return menu.getItems().stream().filter(i -> rb().getString(key).equals(i.getText())).findFirst().get();
	}

	/** Who holds the root's database open, as SFManager counts them. */
	@SuppressWarnings("unchecked")
	static java.util.Set<String> holders(FileRoot root) throws Exception {
		// mapSf is private and read with a null target, so it is static. It maps a dbid to a Tuple
		// whose y is the set of holders of that database.
		Field field = SFManager.class.getDeclaredField("mapSf");
		field.setAccessible(true);
		return ((Map<Integer, obrolio.common.utils.Tuple<SessionFactory, java.util.Set<String>>>) field.get(null))
				.get(root.getDbid()).y;
	}

	static String opened() throws Exception {
		// An absent log reads as empty, so callers can wait until it has content.
		return log.exists() ? Files.readString(log.toPath()) : "";
	}

	@Test
	public void searchByNameInThisRootOrAllRootsOpensOneTabEach() throws Exception {
		run(() -> rootList().getSelectionModel().select(withMd5));
		// With all roots and ignore case, "q*.txt" also matches qReport.TXT and the plain disc's
		// two files. Limited to this root and case-sensitive, it matches only qnotes.txt.
		assertEquals(List.of("docs/qReport.TXT", "qempty.txt", "qnotes.txt", "qother.txt"),
				search(withMd5, "q*.txt", null, true, true, false));
		assertTrue(call(() -> tabs().getTabs().stream().anyMatch(t -> t.getText().equals(rb().getString("SEARCH_NAME") + "q*.txt"))));
		SearchResultTable table = (SearchResultTable) call(() -> tabs().getTabs().get(tabs().getTabs().size() - 1).getContent());
		// An all-roots result has five columns, the first labelled as the root.
		assertEquals(5, call(() -> view(table).getColumns().size()).intValue());
		assertEquals(rb().getString("SearchResultTable.Root"), call(() -> view(table).getColumns().get(0).getText()));
		assertEquals(List.of("qnotes.txt"), search(withMd5, "q*.txt", null, false, false, false));
		// "a*b" matches a_b.dat, but with the whole-name option the full name a_b.dat fails, so
		// that search finds nothing.
		assertEquals(List.of("docs/a_b.dat"), search(withMd5, "a*b", null, false, false, false));
		assertEquals(List.of(), search(withMd5, "a*b", null, false, false, true));
		search(withMd5, "", null, true, false, false);
	}

	@Test
	public void searchByMd5SkipsRootsScannedWithoutMd5() throws Exception {
		File same = Files.createTempFile("same", ".txt").toFile();
		Files.writeString(same.toPath(), "same");
		// The MD5 of "same" matches qnotes.txt only. qother.txt has the same content, but its root
		// was scanned without MD5.
		assertEquals(List.of("qnotes.txt"), search(null, null, HashUtil.computeMD5(same), true, false, false));
	}

	@Test
	public void rowMenusOpenExploreAndSearchTheirEntry() throws Exception {
		run(() -> rootList().getSelectionModel().select(withMd5));
		// Tab 0 holds the FileObjectTable that shows the selected root.
		FileObjectTable table = call(() -> (FileObjectTable) tabs().getTabs().get(0).getContent());
		ContextMenu notes = waitFor(() -> rowMenu(table, "qnotes.txt"));
		// A non-empty file offers both same-size and same-MD5 search; the folder "docs" hides the
		// MD5 item.
		assertTrue(item(notes, "MENU_SEARCH_SAME_SIZE").isVisible() && item(notes, "MENU_SEARCH_SAME_MD5").isVisible());
		ContextMenu docs = call(() -> rowMenu(table, "docs"));
		assertFalse(item(docs, "MENU_SEARCH_SAME_MD5").isVisible());

		log.delete();
		run(() -> item(rowMenu(table, "qnotes.txt"), "OPEN").fire());
		run(() -> item(rowMenu(table, "qnotes.txt"), "POP_MENU_OPEN_FOLDER").fire());
		String location = withMd5.getLocation();
		// OPEN and POP_MENU_OPEN_FOLDER each log one line. Their order is not fixed, so the two
		// lines are compared as sets.
		String both = waitFor(() -> opened().split("\n").length == 2 ? opened() : null);
		assertEquals(java.util.Set.of(new File(location, "qnotes.txt").getPath(), location), java.util.Set.of(both.split("\n")));

		int tabsBefore = call(() -> tabs().getTabs().size());
		run(() -> item(rowMenu(table, "qnotes.txt"), "MENU_SEARCH_SAME_MD5").fire());
		assertEquals(List.of("qnotes.txt"), finishedResults(tabsBefore));
		SearchResultTable results = call(() -> (SearchResultTable) tabs().getTabs().get(tabsBefore).getContent());
		ContextMenu found = waitFor(() -> rowMenu(results, "qnotes.txt"));
		// Exploring a result opens a tab at tabsBefore + 1 named after the root, and exploring
		// docs from it adds one at tabsBefore + 2.
		run(() -> item(found, "MENU_EXPLORE_TAB").fire());
		Tab explore = call(() -> tabs().getTabs().get(tabsBefore + 1));
		FileObjectTable exploreTable = (FileObjectTable) explore.getContent();
		assertEquals(withMd5.getName(), explore.getText());
		ContextMenu docsMenu = waitFor(() -> rowMenu(exploreTable, "docs"));
		run(() -> item(docsMenu, "MENU_EXPLORE_TAB").fire());
		Tab docsTab = call(() -> tabs().getTabs().get(tabsBefore + 2));
		assertEquals(List.of("docs/a_b.dat", "docs/qReport.TXT"), call(() -> view((Node) docsTab.getContent()).getItems()
				.stream().map(Object::toString).sorted().collect(Collectors.toList())));
		// Three holders of the MD5 root's database are expected with these tabs open. Closing the
		// docs tab must drop the count to two.
		assertEquals(3, holders(withMd5).size());
		run(() -> {
			tabs().getTabs().remove(docsTab);
			// Removing a tab from the list does not fire Tab.CLOSED_EVENT, so the test fires it to
			// run the tab's close handling.
			Event.fireEvent(docsTab, new Event(Tab.CLOSED_EVENT));
		});
		assertEquals(2, holders(withMd5).size());

		int sizeTabs = call(() -> tabs().getTabs().size());
		run(() -> item(rowMenu(exploreTable, "qnotes.txt"), "MENU_SEARCH_SAME_SIZE").fire());
		// Same size finds both four-byte "same" files, across the two roots.
		assertEquals(List.of("qnotes.txt", "qother.txt"), finishedResults(sizeTabs));
	}

	@Test
	public void emptyFilesHideSizeSearchAndArchiveEntriesAreNotOpened() throws Exception {
		run(() -> rootList().getSelectionModel().select(withoutMd5));
		FileObjectTable table = call(() -> (FileObjectTable) tabs().getTabs().get(0).getContent());
		ContextMenu empty = waitFor(() -> rowMenu(table, "qempty.txt"));
		// For an empty file, neither the size nor the MD5 search item is visible.
		assertFalse(item(empty, "MENU_SEARCH_SAME_SIZE").isVisible() || item(empty, "MENU_SEARCH_SAME_MD5").isVisible());

		// A root scanned with zip while a licence was valid: its archive entries are browsed but
		// cannot be opened.
		File zipped = folder();
		// One archive, arch.zip, holding inner.txt with two bytes "in".
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(
				new java.io.FileOutputStream(new File(zipped, "arch.zip")))) {
			zip.putNextEntry(new java.util.zip.ZipEntry("inner.txt"));
			zip.write("in".getBytes());
		}
		FileRoot root = new FileRoot();
		root.setMode(true, false);
		try (Session session = FilesMain.sf.openSession()) {
			// The dbid is taken from FilesDAO.getNextId in a session on the main factory, closed
			// once the id is read.
			root.setDbid(obrolio.logic.files.utils.FilesDAO.getNextId(session));
		}
		// The scan runs through openScan with a ScanFolderLogic on the zipped folder; field 1 then
		// gets the root's name before OK.
		NewFileRootStage dialog = openScan(true, root, zipped, new ScanFolderLogic(zipped, 0, true, false));
		Button ok = call(() -> labeled(dialog, Button.class, rb().getString("OK")));
		waitFor(() -> !ok.isDisabled());
		run(() -> {
			nodes(dialog.getScene().getRoot(), TextField.class).get(1).setText("Zip disc");
			ok.fire();
		});
		run(() -> rootList().getSelectionModel().select(root));
		waitFor(() -> rowMenu(table, "arch.zip"));
		run(() -> {
			view(table).getSelectionModel().select(0);
			// goDeep on the selected first row, arch.zip, descends into the archive, where the
			// entry shows as "arch.zip>/inner.txt".
			table.goDeep();
		});
		ContextMenu inner = waitFor(() -> rowMenu(table, "arch.zip>/inner.txt"));
		later(() -> item(inner, "OPEN").fire());
		// Opening an entry inside an archive must give ERROR_CANNOT_OPEN_INNER_ZIP.
		press(dialog(rb().getString("ERROR_CANNOT_OPEN_INNER_ZIP")), ButtonType.OK);
	}

	@Test
	public void rootListMenuSearchesThatRootAndOpensItsFolderOrWarns() throws Exception {
		run(() -> rootList().getSelectionModel().select(withoutMd5));
		later(() -> item(rootList().getContextMenu(), "POP_MENU_SEARCH").fire());
		SearchStage dialog = window(SearchStage.class);
		RadioButton current = call(() -> labeled(dialog, RadioButton.class,
				String.format(rb().getString("SearchStage.FileRoot"), withoutMd5.getName())));
		assertTrue(current.isSelected());
		run(dialog::hide);

		log.delete();
		run(() -> item(rootList().getContextMenu(), "POP_MENU_OPEN_FOLDER").fire());
		// Opening the folder of an existing root logs its location and one newline.
		assertEquals(withoutMd5.getLocation() + "\n", waitFor(() -> opened().isEmpty() ? null : opened()));
		File gone = folder("a.txt", "a");
		FileRoot goneRoot = newRoot("Gone", gone, false);
		// The folder is deleted after its scan, so opening it must show FILE_NOT_EXIST followed by
		// the path.
		FileUtils.deleteDirectory(gone);
		run(() -> rootList().getSelectionModel().select(goneRoot));
		later(() -> item(rootList().getContextMenu(), "POP_MENU_OPEN_FOLDER").fire());
		press(dialog(rb().getString("FILE_NOT_EXIST") + gone.getPath()), ButtonType.OK);
	}

	@Test
	public void batchScanMakesOneRootPerRowWithItsOwnMd5Setting() throws Exception {
		BatchScanStage batch = call(() -> new BatchScanStage(main));
		later(batch::showAndWait);
		window(BatchScanStage.class);
		String first = folder("one.txt", "1").getPath();
		String second = folder("two.txt", "2").getPath();
		run(() -> {
			javafx.scene.control.TableView<BatchScanStage.BatchItem> rows = node(batch.getScene().getRoot(),
					javafx.scene.control.TableView.class, t -> true);
			rows.getItems().add(batch.new BatchItem(first, "Batch one"));
			BatchScanStage.BatchItem two = batch.new BatchItem(second, "Batch two");
			// The second row has MD5 turned off, while the first keeps MD5 on.
			two.setMD5Enabled(false);
			rows.getItems().add(two);
		});
		later(() -> labeled(batch, Button.class, rb().getString("START_SCAN")).fire());
		FileRoot one = waitFor(() -> rootNamed("Batch one"));
		FileRoot two = waitFor(() -> rootNamed("Batch two"));
		// Each row becomes its own root with a separate dbid.
		assertNotEquals(one.getDbid(), two.getDbid());
		// MD5 is stored only for the root whose row kept MD5 enabled.
		assertNotNull(md5Of(one, "one.txt"));
		assertNull(md5Of(two, "two.txt"));
		assertTrue(one.isMd5Enabled() && !two.isMd5Enabled());
	}

	static String md5Of(FileRoot root, String fileName) throws Exception {
		// Waits until the root's database file exists, then connects to it. The session closes by
		// try, and the factory in finally. uniqueResult() is null if no row has that name, and
		// getMd5 then throws.
		SessionFactory sf = waitFor(() -> new File(DBUtils.getDBFile(root.getDbid())).exists() ? DBUtils.connect(root.getDbid()) : null);
		try (Session session = sf.openSession()) {
			return session.createQuery("from FileObject where fileName = :n", FileObject.class).setParameter("n", fileName)
					.uniqueResult().getMd5();
		} finally {
			sf.close();
		}
	}
}
