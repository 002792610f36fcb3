package obrolio.common.progress;

import java.util.ArrayList;
import java.util.List;

/**
 * A job run as steps: prepare, every step while there is one, then clean up. Listeners hear the
 * events that the subclass constructs; a null event is not sent.
 */
public abstract class Logic {

	private final List<LogicListener> listeners = new ArrayList<>();

	private volatile boolean cancelled = false;

	public abstract boolean doPrepare();

	public abstract boolean hasNextStep();

	public abstract void doStep();

	public abstract void doCleanUp();

	public abstract boolean isSuccess();

	public abstract boolean isProgressSupported();

	public abstract int getProgressPercent();

	/**
	 * Returns true to go on with the next step.
	 */
	public abstract boolean onException(Exception ex);

	protected LogicEvent constructStartPreparingEvent() {
		return null;
	}

	protected LogicEvent constructFinishPreparingEvent() {
		return null;
	}

	protected LogicEvent constructStartOneStepEvent() {
		return null;
	}

	protected LogicEvent constructFinishOneStepEvent() {
		return null;
	}

	public void addIEventNotifier(LogicListener eventNotifier) {
		listeners.add(eventNotifier);
	}

	/**
	 * Stops the run before its next step; clean-up still runs.
	 */
	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Runs prepare, every step and clean-up in the calling thread.
	 */
	public void run() {
		try {
			send(constructStartPreparingEvent());
			boolean hasStep = doPrepare();
			send(constructFinishPreparingEvent());
			while (hasStep && !cancelled && hasNextStep()) {
				send(constructStartOneStepEvent());
				try {
					doStep();
				} catch (Exception ex) {
					if (!onException(ex)) {
						break;
					}
				}
				send(constructFinishOneStepEvent());
			}
		} finally {
			doCleanUp();
		}
	}

	private void send(LogicEvent event) {
		if (event != null) {
			for (LogicListener listener : listeners) {
				listener.onEvent(event);
			}
		}
	}
}
