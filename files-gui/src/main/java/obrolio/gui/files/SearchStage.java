/*
 * Modal dialog that collects a file search, either by name pattern or by MD5 hash, scoped to the
 * current root or to all roots. OK hides the dialog, builds a SearchCriteria from the selected
 * mode and scope, and dispatches it to the callback. Callers open it through show(root), which
 * sets up the scope choice before displaying. Focusing either text field selects its matching mode
 * radio button.
 */
package obrolio.gui.files;

import java.io.File;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

import obrolio.common.gui.GUIEvent;
import obrolio.common.gui.GUIListener;
import obrolio.common.utils.HashUtil;
import obrolio.model.files.FileRoot;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchStage extends Stage {
	private Button btnOk;
	private Button btnCancel;
	private TextField input;
	private RadioButton radioScopeCurrent;
	private RadioButton radioScopeAll;
	private FileRoot root;
	private Label queryPrompt;
	private CheckBox chkIgnoreCase;
	private CheckBox chkMatchWhole;
	private GUIListener callback;
	private TextField inputMD5;
	private Button btnSelectFile;
	private RadioButton radioName;
	private RadioButton radioMD5;
	private static final Logger logger = LoggerFactory.getLogger(SearchStage.class);
	ResourceBundle rb = ResourceBundle.getBundle("properties.gui-files");
	
	public SearchStage(GUIListener callback) {
		this.callback = callback;
		
		initModality(Modality.APPLICATION_MODAL);
		
		btnOk = new Button(rb.getString("OK"));
		btnOk.setDefaultButton(true);
		btnOk.setOnAction(e-> {
			// The dialog hides first, so any early return below closes it without searching.
			this.hide();
			
			// Neither mode is selected until a field gains focus or a file is picked.
			if(!radioMD5.isSelected() && !radioName.isSelected())
				return;
			
			SearchCriteria criteria = new SearchCriteria();
			
			criteria.fileRoot = root;
			criteria.searchAll = radioScopeAll.isSelected();
			
			if(radioName.isSelected()) {
				String str = input.getText();
				if(str == null || str.isEmpty())
					return;
				
				criteria.searchType = SearchCriteria.SearchType.ByName;
				criteria.ignoreCase = chkIgnoreCase.isSelected();
				criteria.queryStr = str;
				// inputStr keeps the text as typed, while queryStr becomes the pattern.
				criteria.inputStr = input.getText();
				criteria.queryStr = criteria.queryStr.replaceAll("\\*", "%"); //replace * with %
				// Example: "foo*.txt" becomes "foo%.txt"; without match-whole it is wrapped to
				// "%foo%.txt%".
				criteria.queryStr = chkMatchWhole.isSelected()?
						criteria.queryStr: '%' + criteria.queryStr + '%';
			} else if(radioMD5.isSelected()) {
				String str = inputMD5.getText();
				if(str==null || str.isEmpty())
					return;
				
				criteria.searchType = SearchCriteria.SearchType.ByMD5;
				criteria.queryStr = str;
				// The display string carries an "md5:" prefix, e.g. "md5:" plus the typed hash.
				criteria.inputStr = "md5:"+str;
			}

			// The event is sent with an empty name, so the receiver must recognise it by its
			// SearchCriteria value.
			callback.dispatch(new GUIEvent(this, "", criteria)); //TODO no name
		});
		
		btnCancel = new Button(rb.getString("CANCEL"));
		btnCancel.setOnAction(e-> this.hide());
		btnCancel.setCancelButton(true);

		VBox vbox = new VBox();
		radioMD5 = new RadioButton(rb.getString("SearchStage.Md5"));
		radioName = new RadioButton(rb.getString("SearchStage.NameSearch"));
		ToggleGroup groupInputType = new ToggleGroup();
		radioName.setToggleGroup(groupInputType);
		radioMD5.setToggleGroup(groupInputType);
		input = new TextField();
		input.focusedProperty().addListener(new ChangeListener() {
			@Override
			public void changed(ObservableValue observable, Object oldValue, Object newValue) {
				Boolean b = (Boolean) newValue;
				if(b)
					radioName.setSelected(true);
			}});
		queryPrompt = new Label(rb.getString("SearchStage.NamePrompt"));
		// Its label is set in show, depending on whether a root is given.
		radioScopeCurrent = new RadioButton();
		radioScopeAll = new RadioButton(rb.getString("SearchStage.SearchAll"));
		ToggleGroup groupScope = new ToggleGroup();
		radioScopeAll.setToggleGroup(groupScope);
		radioScopeCurrent.setToggleGroup(groupScope);
		chkIgnoreCase = new CheckBox(rb.getString("SearchStage.IgnoreCase"));
		chkMatchWhole = new CheckBox(rb.getString("SearchStage.MatchWhole"));
		inputMD5 = new TextField();
		inputMD5.setPrefColumnCount(20);
		inputMD5.focusedProperty().addListener(new ChangeListener() {
			@Override
			public void changed(ObservableValue observable, Object oldValue, Object newValue) {
				Boolean b = (Boolean) newValue;
				if(b)
					radioMD5.setSelected(true);
			}});
		btnSelectFile = new Button(rb.getString("SearchStage.SelectFile"));
		btnSelectFile.setOnAction(e-> {
			FileChooser fileChooser = new FileChooser();
			File file = fileChooser.showOpenDialog(this);
			// A cancelled chooser changes neither the mode nor the field.
			if(file==null)
				return;

			// MD5 mode is selected even if hashing then fails. A failure is logged and empties the
			// field, so OK searches no earlier hash.
			radioMD5.setSelected(true);
			
			try {
				String md5 = HashUtil.computeMD5(file);
				inputMD5.setText(md5);
			} catch (Exception ex) {
				logger.error("", ex);
				inputMD5.clear();
			}
		});

		HBox buttonPane = new HBox();

	 	buttonPane.getChildren().addAll(btnOk, btnCancel);
		
		vbox.setPadding(new Insets(10, 5, 10, 5));
		vbox.setSpacing(10);
		vbox.getChildren().addAll(radioName, input, queryPrompt, 
				chkIgnoreCase, chkMatchWhole, new Separator(),
				radioMD5, inputMD5, btnSelectFile, new Separator(), 
				radioScopeCurrent, radioScopeAll, new Separator(),
				buttonPane);

		Scene scene = new Scene(vbox);
		
		setScene(scene);
		setTitle(rb.getString("SearchStage.Title"));
	}
	
	public void show(FileRoot root) {
		this.root = root;

		// With no root, only the all-roots scope is available; otherwise the current root is
		// selected by default.
		if(root == null) {
			radioScopeCurrent.setDisable(true);
			radioScopeAll.setSelected(true);
			radioScopeCurrent.setText(rb.getString("SearchStage.NoFileRoot"));
		} else {
			radioScopeCurrent.setDisable(false);
			radioScopeCurrent.setSelected(true);
			radioScopeCurrent.setText(String.format(rb.getString("SearchStage.FileRoot"), root.getName()));
		}

		sizeToScene();
		show();
	}

	/**
	 * Plain value holder passed as the event value; fields not set for a mode keep their defaults,
	 * e.g. ignoreCase stays false for MD5 searches.
	 */
	public static class SearchCriteria {
		public enum SearchType {
			ByName,
			ByMD5,
			BySize
		}
		public SearchType searchType;
		public String inputStr;
		
		public String queryStr;
		public Object queryObj;
		public FileRoot fileRoot;
		public boolean searchAll;
		public boolean ignoreCase;
	}
	
}
