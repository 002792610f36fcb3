/*
 * Browses the file tree of one file root a folder at a time, reading it through a read-only
 * Hibernate session opened from a session factory supplied by the caller. updateSessionFactory
 * must be called before navigation does anything; until then, and after reset, goDeep and goUp
 * return at once. Enter descends into the selected folder or archive and Backspace climbs to the
 * parent, and each step replaces the rows and updates the path field. currParent records the
 * folder on show, with null meaning the top level.
 */
package obrolio.gui.files;

import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.EventHandler;
import javafx.scene.control.Alert;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.util.Callback;

import obrolio.common.gui.GUIEvent;
import obrolio.common.gui.GUIListener;
import obrolio.common.gui.entity.Spec;
import obrolio.common.gui.entity.converter.FileSizeConverter;
import obrolio.common.gui.entity.table.EntityTable;
import obrolio.logic.files.utils.FilesDAO;
import obrolio.model.Entity;
import obrolio.model.common.entity.FileObject;
import obrolio.model.files.FileRoot;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

public class FileObjectTable extends EntityTable implements GUIListener, TableRowCallbackOwner {

    private SessionFactory sf;
    private Session session;
    /**
     * Folder whose children are listed; null while the top level is shown.
     */
    private FileObject currParent;
    /**
     * Non-null only when archives may be opened as folders; see setCompressionMode.
     */
    private String compressionMode;
    private TextField txtRelativePath;
    private FileRoot fileRoot;
    
    private TableRowCallback rowCallback;

    ResourceBundle rb = ResourceBundle.getBundle("properties.gui-files");

