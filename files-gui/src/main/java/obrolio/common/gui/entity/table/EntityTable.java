package obrolio.common.gui.entity.table;

import java.util.List;
import java.util.Map;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import obrolio.common.gui.GUIEvent;
import obrolio.common.gui.GUIListener;
import obrolio.common.gui.entity.Spec;
import obrolio.common.gui.entity.SpecElement;
import obrolio.model.Entity;

/**
 * A table of entities, one text column per shown element of its spec. A double click on a row
 * dispatches "EntityTable_default" with the row's entity to the listener.
 */
public class EntityTable extends VBox {

	protected TableView<Entity> table = new TableView<>();
	protected GUIListener listener;
	private Spec spec;

	public EntityTable() {
		VBox.setVgrow(table, Priority.ALWAYS);
		getChildren().add(table);
		table.setOnMouseClicked(e -> {
			if (e.getClickCount() == 2 && getSelectedEntity() != null && listener != null) {
				listener.dispatch(new GUIEvent(this, "EntityTable_default", getSelectedEntity()));
			}
		});
	}

	public EntityTable(GUIListener listener) {
		this();
		this.listener = listener;
	}

	public void addSpec(Spec spec) {
		this.spec = spec;
	}

	/**
	 * Makes the columns of the shown elements, in order; widths may be null.
	 */
	public void bind(Class<? extends Entity> entityClass, Map<SpecElement, Integer> widths) {
		for (SpecElement element : spec.getEmbedded()) {
			TableColumn<Entity, String> column = new TableColumn<>(element.getDisplayName());
			column.setCellValueFactory(cell -> new ReadOnlyStringWrapper(
					element.toText(cell.getValue().getPropertyValue(element.getName()))));
			if (widths != null && widths.get(element) != null) {
				column.setPrefWidth(widths.get(element));
			}
			table.getColumns().add(column);
		}
	}

	public void itemsReset() {
		table.getItems().clear();
	}

	public void itemsAddAll(List<? extends Entity> entities) {
		table.getItems().addAll(entities);
	}

	public Entity getSelectedEntity() {
		return table.getSelectionModel().getSelectedItem();
	}
}
