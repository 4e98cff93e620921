package com.norrolix.tool.model;

/**
 * One parameter of an ini file, or one row of a multi-column section (dmllog.ini, dmrep.ini) with
 * its columns in name and col2..col6. descEng is the String.format pattern of the item's line in
 * the file, holding "% -10d " where the value goes.
 */
public class IniItem implements Cloneable {
	public String name;
	public String value;
	public String valueDef;
	public String desc;
	public String descEng;
	/**
	 * The value editor and check: 0 text (length minValid..maxValid), 1 number (minValid..maxValid),
	 * 2 directory, 3 file, 4..11 choice lists, 12 IP address.
	 */
	public int controlType;
	public String minValid;
	public String maxValid;
	public String old_value;
	public String col2;
	public String col3;
	public String col4;
	public String col5;
	public String col6;
	/** The category text (dm.ini only). */
	public String category;
	/** 0 for a parameter read only at startup, 1 for one the server can change while running (dm.ini only). */
	public int paramType;
	/** A note on the parameter (dm.ini only). */
	public String remark;

	public IniItem(String name, String valueDef, String desc, int controlType, String minValid, String maxValid,
			String descEng) {
		this.name = name;
		this.valueDef = valueDef;
		this.desc = desc;
		this.controlType = controlType;
		this.minValid = minValid;
		this.maxValid = maxValid;
		this.descEng = descEng;
	}

	public IniItem(String name, String valueDef, String desc, int controlType, String minValid, String maxValid,
			String descEng, String category, int paramType, String remark) {
		this(name, valueDef, desc, controlType, minValid, maxValid, descEng);
		this.category = category;
		this.paramType = paramType;
		this.remark = remark;
	}

	public IniItem(String name, String col2, String col3, String col4, String col5, String col6, int controlType) {
		this.name = name;
		this.col2 = col2;
		this.col3 = col3;
		this.col4 = col4;
		this.col5 = col5;
		this.col6 = col6;
		this.controlType = controlType;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getCategory() {
		return category;
	}

	public IniItem clone() {
		try {
			return (IniItem) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The name, which is what tree nodes show and compare. */
	public String toString() {
		return name;
	}
}
