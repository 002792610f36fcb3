/*
 * Stores and refreshes FileObject records for scanned files and folders through a Hibernate
 * session that the caller passes in. All inserts go through one shared method. Plain entries take
 * their relative path from the scan root, and zipped entries prefix that path with the container
 * record and ">". The shared method fills in the name, links, size, modification time and optional
 * hash, then saves the record. Listing by parent is delegated to a ParentChildrenManager keyed on
 * the "parent" relation.
 */
package obrolio.logic.files.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import obrolio.common.utils.HashUtil;
import obrolio.hibernate.common.OperationException;
import obrolio.hibernate.common.ParentChildrenManager;
import obrolio.model.common.entity.FileObject;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilesDAO
{
	public static SessionFactory sf;
	private static final Logger logger = LoggerFactory.getLogger(FilesDAO.class);

	static class Mgr extends ParentChildrenManager<FileObject>
	{
		Mgr(SessionFactory sf)
		{
			super(FileObject.class, "parent", sf);
		}

		@Override
		protected FileObject preCreate(String name, FileObject parent)
		{
			throw new UnsupportedOperationException("Not supported yet.");
		}

		@Override
		protected void preRename(FileObject t, String name) throws OperationException
		{
			throw new UnsupportedOperationException("Not supported yet.");
		}

		@Override
		public boolean isValid(FileObject parentElement, FileObject currentElement, FileObject newElement)
		{
			throw new UnsupportedOperationException("Not supported yet.");
		}
	}
	private static Mgr mgr = new Mgr(FilesDAO.sf);

	public static List<FileObject> loadTopLevelFileStubs(Session session)
	{
		return mgr.loadTopList(session);
	}

	public static List<FileObject> loadFilesUnderParentDir(Session session, FileObject parentDir)
	{
		return mgr.loadChildrenFor(session, parentDir);
	}

	/**
	 * Takes the largest dbid among FileRoot rows and adds one, so a maximum of 7 gives 8. When the
	 * query yields no value, max stays null and the first id is 1.
	 */
	public static Integer getNextId(Session s)
	{
		String SQL_QUERY = "select max(root.dbid) from FileRoot as root";

		Integer max = null;
		Query query = s.createQuery(SQL_QUERY);
		for(Iterator it = query.iterate(); it.hasNext();)
		{
			max = (Integer) it.next();
		}
		if(max == null)
		{
			return 1;
		}
		else
		{
			return max + 1;
		}
	}
	/**
	 * Store non-zipped file record
	 * @param path path to current file/folder
	 * @param root root folder
	 * @param parent parentfolder FileObject
	 * @param session hbn.Session
	 * @param md5 md5 of file, or NULL if folder
	 * @return the stored record
	 */
	public static FileObject insertRecord(Path path, Path root, FileObject parent, 
		Session session, 
		String md5) 
			throws IOException
	{
		// The relative path is that of the entry's parent directory. For example, root /data and
		// path /data/a/b.txt give "a", and a direct child of the root gives an empty string.
		String relativePath = root.relativize(path.getParent()).toString();
		return insertRecord(path, root, parent, session, null, md5, relativePath);
	}
	
	public static FileObject insertRecordZipped(Path path, Path root, FileObject parent,
			Session session,
			FileObject container, String md5)
		throws IOException
	{
		// Same as the plain form, but prefixed with the container's text and ">", giving
		// "<container>>a" in the example above.
		String relativePath = container.toString()+">"+root.relativize(path.getParent()).toString();
		return insertRecord(path, root, parent, session, container, md5, relativePath);
	}
	
	public static FileObject insertRecord(Path path, Path root, FileObject parent,
			Session session,
			FileObject container, String md5, String relativePath)
		throws IOException
	{
		FileObject fileRecord = new FileObject();
		fileRecord.setFileName(path.getFileName().toString());
		if(parent != null)
		{
			// A null parent leaves the parent relation unset. The container relation is treated
			// the same way just below.
			fileRecord.getRelation("parent").setTarget(parent);
		}
		if(container != null)
		{
			fileRecord.getRelation("container").setTarget(container);
		}
		fileRecord.setIsDir(Files.isDirectory(path));
		fileRecord.setRelativePath(relativePath);
		// Size is read only for non-directories. Directories keep whatever size a new FileObject
		// starts with.
		if(!Files.isDirectory(path))
			fileRecord.setFileSize(Files.size(path));
		BasicFileAttributes attributes = 
				Files.readAttributes(path, BasicFileAttributes.class);
		fileRecord.setDateModifed(new Date(attributes.lastModifiedTime().toMillis()));
		if(md5 != null)
		{
			//update md5, folders will have it null
			fileRecord.setMd5(md5);
		}
		session.save(fileRecord);
		return fileRecord;			
	}

	/**
	 * Refreshes the size, modification time and hash of an existing record from the file on disk.
	 * A hashing failure is logged and keeps the previous hash, while directories and other
	 * non-regular files have their hash cleared.
	 */
	public static void updateRecord(FileObject fileStub, File file, File rootFolder, Session session)
	{
		fileStub.setFileSize(file.length());
		fileStub.setDateModifed(new Date(file.lastModified()));
		if(file.isFile())
		{
			try
			{
				fileStub.setMd5(HashUtil.computeMD5(file));
			}
			catch (IOException ex)
			{
				logger.error("",ex);
			}
			catch (NoSuchAlgorithmException ex)
			{
				logger.error("", ex);
			}
		}
		else
		{
			//to sanitize db
			fileStub.setMd5(null);
		}
		session.update(fileStub);
	}
}
