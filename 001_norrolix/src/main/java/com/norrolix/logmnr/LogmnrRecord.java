package com.norrolix.logmnr;

/** One redo record returned by LogmnrDll.getData; the native side builds it through the constructor. */
public class LogmnrRecord {
	private long scn;
	private String operation;
	private String tableName;
	private String sqlRedo;

	public LogmnrRecord(long scn, String operation, String tableName, String sqlRedo) {
		this.scn = scn;
		this.operation = operation;
		this.tableName = tableName;
		this.sqlRedo = sqlRedo;
	}

	public long getScn() {
		return scn;
	}

	public String getOperation() {
		return operation;
	}

	public String getTableName() {
		return tableName;
	}

	public String getSqlRedo() {
		return sqlRedo;
	}
}
