package com.norrolix.floader;

/**
 * One column binding kept by DataConvertor until sendRows. data is the column's value array (or
 * a ByteBuffer for a direct binding).
 */
public class BindItem {
	private int colpos;
	private int type;
	private Object data;
	private String datefmt;
	private int maxlen;
	private int[] ind_len;
	private boolean direct;

	public BindItem(int colpos, int type, Object data, String datefmt, int maxlen, int[] ind_len) {
		this(colpos, type, data, datefmt, maxlen, ind_len, false);
	}

	public BindItem(int colpos, int type, Object data, String datefmt, int maxlen, int[] ind_len, boolean direct) {
		this.colpos = colpos;
		this.type = type;
		this.data = data;
		this.datefmt = datefmt;
		this.maxlen = maxlen;
		this.ind_len = ind_len;
		this.direct = direct;
	}

	public boolean isDirect() {
		return direct;
	}

	public int getColpos() {
		return colpos;
	}

	public int getType() {
		return type;
	}

	public String getDatefmt() {
		return datefmt;
	}

	public Object getData() {
		return data;
	}

	public int getMaxlen() {
		return maxlen;
	}

	public int[] getInd_len() {
		return ind_len;
	}
}
