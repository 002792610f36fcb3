/*
 * A JavaFX desktop window that keeps a catalog of scanned folder roots in one Hibernate database
 * and opens a separate database for each root through SFManager. start() must run initConfig()
 * first, because that sets the resource bundle and the catalog path; it then opens the catalog
 * factory and builds the menu, the root list on the left, the tab pane in the centre and the
 * status label. Picking a root loads it into the fixed default tab. newTab() and search() add
 * closable tabs, and each of those holds its own SFManager acquisition under a token-based id.
 * Static fields (rootList, tabPane, rb, sf, token) let the static methods reach this shared state.
 */
package obrolio.gui.files;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import obrolio.common.gui.ConfigStage;
import obrolio.common.gui.GUIEvent;
import obrolio.common.gui.GUIListener;
import obrolio.common.gui.LangChoiceStage;
import obrolio.common.gui.LaunchUtils;
import obrolio.common.gui.entity.EntityList;
import obrolio.common.gui.entity.SelectedEntityMenuItem;
import obrolio.common.gui.entity.Spec;
import obrolio.common.gui.entity.view.EntityViewStage;
import obrolio.common.utils.FileNameUtils;
import obrolio.common.utils.JDKVersionUtil;
import obrolio.common.utils.LocaleUtil;
import obrolio.common.utils.SingleProcessUtil;
import obrolio.gui.files.SearchStage.SearchCriteria;
import obrolio.gui.help.LicenseManager;
import obrolio.gui.help.MenuItemFactory;
import obrolio.gui.help.ProductInfo;
import obrolio.hibernate.HibernateUtil;
import obrolio.hibernate.crud.EntityUtil;
import obrolio.hibernate.crud.QueryUtil;
import obrolio.logic.files.ConfigFiles;
import obrolio.logic.files.progress.IncUpdateWrapperLogic;
import obrolio.logic.files.progress.ScanFolderLogic;
import obrolio.logic.files.utils.DBUtils;
import obrolio.logic.files.utils.FilesDAO;
import obrolio.model.Entity;
import obrolio.model.common.entity.FileObject;
import obrolio.model.files.FileRoot;
import obrolio.model.hbn.SchemaUtil;

import org.apache.commons.io.FileUtils;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the GUIListener for the root list, the add/update dialog, the search stage and the
 * property stage; dispatch tells their events apart by source identity.
 */
public class FilesMain extends Application implements GUIListener {

	private EntityList rootListView;

	private FileObjectTable fileObjTable;

	private EntityViewStage rootStage;

	private FilesConfigStage configStage;

	private BatchScanStage batchStage;

	/**
	 * Static copy of every catalog FileRoot. createDB and deleteDB keep it in step with
	 * rootListView by hand, because search() and newTab() read it.
	 */
	private static List<FileRoot> rootList;

	private MenuBar menuBar;

	/**
	 * Factory for the catalog of roots only; the databases of individual roots come from
	 * SFManager.
	 */
	static SessionFactory sf;// for fileroot database

	/**
	 * dbid that the default tab currently holds under ID_DEFAULT, or null when no root is loaded
	 * there.
	 */
	private static Integer activeDBid;

	final static Logger logger = LoggerFactory.getLogger(FilesMain.class);

	private NewFileRootStage addFileRootDialog;

	private SearchStage searchStage;

	private Label status;

	private static String dburl;

	private Stage stage;

	private final String ID_DEFAULT = "default";

	private static final String ID_SEARCH = "search";

	/**
	 * Counter that makes SFManager holder ids unique. search() and newTab() share it and increment
	 * it after each use, so ids run like "search0", then "1" for a later tab.
	 */
	private static volatile int token = 0;

	private static TabPane tabPane;

	private static FilesMain filesMain;

	private ProductInfo productInfo;

	/**
	 * Stays null until initConfig runs, so every rb lookup depends on start() having called it
	 * first.
	 */
	public static ResourceBundle rb;