	public FileObjectTable() {
		super();
        this.listener = this;
		Spec spec = FilesSpecBuilder.buildFileObjectSpec();
		addSpec(spec);
		bind(FileObject.class, FilesSpecBuilder.getWidthMap());
		// An event filter sees these keys before the table's own key handlers do.
		table.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				if (event.getCode() == KeyCode.ENTER) {
					goDeep();
				} else if (event.getCode() == KeyCode.BACK_SPACE) {
					goUp();
				}
			}
		});
		txtRelativePath = new TextField();
		txtRelativePath.setEditable(false);
		// Index 1 places the read-only path field directly after the first child of the base
		// layout.
		this.getChildren().add(1, txtRelativePath);
		
		this.rowCallback = new TableRowCallback(this);
		this.table.setRowFactory(this.rowCallback);
		FileNameTableColumn colFilename = new FileNameTableColumn();		
		// The file name column goes first, so the column at index 1 is the first column built from
		// the spec, and it is treated as the size column.
		table.getColumns().add(0, colFilename);
		TableColumn<Entity, String> colSize = (TableColumn<Entity, String>) table.getColumns().get(1);
		// Sizes are held as strings, so they are compared as numbers: "900" sorts before "1024",
		// where text order would put it after.
		colSize.setComparator(new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				long size1 = Long.parseLong((String) o1);
				long size2 = Long.parseLong((String) o2);
				return Long.compare(size1, size2);
			}
		});
		final FileSizeConverter sizeConv = new FileSizeConverter();
		colSize.setCellFactory(new Callback<TableColumn<Entity, String>, TableCell<Entity, String>>() {
			@Override
			public TableCell<Entity, String> call(TableColumn<Entity, String> column) {
				return new TableCell<Entity, String>() {
					@Override
					protected void updateItem(String sizeString, boolean empty) {
						super.updateItem(sizeString, empty);
						if (sizeString != null) {
							// The cell value keeps the raw byte count for sorting; only the
							// displayed text is formatted.
							this.setText(sizeConv.toString(Long.parseLong(sizeString)));
							this.setGraphic(null);
						} else {
							this.setText(null);
							this.setGraphic(null);
						}
					}
				};
			}
			
		});
	}

    public void setCompressionMode(String mode) {
    	// An empty string counts as no mode, so either null or "" stops goDeep from opening
    	// archives.
    	if (mode == null || mode.isEmpty()) {
    		this.compressionMode = null;
    	} else {
    		this.compressionMode = mode;
    	}
    }
    
	public void goDeep() {
		if (sf == null)
			return;
		// A closed factory means the root's database is gone, so the user is warned with the
		// root's name and nothing is queried.
		if (sf.isClosed()) {
			Alert alert = new Alert(Alert.AlertType.WARNING,
					String.format(rb.getString("FILE_DELETED"), fileRoot.getName()));
			alert.showAndWait();
			return;
		}
		FileObject curr = (FileObject) this.getSelectedEntity();
		// A plain file is entered only when a compression mode is set and its name ends in jar or
		// zip: "lib.jar" opens, "notes.txt" never does.
		if (!curr.getIsDir()) {
			if (this.compressionMode == null) {
				return;
			} else if (!(curr.getFileName().endsWith("jar") || curr.getFileName().endsWith("zip"))) {
				return;
			}
		}
		// Children are loaded through the table's own session, not through a new one.
		List<FileObject> subs = FilesDAO.loadFilesUnderParentDir(session, curr);
		this.itemsReset();
		this.itemsAddAll(subs);
		currParent = curr;
		this.txtRelativePath.setText(currParent.toString());
	}
	
	public void goUp() {
		if (sf == null)
			return;
		if (sf.isClosed()) {
			Alert alert = new Alert(Alert.AlertType.WARNING,
					String.format(rb.getString("FILE_DELETED"), fileRoot.getName()));
			alert.showAndWait();
			return;
		}
		if (currParent != null) {
			// When the parent's target is null, gotoFileObject shows the top level.
			FileObject parent = (FileObject) currParent.getRelation("parent").getTarget();
			gotoFileObject(parent);
		}
	}
	
	public void goNext() {
		if (this.sf == null) 
			return;
	}
	
	public void goPrev() {
		if (this.sf == null) 
			return;
	}
	
	@Override
	public FileRoot getFileRoot() {
		return this.fileRoot;
	}
	
	private void gotoFileObject(FileObject parent) {
		if (parent != null) {
			List<FileObject> subs = FilesDAO.loadFilesUnderParentDir(session, parent);
			this.itemsReset();
			this.itemsAddAll(subs);
			currParent = parent;
			this.txtRelativePath.setText(currParent.toString());
		} else {
			List<FileObject> tops = FilesDAO.loadTopLevelFileStubs(session);
			this.itemsReset();
			this.itemsAddAll(tops);
			// The top level shows "/" as its path.
			this.txtRelativePath.setText("/");
			currParent = null;
		}
	}
	
	public void reset() {
		// Closing the session and clearing sf here makes later navigation return early until a new
		// factory is supplied.
		if (this.session != null)
			this.session.close();
		this.itemsReset();
		this.sf = null;
		this.fileRoot = null;
		this.txtRelativePath.setText("");
	}

	public void updateSessionFactory(SessionFactory sf, FileRoot root) {
		this.fileRoot = root;
		this.sf = sf;
		if (this.sf == null)
			return;
		// The session of what was shown before is closed, so sessions do not pile up.
		if (this.session != null)
			this.session.close();
		this.session = sf.openSession();
		// Read-only mode lets Hibernate skip dirty checking for the browsed objects, and this
		// table never writes them.
		this.session.setDefaultReadOnly(true);
		// Load the top folders.
		gotoFileObject(null);
	}
	
	public void updateSessionFactory(SessionFactory sf, FileRoot root, FileObject fileObj) {
		this.fileRoot = root;
		this.sf = sf;
		if (this.sf == null)
			return;
		if (this.session != null)
			this.session.close();
		this.session = sf.openSession();
		this.session.setDefaultReadOnly(true);
		// The object is loaded again by id so that it belongs to the new session, whose relations
		// are then followed.
		fileObj = session.load(FileObject.class, fileObj.getId());
		// A file is replaced by its folder, so the table opens where the file lies; if that parent
		// is null, the top level is shown.
		if (!fileObj.getIsDir()) {
			fileObj = (FileObject) fileObj.getRelation("parent").getTarget();
		}
		gotoFileObject(fileObj);
	}
	
	@Override
	public Object dispatch(GUIEvent e) {
		if (this.sf == null) 
			return null;
		// Any event dispatched here descends into the selected row, as Enter does.
		goDeep();
		return null;
	}

	@Override
	public FileObject getFileObject() {
		return (FileObject) this.getSelectedEntity();
	}
}
