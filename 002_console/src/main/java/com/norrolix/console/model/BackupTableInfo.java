/*
 * Carries one table's schema, user, tablespace and table names, together with its type code, its
 * meta version, the count in bidxNum and three SQL texts. All are plain mutable fields with no
 * checks, so strings are null and numbers zero until a setter runs.
 */
package com.norrolix.console.model;

/**
 * The table a table-range backup set holds, with the SQL that recreates it.
 */
public class BackupTableInfo {
	private int metaVersion;
	private String schemaName;
	private String userName;
	private String tsName;
	private String tableName;
	/**
	 * A numeric code. Table.getTableTypeText is the shown way to turn such a code into text, and
	 * it falls back to the number itself when no message exists.
	 */
	private int tableType;
	/**
	 * Only stored here; nothing in this class ties the count to the SQL texts.
	 */
	private int bidxNum;
	private String initSql;
	private String dconsSql;
	private String didxSql;

	public int getMetaVersion() {
		return metaVersion;
	}

	public void setMetaVersion(int metaVersion) {
		this.metaVersion = metaVersion;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTsName() {
		return tsName;
	}

	public void setTsName(String tsName) {
		this.tsName = tsName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public int getTableType() {
		return tableType;
	}

	public void setTableType(int tableType) {
		this.tableType = tableType;
	}

	public int getBidxNum() {
		return bidxNum;
	}

	public void setBidxNum(int bidxNum) {
		this.bidxNum = bidxNum;
	}

	public String getInitSql() {
		return initSql;
	}

	public void setInitSql(String initSql) {
		this.initSql = initSql;
	}

	public String getDconsSql() {
		return dconsSql;
	}

	public void setDconsSql(String dconsSql) {
		this.dconsSql = dconsSql;
	}

	public String getDidxSql() {
		return didxSql;
	}

	public void setDidxSql(String didxSql) {
		this.didxSql = didxSql;
	}

}
