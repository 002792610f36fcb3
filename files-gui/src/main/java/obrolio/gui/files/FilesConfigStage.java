/*
 * Modal options window for the MD5, zip and language settings, backed by the ConfigFiles
 * singleton. display loads the stored values into the controls and blocks until the window closes.
 * prepareResult compares the controls with the loaded values and writes the configuration file
 * only when something has changed.
 */
package obrolio.gui.files;

import java.util.ResourceBundle;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.WindowEvent;

import obrolio.common.gui.TemplateStage;
import obrolio.gui.help.LicenseManager;
import obrolio.logic.files.ConfigFiles;

public class FilesConfigStage extends TemplateStage {

	/**
	 * Values as loaded by display, kept so that prepareResult can detect changes.
	 */
	private boolean md5;
	private boolean zip;
	private CheckBox chkMd5;
	private CheckBox chkZip;
	private ConfigFiles config;
	ResourceBundle rb = ResourceBundle.getBundle("properties.gui-files");
	private ComboBox comboLang;
	/**
	 * Language code as loaded; the cases handled are "zh_CN" and "en_US".
	 */
	private String optionLang;

	public FilesConfigStage() {
		super();
		this.initModality(Modality.APPLICATION_MODAL);
		config = ConfigFiles.getInstance();
		this.setOnCloseRequest(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent event) {
			}
		});
		GridPane gridPane = new GridPane();
		gridPane.setHgap(10);
		gridPane.setVgap(10);
		gridPane.setPadding(new Insets(10, 10, 0, 10));
		chkMd5 = new CheckBox(rb.getString("OPTION_ENABLE_MD5"));
		chkZip = new CheckBox(rb.getString("OPTION_ENABLE_ZIP"));
		comboLang = new ComboBox();
		comboLang.getItems().addAll("English", "中文");
		Label lblLang = new Label(rb.getString("OPTION_LABLE_LANG"));
		HBox lang = new HBox(lblLang, comboLang);
		gridPane.add(chkMd5, 0, 0);
		gridPane.add(chkZip, 0, 1);
		gridPane.add(lang, 0, 2);
		bp.setCenter(gridPane);

		// Validate the license
		if (LicenseManager.getLicenseManager().hasExpired()) {
			// With an expired license the zip box cannot be changed.
			chkZip.setDisable(true);
		}
		this.setTitle(rb.getString("OPTION_TITLE"));
		this.sizeToScene();
	}

	public void display() {
		String value = config.getNodeValue("/obrolio/files/option/md5");
		// parseBoolean gives false for a missing value or for anything other than "true" in any
		// letter case.
		md5 = Boolean.parseBoolean(value);
		value = config.getNodeValue("/obrolio/files/option/zip");
		zip = Boolean.parseBoolean(value);
		this.chkMd5.setSelected(md5);
		if (LicenseManager.getLicenseManager().hasExpired()) {
			// The box stays unticked under an expired license, whatever is stored.
			this.chkZip.setSelected(false);
		} else {
			this.chkZip.setSelected(zip);
		}
		optionLang = config.getLanguage();
		//在这里初始化配置
		if ("zh_CN".equals(optionLang)) {
			comboLang.setValue("中文");
		} else {
			// Any code other than "zh_CN", including null, shows English.
			comboLang.setValue("English");
		}
		this.showAndWait();
	}

	protected Object prepareResult() {
		String langValue = (String)comboLang.getValue();
		boolean isLangChanged = false;
		// Only a switch between the two known codes counts. Picking the Chinese entry while the
		// stored code is "en_US" sets "zh_CN"; with any other stored code nothing is written.
		switch (langValue) {
		case "中文":
			if ("en_US".equals(optionLang)) {
				isLangChanged = true;
				optionLang = "zh_CN";
			}
			break;
		case "English":
			if ("zh_CN".equals(optionLang)) {
				isLangChanged = true;
				optionLang = "en_US";
			}
			break;
		default:
			break;
		}
		if (isLangChanged) {
			config.setNodeValue("/obrolio/files/option/language",optionLang);
			config.writeToFile();
		}

		// Both flags are written together when either one differs. With an expired license and zip
		// stored as true, the box shows false, so saving also writes zip as false.
		if (this.chkZip.isSelected() != this.zip || this.chkMd5.isSelected() != this.md5) {
			this.zip = chkZip.isSelected();
			this.md5 = chkMd5.isSelected();
			config.setNodeValue("/obrolio/files/option/md5", Boolean.toString(md5));
			config.setNodeValue("/obrolio/files/option/zip", Boolean.toString(zip));
			config.writeToFile();
		}
		return true;
	}
}
