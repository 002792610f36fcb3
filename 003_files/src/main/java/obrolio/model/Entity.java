package obrolio.model;

import java.lang.reflect.Field;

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
		for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				PropertyField pf = field.getAnnotation(PropertyField.class);
				if (pf != null && pf.name().equals(name)) {
					field.setAccessible(true);
					return field;
				}
			}
		}
		throw new IllegalArgumentException("No property " + name + " in " + getClass().getName());
	}
}
