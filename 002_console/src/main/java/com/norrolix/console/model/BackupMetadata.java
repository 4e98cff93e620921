/*
 * Holds the descriptive fields of one backup as a mutable bean and turns four coded fields into
 * localized display text through Messages. The setters do no validation, so each field keeps its
 * Java default (null, 0 or false) until something assigns it. Two fields differ: taskThread starts
 * at -1 and notBackedUpType at an explicit 0. The string and int constants list the codes that the
 * text methods compare against. BackupSet carries one instance as its metadata, and racNodes holds
 * the BackupMetadata_RacNode entries.
 */
package com.norrolix.console.model;

import com.norrolix.common.i18n.Messages;

import java.util.List;

public class BackupMetadata {
	private String sign;
	private String version;
	private String dbName;
	private String backupName;
	private String description;
	private String backupsetId;
	private String parentId;
	private String metaFileSize;

	private int compress;

	/**
	 * getBackupEncryptTypeText reads this field and expects one of the ENCRYPT_ codes declared
	 * below.
	 */
	private int encryptType;
	private String encryptPassword;
	private String encryptCipher;

	/**
	 * getBackupRangeText matches this value case-sensitively against literals equal to the
	 * BACKUP_RANGE_ constants.
	 */
	private String range;
	private String mppTimestamp;

	/**
	 * getBackupLevelText and getBackupTypeText read level and type. Both methods dereference them
	 * first, so both fields must be set before any label is requested.
	 */
	private String level;
	private String type;
	private boolean ddlClone;
	private boolean withoutLog;

	private long endLSN;
	private long baseBeginLSN;
	private long baseEndLSN;

	private String baseName;
	private String baseId;
	private String basePath;
	private String baseSearchPath;

	private String backupTime;

	private String deviceType;
	private String deviceParas;

	private boolean cumulative; // 是否累计备份
	private String pkgSize; // 备份包大小

	/**
	 * getRacNodes returns this same list and setRacNodes stores the caller's list, so changes made
	 * through either reference show up here.
	 */
	private List<BackupMetadata_RacNode> racNodes;

	private boolean parallel; // 并行备份
	private String parallelNum;
	private String readSize;

	private boolean mpp_flag;

	private int archBakType;
	private String archUntil, archFrom;
	private boolean archDelete;

	/**
	 * Starts at -1 rather than 0, so an object that was never given a thread count can be told
	 * apart from one explicitly set to 0.
	 */
	private int taskThread = -1;
	private String min_exec_ver;
	
	/**
	 * getBackupRangeText compares range against string literals equal to these, so changing a
	 * value here without changing that method breaks its match.
	 */
	public static final String BACKUP_RANGE_DB = "database";
	public static final String BACKUP_RANGE_TS = "tablespace";
	public static final String BACKUP_RANGE_TABLE = "table";
	public static final String BACKUP_RANGE_ARCH = "archive";
	
	/**
	 * No field or method of this class reads these two destination codes.
	 */
	public static final int RESTORE_DEST_TYPE_INI_PATH = 1;
	public static final int RESTORE_DEST_TYPE_DB_PATH = 2;

	/**
	 * getBackupEncryptTypeText maps 0 and 1 explicitly and gives any other value, including 2, the
	 * full-encryption label.
	 */
	public static final int ENCRYPT_NO = 0;
	public static final int ENCRYPT_SIMPLE = 1;
	public static final int ENCRYPT_FULL = 2;
	
	/**
	 * getBackupLevelText checks only for the exact string "online", so "offline" and every other
	 * value fall to the offline label.
	 */
	public static final String BACKUP_LEVEL_OFFLINE = "offline";
	public static final String BACKUP_LEVEL_ONLINE = "online";

	/**
	 * getBackupTypeText matches these ignoring case, so "full" and "FULL" give the same label.
	 */
	public static final String BACKUP_TYPE_FULL = "FULL";
	public static final String BACKUP_TYPE_INCR = "INCREMENT";
	public static final String BACKUP_TYPE_BTREE = "BTREE";
	public static final String BACKUP_TYPE_ARCHIVE = "ARCHIVE";

	public static final String BACKUP_DEVICE_TYPE_DISK = "disk";
	public static final String BACKUP_DEVICE_TYPE_TAPE = "tape";

	/**
	 * Codes for archBakType; nothing in this class checks archBakType against them.
	 */
	public static final int ARCH_TYPE_ALL = 1;
	public static final int ARCH_TYPE_LSN = 2;
	public static final int ARCH_TYPE_TIME = 3;