	/**
	 * On first run there is no config file: the user picks a language, then fills the config
	 * stage, and an error message from that stage ends the process before anything is written. On
	 * later runs the stored language is applied to the locale. In both branches the bundle is
	 * loaded only after the locale is settled, so it matches the chosen language. The catalog path
	 * is the configured base path plus "fileroot".
	 */
	private static void initConfig() {
		ConfigFiles conf = ConfigFiles.initInstance();

		if (!conf.exists()) {
			LangChoiceStage langChoice = new LangChoiceStage();
			langChoice.showAndWait();
			// loaded after the language has been chosen
			rb = ResourceBundle.getBundle("properties.gui-files");

			ConfigStage cs = new ConfigStage(conf, rb.getString("CONFIG_DATUM"),
					ResourceBundle.getBundle("properties.config-files"));
			cs.showAndWait();

			if(cs.getErrorMessage()!=null) {
				Alert alert = new Alert(AlertType.ERROR, cs.getErrorMessage());
				alert.showAndWait();
				System.exit(0);
			}

			conf.writeToFile();

			ConfigStage.copyHelp("datum");
		} else {
			LocaleUtil.configLocale(conf.getLanguage());
			rb = ResourceBundle.getBundle("properties.gui-files");
		}

		dburl = conf.getBasePath();
		dburl = FileNameUtils.concat(dburl, "fileroot");
		logger.warn("db url:" + dburl);
	}

	/**
	 * Exits early if the JDK is too old or another instance holds the single-process lock;
	 * otherwise hands control to JavaFX, which calls start().
	 */
	public static void main(String[] args) {
		JDKVersionUtil.versionCheckOrExit(8, 45);
		SingleProcessUtil.acquireOrExit("datum");
		Application.launch(args); // (NOT super.launch)
	}

	/**
	 * Reads rb and productInfo, so it must run after initConfig() and after productInfo is set in
	 * start().
	 */
	private void initMenu() {
		menuBar = new MenuBar();
		Menu menuFile = new Menu(rb.getString("MENU_FILE"));
		menuFile.setMnemonicParsing(true);
		Menu menuHelp = MenuItemFactory.createMenu(productInfo);

		menuBar.getMenus().addAll(menuFile, menuHelp);

		MenuItem menuItemCreate = new MenuItem(rb.getString("MENU_NEW_ROOT"));
		menuItemCreate.setMnemonicParsing(true);
		menuItemCreate.setAccelerator(KeyCombination.keyCombination("Ctrl+N"));

		menuItemCreate.setOnAction((ActionEvent event) -> {
			newFileRoot();
		});

		MenuItem menuItemUpdate = new MenuItem(rb.getString("MENU_UPDATE_ROOT"));
		menuItemUpdate.setMnemonicParsing(true);
		menuItemUpdate.setOnAction((ActionEvent event) -> {
			updateDB();
		});

		MenuItem menuItemDelete = new MenuItem(rb.getString("MENU_DELETE_ROOT"));
		menuItemDelete.setMnemonicParsing(true);
		menuItemDelete.setOnAction((ActionEvent event) -> {
			deleteDB();
		});

		MenuItem mConfig = new MenuItem(rb.getString("MENU_OPTION"));
		mConfig.setMnemonicParsing(true);
		// Compares the language before and after the dialog: rb was loaded once at startup, so a
		// new language only shows after a restart.
		mConfig.setOnAction((ActionEvent event) -> {
			String lang = ConfigFiles.getInstance().getLanguage();
			configStage.display();
			if(!ConfigFiles.getInstance().getLanguage().equals(lang)) {
				Alert alert = new Alert(AlertType.WARNING, rb.getString("NEED_TO_RESTART"));
				alert.showAndWait();
			}
		});

		MenuItem exit = new MenuItem(rb.getString("MENU_EXIT"));
		exit.setMnemonicParsing(true);
		exit.setAccelerator(KeyCombination.keyCombination("Ctrl+Shift+X"));
		exit.setOnAction((ActionEvent event) -> {
			exit();
		});

		MenuItem menuItemSearch = new MenuItem(rb.getString("MENU_SEARCH"));
		menuItemSearch.setAccelerator(KeyCombination.keyCombination("Ctrl+S"));
		menuItemSearch.setMnemonicParsing(true);
		menuItemSearch.setOnAction((ActionEvent event) -> {
			searchStage.show((FileRoot) rootListView.getSelectedEntity());
		});


		MenuItem mBatch = new MenuItem(rb.getString("MENU_BATCH_SCAN"));
		mBatch.setMnemonicParsing(true);
		mBatch.setOnAction((ActionEvent event) -> {
			batchStage.clear();
			batchStage.showAndWait();
		});

		// Batch scanning is disabled once the license has expired; newFileRoot applies the same
		// check to compression.
		if (LicenseManager.getLicenseManager().hasExpired()) {
			mBatch.setDisable(true);
		}
		menuFile.getItems().addAll(menuItemCreate, menuItemUpdate, menuItemDelete, mBatch, new SeparatorMenuItem(),
				menuItemSearch, new SeparatorMenuItem(), mConfig, new SeparatorMenuItem(), exit);
	}

