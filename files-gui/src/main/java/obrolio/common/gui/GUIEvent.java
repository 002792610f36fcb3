package obrolio.common.gui;

/**
 * What a window part tells its listener: who sent it, a name and a value.
 */
public class GUIEvent {

	private final Object source;
	private final String eventName;
	private final Object value;

	public GUIEvent(Object source, String eventName, Object value) {
		this.source = source;
		this.eventName = eventName;
		this.value = value;
	}

	public Object getSource() {
		return source;
	}

	public String getEventName() {
		return eventName;
	}

	public Object getValue() {
		return value;
	}
}
