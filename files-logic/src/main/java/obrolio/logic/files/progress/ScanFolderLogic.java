/*
 * Builds the file records of database dbId from scratch by a depth-first walk of rootFolder,
 * storing one entry per doStep, and saves each folder's total size once all of its contents are
 * done. filesQueue holds pending entries, with a folder's children placed at its front, while
 * sizeStack holds one running byte sum per open folder. A finished folder stays in the queue,
 * marked done, so its size is saved when the walk comes back to it. With zip handling on, a .jar
 * or .zip entry switches to the ZIP stage, where a ZipWalkerLogic steps through the archive until
 * it has no steps left. All inserts share one transaction committed in doCleanUp.
 */
package obrolio.logic.files.progress;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;

import obrolio.common.progress.filewalker.FileLogicEvent;
import obrolio.common.progress.filewalker.ZipWalkerLogic;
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

public class ScanFolderLogic extends FileStubLogic {
	
	private	SessionFactory factory;
	private	Session session;
	
	private long scannedSize;
	
	private int fileNumber;
	
	private final File rootFolder;
	private final int dbId;
	
	private LinkedList<FileWrapper> filesQueue;
	private LinkedList<LongWrapper> sizeStack; // LIFO
	/**
	 * Always the top of sizeStack: the sum of the folder currently being filled.
	 */
	private LongWrapper sizeSum;
	
	static private Logger logger = LoggerFactory.getLogger(ScanFolderLogic.class)
			;
	
	private FileLogicEvent startStepEvent = new FileLogicEvent("StartOneStep");
	
	private boolean enableZip = true;
	private boolean enableMd5 = true;
	
	// zipper 
	private ZipWalkerLogic zipLogic;
	/**
	 * Made once per instance in the constructor for the zip walker; failing to create it ends the
	 * process.
	 */
	private Path tempPath;
	@Override
	public boolean onException(Exception ex) {
		logger.error("", ex);
		return true;
	}
	
	private enum STAGE {
		NORMAL, ZIP
	};
	
	private STAGE stage = STAGE.NORMAL;

	
	public ScanFolderLogic(File folder, int dbId, boolean enableZip, boolean enableMd5) {
		
		this.filesQueue = new LinkedList<FileWrapper>();
		this.sizeStack  = new LinkedList<LongWrapper>();
		
		this.rootFolder = folder;
		this.dbId = dbId;
		
		this.enableZip = enableZip;
		this.enableMd5 = enableMd5;
		
		try {
			tempPath = Files.createTempDirectory("mefiles");
		} catch ( IOException ex ) {
			logger.error("", ex);
			System.exit(-1);
		}
	}
	
	/**
	 * parent is the record of the folder holding the entry, null at top level; thisObj is set only
	 * for a folder left in the queue as done.
	 */
	private class FileWrapper {
		
		public File file;
		public FileObject parent;
		public FileObject thisObj;
		public boolean done = false;
		
		public FileWrapper( File file, FileObject theObj) {
			this.file = file;
			this.parent = theObj;
		}
	}
	
	private class LongWrapper {
		
		public long value;
		
		@Override
		public String toString() {
			return String.valueOf(value);
		}
	}
	
	/**
	 * Establish SessionFactory
	 * 
	 */
	
	@Override
	public boolean doPrepare() {
		
		// connecting db
		try {
			// The connection is made here, so a failure leaves factory null and doCleanUp does
			// nothing.
			factory = DBUtils.connect(dbId, true);
		} catch (HibernateException | SchemaUtil.SchemaUnmatchedException ex) {
			logger.error("", ex);
			return false;
		}
		
		scannedSize = 0l;
		fileNumber = 0;
		
		session = factory.openSession();
		session.beginTransaction();
		
		// rootFolder must be a readable directory, since listFiles returns null otherwise.
		for ( File subfile : rootFolder.listFiles() ) {
			
			filesQueue.add(new FileWrapper(subfile, null));
		}

		sizeSum = new LongWrapper();
		// The bottom sum collects the sizes of top-level entries; it is never popped.
		sizeStack.push(sizeSum);
		
		return hasNextStep();
	}

	@Override
	public boolean hasNextStep() {
		if ( stage == null ) return false;
		
		switch ( stage ) {
		case NORMAL:
			if ( filesQueue.isEmpty() ) {
				return false;
			}
			else {
				return true;
			}
		case ZIP:
			// The ZIP stage always asks for another step; doStep itself switches back to NORMAL
			// once the archive is exhausted.
			return true;
		default:
			break;
		}

		return false;
	}

