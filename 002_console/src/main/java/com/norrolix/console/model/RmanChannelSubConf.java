package com.norrolix.console.model;

/**
 * One setting of an RMAN channel: its channel number, the kind of setting (ENABLE, DISABLE,
 * FORMAT, ...) and up to two values.
 */
public class RmanChannelSubConf {
	private String channelNumber;
	private String type;
	private String strValue;
	private String strValue2;

	public String getChannelNumber() {
		return channelNumber;
	}

	public void setChannelNumber(String channelNumber) {
		this.channelNumber = channelNumber;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStrValue() {
		return strValue;
	}

	public void setStrValue(String strValue) {
		this.strValue = strValue;
	}

	public String getStrValue2() {
		return strValue2;
	}

	public void setStrValue2(String strValue2) {
		this.strValue2 = strValue2;
	}

}
