package obrolio.gui.files;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import obrolio.common.gui.ConfigStage;
import obrolio.common.gui.entity.EntityList;
import obrolio.logic.files.progress.FileStubLogic;
import obrolio.logic.files.progress.ScanFolderLogic;
import obrolio.logic.files.utils.FilesDAO;
import obrolio.model.Entity;
import obrolio.model.files.FileRoot;

import org.hibernate.Session;
import obrolio.common.gui.LangChoiceStage;

/**
 * Drives the program's windows from a test thread, under a real (virtual) display.
 */
final class Fx {

	static final long TIMEOUT = 30000;

	/** The program started by firstStart, and its main window. */
	static FilesMain main;
	static Stage stage;

	static {
		Platform.startup(() -> {
		});
		Platform.setImplicitExit(false);
	}

	static ResourceBundle rb() {
		return ResourceBundle.getBundle("properties.gui-files");
	}

	static <T> T call(Callable<T> callable) throws Exception {
		FutureTask<T> task = new FutureTask<>(callable);
		Platform.runLater(task);
		return task.get(TIMEOUT, TimeUnit.MILLISECONDS);
	}

	static void run(Runnable runnable) throws Exception {
		call(() -> {
			runnable.run();
			return null;
		});
	}

	/** For what blocks in a nested event loop, such as showAndWait. */
	static void later(Runnable runnable) {
		Platform.runLater(runnable);
	}

