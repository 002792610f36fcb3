/*
 * Builds table rows with a context menu that opens a file, shows it in the system file browser,
 * opens it in a new explore tab, or searches for files of equal size or MD5. Each action asks the
 * owner for the file and its root when it runs, not from the row's own item, so the result depends
 * on what the owner returns at that moment. The size and MD5 search items are hidden just before
 * the menu shows when they cannot apply.
 */
package obrolio.gui.files;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Alert;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.stage.WindowEvent;
import javafx.util.Callback;

import obrolio.common.gui.LaunchUtils;
import obrolio.model.Entity;
import obrolio.model.common.entity.FileObject;

public class TableRowCallback implements Callback<TableView<Entity>, TableRow<Entity>> {
    private TableRowCallbackOwner owner;

    /**
     * Supplies every menu label and alert message; it is loaded once per callback instance.
     */
    ResourceBundle rb = ResourceBundle.getBundle("properties.gui-files");

    public TableRowCallback(TableRowCallbackOwner owner) {
        this.owner = owner;
    }

    @Override
    public TableRow<Entity> call(TableView<Entity> param) {
        // A fresh menu and fresh items are built for each row, so no handler state is shared
        // between rows.
        final TableRow<Entity> row = new TableRow<>();
        final ContextMenu contextMenu = new ContextMenu();
        MenuItem miOpen = new MenuItem(rb.getString("OPEN"));
        miOpen.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent event) {
                FileObject fo = owner.getFileObject();

                // entries inside archives cannot be opened directly
                if(fo.toString().contains(">")) {
                    Alert alert = new Alert(Alert.AlertType.WARNING, rb.getString("ERROR_CANNOT_OPEN_INNER_ZIP"));
                    alert.showAndWait();
                    return;
                }

                // The path joins the root location with the file object's string form, e.g. root
                // "/data" and "docs/a.txt" give "/data/docs/a.txt".
                Path path = Paths.get(owner.getFileRoot().getLocation(), fo.toString());

                if(Files.exists(path))
                    LaunchUtils.openFileWithDefaultApp(path);
                else {
                    // The resolved path is appended to the localized message so the user sees
                    // which path was missing.
                    Alert alert = new Alert(Alert.AlertType.WARNING, rb.getString("ERROR_FILE_NOT_EXIST") + path.toString());
                    alert.showAndWait();
                }
            }
        });

        MenuItem miOpenFolder = new MenuItem(rb.getString("POP_MENU_OPEN_FOLDER"));
        miOpenFolder.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent event) {
                FileObject fo = owner.getFileObject();

                // Same inner-archive guard as the Open item, since such entries have no path on
                // disk.
                if(fo.toString().contains(">")) {
                    Alert alert = new Alert(Alert.AlertType.WARNING, rb.getString("ERROR_CANNOT_OPEN_INNER_ZIP"));
                    alert.showAndWait();
                    return;
                }

                Path path = Paths.get(owner.getFileRoot().getLocation(), fo.toString());

                // Only files that exist on disk are revealed; otherwise a folder-missing warning
                // is shown.
                if(Files.exists(path))
                    LaunchUtils.exploreFolderAndSelectFile(path.toString());
                else {
                    Alert alert = new Alert(Alert.AlertType.WARNING, rb.getString("ERROR_FOLDER_NOT_EXIST") + path.toString());
                    alert.showAndWait();
                }
            }
        });

        MenuItem miGoto = new MenuItem(rb.getString("MENU_EXPLORE_TAB"));
        miGoto.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent event) {
                FileObject fo = owner.getFileObject();
                // No archive or existence check here, so archive entries can still be explored in
                // a tab.
                FilesMain.newTab(owner.getFileRoot(), fo);
            }
        });

        MenuItem miSearchMd5 = new MenuItem(rb.getString("MENU_SEARCH_SAME_MD5"));
        miSearchMd5.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent event) {
                FileObject fo = owner.getFileObject();
                SearchStage.SearchCriteria criteria = new SearchStage.SearchCriteria();
                criteria.searchAll = true;
                criteria.searchType = SearchStage.SearchCriteria.SearchType.ByMD5;
                // The MD5 travels as text in queryStr, while the size search below passes a number
                // through queryObj.
                criteria.queryStr = fo.getMd5();

                FilesMain.search(criteria);
            }
        });

        MenuItem miSearchFileSize = new MenuItem(rb.getString("MENU_SEARCH_SAME_SIZE"));
        miSearchFileSize.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent event) {
                FileObject fo = owner.getFileObject();
                SearchStage.SearchCriteria criteria = new SearchStage.SearchCriteria();
                criteria.searchAll = true;
                criteria.searchType = SearchStage.SearchCriteria.SearchType.BySize;
                criteria.queryObj = fo.getFileSize();

                FilesMain.search(criteria);
            }
        });

        // Items appear in this order, with explore first.
        contextMenu.getItems().addAll(miGoto, miOpen, miOpenFolder, miSearchFileSize, miSearchMd5);

        // Visibility is recomputed each time the menu opens, because the owner's current file may
        // differ from the last opening.
        contextMenu.setOnShowing(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                FileObject fo = owner.getFileObject();

                // A size of 0 hides the size search and a null MD5 hides the MD5 search.
                miSearchFileSize.setVisible(fo.getFileSize() > 0);
                miSearchMd5.setVisible(fo.getMd5() != null);
            }
        });

        // empty rows get no context menu
        row.contextMenuProperty().bind(
                Bindings.when(row.emptyProperty())
                        .then((ContextMenu)null)
                        .otherwise(contextMenu));

        return row;
    }

}
