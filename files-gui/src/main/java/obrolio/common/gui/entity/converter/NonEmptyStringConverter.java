/*
 * Maps null to an empty field and blank edited text to null; non-blank text is kept untrimmed.
 */
package obrolio.common.gui.entity.converter;

import javafx.util.StringConverter;

/**
 * Blank text gives null.
 */
public class NonEmptyStringConverter extends StringConverter<String> {

	@Override
	public String toString(String value) {
		return value == null ? "" : value;
	}

	@Override
	public String fromString(String text) {
		return text == null || text.trim().isEmpty() ? null : text;
	}
}
