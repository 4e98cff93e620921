/*
 * A plain mutable holder for the properties of a database as described by a backup: system path,
 * three magic numbers, page, extent and log page sizes, charset, data and system versions, several
 * flags, redo-log encryption and external cipher and hash identifiers, and a mode value. It has no
 * logic or checks. Each getter returns exactly what its setter last stored, or the Java default
 * (0, false or null) if the setter was never called.
 */
package com.norrolix.console.model;

public class BackupDbInfo {
	private String systemPath;
	private long dbMagic;
	private long permanentMagic;
	private long srcDbMagic;
	/**
	 * These settings are kept as int, not boolean, so any number a caller stores is returned
	 * unchanged, and callers compare numeric values.
	 */
	private int racNode;
	private int pageCheck;
	private int lengthInChar;
	private int useNewHash;
	private int pageSize;
	private int extentSize;
	private boolean caseSensitive;
	private int logPageSize;
	private int charset;
	private String dataVersion;
	private String sysVersion;
	private boolean enablePolicy;
	private boolean archFlag;
	private int blandPadMode;
	
	/**
	 * The underscore names carry into the accessors (getRlog_encrypt, setExternal_cipher_id and so
	 * on), so callers must use those exact spellings, while the setter parameters use camelCase.
	 */
	private int rlog_encrypt;
	private long external_cipher_id;
	private String external_cipher_name;
	private long external_hash_id;
	private String external_hash_name;
	
	private boolean crcCheck;
	
	private int sysMode;

	public String getSystemPath() {
		return systemPath;
	}

	public void setSystemPath(String systemPath) {
		this.systemPath = systemPath;
	}

	public long getDbMagic() {
		return dbMagic;
	}

	public void setDbMagic(long dbMagic) {
		this.dbMagic = dbMagic;
	}

	public long getPermanentMagic() {
		return permanentMagic;
	}

	public void setPermanentMagic(long permanentMagic) {
		this.permanentMagic = permanentMagic;
	}

	public long getSrcDbMagic() {
		return srcDbMagic;
	}

	public void setSrcDbMagic(long srcDbMagic) {
		this.srcDbMagic = srcDbMagic;
	}

	
	
	public int getRacNode() {
		return racNode;
	}

	public void setRacNode(int racNode) {
		this.racNode = racNode;
	}

	public int getPageCheck() {
		return pageCheck;
	}

	public void setPageCheck(int pageCheck) {
		this.pageCheck = pageCheck;
	}

	public int getLengthInChar() {
		return lengthInChar;
	}

	public void setLengthInChar(int lengthInChar) {
		this.lengthInChar = lengthInChar;
	}

	public int getUseNewHash() {
		return useNewHash;
	}

	public void setUseNewHash(int useNewHash) {
		this.useNewHash = useNewHash;
	}

	public int getCharset() {
		return charset;
	}

	public void setCharset(int charset) {
		this.charset = charset;
	}
	

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getExtentSize() {
		return extentSize;
	}

	public void setExtentSize(int extentSize) {
		this.extentSize = extentSize;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public int getLogPageSize() {
		return logPageSize;
	}

	public void setLogPageSize(int logPageSize) {
		this.logPageSize = logPageSize;
	}

	public String getDataVersion() {
		return dataVersion;
	}

	public void setDataVersion(String dataVersion) {
		this.dataVersion = dataVersion;
	}

	public String getSysVersion() {
		return sysVersion;
	}

	public void setSysVersion(String sysVersion) {
		this.sysVersion = sysVersion;
	}

	public boolean isEnablePolicy() {
		return enablePolicy;
	}

	public void setEnablePolicy(boolean enablePolicy) {
		this.enablePolicy = enablePolicy;
	}

	public boolean isArchFlag() {
		return archFlag;
	}

	public void setArchFlag(boolean archFlag) {
		this.archFlag = archFlag;
	}

	/**
	 * The setter assigns without this. because its parameter name (rlogEncrypt) differs from the
	 * field name; the same pattern holds for the external cipher and hash accessors.
	 */
	public int getRlog_encrypt() {
		return rlog_encrypt;
	}

	public void setRlog_encrypt(int rlogEncrypt) {
		rlog_encrypt = rlogEncrypt;
	}

	public long getExternal_cipher_id() {
		return external_cipher_id;
	}

	public void setExternal_cipher_id(long externalCipherId) {
		external_cipher_id = externalCipherId;
	}

	public String getExternal_cipher_name() {
		return external_cipher_name;
	}

	public void setExternal_cipher_name(String externalCipherName) {
		external_cipher_name = externalCipherName;
	}

	public long getExternal_hash_id() {
		return external_hash_id;
	}

	public void setExternal_hash_id(long externalHashId) {
		external_hash_id = externalHashId;
	}

	public String getExternal_hash_name() {
		return external_hash_name;
	}

	public void setExternal_hash_name(String externalHashName) {
		external_hash_name = externalHashName;
	}

	public void setBlandPadMode(int blandPadMode) {
		this.blandPadMode = blandPadMode;
	}

	public int getBlandPadMode() {
		return blandPadMode;
	}

	public boolean isCrcCheck() {
		return crcCheck;
	}

	public void setCrcCheck(boolean crcCheck) {
		this.crcCheck = crcCheck;
	}

	public int getSysMode() {
		return sysMode;
	}

	public void setSysMode(int sysMode) {
		this.sysMode = sysMode;
	}
}
