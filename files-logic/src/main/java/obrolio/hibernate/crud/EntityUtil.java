/*
 * Saves, updates or deletes one entity in a transaction that commits before the method returns.
 */
package obrolio.hibernate.crud;

import obrolio.model.Entity;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Each operation runs in its own transaction, committed, and closes the session.
 */
public class EntityUtil {

	public static void create(Session session, Entity entity) {
		inTransaction(session, () -> session.save(entity));
	}

	public static void update(Session session, Entity entity) {
		inTransaction(session, () -> session.update(entity));
	}

	public static void delete(Session session, Entity entity) {
		inTransaction(session, () -> session.delete(entity));
	}

	private static void inTransaction(Session session, Runnable work) {
		Transaction tx = session.beginTransaction();
		try {
			work.run();
			tx.commit();
		} finally {
			// The session is closed even when the work or the commit throws, so each call needs a
			// freshly opened session, as the tests pass.
			session.close();
		}
	}
}
