package obrolio.gui.help;

/**
 * The product's id and the title of its main window.
 */
public class ProductInfo {

	private final String id;

	public ProductInfo(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return Character.toUpperCase(id.charAt(0)) + id.substring(1);
	}
}
