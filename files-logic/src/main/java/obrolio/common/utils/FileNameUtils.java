package obrolio.common.utils;

import org.apache.commons.io.FilenameUtils;

public class FileNameUtils {

	/**
	 * Joins name under the base path: "/data" and "fileroot" give "/data/fileroot".
	 */
	public static String concat(String base, String name) {
		return FilenameUtils.concat(base, name);
	}
}
