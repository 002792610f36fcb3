/*
 * Base for panes that show a Logic's progress: runLogic registers the pane as the logic's listener
 * and runs it on a daemon thread, while onEvent hands each event to handleEventOnGThread on the FX
 * thread. When run returns or throws, the listener gets a cancel or finish event on the FX thread
 * with the logic as value. Subclasses only render events.
 */
package obrolio.common.gui.progress;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import obrolio.common.gui.GUIEvent;
import obrolio.common.gui.GUIListener;
import obrolio.common.progress.Logic;
import obrolio.common.progress.LogicEvent;
import obrolio.common.progress.LogicListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a Logic on a background thread and shows its events on the FX thread. When the run has
 * ended, clean-up included, it dispatches "finish", or "cancel" after cancelLogic or a failure.
 */
public abstract class ProgressPane extends VBox implements LogicListener {

	private static final Logger logger = LoggerFactory.getLogger(ProgressPane.class);

	protected Label output = new Label();
	protected Label additionLabel = new Label();
	private final GUIListener listener;
	private Logic logic;

	public ProgressPane(GUIListener listener) {
		super(5);
		this.listener = listener;
		setPadding(new Insets(10));
		getChildren().addAll(output, additionLabel);
	}

	public void runLogic(Logic logic) {
		this.logic = logic;
		logic.addIEventNotifier(this);
		Thread thread = new Thread(() -> {
			boolean failed = false;
			try {
				logic.run();
			} catch (RuntimeException ex) {
				logger.error("", ex);
				failed = true;
			}
			// A thrown RuntimeException, a cancel or an unsuccessful run all give cancel; only a
			// clean successful run gives finish.
			String eventName = failed || logic.isCancelled() || !logic.isSuccess() ? "cancel" : "finish";
			Platform.runLater(() -> listener.dispatch(new GUIEvent(this, eventName, logic)));
		});
		// Daemon, so a running logic does not keep the JVM alive at exit.
		thread.setDaemon(true);
		thread.start();
	}

	public void cancelLogic() {
		if (logic != null) {
			logic.cancel();
		}
	}

	@Override
	public void onEvent(LogicEvent event) {
		Platform.runLater(() -> handleEventOnGThread(event));
	}

	public abstract void handleEventOnGThread(LogicEvent event);
}
