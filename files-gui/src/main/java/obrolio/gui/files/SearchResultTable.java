/*
 * Table of file search results that remembers which FileRoot each FileObject came from, shows it
 * in a leading Root column, and exposes the selected file and its root to the row callback. A
 * cancel button and progress bar sit above the table until done removes them. Callers add results
 * per root through itemsAddAll(objs, root), update the status text while searching, and call done
 * at the end.
 */
package obrolio.gui.files;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

import obrolio.common.gui.GUIEvent;
import obrolio.common.gui.GUIListener;
import obrolio.common.gui.entity.table.EntityTable;
import obrolio.model.Entity;
import obrolio.model.common.entity.FileObject;
import obrolio.model.files.FileRoot;

public class SearchResultTable extends EntityTable implements TableRowCallbackOwner {
	private ProgressBar progressBar;
	private Button cancelBtn;
	/**
	 * Keyed by the FileObject itself, so lookups depend on FileObject's equals and hashCode.
	 */
	private Map<FileObject, FileRoot> map;
	private HBox hbox;
	private StringProperty statusStr;
	private TableRowCallback rowCallback;
	ResourceBundle rb = ResourceBundle.getBundle("properties.gui-files");
	public static final String EVENT_CANCEL = "SearchResultTable_cancel";

	public SearchResultTable(GUIListener callback) {
		super(callback);
		addSpec(FilesSpecBuilder.buildFileObjectSearchSpec());
		// Widths come from FilesSpecBuilder's shared map, which only buildFileObjectSpec fills.
		bind(FileObject.class, FilesSpecBuilder.getWidthMap());
		
		map = new HashMap<>();

		rowCallback = new TableRowCallback(this);
		// The row callback is given this table as owner and reads the selection through
		// getFileObject and getFileRoot.
		table.setRowFactory(rowCallback);
		
		FileNameTableColumn colFilename = new FileNameTableColumn();
		TableColumn<Entity, String> colRoot = new TableColumn<>(rb.getString("SearchResultTable.Root"));
		colRoot.setCellValueFactory( new Callback<CellDataFeatures<Entity, String>, ObservableValue<String>>() {

			@Override
			public ObservableValue<String> call(CellDataFeatures<Entity, String> cellData) {
				// Each row must have been added through the two-argument itemsAddAll, otherwise
				// this lookup yields null.
				FileRoot r = map.get(cellData.getValue());
				return new ReadOnlyObjectWrapper(r.getName());
			}
		});
		
		// Root and file-name columns are placed first, ahead of the columns bound from the spec.
		table.getColumns().add(0, colRoot);
		table.getColumns().add(1, colFilename);

		progressBar = new ProgressBar();
		cancelBtn = new Button("X");

		// The button stops nothing itself; it only asks the callback to cancel.
		cancelBtn.setOnAction(e->callback.dispatch(new GUIEvent(this, EVENT_CANCEL, null)));

		hbox = new HBox();
		hbox.getChildren().addAll(cancelBtn, progressBar);
		// Progress controls go above the table and stay there until done.
		getChildren().add(0, hbox);

		statusStr = new SimpleStringProperty("");
	}

	public void done(String info) {
		statusStr.setValue(info);
		progressBar.setProgress(1);
		getChildren().remove(hbox);
	}
	
	/**
	 * record the map between file object and file root
	 * @param objs
	 * @param parentFileRoot
	 */
	public void itemsAddAll(List<FileObject> objs, FileRoot parentFileRoot) {
		// A file object already in the map is re-pointed to the newly given root.
		super.itemsAddAll(objs);
		for(FileObject fo: objs) {
			map.put(fo, parentFileRoot);
		}
		
		// The bundle's format gets the root name, so the status reflects the root searched most
		// recently.
		statusStr.setValue(
				String.format(rb.getString("SearchResultTable.Searched"), parentFileRoot.getName()));
		
	}
	
	public void updateStatus(String str) {
		statusStr.setValue(str);
	}
	
	public StringProperty statusProperty() {
		return statusStr;
	}
	
	@Override
	public FileObject getFileObject() {
		return (FileObject) getSelectedEntity();
	}

	@Override
	public FileRoot getFileRoot() {
		FileObject fo = (FileObject) getSelectedEntity();
		// Looks up the root recorded for the selected file, or null if none is recorded.
		return map.get(fo);
	}
	
}
