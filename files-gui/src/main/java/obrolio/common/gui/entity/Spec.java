/*
 * Describes an entity class for the views: the constructor makes one SpecElement per PropertyField
 * name from Entity.namedFields, in that order, and setEmdeded picks which ones EntityTable and
 * EntityView show and in what order. Until setEmdeded is called the list is empty, so nothing is
 * shown.
 */
package obrolio.common.gui.entity;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.util.StringConverter;

import obrolio.model.Entity;
import obrolio.model.hbn.PropertyField;

/**
 * The properties (PropertyField fields) of an entity class, and which of them are shown, in order.
 */
public class Spec {

	private final Map<String, SpecElement> elements = new LinkedHashMap<>();
	private List<SpecElement> embedded = Arrays.asList();
	private String displayName;

	public Spec(Class<?> entityClass) {
		displayName = entityClass.getSimpleName();
		for (String name : Entity.namedFields(entityClass, PropertyField.class, PropertyField::name).keySet()) {
			elements.put(name, new SpecElement(name));
		}
	}

	public SpecElement get(String name) {
		// Null for a name that is not a PropertyField of the class.
		return elements.get(name);
	}

	public void setEmdeded(SpecElement... shown) {
		embedded = Arrays.asList(shown);
	}

	public List<SpecElement> getEmbedded() {
		return embedded;
	}

	public Spec setStringFactory(SpecElement element, StringConverter converter) {
		element.setConverter(converter);
		return this;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
