/*
 * Collects a list of folders in a modal window and, when start is pressed, turns each one into a
 * new file root that is scanned and then handed to the main window. Each row is a BatchItem whose
 * observable properties back the table's name, location and two checkbox columns, so ticking a box
 * changes the item directly. The MD5 and zip defaults are read once in the constructor and copied
 * into every item added afterwards. Start walks the rows in list order and, for each one, gets a
 * database id, runs the scan stage and calls createDB on the main window.
 */
package obrolio.gui.files;

import java.io.File;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

import obrolio.common.gui.GUIEvent;
import obrolio.common.gui.GUIListener;
import obrolio.gui.help.LicenseManager;
import obrolio.logic.files.ConfigFiles;
import obrolio.logic.files.progress.ScanFolderLogic;
import obrolio.logic.files.utils.FilesDAO;
import obrolio.model.files.FileRoot;

import org.hibernate.Session;

public class BatchScanStage extends Stage implements GUIListener {

	private TableView<BatchItem> tableView;

	private ObservableList<BatchItem> lst = FXCollections.observableArrayList();

	private FilesMain main;

	/**
	 * Zip default for new rows: false when the license has expired or zip is switched off in the
	 * configuration, true otherwise.
	 */
	private boolean defaultEnableZip;

	private boolean defaultEnableMd5;

	ResourceBundle rb = ResourceBundle.getBundle("properties.gui-files");

	public BatchScanStage(FilesMain main) {
		super();
		initModality(Modality.APPLICATION_MODAL);
		// Both defaults are fixed here, so configuration changes made while this stage exists do
		// not reach rows added later.
		defaultEnableMd5 = ConfigFiles.getInstance().getMd5Enabled();
		if (LicenseManager.getLicenseManager().hasExpired() || !ConfigFiles.getInstance().getZipEnabled()) {
			defaultEnableZip = false;
		} else {
			defaultEnableZip = true;
		}
		this.main = main;
		this.tableView = new TableView<>();
		tableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		tableView.setItems(lst);
		TableColumn<BatchItem, String> colName = new TableColumn<>(rb.getString("COLUMN_NAME"));
		TableColumn<BatchItem, String> colLocation = new TableColumn<>(rb.getString("COLUMN_LOCATION"));
		TableColumn<BatchItem, Boolean> colMD5 = new TableColumn<>(rb.getString("COLUMN_MD5"));
		TableColumn<BatchItem, Boolean> colZip = new TableColumn<>(rb.getString("COLUMN_ZIP"));
		tableView.getColumns().addAll(colName, colLocation, colMD5, colZip);
		// These strings must match the xxxProperty methods of BatchItem; the checkbox columns need
		// the writable property returned there so that ticking a box lands in the item.
		colName.setCellValueFactory(new PropertyValueFactory<>("name"));
		colLocation.setCellValueFactory(new PropertyValueFactory<>("location"));
		colMD5.setCellValueFactory(new PropertyValueFactory<>("md5"));
		colMD5.setCellFactory(CheckBoxTableCell.forTableColumn(colMD5));
		colMD5.setEditable(true);
		colZip.setCellValueFactory(new PropertyValueFactory<>("zip"));
		colZip.setCellFactory(CheckBoxTableCell.forTableColumn(colZip));
		// With an expired license the zip checkboxes stay read-only, so every row keeps the false
		// default chosen above.
		colZip.setEditable(!LicenseManager.getLicenseManager().hasExpired());
		// The table itself must be editable, otherwise the per-column editable flags have no
		// effect.
		tableView.setEditable(true);
		BorderPane root = new BorderPane();
		root.setCenter(tableView);
		HBox controls = new HBox(5);
		Button btnStart = new Button(rb.getString("START_SCAN"));
		btnStart.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				initiateBatch();
				// Hiding keeps the rows; they remain until clear is called.
				hide();
			}
		});
		Button btnCancel = new Button(rb.getString("CANCEL"));
		btnCancel.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				hide();
			}
		});
		Button btnAdd = new Button(rb.getString("ADD"));
		btnAdd.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				DirectoryChooser dirChooser = new DirectoryChooser();
				File folder = dirChooser.showDialog(BatchScanStage.this);
				// The chooser returns null when the user cancels, and then nothing is added. The
				// same folder picked twice gives two rows.
				if (folder == null) {
					return;
				}
				// The absolute path later builds the File that is scanned, and the folder's own
				// name becomes the root's name.
				lst.add(new BatchItem(folder.getAbsolutePath(), folder.getName()));
			}
		});
		controls.getChildren().addAll(btnStart, btnAdd, btnCancel);
		root.setBottom(controls);
		Scene scene = new Scene(root, 500, 400);
		setScene(scene);
		setTitle(rb.getString("BATCH_SCAN"));
		sizeToScene();
	}

	/**
	 * Empties the row list; nothing else removes rows, so they stay after hide until this is
	 * called.
	 */
	public void clear() {
		lst.clear();
	}

	private void initiateBatch() {
		for (BatchItem item : lst) {
			File folder = new File(item.getLocation());
			// The scan is built with the temporary id rather than the real one, and with this
			// row's zip and MD5 choices.
			ScanFolderLogic logic = new ScanFolderLogic(folder, NewFileRootStage.TEMP_DB_ID, item.zipProperty().get(), item.isMD5Enabled());
			NewFileRootStage nfrs = new NewFileRootStage(true, FilesMain.sf, this);
			FileRoot newRoot = new FileRoot();
			newRoot.setName(item.getName());
			newRoot.setMode(item.zipProperty().get(), item.isMD5Enabled());
			// A short-lived session is opened only to draw the next id, and try-with-resources
			// closes it before the scan stage is shown.
			try (Session idSession = FilesMain.sf.openSession()) {
				newRoot.setDbid(FilesDAO.getNextId(idSession));
			}
			// createDB runs after displayAndClose returns, with the root that now carries the real
			// id.
			nfrs.displayAndClose(newRoot, folder, logic);
			main.createDB(newRoot);
		}
	}

	@Override
	public Object dispatch(GUIEvent e) {
		return null;
	}

	/**
	 * Inner rather than static, so each new item reads the enclosing stage's defaults.
	 */
	public class BatchItem {

		private StringProperty location;

		private StringProperty name;

		private BooleanProperty enableMD5;

		private BooleanProperty enableZip;

		public BatchItem(String location, String name) {
			this.location = new SimpleStringProperty(location);
			this.name = new SimpleStringProperty(name);
			this.enableMD5 = new SimpleBooleanProperty(defaultEnableMd5);
			this.enableZip = new SimpleBooleanProperty(defaultEnableZip);
		}

		public String getLocation() {
			return location.get();
		}

		public String getName() {
			return name.get();
		}

		public boolean isMD5Enabled() {
			return enableMD5.get();
		}

		public void setLocation(String location) {
			this.location.set(location);
		}

		public void setName(String name) {
			this.name.set(name);
		}

		public void setMD5Enabled(boolean enabled) {
			this.enableMD5.set(enabled);
		}

		public StringProperty locationProperty() {
			return location;
		}

		public StringProperty nameProperty() {
			return name;
		}

		public BooleanProperty md5Property() {
			return enableMD5;
		}

		public BooleanProperty zipProperty() {
			return enableZip;
		}
	}
}
