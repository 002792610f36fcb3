/*
 * Receives GUIEvents from window parts; what it returns is up to the implementer.
 */
package obrolio.common.gui;

public interface GUIListener {
	Object dispatch(GUIEvent e);
}
