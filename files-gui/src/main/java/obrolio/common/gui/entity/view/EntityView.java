/*
 * An editor panel titled by the spec: the constructor makes one labelled text field per shown
 * element, read-only unless the element is modifiable. setEntity fills the fields through each
 * element's toText, and validateEntity writes the modifiable fields back through fromText, then
 * runs the optional validator and warns with its messages. setEntity must come before
 * validateEntity, which works on the stored entity.
 */
package obrolio.common.gui.entity.view;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.GridPane;

import obrolio.common.gui.entity.EntityValidator;
import obrolio.common.gui.entity.EntityValidator.ValidationError;
import obrolio.common.gui.entity.Spec;
import obrolio.common.gui.entity.SpecElement;
import obrolio.model.Entity;

/**
 * Shows the shown elements of an entity, the modifiable ones editable.
 */
public class EntityView<T extends Entity> extends TitledPane {

	/**
	 * Linked map so setEntity and validateEntity walk the fields in display order.
	 */
	private final Map<SpecElement, TextField> fields = new LinkedHashMap<>();
	private T entity;
	private EntityValidator<T> validator;

	public EntityView(Spec spec) {
		super(spec.getDisplayName(), null);
		GridPane grid = new GridPane();
		grid.setHgap(10);
		grid.setVgap(5);
		int row = 0;
		for (SpecElement element : spec.getEmbedded()) {
			TextField field = new TextField();
			field.setEditable(element.isModifiable());
			field.setPrefColumnCount(25);
			fields.put(element, field);
			grid.addRow(row++, new Label(element.getDisplayName()), field);
		}
		setContent(grid);
	}

	public void setEntity(T entity) {
		this.entity = entity;
		fields.forEach((element, field) -> field.setText(element.toText(entity.getPropertyValue(element.getName()))));
	}

	public void setEntityValidator(EntityValidator<T> validator) {
		this.validator = validator;
	}

	/**
	 * Writes the edited values back to the entity; false, after telling why, when the validator
	 * finds errors.
	 */
	public boolean validateEntity() {
		fields.forEach((element, field) -> {
			if (element.isModifiable()) {
				// Values are written before validation, so a rejected edit is already on the
				// entity; e.g. blank text through NonEmptyStringConverter stores null.
				entity.setPropertyValue(element.getName(), element.fromText(field.getText()));
			}
		});
		List<ValidationError> errors = validator == null ? null : validator.validate(entity);
		if (errors == null || errors.isEmpty()) {
			return true;
		}
		String message = errors.stream().map(ValidationError::getMessage).collect(Collectors.joining("\n"));
		// Blocks until dismissed, one message per line.
		new Alert(AlertType.WARNING, message).showAndWait();
		return false;
	}
}
