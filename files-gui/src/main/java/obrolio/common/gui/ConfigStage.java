/*
 * A modal first-start settings dialog on TemplateStage: the constructor fills a path field and two
 * check boxes from conf, defaulting the path to a data folder inside the config folder. OK makes
 * TemplateStage call prepareResult, which checks the folder and puts the path, both options and
 * the default locale into conf without writing the file; getErrorMessage then reports the outcome.
 * The static helpers copy the bundled help page beside the config and name where it lives.
 */
package obrolio.common.gui;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.stage.DirectoryChooser;
import javafx.stage.Modality;

import obrolio.common.config.XMLConfigFile;
import obrolio.logic.files.ConfigFiles;

/**
 * First-start settings: the folder for the databases, md5 and zip. OK puts the values and the
 * chosen language into the config, which the caller writes; getErrorMessage says why not.
 */
public class ConfigStage extends TemplateStage {

	private final XMLConfigFile conf;
	private final ResourceBundle labels;
	private final TextField txtPath;
	private final CheckBox chkMd5;
	private final CheckBox chkZip;
	private String errorMessage;

	public ConfigStage(XMLConfigFile conf, String title, ResourceBundle labels) {
		this.conf = conf;
		this.labels = labels;
		initModality(Modality.APPLICATION_MODAL);
		// Cancel and window closing never reach prepareResult, so this starting message makes them
		// read as a refusal.
		errorMessage = labels.getString("ERROR_CANCELLED");
		String path = conf.getNodeValue(ConfigFiles.FILES_PATH);
		if (path == null || path.isEmpty()) {
			path = new File(XMLConfigFile.getConfigFolder(), "data").getPath();
		}
		txtPath = new TextField(path);
		txtPath.setPrefColumnCount(30);
		Button browse = new Button(labels.getString("BROWSE"));
		browse.setOnAction(e -> {
			File folder = new DirectoryChooser().showDialog(this);
			if (folder != null) {
				txtPath.setText(folder.getAbsolutePath());
			}
		});
		chkMd5 = new CheckBox(labels.getString("ENABLE_MD5"));
		// A missing value parses as false, so a fresh config starts with both boxes unchecked.
		chkMd5.setSelected(Boolean.parseBoolean(conf.getNodeValue(ConfigFiles.OPTION_MD5_PATH)));
		chkZip = new CheckBox(labels.getString("ENABLE_ZIP"));
		chkZip.setSelected(Boolean.parseBoolean(conf.getNodeValue(ConfigFiles.OPTION_ZIP_PATH)));
		GridPane grid = new GridPane();
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(10));
		grid.addRow(0, new Label(labels.getString("BASE_PATH")), txtPath, browse);
		grid.add(chkMd5, 0, 1, 3, 1);
		grid.add(chkZip, 0, 2, 3, 1);
		bp.setCenter(grid);
		setTitle(title);
		sizeToScene();
	}

	@Override
	protected Object prepareResult() {
		String path = txtPath.getText().trim();
		File folder = new File(path).getAbsoluteFile();
		// Rejects a blank path, a folder that neither exists nor can be made (mkdirs also makes
		// missing parents) and an unwritable one; blank is tested first because it would resolve
		// to the working folder.
		if (path.isEmpty() || !(folder.isDirectory() || folder.mkdirs()) || !folder.canWrite()) {
			errorMessage = String.format(labels.getString("ERROR_PATH"), folder);
			// TemplateStage's OK ignores this value and closes anyway, so callers learn the
			// outcome from getErrorMessage.
			return false;
		}
		conf.setNodeValue(ConfigFiles.FILES_PATH, folder.getPath());
		conf.setNodeValue(ConfigFiles.OPTION_MD5_PATH, Boolean.toString(chkMd5.isSelected()));
		conf.setNodeValue(ConfigFiles.OPTION_ZIP_PATH, Boolean.toString(chkZip.isSelected()));
		conf.setNodeValue(ConfigFiles.OPTION_LANG, Locale.getDefault().toString());
		errorMessage = null;
		return true;
	}

	/**
	 * Null when the values were accepted, else why not.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Copies the product's help text beside the user's config, where the Help menu opens it.
	 */
	public static void copyHelp(String product) {
		try (InputStream in = ConfigStage.class.getResourceAsStream("/help/" + product + ".html")) {
			File target = helpFile(product);
			target.getParentFile().mkdirs();
			// REPLACE_EXISTING lets a later call refresh the copy instead of failing when it
			// already exists.
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * E.g. product datum gives datum-help.html in the config folder.
	 */
	public static File helpFile(String product) {
		return new File(XMLConfigFile.getConfigFolder(), product + "-help.html");
	}
}
