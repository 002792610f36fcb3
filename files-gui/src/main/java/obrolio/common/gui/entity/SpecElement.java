package obrolio.common.gui.entity;

import javafx.util.StringConverter;

/**
 * One property of an entity class as the views show it.
 */
public class SpecElement {

	private final String name;
	private String displayName;
	private boolean modifiable = false;
	private StringConverter converter;

	public SpecElement(String name) {
		this.name = name;
		this.displayName = name;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public SpecElement setDisplayName(String displayName) {
		this.displayName = displayName;
		return this;
	}

	public boolean isModifiable() {
		return modifiable;
	}

	public SpecElement setModifiable() {
		this.modifiable = true;
		return this;
	}

	void setConverter(StringConverter converter) {
		this.converter = converter;
	}

	/**
	 * The value's text: the converter's when there is one, else the value's own.
	 */
	public String toText(Object value) {
		if (converter != null) {
			return converter.toString(value);
		}
		return value == null ? null : value.toString();
	}

	/**
	 * The value of an edited text: the converter's when there is one, else the text.
	 */
	public Object fromText(String text) {
		return converter != null ? converter.fromString(text) : text;
	}
}