	/** Polls on the FX thread until the probe gives something other than null or false. */
	static <T> T waitFor(Callable<T> probe) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (true) {
			T value = call(probe);
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(100);
		}
	}

	static <W extends Window> W window(Class<W> type) throws Exception {
		return waitFor(() -> Window.getWindows().stream().filter(w -> w.isShowing() && type.isInstance(w))
				.map(type::cast).findFirst().orElse(null));
	}

	/** The showing dialog whose text contains the part. */
	static DialogPane dialog(String part) throws Exception {
		return waitFor(() -> Window.getWindows().stream().filter(Window::isShowing)
				.map(w -> node(w.getScene().getRoot(), DialogPane.class, p -> true))
				.filter(p -> p != null && p.getContentText().contains(part)).findFirst().orElse(null));
	}

	static void press(DialogPane pane, ButtonType type) throws Exception {
		run(() -> ((Button) pane.lookupButton(type)).fire());
	}

	static boolean dialogShowing() throws Exception {
		return call(() -> Window.getWindows().stream().filter(Window::isShowing)
				.anyMatch(w -> node(w.getScene().getRoot(), DialogPane.class, p -> true) != null));
	}

	static <N extends Node> N node(Node root, Class<N> type, Predicate<N> test) {
		List<N> all = nodes(root, type);
		return all.stream().filter(test).findFirst().orElse(null);
	}

	static <N extends Node> List<N> nodes(Node root, Class<N> type) {
		List<N> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Parent) {
			for (Node child : ((Parent) root).getChildrenUnmodifiable()) {
				found.addAll(nodes(child, type));
			}
		}
		return found;
	}

	/** The table view inside an entity table. */
	@SuppressWarnings("unchecked")
	static TableView<Entity> view(Node owner) {
		return node(owner, TableView.class, t -> true);
	}

	static <L extends Labeled> L labeled(Window window, Class<L> type, String text) {
		return node(window.getScene().getRoot(), type, l -> text.equals(l.getText()));
	}

	static MenuItem menuItem(Stage stage, String text) {
		for (Menu menu : node(stage.getScene().getRoot(), MenuBar.class, m -> true).getMenus()) {
			for (MenuItem item : menu.getItems()) {
				if (text.equals(item.getText())) {
					return item;
				}
			}
		}
		return null;
	}

	/** Fires a menu item from the FX thread, without waiting for what it opens. */
	static void fire(Stage stage, String key) throws Exception {
		MenuItem item = call(() -> menuItem(stage, rb().getString(key)));
		later(item::fire);
	}

	static File folder(String... pathsAndContents) throws Exception {
		File dir = Files.createTempDirectory("disc").toFile();
		for (int i = 0; i < pathsAndContents.length; i += 2) {
			Path file = dir.toPath().resolve(pathsAndContents[i]);
			Files.createDirectories(file.getParent());
			Files.writeString(file, pathsAndContents[i + 1]);
		}
		return dir;
	}

	/**
	 * Starts the program for the first time under a new home folder, English or Chinese, with
	 * the databases under base; md5 stays as the template has it. Returns the main window, after
	 * the licence notice has been answered.
	 */
	static Stage firstStart(boolean chinese, File base) throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		stage = call(Stage::new);
		main = new FilesMain();
		later(() -> main.start(stage));
		LangChoiceStage lang = window(LangChoiceStage.class);
		run(() -> labeled(lang, Button.class, chinese ? "中文" : "English").fire());
		ConfigStage config = window(ConfigStage.class);
		run(() -> {
			node(config.getScene().getRoot(), TextField.class, t -> true).setText(base.getPath());
			labeled(config, Button.class, rb().getString("OK")).fire();
		});
		press(dialog(ResourceBundle.getBundle("properties.help").getString("LICENSE_EXPIRED")), ButtonType.OK);
		waitFor(stage::isShowing);
		return stage;
	}

	/**
	 * Opens NewFileRootStage as File > New and File > Update root do once the folder chooser has
	 * answered (the chooser is the desktop's own dialog, which a test cannot answer).
	 */
	static NewFileRootStage openScan(boolean enableSave, FileRoot root, File folder, FileStubLogic logic)
			throws Exception {
		NewFileRootStage dialog = call(() -> new NewFileRootStage(enableSave, FilesMain.sf, main));
		Field field = FilesMain.class.getDeclaredField("addFileRootDialog");
		field.setAccessible(true);
		field.set(main, dialog);
		later(() -> dialog.display(root, folder, logic));
		waitFor(dialog::isShowing);
		return dialog;
	}

	/** As File > New: a new root with the next dbid, scanned without zip. */
	static NewFileRootStage openNewRoot(File folder, boolean md5) throws Exception {
		FileRoot root = new FileRoot();
		root.setMode(false, md5);
		try (Session session = FilesMain.sf.openSession()) {
			root.setDbid(FilesDAO.getNextId(session));
		}
		return openScan(true, root, folder, new ScanFolderLogic(folder, 0, false, md5));
	}

	/** Scans the folder into a new root named name, through NewFileRootStage's OK. */
	static FileRoot newRoot(String name, File folder, boolean md5) throws Exception {
		NewFileRootStage dialog = openNewRoot(folder, md5);
		Button ok = call(() -> labeled(dialog, Button.class, rb().getString("OK")));
		waitFor(() -> !ok.isDisabled());
		run(() -> {
			nodes(dialog.getScene().getRoot(), TextField.class).get(1).setText(name);
			ok.fire();
		});
		return waitFor(() -> rootNamed(name));
	}

	/** On the FX thread: the main window's root list. */
	static EntityList rootList() {
		return node(stage.getScene().getRoot(), EntityList.class, l -> true);
	}

	/** On the FX thread. */
	static FileRoot rootNamed(String name) {
		return (FileRoot) rootList().getItems().stream().filter(r -> name.equals(r.toString())).findFirst().orElse(null);
	}

	/** Turns System.exit into an exception that records the status, until stopped. */
	static final class ExitTrap extends SecurityManager {
		volatile Integer status;

		static ExitTrap install() {
			ExitTrap trap = new ExitTrap();
			System.setSecurityManager(trap);
			return trap;
		}

		@Override
		public void checkExit(int status) {
			this.status = status;
			throw new SecurityException("exit " + status);
		}

		@Override
		public void checkPermission(Permission perm) {
		}

		void stop() {
			System.setSecurityManager(null);
		}
	}
}
