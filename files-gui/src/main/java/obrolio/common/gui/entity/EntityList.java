/*
 * A ListView of entities that reports to one GUIListener: selection changes dispatch a selection
 * event, and a double click or Enter on a selected row dispatches the default action. Callers fill
 * and empty it through the item methods and attach context-menu actions that run only when
 * something is selected.
 */
package obrolio.common.gui.entity;

import java.util.List;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyCode;

import obrolio.common.gui.GUIEvent;
import obrolio.common.gui.GUIListener;
import obrolio.model.Entity;

/**
 * A list of entities by their text. Selecting one dispatches "EntityList_selected"; a double click
 * or Enter dispatches "EntityList_default"; the value is the entity.
 */
public class EntityList extends ListView<Entity> {

	public EntityList(GUIListener listener) {
		// Also fires with a null value when the selection is cleared, as itemDelete and emptying
		// the list cause.
		getSelectionModel().selectedItemProperty().addListener(
				(ov, oldValue, newValue) -> listener.dispatch(new GUIEvent(this, "EntityList_selected", newValue)));
		setOnMouseClicked(e -> {
			if (e.getClickCount() == 2 && getSelectedEntity() != null) {
				listener.dispatch(new GUIEvent(this, "EntityList_default", getSelectedEntity()));
			}
		});
		setOnKeyPressed(e -> {
			if (e.getCode() == KeyCode.ENTER && getSelectedEntity() != null) {
				listener.dispatch(new GUIEvent(this, "EntityList_default", getSelectedEntity()));
			}
		});
	}

	public void itemsReset() {
		getItems().clear();
	}

	public void itemsAdd(List<? extends Entity> entities) {
		getItems().addAll(entities);
	}

	public void itemAdd(Entity entity) {
		getItems().add(entity);
	}

	public void itemRefresh(Entity entity) {
		// Redraws the visible cells so an entity's changed text shows.
		refresh();
	}

	/**
	 * Removes the entity and leaves nothing selected.
	 */
	public void itemDelete(Entity entity) {
		// Clearing first keeps the removal from moving the selection onto a neighbour; listeners
		// get a null selection event.
		getSelectionModel().clearSelection();
		getItems().remove(entity);
	}

	public Entity getSelectedEntity() {
		return getSelectionModel().getSelectedItem();
	}

	public void setMenuItems(SelectedEntityMenuItem... items) {
		for (SelectedEntityMenuItem item : items) {
			item.setOnAction(e -> {
				// A menu opened over empty space has nothing selected, so the action is skipped.
				if (getSelectedEntity() != null) {
					item.handle(getSelectedEntity());
				}
			});
		}
		setContextMenu(new ContextMenu(items));
	}
}
