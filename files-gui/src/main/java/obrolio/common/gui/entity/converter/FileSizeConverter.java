/*
 * Display-only converter: sizes under 1024 stay in bytes, larger ones are divided by 1024 until
 * below 1024 or at TB, shown with one decimal.
 */
package obrolio.common.gui.entity.converter;

import javafx.util.StringConverter;

/**
 * Byte counts as readable text: 1234567 gives "1.2 MB".
 */
public class FileSizeConverter extends StringConverter<Long> {

	private static final String[] UNITS = { "KB", "MB", "GB", "TB" };

	@Override
	public String toString(Long size) {
		if (size == null) {
			return "";
		}
		if (size < 1024) {
			return size + " B";
		}
		double value = size;
		int unit = -1;
		// E.g. 1536 becomes 1.5 after one division, unit 0, giving 1.5 KB; the cap keeps huge
		// sizes in TB.
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format("%.1f %s", value, UNITS[unit]);
	}

	@Override
	public Long fromString(String text) {
		throw new UnsupportedOperationException("sizes are shown, not edited");
	}
}
