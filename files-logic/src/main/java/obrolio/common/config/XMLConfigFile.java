/*
 * Loads an XML settings file from the .obrolio folder under user.home. When that file does not
 * exist yet, it uses the bundled template resource of the same name, and reads and sets element
 * text by XPath. The constructor parses both documents, then checkFits walks every element of the
 * template and requires its path to resolve in the loaded document. A user file missing an element
 * therefore fails with ConfigMismatchException, while extra elements pass. Changes stay in memory
 * until writeToFile, which creates the folder and writes the document as UTF-8.
 */
package obrolio.common.config;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An XML settings file in the program's folder under the user's home. It starts from the
 * template resource of the same name, and a user file must hold every element of the template.
 */
public class XMLConfigFile {

	public static class ConfigMismatchException extends Exception {
		public ConfigMismatchException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * Fixed from user.home at construction, so later changes to the property do not move this
	 * file.
	 */
	private final File file;
	private final Document document;

	public XMLConfigFile(String fileName) throws ConfigMismatchException {
		file = new File(getConfigFolder(), fileName);
		Document template;
		// The resource is looked up at the class-path root under the bare file name. A missing
		// resource or an unreadable user file both end in ConfigMismatchException.
		try (InputStream in = XMLConfigFile.class.getResourceAsStream("/" + fileName)) {
			template = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			document = file.exists() ? DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file) : template;
		} catch (Exception ex) {
			throw new ConfigMismatchException("Cannot read " + file, ex);
		}
		checkFits(template.getDocumentElement(), "");
	}

	/**
	 * Every element of the template must be in the document, at the same path.
	 */
	private void checkFits(Element templateElement, String parentPath) throws ConfigMismatchException {
		// A template root a with a child b is checked as "/a" and then "/a/b". Repeated sibling
		// tags give the same path and are checked only once each.
		String path = parentPath + "/" + templateElement.getTagName();
		if (node(path) == null) {
			throw new ConfigMismatchException(file + " has no " + path, null);
		}
		NodeList children = templateElement.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element) {
				checkFits((Element) children.item(i), path);
			}
		}
	}

	public static File getConfigFolder() {
		return new File(System.getProperty("user.home"), ".obrolio");
	}

	public boolean exists() {
		return file.exists();
	}

	public String getNodeValue(String xpath) {
		Node node = node(xpath);
		return node == null ? null : node.getTextContent();
	}

	public void setNodeValue(String xpath, String value) {
		// Unlike getNodeValue, which returns null, this throws NullPointerException when the path
		// matches nothing.
		node(xpath).setTextContent(value);
	}

	public void writeToFile() {
		try {
			file.getParentFile().mkdirs();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(document), new StreamResult(file));
		} catch (Exception ex) {
			throw new IllegalStateException("Cannot write " + file, ex);
		}
	}

	private Node node(String xpath) {
		try {
			// Evaluated against the whole document; yields the first matching node in document
			// order, or null.
			return (Node) XPathFactory.newInstance().newXPath().evaluate(xpath, document, XPathConstants.NODE);
		} catch (XPathExpressionException ex) {
			throw new IllegalArgumentException(xpath, ex);
		}
	}
}
