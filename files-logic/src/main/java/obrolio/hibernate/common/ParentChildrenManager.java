/*
 * Queries a tree of one entity class whose named relation field points each child at its parent;
 * subclasses add the hooks for creating, renaming and checking where an element may go. Callers
 * open and close the session passed in.
 */
package obrolio.hibernate.common;

import java.util.List;

import obrolio.model.hbn.HBAbstractEntity;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * A tree of entities joined by one relation, which points from each child to its parent.
 */
public abstract class ParentChildrenManager<T extends HBAbstractEntity> {

	protected final Class<T> clazz;
	protected final String relationName;
	protected final SessionFactory sf;

	public ParentChildrenManager(Class<T> clazz, String relationName, SessionFactory sf) {
		this.clazz = clazz;
		this.relationName = relationName;
		this.sf = sf;
	}

	/**
	 * The entities whose relation has no target.
	 */
	public List<T> loadTopList(Session session) {
		// The left join also keeps entities with no relation row, besides those whose relation has
		// a null target.
		return session.createQuery("select e from " + clazz.getName() + " e left join e." + property()
				+ " r where r.target.id is null", clazz).list();
	}

	public List<T> loadChildrenFor(Session session, T parent) {
		// Matching the entity type as well as the id keeps out entities of another class that
		// share the parent's id.
		return session.createQuery("select e from " + clazz.getName() + " e join e." + property()
				+ " r where r.target.id = :id and r.target.class = :type", clazz)
				.setParameter("id", parent.getId())
				.setParameter("type", session.getEntityName(parent))
				.list();
	}

	protected abstract T preCreate(String name, T parent);

	protected abstract void preRename(T t, String name) throws OperationException;

	public abstract boolean isValid(T parentElement, T currentElement, T newElement);

	private String property() {
		return HBAbstractEntity.relationField(clazz, relationName).getName();
	}
}