	@Override
	public void doStep() {
		
		switch ( stage ) {
		case NORMAL:
			
			// Peeked, not removed, so a folder can stay in place and be marked done behind its
			// children.
			FileWrapper pair = filesQueue.peek();
			
			startStepEvent.setValue(pair.file.toString());

			String msg = "Scanned size:" + FileUtils.byteCountToDisplaySize(scannedSize) + "  Scanned number:" + fileNumber;
			startStepEvent.setAdditionalMsg(msg);
			
			// put into the database

			FileObject thisFileStub = null;
			
			try {
				String md5 = null;
				if ( enableMd5 ) {
					if ( Files.isRegularFile(pair.file.toPath()) ) {
						try {
							md5 = HashUtil.computeMD5(pair.file);
						} catch ( NoSuchAlgorithmException ex ) {
							logger.error("", ex);
						}
					}
				}
				// An IOException leaves thisFileStub null: the entry is counted and sized but gets
				// no record.
				thisFileStub = FilesDAO.insertRecord(pair.file.toPath(), rootFolder.toPath(), pair.parent, session, md5);
			}
			catch ( IOException ex ) {
				logger.error("", ex);
			}
			
			StringBuilder infoMsg = new StringBuilder("");
			// Adds one because fileNumber is only incremented after the log line.
			infoMsg.append("#").append(fileNumber+1);
			infoMsg.append("\n").append(pair.file.getAbsolutePath());
			logger.info(infoMsg.toString());
			
			fileNumber++;
			
			// A folder whose record failed is not walked, so no child is stored without its parent.
			if ( thisFileStub != null && pair.file.isDirectory() ) {
				
				File[] children = pair.file.listFiles();
				// An empty or unlistable folder falls through and is sized and removed like a
				// file.
				if ( children == null || children.length == 0 ) {
					// don't do anything
				}
				else {

					// Adding in reverse with addFirst keeps listing order: children a, b, c are
					// pushed as c, b, a, so a comes first, and the folder ends up right behind c.
					for ( int index = children.length - 1; index >= 0; index-- ) {
						File subfile = children[index];	
						filesQueue.addFirst(new FileWrapper(subfile, thisFileStub));
					}

					// A fresh sum for this folder collects its children's sizes until it is
					// closed.
					sizeSum = new LongWrapper();
					sizeStack.push(sizeSum);
					
					pair.done = true;
					pair.thisObj = thisFileStub;
					break;
				}
			}
			
			scannedSize += pair.file.length();
			
			if ( enableZip && thisFileStub != null ) {
				if ( pair.file.getName().endsWith(".jar") ||
						pair.file.getName().endsWith(".zip") ) {
					stage = STAGE.ZIP;
					// The archive entry itself still finishes this step below; its contents are
					// walked from the next step on.
					zipLogic = new ZipWalkerLogic(Paths.get(pair.file.toString()), tempPath.toString(), enableZip);
					// The listener gets the archive's record so stored archive contents link to
					// it.
					zipLogic.setZipListener(new ScanZipListener(thisFileStub, session, enableMd5));
				}
			}

			filesQueue.remove();
			// Adds the entry to the sum of the folder it sits in.
			sizeSum.value += pair.file.length();

			// move the size
			while ( true ) {
				FileWrapper lookahead = filesQueue.peek();

				if ( lookahead != null && lookahead.done == true ) {
					LongWrapper sizeLen = sizeStack.pop();
					sizeSum = sizeStack.peek();
					sizeSum.value += sizeLen.value;
					
					lookahead.thisObj.setFileSize(sizeLen.value);
					session.save(lookahead.thisObj);
					
					// References are dropped so finished entries no longer hold files or records.
					lookahead.parent = null;
					lookahead.file = null;
					lookahead.thisObj = null;
					filesQueue.remove();
				}
				else break;
			}
			
			// clean up
			pair.parent = null;
			pair.file = null;
			
			break;
		case ZIP:
			// Exceptions inside the archive are logged and the walk carries on with its next step.
			if ( zipLogic.hasNextStep() ) {
				try {
					zipLogic.step();
				} catch ( Exception ex ) {
					logger.error("", ex);
				}
			}
			else {
				// This step only switches back to NORMAL; the next queued entry waits for the
				// following step.
				stage = STAGE.NORMAL;
			}
			
		default:
			break;
		}

	}

	@Override
	public long getTotalSize() {
		return this.scannedSize;
	}
	
	@Override
	public int getTotalNumber() {
		return this.fileNumber;
	}

	@Override
	public boolean isSuccess() {
		return factory != null;
	}

	@Override
	protected FileLogicEvent constructStartOneStepEvent() {
		
		if ( stage == STAGE.ZIP ) {
			// While walking an archive, start events come from the zip walker instead of this
			// logic.
			return zipLogic.constructStartOneStepEvent();
		}
		
		return startStepEvent;
	}
	
	@Override
	public void doCleanUp() {
		if ( factory == null ) {
			return;
		}
		// Commits every record inserted during the run before closing.
		session.getTransaction().commit();
		session.close();
		
		factory.close();
	}

	@Override
	public boolean isProgressSupported() {
		return false;
	}

	@Override
	public int getProgressPercent() {
		return 0;
	}
}
