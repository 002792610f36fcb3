/*
 * Converts dates to and from second-precision text; null gives an empty string, and blank or
 * unparsable text gives null.
 */
package obrolio.common.gui.entity.converter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javafx.util.StringConverter;

public class DateConverter extends StringConverter<Date> {

	/**
	 * SimpleDateFormat keeps state between calls, so one instance must not be used from several
	 * threads.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public String toString(Date date) {
		return date == null ? "" : format.format(date);
	}

	@Override
	public Date fromString(String text) {
		try {
			return text == null || text.trim().isEmpty() ? null : format.parse(text.trim());
		} catch (ParseException ex) {
			return null;
		}
	}
}
