/*
 * Builds the Help menu from a ProductInfo: the help item opens the copied help page with the
 * desktop's default program, and About shows the bundle's text with the product title filled in.
 */
package obrolio.gui.help;

import java.util.ResourceBundle;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

import obrolio.common.gui.ConfigStage;
import obrolio.common.gui.LaunchUtils;

/**
 * The Help menu: the help text that ConfigStage.copyHelp put beside the config, and About.
 */
public class MenuItemFactory {

	public static Menu createMenu(ProductInfo productInfo) {
		ResourceBundle rb = ResourceBundle.getBundle("properties.help");
		MenuItem help = new MenuItem(rb.getString("MENU_HELP_CONTENT"));
		// The path is resolved on each click, so the file only needs to exist by then, as
		// ConfigStage.copyHelp arranges.
		help.setOnAction(e -> LaunchUtils.openFileWithDefaultApp(ConfigStage.helpFile(productInfo.getId()).toPath()));
		MenuItem about = new MenuItem(rb.getString("MENU_ABOUT"));
		about.setOnAction(e -> {
			Alert alert = new Alert(AlertType.INFORMATION, String.format(rb.getString("ABOUT_TEXT"), productInfo.getTitle()));
			alert.setTitle(productInfo.getTitle());
			alert.showAndWait();
		});
		Menu menu = new Menu(rb.getString("MENU_HELP"));
		menu.getItems().addAll(help, about);
		return menu;
	}
}
