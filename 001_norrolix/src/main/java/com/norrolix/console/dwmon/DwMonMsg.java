package com.norrolix.console.dwmon;

/**
 * One message taken from the monitor; the native side builds it through the constructor. A
 * negative returnCode means no message; msgFlag is 1 while more messages follow.
 */
public class DwMonMsg {
	private int returnCode;
	private String msg;
	private int msgFlag;

	public DwMonMsg(int returnCode, String msg, int msgFlag) {
		this.returnCode = returnCode;
		this.msg = msg;
		this.msgFlag = msgFlag;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public String getMsg() {
		return msg;
	}

	public int getMsgFlag() {
		return msgFlag;
	}
}
