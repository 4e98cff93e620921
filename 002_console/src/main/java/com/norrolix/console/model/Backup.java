/*
 * Holds one backup's settings and header values as plain mutable fields, none of them checked by
 * its setter. Three methods turn numeric codes into localized text through Messages, and one
 * passes the table type on to Table. Identity depends only on backupPath and the site's IP, so two
 * objects with different header values but the same path and site are equal. That matters once a
 * Backup is stored in a set or used as a map key. Strings, arrays and lists start as null and
 * numbers as zero until a setter runs.
 */
package com.norrolix.console.model;

import com.norrolix.common.i18n.Messages;

import java.util.List;
import java.util.Objects;

/**
 * One backup of the backup library, as listed from the search directories or an MPP site. The
 * first fields describe a new backup; the others are read from the backup's header: the _db fields
 * for a database backup (range 1), the _ts fields for a tablespace (2), the table fields for a table
 * (3). timeSeq groups the backups an MPP backup made on its sites.
 */
public class Backup {
	private String backupName;
	/**
	 * getBackupTypeText reads this code: 0 and 1 have their own texts, and every other value,
	 * negatives included, shows as B-tree.
	 */
	private int backupType;
	private int maxSize;
	private String backupPath;
	/**
	 * The setter stores the array itself and the getter returns it, so a caller who changes an
	 * element changes this backup too.
	 */
	private String[] basePaths;
	private boolean compressed;
	private int compressedLevel;
	private int encryptType;
	private String password;
	private String encryptName;
	private String para_path;
	private String backupDesc;
	private String defaultBackupDir;
	/**
	 * When this is null, siteIp() yields null, and equals and hashCode treat the backup as local.
	 */
	private MppSiteConfig mppSiteConfig;
	private String timeSeq;
	private String sig;
	private int ver;
	private String dbName;
	private int dbMagic;
	private int backupRange;
	/**
	 * getBackupLevelText shows only 1 as offline; 0 and any other value show as online.
	 */
	private int backupLevel;
	private long backupLsn;
	private String backupTime;
	private int backupFilNum;
	private int pageSize;
	private int extentSize;
	private boolean caseSensitive;
	private int logPageSize;
	private int charset;
	private int dbVersion;
	private String sysVersion;
	private boolean enablePolicy;
	private int hpc_mode;
	private boolean page_check;
	private boolean length_in_char;
	private boolean archFlag_db;
	/**
	 * getParallel_typeText shows only 0 as serial; any other value shows as parallel.
	 */
	private int parallel_type;
	private int db_fil_num_db;
	private long baseLsn;
	private String baseBackupName;
	private boolean withoutLog;
	private long startLsn;
	private long backupLsn_db;
	private int tsid;
	private String tsName;
	private int db_fil_num_ts;
	private boolean archFlag_ts;
	private long backupLsn_ts;
	private String schName;
	private String tabName;
	/**
	 * The text comes from Table.getTableTypeText, which falls back to the plain number for a code
	 * that has no message.
	 */
	private int tabType;
	private int tabVersion;
	private boolean init_sql_flag;
	private String init_sql;
	/**
	 * Stored by reference and null until set; callers must allow for a null list.
	 */
	private List<BackupDbFile> backupDbFiles;

	public String getBackupName() {
		return backupName;
	}

	public void setBackupName(String backupName) {
		this.backupName = backupName;
	}

	public int getBackupType() {
		return backupType;
	}

	public void setBackupType(int backupType) {
		this.backupType = backupType;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public String getBackupPath() {
		return backupPath;
	}

	public void setBackupPath(String backupPath) {
		this.backupPath = backupPath;
	}

	public String[] getBasePaths() {
		return basePaths;
	}

	public void setBasePaths(String[] basePaths) {
		this.basePaths = basePaths;
	}

	public boolean isCompressed() {
		return compressed;
	}

	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}

	public int getCompressedLevel() {
		return compressedLevel;
	}

	public void setCompressedLevel(int compressedLevel) {
		this.compressedLevel = compressedLevel;
	}

	public int getEncryptType() {
		return encryptType;
	}

