package obrolio.common.progress;

/**
 * What a Logic reports while it runs: a name and a value.
 */
public class LogicEvent {

	private final String eventName;
	protected Object value;

	public LogicEvent(String eventName) {
		this.eventName = eventName;
	}

	public String getEventName() {
		return eventName;
	}

	public Object getValue() {
		return value;
	}
}
