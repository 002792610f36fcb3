/*
 * A window-modal editor for one entity across several specs: each spec gets an EntityView,
 * setEntity loads the same entity into all of them, and Save runs validateEntity on each in order.
 * The first view that refuses stops the save after showing its warning; only when all accept does
 * the listener get a save event with the entity. Hiding the window is left to the listener.
 */
package obrolio.common.gui.entity.view;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import obrolio.common.gui.GUIEvent;
import obrolio.common.gui.GUIListener;
import obrolio.common.gui.entity.Spec;
import obrolio.model.Entity;

/**
 * A window around one EntityView per spec. Save dispatches "save" with the entity once every view
 * has taken its edits.
 */
public class EntityViewStage extends Stage {

	private final List<EntityView<Entity>> views = new ArrayList<>();
	private Entity entity;

	public EntityViewStage(Stage owner, GUIListener listener, Spec[] specs) {
		initOwner(owner);
		initModality(Modality.WINDOW_MODAL);
		VBox box = new VBox(10);
		box.setPadding(new Insets(10));
		for (Spec spec : specs) {
			EntityView<Entity> view = new EntityView<>(spec);
			views.add(view);
			box.getChildren().add(view);
		}
		Button save = new Button(ResourceBundle.getBundle("properties.gui-files").getString("OK"));
		save.setDefaultButton(true);
		save.setOnAction(e -> {
			for (EntityView<Entity> view : views) {
				if (!view.validateEntity()) {
					// Earlier views have already written their edits into the entity by this
					// point.
					return;
				}
			}
			listener.dispatch(new GUIEvent(this, "save", entity));
		});
		box.getChildren().add(save);
		setScene(new Scene(box));
	}

	public void setEntity(Entity entity) {
		this.entity = entity;
		views.forEach(view -> view.setEntity(entity));
		sizeToScene();
	}

	public void setCollapsible(boolean collapsible) {
		views.forEach(view -> view.setCollapsible(collapsible));
	}
}
