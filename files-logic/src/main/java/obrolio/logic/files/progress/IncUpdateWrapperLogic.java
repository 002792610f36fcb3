/*
 * Runs an incremental update on a copy of a file root's database and then puts the copy in its
 * place, as seven numbered steps, one per doStep. In order they delete any old temp database (id
 * 0), copy the root's database to it, run an IncUpdateFolderLogic on id 0 to the end, save the
 * scanned count and size on the FileRoot through the given sessionFactory, delete the original,
 * copy the temp back, and delete the temp. A failing file step sets terminate, which stops the
 * remaining steps and makes isSuccess false; a failure saving the FileRoot is only logged.
 */
package obrolio.logic.files.progress;

import java.io.File;
import java.io.IOException;

import obrolio.common.progress.LogicListener;
import obrolio.common.progress.filewalker.FileLogicEvent;
import obrolio.logic.files.utils.DBUtils;
import obrolio.model.files.FileRoot;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

public class IncUpdateWrapperLogic extends FileStubLogic {
	
	private File rootFolder;
	
	private Integer fileRootId;
	private FileRoot fileRoot;
	
	private int stepCount;
	
	/**
	 * Must equal the number of cases handled in doStep and constructStartOneStepEvent.
	 */
	final private int TOTOAL_STEP = 7;
	
	private boolean terminate;
	
	private long totalSize = 0;
	private int totalNumber = 0;
	
	private File originDBFolder;
	private File tempDBFolder;
	
	private IncUpdateFolderLogic updateFolderlogic;

	static private Logger logger = Logger.getLogger(IncUpdateWrapperLogic.class);

	private final FileLogicEvent startOneStepEvent = new FileLogicEvent("StartOneStep");
	
	private SessionFactory sessionFactory;
	
	public IncUpdateWrapperLogic(FileRoot fileRoot, File rootFolder, SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
		this.fileRoot = fileRoot;
		
		this.fileRootId = fileRoot.getDbid();
		this.rootFolder = rootFolder;
		
		// The inner logic always works on database id 0, the temp copy made in step 2.
		this.updateFolderlogic = new IncUpdateFolderLogic(rootFolder, 0);
	}
	
	@Override
	public void addIEventNotifier(LogicListener eventNotifier) {
		
		super.addIEventNotifier(eventNotifier);
		// Listeners are passed on so the inner walk's events reach the same notifiers.
		updateFolderlogic.addIEventNotifier(eventNotifier);
	}
	
	@Override
	public boolean doPrepare() {
		
		// Resetting here lets the same object be prepared and run again.
		this.stepCount = 1;
		this.terminate = false;
		
		originDBFolder = new File(DBUtils.getDBFile(fileRootId));
		tempDBFolder = new File(DBUtils.getDBFile(0));
		
		return true;
	}

	@Override
	public boolean hasNextStep() {
		
		return !terminate && this.stepCount <= TOTOAL_STEP;
	}

	@Override
	public void doStep() {
		
		switch ( stepCount ) {
		case 1:
			
			try {
				// delete the temp db (db id 0)
				if ( tempDBFolder.exists() ) {
					FileUtils.forceDelete(tempDBFolder);
				}
			} catch ( IOException ex ) {
				logger.error("delete temp dir error", ex);
				terminate = true;
			}
			break;
			
		case 2:
			
			// copy the db of the chosen file root to the temp db
			try {
				FileUtils.copyFile(originDBFolder, tempDBFolder);
			} catch ( IOException ex ) {
				logger.error("copy dir error", ex);
				terminate = true;
			}
			break;
			
		case 3:
			
			// update chosen file root in the temp db
			updateFolderlogic.run();
			
			// The inner logic counts as failed only when it could not connect.
			terminate = !updateFolderlogic.isSuccess();
			
			// Totals are read after the inner run so step 4 can store them.
			totalNumber = updateFolderlogic.getTotalNumber();
			totalSize = updateFolderlogic.getTotalSize();
			break;
		case 4:
			
			// This session comes from the supplied sessionFactory, not from the temp database.
			Session session = sessionFactory.openSession();
			session.beginTransaction();
			
			// update fileRoot
			// set number and size of file root
			try {
				fileRoot.setFileNumber(totalNumber);
				fileRoot.setUsedSize(totalSize);
				
				session.update(fileRoot);
				session.getTransaction().commit();
			} catch ( Exception ex ) {
				logger.error("Updating existing FileRoot error", ex);
			} finally {
				session.close();
			}
			
			break;
			
		case 5:
			
			
			// delete the db
			try {
				// From here on, if step 6 fails, terminate stops step 7, so the updated data is
				// left only in the temp copy.
				FileUtils.forceDelete(originDBFolder);
			} catch ( IOException ex ) {
				logger.error("fatal error when deleting db folder", ex);
				terminate = true;
			}
			break;
		case 6:
			
			
			// copy the temp db back to the origin db
			try {
				FileUtils.copyFile(tempDBFolder, originDBFolder);
			} catch ( IOException ex ) {
				logger.error("fatal error when copying to db folder", ex);
				terminate = true;
			}
			break;
		case 7:
			
			// delete the temp db
			try {
				FileUtils.forceDelete(tempDBFolder);
			} catch ( IOException ex ) {
				logger.error("error deleting temp db folder", ex);
				terminate = true;
			}
			
			break;
		}
		
		// Advances even after a failure; hasNextStep then stops on terminate.
		stepCount++;
	}

	@Override
	public boolean isSuccess () {
		return !terminate;
	}
	
	@Override
	public void doCleanUp() {
	}

	@Override
	public boolean isProgressSupported() {
		return false;
	}
	
	@Override
	public int getProgressPercent() {
		return 0;
	}

	@Override
	public long getTotalSize() {
		return this.totalSize;
	}

	@Override
	public int getTotalNumber() {
		return this.totalNumber;
	}

	@Override
	protected FileLogicEvent constructStartOneStepEvent() {
		
		// The label follows stepCount, which doStep only advances at its end.
		switch ( stepCount ) {
		case 1:
			startOneStepEvent.setValue("Delete temp db dir");
			break;
		case 2:
			startOneStepEvent.setValue("Establish temp db dir");
			break;
		case 3:
			startOneStepEvent.setValue("Update temp db");
			break;
		case 4:
			startOneStepEvent.setValue("Update FileRoot record");
			break;
		case 5:
			startOneStepEvent.setValue("Delete origin db dir");
			break;
		case 6:
			startOneStepEvent.setValue("Copy to origin db dir");
			break;
		case 7:
			startOneStepEvent.setValue("Clean up temp db dir");
			break;
		default:
			break;
		}
		
		return startOneStepEvent;
	}

	@Override
	public boolean onException(Exception ex) {
		logger.error("", ex);
		return true;
	}
}
