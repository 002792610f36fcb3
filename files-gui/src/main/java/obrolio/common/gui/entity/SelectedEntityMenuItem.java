package obrolio.common.gui.entity;

import javafx.scene.control.MenuItem;

import obrolio.model.Entity;

/**
 * A context-menu item of an EntityList, handed the list's selected entity.
 */
public abstract class SelectedEntityMenuItem extends MenuItem {

	public SelectedEntityMenuItem(String text) {
		super(text);
	}

	public abstract void handle(Entity entity);
}