	@Override
	public void start(Stage primaryStage) {
		filesMain = this;
		productInfo = new ProductInfo("datum");

		initConfig();
		LicenseManager.initLicenseManager(productInfo);

		// The catalog database maps only FileRoot.
		Class[] CLASS_ARRAY = new Class[] { FileRoot.class };

		try {
			// A Hibernate failure or a schema mismatch ends the process, since nothing below can
			// work without the catalog.
			sf = HibernateUtil.getExistingOrCreateDBSessionFactory("hbn.files.xml", dburl, CLASS_ARRAY, null);
		} catch (HibernateException ex) {
			logger.error("", ex);
			System.exit(-1);
		} catch (SchemaUtil.SchemaUnmatchedException ex) {
			logger.error("", ex);
			System.exit(-1);
		}

		// FilesDAO uses this same catalog factory, for example for getNextId in newFileRoot.
		FilesDAO.sf = sf; 

		initMenu();

		configStage = new FilesConfigStage();
		batchStage = new BatchScanStage(this);

		// Loaded once here; after this point only createDB and deleteDB change the list.
		rootList = QueryUtil.loadAll(sf, FileRoot.class);

		//for contents of the list view
		rootStage = new EntityViewStage(primaryStage, this, new Spec[] { FilesSpecBuilder.buildFileRootSpec() });
		rootStage.setCollapsible(false);


		tabPane = new TabPane();
		rootListView = new EntityList(this);
		rootListView.itemsReset();
		rootListView.itemsAdd(rootList);

		SelectedEntityMenuItem miSearch = new SelectedEntityMenuItem(rb.getString("POP_MENU_SEARCH")) {
			@Override
			public void handle(Entity entity) {
				searchStage.show((FileRoot) entity);
			}
		};
		
		SelectedEntityMenuItem miOpenFolder = new SelectedEntityMenuItem(rb.getString("POP_MENU_OPEN_FOLDER")) {
			@Override
			public void handle(Entity entity) {
				Path path = Paths.get(((FileRoot)entity).getLocation());
				if(Files.exists(path)) {
					LaunchUtils.exploreFolderAndSelectFile(path.toString());
				}else {
					Alert alert = new Alert(AlertType.WARNING, rb.getString("FILE_NOT_EXIST") + path.toString());
					alert.showAndWait();
				}
			}
		};
		
		rootListView.setMenuItems(miSearch, miOpenFolder);

		fileObjTable = new FileObjectTable();
		searchStage = new SearchStage(this);

		Tab tabDefault = new Tab();
		tabDefault.setText(rb.getString("TAB_DEFAULT"));
		tabDefault.setClosable(false);
		tabDefault.setContent(fileObjTable);
		tabPane.getTabs().add(tabDefault);
		// A search tab binds the status label to its table's status, while a file table shows its
		// root's name. The binding is removed first in every case, because setting a bound text
		// property throws. The listener reads the status field when a tab changes, by which time
		// the label has been assigned below.
		tabPane.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Tab>() {

			@Override
			public void changed(ObservableValue<? extends Tab> ov, Tab oldTab, Tab newTab) {
				// unbind status
				Node node = newTab.getContent();
				if(node instanceof SearchResultTable) {
					status.textProperty().unbind();
					status.textProperty().bind(((SearchResultTable)node).statusProperty());	
				}else if(node instanceof FileObjectTable) {
					status.textProperty().unbind();
					// The default tab is recognised by its title; other FileObjectTable tabs come
					// from newTab and always have a root.
					if(newTab.getText().equals( rb.getString("TAB_DEFAULT"))) {
						status.setText("");
					}else {
						status.setText(((FileObjectTable)node).getFileRoot().getName());
					}
				}
			}
		});

