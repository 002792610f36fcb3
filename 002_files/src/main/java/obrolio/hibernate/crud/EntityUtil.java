package obrolio.hibernate.crud;

import obrolio.model.Entity;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Each operation runs in its own transaction, committed, and closes the session.
 */
public class EntityUtil {

	public static void create(Session session, Entity entity) {
		Transaction tx = session.beginTransaction();
		try {
			session.save(entity);
			tx.commit();
		} finally {
			session.close();
		}
	}

	public static void update(Session session, Entity entity) {
		Transaction tx = session.beginTransaction();
		try {
			session.update(entity);
			tx.commit();
		} finally {
			session.close();
		}
	}

	public static void delete(Session session, Entity entity) {
		Transaction tx = session.beginTransaction();
		try {
			session.delete(entity);
			tx.commit();
		} finally {
			session.close();
		}
	}
}