	/**
	 * Codes for notBackedUpType. Its default of 0 matches none of them, so an untouched object
	 * selects no option.
	 */
	public static final int NOT_BACKED_UP_ALL = 1;
	public static final int NOT_BACKED_UP_NUM_TIMES = 2;
	public static final int NOT_BACKED_UP_SINCE_TIME = 3;
	private String notBackedUpNum;
	private String notBackedUpTime;
	private int notBackedUpType = 0;

	/**
	 * Codes for incrBaseType, which defaults to 0, a value outside this set.
	 */
	public static final int INCR_BASE_BACKUP_NAME = 1;
	public static final int INCR_BASE_BACKUP_SET = 2;
	public static final int INCR_BASE_BACKUP_LATEST = 3;
	public static final int INCR_BASE_BACKUP_DIR = 4;

	private int incrBaseType;

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getBackupName() {
		return backupName;
	}

	public void setBackupName(String backupName) {
		this.backupName = backupName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getCompress() {
		return compress;
	}

	public void setCompress(int compress) {
		this.compress = compress;
	}

	public int getEncryptType() {
		return encryptType;
	}

	public void setEncryptType(int encryptType) {
		this.encryptType = encryptType;
	}

	public String getEncryptPassword() {
		return encryptPassword;
	}

	public void setEncryptPassword(String encryptPassword) {
		this.encryptPassword = encryptPassword;
	}

	public String getEncryptCipher() {
		return encryptCipher;
	}

	public void setEncryptCipher(String encryptCipher) {
		this.encryptCipher = encryptCipher;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getMppTimestamp() {
		return mppTimestamp;
	}

	public void setMppTimestamp(String mppTimestamp) {
		this.mppTimestamp = mppTimestamp;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isDdlClone() {
		return ddlClone;
	}

	public void setDdlClone(boolean ddlClone) {
		this.ddlClone = ddlClone;
	}

	public boolean isWithoutLog() {
		return withoutLog;
	}

	public void setWithoutLog(boolean withoutLog) {
		this.withoutLog = withoutLog;
	}

	public long getEndLSN() {
		return endLSN;
	}

	public void setEndLSN(long endLSN) {
		this.endLSN = endLSN;
	}

	public long getBaseBeginLSN() {
		return baseBeginLSN;
	}

	public void setBaseBeginLSN(long baseBeginLSN) {
		this.baseBeginLSN = baseBeginLSN;
	}

	public long getBaseEndLSN() {
		return baseEndLSN;
	}

	public void setBaseEndLSN(long baseEndLSN) {
		this.baseEndLSN = baseEndLSN;
	}

	public String getBaseName() {
		return baseName;
	}

	public void setBaseName(String baseName) {
		this.baseName = baseName;
	}

	public String getBaseId() {
		return baseId;
	}

	public void setBaseId(String baseId) {
		this.baseId = baseId;
	}

	public String getBasePath() {
		return basePath;
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	public String getBaseSearchPath() {
		return baseSearchPath;
	}

	public void setBaseSearchPath(String baseSearchPath) {
		this.baseSearchPath = baseSearchPath;
	}

	public String getBackupTime() {
		return backupTime;
	}

	public void setBackupTime(String backupTime) {
		this.backupTime = backupTime;
	}

	public List<BackupMetadata_RacNode> getRacNodes() {
		return racNodes;
	}

	public void setRacNodes(List<BackupMetadata_RacNode> racNodes) {
		this.racNodes = racNodes;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceParas() {
		return deviceParas;
	}

	public void setDeviceParas(String deviceParas) {
		this.deviceParas = deviceParas;
	}

	/**
	 * Read accessor for parallel. It is named useParallel rather than isParallel, so JavaBeans
	 * introspection will not find it as the getter of a parallel property.
	 */
	public boolean useParallel() {
		return parallel;
	}

	public void setParallel(boolean useParallel) {
		this.parallel = useParallel;
	}

	public String getParallelNum() {
		return parallelNum;
	}

	public void setParallelNum(String parallelNum) {
		this.parallelNum = parallelNum;
	}

	public String getReadSize() {
		return readSize;
	}

	public void setReadSize(String readSize) {
		this.readSize = readSize;
	}

	public boolean isMpp_flag() {
		return mpp_flag;
	}

	public void setMpp_flag(boolean mpp_flag) {
		this.mpp_flag = mpp_flag;
	}

	public int getArchBakType() {
		return archBakType;
	}

	public void setArchBakType(int archBakType) {
		this.archBakType = archBakType;
	}

	public String getArchUntil() {
		return archUntil;
	}

	public void setArchUntil(String archUntil) {
		this.archUntil = archUntil;
	}

	public String getArchFrom() {
		return archFrom;
	}

	public void setArchFrom(String archFrom) {
		this.archFrom = archFrom;
	}

	public boolean isArchDelete() {
		return archDelete;
	}

	public void setArchDelete(boolean archDelete) {
		this.archDelete = archDelete;
	}

	public int getNotBackedUpType() {
		return notBackedUpType;
	}

	public void setNotBackedUpType(int notBackedUpType) {
		this.notBackedUpType = notBackedUpType;
	}

	public String getNotBackedUpNum() {
		return notBackedUpNum;
	}

	public void setNotBackedUpNum(String notBackedUpNum) {
		this.notBackedUpNum = notBackedUpNum;
	}

	public String getNotBackedUpTime() {
		return notBackedUpTime;
	}

	public void setNotBackedUpTime(String notBackedUpTime) {
		this.notBackedUpTime = notBackedUpTime;
	}

	/**
	 * Maps encryptType to a label in three steps. 0 gives the bool.false message and 1 gives the
	 * simple-encryption message. Every other value, for example 2 or -1, gives the full-encryption
	 * message.
	 */
	public String getBackupEncryptTypeText() {
		if (this.getEncryptType() == 0) {
			return Messages.getMessage("bool.false");
		} else if (this.getEncryptType() == 1) {
			return Messages.getMessage("backup.encrypt.simple");
		} else {
			return Messages.getMessage("backup.encrypt.full");
		}
	}

	/**
	 * Compares type to the four BACKUP_TYPE_ constants ignoring case and returns the matching
	 * message; for example, "increment" yields the backup.type.incr text. An unmatched value is
	 * returned unchanged. type must be non-null because it is dereferenced in the first
	 * comparison.
	 */
	public String getBackupTypeText() {
		if (type.equalsIgnoreCase(BackupMetadata.BACKUP_TYPE_FULL)) {
			return Messages.getMessage("backup.type.full");
		} else if (type.equalsIgnoreCase(BackupMetadata.BACKUP_TYPE_INCR)) {
			return Messages.getMessage("backup.type.incr");
		} else if (type.equalsIgnoreCase(BackupMetadata.BACKUP_TYPE_ARCHIVE)) {
			return Messages.getMessage("backup.type.archive");
		} else if (type.equalsIgnoreCase(BackupMetadata.BACKUP_TYPE_BTREE)) {
			return Messages.getMessage("backup.type.btree");
		}
		return type;
	}

	/**
	 * This check is case-sensitive: only exactly "online" selects the online label, while
	 * "ONLINE", "offline" or any other value selects the offline label. level must be non-null.
	 */
	public String getBackupLevelText() {
		if (level.equals("online")) {
			return Messages.getMessage("backup.level.online");
		} else {
			return Messages.getMessage("backup.level.offline");
		}
	}

	/**
	 * Matches range case-sensitively against the four range literals; the archive label is looked
	 * up under the key console.backup.column.range.arch. Any unmatched value, such as "DATABASE",
	 * returns an empty string rather than null. range must be non-null.
	 */
	public String getBackupRangeText() {
		if (range.equals("database")) {
			return Messages.getMessage("backup.column.range.db");
		} else if (range.equals("tablespace")) {
			return Messages.getMessage("backup.column.range.ts");
		} else if (range.equals("table")) {
			return Messages.getMessage("backup.column.range.table");
		} else if (range.equals("archive")) {
			return Messages.getMessage("console.backup.column.range.arch");
		}
		return "";
	}

	public String getBackupsetId() {
		return backupsetId;
	}

	public void setBackupsetId(String backupsetId) {
		this.backupsetId = backupsetId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getMetaFileSize() {
		return metaFileSize;
	}

	public void setMetaFileSize(String metaFileSize) {
		this.metaFileSize = metaFileSize;
	}

	public int getTaskThread() {
		return taskThread;
	}

	public void setTaskThread(int taskThread) {
		this.taskThread = taskThread;
	}

	public String getMin_exec_ver() {
		return min_exec_ver;
	}

	public void setMin_exec_ver(String min_exec_ver) {
		this.min_exec_ver = min_exec_ver;
	}

	public void setIncrBaseType(int incrBaseType) {
		this.incrBaseType = incrBaseType;
	}

	public int getIncrBaseType() {
		return incrBaseType;
	}

	public boolean isCumulative() {
		return cumulative;
	}

	public void setCumulative(boolean cumulative) {
		this.cumulative = cumulative;
	}

	public String getPkgSize() {
		return pkgSize;
	}

	public void setPkgSize(String pkgSize) {
		this.pkgSize = pkgSize;
	}
}
