package obrolio.model;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import obrolio.model.hbn.PropertyField;

/**
 * Base of every entity shown in lists, tables and views. Properties are the fields marked with
 * PropertyField, read and written by their names.
 */
public abstract class Entity {

	public Object getPropertyValue(String name) {
		try {
			return propertyField(name).get(this);
		} catch (IllegalAccessException ex) {
			throw new IllegalStateException(ex);
		}
	}

	public void setPropertyValue(String name, Object value) {
		try {
			propertyField(name).set(this, value);
		} catch (IllegalAccessException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private Field propertyField(String name) {
		Field field = namedFields(getClass(), PropertyField.class, PropertyField::name).get(name);
		if (field == null) {
			throw new IllegalArgumentException("No property " + name + " in " + getClass().getName());
		}
		return field;
	}

	/**
	 * The fields of clazz and its superclasses that carry the annotation, in order, by the name the
	 * annotation gives them; a subclass's field wins over a superclass's of the same name.
	 */
	public static <A extends Annotation> Map<String, Field> namedFields(Class<?> clazz, Class<A> annotation,
			Function<A, String> name) {
		Map<String, Field> fields = new LinkedHashMap<>();
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				A a = field.getAnnotation(annotation);
				if (a != null && !fields.containsKey(name.apply(a))) {
					field.setAccessible(true);
					fields.put(name.apply(a), field);
				}
			}
		}
		return fields;
	}
}
