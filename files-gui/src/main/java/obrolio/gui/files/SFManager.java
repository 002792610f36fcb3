/*
 * Reference-counts Hibernate SessionFactory instances by database id, keyed by caller identity
 * strings. The first acquire for an id connects through DBUtils; later acquires add their identity
 * and reuse the same factory. All methods synchronize on the class, so the map and identity sets
 * are only touched under that lock.
 */
package obrolio.gui.files;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import obrolio.common.utils.Tuple;
import obrolio.logic.files.utils.DBUtils;
import obrolio.model.hbn.SchemaUtil;

import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shares one SessionFactory per database id among several users, closing it when the last user releases it.
 */
public class SFManager {
	/**
	 * Per database id: x is the shared factory, y the set of identities currently holding it.
	 */
	private static Map<Integer, Tuple<SessionFactory, Set<String>>> mapSf = new HashMap<>();
	private static final Logger logger = LoggerFactory.getLogger(SFManager.class);
	
	/**
	 * A connection failure is logged and yields null without recording anything, so the next call
	 * tries to connect again.
	 */
	public static synchronized SessionFactory 	acquire(int dbid, String identity) {
		Tuple<SessionFactory, Set<String>> tuple = mapSf.get(dbid);
		if(tuple == null) {
			Set<String> set = new HashSet<>();
			set.add(identity);
			SessionFactory sf;
			try {
				sf = DBUtils.connect(dbid);
			} catch (HibernateException | SchemaUtil.SchemaUnmatchedException ex) {
				logger.error("", ex);
				return null;
			}

			tuple = new Tuple<SessionFactory, Set<String>>(sf, set);
			mapSf.put(dbid, tuple);
			return sf;
		} else {
			SessionFactory sf = tuple.x;
			Set<String> set = tuple.y;
			// Identities are a set, so acquiring twice under one identity still needs only one
			// release.
			set.add(identity);
			return sf;
		}
	}
	
	/**
	 * An unknown id or identity does nothing; the factory is closed and dropped only when the last
	 * identity leaves.
	 */
	public static synchronized void 				release(int dbid, String identity) {
		Tuple<SessionFactory, Set<String>> tuple = mapSf.get(dbid);
		if(tuple != null) {
			SessionFactory sf = tuple.x;
			Set<String> set = tuple.y;
			set.remove(identity);
			if(set.isEmpty()) {
				sf.close();
				mapSf.remove(dbid);
			}
		}
	}
	
	/**
	 * Closes and forgets the factory at once, whatever identities still hold it.
	 */
	public static synchronized void 				release(int dbid) {
		Tuple<SessionFactory, Set<String>> tuple = mapSf.get(dbid);
		if(tuple != null) {
			SessionFactory sf = tuple.x;
			sf.close();
			mapSf.remove(dbid);
		}
	}

}
