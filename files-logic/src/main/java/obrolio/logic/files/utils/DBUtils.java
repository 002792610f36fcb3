/*
 * Locates and opens a separate files database for each id under the configured base path. Each id
 * maps to a file stem made of the base path plus the id padded to six digits. connect builds a
 * session factory that maps only FileObject, and it either creates the database or opens one that
 * already exists.
 */
package obrolio.logic.files.utils;

import java.io.File;

import obrolio.hibernate.HibernateUtil;
import obrolio.logic.files.ConfigFiles;
import obrolio.model.common.entity.FileObject;
import obrolio.model.hbn.SchemaUtil;

import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;

public class DBUtils 
{

    public static String getFilesFullPath(int id) 
    {
        // For example, base path "data" and id 42 give "<absolute data path>/000042". Ids above
        // 999999 keep all their digits, so the padding only sets a minimum width.
        File root = new File(ConfigFiles.getInstance().getBasePath());
        return root.getAbsolutePath() 
                + File.separator 
                + String.format("%06d", id);
    }

    public static String getDBFile(int id) 
    {
        return getFilesFullPath(id) + ".mv.db";
    }
    
    public static SessionFactory connect(int id, boolean create) 
            throws HibernateException, 
            SchemaUtil.SchemaUnmatchedException {
        
        Class[] CLASS_ARRAY = new Class[]
        {
            FileObject.class
        };

        if (create) {
            return HibernateUtil.getSessionFactory("hbn.files.xml", 
                    getFilesFullPath(id) 
                    + ";FILE_LOCK=FILE", //options begin after ";"
                    CLASS_ARRAY,
                    null);
        } else {
            return HibernateUtil.getExistingDBSessionFactory(
                    "hbn.files.xml",
                    getFilesFullPath(id),
                    CLASS_ARRAY);
        }
    }

    /**
     * Defaults to opening an existing database and never creates one.
     */
    public static SessionFactory connect(int id) 
            throws HibernateException, SchemaUtil.SchemaUnmatchedException 
    {
        return connect(id, false);
    }
}
