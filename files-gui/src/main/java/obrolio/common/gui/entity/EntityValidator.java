package obrolio.common.gui.entity;

import java.util.List;

import obrolio.model.Entity;

/**
 * Checks an entity before it is saved; null or an empty list means valid.
 */
public interface EntityValidator<T extends Entity> {

	List<ValidationError> validate(T entity);

	public static class ValidationError {
		private final Entity entity;
		private final String field;
		private final String message;

		public ValidationError(Entity entity, String field, String message) {
			this.entity = entity;
			this.field = field;
			this.message = message;
		}

		public Entity getEntity() {
			return entity;
		}

		public String getField() {
			return field;
		}

		public String getMessage() {
			return message;
		}
	}
}
