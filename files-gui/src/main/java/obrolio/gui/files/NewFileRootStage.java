/*
 * Modal window for creating a file root: a folder scan runs in the top pane while the new FileRoot
 * is shown in an editable form below. OK stays disabled until the scan pane reports "finish"
 * through dispatch, then validates the form and, when saving is enabled, sends EVENT_NEW_FILE_ROOT
 * with the root to the listener. Callers construct the stage, then call display or
 * displayAndClose, which block in showAndWait until the stage hides.
 */
package obrolio.gui.files;

import java.io.File;
import java.util.ResourceBundle;

import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import obrolio.common.gui.GUIEvent;
import obrolio.common.gui.GUIListener;
import obrolio.common.gui.entity.Spec;
import obrolio.common.gui.entity.view.EntityView;
import obrolio.logic.files.progress.FileStubLogic;
import obrolio.model.files.FileRoot;

import org.hibernate.SessionFactory;

public class NewFileRootStage extends Stage implements GUIListener {
	public static final String EVENT_NEW_FILE_ROOT = "newFileRoot";

	private ScanFolderPane scanFolderPane;
	private FileStubLogic fileStubLogic;
	private EntityView<FileRoot> fileRootView;
	private Button okBtn;
	private Button cancelBtn;
	private SessionFactory sessionFactory;
	private boolean enableSave;
	private String folderPath;
	private GUIListener listener;
	public static final int TEMP_DB_ID = 0;
	private FileRoot newRoot;
	private Spec specFileRoot;
	/**
	 * Only displayAndClose sets this, and nothing resets it, so a reused stage keeps closing on
	 * finish.
	 */
	private boolean autoClose = false;
	ResourceBundle rb = ResourceBundle.getBundle("properties.gui-files");

	public NewFileRootStage(boolean enableSave, SessionFactory sessionFactory, GUIListener listener) {
		initModality(Modality.APPLICATION_MODAL);
		
		this.listener = listener;
		this.sessionFactory = sessionFactory;
		this.enableSave = enableSave;
		
		// The pane gets this stage as its listener, which is how "cancel" and "finish" reach
		// dispatch.
		scanFolderPane = new ScanFolderPane(this);
		
		//fileRootView
		specFileRoot = FilesSpecBuilder.buildFileRootSpec();
		fileRootView = new EntityView<>(specFileRoot);
		fileRootView.setEntityValidator(new FileRootEntityValidator());
		fileRootView.setCollapsible(false);

		//Button pane
		okBtn = new Button(rb.getString("OK"));
		okBtn.setOnAction(e -> {
			// A failed validation keeps the window open for correction.
			if(!fileRootView.validateEntity())
				return;

			// With saving disabled, OK only closes the window and reports nothing.
			if(enableSave) {
				listener.dispatch(new GUIEvent(this, EVENT_NEW_FILE_ROOT, newRoot));
			}
			hide();
		});
		// Enabled only once the scan reports "finish".
		okBtn.setDisable(true);
		okBtn.setDefaultButton(true);
		cancelBtn = new Button(rb.getString("CANCEL"));
		cancelBtn.setOnAction(e-> {
			// Stops the running scan before closing so it does not keep working after the window
			// is gone.
			scanFolderPane.cancelLogic();
			hide();
		});
		cancelBtn.setCancelButton(true);
		HBox buttonPane = new HBox();
		buttonPane.getChildren().addAll(okBtn, cancelBtn);
		
		BorderPane pane = new BorderPane();
		pane.setTop(scanFolderPane);
		pane.setCenter(fileRootView);
		pane.setBottom(buttonPane);
		
		Scene scene = new Scene(pane, 500, 600);
		setScene(scene);
		setTitle(rb.getString("NEW_ROOT_TITLE"));
		
		//on close request
		setOnCloseRequest(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent event) {
				// Closing therefore happens only through OK, Cancel or the auto-close path.
				event.consume(); //ignore close requests from the window frame
			}});
		
		sizeToScene();
	}

	/**
	 * Init first and then blocks in showAndWait.
	 * @param fileRoot
	 * @param folder
	 * @param logicToRun
	 */
	public void display(FileRoot fileRoot, File folder, FileStubLogic logicToRun) {
		// The root's location is overwritten with the folder's absolute path before the form shows
		// it.
		newRoot = fileRoot;
		folderPath = folder.getAbsolutePath();
		newRoot.setLocation(folderPath);
		fileRootView.setEntity(newRoot);
		
		fileStubLogic = logicToRun;
		// The scan starts before showAndWait so it runs while the modal window is open.
		scanFolderPane.runLogic(logicToRun);
		
		setTitle(folderPath);
		
		// Returns only after hide is called by a button or by auto-close.
		showAndWait();
	}

	/**
	 * Like display, but reports the new root and closes as soon as the scan finishes.
	 * @param fileRoot
	 * @param folder
	 * @param logicToRun
	 */
	public void displayAndClose(FileRoot fileRoot, File folder, FileStubLogic logicToRun) {
		autoClose = true;
		display(fileRoot, folder, logicToRun);
	}
	
	@Override
	public Object dispatch(GUIEvent e) {
		if(e.getEventName().equals("cancel")) {
			// A cancelled scan leaves OK disabled, so only Cancel can close the window.
			okBtn.setDisable(true);
		} else if(e.getEventName().equals("finish")) {
			// Auto-close reports the root without running form validation and regardless of
			// enableSave.
			if(autoClose) {
				listener.dispatch(new GUIEvent(this, EVENT_NEW_FILE_ROOT, newRoot));
				hide();
			}
			okBtn.setDisable(false);
		}
		
		return null;
	}
}
