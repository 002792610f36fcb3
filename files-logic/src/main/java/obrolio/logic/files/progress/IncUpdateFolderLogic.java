/*
 * Brings the file records in database dbId in line with the tree under rootFolder, one small
 * action per doStep, inside one Hibernate transaction opened in doPrepare and committed in
 * doCleanUp. Each folder is handled by matching its disk entries (filesInActiveFolder) against its
 * stored records (recordsInActiveFolder): unmatched entries are inserted, matched ones are updated
 * when newer on disk, and records left over are deleted with their descendants. Folders met on the
 * way wait in remainingFolders and are opened one at a time once both lists are empty. One last
 * step then rebuilds stored folder sizes from the top level down.
 */
package obrolio.logic.files.progress;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import obrolio.common.progress.filewalker.FileLogicEvent;
import obrolio.common.utils.HashUtil;
import obrolio.logic.files.utils.DBUtils;
import obrolio.logic.files.utils.FilesDAO;
import obrolio.model.common.entity.FileObject;
import obrolio.model.hbn.SchemaUtil;

import org.apache.commons.io.FileUtils;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IncUpdateFolderLogic extends FileStubLogic {
	
	private	SessionFactory factory;
	private	Session session;
	
	private long scannedSize;
	private int fileNumber;
	private int updatedFileNumber;
	
	private final File rootFolder;
	private final int dbId;
	
	/**
	 * One event object is reused for every step; each branch of doStep overwrites its value and,
	 * in most branches, its extra message.
	 */
	private final FileLogicEvent finishOneStepEvent = new FileLogicEvent("FinishOneStep");

	// input for next step
	private Boolean hasUpdatedFolderSize = null;
	
	
	// buffers for processing logic
	private List<FileObject> recordsInActiveFolder;
	/**
	 * Record of the folder whose entries are being matched; null while the root's own entries are
	 * processed, so new top-level records get no parent.
	 */
	private FileObject parentFileStub;
	private List<File> filesInActiveFolder;
	/**
	 * Used as a FIFO queue: folders are appended as found and taken from the front, so the tree is
	 * opened level by level.
	 */
	private List<FileWithFileStub> remainingFolders;
	
	static final private Logger logger = LoggerFactory.getLogger(IncUpdateFolderLogic.class)
			;	
	
	
	public IncUpdateFolderLogic(File folder, int dbId) {
		rootFolder = folder;
		this.dbId = dbId;
	}
	
	@Override
	public boolean doPrepare() {
		// The connection is made here, so a failure only returns false and leaves factory null,
		// which doCleanUp and isSuccess both check.
		try {
			factory = DBUtils.connect(dbId, false);
		} catch (HibernateException | SchemaUtil.SchemaUnmatchedException ex) {
			logger.error("", ex);
			return false;
		}
		
		// This session and its transaction stay open across every step until doCleanUp commits
		// them.
		session = factory.openSession();
		session.beginTransaction();
		
		
		scannedSize = 0l;
		fileNumber = 0;
		updatedFileNumber = 0;

		filesInActiveFolder = new LinkedList<File>();
		// rootFolder must be a readable directory, since listFiles returns null otherwise.
		filesInActiveFolder.addAll(Arrays.asList(rootFolder.listFiles()));
		
		recordsInActiveFolder = new LinkedList<FileObject>();
		// Top-level records are what the root's entries are matched against; a null result counts
		// as no records.
		List<FileObject> topLevelFileStubs = FilesDAO.loadTopLevelFileStubs(session);
		if ( topLevelFileStubs != null ) {
			recordsInActiveFolder.addAll(topLevelFileStubs);
		}
		
		remainingFolders = new LinkedList<FileWithFileStub>();

		parentFileStub = null;
		

		logger.info("prepared root folder " + rootFolder.getAbsolutePath());
		
		// Even with an empty root and no records this returns true, because hasNextStep then
		// schedules the folder-size step.
		return hasNextStep();
	}

	@Override
	public boolean hasNextStep() {
		
		// hasUpdatedFolderSize is null until the walk ends, false once the size step is due, and
		// true after it ran; the first call that finds all three lists empty moves it from null to
		// false and reports one more step.
		if ( filesInActiveFolder.isEmpty() && recordsInActiveFolder.isEmpty() && remainingFolders.isEmpty()) {
			
			if ( hasUpdatedFolderSize == null) {
				
				hasUpdatedFolderSize = false;
				return true;
			}
			else if ( hasUpdatedFolderSize == true) {
				
				return false;
			}
			else {
				System.out.println("error!");
				return false;
			}
		}
		else {
			
			return true;
		}
	}

	@Override
	public void doStep() {
		
		// Checked first so the size pass runs once the walk is over, whatever the lists hold.
		if ( hasUpdatedFolderSize == Boolean.FALSE) {
			
			List<FileObject> topLevelFileStubs = FilesDAO.loadTopLevelFileStubs(session);
			
			for ( FileObject stub : topLevelFileStubs ) {
				
				if ( stub.getIsDir() ) {
					doUpdateFolderSize(stub);
				}
			}
			
			finishOneStepEvent.setValue("Updated folder size");
			finishOneStepEvent.setAdditionalMsg(null);
			// Set so the next hasNextStep returns false and the run ends.
			hasUpdatedFolderSize = true;

		}
		else if ( filesInActiveFolder.isEmpty() && recordsInActiveFolder.isEmpty() ) {
			// Reached only when both lists are empty, so by hasNextStep this queue still holds a
			// folder.
			FileWithFileStub folder = remainingFolders.remove(0);
			
			File[] subFiles = folder.file.listFiles();
			// For a folder that can't be listed the stored children are not loaded either, so none
			// of them are matched or deleted this run.
			if ( subFiles != null ) {
				filesInActiveFolder.addAll(Arrays.asList(subFiles)); 
				recordsInActiveFolder = FilesDAO.loadFilesUnderParentDir(session, folder.fileStub);
			}
			// Inserts made while walking this folder link to its record.
			parentFileStub = folder.fileStub;
			
			String msg = "prepared folder " + folder.file.getAbsolutePath();
			logger.info(msg);
			finishOneStepEvent.setValue(msg);
			String addMsg = "Scanned size:" + FileUtils.byteCountToDisplaySize(scannedSize) + "  Scanned number:" + fileNumber;
			finishOneStepEvent.setAdditionalMsg(addMsg);
		}
		else if ( !filesInActiveFolder.isEmpty() ) {
			
			File file = filesInActiveFolder.remove(0);
			
			// Counted before the insert, so an entry that fails to insert is still in the total.
			fileNumber++;
			if ( file.isFile() ) {
				// Only regular files add to the scanned size; folders add nothing.
				scannedSize += file.length();
			}
			
			FileObject fileStub = searchInRecords(file);
			
			if ( fileStub == null ) {

				try {
					String md5 = null;
					try {
						// A hash is computed only for regular files, whatever the md5 option says;
						// folders and other entries are stored with a null md5.
						if ( Files.isRegularFile(file.toPath()) ) {
							md5 = HashUtil.computeMD5(file);
						}
					} catch ( NoSuchAlgorithmException ex ) {
						logger.error("", ex);
					}
					fileStub = FilesDAO.insertRecord(file.toPath(), rootFolder.toPath(), parentFileStub, session, md5);
				}
				catch ( IOException ex ) {
					// An entry that can't be read gets no record and is left out of this update.
					logger.error("", ex);
					return;
				}
				
				String msg = "inserted new file " + fileStub.toString();
				logger.info(msg);
				finishOneStepEvent.setValue(msg);
				String addMsg = "Scanned size:" + FileUtils.byteCountToDisplaySize(scannedSize) + "  Scanned number:" + fileNumber;
				finishOneStepEvent.setAdditionalMsg(addMsg);
				updatedFileNumber++;

				if ( file.isDirectory() ) {
					
					// A new folder has no stored children, so every entry under it will be
					// inserted when it is opened.
					remainingFolders.add(new FileWithFileStub(file, fileStub));
				}
			}
			else {
				// Removing the match leaves only records with no disk entry, which the last branch
				// deletes.
				recordsInActiveFolder.remove(fileStub);
				
				// Folders are queued even when unchanged, so the whole tree is checked each run.
				if ( file.isDirectory() ) {
					
					remainingFolders.add(new FileWithFileStub(file, fileStub));
				}

				// Compares modification times in milliseconds: disk 2000 against stored 1000
				// updates the record, while an equal or older disk time keeps it.
				if ( file.lastModified() > fileStub.getDateModifed().getTime()) {
					
					FilesDAO.updateRecord(fileStub, file, rootFolder, session);

					String msg = "updated file " + fileStub.toString();
					logger.info(msg);
					finishOneStepEvent.setValue(msg);
					String addMsg = "Scanned size:" + FileUtils.byteCountToDisplaySize(scannedSize) + "  Scanned number:" + fileNumber;
					finishOneStepEvent.setAdditionalMsg(addMsg);
					updatedFileNumber++;
				}
				else {
					
					String msg = "keep file " + fileStub.toString();
					logger.info(msg);
					finishOneStepEvent.setValue(msg);
					String addMsg = "Scanned size:" + FileUtils.byteCountToDisplaySize(scannedSize) + "  Scanned number:" + fileNumber;
					finishOneStepEvent.setAdditionalMsg(addMsg);
				}
			}
		}
		else if ( filesInActiveFolder.isEmpty() && !recordsInActiveFolder.isEmpty() ) {
			
			// Runs only after every disk entry of the folder is matched, so this record has no
			// entry on disk.
			FileObject fileStubToDelete = recordsInActiveFolder.remove(0);
			
			deleteAllSub(fileStubToDelete);
			
			String msg = "deleted file record " + fileStubToDelete.toString();
			logger.info(msg);
			finishOneStepEvent.setValue(msg);
			
			updatedFileNumber++;
		}
	}

	/**
	 * Rebuilds a folder's size bottom-up: it is reset to zero, then each child's size is added
	 * after any child folder is rebuilt. A folder with a 10-byte file and a subfolder holding 5
	 * bytes ends at 15.
	 */
	public void doUpdateFolderSize(FileObject folderFileStub) {
		
		folderFileStub.setFileSize(0L);
		
		List<FileObject> children = FilesDAO.loadFilesUnderParentDir(session, folderFileStub);
		
		for ( FileObject child : children ) {
			
			if ( child.getIsDir() ) {
				
				doUpdateFolderSize(child);
			}
			
			folderFileStub.addFileSize(child.getFileSize());
		}
	}
	
	@Override
	protected FileLogicEvent constructFinishOneStepEvent() {
		return this.finishOneStepEvent;
	}
	
	@Override
	public long getTotalSize() {
		return scannedSize;
	}
	
	@Override
	public int getTotalNumber() {
		return fileNumber;
	}
	
	@Override
	public void doCleanUp() {
		// A null factory means doPrepare failed to connect and no session exists to close.
		if ( factory == null ) {
			return;
		}
		try {
			// Commits every change made during the run; the finally block closes session and
			// factory even when the commit throws.
			session.getTransaction().commit();
		} finally {
			session.close();
			factory.close();
		}
	}
	
	@Override
	public boolean isSuccess () {
		// Reports only that the connection succeeded, not that every entry was stored.
		return factory != null;
	}

	@Override
	public boolean isProgressSupported() {
		return false;
	}
	
	@Override
	public int getProgressPercent() {
		return 0;
	}

	public int getUpdatedFileNumber() {
		return updatedFileNumber;
	}

	
	
	// Utilities
	
	private FileObject searchInRecords(File file) {
		
		for ( FileObject fileStub : recordsInActiveFolder ) {
			
			// A record matches on name and on being a folder, so a file and a folder of the same
			// name are never paired.
			if ( fileStub.getFileName().equals(file.getName()) &&
					fileStub.getIsDir().equals(file.isDirectory()) ) {
				
				return fileStub;	
			}
		}
		
		return null;
	}
	
	/**
	 * Deletes depth-first, children before their parent record.
	 */
	private void deleteAllSub(FileObject fileStub) {
		
		if ( fileStub.getIsDir() ) {
			List<FileObject> subs = FilesDAO.loadFilesUnderParentDir(session, fileStub);
			for ( FileObject sub : subs ) {
				deleteAllSub(sub);
			}
		}
		
		session.delete(fileStub);
	}

	@Override
	public boolean onException(Exception ex) {
		logger.error("", ex);
		return true;
	}
}
