package obrolio.common.progress;

/**
 * Told of each event that a Logic sends.
 */
public interface LogicListener {
	void onEvent(LogicEvent event);
}
