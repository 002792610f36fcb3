package obrolio.hibernate;

import java.io.File;

import obrolio.model.hbn.HBRelation;
import obrolio.model.hbn.SchemaUtil;

import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.tool.schema.spi.SchemaManagementException;

/**
 * Session factories on H2 file databases named by path ("jdbc:h2:" + path, options after ';'),
 * configured from a Hibernate config resource.
 */
public class HibernateUtil {

	/**
	 * A database with a fresh schema: tables of an earlier run are dropped.
	 */
	public static SessionFactory getSessionFactory(String cfg, String path, Class[] classes, Object x)
			throws HibernateException {
		return build(cfg, path, classes, "create");
	}

	/**
	 * Only an existing database, whose tables must match the classes.
	 */
	public static SessionFactory getExistingDBSessionFactory(String cfg, String path, Class[] classes)
			throws HibernateException, SchemaUtil.SchemaUnmatchedException {
		if (!exists(path)) {
			throw new HibernateException("No database " + path);
		}
		try {
			return build(cfg, path, classes, "validate");
		} catch (SchemaManagementException ex) {
			throw new SchemaUtil.SchemaUnmatchedException(path, ex);
		}
	}

	/**
	 * The existing database, checked as above, or a new one with the classes' tables.
	 */
	public static SessionFactory getExistingOrCreateDBSessionFactory(String cfg, String path, Class[] classes,
			Object x) throws HibernateException, SchemaUtil.SchemaUnmatchedException {
		if (exists(path)) {
			return getExistingDBSessionFactory(cfg, path, classes);
		}
		return build(cfg, path, classes, "create");
	}

	/**
	 * Whether the database file of a path (options after ';' aside) is there.
	 */
	private static boolean exists(String path) {
		return new File(path.split(";")[0] + ".mv.db").exists();
	}

	private static SessionFactory build(String cfg, String path, Class[] classes, String schemaAction) {
		Configuration configuration = new Configuration().configure(cfg);
		configuration.setProperty("hibernate.connection.url", "jdbc:h2:" + path);
		configuration.setProperty("hibernate.hbm2ddl.auto", schemaAction);
		configuration.addAnnotatedClass(HBRelation.class);
		for (Class c : classes) {
			configuration.addAnnotatedClass(c);
		}
		return configuration.buildSessionFactory();
	}
}
