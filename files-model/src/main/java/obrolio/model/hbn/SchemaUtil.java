package obrolio.model.hbn;

public class SchemaUtil {

	/**
	 * The tables of an existing database do not match the mapped classes.
	 */
	public static class SchemaUnmatchedException extends Exception {
		public SchemaUnmatchedException(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
