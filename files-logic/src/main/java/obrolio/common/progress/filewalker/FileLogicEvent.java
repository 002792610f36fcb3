package obrolio.common.progress.filewalker;

import obrolio.common.progress.LogicEvent;

/**
 * An event of a file walk: the value names the entry, the additional message says how far the
 * walk is.
 */
public class FileLogicEvent extends LogicEvent {

	private String additionalMsg;

	public FileLogicEvent(String name) {
		super(name);
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getAdditionalMsg() {
		return additionalMsg;
	}

	public void setAdditionalMsg(String additionalMsg) {
		this.additionalMsg = additionalMsg;
	}
}