	public void setEncryptType(int encryptType) {
		this.encryptType = encryptType;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEncryptName() {
		return encryptName;
	}

	public void setEncryptName(String encryptName) {
		this.encryptName = encryptName;
	}

	public String getPara_path() {
		return para_path;
	}

	public void setPara_path(String para_path) {
		this.para_path = para_path;
	}

	public String getBackupDesc() {
		return backupDesc;
	}

	public void setBackupDesc(String backupDesc) {
		this.backupDesc = backupDesc;
	}

	public String getDefaultBackupDir() {
		return defaultBackupDir;
	}

	public void setDefaultBackupDir(String defaultBackupDir) {
		this.defaultBackupDir = defaultBackupDir;
	}

	public MppSiteConfig getMppSiteConfig() {
		return mppSiteConfig;
	}

	public void setMppSiteConfig(MppSiteConfig mppSiteConfig) {
		this.mppSiteConfig = mppSiteConfig;
	}

	public String getTimeSeq() {
		return timeSeq;
	}

	public void setTimeSeq(String timeSeq) {
		this.timeSeq = timeSeq;
	}

	public String getSig() {
		return sig;
	}

	public void setSig(String sig) {
		this.sig = sig;
	}

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public int getDbMagic() {
		return dbMagic;
	}

	public void setDbMagic(int dbMagic) {
		this.dbMagic = dbMagic;
	}

	public int getBackupRange() {
		return backupRange;
	}

	public void setBackupRange(int backupRange) {
		this.backupRange = backupRange;
	}

	public int getBackupLevel() {
		return backupLevel;
	}

	public void setBackupLevel(int backupLevel) {
		this.backupLevel = backupLevel;
	}

	public long getBackupLsn() {
		return backupLsn;
	}

	public void setBackupLsn(long backupLsn) {
		this.backupLsn = backupLsn;
	}

	public String getBackupTime() {
		return backupTime;
	}

	public void setBackupTime(String backupTime) {
		this.backupTime = backupTime;
	}

	public int getBackupFilNum() {
		return backupFilNum;
	}

	public void setBackupFilNum(int backupFilNum) {
		this.backupFilNum = backupFilNum;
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

	public int getCharset() {
		return charset;
	}

	public void setCharset(int charset) {
		this.charset = charset;
	}

	public int getDbVersion() {
		return dbVersion;
	}

	public void setDbVersion(int dbVersion) {
		this.dbVersion = dbVersion;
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

	public int getHpc_mode() {
		return hpc_mode;
	}

	public void setHpc_mode(int hpc_mode) {
		this.hpc_mode = hpc_mode;
	}

	public boolean isPage_check() {
		return page_check;
	}

	public void setPage_check(boolean page_check) {
		this.page_check = page_check;
	}

	public boolean isLength_in_char() {
		return length_in_char;
	}

	public void setLength_in_char(boolean length_in_char) {
		this.length_in_char = length_in_char;
	}

	public boolean isArchFlag_db() {
		return archFlag_db;
	}

	public void setArchFlag_db(boolean archFlag_db) {
		this.archFlag_db = archFlag_db;
	}

	public int getParallel_type() {
		return parallel_type;
	}

	public void setParallel_type(int parallel_type) {
		this.parallel_type = parallel_type;
	}

	public int getDb_fil_num_db() {
		return db_fil_num_db;
	}

	public void setDb_fil_num_db(int db_fil_num_db) {
		this.db_fil_num_db = db_fil_num_db;
	}

	public long getBaseLsn() {
		return baseLsn;
	}

	public void setBaseLsn(long baseLsn) {
		this.baseLsn = baseLsn;
	}

	public String getBaseBackupName() {
		return baseBackupName;
	}

	public void setBaseBackupName(String baseBackupName) {
		this.baseBackupName = baseBackupName;
	}

	public boolean isWithoutLog() {
		return withoutLog;
	}

	public void setWithoutLog(boolean withoutLog) {
		this.withoutLog = withoutLog;
	}

	public long getStartLsn() {
		return startLsn;
	}

	public void setStartLsn(long startLsn) {
		this.startLsn = startLsn;
	}

	public long getBackupLsn_db() {
		return backupLsn_db;
	}

	public void setBackupLsn_db(long backupLsn_db) {
		this.backupLsn_db = backupLsn_db;
	}

	public int getTsid() {
		return tsid;
	}

	public void setTsid(int tsid) {
		this.tsid = tsid;
	}

	public String getTsName() {
		return tsName;
	}

	public void setTsName(String tsName) {
		this.tsName = tsName;
	}

	public int getDb_fil_num_ts() {
		return db_fil_num_ts;
	}

	public void setDb_fil_num_ts(int db_fil_num_ts) {
		this.db_fil_num_ts = db_fil_num_ts;
	}

	public boolean isArchFlag_ts() {
		return archFlag_ts;
	}

	public void setArchFlag_ts(boolean archFlag_ts) {
		this.archFlag_ts = archFlag_ts;
	}

	public long getBackupLsn_ts() {
		return backupLsn_ts;
	}

	public void setBackupLsn_ts(long backupLsn_ts) {
		this.backupLsn_ts = backupLsn_ts;
	}

	public String getSchName() {
		return schName;
	}

	public void setSchName(String schName) {
		this.schName = schName;
	}

	public String getTabName() {
		return tabName;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	public int getTabType() {
		return tabType;
	}

	public void setTabType(int tabType) {
		this.tabType = tabType;
	}

	public int getTabVersion() {
		return tabVersion;
	}

	public void setTabVersion(int tabVersion) {
		this.tabVersion = tabVersion;
	}

	public boolean isInit_sql_flag() {
		return init_sql_flag;
	}

	public void setInit_sql_flag(boolean init_sql_flag) {
		this.init_sql_flag = init_sql_flag;
	}

	public String getInit_sql() {
		return init_sql;
	}

	public void setInit_sql(String init_sql) {
		this.init_sql = init_sql;
	}

	public List<BackupDbFile> getBackupDbFiles() {
		return backupDbFiles;
	}

	public void setBackupDbFiles(List<BackupDbFile> backupDbFiles) {
		this.backupDbFiles = backupDbFiles;
	}

	/** backupType as text: 0 full, 1 incremental, anything else B-tree. */
	public String getBackupTypeText() {
		// For example, backupType 2 matches neither test and reaches the last return, giving the
		// B-tree text.
		if (backupType == 0) {
			return Messages.getMessage("backup.type.full");
		} else if (backupType == 1) {
			return Messages.getMessage("backup.type.incr");
		}
		return Messages.getMessage("backup.type.btree");
	}

	/** backupLevel as text: 1 offline, anything else online. */
	public String getBackupLevelText() {
		// For example, backupLevel 0 is not 1, so the key is backup.level.online.
		return Messages.getMessage(backupLevel == 1 ? "backup.level.offline" : "backup.level.online");
	}

	/** parallel_type as text: 0 serial, anything else parallel. */
	public String getParallel_typeText() {
		// For example, parallel_type 4 is not 0, so the key is backup.parallel_type.parallel.
		return Messages.getMessage(parallel_type == 0 ? "backup.parallel_type.serial" : "backup.parallel_type.parallel");
	}

	public String getTabtypeText() {
		// For example, tabType 7 builds the key console.model.table.type.7; if Messages returns
		// that key unchanged, the result is "7".
		return Table.getTableTypeText(tabType);
	}

	/** Two backups are the same when they have the same path on the same site (or both local). */
	public boolean equals(Object obj) {
		// The instanceof test also returns false for null, so no field of other is read in that
		// case.
		if (!(obj instanceof Backup)) {
			return false;
		}
		Backup other = (Backup) obj;
		// Objects.equals lets either path be null. Two local backups both give a null siteIp and
		// compare by path alone. The same path on sites with different IPs gives unequal objects.
		return Objects.equals(backupPath, other.backupPath) && Objects.equals(siteIp(), other.siteIp());
	}

	public int hashCode() {
		// This hashes the same two values equals compares, so equal backups hash alike. Changing
		// backupPath or mppSiteConfig while the object sits in a hash set or map leaves it under
		// its old hash.
		return Objects.hash(backupPath, siteIp());
	}

	private String siteIp() {
		// A site whose ip is null also yields null here, so for equality it counts the same as a
		// local backup.
		return mppSiteConfig == null ? null : mppSiteConfig.getIp();
	}
}
