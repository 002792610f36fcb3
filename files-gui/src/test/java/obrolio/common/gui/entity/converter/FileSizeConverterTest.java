/*
 * Checks FileSizeConverter's unit choice under a US default locale, whose decimal point the
 * expected strings use.
 */
package obrolio.common.gui.entity.converter;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class FileSizeConverterTest {

	@Test
	public void sizesReadInTheLargestWholeUnit() {
		Locale.setDefault(Locale.US);
		FileSizeConverter converter = new FileSizeConverter();
		assertEquals("0 B", converter.toString(0L));
		assertEquals("1023 B", converter.toString(1023L));
		assertEquals("1.5 KB", converter.toString(1536L));
		assertEquals("1.2 MB", converter.toString(1234567L));
		// 2048 << 40 is 2048 TB: the loop stops at TB, the last unit, instead of going on.
		assertEquals("2048.0 TB", converter.toString(2048L << 40));
	}
}
