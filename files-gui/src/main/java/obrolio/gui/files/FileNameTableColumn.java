/*
 * Shows a file object as a single cell holding an icon and the file name, with a folder, archive
 * or plain file icon. The cell value is the row entity itself, and the cell factory builds cells
 * that each reuse one label and one image view.
 */
package obrolio.gui.files;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.util.Callback;

import obrolio.model.Entity;
import obrolio.model.common.entity.FileObject;

/**
 * A special table column for showing file objects.
 * File objects are filename plus an icon.
 *
 */
public class FileNameTableColumn extends TableColumn<Entity, FileObject> {
	
	/**
	 * The three icons are loaded once per column and shared by all of its cells.
	 */
	Image imageFolder = new Image(getClass().getResourceAsStream("/folder_16.png"));

	Image imageFile = new Image(getClass().getResourceAsStream("/normalfile_16.png"));

	Image imageCompressedFile = new Image(getClass().getResourceAsStream("/zipfile_16.png"));

	public FileNameTableColumn() {
		super(FilesMain.rb.getString("FIELD_FILE"));
		setCellValueFactory(new Callback<TableColumn.CellDataFeatures<Entity, FileObject>, ObservableValue<FileObject>>() {
			@Override
			public ObservableValue<FileObject> call(CellDataFeatures<Entity, FileObject> cellData) {
				// The row entity is passed through unchanged, and updateItem later reads it as a
				// FileObject.
				return new ReadOnlyObjectWrapper(cellData.getValue());
			}
		});
		setCellFactory(new Callback<TableColumn<Entity, FileObject>, TableCell<Entity, FileObject>>() {
			
			@Override
			public TableCell<Entity, FileObject> call(TableColumn<Entity, FileObject> param) {
				return new TableCell<Entity, FileObject>() {
					
					Label lbl = new Label();
					
					ImageView imgView = new ImageView();

					{
						lbl.setAlignment(Pos.BASELINE_LEFT);
						// The label is set as the cell's graphic once; updateItem only changes its
						// text and icon.
						setGraphic(lbl);
					}

					@Override
					public void updateItem(FileObject item, boolean empty) {
						super.updateItem(item, empty);
						if (item != null && !empty) {
							if (item.getIsDir()) {
								this.imgView.setImage(imageFolder);
							} else {
								// The check is case sensitive: "a.zip" gets the archive icon,
								// while "a.ZIP" gets the plain file icon.
								if (item.getFileName().endsWith(".jar") || item.getFileName().endsWith(".zip")) {
									this.imgView.setImage(imageCompressedFile);
								} else {
									this.imgView.setImage(imageFile);
								}
							}
							this.lbl.setText(item.getFileName());
							this.lbl.setGraphic(imgView);
						} else {
							// Empty or recycled cells are cleared so that a reused cell does not
							// keep an old name and icon.
							this.lbl.setText(null);
							this.lbl.setGraphic(null);
						}
					}
				};
			}
			
		});
	}
}