		status = new Label();
		BorderPane borderPane = new BorderPane();
		borderPane.setLeft(rootListView);
		borderPane.setCenter(tabPane);
		borderPane.setTop(menuBar);
		borderPane.setBottom(status);

		Scene scene = new Scene(borderPane, 650, 500);
		scene.setFill(Color.LIGHTGRAY);

		stage = primaryStage;

		// A "fakeversion" system property replaces the product title.
		String fakeVersion = System.getProperty("fakeversion");
		if (fakeVersion != null) {
			primaryStage.setTitle("ME-Datum " + fakeVersion);
		} else {
			primaryStage.setTitle(productInfo.getTitle());
		}
		primaryStage.setScene(scene);

		// Closing the window goes through the same confirmation as the Exit item. The event is
		// consumed so that a cancel leaves the window open, and on OK exit() ends the process
		// anyway.
		primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent we) {
				exit();
				we.consume();
			}
		});
		Image icon = new Image(this.getClass().getResourceAsStream("/datum_16.png"));

		primaryStage.getIcons().add(icon);
		primaryStage.show();

		LicenseManager.confirmExpiredDialog();
	}

	/**
	 * Only an explicit OK quits; cancelling or dismissing the dialog returns and changes nothing.
	 */
	private void exit() {
		Alert alert = new Alert(AlertType.CONFIRMATION, rb.getString("CONFIRM_QUIT"));
		alert.showAndWait();

		if (alert.getResult() != ButtonType.OK) {
			return;
		}
		System.exit(0);
	}

	/**
	 * "EntityList_selected" loads the root into the default tab and "EntityList_default" opens its
	 * property stage modally. A dialog event creates the root's database, a search-stage event
	 * starts a search, and "save" from the property stage persists the edited root. Null roots
	 * from the list are ignored.
	 */
	@Override
	public Object dispatch(GUIEvent e) {
		if (e.getSource().equals(rootListView)) {
			FileRoot root = (FileRoot) e.getValue();
			switch (e.getEventName()) {
			case "EntityList_selected":
				if (root != null) {

					loadFileRoot(root);
				}
				break;
			case "EntityList_default":
				if (root != null) {
					rootStage.setEntity(root);
					rootStage.setTitle(root.getName() + rb.getString("PROPERTY_TITLE"));
					rootStage.showAndWait();
				}
				break;
			}
		} else if (e.getSource().equals(addFileRootDialog)) {
			FileRoot root = (FileRoot) e.getValue();
			createDB(root);
		} else if (e.getSource().equals(searchStage)) {

			SearchCriteria criteria = (SearchCriteria) e.getValue();
			search(criteria);
		} else if (e.getSource().equals(rootStage)) {
			if (e.getEventName().equals("save")) {
				FileRoot root = (FileRoot) e.getValue();
				// Writes the edit through a fresh catalog session, then hides the stage and
				// refreshes the row so it shows the new values.
				EntityUtil.update(sf.openSession(), root);
				rootStage.hide();
				rootListView.itemRefresh(root);
			}
		}
		return null;
	}

	/**
	 * Builds the list of roots to search. With searchAll the chosen root comes first and the rest
	 * follow, skipping it by identity: roots A, B, C with B chosen gives B, A, C. Without
	 * searchAll only the chosen root is searched. The task is then run on a new thread after its
	 * tab has been added.
	 */
	public static void search(SearchCriteria criteria) {
		List<FileRoot> searchList = new LinkedList<>();
		if (criteria.searchAll) {
			if (criteria.fileRoot != null) {
				searchList.add(criteria.fileRoot);// first on searching option
			}
			for (FileRoot fo : rootList) {
				if (fo == criteria.fileRoot) {
					continue;
				}
				searchList.add(fo);
			}
		} else {
			searchList.add(criteria.fileRoot);
		}

		// The id becomes the task's SFManager holder id, e.g. token 3 gives "search3". The table
		// receives the task, so events it dispatches to the task cancel it.
		SearchTask task = new SearchTask(ID_SEARCH + String.valueOf(token), searchList, criteria);
		SearchResultTable searchResultTable = new SearchResultTable(task);
		task.setSearchResultTable(searchResultTable);

		token++;

		Tab tabSearch = new Tab();
		// The tab title shows the typed input only for name searches.
		switch(criteria.searchType) {
		case ByName:
			tabSearch.setText(rb.getString("SEARCH_NAME") + criteria.inputStr);
			break;
		case ByMD5:
			tabSearch.setText(rb.getString("SEARCH_MD5"));
			break;
		case BySize:
			tabSearch.setText(rb.getString("SEARCH_SIZE"));
			break;
		}
		tabSearch.setClosable(true);

		tabSearch.setContent(searchResultTable);

		tabPane.getTabs().add(tabSearch);

		new Thread(task).start();
	}

	// utility method
	public boolean createDB(FileRoot root) {
		if (copyDBFile(root)) { // create db file
			rootListView.itemAdd(root);
			rootList.add(root);
			return true;
		} else {// failed
			EntityUtil.delete(sf.openSession(), root);
			return false;
		}
	}

	/**
	 * Polls every 200 ms until the template database's lock file is gone, giving up after 3000 ms
	 * (about 15 polls) with an error alert. Once the lock clears it inserts the root row and
	 * deletes any old database file at the root's dbid. It then copies the template there. Each
	 * failure shows an alert and returns false.
	 */
	boolean copyDBFile(FileRoot root) {
		// template DB file (id 0) and its lock file
		File tempDbFile = new File(DBUtils.getDBFile(NewFileRootStage.TEMP_DB_ID));

		File lockFile = new File(DBUtils.getFilesFullPath(NewFileRootStage.TEMP_DB_ID));
		long startTime = System.currentTimeMillis();

		final int DB_WAIT_TIMEOUT = 3000;

		while (true) {
			if (System.currentTimeMillis() - startTime > DB_WAIT_TIMEOUT) {
				Alert alert = new Alert(AlertType.ERROR, rb.getString("ERROR_DB_FILE_LOCKED"));
				alert.showAndWait();
				return false;
			}
			// wait for release
			if (lockFile.exists()) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					// void
				}
			} else {
				try {
					EntityUtil.create(sf.openSession(), root);
					File destFile = new File(DBUtils.getDBFile(root.getDbid()));

					if (destFile.exists()) {
						if (!destFile.delete()) {
							Alert alert = new Alert(AlertType.ERROR, rb.getString("ERROR_DELETING_DB"));
							alert.showAndWait();
							return false;
						}
					}
					FileUtils.copyFile(tempDbFile, destFile);
					return true;
				} catch (Exception e) {// IO exception
					Alert alert = new Alert(AlertType.ERROR, rb.getString("ERROR_CREATING_DB"));
					alert.showAndWait();
					logger.error("", e);
					return false;
				}
			}
		}
	}

	/**
	 * Releases the previous default acquisition before acquiring the new one, so the default tab
	 * holds at most one factory under ID_DEFAULT. Reselecting the same root releases it and
	 * acquires it again.
	 */
	private void loadFileRoot(FileRoot root) {
		Integer id = root.getDbid();

		if (activeDBid != null) {
			SFManager.release(activeDBid, ID_DEFAULT);
		}
		activeDBid = id;

		SessionFactory fileSf = SFManager.acquire(id, ID_DEFAULT);

		fileObjTable.setCompressionMode((String) root.getPropertyValue("option"));
		fileObjTable.updateSessionFactory(fileSf, root);
	}

	/**
	 * Scans the chosen folder into the template database (TEMP_DB_ID) and reserves the next dbid
	 * from the catalog for the new root. It then shows the dialog, whose confirmation reaches
	 * dispatch and then createDB. Cancelling the folder chooser does nothing.
	 */
	public void newFileRoot() {
		// choose folder

		// set name, confirm
		DirectoryChooser dirChooser = new DirectoryChooser();
		File folder = dirChooser.showDialog(stage);
		if (folder == null) {
			return;
		}

		// request compression mode from config
		boolean enableZip = false;
		// Compression needs both a valid license and the config switch; MD5 follows the config
		// alone.
		if (!LicenseManager.getLicenseManager().hasExpired() && ConfigFiles.getInstance().getZipEnabled()) {
			enableZip = true;
		}

		boolean enableMd5 = ConfigFiles.getInstance().getMd5Enabled();

		ScanFolderLogic logic = new ScanFolderLogic(folder, NewFileRootStage.TEMP_DB_ID, enableZip, enableMd5);

		// Kept in a field so that dispatch can recognise this dialog's events by identity; each
		// call replaces it.
		addFileRootDialog = new NewFileRootStage(true, sf, this);//save fileRoot and copy db

		FileRoot newRoot = new FileRoot();
		newRoot.setMode(enableZip, enableMd5);
		try (Session idSession = sf.openSession()) {
			newRoot.setDbid(FilesDAO.getNextId(idSession));//db id
		}

		addFileRootDialog.display(newRoot, folder, logic); // nothing to input, use root only to display and
															// confirm
	}

	/**
	 * Releases the default tab's factory and clears activeDBid even when nothing is selected. With
	 * a selection it deletes the catalog row, empties the default table and removes the root from
	 * the list view and from rootList.
	 */
	private void deleteDB() {
		if (activeDBid != null) {
			SFManager.release(activeDBid);
		}
		activeDBid = null;

		// delete session first
		Object selectedItem = rootListView.getSelectedEntity();

		if (selectedItem != null) {
			FileRoot fileRoot = (FileRoot) selectedItem;
			EntityUtil.delete(sf.openSession(), fileRoot);
			fileObjTable.reset();
			rootListView.itemDelete(fileRoot);
			rootList.remove(fileRoot);
		}
	}

	/**
	 * Refuses roots no longer in rootList, meaning deleted ones. Each tab stores its token as user
	 * data and acquires the root's factory under that id; closing the tab resets its table and
	 * releases the same id. fo is passed on to the table together with the root.
	 */
	public static void newTab(FileRoot fileRoot, FileObject fo) {
		if (!rootList.contains(fileRoot)) {
			Alert alert = new Alert(AlertType.ERROR, String.format(rb.getString("FILE_DELETED"), fileRoot.getName()));
			alert.showAndWait();
			return;
		}
		FileObjectTable table = new FileObjectTable();

		Tab tab = new Tab();
		tab.setUserData(String.valueOf(token));// used for acquire session
		token++;
		tab.setText(fileRoot.getName());
		tab.setClosable(true);
		tab.setContent(table);
		tab.setOnClosed(new EventHandler<Event>() {

			@Override
			public void handle(Event event) {
				table.reset();
				SFManager.release(fileRoot.getDbid(), (String) tab.getUserData());
			}
		});

		SessionFactory fileSf = SFManager.acquire(fileRoot.getDbid(), (String) tab.getUserData());

		table.setCompressionMode((String) fileRoot.getPropertyValue("option"));
		table.updateSessionFactory(fileSf, fileRoot, fo);

		tabPane.getTabs().add(tab);
	}

	/**
	 * Sets the label through the static instance. While a search tab is selected the label is
	 * bound, and setting it then throws.
	 */
	public static void updateStatus(String text) {
		filesMain.status.setText(text);
	}

	// update DB
	public void updateDB() {
		Object selectedItem = rootListView.getSelectedEntity();

		if (selectedItem != null) {
			// choose folder

			// set name, confirm
			DirectoryChooser dirChooser = new DirectoryChooser();
			File folder = dirChooser.showDialog(stage);
			if (folder == null) {
				return;
			}

			FileRoot fileRoot = (FileRoot) selectedItem;

			addFileRootDialog = new NewFileRootStage(false, sf, this);

			addFileRootDialog.display(fileRoot, folder, new IncUpdateWrapperLogic(fileRoot, folder, sf)); // nothing to
																											// input, use
																											// root only
																											// to display
																											// and confirm
		} else {
			Alert alert = new Alert(AlertType.WARNING, rb.getString("SELECT_FOLDER"));
			alert.showAndWait();
		}
	}

	// FOR SEARCH RESULT TAB
	private static class SearchTask extends Task<Void> implements GUIListener {

		private final String ID;

		private SearchResultTable table;

		/**
		 * dispatch sets this, and the worker thread reads it between roots.
		 */
		private volatile boolean cancelled = false;

		private final List<FileRoot> searchList;

		private SearchCriteria searchCriteria;

		public SearchTask(String id, List<FileRoot> list, SearchCriteria criteria) {
			this.ID = id;
			this.searchList = list;
			this.searchCriteria = criteria;
		}

		public void setSearchResultTable(SearchResultTable table) {
			this.table = table;
		}

		@Override
		protected Void call() throws Exception {
			for (FileRoot fo : searchList) {
				// Checked only between roots, so a query already running finishes before the
				// cancel takes effect.
				if (cancelled) {
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							table.done(rb.getString("USER_CANCELLED"));
						}
					});
					return null;
				}

				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						table.updateStatus(rb.getString("SEARCHING") + fo.getName());
					}
				});

				if (searchCriteria.searchType == SearchStage.SearchCriteria.SearchType.ByMD5 && !fo.isMd5Enabled()) {
					continue;
				}

				Integer dbid = fo.getDbid();
				SessionFactory fac = SFManager.acquire(dbid, ID);
				Session session = fac.openSession();
				session.setDefaultReadOnly(true);
				try {

					Criteria criteria = session.createCriteria(FileObject.class);

					SimpleExpression r = null;
					if (searchCriteria.searchType == SearchCriteria.SearchType.ByName) {
						// queryStr is used as the LIKE pattern as given, so any wildcards must
						// already be in it.
						r = Restrictions.like("fileName", searchCriteria.queryStr);
						if (searchCriteria.ignoreCase) {
							r = r.ignoreCase();
						}
					} else if (searchCriteria.searchType == SearchStage.SearchCriteria.SearchType.ByMD5) {
						r = Restrictions.eq("md5", searchCriteria.queryStr);
					} else if (searchCriteria.searchType == SearchStage.SearchCriteria.SearchType.BySize) {
						r = Restrictions.eq("fileSize", searchCriteria.queryObj);
					}

					criteria.add(r);

					List<FileObject> result = criteria.list();

					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							table.itemsAddAll(result, fo);
						}
					});
				} finally {
					session.close();
					SFManager.release(dbid, ID);
				}
			}
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					table.done(rb.getString("FINISHED"));
				}
			});
			return null;
		}

		/**
		 * Any event dispatched to the task cancels it, whatever its name.
		 */
		@Override
		public Object dispatch(GUIEvent e) {
			this.cancelled = true;
			return null;
		}

	}
}
