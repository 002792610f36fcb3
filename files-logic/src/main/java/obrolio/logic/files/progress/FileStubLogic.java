/*
 * Base for the file walkers here: both preparing events are null, and each subclass must report
 * how many entries it scanned and their byte size.
 */
package obrolio.logic.files.progress;

import obrolio.common.progress.Logic;
import obrolio.common.progress.filewalker.FileLogicEvent;

public abstract class FileStubLogic extends Logic {

	@Override
	protected FileLogicEvent constructStartPreparingEvent() {
		return null;
	}

	@Override
	protected FileLogicEvent constructFinishPreparingEvent() {
		return null;
	}
	
	abstract public int getTotalNumber();

	abstract public long getTotalSize();
}
