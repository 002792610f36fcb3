/*
 * Turns events from a walk over a zip archive into stored file records, one for each directory and
 * file below the archive root. A stack of parent records follows the walk: the root event seeds it
 * with the container, each stored directory is pushed, and each post-directory event pops it. The
 * record on top is used as the parent of the next stored entry.
 */
package obrolio.logic.files.progress;

import java.io.IOException;
import java.nio.file.Path;
import java.security.NoSuchAlgorithmException;
import java.util.Stack;

import obrolio.common.progress.filewalker.ZipListener;
import obrolio.common.progress.filewalker.ZipWalkerEvent;
import obrolio.common.utils.HashUtil;
import obrolio.logic.files.utils.FilesDAO;
import obrolio.model.common.entity.FileObject;

import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScanZipListener extends ZipListener
{
	private FileObject container;
	private FileObject parent;
	private Path localRoot;
	private Stack<FileObject> parentStack;
	private Session session;
	private FileObject thisFileStub;
	private boolean enableMd5;
	
	private static final Logger logger = LoggerFactory.getLogger(ScanZipListener.class);
	
	public ScanZipListener(FileObject container, Session session, boolean enableMd5)
	{
		this.container = container;
		this.enableMd5 = enableMd5;
		this.parentStack = new Stack<FileObject>();
		this.session = session;
	}
	
	@Override
	public void dispatch(ZipWalkerEvent event) 
	{
		Path zipPath = event.getZipPath();
		Path zippedPath = event.getZippedPath();
		try
		{
			switch(event.getType())
			{
				case preVisitDirectory:
					// The entry path "/" marks the archive root. It gets no record of its own, and
					// its extracted path becomes the base that later relative paths are computed
					// from.
					if(zipPath.toString().equals("/")) //initialize directory stack
					{
						parentStack.push(container);
						localRoot = zippedPath;
					}
					else //dirs other than root
					{
						logger.info("Zip file:"+container.getFileName()+"|"+zipPath);
						parent = parentStack.peek();
						//store directory
						thisFileStub = FilesDAO.insertRecordZipped(zippedPath, localRoot,parent,session,container,null);
						parentStack.push(thisFileStub);
					}
					break;
				case visitFile:
					logger.info("Zip file:"+container.getFileName()+"|"+zipPath);
					parent = parentStack.peek();
					String md5 = null;
					// When hashing is off, or the digest algorithm is unavailable, md5 stays null
					// and the file is still stored without a hash.
					if(enableMd5)
					{
						try
						{
							md5 = HashUtil.computeMD5(zippedPath.toFile());
						} catch (NoSuchAlgorithmException ex)
						{
							logger.error("",ex);
						}
					}
					
					thisFileStub = FilesDAO.insertRecordZipped(zippedPath, localRoot,parent,session,container,md5);
					break;
				case postVisitDirectory:
					//closing;
					parentStack.pop();
					break;
			}
		} catch (IOException ex)
		{
			logger.error("",ex);
		}
	}

	@Override
	public ZipListener cloneChild() 
	{
		// The child listener uses the most recently stored record as its container and starts with
		// a new, empty parent stack.
		return new ScanZipListener(thisFileStub, session, enableMd5);
	}
	
}
