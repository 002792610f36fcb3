/*
 * Loads every row of an entity class; the session closes before the list is returned, so the
 * entities come back detached.
 */
package obrolio.hibernate.crud;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

public class QueryUtil {

	public static <T> List<T> loadAll(SessionFactory sf, Class<T> clazz) {
		try (Session session = sf.openSession()) {
			return session.createQuery("from " + clazz.getName(), clazz).list();
		}
	}
}
