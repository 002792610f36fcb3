/*
 * Progress pane for folder scans that copies each step's file message and extra message into the
 * inherited output and additional labels. It runs on the GUI thread and ignores any event name
 * other than the two step events.
 */
package obrolio.gui.files;

import obrolio.common.gui.GUIListener;
import obrolio.common.gui.progress.ProgressPane;
import obrolio.common.progress.LogicEvent;
import obrolio.common.progress.filewalker.FileLogicEvent;

public class ScanFolderPane extends ProgressPane {

	public ScanFolderPane(GUIListener processor) {
		super(processor);
	}

	@Override
	public void handleEventOnGThread(LogicEvent event) {
		if(event.getEventName().equals("StartOneStep")) {
			String msg = (String) event.getValue();
			if(msg != null) output.setText(msg);
			
			// Events named StartOneStep must be FileLogicEvents, or this cast throws.
			msg = ((FileLogicEvent)event).getAdditionalMsg();
			if(msg != null) additionLabel.setText(msg);
		} else if(event.getEventName().equals("FinishOneStep")) {
			// Unlike the start branch, null values here are written straight into the labels.
			String fileToProcess = (String) event.getValue();
			output.setText(fileToProcess);
			additionLabel.setText( ((FileLogicEvent)event).getAdditionalMsg() );
		}
	}

}
