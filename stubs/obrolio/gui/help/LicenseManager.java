package obrolio.gui.help;

import java.util.ResourceBundle;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;

/**
 * Stand-in for the licence manager: no licence can be verified here, so the licence always counts
 * as expired, and nothing switches that off.
 */
public class LicenseManager {

	private static LicenseManager theInstance = new LicenseManager();

	public static void initLicenseManager(ProductInfo productInfo) {
	}

	public static LicenseManager getLicenseManager() {
		return theInstance;
	}

	public boolean hasExpired() {
		return true;
	}

	/**
	 * Tells the user that the licence has expired.
	 */
	public static void confirmExpiredDialog() {
		Alert alert = new Alert(AlertType.WARNING, ResourceBundle.getBundle("properties.help").getString("LICENSE_EXPIRED"));
		alert.showAndWait();
	}
}
