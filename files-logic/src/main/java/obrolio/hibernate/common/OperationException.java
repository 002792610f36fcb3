/*
 * Checked failure carrying a message, declared by ParentChildrenManager's rename hook.
 */
package obrolio.hibernate.common;

public class OperationException extends Exception {
	public OperationException(String message) {
		super(message);
	}
}
