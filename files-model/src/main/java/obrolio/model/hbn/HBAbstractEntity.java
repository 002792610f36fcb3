package obrolio.model.hbn;

import java.lang.reflect.Field;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import obrolio.model.Entity;

/**
 * Mapped superclass of the persisted entities: holds the primary key and finds relations by the
 * names of their RelationField.
 */
@MappedSuperclass
public abstract class HBAbstractEntity extends Entity {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	public Long getId() {
		return id;
	}

	public HBRelation getRelation(String name) {
		try {
			return (HBRelation) relationField(getClass(), name).get(this);
		} catch (IllegalAccessException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * The field of clazz or its superclasses whose RelationField has the given name.
	 */
	public static Field relationField(Class<?> clazz, String name) {
		Field field = namedFields(clazz, RelationField.class, RelationField::name).get(name);
		if (field == null) {
			throw new IllegalArgumentException("No relation " + name + " in " + clazz.getName());
		}
		return field;
	}
}
