package obrolio.common.utils;

import java.util.Locale;

public class LocaleUtil {

	/**
	 * Makes a code such as "en_US" or "zh_CN" the default locale, which ResourceBundle uses.
	 */
	public static void configLocale(String code) {
		String[] parts = code.split("_");
		Locale.setDefault(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
	}
}
