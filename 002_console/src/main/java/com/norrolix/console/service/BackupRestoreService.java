/*
 * Creates, lists, inspects and restores database backups by two routes: direct native calls
 * through BackupDLL for single-file backups, and RMAN-style statements run through DrmanDLL
 * locally or as a dmrman command over a remote connection for MPP sites. Defaults and site lists
 * are read from and written to XML files under Globals.DM_HOME (tool/backup.xml, tool/restore.xml,
 * dmmpp.xml). The native calls keep state between calls, so order matters: sysInit or
 * dll_sys_init_ex sets up a context before backups are listed, dll_sys_destroy or
 * dll_sys_destroy_ex releases it, and a restore runs as dll_res_init, then the setters, then
 * dll_res_exec_by_type. Backup-set queries ask the RMAN engine to write an XML result file, fetch
 * it by SCP when remote, parse it into model objects and then delete it. Native return codes go
 * through checkResult, which turns each negative code into a localized ServiceException.
 */
package com.norrolix.console.service;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.remote.RemoteConnector;
import com.norrolix.common.remote.RemoteConnectorFactory;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.common.xml.XMLException;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLReader;
import com.norrolix.common.xml.XMLWriter;
import com.norrolix.console.backup.BackupDLL;
import com.norrolix.console.backup.BackupData;
import com.norrolix.console.backup.DrmanDLL;
import com.norrolix.console.model.Backup;
import com.norrolix.console.model.BackupDbFile;
import com.norrolix.console.model.BackupDbInfo;
import com.norrolix.console.model.BackupFileInfo;
import com.norrolix.console.model.BackupFileInfo_archfile;
import com.norrolix.console.model.BackupFileInfo_dataFile;
import com.norrolix.console.model.BackupFileInfo_piece;
import com.norrolix.console.model.BackupMetadata;
import com.norrolix.console.model.BackupMetadata_RacNode;
import com.norrolix.console.model.BackupSet;
import com.norrolix.console.model.BackupTableInfo;
import com.norrolix.console.model.Check;
import com.norrolix.console.model.Dump;
import com.norrolix.console.model.MppSiteConfig;
import com.norrolix.console.model.Recover;
import com.norrolix.console.model.RecoverArchDir;
import com.norrolix.console.model.Restore;
import com.norrolix.console.model.Restore2;
import com.norrolix.console.model.RmanArchDirectory;
import com.norrolix.console.model.RmanConfigure;
import com.norrolix.tool.Globals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.osgi.framework.ServiceException;

/**
 * 备份与还原服务侧
 */
public class BackupRestoreService {
	
	/**
	 * Used only by execDrmanSQL to log the masked statement or command before it runs.
	 */
	private static final Log log = LogFactory.getLog(BackupRestoreService.class);
	/**
	 * Shared by every remote method. Each method opens its own connection from it, uses it for one
	 * task and closes it in a finally block, so no connection outlives a call.
	 */
	private RemoteConnector remoteConnector=RemoteConnectorFactory.getRemoteConnector();
	
	
	
	/**
	 * 从xml文件填充备份信息
	 * @return
	 */
	public Backup getNewBackupFromXML(String defaultBakDir){
		// Any failure while reading or parsing the file is caught below and turned into a null
		// return. A caller cannot tell a malformed XML file from another error, and must check for
		// null.
		try{
			Backup backup = new Backup();
			// The defaults file is looked up only at DM_HOME/tool/backup.xml. No other location is
			// tried.
			File configFile = new File(Globals.DM_HOME + File.separator + "tool"+File.separator+"backup.xml");
			// When the file is missing, the whole Backup is built from fixed defaults: full type
			// 0, a 2048 max size, no compression, no encryption and empty strings elsewhere.
			if(!configFile.exists()){//不存在配置文件，读取相关默认参数
				// The name comes from the current time with the pattern yyyy_MM_dd_HH_mm_ss. Two
				// calls within the same second produce the same name, and so the same .bak path.
				backup.setBackupName("NEW_BAK_" + DateUtil.getDate("yyyy_MM_dd_HH_mm_ss" ));
				backup.setBackupType(0);
				backup.setMaxSize(2048);
				
				// The backup file sits in the caller's default directory if one is given,
				// otherwise directly in DM_HOME. Either way its name is <backupName>.bak, so the
				// name must be set before this line.
				if(StringUtil.isNotEmpty(defaultBakDir)){
					backup.setBackupPath(defaultBakDir+File.separator+backup.getBackupName()+".bak");
				}else{
					backup.setBackupPath(Globals.DM_HOME + File.separator + backup.getBackupName()+".bak");
				}
				// An empty array rather than null, because createBackup passes getBasePaths
				// straight to the native call.
				backup.setBasePaths(new String[]{});
				backup.setCompressed(false);
				backup.setEncryptType(0);
				backup.setPassword("");
				backup.setEncryptName("");
				backup.setPara_path("");
				backup.setBackupDesc("");
				return backup;
			}
			XMLReader reader = XMLHandlerFactory.getXMLReader();
			Object doc = reader.parse(configFile);
			Object root = reader.getRootElement(doc);
			// Every field below is read from children of the single <backup> element under the
			// document root.
			Object backupNode = reader.getNode(root, "backup"); 
			
			//load name config
			String value = null;
			value = reader.getElementValue(backupNode, "name");
			// A missing or empty <name> falls back to the same timestamp pattern as the no-file
			// case.
			if(StringUtil.isEmpty(value)){
				value = "NEW_BAK_" + DateUtil.getDate("yyyy_MM_dd_HH_mm_ss");
			}
			backup.setBackupName(value);
			
			
			//load type
			value = reader.getElementValue(backupNode, "type");
			// An empty <type> becomes "0". A value that is not a number is caught and also gives
			// 0, so the type is 0 whenever the text is unusable.
			if(StringUtil.isEmpty(value)){
				value = "0";
			}
			int type = 0;
			try{
				type = Integer.parseInt(value);
			}catch(Exception ex){
				type = 0;
			}
			backup.setBackupType(type);
			
			//load base-backup-paths
			List<String> baseBakDirs = new ArrayList<String>();
			// Each <baseBackupDir> child adds one directory. Empty elements are dropped, so the
			// array may be shorter than the node list.
			List<Object> baseBakDirNodes = reader.getNodeList(backupNode, "baseBackupDir");
			if(baseBakDirNodes != null ){
				for(Object baseBakDirNode : baseBakDirNodes){
					value = reader.getElementValue(baseBakDirNode);
					if(StringUtil.isNotEmpty(value)){
						baseBakDirs.add(value);
					}
				}
			}
			backup.setBasePaths(baseBakDirs.toArray(new String[0]));
			
			//load backupPath
			value = reader.getElementValue(backupNode, "backupPath");
			// This fallback uses backup.getBackupName(), which was set above, so the name step
			// must stay before the path step.
			if(StringUtil.isEmpty(value)){
				if(StringUtil.isNotEmpty(defaultBakDir)){
					value = defaultBakDir+File.separator+backup.getBackupName()+".bak";
				}else{
					value = Globals.DM_HOME + File.separator + backup.getBackupName()+".bak";
				}
			}
			backup.setBackupPath(value);
			
			//load maxSize
			value = reader.getElementValue(backupNode, "maxSize");
			// An empty value becomes "0" and parses to 0. The check below then lifts it to 2048,
			// so an absent maxSize and an explicit small one end the same way.
			if(StringUtil.isEmpty(value)){
				value = "0";
			}
			int maxSize = 2048;
			try{ 
				maxSize = Integer.parseInt(value);
			}catch(Exception ex){
				maxSize = 2048;
			}
			// Any size below 16 is replaced by 2048. For example "8" gives 2048 and "100" stays
			// 100; a non-number also ends at 2048 through the catch.
			if(maxSize < 16){
				maxSize = 2048;
			}
			backup.setMaxSize(maxSize);
			
			//load is-compressed
			value = reader.getElementValue(backupNode, "isCompressed");
			if(StringUtil.isEmpty(value)){
				value = "false";
			}
			boolean isCompressed = false;
			try{
				// Boolean.parseBoolean does not throw. Only "true", in any letter case, gives
				// true; "yes" or "1" gives false.
				isCompressed = Boolean.parseBoolean(value);
			}catch(Exception ex){
				isCompressed = false;
			}
			backup.setCompressed(isCompressed);
			
			//加密相关
			//load encryptType
			value = reader.getElementValue(backupNode, "encryptType");
			if(StringUtil.isEmpty(value)){
				value = "0";
			}
			int encryptType = 0;
			try{
				encryptType = Integer.parseInt(value);
			}catch(Exception ex){
				encryptType = 0;
			}
			backup.setEncryptType(encryptType);
			
			//password
			value = reader.getElementValue(backupNode, "password");
			if(StringUtil.isEmpty(value)){
				value ="";
			}
			backup.setPassword(value);
			
			//encrypt_name
			value = reader.getElementValue(backupNode, "encryptName");
			if(StringUtil.isEmpty(value)){
				value ="";
			}
			backup.setEncryptName(value);
			
			//并行路径
			value = reader.getElementValue(backupNode, "parallelPath");
			if(StringUtil.isEmpty(value)){
				value ="";
			}
			backup.setPara_path(value);
			
			//设置备份描述
			value = reader.getElementValue(backupNode, "description");
			if(StringUtil.isEmpty(value)){
				value ="";
			}
			backup.setBackupDesc(value);
			
			return backup;
		}catch(Exception ex){
			return null;
		}
		
	}
	
	/**
	 * 创建备份
	 * @throws Exception 
	 */
	public void createBackup(Backup backup) throws Exception{
		// Starts at 0 so that checkResult treats it as success if nothing overwrites it. In
		// practice the catch below rethrows before checkResult is reached.
		int backupResult=0;
		try{
			// Every text field is encoded with the JVM's file.encoding, or GBK when that property
			// is empty, so that the native side receives the bytes the platform uses.
			String encoding = System.getProperty("file.encoding");
			if( StringUtil.isEmpty(encoding) ){
				encoding = "GBK";
			}
			// getDbName, getBackupName, getBackupPath, getBackupDesc and getPara_path must all be
			// non-null. A NullPointerException here lands in the catch, which releases the native
			// context.
			byte[] dbNameBytes = backup.getDbName().getBytes(encoding);
			byte[] bakNameBytes = backup.getBackupName().getBytes(encoding);
			byte[] bakPathBytes = backup.getBackupPath().getBytes(encoding);
			byte[]bakDescBytes =backup.getBackupDesc().getBytes(encoding);
			byte[]para_pathBytes=backup.getPara_path().getBytes(encoding);
			byte[] encryptNameBytes = new byte[0];
			// The encryption name is optional: null is sent as a zero-length array.
			if(backup.getEncryptName()!=null){
				encryptNameBytes=backup.getEncryptName().getBytes(encoding);
			}		
			int encryptType = backup.getEncryptType();
			byte[] passwordBytes = new byte[0];
			// A password is only sent for encrypt types 1 and 2. It is encoded with the platform
			// default charset via getBytes(), not with the encoding chosen above.
			if(encryptType==1||encryptType==2){
				passwordBytes =backup.getPassword().getBytes();
			}
	
			// The native interface takes compression as an int flag, so 1 means compressed and 0
			// means not.
			int compressed = backup.isCompressed() ? 1:0;
			
			// Every string goes in as a byte array plus its length. The base paths go in as the
			// String[] from getBasePaths, and the type, max size and encrypt type as plain ints.
			backupResult = BackupDLL.dll_bak_exec(dbNameBytes, dbNameBytes.length, 
					bakNameBytes, bakNameBytes.length,
					bakPathBytes, bakPathBytes.length,
					backup.getBasePaths(),
					bakDescBytes,
					bakDescBytes.length,
 					backup.getBackupType(), 
					backup.getMaxSize(),
					encryptType,
					passwordBytes,passwordBytes.length,
					compressed,
					para_pathBytes,
					para_pathBytes.length,
					encryptNameBytes,
					encryptNameBytes.length
					);
			
			
		}catch(Exception ex){
			// On any exception the native context set up by sysInit is released before the
			// exception is rethrown. A normal return does not release it here.
			BackupDLL.dll_sys_destroy();
			throw ex;
			
		}
		// Throws a ServiceException for any negative code. Zero and positive codes let execution
		// continue.
		checkResult(backupResult);

		// Reads the header back from the file just written and fills the same Backup object in
		// place. The returned reference is not used, so a null result (unreadable header) leaves
		// the object as it was.
		fillBackupInfo(backup, backup.getBackupPath(),false);
	}
	
	
	
	/**
	 * 填充备份信息，从指定的备份路径读取备份信息
	 * @param backup
	 * @param path 备份路径
	 * @return 备份不存在时，返回null
	 */
	public Backup fillBackupInfo(Backup backup,String path,boolean showBakOnly){
		// A null argument gets a fresh Backup, so callers such as getBaks can pass null and use
		// the return value.
		if(backup==null){
			backup=new Backup();
		}
		//基本备份信息
		byte[] sig = new byte[256];
		BackupData ver = new BackupData();
		byte[] dbNameByteArray = new byte[129];
		BackupData db_magic = new BackupData();
		byte[] backupNameByteArray = new byte[129];
		byte[] backupDescByteArray = new byte[261];
		BackupData backupType = new BackupData();
		BackupData range = new BackupData();
		BackupData backupLevel = new BackupData();
		BackupData lsn = new BackupData();
		byte[] backupTimeByteArray = new byte[129];
		BackupData is_compressed = new BackupData();
		BackupData encryptType = new BackupData();
		BackupData bak_fil_num = new BackupData();
		BackupData pageSize = new BackupData();
		BackupData extentSize = new BackupData();
		BackupData caseSensitive = new BackupData();
		BackupData logPageSize = new BackupData();
		BackupData charsetFlag = new BackupData();
		BackupData dataVersion = new BackupData();
		byte[] sysVersion = new byte[129];
		BackupData enablePolicy = new BackupData();
		BackupData hpc_mode = new BackupData();
		BackupData page_check = new BackupData();
		BackupData length_in_char = new BackupData();
		BackupData resv1 = new BackupData();
		BackupData resv2 = new BackupData();
		BackupData resv3 = new BackupData();
		byte[] resv4 = new byte[128];
		// The path is encoded with the platform default charset. showBakOnly is passed as 1 or 0
		// and is forwarded to every info call below.
		int ret = BackupDLL.dll_bak_info_pub_get(path.getBytes(), path.getBytes().length, showBakOnly?1:0,
				sig, ver, dbNameByteArray, db_magic, 
				backupNameByteArray, backupDescByteArray,
				backupType, range, backupLevel, lsn, backupTimeByteArray, 
				is_compressed, encryptType, bak_fil_num, pageSize, extentSize, 
				caseSensitive, logPageSize, charsetFlag, dataVersion, 
				sysVersion, enablePolicy, hpc_mode, page_check, length_in_char, 
				resv1, resv2, resv3, resv4);
		// A negative return means no readable backup at this path, so the method returns null
		// rather than a half-filled object.
		if( ret < 0 ){
			return null;
		}
		backup.setBackupPath(path);
		// byteArrToStr trims the result. String.trim removes every char at or below U+0020, which
		// also removes the NUL padding left in the fixed buffers.
		backup.setSig(byteArrToStr(sig));
		backup.setVer(ver.get_value());
		backup.setDbName(byteArrToStr(dbNameByteArray));
		backup.setDbMagic(db_magic.get_value());
		backup.setBackupName(byteArrToStr(backupNameByteArray));
		backup.setBackupDesc(byteArrToStr(backupDescByteArray));
		backup.setBackupType(backupType.get_value());
		backup.setBackupRange(range.get_value());
		backup.setBackupLevel(backupLevel.get_value());
		// LSN values are read with get_long, while flags and counts use get_value.
		backup.setBackupLsn(lsn.get_long());
		backup.setBackupTime(byteArrToStr(backupTimeByteArray));
		// The native side reports flags as ints; only the value 1 becomes true.
		backup.setCompressed(is_compressed.get_value()==1);
		backup.setEncryptType(encryptType.get_value());
		backup.setBackupFilNum(bak_fil_num.get_value());
		backup.setPageSize(pageSize.get_value());
		backup.setExtentSize(extentSize.get_value());
		backup.setCaseSensitive(caseSensitive.get_value()==1);
		backup.setLogPageSize(logPageSize.get_value());
		backup.setCharset(charsetFlag.get_value());
		backup.setDbVersion(dataVersion.get_value());
		backup.setSysVersion(byteArrToStr(sysVersion));
		backup.setEnablePolicy(enablePolicy.get_value()==1);
		backup.setHpc_mode(hpc_mode.get_value());
		backup.setPage_check(page_check.get_value()==1);
		backup.setLength_in_char(length_in_char.get_value()==1);
		
		//数据库备份
		if( range.get_value()== 1 ){
			BackupData archFlag_db = new BackupData();
			BackupData parallel_type = new BackupData();
			BackupData db_fil_num_db = new BackupData();
			BackupData baseLsn = new BackupData();
			byte[] baseName = new byte[129];
			BackupData withoutLog = new BackupData();
			BackupData startLsn = new BackupData();
			BackupData backupLsn_db = new BackupData();
			BackupData resv1_db = new BackupData();
			BackupData resv2_db = new BackupData();
			BackupData resv3_db = new BackupData();
			byte[]resv4_db=new byte[256];
			
			 ret = BackupDLL.dll_bak_info_dbinfo_get(path.getBytes(), path.getBytes().length, showBakOnly?1:0,
					 archFlag_db, parallel_type,
					 db_fil_num_db, baseLsn, baseName, 
					 withoutLog, startLsn, backupLsn_db, 
					 resv1_db, resv2_db, resv3_db, resv4_db);
			
			if(ret<0){
				return null;
			}
			// The archive flag is mapped from int to boolean; only 1 means true.
			backup.setArchFlag_db(archFlag_db.get_value()==1);
			backup.setParallel_type(parallel_type.get_value());
			backup.setDb_fil_num_db(db_fil_num_db.get_value());
			backup.setBaseLsn(baseLsn.get_long());
			backup.setBaseBackupName(byteArrToStr(baseName));
			backup.setWithoutLog(withoutLog.get_value()==1);
			backup.setStartLsn(startLsn.get_long());
			backup.setBackupLsn_db(backupLsn_db.get_long());
		}
		//表空间备份
		else if( range.get_value()== 2 ){
			BackupData tsid = new BackupData();
			byte[]tsname=new byte[256];
			BackupData db_fil_num_ts= new BackupData();
			BackupData arch_flag_ts = new BackupData();
			BackupData backupLsn_ts= new BackupData();
			BackupData resv1_ts= new BackupData();
			BackupData resv2_ts= new BackupData();
			BackupData resv3_ts= new BackupData();
			byte[]resv4_ts=new byte[256];
			
			ret=BackupDLL.dll_bak_info_tsinfo_get(path.getBytes(), path.getBytes().length,showBakOnly?1:0,
					tsid,
					tsname,
					db_fil_num_ts,
					arch_flag_ts, 
					backupLsn_ts, 
					resv1_ts, 
					resv2_ts, 
					resv3_ts, 
					resv4_ts
					);
			if(ret<0){
				return null;
			}
			backup.setTsid(tsid.get_value());
			backup.setTsName(byteArrToStr(tsname));
			backup.setDb_fil_num_ts(db_fil_num_ts.get_value());
			backup.setArchFlag_ts(arch_flag_ts.get_value()==1);
			backup.setBackupLsn_ts(backupLsn_ts.get_long());
			
		}
		//表备份
		else if( range.get_value()== 3 ){
			byte[]schname=new byte[256];
			byte[]tabname=new byte[256];
			BackupData tab_type = new BackupData();
			BackupData tab_version = new BackupData();
			BackupData init_sql_flag = new BackupData();
			byte[]init_sql = new byte[32768];
			BackupData resv1_table = new BackupData();
			BackupData resv2_table = new BackupData();
			byte[]resv3_table = new byte[256];
			
			ret=BackupDLL.dll_bak_info_tabinfo_get(path.getBytes(), path.getBytes().length, showBakOnly?1:0,
					schname,
					tabname,
					tab_type,
					tab_version, 
					init_sql_flag, 
					init_sql, 
					resv1_table, 
					resv2_table, 
					resv3_table
					);
			// As with the other ranges, a failed detail call discards everything filled so far by
			// returning null.
			if(ret<0){
				return null;
			}
			backup.setSchName(byteArrToStr(schname));
			backup.setTabName(byteArrToStr(tabname));
			backup.setTabType(tab_type.get_value());
			backup.setTabVersion(tab_version.get_value());
			backup.setInit_sql_flag(init_sql_flag.get_value()==1);
			// The init SQL is decoded with file.encoding and trimmed like the other text fields.
			backup.setInit_sql(byteArrToStr(init_sql));
			
		}
		
		//备份文件
		byte[] bakPath = backup.getBackupPath().getBytes();
		// The file count and file names below come from the backup file itself, through separate
		// native calls from the info calls above.
		int fileCount = BackupDLL.dll_bak_get_db_file_num(bakPath, bakPath.length);
		List<BackupDbFile> backupDbFiles = new ArrayList<BackupDbFile>();
		BackupDbFile backupDbFile = null;
		for(int i = 0, len = fileCount; i < len; i++){
			BackupData filePathBD = new BackupData();
			BackupData file_mirror = new BackupData();
			// File indices passed to the native call are 1-based. Any non-zero return stops the
			// whole method with an unchecked ServiceException instead of returning null.
			if(BackupDLL.dll_bak_get_db_file_name(i+1, filePathBD, bakPath, bakPath.length, file_mirror) == 0){
				// These names are decoded with the platform default charset, not file.encoding as
				// byteArrToStr uses. Trim again removes NUL padding.
				String filePath = (new String(filePathBD.getByteArray())).trim();
				String fileMirror = (new String(file_mirror.getByteArray())).trim();
				// Blank names are skipped, but the sequence number still follows the native index.
				// If slot 2 is blank, the kept files get sequence numbers 1 and 3.
				if(!StringUtil.isEmpty(filePath)){//排除空字符串
					backupDbFile = new BackupDbFile();
					backupDbFile.setFile_seq(i+1);
					backupDbFile.setFile_path(filePath);
					backupDbFile.setMirror_path(fileMirror);
					
					backupDbFiles.add(backupDbFile);
				}
			}else{
				throw new ServiceException(Messages.getMessage("error.restore.datafile.get"));
			}
		}
		
		// Replaces any list already on the backup rather than appending to it.
		backup.setBackupDbFiles(backupDbFiles);
		
		
		return backup;
	}
	
	/**
	 * Decodes with the JVM's file.encoding and trims the padding. If that encoding is not
	 * supported, the stack trace is printed and "" is returned, so the caller stores an empty
	 * field.
	 */
	private String byteArrToStr(byte[] b){
		String encoding = System.getProperty("file.encoding");
		try{
			return (new String(b, encoding)).trim();
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * 从xml文件填充还原信息
	 * @return
	 */
	public Restore getNewRestoreFromXML(Backup defaultBackup) throws Exception{
		// The returned Restore holds parallel arrays fileSeqArr and dataFiles. restoreBackup sends
		// them together to dll_res_set_data_path, so index i of one must match index i of the
		// other.
		Restore restore = new Restore();
		// Restore defaults come only from DM_HOME/tool/restore.xml.
		File configFile = new File(Globals.DM_HOME + File.separator + "tool"+File.separator+"restore.xml");
		if(!configFile.exists()){
			// Without a config file, the backup to restore must come from the caller. With
			// neither, a message naming the expected config path is thrown.
			if(defaultBackup==null){
				throw new ServiceException(Messages.getMessage("console.backuprestoreservice.fromxml.searchbaks",new Object[]{configFile.getAbsolutePath()}));
			}
			restore.setBakPath(defaultBackup.getBackupPath());
			
			//获取文件映射关系
			Map<String, Integer> dataPaths_src = new HashMap<String, Integer>();
			byte[] bakPath = restore.getBakPath().getBytes();
			int fileCount = BackupDLL.dll_bak_get_db_file_num(bakPath, bakPath.length);
			for(int i = 0, len = fileCount; i < len; i++){
				BackupData filePathBD = new BackupData();
				BackupData file_mirror = new BackupData();
				if(BackupDLL.dll_bak_get_db_file_name(i+1, filePathBD, bakPath, bakPath.length, file_mirror) == 0){
					String filePath = (new String(filePathBD.getByteArray())).trim();
					if(!StringUtil.isEmpty(filePath)){//排除空字符串
						dataPaths_src.put(filePath, i+1);
					}
				}else{
					throw new ServiceException(Messages.getMessage("error.restore.datafile.get"));
				}
			}
			
			
			// There are no dataFilePath entries in this branch, so both lists stay empty and the
			// restore keeps each file at its original path.
			List<String> dataPaths = new ArrayList<String>();
			List<Integer> file_seqs = new ArrayList<Integer>();
			
			int[] fileSeqArr = new int[file_seqs.size()];
			for(int i=0;i<file_seqs.size();i++){
				fileSeqArr[i] = file_seqs.get(i);
			}
			restore.setFileSeqArr(fileSeqArr);
			restore.setDataFiles(dataPaths.toArray(new String[0]));
			return restore;
		}
		// From here on every setting comes from the single <restore> element under the root.
		XMLReader reader = XMLHandlerFactory.getXMLReader();
		Object doc = reader.parse(configFile);
		Object root = reader.getRootElement(doc);
		Object restoreNode = reader.getNode(root, "restore"); 
		
		//load backupPath
		String value = null;
		value = reader.getElementValue(restoreNode, "backupPath");
		// The XML path wins; the caller's default backup is used only when the XML leaves
		// backupPath empty, and a missing default then throws.
		if(StringUtil.isEmpty(value)){
			if(defaultBackup==null){
				throw new ServiceException(Messages.getMessage("console.backuprestoreservice.fromxml.searchbaks",new Object[]{configFile.getAbsolutePath()}));
			}
			value = defaultBackup.getBackupPath();
		}
		restore.setBakPath(value);
		
		//password
		value = reader.getElementValue(restoreNode, "password");
		restore.setPassword(value);
		
		//encrypt_name
		value = reader.getElementValue(restoreNode, "encryptName");
		restore.setEncryptName(value);
		
		//并行路径
		value = reader.getElementValue(restoreNode, "parallelPath");
		restore.setParallelPath(value);
		
	
		value = reader.getElementValue(restoreNode, "restoreToTime");
		restore.setRestoreToTime(value);
		
		//deaultBackupDir
		value = reader.getElementValue(restoreNode, "deaultBackupDir");
		restore.setDefaultBackupDir(value);
		
		//获取文件映射关系
		Map<String, Integer> dataPaths_src = new HashMap<String, Integer>();
		byte[] bakPath = restore.getBakPath().getBytes();
		int fileCount = BackupDLL.dll_bak_get_db_file_num(bakPath, bakPath.length);
		for(int i = 0, len = fileCount; i < len; i++){
			BackupData filePathBD = new BackupData();
			BackupData file_mirror = new BackupData();
			if(BackupDLL.dll_bak_get_db_file_name(i+1, filePathBD, bakPath, bakPath.length, file_mirror) == 0){
				String filePath = (new String(filePathBD.getByteArray())).trim();
				if(!StringUtil.isEmpty(filePath)){//排除空字符串
					dataPaths_src.put(filePath, i+1);
				}
			}else{
				throw new ServiceException(Messages.getMessage("error.restore.datafile.get"));
			}
		}
		
		
		List<String> dataPaths = new ArrayList<String>();
		List<Integer> file_seqs = new ArrayList<Integer>();
		
		// Each <dataFilePath> gives src and dest attributes, meaning move the file that was at src
		// to dest.
		List<Object> dataFileNodes = reader.getNodeList(restoreNode, "dataFilePath");
		if(dataFileNodes != null ){
			for(Object dataFileNode : dataFileNodes){
				//source-data-file-path
				String dataPath_src = reader.getAttributeValue(dataFileNode, "src");
				//destination-data-file-path
				String dataPath_dest = reader.getAttributeValue(dataFileNode, "dest");
				
				//如果目标文件路径与原文件相同，则忽略这个配置
				if(dataPath_src.equalsIgnoreCase(dataPath_dest) || !dataPaths_src.containsKey(dataPath_src)){
					//do nothing;
				}else{
					// Path and sequence are added in the same step so the two lists stay aligned.
					// For example, src /d/a.dbf with sequence 2 and dest /e/a.dbf gives dataPaths
					// [/e/a.dbf] and file_seqs [2].
					dataPaths.add(dataPath_dest);
					file_seqs.add(dataPaths_src.get(dataPath_src));
				}
			}
		}
		
		// The native setter takes int[], so the boxed list is copied element by element in the
		// same order.
		int[] fileSeqArr = new int[file_seqs.size()];
		for(int i=0;i<file_seqs.size();i++){
			fileSeqArr[i] = file_seqs.get(i);
		}
		restore.setFileSeqArr(fileSeqArr);
		restore.setDataFiles(dataPaths.toArray(new String[0]));
		
		//search-dirs
		List<String> searchDirs = new ArrayList<String>();
		// Each non-empty <searchDir> becomes a secondary backup search directory. restoreBackup
		// sends these only for restore type 0.
		List<Object> searchDirNodes = reader.getNodeList(restoreNode, "searchDir");
		if(searchDirNodes != null ){
			for(Object searchDirNode : searchDirNodes){
				value = reader.getElementValue(searchDirNode);
				if(StringUtil.isNotEmpty(value)){
					searchDirs.add(value);
				}
			}
		}
		restore.setSearchDirs(searchDirs.toArray(new String[0]));
		
		//archive-dirs
		List<String> archDirs = new ArrayList<String>();
		// Each non-empty <archDir> becomes an archive directory. restoreBackup sends these for
		// every restore type.
		List<Object> archDirNodes = reader.getNodeList(restoreNode, "archDir");
		if(archDirNodes != null ){
			for(Object archDirNode : archDirNodes){
				value = reader.getElementValue(archDirNode);
				if(StringUtil.isNotEmpty(value)){
					archDirs.add(value);
				}
			}
		}
		restore.setArchDirs(archDirs.toArray(new String[0]));
		
		
		
		return restore;
	}
	
	/**
	 * 恢复备份
	 */
	public void restoreBackup(Restore restore){
		// The restore is a fixed call sequence: init, then optional until-time, until-LSN and
		// archive dirs, then for type 0 the backup and file settings, then execute. Each step is
		// checked, so the first failing code throws and skips every later step.
		int result = 0;//初始化恢复
		// The ini path must be set on the Restore before this call. The trailing 0 is passed as
		// is.
		result = BackupDLL.dll_res_init(restore.getIniPath().getBytes(), restore.getIniPath().getBytes().length,0);
		checkResult(result);
		//存在时间恢复
		if(StringUtil.isNotEmpty(restore.getRestoreToTime())){
			byte[] restoreToTimeBytes = restore.getRestoreToTime().getBytes();
			result = BackupDLL.dll_res_set_until_time(restoreToTimeBytes, restoreToTimeBytes.length);
			checkResult(result);
		}
		//存在日志恢复
		if(StringUtil.isNotEmpty(restore.getRestoreToLSN())){
			byte[] restoreToLSNBytes = restore.getRestoreToLSN().getBytes();
			result = BackupDLL.dll_res_set_until_lsn(restoreToLSNBytes, restoreToLSNBytes.length);
			checkResult(result);
		}
		// The native side needs the count first, then each directory by its 0-based slot, so
		// num_set must come before the loop.
		if(restore.getArchDirs()!=null&&restore.getArchDirs().length>0){
			result = BackupDLL.dll_res_set_arch_dir_num(restore.getArchDirs().length);
			checkResult(result);
			for(int i=0;i<restore.getArchDirs().length;i++){
				String archPath = restore.getArchDirs()[i];
				result = BackupDLL.dll_res_set_arch_dir(i, archPath.getBytes(), archPath.getBytes().length);
				checkResult(result);
			}
			
		}
		//如果是库恢复
		if(restore.getRestoreType()==0){
			byte[] bakPath = restore.getBakPath().getBytes();
			result = BackupDLL.dll_res_set_bak_name(bakPath, bakPath.length);
			checkResult(result);
			
			//存在密码时设置密码
			if(StringUtil.isNotEmpty(restore.getPassword())){
				byte[] password = restore.getPassword().getBytes();
				result = BackupDLL.dll_res_set_password(password, password.length);
				checkResult(result);
				
				//存在加密算法设置加密算法
				if(StringUtil.isNotEmpty(restore.getEncryptName())){
					byte[] encryptName = restore.getEncryptName().getBytes();
					result = BackupDLL.dll_res_set_encrypt(encryptName, encryptName.length);
					checkResult(result);
				}else{
					String encryptName = "AES256_CFB";
					result = BackupDLL.dll_res_set_encrypt(encryptName.getBytes(),encryptName.getBytes().length);
					checkResult(result);
				}
			}
		
			//设置并行恢复路径
			if(StringUtil.isNotEmpty(restore.getParallelPath())){
				result = BackupDLL.dll_res_set_parallel_dir(restore.getParallelPath().getBytes(), restore.getParallelPath().getBytes().length);
				checkResult(result);
			}
			
			//设置默认备份路径
			if(StringUtil.isNotEmpty(restore.getDefaultBackupDir())){
				// A default backup directory is sent only when one was set, for example from
				// restore.xml.
				result = BackupDLL.dll_res_set_def_bak_dir(restore.getDefaultBackupDir().getBytes(), restore.getDefaultBackupDir().getBytes().length);
				checkResult(result);
			}
			
			//设置数据文件路径
			result=BackupDLL.dll_res_set_data_path(restore.getFileSeqArr(),restore.getDataFiles());
			checkResult(result);
			
			// 设置镜像数据文件路径
			if( restore.getMirrorPathsMap() != null && restore.getMirrorPathsMap().size() > 0 ){
				Set<Map.Entry<String, Integer>> entrySet = restore.getMirrorPathsMap().entrySet();
				
				result = BackupDLL.dll_res_set_n_mirror_path(entrySet.size());
				checkResult(result);
				
				for( Map.Entry<String, Integer> entry : entrySet ){
					int mirrorSeq = entry.getValue();
					String mirrorPath = entry.getKey();
					
					result = BackupDLL.dll_res_set_mirror_path(mirrorSeq, mirrorPath.getBytes(), mirrorPath.getBytes().length);
					checkResult(result);
				}
			}
			
			//设置第二备份搜索路径
			if(restore.getSearchDirs()!=null){
				String bakDir="";
				int bakDirCnt=restore.getSearchDirs().length;
				if(bakDirCnt>0){
					result = BackupDLL.dll_res_set_bak_dir_num(bakDirCnt);
					checkResult(result);
				}
				
				for(int i=0;i<bakDirCnt;i++){
					bakDir=restore.getSearchDirs()[i];
					result = BackupDLL.dll_res_set_bak_dir(i, bakDir.getBytes(), bakDir.getBytes().length);
					checkResult(result);
				}
			}
			
			
		}
		
		// Executes with the restore type that chose the branch above. No native destroy is made
		// here.
		result = BackupDLL.dll_res_exec_by_type(restore.getRestoreType());
		checkResult(result);
		
	}

	
	/**
	 * 加载数据库ini属性文件信息
	 * @param ini_type
	 * @param strINIPath
	 * @throws Exception
	 */
	public void sysInit(int ini_type,String strINIPath) throws Exception{
		// An empty path is rejected before any native call, so the existing context is left
		// untouched.
		if( StringUtil.isEmpty(strINIPath) ){
			throw new Exception(Messages.getMessage("backup.error.ini.nochoose"),null);
		}
		if( StringUtil.isNotEmpty(strINIPath) ){
			// 获取当前系统编码
			String encoding = System.getProperty("file.encoding");
			if( StringUtil.isEmpty(encoding) ){
				encoding = "GBK";
			}
			// Releases any context left by an earlier call, so that init starts fresh.
			BackupDLL.dll_sys_destroy();
			int result = 0;
			try{
				// If the path cannot be encoded in that charset, the failure is recorded as -104,
				// which the mapping below reports as an invalid ini message.
				result = BackupDLL.dll_sys_init( strINIPath.getBytes(encoding), strINIPath.getBytes(encoding).length,ini_type);
			}catch(Exception ex){
				//此时表示dm.ini文件路径编码与当前平台不兼容
				result = -104;
			}
			// Any non-zero result releases the half-made context. Codes -102, -104, -8029 and
			// -8033 each get their own message; every other code gets the generic init-failure
			// message.
			if( result != 0 ){
				BackupDLL.dll_sys_destroy();
				if(result==-102){
					throw new Exception(Messages.getMessage("error.server.close"));
				}else if(result==-104){
					throw new Exception(Messages.getMessage("error.server.invalid_ini"));
				}else if(result==-8029){
					throw new Exception(Messages.getMessage("error.server.noini"));
				}else if(result==-8033){
					throw new Exception(Messages.getMessage("error.server.instanceerror"));
				}else{
					throw new Exception(Messages.getMessage("backup.error.ini.fail"),null);
				}
			}
		}
		
	}
	
	
	/**
	 * 根据数据库ini属性获取对应的默认备份路径
	 * @param iniPath
	 * @return
	 */
	public String getDefaultBakDir(String iniPath) throws Exception{
		// Sets up a context from the ini with type 1. Every exit below releases it again, through
		// dll_sys_destroy, before returning or throwing.
		sysInit(1,iniPath);
		BackupData default_bak_dir = new BackupData();
		byte[] dbNameByteArray = new byte[129];
		String dbName = null;
		//根据ini获取数据库名
		if( BackupDLL.dll_bak_get_db_name(dbNameByteArray)==0 ){
			dbName = (new String(dbNameByteArray)).trim();
		}
		if( dbName == null ){
			BackupDLL.dll_sys_destroy();
			return null;
		}
		// Unlike the name call, this one reports success with 1; any other value releases the
		// context and throws.
		if( 1 != BackupDLL.dll_bak_dir_get(dbName.getBytes(), dbName.getBytes().length, default_bak_dir)){
			BackupDLL.dll_sys_destroy();
			throw new Exception(Messages.getMessage("error.defaultpath.get"));
		}
		String bakDir = (new String(default_bak_dir.getByteArray())).trim();
		// A bare drive such as "D:" gets a trailing backslash and becomes "D:\", so that it reads
		// as the root of that drive.
		if( bakDir.trim().endsWith(":") ){
			bakDir = bakDir + "\\";
		}
		
		BackupDLL.dll_sys_destroy();
		return bakDir;
	}
	
	/**
	 * 根据指定的备份路径查找，或者根据数据库ini来查找对应的默认备份路径进行查找
	 * @param iniPath
	 * @return
	 */
	public List<Backup> getBaks(List<String> bakSearchPaths,String iniPath,boolean showBakOnly) throws Exception{
		// bakSearchPaths must be non-null, even when empty. Its size decides between searching the
		// default directory and the given paths.
		int numPath = bakSearchPaths.size();
		//数据库名称
		String dbName = "";
		//默认路径名称
		String defaultDir = "";
		//如果是显示备份给定路径
		if( showBakOnly ){
			// Show-only mode needs explicit paths and uses the ini-free dll_sys_init_ex /
			// dll_sys_destroy_ex pair. Every exit in that mode must use the _ex release.
			if( numPath == 0 ){
				throw new Exception(Messages.getMessage("backup.error.showonlypath.nochoose"));
			}
			//调用程序接口初始化程序
			int result = BackupDLL.dll_sys_init_ex();
			
			// This init reports success with 1, unlike dll_sys_init, which uses 0.
			if( result != 1 ){
				BackupDLL.dll_sys_destroy_ex();
				throw new Exception(Messages.getMessage("backup.error.ini.fail"));
			}
		}else{//获取默认备份路径
			// Ini mode loads the ini, reads the database name and its default backup directory,
			// then reinitializes the backup layer before searching.
			sysInit(1,iniPath);
			byte[] dbNameByteArray = new byte[129];
			//根据ini获取数据库名
			if( BackupDLL.dll_bak_get_db_name(dbNameByteArray)==0 ){
				dbName = (new String(dbNameByteArray)).trim();
			}
			if( dbName == null ){
				BackupDLL.dll_sys_destroy();
				throw new Exception(Messages.getMessage("error.backup.init"));
			}
			BackupData default_bak_dir = new BackupData();
			if( 1 != BackupDLL.dll_bak_dir_get(dbName.getBytes(), dbName.getBytes().length, default_bak_dir)){
				BackupDLL.dll_sys_destroy();
				throw new Exception(Messages.getMessage("error.defaultpath.get"));
			}
			defaultDir = (new String(default_bak_dir.getByteArray())).trim();
			// A bare drive letter path gets a trailing backslash, as in getDefaultBakDir.
			if( defaultDir.trim().endsWith(":") ){
				defaultDir = defaultDir + "\\";
			}
			// dll_bak_reinit reports failure with 0. On failure the context is released and the
			// search is abandoned.
			if( BackupDLL.dll_bak_reinit()==0 ){
				BackupDLL.dll_sys_destroy();
				throw new Exception(Messages.getMessage("backup.error.reini.fail"));
			}
		}
		// Stays -1 only if the num_set call was never made. Any non-zero value after the branches
		// below means the search setup failed.
		int retbakPath = -1;
		//如果显示备份给定路径为no 且没有选择搜索路径时，按照默认路径进行搜索
		if( !showBakOnly && numPath == 0 ){
			if( (retbakPath = BackupDLL.dll_bak_dir_app_num_set(1)) == 0 ){
				for(int id=0;id<1;id++){
					retbakPath = BackupDLL.dll_bak_dir_app_set_by_id(id, defaultDir.getBytes(), defaultDir.getBytes().length);
					if( retbakPath != 0 ){
						break;
					}
				}
			}
		}else{//当选择搜索路径时，按照选择的搜索路径进行遍历
			// Sets the slot count, then fills slots 0 to numPath-1 in list order, stopping at the
			// first slot the native side rejects.
			if( (retbakPath = BackupDLL.dll_bak_dir_app_num_set(numPath)) == 0 ){
				for(int id=0;id<numPath;id++){
					retbakPath = BackupDLL.dll_bak_dir_app_set_by_id(id, bakSearchPaths.get(id).getBytes(), bakSearchPaths.get(id).getBytes().length);
					if( retbakPath != 0 ){
						break;
					}
				}
			}
		}
		// The release call must match the init used above, _ex for show-only mode and plain
		// destroy for ini mode.
		if( retbakPath != 0 ){
			if( showBakOnly ){
				BackupDLL.dll_sys_destroy_ex();
			}else{
				BackupDLL.dll_sys_destroy();
			}
			throw new Exception(Messages.getMessage("backup.error.searchdir.fail"));
		}
		
		// Asks the native layer how many backups it found in the search dirs for this database
		// name. The loop then fetches each path by its 0-based id.
		int bakNum = BackupDLL.dll_bak_get_num(dbName.getBytes(), dbName.getBytes().length);
		List<Backup> backups = new ArrayList<Backup>();
		String path = "";
		for(int i=0;i<bakNum;i++){
			BackupData filePathBackupData = new BackupData();
			if( dbName != null ){
				//根据序号获取备份路径
				BackupDLL.dll_bak_get_by_id(i, dbName.getBytes(), dbName.getBytes().length, filePathBackupData);
				path = (new String(filePathBackupData.getByteArray())).trim();
			}
			// 获取备份基本信息
			Backup backup = fillBackupInfo(null, path, false);
			
			//如果是dm.ini模式则根据备份类型，判断是否加入到列表中去
			if( !showBakOnly ){
				//如果是数据库完整备份，则加载到列表
				if( backup != null && backup.getBackupRange() == 1 ){
					backup.setDefaultBackupDir(defaultDir);
					backups.add(backup);
				}
			}else{//加载所有备份
				if( backup != null ){
					backups.add(backup);
				}
			}
		}
		
		//释放程序接口
		if( !showBakOnly  ){
			BackupDLL.dll_sys_destroy();
		}else{
			BackupDLL.dll_sys_destroy_ex();
		}
		
		return backups;
	}
	
	/**
	 * 
	 * 获取MPP 环境下所有站点对应配置下path路径下的备份集信息
	 *
	 * @param mppSiteConfig MPP 站点信息
	 * @return
	 * @throws Exception
	 */
	public List<Backup> getRemoteBaks(MppSiteConfig mppSiteConfig) throws Exception {
		// Lists backups on one MPP site by running dmbackup show_bak_info over the connection,
		// parsing its text output, and running one dmrestore call per backup for its details.
		List<Backup> backups = new ArrayList<Backup>();
		Object conn = null;// ssh连接对象
		try {
			conn = remoteConnector.createConnect(mppSiteConfig.getIp());
			remoteConnector.connectWithPassword(conn, mppSiteConfig.getUserName(), mppSiteConfig.getPassword());
			
			// The bin path gets a trailing "/" if it lacks one. For example /opt/bin becomes
			// /opt/bin/dmbackup show_bak_info='<paths>'.
			String cmd = mppSiteConfig.getBinPath();
			if(!cmd.endsWith("/")){
				cmd += "/";
			}
			// The search paths are sent as one quoted shell argument through shellQuote.
			cmd += "dmbackup  show_bak_info="+shellQuote(mppSiteConfig.getSearchPaths());
			InputStream inputStream = remoteConnector.executeCmdWithResultStream(conn, cmd);
			if(inputStream != null){
				BufferedReader stdoutReader = new BufferedReader(new InputStreamReader(inputStream));
				String lineStr = "";
				int readCount = 0;
				String readStr = "";
				int lineCount = 0;
				Backup backup = null;
				// Output format assumed here: the first line echoes the command, then records are
				// separated by lines made only of dashes. Text between dashes is joined into one
				// record.
				while (true) {
					readStr = stdoutReader.readLine();
					readCount += 1;
					if(readStr == null)break;
					//跳过命令行本身
					if(readCount == 1)continue;
					// Non-separator lines are joined with no separator between them, so one record
					// may span several output lines.
					if(!readStr.matches("(-)+")){
						lineStr += readStr;
						continue;
					}
					lineCount += 1;
					//解析dmbackup 一条备份集记录
					if(lineCount != 1){
						backup = parseDmBackup(lineStr);
						if(backup != null){
							
							backup.setMppSiteConfig(mppSiteConfig);
							// Detail lookup reuses the open connection, one dmrestore command per
							// backup.
							fillRemoteBackup(conn,mppSiteConfig,backup);
							backups.add(backup);
						}
					}
					lineStr = "";
					
				}
				//解析最后一条记录
				if(StringUtil.isNotEmpty(lineStr)){
					if(lineCount != 0){
						backup = parseDmBackup(lineStr);
						if(backup != null){
							
							backup.setMppSiteConfig(mppSiteConfig);
							fillRemoteBackup(conn,mppSiteConfig,backup);
							backups.add(backup);
						}
					}
					
				}
				
				inputStream.close();
				stdoutReader.close();				
			}
			
			
		} catch (Exception e) {
			// The error is printed and rethrown. The finally block still closes the connection and
			// ignores any error from closing.
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (conn != null) {
					remoteConnector.closeConnect(conn);
					conn = null;
				}
			} catch (Exception e) {
				
			}
		}
		
		return backups;
	}
	
	/**
	 * Parses one '|'-separated row of dmbackup output. Rows with fewer than 22 columns give null.
	 * Column 0 is not read, and numeric columns that fail to parse throw NumberFormatException to
	 * the caller.
	 */
	private Backup parseDmBackup(String dmbackupStr){
		String[] columnValues = dmbackupStr.split("\\|");
		Backup backup = null;
		if(columnValues != null && columnValues.length >= 22){	
			backup = new Backup();
			backup.setBackupName(columnValues[1].trim());
			backup.setBackupDesc(columnValues[2].trim());
			
			String type = columnValues[3].trim();
			// The type text is mapped to the same codes createRemoteBackup uses (0 full, 1
			// increment), plus 2. Unknown text leaves the Backup's default type.
			if(type.toUpperCase().equals("FULL")){
				backup.setBackupType(0);
			}else if(type.toUpperCase().equals("INCREAMENT")){
				backup.setBackupType(1);
			}else if(type.toUpperCase().equals("BTREE")){
				backup.setBackupType(2);
			}
			
			// Range text maps to 1, 2 or 3, the same codes fillBackupInfo uses to pick which
			// detail call to make. The text is compared exactly as written here.
			String range = columnValues[4].trim();
			if(range.toUpperCase().equals("DATABSE")){
				backup.setBackupRange(1);
			}else if(range.toUpperCase().equals("TABLESPACE")){
				backup.setBackupRange(2);
			}else if(range.toUpperCase().equals("TABLE")){
				backup.setBackupRange(3);
			}
			
			backup.setBackupTime(columnValues[8].trim());
			backup.setBackupPath(columnValues[9].trim());
			backup.setPageSize(Integer.parseInt(columnValues[10].trim()));
			backup.setExtentSize(Integer.parseInt(columnValues[11].trim()));
			backup.setCaseSensitive(Integer.parseInt(columnValues[12].trim())==1);
			backup.setLogPageSize(Integer.parseInt(columnValues[13].trim()));
			backup.setCharset(Integer.parseInt(columnValues[14].trim()));
			backup.setDbVersion(Integer.parseInt(columnValues[15].trim()));
			backup.setSysVersion(columnValues[16].trim());
			backup.setEnablePolicy(Integer.parseInt(columnValues[17].trim())==1);
			// Column 18 fills both the database and the tablespace archive flags.
			backup.setArchFlag_db(Integer.parseInt(columnValues[18].trim())==1);
			backup.setArchFlag_ts(Integer.parseInt(columnValues[18].trim())==1);
			
			// Encryption text is compared case-sensitively, unlike type and range. Unknown text
			// leaves the default type.
			String encryptType = columnValues[19].trim();
			if(encryptType.equals("NO ENCRYPTION")){
				backup.setEncryptType(0);
			}else if(encryptType.equals("LOW ENCRYPTION")){
				backup.setEncryptType(1);
			}else if(encryptType.equals("HIGH ENCRYPTION")){
				backup.setEncryptType(2);
			}
			
			backup.setCompressedLevel(Integer.parseInt(columnValues[20].trim()));
			backup.setTimeSeq(columnValues[21].trim());
		}
		
		return backup;
		
	}
	
	/**
	 * 
	 * 获取备份集的更详细信息
	 *
	 * @param conn
	 * @param mppSiteConfig
	 * @param backup
	 * @throws Exception
	 */
	private void fillRemoteBackup(Object conn, MppSiteConfig mppSiteConfig,
			Backup backup) throws Exception {
		// Runs dmrestore show_bak_info=1 for one backup file and fills header fields and the
		// database file list from its sectioned text output.
		String cmd = mppSiteConfig.getBinPath();
		if(!cmd.endsWith("/")){
			cmd += "/";
		}
		
		cmd +="dmrestore  show_bak_info=1 file="+shellQuote(backup.getBackupPath());
		InputStream inputStream = remoteConnector.executeCmdWithResultStream(conn, cmd);
		
		if(inputStream != null){
			BufferedReader stdoutReader = new BufferedReader(new InputStreamReader(inputStream));
			int readCount = 0;
			String readStr = "";
			String readFlagStr = "";
			// The header section is marked by a line naming this backup, so the marker depends on
			// the backup name parsed earlier.
			String INFO = "<backup "+backup.getBackupName()+" info>";
			while (true) {

				readStr = stdoutReader.readLine();
				readCount += 1;
				
				if(readStr == null)break;
				
				// Blank lines are skipped after being counted, so a blank first line counts as the
				// skipped command echo.
				if(readStr.equals(""))continue;
				
				//跳过命令行本身
				if(readCount == 1)continue;
				
				readStr = readStr.trim();
				
				// Marker lines only switch the current section. Every other line is read according
				// to the last marker seen.
				if(readStr.equals(INFO))readFlagStr = INFO;
				else if(readStr.equals("<bak_file_list>"))readFlagStr = "<bak_file_list>";
				else if(readStr.equals("<db_file_list>"))readFlagStr = "<db_file_list>";
				else if(readStr.equals("show backup file information finish."))readFlagStr = "show backup file information finish.";
				else{
					//根据标识符填充对应内容
					//backup info
					if(readFlagStr.equals(INFO)){
						// A header line must split on ':' into exactly two parts. A value that
						// itself contains a colon, such as a time like 12:30, gives three parts
						// and is skipped.
						String[] properties = readStr.split(":");
						if(properties!=null&&properties.length==2){
							
							if( "backup sig".equals(properties[0].trim()) ){
								backup.setSig(properties[1].trim());
							}
							if( "backup tool version".equals(properties[0].trim())  ){
								backup.setVer(Integer.parseInt(properties[1].trim()));
							}
							if("backup db name".equals(properties[0].trim())){
								backup.setDbName(properties[1].trim());
							}
							if("backup db magic".equals(properties[0].trim())){
								backup.setDbMagic(Integer.parseInt(properties[1].trim()));
							}
							if("backup level".equals(properties[0].trim())){
								String backupLevel = properties[1].trim();
								// Only the exact text "offline" gives level 1; every other level
								// text gives 0.
								if(backupLevel.equals("offline")){
									backup.setBackupLevel(1);
								}else{
									backup.setBackupLevel(0);
								}
								
							}
							if("Hpc_mode".equals(properties[0].trim())){
								backup.setHpc_mode(Integer.parseInt(properties[1].trim()));
							}
							if( "page check".equals(properties[0].trim())){
								int pageCheck = Integer.parseInt(properties[1].trim());
								if(pageCheck==1){
									backup.setPage_check(true);
								}else{
									backup.setPage_check(false);
								}
							}
							if( "length in char".equals(properties[0].trim())){
								int length_in_char = Integer.parseInt(properties[1].trim());
								if(length_in_char==1){
									backup.setLength_in_char(true);
								}else{
									backup.setLength_in_char(false);
								}
							}
							if( "backup db fil num".equals(properties[0].trim())){
								int db_fil_num = Integer.parseInt(properties[1].trim());
								backup.setDb_fil_num_db(db_fil_num);
							}
							if( "after backup LSN".equals(properties[0].trim())){
								long backupLsn = Long.parseLong(properties[1].trim());
								backup.setBackupLsn(backupLsn);
							}
						}
					}
					//file list
					else if(readFlagStr.equals("<bak_file_list>")){
						
					}
					//db file list
					else if(readFlagStr.equals("<db_file_list>")){
						// Each database file row needs at least three '|' columns: sequence, path
						// and mirror path.
						String[] columns = readStr.split("\\|");
						
						if(columns != null && columns.length >= 3){
							
							String fileSeq = columns[0].trim();
							String filePath = columns[1].trim();
							String mirrorPath = columns[2].trim();
							// A row whose three columns all start with "$" is treated as a header
							// and skipped.
							if(fileSeq.startsWith("$")&&filePath.startsWith("$")&&mirrorPath.startsWith("$")){
								//全部以$开头的行是表头
							}else{
								// Rows are appended to any list the Backup already holds, or to a
								// new list if it has none.
								List<BackupDbFile> backupDbFiles = backup.getBackupDbFiles();
								if(backupDbFiles==null){
									backupDbFiles = new ArrayList<BackupDbFile>();
									backup.setBackupDbFiles(backupDbFiles);
								}
								BackupDbFile backupDbFile = new BackupDbFile();
								backupDbFiles.add(backupDbFile);
								// A non-numeric sequence throws NumberFormatException here, after
								// the empty entry was already added to the list.
								backupDbFile.setFile_seq(Integer.parseInt(fileSeq));
								backupDbFile.setFile_path(filePath);
								backupDbFile.setMirror_path(mirrorPath);
							}
							
						}
					}
					
					readStr = "";
				}
			}

			inputStream.close();
			stdoutReader.close();
		}
	}

		
	
	/**
	 * 
	 * 执行远程服务器dmbackup 命令，创建备份
	 *
	 * @param mppSiteConfig
	 * @param backup
	 * @return
	 * @throws Exception
	 */
	public boolean createRemoteBackup(MppSiteConfig mppSiteConfig,Backup backup,String timeStamp) throws Exception{
		// Builds one dmbackup command line from the Backup and runs it on the site, returning the
		// connector's success flag.
		Object conn = null;// ssh连接对象
		boolean success = true;
		try {
			conn = remoteConnector.createConnect(mppSiteConfig.getIp());
			remoteConnector.connectWithPassword(conn, mppSiteConfig.getUserName(), mppSiteConfig.getPassword());
			
			String ini_path =mppSiteConfig.getIniPath();

			// The instance name is put in front of the backup name. For example instance EP01 and
			// name bak1 give EP01bak1.
			String name =mppSiteConfig.getInstance()+backup.getBackupName();
			// Type 1 becomes INCREMENT; 0 and every other value give FULL.
			String type = "FULL";
			if(backup.getBackupType() == 0){
				type = "FULL";
			}else if(backup.getBackupType() == 1){
				type = "INCREMENT";
			}
			String describe = backup.getBackupDesc();
			int maxSize = backup.getMaxSize();
			int encrypt = backup.getEncryptType();
			String password = backup.getPassword();
			String encrypt_name = backup.getEncryptName();
			boolean compress = backup.isCompressed();
			
			String cmd = mppSiteConfig.getBinPath();	
			if(!cmd.endsWith("/")){
				cmd += "/";
			}
			// Free-text values are quoted with shellQuote. type and encrypt are plain tokens built
			// from ints and fixed strings.
			cmd += "dmbackup ini_path="+shellQuote(ini_path)+" name="+shellQuote(name)+" type="+type+" encrypt="+encrypt;
			
			if(StringUtil.isNotEmpty(timeStamp))
				cmd += " timestamp="+shellQuote(timeStamp);
			
			// -1 means no size limit was chosen, so the maxsize option is left out.
			if(maxSize != -1)
				cmd += " maxsize="+maxSize;
			
			if(StringUtil.isNotEmpty(describe))
				cmd += " describe="+shellQuote(describe);
			
			// A password and cipher name are only added when encryption is on. Empty ones are left
			// out even then.
			if(encrypt != 0 ){
				if(StringUtil.isNotEmpty(password)){
					cmd += " password="+shellQuote(password);
				}
				
				if(StringUtil.isNotEmpty(encrypt_name)){
					cmd += " encrypt_name="+shellQuote(encrypt_name);
				}
			}
			
			if(compress){
				cmd += " compress";
			}
			// The printed command has password values replaced by maskPassword.
			System.out.println(maskPassword(cmd));
			success = remoteConnector.executeCmd(conn, cmd);
							
		} catch (Exception e) {
			// Errors go to the caller; only a failed close in finally is ignored.
			throw e;
		} finally {
			try {
				if (conn != null) {
					remoteConnector.closeConnect(conn);
					conn = null;
				}
			} catch (Exception e) {
				
			}
		}
		return success;
	}
	
	
	/**
	 * 
	 * 恢复远程服务器执行的对应的元数据备份集
	 *
	 * @param mppSiteConfig
	 * @param restore
	 * @return
	 * @throws Exception
	 */
	public boolean restoreRemoteBackup(MppSiteConfig mppSiteConfig,Restore restore,String backupFile) throws Exception{
		// Builds a dmrestore command from the Restore settings for a given backup file and runs it
		// on the site.
		Object conn = null;// ssh连接对象
		boolean success = true;
		try {
			conn = remoteConnector.createConnect(mppSiteConfig.getIp());
			remoteConnector.connectWithPassword(conn, mppSiteConfig.getUserName(), mppSiteConfig.getPassword());
			
			String ini_path =mppSiteConfig.getIniPath();

			String time = restore.getRestoreToTime();
			String end_lsn = restore.getRestoreToLSN();
			String[] arch_dirs = restore.getArchDirs();
			String password = restore.getPassword();
			String encrypt_name = restore.getEncryptName();
			
			String cmd = mppSiteConfig.getBinPath();
			if(!cmd.endsWith("/")){
				cmd += "/";
			}
			// ini_path and the file are always given. The options below are added only when set.
			cmd += "dmrestore dummy=y ini_path="+shellQuote(ini_path)+" file="+shellQuote(backupFile);
			
			if(StringUtil.isNotEmpty(time))
				cmd += " TIME="+shellQuote(time);
			
			if(StringUtil.isNotEmpty(end_lsn))
				cmd += " END_LSN="+shellQuote(end_lsn);
			
			// Archive dirs are joined into one parenthesized, comma-separated list and quoted as a
			// single argument. For example [/a, /b] gives ARCHIVE_DIR='(/a,/b)'.
			if(arch_dirs != null && arch_dirs.length > 0){
				String archDirList = "(";
				for(int i=0;i<arch_dirs.length;i++){
					archDirList+=arch_dirs[i];
					if(i != arch_dirs.length-1){
						archDirList+=",";
					}
				}
				archDirList+=")";
				cmd += " ARCHIVE_DIR="+shellQuote(archDirList);
			}
			
			// Unlike createRemoteBackup, the password and cipher are added whenever they are set,
			// with no encryption flag to check.
			if(StringUtil.isNotEmpty(password)){
				cmd += " password="+shellQuote(password);
			}
			if(StringUtil.isNotEmpty(encrypt_name)){
				cmd += " encrypt_name="+shellQuote(encrypt_name);
			}
			System.out.println(maskPassword(cmd));
			success = remoteConnector.executeCmd(conn, cmd);
							
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (conn != null) {
					remoteConnector.closeConnect(conn);
					conn = null;
				}
			} catch (Exception e) {
				
			}
		}
		return success;
	}

	
	/**
	 *
	 * 删除远程备份文件
	 *
	 * @param mppSiteConfig
	 * @param backup
	 * @return
	 */
	public boolean delRemoteBackup(MppSiteConfig mppSiteConfig,Backup backup) {
		// Deletes the backup file on the site by its path. Any exception, including a failed
		// connection, is reported only as false; there is no message.
		Object conn = null;// ssh连接对象
		boolean success = true;
		try {
			conn = remoteConnector.createConnect(mppSiteConfig.getIp());
			remoteConnector.connectWithPassword(conn, mppSiteConfig.getUserName(), mppSiteConfig.getPassword());
			remoteConnector.deleteFileExisted(conn, backup.getBackupPath());
							
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (conn != null) {
					remoteConnector.closeConnect(conn);
					conn = null;
				}
			} catch (Exception e) {
				
			}
		}
		return success;
	}
	
	
	
	/**
	 * 根据备份/还原接口的返回码抛出对应的错误信息
	 */
	private void checkResult(int result){
		// Positive codes mean success and return at once. Zero also returns, through case 0 below;
		// only negative codes throw.
		if(result > 0){
			return;
		}
		// Each known negative code throws a ServiceException whose message key is a prefix (mml,
		// restore or backup) plus the code itself. Adding a code needs both a case here and a
		// matching message entry.
		switch(result){
		case -10032:
			throw new ServiceException(Messages.getMessage("mml.error.-10032"));
		case -10031:
			throw new ServiceException(Messages.getMessage("mml.error.-10031"));
		case -10030:
			throw new ServiceException(Messages.getMessage("mml.error.-10030"));
		case -10009:
			throw new ServiceException(Messages.getMessage("mml.error.-10009"));
		case -10008:
			throw new ServiceException(Messages.getMessage("mml.error.-10008"));
		case -10007:
			throw new ServiceException(Messages.getMessage("mml.error.-10007"));
		case -10006:
			throw new ServiceException(Messages.getMessage("mml.error.-10006"));
		case -10005:
			throw new ServiceException(Messages.getMessage("mml.error.-10005"));
		case -10004:
			throw new ServiceException(Messages.getMessage("mml.error.-10004"));
		case -10003:
			throw new ServiceException(Messages.getMessage("mml.error.-10003"));
		case -10002:
			throw new ServiceException(Messages.getMessage("mml.error.-10002"));
		case -10001:
			throw new ServiceException(Messages.getMessage("mml.error.-10001"));
		case -10000:
			throw new ServiceException(Messages.getMessage("mml.error.-10000"));
		case -8309:
			throw new ServiceException(Messages.getMessage("restore.error.-8309"));
		case -8308:
			throw new ServiceException(Messages.getMessage("restore.error.-8308"));
		case -8307:
			throw new ServiceException(Messages.getMessage("restore.error.-8307"));
		case -8306:
			throw new ServiceException(Messages.getMessage("restore.error.-8306"));
		case -8305:
			throw new ServiceException(Messages.getMessage("restore.error.-8305"));
		case -8304:
			throw new ServiceException(Messages.getMessage("restore.error.-8304"));
		case -8303:
			throw new ServiceException(Messages.getMessage("restore.error.-8303"));
		case -8302:
			throw new ServiceException(Messages.getMessage("restore.error.-8302"));
		case -8301:
			throw new ServiceException(Messages.getMessage("restore.error.-8301"));
		case -8300:
			throw new ServiceException(Messages.getMessage("restore.error.-8300"));
		case -8299:
			throw new ServiceException(Messages.getMessage("restore.error.-8299"));
		case -8298:
			throw new ServiceException(Messages.getMessage("restore.error.-8298"));
		case -8297:
			throw new ServiceException(Messages.getMessage("restore.error.-8297"));
		case -8296:
			throw new ServiceException(Messages.getMessage("restore.error.-8296"));
		case -8295:
			throw new ServiceException(Messages.getMessage("restore.error.-8295"));
		case -8294:
			throw new ServiceException(Messages.getMessage("restore.error.-8294"));
		case -8293:
			throw new ServiceException(Messages.getMessage("restore.error.-8293"));
		case -8292:
			throw new ServiceException(Messages.getMessage("restore.error.-8292"));
		case -8291:
			throw new ServiceException(Messages.getMessage("restore.error.-8291"));
		case -8290:
			throw new ServiceException(Messages.getMessage("restore.error.-8290"));
		case -8289:
			throw new ServiceException(Messages.getMessage("restore.error.-8289"));
		case -8288:
			throw new ServiceException(Messages.getMessage("restore.error.-8288"));
		case -8287:
			throw new ServiceException(Messages.getMessage("restore.error.-8287"));
		case -8286:
			throw new ServiceException(Messages.getMessage("restore.error.-8286"));
		case -8285:
			throw new ServiceException(Messages.getMessage("restore.error.-8285"));
		case -8284:
			throw new ServiceException(Messages.getMessage("restore.error.-8284"));
		case -8283:
			throw new ServiceException(Messages.getMessage("restore.error.-8283"));
		case -8282:
			throw new ServiceException(Messages.getMessage("restore.error.-8282"));
		case -8281:
			throw new ServiceException(Messages.getMessage("restore.error.-8281"));
		case -8280:
			throw new ServiceException(Messages.getMessage("restore.error.-8280"));
		case -8279:
			throw new ServiceException(Messages.getMessage("restore.error.-8279"));
		case -8278:
			throw new ServiceException(Messages.getMessage("restore.error.-8278"));
		case -8277:
			throw new ServiceException(Messages.getMessage("restore.error.-8277"));
		case -8276:
			throw new ServiceException(Messages.getMessage("restore.error.-8276"));
		case -8275:
			throw new ServiceException(Messages.getMessage("restore.error.-8275"));
		case -8274:
			throw new ServiceException(Messages.getMessage("restore.error.-8274"));
		case -8273:
			throw new ServiceException(Messages.getMessage("restore.error.-8273"));
		case -8272:
			throw new ServiceException(Messages.getMessage("restore.error.-8272"));
		case -8271:
			throw new ServiceException(Messages.getMessage("restore.error.-8271"));
		case -8270:
			throw new ServiceException(Messages.getMessage("restore.error.-8270"));
		case -8269:
			throw new ServiceException(Messages.getMessage("restore.error.-8269"));
		case -8268:
			throw new ServiceException(Messages.getMessage("restore.error.-8268"));
		case -8267:
			throw new ServiceException(Messages.getMessage("restore.error.-8267"));
		case -8266:
			throw new ServiceException(Messages.getMessage("restore.error.-8266"));
		case -8265:
			throw new ServiceException(Messages.getMessage("restore.error.-8265"));
		case -8264:
			throw new ServiceException(Messages.getMessage("restore.error.-8264"));
		case -8263:
			throw new ServiceException(Messages.getMessage("restore.error.-8263"));
		case -8262:
			throw new ServiceException(Messages.getMessage("restore.error.-8262"));
		case -8261:
			throw new ServiceException(Messages.getMessage("restore.error.-8261"));
		case -8260:
			throw new ServiceException(Messages.getMessage("restore.error.-8260"));
		case -8259:
			throw new ServiceException(Messages.getMessage("restore.error.-8259"));
		case -8257:
			throw new ServiceException(Messages.getMessage("restore.error.-8257"));
		case -8256:
			throw new ServiceException(Messages.getMessage("restore.error.-8256"));
		case -8254:
			throw new ServiceException(Messages.getMessage("restore.error.-8254"));
		case -8253:
			throw new ServiceException(Messages.getMessage("restore.error.-8253"));
		case -8252:
			throw new ServiceException(Messages.getMessage("restore.error.-8252"));
		case -8251:
			throw new ServiceException(Messages.getMessage("restore.error.-8251"));
		case -8250:
			throw new ServiceException(Messages.getMessage("restore.error.-8250"));
		case -8249:
			throw new ServiceException(Messages.getMessage("restore.error.-8249"));
		case -8248:
			throw new ServiceException(Messages.getMessage("restore.error.-8248"));
		case -8247:
			throw new ServiceException(Messages.getMessage("restore.error.-8247"));
		case -8246:
			throw new ServiceException(Messages.getMessage("restore.error.-8246"));
		case -8245:
			throw new ServiceException(Messages.getMessage("restore.error.-8245"));
		case -8244:
			throw new ServiceException(Messages.getMessage("restore.error.-8244"));
		case -8243:
			throw new ServiceException(Messages.getMessage("restore.error.-8243"));
		case -8242:
			throw new ServiceException(Messages.getMessage("restore.error.-8242"));
		case -8241:
			throw new ServiceException(Messages.getMessage("restore.error.-8241"));
		case -8240:
			throw new ServiceException(Messages.getMessage("restore.error.-8240"));
		case -8239:
			throw new ServiceException(Messages.getMessage("restore.error.-8239"));
		case -8238:
			throw new ServiceException(Messages.getMessage("restore.error.-8238"));
		case -8237:
			throw new ServiceException(Messages.getMessage("restore.error.-8237"));
		case -8236:
			throw new ServiceException(Messages.getMessage("restore.error.-8236"));
		case -8235:
			throw new ServiceException(Messages.getMessage("restore.error.-8235"));
		case -8234:
			throw new ServiceException(Messages.getMessage("restore.error.-8234"));
		case -8233:
			throw new ServiceException(Messages.getMessage("restore.error.-8233"));
		case -8231:
			throw new ServiceException(Messages.getMessage("restore.error.-8231"));
		case -8229:
			throw new ServiceException(Messages.getMessage("restore.error.-8229"));
		case -8228:
			throw new ServiceException(Messages.getMessage("restore.error.-8228"));
		case -8226:
			throw new ServiceException(Messages.getMessage("restore.error.-8226"));
		case -8224:
			throw new ServiceException(Messages.getMessage("restore.error.-8224"));
		case -8223:
			throw new ServiceException(Messages.getMessage("restore.error.-8223"));
		case -8218:
			throw new ServiceException(Messages.getMessage("restore.error.-8218"));
		case -8217:
			throw new ServiceException(Messages.getMessage("restore.error.-8217"));
		case -8216:
			throw new ServiceException(Messages.getMessage("restore.error.-8216"));
		case -8215:
			throw new ServiceException(Messages.getMessage("restore.error.-8215"));
		case -8214:
			throw new ServiceException(Messages.getMessage("restore.error.-8214"));
		case -8212:
			throw new ServiceException(Messages.getMessage("restore.error.-8212"));
		case -8211:
			throw new ServiceException(Messages.getMessage("restore.error.-8211"));
		case -8210:
			throw new ServiceException(Messages.getMessage("restore.error.-8210"));
		case -8209:
			throw new ServiceException(Messages.getMessage("restore.error.-8209"));
		case -8208:
			throw new ServiceException(Messages.getMessage("restore.error.-8208"));
		case -8207:
			throw new ServiceException(Messages.getMessage("restore.error.-8207"));
		case -8206:
			throw new ServiceException(Messages.getMessage("restore.error.-8206"));
		case -8205:
			throw new ServiceException(Messages.getMessage("restore.error.-8205"));
		case -8084:
			throw new ServiceException(Messages.getMessage("backup.error.-8084"));
		case -8083:
			throw new ServiceException(Messages.getMessage("backup.error.-8083"));
		case -8082:
			throw new ServiceException(Messages.getMessage("backup.error.-8082"));
		case -8081:
			throw new ServiceException(Messages.getMessage("backup.error.-8081"));
		case -8080:
			throw new ServiceException(Messages.getMessage("backup.error.-8080"));
		case -8079:
			throw new ServiceException(Messages.getMessage("backup.error.-8079"));
		case -8078:
			throw new ServiceException(Messages.getMessage("backup.error.-8078"));
		case -8077:
			throw new ServiceException(Messages.getMessage("backup.error.-8077"));
		case -8076:
			throw new ServiceException(Messages.getMessage("backup.error.-8076"));
		case -8075:
			throw new ServiceException(Messages.getMessage("backup.error.-8075"));
		case -8074:
			throw new ServiceException(Messages.getMessage("backup.error.-8074"));
		case -8073:
			throw new ServiceException(Messages.getMessage("backup.error.-8073"));
		case -8072:
			throw new ServiceException(Messages.getMessage("backup.error.-8072"));
		case -8071:
			throw new ServiceException(Messages.getMessage("backup.error.-8071"));
		case -8070:
			throw new ServiceException(Messages.getMessage("backup.error.-8070"));
		case -8068:
			throw new ServiceException(Messages.getMessage("backup.error.-8068"));
		case -8067:
			throw new ServiceException(Messages.getMessage("backup.error.-8067"));
		case -8066:
			throw new ServiceException(Messages.getMessage("backup.error.-8066"));
		case -8065:
			throw new ServiceException(Messages.getMessage("backup.error.-8065"));
		case -8064:
			throw new ServiceException(Messages.getMessage("backup.error.-8064"));
		case -8063:
			throw new ServiceException(Messages.getMessage("backup.error.-8063"));
		case -8062:
			throw new ServiceException(Messages.getMessage("backup.error.-8062"));
		case -8061:
			throw new ServiceException(Messages.getMessage("backup.error.-8061"));
		case -8060:
			throw new ServiceException(Messages.getMessage("backup.error.-8060"));
		case -8059:
			throw new ServiceException(Messages.getMessage("backup.error.-8059"));
		case -8058:
			throw new ServiceException(Messages.getMessage("backup.error.-8058"));
		case -8057:
			throw new ServiceException(Messages.getMessage("backup.error.-8057"));
		case -8056:
			throw new ServiceException(Messages.getMessage("backup.error.-8056"));
		case -8055:
			throw new ServiceException(Messages.getMessage("backup.error.-8055"));
		case -8054:
			throw new ServiceException(Messages.getMessage("backup.error.-8054"));
		case -8053:
			throw new ServiceException(Messages.getMessage("backup.error.-8053"));
		case -8052:
			throw new ServiceException(Messages.getMessage("backup.error.-8052"));
		case -8051:
			throw new ServiceException(Messages.getMessage("backup.error.-8051"));
		case -8050:
			throw new ServiceException(Messages.getMessage("backup.error.-8050"));
		case -8049:
			throw new ServiceException(Messages.getMessage("backup.error.-8049"));
		case -8048:
			throw new ServiceException(Messages.getMessage("backup.error.-8048"));
		case -8047:
			throw new ServiceException(Messages.getMessage("backup.error.-8047"));
		case -8046:
			throw new ServiceException(Messages.getMessage("backup.error.-8046"));
		case -8045:
			throw new ServiceException(Messages.getMessage("backup.error.-8045"));
		case -8044:
			throw new ServiceException(Messages.getMessage("backup.error.-8044"));
		case -8043:
			throw new ServiceException(Messages.getMessage("backup.error.-8043"));
		case -8042:
			throw new ServiceException(Messages.getMessage("backup.error.-8042"));
		case -8041:
			throw new ServiceException(Messages.getMessage("backup.error.-8041"));
		case -8040:
			throw new ServiceException(Messages.getMessage("backup.error.-8040"));
		case -8039:
			throw new ServiceException(Messages.getMessage("backup.error.-8039"));
		case -8038:
			throw new ServiceException(Messages.getMessage("backup.error.-8038"));
		case -8037:
			throw new ServiceException(Messages.getMessage("backup.error.-8037"));
		case -8036:
			throw new ServiceException(Messages.getMessage("backup.error.-8036"));
		case -8035:
			throw new ServiceException(Messages.getMessage("backup.error.-8035"));
		case -8034:
			throw new ServiceException(Messages.getMessage("backup.error.-8034"));
		case -8033:
			throw new ServiceException(Messages.getMessage("backup.error.-8033"));
		case -8032:
			throw new ServiceException(Messages.getMessage("backup.error.-8032"));
		case -8031:
			throw new ServiceException(Messages.getMessage("backup.error.-8031"));
		case -8030:
			throw new ServiceException(Messages.getMessage("backup.error.-8030"));
		case -8029:
			throw new ServiceException(Messages.getMessage("backup.error.-8029"));
		case -8028:
			throw new ServiceException(Messages.getMessage("backup.error.-8028"));
		case -8027:
			throw new ServiceException(Messages.getMessage("backup.error.-8027"));
		case -8026:
			throw new ServiceException(Messages.getMessage("backup.error.-8026"));
		case -8025:
			throw new ServiceException(Messages.getMessage("backup.error.-8025"));
		case -8024:
			throw new ServiceException(Messages.getMessage("backup.error.-8024"));
		case -8023:
			throw new ServiceException(Messages.getMessage("backup.error.-8023"));
		case -8022:
			throw new ServiceException(Messages.getMessage("backup.error.-8022"));
		case -8021:
			throw new ServiceException(Messages.getMessage("backup.error.-8021"));
		case -8020:
			throw new ServiceException(Messages.getMessage("backup.error.-8020"));
		case -8018:
			throw new ServiceException(Messages.getMessage("backup.error.-8018"));
		case -8015:
			throw new ServiceException(Messages.getMessage("backup.error.-8015"));
		case -8014:
			throw new ServiceException(Messages.getMessage("backup.error.-8014"));
		case -8012:
			throw new ServiceException(Messages.getMessage("backup.error.-8012"));
		case -8011:
			throw new ServiceException(Messages.getMessage("backup.error.-8011"));
		case -8010:
			throw new ServiceException(Messages.getMessage("backup.error.-8010"));
		case -8008:
			throw new ServiceException(Messages.getMessage("backup.error.-8008"));
		case -8007:
			throw new ServiceException(Messages.getMessage("backup.error.-8007"));
		case -8006:
			throw new ServiceException(Messages.getMessage("backup.error.-8006"));
		case -8005:
			throw new ServiceException(Messages.getMessage("backup.error.-8005"));
		case -8004:
			throw new ServiceException(Messages.getMessage("backup.error.-8004"));
		case -8003:
			throw new ServiceException(Messages.getMessage("backup.error.-8003"));
		case -8002:
			throw new ServiceException(Messages.getMessage("backup.error.-8002"));
		case -8001:
			throw new ServiceException(Messages.getMessage("backup.error.-8001"));
		case -6803:
			throw new ServiceException(Messages.getMessage("restore.error.-6803"));
		case -2183:
			throw new ServiceException(Messages.getMessage("backup.error.-2183"));
		case -702:
			throw new ServiceException(Messages.getMessage("restore.error.-702"));
		case 0://表示成功
			return;
		// An unlisted negative code throws the generic message with ":" and the code added. For
		// example -9999 gives "<unknown message>:-9999".
		default:
			throw new ServiceException(Messages.getMessage("backup.error.unknown")+":"+result);
		}
	}
	
	
	/**
	 * 
	 * 保存MPP站点配置信息到MPP配置文件
	 *
	 * @param mppSiteConfigs
	 */
	public void saveMppSiteConfigsToXML(List<MppSiteConfig> mppSiteConfigs){
		// Rewrites dmmpp.xml from the given list. Any existing content is discarded, so the list
		// must hold every site to keep.
		XMLWriter xmlWriter = XMLHandlerFactory.getXMLWriter();
		XMLReader xmlReader = XMLHandlerFactory.getXMLReader();
		
		Object doc = null;
		
		File configFile = new File(Globals.DM_HOME + File.separator+"dmmpp.xml");
		// An existing file that fails to parse is replaced by a new empty document instead of
		// stopping the save.
		if(configFile.exists()){
			try {
				doc = xmlReader.parse(configFile);
			} catch (XMLException e) {
				doc = xmlWriter.createDocument();
			}
		}else{
			doc = xmlWriter.createDocument();
		}
		
		//rootNode
		Object rootNode = xmlReader.getRootElement(doc);
		
		//移除根键即重新覆盖
		if(rootNode != null){
			// The old root is removed so the new "mpp" root below replaces the whole previous
			// content.
			xmlWriter.removeNode(rootNode);
		}
		
		//创建根键
		rootNode = xmlWriter.addChildElement(doc, "mpp");
		
		// A null or empty list still writes a file with an empty <mpp> root, which clears all
		// saved sites.
		if(mppSiteConfigs == null || mppSiteConfigs.size() <= 0){
			//do nothing
		}else{
			Object mppSiteConfigNode = null;
			for(MppSiteConfig mppSiteConfig : mppSiteConfigs){
				mppSiteConfigNode = xmlWriter.addChildElement(rootNode, "site");
				xmlWriter.setElementValue(xmlWriter.addChildElement(mppSiteConfigNode, "ip"), mppSiteConfig.getIp());
				xmlWriter.setElementValue(xmlWriter.addChildElement(mppSiteConfigNode, "userName"), mppSiteConfig.getUserName());
				// The password is written through StringUtil.encrypt. getMppSiteConfigsFromXML
				// reads it back with StringUtil.decrypt, so the two must stay paired.
				xmlWriter.setElementValue(xmlWriter.addChildElement(mppSiteConfigNode, "password"), StringUtil.encrypt(mppSiteConfig.getPassword()));
				xmlWriter.setElementValue(xmlWriter.addChildElement(mppSiteConfigNode, "instance"), mppSiteConfig.getInstance());
				xmlWriter.setElementValue(xmlWriter.addChildElement(mppSiteConfigNode, "iniPath"), mppSiteConfig.getIniPath());
				xmlWriter.setElementValue(xmlWriter.addChildElement(mppSiteConfigNode, "binPath"), mppSiteConfig.getBinPath());
				xmlWriter.setElementValue(xmlWriter.addChildElement(mppSiteConfigNode, "searchPath"), mppSiteConfig.getSearchPaths());
			}
		}	
		
		// Written as UTF-8 through a writer fetched again from the factory.
		XMLHandlerFactory.getXMLWriter().write(doc, configFile, "UTF-8");
	}
	
	
	/**
	 * 
	 * 获取保存的MPP 站点配置信息列表
	 *
	 * @return
	 */
	public List<MppSiteConfig> getMppSiteConfigsFromXML(){
		// A missing file, a missing root or no <site> nodes all give an empty list, not null.
		List<MppSiteConfig> mppSiteConfigs = new ArrayList<MppSiteConfig>();
		
		try {
			File configFile = new File(Globals.DM_HOME + File.separator+"dmmpp.xml");
			if(!configFile.exists()){
				
			}else{
				XMLReader reader = XMLHandlerFactory.getXMLReader();
				Object doc = reader.parse(configFile);
				
				//rootNode
				Object root = reader.getRootElement(doc);
				
				if(root == null){
				}else{
					 List<Object> siteNodes = reader.getNodeList(root, "site");
					 if(siteNodes == null || siteNodes.size() <= 0){
					}else{
						MppSiteConfig mppSiteConfig = null;
						String value = "";
						for(Object siteNode : siteNodes){
							mppSiteConfig = new MppSiteConfig();
							value = reader.getElementValue(siteNode, "ip");
							// Empty elements are skipped, so the site keeps MppSiteConfig's
							// default for that field.
							if(StringUtil.isNotEmpty(value)){
								mppSiteConfig.setIp(value);
							}
							
							value = reader.getElementValue(siteNode, "userName");
							if(StringUtil.isNotEmpty(value)){
								mppSiteConfig.setUserName(value);
							}
							
							value = reader.getElementValue(siteNode, "password");
							if(StringUtil.isNotEmpty(value)){
								// Reverses the StringUtil.encrypt applied when the sites were
								// saved.
								mppSiteConfig.setPassword(StringUtil.decrypt(value));
							}
							
							value = reader.getElementValue(siteNode, "instance");
							if(StringUtil.isNotEmpty(value)){
								mppSiteConfig.setInstance(value);
							}
							
							value = reader.getElementValue(siteNode, "iniPath");
							if(StringUtil.isNotEmpty(value)){
								mppSiteConfig.setIniPath(value);
							}
							
							value = reader.getElementValue(siteNode, "binPath");
							if(StringUtil.isNotEmpty(value)){
								mppSiteConfig.setBinPath(value);
							}
							
							value = reader.getElementValue(siteNode, "searchPath");
							if(StringUtil.isNotEmpty(value)){
								mppSiteConfig.setSearchPaths(value);
							}
							
							mppSiteConfigs.add(mppSiteConfig);
						}	
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including a parse error, is wrapped in an unchecked ServiceException
			// with the original as its cause.
			throw new ServiceException(e.getMessage(), e);
		}
		
		return mppSiteConfigs;
	}
	/**
	 * Manual test: builds a site from system properties (mpp.ip, mpp.user, mpp.password, mpp.bin,
	 * mpp.search, mpp.trace, mpp.ini) with built-in defaults, then runs a trace-configure and a
	 * full-backup statement on it.
	 */
	public static void main(String[] args) {
		BackupRestoreService backupRestoreService = new BackupRestoreService();
		
		
		MppSiteConfig mppSiteConfig = new MppSiteConfig();
		mppSiteConfig.setIp(System.getProperty("mpp.ip", "192.168.0.201"));
		mppSiteConfig.setUserName(System.getProperty("mpp.user", "root"));
		mppSiteConfig.setPassword(System.getProperty("mpp.password", "PASSWORD_PLACEHOLDER"));
		mppSiteConfig.setBinPath(System.getProperty("mpp.bin", "/home/user/dev2/build/linux/linux_build/debug/"));
		mppSiteConfig.setSearchPaths(System.getProperty("mpp.search", "/home/user/mpp/bak"));
		
		
		//测试相关函数
		String conf = "CONFIGURE DEFAULT TRACE FILE '" + System.getProperty("mpp.trace", "/trace.log1") + "' TRACE LEVEL 2;";
		
		// The statement carries an mpp timestamp clause, like the one newBackupSet adds when a
		// metadata timestamp is set.
		String sql = "BACKUP DATABASE '" + System.getProperty("mpp.ini", "/home/user/mpp/ep01/dm.ini") + "' FULL TO \"mppbak_EP01\" BACKUPSET '" + System.getProperty("mpp.search", "/home/user/mpp/bak") + "' COMPRESSED LEVEL 0 mpp timestamp 1464142036014;";
		System.out.println(conf);
		System.out.println(sql);
		try {
			// Both ini arguments are null and isMpp is true, so execDrmanSQL takes the remote
			// dmrman route and never reads them.
			backupRestoreService.execDrmanSQL(null, null, 
					conf+"\r\n"+sql,
					true, new RmanConfigure(), mppSiteConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 
	 * 获取指定备份集文件的数据文件列表
	 *
	 * @param dcrIni
	 * @param dfsIni
	 * @param backupSetPath
	 * @param isMpp
	 * @param mppSiteConfig
	 * @param rmanConfigure
	 * @return
	 * @throws Exception
	 */
	public List<BackupFileInfo_dataFile> getDataFileFromBackupSet(String dcrIni,String dfsIni,String backupSetPath,boolean isMpp,MppSiteConfig mppSiteConfig,RmanConfigure rmanConfigure) throws Exception{
		// Runs SHOW BACKUPSET into an XML file and collects every data_file entry under
		// backupsets/group/backupset/file_info, across all groups and backup sets.
		List<BackupFileInfo_dataFile> dataFiles = new ArrayList<BackupFileInfo_dataFile>();
		
		// An empty path returns an empty list without running anything.
		if(StringUtil.isEmpty(backupSetPath)){
			return dataFiles;
		}
		Object conn = null;
		StringBuffer sb = new StringBuffer();
		File xmlFile = null;
		String xmlFilePath = "";
		// The local tool directory holds the XML result and is created if missing.
		File parentFile = new File(Globals.DM_HOME + File.separator+"tool");
		if(!parentFile.exists())parentFile.mkdirs();
		// For MPP the result file is named on the remote side under the bin path, with the
		// instance and the current millis in its name so that repeated calls get different files.
		if(isMpp){
			xmlFilePath += mppSiteConfig.getBinPath() + "backupset_result_"+mppSiteConfig.getInstance()+"_"+System.currentTimeMillis()+".xml";
		}else{
			// createTempFile reserves a unique local name, and deleting it at once leaves the name
			// free for the RMAN statement to create the file.
			xmlFile = File.createTempFile("backupset_result_", ".xml", parentFile);
			xmlFilePath = xmlFile.getAbsolutePath();
			xmlFile.delete();
		}
		

		// Both paths are single-quoted with their quotes escaped by
		// SQLUtil.processSingleQuoteOfName.
		sb.append("Show BACKUPSET  '"+SQLUtil.processSingleQuoteOfName(backupSetPath)+"' "+
					"to '" + SQLUtil.processSingleQuoteOfName(xmlFilePath) + "' "+
					"FORMAT " +
					"XML ");
		
		// The statement must finish before the file is read. If it throws, the method exits before
		// the try below, so no cleanup runs here.
		execDrmanSQL(dcrIni, dfsIni, sb.toString(), isMpp, rmanConfigure, mppSiteConfig);
		
		
		try {
			if(isMpp){
				conn = remoteConnector.createConnect(mppSiteConfig.getIp());
				remoteConnector.connectWithPassword(conn, mppSiteConfig.getUserName(), mppSiteConfig.getPassword());
				//下载远程生成的xml文件
				remoteConnector.downLoadWithSCP(conn, xmlFilePath, parentFile.getAbsolutePath());
				remoteConnector.deleteFileExisted(conn, xmlFilePath);
			}
			// In both modes the file is then opened under the tool directory by its bare name.
			// Locally this is the same path reserved above.
			xmlFile = new File(parentFile.getAbsoluteFile() + File.separator+new File(xmlFilePath).getName());
			
			XMLReader reader = XMLHandlerFactory.getXMLReader();
			Object doc = reader.parse(xmlFile);
			
			List<Object> backupsetsNodes = reader.getNodeList(doc, "backupsets");
			List<Object> groupNodes = null;
			List<Object> backupsetNodes = null;
			if(backupsetsNodes != null && backupsetsNodes.size() > 0){
				for(Object backupsetsNode : backupsetsNodes){
					//循环备份组
					groupNodes = reader.getNodeList(backupsetsNode, "group");
					if(groupNodes != null && groupNodes.size() > 0){
						for(Object groupNode : groupNodes){
							//循环备份集
							backupsetNodes = reader.getNodeList(groupNode, "backupset");
							if(backupsetNodes != null && backupsetNodes.size() > 0){
								for(Object backupsetNode : backupsetNodes){
									//只需要备份集的file_info节点
									Object fileInfoNode = reader.getNode(backupsetNode, "file_info");
									if(fileInfoNode != null){
										
										List<Object> dataFileNodes = reader.getNodeList(fileInfoNode, "data_file");
										if(dataFileNodes != null && dataFileNodes.size() > 0){
											for(Object pieceNode : dataFileNodes){
												//数据文件节点
												BackupFileInfo_dataFile dataFile = new BackupFileInfo_dataFile();
												dataFile.setFileSeqno(getNodeLong(reader, pieceNode, "file_seqno"));
												dataFile.setGroupId(getNodeLong(reader, pieceNode, "group_id"));
												dataFile.setGroupName(getNodeStr(reader, pieceNode, "group_name"));
												dataFile.setFileId(getNodeLong(reader, pieceNode, "file_id"));
												dataFile.setFileName(getNodeStr(reader, pieceNode, "file_name"));
												dataFile.setMirrorName(getNodeStr(reader, pieceNode, "mirror_name"));
												dataFile.setFileLen(getNodeLong(reader, pieceNode, "file_len"));
												
												dataFiles.add(dataFile);
											}
										}
									}	
								}
							}
						}
					}
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// The local XML file is deleted on every exit from the try, and the connection is
			// closed with errors only printed.
			FileUtil.delete(xmlFile);
			if(conn != null){
				try {
					remoteConnector.closeConnect(conn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		
		return dataFiles;
	}
	
	/**
	 * 
	 * 获取指定备份目录下指定的备份集列表
	 *
	 * @param dcrIni
	 * @param dfsIni
	 * @param searchPaths
	 * @param isMpp
	 * @param mppSiteConfig
	 * @param rmanConfigure
	 * @return
	 * @throws Exception
	 */
	public List<BackupSet> getBackupSets(String dcrIni,String dfsIni,String searchPaths,boolean isMpp,RmanConfigure rmanConfigure,MppSiteConfig mppSiteConfig) throws Exception{
		// Lists backup sets in the given directories by running SHOW BACKUPSETS into an XML file
		// and parsing groups, backup sets and their sub-backup sets.
		List<BackupSet> backupSets = new ArrayList<BackupSet>();
	
		
		// In MPP mode the site's own search paths replace the argument.
		if(isMpp){
			searchPaths = mppSiteConfig.getSearchPaths();
			
		}
		
		if(StringUtil.isEmpty(searchPaths)){
			return backupSets;
		}
		
		
		
		Object conn = null;
		StringBuffer sb = new StringBuffer();
		File xmlFile = null;
		String xmlFilePath = "";
		File parentFile = new File(Globals.DM_HOME + File.separator+"tool");
		if(!parentFile.exists())parentFile.mkdirs();
		if(isMpp){
			xmlFilePath += mppSiteConfig.getBinPath() + "backupset_result_"+mppSiteConfig.getInstance()+"_"+System.currentTimeMillis()+".xml";
		}else{
			// The local result file name uses the current millis, in the tool directory.
			xmlFilePath += parentFile.getAbsoluteFile() + File.separator + "backupset_result_"+System.currentTimeMillis()+".xml";
			xmlFile = new File(xmlFilePath);
		}
		
		
		// Unless the whole string is already wrapped in single quotes, it is split on commas and
		// each piece not already quoted is escaped and wrapped. For example /a,'/b' gives
		// '/a','/b'.
		if((StringUtil.trim(searchPaths).startsWith("'")&&StringUtil.trim(searchPaths).endsWith("'"))==false){
			//分割路径
			String[] searchPathArr = searchPaths.split(",");
			for(int i=0;i<searchPathArr.length;i++){
				if((StringUtil.trim(searchPathArr[i]).startsWith("'")&&StringUtil.trim(searchPathArr[i]).endsWith("'"))== false){
					searchPathArr[i] = ("'" + SQLUtil.processSingleQuoteOfName(searchPathArr[i])+"'");
				}
			}
			
			searchPaths = StringUtil.join(searchPathArr, ",");
		}
		
		
		// The quoted path list goes in as is after WITH BACKUPDIR; only the output path is escaped
		// here.
		sb.append("Show BACKUPSETS "+
				" WITH BACKUPDIR " + searchPaths + " "+
				"to '" + 
					SQLUtil.processSingleQuoteOfName(xmlFilePath) + "' "+
					"FORMAT " +
					"XML ");
		
		try {
			// If the statement fails, the local result file is removed before the error is
			// rethrown. In MPP mode xmlFile is still null, so nothing is removed.
			execDrmanSQL(dcrIni, dfsIni, sb.toString(), isMpp, rmanConfigure, mppSiteConfig);
		} catch (Exception e) {
			if(xmlFile != null){
				xmlFile.deleteOnExit();
				FileUtil.delete(xmlFile);
			}
			throw e;
		}
		
		
		try {
			if(isMpp){
				conn = remoteConnector.createConnect(mppSiteConfig.getIp());
				remoteConnector.connectWithPassword(conn, mppSiteConfig.getUserName(), mppSiteConfig.getPassword());
				//下载远程生成的xml文件
				remoteConnector.downLoadWithSCP(conn, xmlFilePath, parentFile.getAbsolutePath());
				remoteConnector.deleteFileExisted(conn, xmlFilePath);
				// In MPP mode the local copy's path is only known after the download.
				xmlFile = new File(parentFile.getAbsoluteFile() + File.separator+new File(xmlFilePath).getName());
			}
			
			// An empty result file means no backup sets were found. The finally block still
			// removes the file.
			if(xmlFile.length() == 0){
				return backupSets;
			}
			
			XMLReader reader = XMLHandlerFactory.getXMLReader();
			Object doc = reader.parse(xmlFile);
			
			//<backupsets>
			List<Object> backupsetsNodes = reader.getNodeList(doc, "backupsets");
			
			
			List<Object> groupNodes = null;
			long groupId = -1;
			List<Object> backupsetNodes = null;
			List<Object> subBackupsetNodes = null;
			List<BackupSet> subBackupSetList = null;
			BackupSet backupSet = null;
			if(backupsetsNodes != null && backupsetsNodes.size() > 0){
				for(Object backupsetsNode : backupsetsNodes){
					//循环备份组
					groupNodes = reader.getNodeList(backupsetsNode, "group");
					
					if(groupNodes != null && groupNodes.size() > 0){
						for(Object groupNode : groupNodes){
							//组id
							String groupIdStr = reader.getAttributeValue(groupNode, "id");//attr
							if(StringUtil.isNotEmpty(groupIdStr)){
								groupId = Long.parseLong(groupIdStr);
							}
							
							//循环备份集
							backupsetNodes = reader.getNodeList(groupNode, "backupset");
							
							if(backupsetNodes != null && backupsetNodes.size() > 0){
								for(Object backupsetNode : backupsetNodes){
									// Each top-level set is tagged with the site and its group id.
									// Sub-backup sets are parsed with the same routine but get no
									// site or group.
									backupSet = getBackupSet(reader,backupsetNode);
									backupSet.setMppSiteConfig(mppSiteConfig);
									backupSet.setGroupID(groupId);
									
									//<sub_backupset> 子备份集
									subBackupsetNodes = reader.getNodeList(backupsetNode, "sub_backupset");
									if(subBackupsetNodes != null && subBackupsetNodes.size() > 0){
										subBackupSetList = new ArrayList<BackupSet>(subBackupsetNodes.size());
										for(Object subBackupsetNode : subBackupsetNodes){
											subBackupSetList.add(getBackupSet(reader,subBackupsetNode));
										}
										backupSet.setSubBackupsets(subBackupSetList);
									}
									
									backupSets.add(backupSet);
								}
								
							
							}
						}
					}
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			
			if(conn != null){
				try {
					remoteConnector.closeConnect(conn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// deleteOnExit plus an immediate delete: if the delete fails now, the JVM tries again
			// at exit.
			if(xmlFile != null){
				//删除临时文件
				xmlFile.deleteOnExit();
				FileUtil.delete(xmlFile);
				xmlFile = null;
			}
		}
		
		return backupSets;
	}
	
	/**
	 * Builds one BackupSet from a <backupset> or <sub_backupset> node, parsing each child section
	 * only when present. A null node gives null.
	 */
	private BackupSet getBackupSet(XMLReader reader,Object backupsetNode){
		if(backupsetNode != null){
			//备份集id
			String backupSetIdStr = reader.getAttributeValue(backupsetNode, "id");
			long backupSetId = -1;
			if(StringUtil.isNotEmpty(backupSetIdStr)){
				// The id is read as hexadecimal after a leading 0x or 0X is removed. For example
				// "0x1A" gives 26; a missing id stays -1.
				backupSetId = Long.parseLong(backupSetIdStr.replaceFirst("^0[x|X]", ""), 16);
			}
			
			BackupSet backupSet = new BackupSet();
			backupSet.setBackupSetID(backupSetId);
			
			//backupset-metadata 节点
			Object metadataNode = reader.getNode(backupsetNode, "metadata");
			if(metadataNode != null){
				BackupMetadata metadata = getBackupMetaData(reader,metadataNode);
				backupSet.setMetadata(metadata);
			}
			
			//backupset-file_info 节点
			Object fileInfoNode = reader.getNode(backupsetNode, "file_info");
			if(fileInfoNode != null){
				BackupFileInfo fileInfo = getBackupFileInfo(reader,fileInfoNode);
				backupSet.setFileInfo(fileInfo);
			}
			
			//dbinfo节点
			Object dbInfoNode = reader.getNode(backupsetNode, "dbinfo");
			if(dbInfoNode != null){
				BackupDbInfo dbInfo = getBackupDbInfo(reader,dbInfoNode);
				backupSet.setDbInfo(dbInfo);
			}
			
			//table节点
			Object tableInfoNode = reader.getNode(backupsetNode, "table");
			if(tableInfoNode != null){
				BackupTableInfo tableInfo = getBackupTableInfo(reader,tableInfoNode);
				backupSet.setTableInfo(tableInfo);
			}
			
			return backupSet;
		}
		return null;
	}
	
	/**
	 * Missing child nodes give -1 for numeric fields and null for text fields.
	 */
	private BackupTableInfo getBackupTableInfo(XMLReader reader,Object tableInfoNode){
		if(tableInfoNode != null){
			BackupTableInfo tableInfo = new BackupTableInfo();
			
			tableInfo.setMetaVersion(getNodeInt(reader, tableInfoNode, "meta_version"));
			tableInfo.setSchemaName(getNodeStr(reader, tableInfoNode, "schema_name"));
			tableInfo.setUserName(getNodeStr(reader, tableInfoNode, "user_name"));
			tableInfo.setTsName(getNodeStr(reader, tableInfoNode, "tablespace_name"));
			tableInfo.setTableName(getNodeStr(reader, tableInfoNode, "table_name"));
			tableInfo.setTableType(getNodeInt(reader, tableInfoNode, "table_type"));
			tableInfo.setBidxNum(getNodeInt(reader, tableInfoNode, "backup_index_num"));
			tableInfo.setInitSql(getNodeStr(reader, tableInfoNode, "create_sql"));
			tableInfo.setDconsSql(getNodeStr(reader, tableInfoNode, "create_sql_for_disabled_constraint"));
			tableInfo.setDidxSql(getNodeStr(reader, tableInfoNode, "create_sql_for_invalid_index"));
			
			return tableInfo;
		}
		return null;
	}
	
	private BackupDbInfo getBackupDbInfo(XMLReader reader,Object dbInfoNode){
		if(dbInfoNode != null){
			BackupDbInfo dbInfo = new BackupDbInfo();
			dbInfo.setSystemPath(getNodeStr(reader, dbInfoNode, "system_path"));
			dbInfo.setPermanentMagic(getNodeLong(reader, dbInfoNode, "pmnt_magic"));
			dbInfo.setSrcDbMagic(getNodeLong(reader, dbInfoNode, "src_db_magic"));
			dbInfo.setDbMagic(getNodeLong(reader, dbInfoNode, "db_magic"));
			//DM8下为dsc_node，否则为rac_node
			dbInfo.setRacNode(getNodeInt(reader, dbInfoNode, Globals.DM8?"dsc_node":"rac_node"));
			dbInfo.setSysMode(getNodeInt(reader, dbInfoNode, "sys_mode"));
			dbInfo.setPageCheck(getNodeInt(reader, dbInfoNode, "page_check"));
			dbInfo.setRlog_encrypt(getNodeInt(reader, dbInfoNode, "rlog_encrypt"));
			dbInfo.setExternal_cipher_id(getNodeLong(reader, dbInfoNode, "external_cipher_id"));
			dbInfo.setExternal_cipher_name(getNodeStr(reader, dbInfoNode, "external_cipher_name"));
			dbInfo.setExternal_hash_id(getNodeLong(reader, dbInfoNode, "external_hash_id"));
			dbInfo.setExternal_hash_name(getNodeStr(reader, dbInfoNode, "external_hash_name"));
			dbInfo.setLengthInChar(getNodeInt(reader, dbInfoNode, "length_in_char"));
			dbInfo.setUseNewHash(getNodeInt(reader, dbInfoNode, "use_new_hash"));
			dbInfo.setPageSize(getNodeInt(reader, dbInfoNode, "page_size"));
			dbInfo.setExtentSize(getNodeInt(reader, dbInfoNode, "extent_size"));
			// Boolean fields give false when the node is missing or its text is anything but
			// "true".
			dbInfo.setCaseSensitive(getNodeBoolean(reader, dbInfoNode, "case_sensitive"));
			dbInfo.setLogPageSize(getNodeInt(reader, dbInfoNode, "log_page_size"));
			dbInfo.setCharset(getNodeInt(reader, dbInfoNode, "charset"));
			dbInfo.setDataVersion(getNodeStr(reader, dbInfoNode, "data_version"));
			dbInfo.setSysVersion(getNodeStr(reader, dbInfoNode, "sys_version"));
			dbInfo.setEnablePolicy(getNodeBoolean(reader, dbInfoNode, "enable_policy"));
			dbInfo.setArchFlag(getNodeBoolean(reader, dbInfoNode, "archive_flag"));
			dbInfo.setBlandPadMode(getNodeInt(reader, dbInfoNode, "blank_pad_mode"));
			dbInfo.setCrcCheck(getNodeBoolean(reader, dbInfoNode, "crc_check"));
			return dbInfo;
		}
		return null;
	}
	
	/**
	 * Lists of pieces, data files and archive files are set only when their nodes exist. Otherwise
	 * those fields keep BackupFileInfo's defaults.
	 */
	private BackupFileInfo getBackupFileInfo(XMLReader reader,Object fileInfoNode){
		if(fileInfoNode != null){
			BackupFileInfo fileInfo = new BackupFileInfo();
			fileInfo.setBackupDirectory(getNodeStr(reader, fileInfoNode, "backup_directory"));
			fileInfo.setPieceName(getNodeStr(reader, fileInfoNode, "piece_name"));
			
			List<Object> pieceNodes = reader.getNodeList(fileInfoNode, "piece");
			if(pieceNodes != null && pieceNodes.size() > 0){
				List<BackupFileInfo_piece> pieces = new ArrayList<BackupFileInfo_piece>();
				
				for(Object pieceNode : pieceNodes){
					BackupFileInfo_piece piece = new BackupFileInfo_piece();
					piece.setBkpSeqno(getNodeLong(reader, pieceNode, "bkp_seqno"));
					piece.setBkpLength(getNodeLong(reader, pieceNode, "bkp_length"));
					piece.setFileName(getNodeStr(reader, pieceNode, "file_name"));
					piece.setContentType(getNodeStr(reader, pieceNode, "content_type"));
					
					pieces.add(piece);
				}
				
				fileInfo.setPieces(pieces);
			}
			
			
			List<Object> dataFileNodes = reader.getNodeList(fileInfoNode, "data_file");
			if(dataFileNodes != null && dataFileNodes.size() > 0){
				List<BackupFileInfo_dataFile> dataFiles = new ArrayList<BackupFileInfo_dataFile>();
				
				// The loop variable is named pieceNode but holds data_file nodes; the fields match
				// those of getDataFileFromBackupSet.
				for(Object pieceNode : dataFileNodes){
					BackupFileInfo_dataFile dataFile = new BackupFileInfo_dataFile();
					dataFile.setFileSeqno(getNodeLong(reader, pieceNode, "file_seqno"));
					dataFile.setGroupId(getNodeLong(reader, pieceNode, "group_id"));
					dataFile.setGroupName(getNodeStr(reader, pieceNode, "group_name"));
					dataFile.setFileId(getNodeLong(reader, pieceNode, "file_id"));
					dataFile.setFileName(getNodeStr(reader, pieceNode, "file_name"));
					dataFile.setMirrorName(getNodeStr(reader, pieceNode, "mirror_name"));
					dataFile.setFileLen(getNodeLong(reader, pieceNode, "file_len"));
					
					dataFiles.add(dataFile);
				}
				
				fileInfo.setDataFiles(dataFiles);
			}
			
			//归档文件节点
			List<Object> archFileNodes = reader.getNodeList(fileInfoNode, "arch_file");
			if(archFileNodes != null && archFileNodes.size() > 0){
				List<BackupFileInfo_archfile> archFiles = new ArrayList<BackupFileInfo_archfile>();
				BackupFileInfo_archfile archfile = null;
				for(Object archFileNode : archFileNodes){
					archfile = new BackupFileInfo_archfile();
					
					archfile.setFile_seqno(getNodeLong(reader, archFileNode, "file_seqno"));
					archfile.setFile_path(getNodeStr(reader, archFileNode, "file_path"));
					archfile.setFile_len(getNodeLong(reader, archFileNode, "file_len"));
					// LSN and sequence bounds give -1 when missing or non-numeric.
					archfile.setBegin_lsn(getNodeLong(reader, archFileNode, "begin_lsn"));
					archfile.setBegin_seqno(getNodeLong(reader, archFileNode, "begin_seqno"));
					archfile.setEnd_lsn(getNodeLong(reader, archFileNode, "end_lsn"));
					archfile.setEnd_seqno(getNodeLong(reader, archFileNode, "end_seqno"));
					
					archFiles.add(archfile);
				}
				
				fileInfo.setArchFiles(archFiles);
			}
			
			return fileInfo;
		}
		return null;
	}
	
	private BackupMetadata getBackupMetaData(XMLReader reader,Object metadataNode){
		if(metadataNode != null){
			BackupMetadata metadata = new BackupMetadata();
			
			metadata.setSign(getNodeStr(reader, metadataNode, "sign"));
			metadata.setVersion(getNodeStr(reader, metadataNode, "version"));
			metadata.setDbName(getNodeStr(reader, metadataNode, "db_name"));
			metadata.setBackupName(getNodeStr(reader, metadataNode, "backupname"));
			metadata.setDescription(getNodeStr(reader, metadataNode, "description"));
			metadata.setBackupsetId(getNodeStr(reader, metadataNode, "backup_ID"));
			metadata.setParentId(getNodeStr(reader, metadataNode, "parent_ID"));
			metadata.setMetaFileSize(getNodeStr(reader, metadataNode, "META_file_size"));
			metadata.setCompress(getNodeInt(reader, metadataNode, "compress"));
			metadata.setEncryptType(getNodeInt(reader, metadataNode, "encrypt_type"));
			// A missing parallel_num gives -1. It then counts as not parallel (only values above 1
			// do), and "-1" is stored as the count text.
			int parallelNum = getNodeInt(reader, metadataNode, "parallel_num");//parallel_num
			metadata.setParallel(parallelNum > 1);
			metadata.setParallelNum(parallelNum+"");
			metadata.setRange(getNodeStr(reader, metadataNode, "range"));
			//mpp
			String mpptimestamp = getNodeStr(reader, metadataNode, "mpp_timestamp");
			if(mpptimestamp != null){
				// A timestamp of "0" is stored as "", so newBackupSet, which checks for empty,
				// adds no mpp timestamp clause.
				if(mpptimestamp.trim().equals("0")){
					metadata.setMppTimestamp("");
				}else{
					metadata.setMppTimestamp(mpptimestamp);
				}
			}
			
			// getNodeBoolean returns false rather than null for a missing node, so these fields
			// end up false when absent.
			Boolean value = getNodeBoolean(reader, metadataNode, "ddl_clone");
			if(value != null){
				metadata.setDdlClone(value);
			}
			
			value = getNodeBoolean(reader, metadataNode, "mpp_flag");
			if(value != null){
				metadata.setMpp_flag(value);
			}
			metadata.setLevel(getNodeStr(reader, metadataNode, "level"));
			metadata.setType(getNodeStr(reader, metadataNode, "type"));
			metadata.setWithoutLog(getNodeBoolean(reader, metadataNode, "without_log"));
			metadata.setEndLSN(getNodeLong(reader, metadataNode, "end_lsn"));
			
			//增量备份基础信息
			metadata.setBaseBeginLSN(getNodeLong(reader, metadataNode, "base_begin_lsn"));
			metadata.setBaseEndLSN(getNodeLong(reader, metadataNode, "base_end_lsn"));
			metadata.setBaseId(getNodeStr(reader, metadataNode, "base_n_magic"));
			metadata.setBaseName(getNodeStr(reader, metadataNode, "base_name"));
			metadata.setBasePath(getNodeStr(reader, metadataNode, "base_path"));
			metadata.setBackupTime(getNodeStr(reader, metadataNode, "backup_time"));
			metadata.setMin_exec_ver(getNodeStr(reader, metadataNode, "min_exec_ver"));
			metadata.setPkgSize(getNodeStr(reader, metadataNode, "pkg_size"));
			
			//racNodes  RAC环境
			Object epMetaNode = reader.getNode(metadataNode, "ep_info");
			if(epMetaNode != null){
				List<Object> epNodes = reader.getNodeList(epMetaNode, "ep");
				if(epNodes != null && epNodes.size() > 0){
					List<BackupMetadata_RacNode> racNodes = new ArrayList<BackupMetadata_RacNode>();
					
					for(Object epNode : epNodes){
						
						BackupMetadata_RacNode racNode = new BackupMetadata_RacNode();
						racNode.setEpSeqNO(getNodeLong(reader, epNode, "ep_no"));
						racNode.setBeginPkgSeq(getNodeLong(reader, epNode, "begin_pkg_seq"));
						racNode.setBeginLSN(getNodeLong(reader, epNode, "begin_lsn"));
						racNode.setEndPkgSeq(getNodeLong(reader, epNode, "end_pkg_seq"));
						racNode.setEndLSN(getNodeLong(reader, epNode, "end_lsn"));
						
						racNodes.add(racNode);
					}
					metadata.setRacNodes(racNodes);
				}
			}
			return metadata;
		}
		return null;
	}

	/**
	 * 
	 * 创建一个新的备份集
	 *
	 * @param dcrIni
	 * @param dfsIni
	 * @param backupSet
	 * @param isMpp
	 * @param rmanConfigure
	 * @param mppSiteConfig
	 * @throws Exception
	 */
	public void newBackupSet(String dcrIni,String dfsIni,BackupSet backupSet,boolean isMpp,RmanConfigure rmanConfigure,MppSiteConfig mppSiteConfig) throws Exception{
		// Builds one BACKUP statement from the set's metadata and file info and runs it through
		// execDrmanSQL, which adds the configure prefix and the trailing ';'. getMetadata and
		// getRange must be non-null.
		StringBuffer sql = new StringBuffer();
		BackupMetadata metadata = backupSet.getMetadata();
		BackupFileInfo fileInfo = backupSet.getFileInfo();
		
		// The range "archive" builds BACKUP ARCHIVELOG with its own selectors; every other range
		// backs up the database named by the ini path.
		if(metadata.getRange().equals("archive")){
			sql.append("BACKUP ARCHIVELOG ");
			// Archive selector: 1 means ALL, 2 an LSN range, 3 a time range. For type 2 with from
			// 100 and until 200 the clause is " LSN BETWEEN 100 AND 200"; with only from it is "
			// FROM LSN 100".
			if(metadata.getArchBakType() == 1){
				sql.append(" ALL");
			}else if(metadata.getArchBakType() == 2){
				if(StringUtil.isNotEmpty(metadata.getArchFrom()) && StringUtil.isNotEmpty(metadata.getArchUntil())){
					sql.append(" LSN BETWEEN "+metadata.getArchFrom()+" AND "+metadata.getArchUntil());
				}else if(StringUtil.isNotEmpty(metadata.getArchFrom())){
					sql.append(" FROM LSN "+metadata.getArchFrom());
				}else if(StringUtil.isNotEmpty(metadata.getArchUntil())){
					sql.append(" UNTIL LSN "+metadata.getArchUntil());
				}
			}else if(metadata.getArchBakType() == 3){//archive time
				if(StringUtil.isNotEmpty(metadata.getArchFrom()) && StringUtil.isNotEmpty(metadata.getArchUntil())){
					// Time bounds are quoted and escaped, while LSN bounds above go in unquoted.
					sql.append(" TIME BETWEEN "+"'" + SQLUtil.processSingleQuoteOfName(metadata.getArchFrom()) + "'" + " AND "+"'" + SQLUtil.processSingleQuoteOfName(metadata.getArchUntil()) + "'");
				}else if(StringUtil.isNotEmpty(metadata.getArchFrom())){
					sql.append(" FROM TIME "+"'" + SQLUtil.processSingleQuoteOfName(metadata.getArchFrom()) + "'");
				}else if(StringUtil.isNotEmpty(metadata.getArchUntil())){
					sql.append(" UNTIL TIME "+"'" + SQLUtil.processSingleQuoteOfName(metadata.getArchUntil()) + "'");
				}
			}
			
			//not-backup 类型
			if(metadata.getNotBackedUpType() > 0){
				switch(metadata.getNotBackedUpType()){
				case 1: sql.append(" NOT BACKED UP");break;
				case 2: sql.append(" NOT BACKED UP "+metadata.getNotBackedUpNum()+" TIMES");break;
				case 3: {
					sql.append(" NOT BACKED UP SINCE TIME '"+SQLUtil.processSingleQuoteOfName(metadata.getNotBackedUpTime())+"'");
				}
				default:break;
				}
			}
			
			//归档delete input
			if(metadata.isArchDelete()){
				// DELETE INPUT is added only for archive backups.
				sql.append(" DELETE INPUT");
			}
			//归档日志对象
			sql.append(" DATABASE ");//数据库(dm.ini)路径
			sql.append("'" + SQLUtil.processSingleQuoteOfName(backupSet.getIniPath()) + "'");
			
		}else{
			//备份类型
			sql.append("BACKUP DATABASE ");//数据库(dm.ini)路径
			sql.append("'" + SQLUtil.processSingleQuoteOfName(backupSet.getIniPath()) + "'");
			// The type text, such as FULL or INCREMENT, goes in as is. With no type, none is
			// written.
			if(StringUtil.isNotEmpty(metadata.getType())){//类型可选
				sql.append(" "+metadata.getType());
				
				// DDL_CLONE is only added to a FULL backup.
				if(metadata.getType().equals("FULL")&&metadata.isDdlClone()){
					sql.append(" DDL_CLONE");
				}
				
				
				if(metadata.getType().equals("INCREMENT")){
					
					if(metadata.isCumulative()){
						sql.append(" CUMULATIVE ");
					}
					// Base type 4 adds the search path list unquoted after WITH BACKUPDIR; base
					// type 2 names one base backup set, quoted.
					if( metadata.getIncrBaseType() == 4 && StringUtil.isNotEmpty(metadata.getBaseSearchPath()) ){
						sql.append(" WITH BACKUPDIR "+metadata.getBaseSearchPath());
					}else if( metadata.getIncrBaseType() == 2 && StringUtil.isNotEmpty(metadata.getBasePath()) ){
						sql.append(" BASE ON BACKUPSET '"+SQLUtil.processSingleQuoteOfName(metadata.getBasePath())+"'");
					}
				}
			}
			
		}
		// For example ini /d/dm.ini, type FULL, name b1 and directory /bak/b1 give BACKUP DATABASE
		// '/d/dm.ini' FULL TO "b1" BACKUPSET '/bak/b1'.
		if(StringUtil.isNotEmpty(metadata.getBackupName())){//备份名可选
			sql.append(" TO "+"\""+metadata.getBackupName()+"\"");
		}
		if(fileInfo!=null&&StringUtil.isNotEmpty(fileInfo.getBackupDirectory())){//备份集目录可选
			sql.append(" BACKUPSET '"+SQLUtil.processSingleQuoteOfName(fileInfo.getBackupDirectory())+"'");
		}
		if(StringUtil.isNotEmpty(metadata.getDeviceType())){//设备类型可选
			sql.append(" DEVICE TYPE "+metadata.getDeviceType());
			if(StringUtil.isNotEmpty(metadata.getDeviceParas())){
				sql.append(" PARMS '"+SQLUtil.processSingleQuoteOfName(metadata.getDeviceParas())+"'");
			}
		}
		
		
		if(StringUtil.isNotEmpty(metadata.getDescription())){//描述可选
			sql.append(" BACKUPINFO '"+SQLUtil.processSingleQuoteOfName(metadata.getDescription())+"'");
		}
		
		// -1 means no piece size limit, so the clause is left out; fileInfo may be null.
		if(fileInfo!=null&&fileInfo.getMaxSize() != -1 ){//最大备份片尺寸可选
			sql.append(" MAXPIECESIZE  "+fileInfo.getMaxSize());
		}
			
		// Encryption type and cipher are only written when a password is set.
		if(StringUtil.isNotEmpty(metadata.getEncryptPassword())){//加密密码可选
			sql.append(" IDENTIFIED BY "+"\""+metadata.getEncryptPassword()+"\"");
			sql.append(" WITH ENCRYPTION "+metadata.getEncryptType());
			if(StringUtil.isNotEmpty(metadata.getEncryptCipher())){//加密算法
				sql.append(" ENCRYPT WITH  "+"\""+metadata.getEncryptCipher()+"\"");
			}
		}
		
		//压缩等级
		if(metadata.getCompress() != -1){//压缩等级可选
			sql.append(" COMPRESSED LEVEL "+metadata.getCompress());
		}
		if(metadata.isWithoutLog()){
			sql.append(" without log ");
		}

		//并行线程数
		if(metadata.getTaskThread()!=-1){
			sql.append(" TASK THREAD "+metadata.getTaskThread());
		}
		
		//并行
		if(metadata.useParallel()){
			// PARALLEL is written even with no count; READ SIZE only follows PARALLEL.
			sql.append(" PARALLEL " + (StringUtil.isEmpty(metadata.getParallelNum())?"":metadata.getParallelNum()));
			
			if(StringUtil.isNotEmpty(metadata.getReadSize())){
				sql.append(" READ SIZE " + metadata.getReadSize());
			}
			
			
		}
		
		//mpp
		if(StringUtil.isNotEmpty(metadata.getMppTimestamp()) ){
			sql.append(" mpp timestamp "+metadata.getMppTimestamp());
			
		}
		// The statement has no ';' yet; execDrmanSQL appends one.
		execDrmanSQL(dcrIni, dfsIni, sql.toString(), isMpp, rmanConfigure, mppSiteConfig);
	}
	
	/**
	 * 
	 * 恢复指定备份集的数据(本地或者远程恢复)
	 *
	 * @param dcrIni
	 * @param dfsIni
	 * @param restore
	 * @param isMpp
	 * @param rmanConfigure
	 * @param mppSiteConfig
	 * @throws Exception
	 */
	public void restoreBackupset(String dcrIni,String dfsIni,Restore2 restore,boolean isMpp,RmanConfigure rmanConfigure,MppSiteConfig mppSiteConfig) throws Exception{
		// Builds one RESTORE statement for an archive, database or tablespace range; any other
		// range throws before anything runs. getRange must be non-null.
		StringBuffer sql = new StringBuffer();
		if(restore.getRange().equals("archive")){
			sql.append("RESTORE ARCHIVELOG ");
		}else if(restore.getRange().equals("database")){
			sql.append("RESTORE DATABASE ");
			// destType 1 restores in place into the database of the ini, with optional REUSE
			// DMINI, OVERWRITE and FORCE. destType 2 restores to a directory. Any other value
			// names only the ini.
			if(restore.getDestType() == 1){
				sql.append(" '"+SQLUtil.processSingleQuoteOfName(restore.getIniPath())+"'");
				if(restore.isReuseDmIni()){
					sql.append(" REUSE DMINI");
				}
				if(restore.isOverwriteDbPath()){
					sql.append(" OVERWRITE");
				}
				
				if(restore.isForce()){
					sql.append(" FORCE ");
				}

			}else if(restore.getDestType()==2){//TO PATH
				sql.append(" TO '"+SQLUtil.processSingleQuoteOfName(restore.getDbPath())+"'");
				if(restore.isOverwriteDbPath()){
					sql.append(" OVERWRITE");
				}
			}else{
				sql.append(" '"+SQLUtil.processSingleQuoteOfName(restore.getIniPath())+"'");
			}
		}else{
			// Table-level restore is refused here with a message.
			if(!restore.getRange().equals("tablespace")){
				throw new Exception(Messages.getMessage("console.dialog.backuprestore.error.notsuportTableRestore"));
			}
			sql.append("RESTORE DATABASE ");
			sql.append(" '"+SQLUtil.processSingleQuoteOfName(restore.getIniPath())+"'");
			sql.append(" tablespace \""+SQLUtil.processDoubleQuoteOfName(restore.getTsName())+"\" ");
			// Restores only the chosen data files of the tablespace, listed by file id.
			if(restore.getDataFiles()!=null&&restore.getDataFiles().size()>0){
				StringBuilder resFileStr=new StringBuilder();
				for(BackupFileInfo_dataFile file:restore.getDataFiles()){
					resFileStr.append(file.getFileId()+", ");
				}
				if(StringUtil.isNotEmpty(resFileStr.toString())){
					// Removes the last comma. For ids 3 and 5 the text "3, 5, " becomes "3, 5 " by
					// deleting the char at length minus 2.
					resFileStr.deleteCharAt(resFileStr.length()-2);
					sql.append("datafile ");
					sql.append(resFileStr.toString());
				}
				
			}
		}
		// WITH CHECK goes before FROM BACKUPSET.
		if( restore.isWithCheck() ){
			sql.append(" WITH CHECK ");
		}
		
		sql.append(" FROM BACKUPSET '"+SQLUtil.processSingleQuoteOfName(restore.getBaksetPath())+"'");
		if(StringUtil.isNotEmpty(restore.getDeviceType())){//设备类型可选
			sql.append(" DEVICE TYPE "+restore.getDeviceType());
			if(StringUtil.isNotEmpty(restore.getDeviceParas())){
				sql.append(" PARMS '"+SQLUtil.processSingleQuoteOfName(restore.getDeviceParas())+"'");
			}
		}
		
		if(StringUtil.isNotEmpty(restore.getEncryptPassword())){//加密密码可选
			sql.append(" IDENTIFIED BY "+"\""+restore.getEncryptPassword()+"\"");
			if(StringUtil.isNotEmpty(restore.getEncryptCipher())){//加密算法
				sql.append(" ENCRYPT WITH  "+"\""+restore.getEncryptCipher()+"\"");
			}
		}


		// Backup search dirs and the mapped file are only used for database and tablespace ranges.
		if( restore.getRange().equals("database")||(restore.getRange().equals("tablespace")) ){
			//searchPaths
			if(StringUtil.isNotEmpty(restore.getBaseSearchPath())){
				sql.append(" WITH BACKUPDIR "+ restore.getBaseSearchPath());
			}
			
			//映射文件
			if(StringUtil.isNotEmpty(restore.getMappedFile())){
				sql.append(" MAPPED FILE '"+SQLUtil.processSingleQuoteOfName(restore.getMappedFile())+"'");
			}
		}
		
		if(restore.getTaskThread()!=-1){
			sql.append(" TASK THREAD "+restore.getTaskThread());
		}
		
		//重命名
		if( restore.getRange().equals("database") && StringUtil.isNotEmpty(restore.getRenameTo()) ){
			sql.append(" RENAME TO '"+ SQLUtil.processSingleQuoteOfName(restore.getRenameTo())+"'");
		}
		
		//当对象是归档日志时
		if(restore.getRange().equals("archive")){
			// The archive selector repeats the 1, 2, 3 scheme of newBackupSet, here placed after
			// the FROM clause.
			if(restore.getArchBakType() == 1){
				sql.append(" ALL");
			}else if(restore.getArchBakType() == 2){
				if(StringUtil.isNotEmpty(restore.getArchFrom()) && StringUtil.isNotEmpty(restore.getArchUntil())){
					sql.append(" LSN BETWEEN "+restore.getArchFrom()+" AND "+restore.getArchUntil());
				}else if(StringUtil.isNotEmpty(restore.getArchFrom())){
					sql.append(" FROM LSN "+restore.getArchFrom());
				}else if(StringUtil.isNotEmpty(restore.getArchUntil())){
					sql.append(" UNTIL LSN "+restore.getArchUntil());
				}
			}else if(restore.getArchBakType() == 3){//archive time
				if(StringUtil.isNotEmpty(restore.getArchFrom()) && StringUtil.isNotEmpty(restore.getArchUntil())){
					sql.append(" TIME BETWEEN "+"'" + SQLUtil.processSingleQuoteOfName(restore.getArchFrom()) + "'" + " AND "+"'" + SQLUtil.processSingleQuoteOfName(restore.getArchUntil()) + "'");
				}else if(StringUtil.isNotEmpty(restore.getArchFrom())){
					sql.append(" FROM TIME "+"'" + SQLUtil.processSingleQuoteOfName(restore.getArchFrom()) + "'");
				}else if(StringUtil.isNotEmpty(restore.getArchUntil())){
					sql.append(" UNTIL TIME "+"'" + SQLUtil.processSingleQuoteOfName(restore.getArchUntil()) + "'");
				}
			}
			
			
			//目标日志文件
			if(StringUtil.isNotEmpty(restore.getArchDir())){
				sql.append(" TO ARCHIVEDIR '"+SQLUtil.processSingleQuoteOfName(restore.getArchDir())+"'");
			}else if(StringUtil.isNotEmpty(restore.getIniPath())){
				sql.append(" TO DATABASE '"+SQLUtil.processSingleQuoteOfName(restore.getIniPath())+"'");
			}
			
			//覆盖层级
			if(restore.getOverwriteLevel()!=-1){
				sql.append(" OVERWRITE "+restore.getOverwriteLevel());
			}
		}
		
		// Ending with ';' here stops execDrmanSQL from adding another.
		sql.append(";");
		execDrmanSQL(dcrIni, dfsIni, sql.toString(), isMpp, rmanConfigure, mppSiteConfig);
	}
	
	
	/**
	 * 
	 * 修复归档日志
	 *
	 * @param dcrIni
	 * @param dfsIni
	 * @param iniPath
	 * @param isMpp
	 * @param rmanConfigure
	 * @param mppSiteConfig
	 * @throws Exception
	 */
	public void repairArch(String dcrIni,String dfsIni,String iniPath,boolean isMpp,RmanConfigure rmanConfigure,MppSiteConfig mppSiteConfig) throws Exception{
		// Builds REPAIR ARCHIVELOG for the database of the given ini and runs it through the same
		// path as the other statements.
		StringBuffer sql = new StringBuffer();
		
		sql.append("REPAIR  ARCHIVELOG ");
		sql.append("DATABASE  '" + SQLUtil.processSingleQuoteOfName(iniPath) + "'");
		
		execDrmanSQL(dcrIni, dfsIni, sql.toString(), isMpp, rmanConfigure, mppSiteConfig);
	} 
	
	
	/**
	 * 执行RMAN语句（本地调用接口执行，MPP环境下到远程服务器执行）
	 * @param dcrIni
	 * @param dfsIni
	 * @param sql
	 * @param isMpp
	 * @param rmanConfigure
	 * @param mppSiteConfig
	 * @throws Exception
	 */
	private  void execDrmanSQL(String dcrIni,String dfsIni,String sql,boolean isMpp,RmanConfigure rmanConfigure,MppSiteConfig mppSiteConfig) throws Exception{
		// Adds a final ';' when missing, so that the configure statements prefixed next stay
		// separate from it.
		if(StringUtil.isNotEmpty(sql)&&!sql.endsWith(";")){
			sql+=";";
		}
		
		//追加config sql 命令
		sql = getRmanConfigure(rmanConfigure) + sql;
		
		// MPP: runs dmrman on the site with the whole script as one quoted ctlstmt argument.
		// Locally the script goes to the native DrmanDLL call.
		if(isMpp){//在mpp环境下，需要到远程服务器执行命令
			Object conn = null;// ssh连接对象
			try{
				//建立连接
				conn = remoteConnector.createConnect(mppSiteConfig.getIp());
				remoteConnector.connectWithPassword(conn, mppSiteConfig.getUserName(), mppSiteConfig.getPassword());
				
				//命令字符串拼接
				String cmd = mppSiteConfig.getBinPath();
				
				// The bin path is used exactly as stored, so it must already end with a separator.
				// rmanConfigure must be non-null in this branch.
				cmd += "dmrman USE_AP="+rmanConfigure.getUse_ap()+" ctlstmt="+shellQuote(sql.toString());
				// AP_PORT is only added when use_ap is 1 and the port is positive.
				if(rmanConfigure.getUse_ap()==1&&rmanConfigure.getApPort()>0){
					cmd+=" AP_PORT="+rmanConfigure.getApPort();
				}
				
				log.info("cmd:"+maskPassword(cmd));
				
				// The bin path is also passed to the connector along with the command.
				boolean success = remoteConnector.executeCmd(conn,cmd,mppSiteConfig.getBinPath());
				// A false result is turned into an exception whose message includes the command.
				if(!success){
					throw new Exception(Messages.getMessage("console.error.remote.cmd.failed", new Object[]{cmd}));
				}
			}finally{
				// Closing is not wrapped in try here, so a close error goes to the caller.
				if(conn != null){
					remoteConnector.closeConnect(conn);
				}
			}
		}else{
			//转换成字节数组
			byte[] sqlBytes = sql.getBytes(SystemUtil.CURRENT_OS_ENCODING);
			if(dcrIni==null){
				dcrIni="";
			}
			byte[] dcrIniBytes= dcrIni.getBytes(SystemUtil.CURRENT_OS_ENCODING);
			if(dfsIni==null){
				dfsIni="";
			}
			byte[] dfsIniBytes= dfsIni.getBytes(SystemUtil.CURRENT_OS_ENCODING);
			
			
			try{			
				//调用本地接口执行命令
				log.info("drman_execute_sql:"+maskPassword(sql));
				log.info("use_ap:"+rmanConfigure.getUse_ap()+"; ap_port:"+rmanConfigure.getApPort());
						
				// Script, both ini paths, use_ap and the port go to the native call. Its return
				// value is not read; failures reach this method as exceptions.
				DrmanDLL.dll_drman_execute_sql_dfs(sqlBytes, sqlBytes.length, 
						dcrIniBytes, dcrIniBytes.length, 
						dfsIniBytes, dfsIniBytes.length, 
						rmanConfigure.getUse_ap(), 
						rmanConfigure.getApPort());
				
			}catch(Exception ex){
				// An exception with an empty message is ignored. Otherwise the failing script is
				// stored in SQLUtil.errorSql before the exception is rethrown.
				if(StringUtil.isEmpty(ex.getMessage())){
					//do nothing
				}else{
					SQLUtil.errorSql=sql;
					throw ex;
				}
			}
			
		}
	}
	
	/**
	 * 将参数值作为单个shell参数引用
	 */
	private static String shellQuote(String value){
		// Wraps the value in single quotes and turns each inner quote into '\'' so that the shell
		// sees one argument. For example it's becomes 'it'\''s'; null becomes 'null'.
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}
	
	/**
	 * 输出命令前隐藏其中的密码
	 */
	private static String maskPassword(String text){
		if(text == null){
			return null;
		}
		// First pattern: text after IDENTIFIED BY and an optional backslash and double quote, up
		// to the next quote or backslash, is masked, so IDENTIFIED BY "abc" becomes IDENTIFIED BY
		// "******". Second pattern: everything after password= up to whitespace is masked, so
		// password='abc' becomes password=******.
		return text.replaceAll("(IDENTIFIED BY \\\\?\")[^\"\\\\]*", "$1******")
				.replaceAll("(password=)\\S*", "$1******");
	}
	
	/**
	 * 
	 * 获取RMAN缺省配置语句
	 *
	 * @param rmanConfigure
	 * @return
	 */
	private String getRmanConfigure(RmanConfigure rmanConfigure){
		// Builds the CONFIGURE statements that execDrmanSQL puts before every statement. Each ends
		// with ';' and a line separator, and a null config gives "".
		StringBuilder configureSB = new StringBuilder();
		
		String configSep = ";" + SystemUtil.LINE_SEPARATOR;
		
		if(rmanConfigure != null){
			//配置默认设备类型
			if(StringUtil.isNotEmpty(rmanConfigure.getDeviceType())){
				// The device type goes in unquoted; its parameters are quoted and escaped.
				configureSB.append("CONFIGURE DEFAULT DEVICE TYPE "+rmanConfigure.getDeviceType());
				if(StringUtil.isNotEmpty(rmanConfigure.getDeviceParams())){
					configureSB.append(" PARMS '" + SQLUtil.processSingleQuoteOfName(rmanConfigure.getDeviceParams()) + "'");
				}
				configureSB.append(configSep);
			}
			
			//配置默认trace文件
			configureSB.append("CONFIGURE DEFAULT TRACE LEVEL "+(rmanConfigure.isEnableTraceFile()?2:1)+";"+SystemUtil.LINE_SEPARATOR);
			if(StringUtil.isNotEmpty(rmanConfigure.getTraceFile())){
				configureSB.append("CONFIGURE DEFAULT TRACE FILE '"+SQLUtil.processSingleQuoteOfName(rmanConfigure.getTraceFile())+"';"+SystemUtil.LINE_SEPARATOR);
			}
			
			//配置默认备份集备份路径
			if(StringUtil.isNotEmpty(rmanConfigure.getBackupsetDir())){
				// The backup directory text is written unquoted, so it must already be in
				// statement form.
				configureSB.append("CONFIGURE DEFAULT BACKUPDIR "+rmanConfigure.getBackupsetDir()+";"+SystemUtil.LINE_SEPARATOR);
			}
			
			//配置默认归档日志路径
			if(rmanConfigure.getArchDirList()!=null&&rmanConfigure.getArchDirList().size()>0){
				// Each archive directory becomes its own ADD statement, quoted and escaped, in
				// list order.
				for(RmanArchDirectory archDir:rmanConfigure.getArchDirList()){
					configureSB.append("CONFIGURE DEFAULT ARCHIVEDIR ADD "+"'"+SQLUtil.processSingleQuoteOfName(archDir.getDir())+"'");
					configureSB.append(";"+SystemUtil.LINE_SEPARATOR);
				}
			}
		}
		
		return configureSB.toString();
	}
	
	
	/**
	 * 
	 * 根据备份类型，更新映射文件
	 *
	 * @param dcrIni
	 * @param dfsIni
	 * @param dump
	 * @param isMpp
	 * @param rmanConfigure
	 * @param mppSiteConfig
	 * @throws Exception
	 */
	public void dumpToMapped(String dcrIni,String dfsIni,Dump dump,boolean isMpp,RmanConfigure rmanConfigure,MppSiteConfig mppSiteConfig) throws Exception{
		// Builds DUMP BACKUPSET: optional device clause, then DATABASE ini for type 1 or TO a
		// system dir for type 2, then the mapped file, which is always written.
		StringBuffer sql = new StringBuffer();
		
		sql.append("DUMP BACKUPSET ");
		sql.append("'" + SQLUtil.processSingleQuoteOfName(dump.getBaksetPath()) + "'");
		
		if(StringUtil.isNotEmpty(dump.getDeviceType())){
			sql.append(" DEVICE TYPE " + dump.getDeviceType());
			if(StringUtil.isNotEmpty(dump.getDeviceParas())){
				sql.append(" PARMS "+"'"+SQLUtil.processSingleQuoteOfName(dump.getDeviceParas())+"'");
			}
		}
		
		// Type 1 needs a non-empty ini path and type 2 a non-empty system dir; otherwise neither
		// clause is written.
		if(dump.getType() == 1 && StringUtil.isNotEmpty(dump.getIniPath())){//ini
			sql.append(" DATABASE "+"'"+SQLUtil.processSingleQuoteOfName(dump.getIniPath())+"'");
		}else if(dump.getType() == 2 && StringUtil.isNotEmpty(dump.getSystemDir())){//bak
			sql.append(" TO "+"'"+SQLUtil.processSingleQuoteOfName(dump.getSystemDir())+"'");
		}
		
		sql.append(" MAPPED FILE "+"'"+SQLUtil.processSingleQuoteOfName(dump.getMappedFile())+"'");
		
		execDrmanSQL(dcrIni, dfsIni, sql.toString(), isMpp, rmanConfigure, mppSiteConfig);
	}
	
	/**
	 * Builds CHECK BACKUPSET with an optional device clause and an optional DATABASE ini, then
	 * runs it like the other statements.
	 */
	public void checkBackset(String dcrIni,String dfsIni,Check check,boolean isMpp,RmanConfigure rmanConfigure,MppSiteConfig mppSiteConfig) throws Exception{
		StringBuffer sql = new StringBuffer();
		sql.append("CHECK BACKUPSET  ");
		sql.append("'" + SQLUtil.processSingleQuoteOfName(check.getBaksetPath()) + "'");
		if(StringUtil.isNotEmpty(check.getDeviceType())){
			sql.append(" DEVICE TYPE "+check.getDeviceType());
			if(StringUtil.isNotEmpty(check.getDeviceParas())){
				sql.append(" PARMS "+"'"+SQLUtil.processSingleQuoteOfName(check.getDeviceParas())+"'");
			}
		}
		
		if(StringUtil.isNotEmpty(check.getIniPath())){
			sql.append(" DATABASE "+"'"+ SQLUtil.processSingleQuoteOfName(check.getIniPath())+"'");
		}
		
		execDrmanSQL(dcrIni, dfsIni, sql.toString(), isMpp, rmanConfigure, mppSiteConfig);
	}
	
	
	/**
	 * 
	 * 发送修复命令
	 *
	 * @param dcrIni
	 * @param dfsIni
	 * @param recover
	 * @param isMpp
	 * @param rmanConfigure
	 * @param mppSiteConfig
	 * @throws Exception
	 */
	public void recoverBackupset(String dcrIni,String dfsIni,Recover recover,boolean isMpp,RmanConfigure rmanConfigure,MppSiteConfig mppSiteConfig) throws Exception{
		// Builds RECOVER DATABASE for the ini, with the clauses chosen by recover type. An unknown
		// type runs the bare statement.
		StringBuffer sql = new StringBuffer();
		sql.append("RECOVER DATABASE ");
		sql.append("'" + SQLUtil.processSingleQuoteOfName(recover.getIniPath()) + "'");
		
		// Type 0 recovers from a backup set, with optional FORCE, device and encryption clauses.
		if(recover.getType() == 0){
			if(recover.isForce()){
				sql.append(" FORCE ");
			}
			sql.append("  FROM BACKUPSET "+"'"+SQLUtil.processSingleQuoteOfName(recover.getBackupsetPath())+"'");
			
			//设备类型
			if( StringUtil.isNotEmpty(recover.getDeviceType()) ){
				sql.append(" DEVICE TYPE "+recover.getDeviceType());
				//设备参数
				if( StringUtil.isNotEmpty(recover.getDeviceParas()) ){
					sql.append(" PARMS "+"'"+SQLUtil.processSingleQuoteOfName(recover.getDeviceParas())+"'");
				}
			}
			//密码
			if(StringUtil.isNotEmpty(recover.getEncryptPassword())){
				sql.append(" IDENTIFIED BY "+"\""+recover.getEncryptPassword()+"\"");
				if(StringUtil.isNotEmpty(recover.getEncryptCipher())){//加密算法
					sql.append(" ENCRYPT WITH "+"\""+recover.getEncryptCipher()+"\"");
				}
			}
		}else if(recover.getType() == 1){
			if(recover.isForce()){
				sql.append(" FORCE ");
			}
			
			//后面追加WITH ARCHIVEDIR
			if(recover.getWithArchDirs()!=null&&recover.getWithArchDirs().size()>0){
				// Directory lists are joined with " , ". For the lists A and B this gives WITH
				// ARCHIVEDIR A , B.
				sql.append(" WITH ARCHIVEDIR ");
				int i=0;
				for(RecoverArchDir archDir:recover.getWithArchDirs()){
					sql.append(archDir.getArchdirList());
					if(i!=recover.getWithArchDirs().size()-1){
						sql.append(" , ");
					}
					i++;
				}
			}
			
			//设置控制文件magic值
			if(StringUtil.isNotEmpty(recover.getDbMagic())){
				sql.append(" USE DB_MAGIC "+recover.getDbMagic());
			}
			
			//时间
			if( StringUtil.isNotEmpty(recover.getRestoreToTime()) ){
				sql.append(" UNTIL TIME '"+ SQLUtil.processSingleQuoteOfName(recover.getRestoreToTime())+"'");
			}
			//日志序号
			if(StringUtil.isNotEmpty(recover.getRestoreToLSN())){
				sql.append(" UNTIL LSN " + recover.getRestoreToLSN());
			}
		}else if(recover.getType() == 2){
			// Type 2 only updates DB_MAGIC and takes no other options.
			sql.append(" UPDATE DB_MAGIC ");
		}else if(recover.getType() == 3){
			// Type 3 recovers one tablespace. The name goes in unquoted, followed by the same
			// archive dir and magic options as type 1.
			sql.append(" TABLESPACE " + recover.getTsName());
			
			//后面追加WITH ARCHIVEDIR
			if(recover.getWithArchDirs()!=null&&recover.getWithArchDirs().size()>0){
				sql.append(" WITH ARCHIVEDIR ");
				int i=0;
				for(RecoverArchDir archDir:recover.getWithArchDirs()){
					sql.append(archDir.getArchdirList());
					if(i!=recover.getWithArchDirs().size()-1){
						sql.append(" , ");
					}
					i++;
				}
			}
			//设置控制文件magic值
			if(StringUtil.isNotEmpty(recover.getDbMagic())){
				sql.append(" USE DB_MAGIC "+recover.getDbMagic());
			}
		}
		
		execDrmanSQL(dcrIni, dfsIni, sql.toString(), isMpp, rmanConfigure, mppSiteConfig);
	}
	
	/**
	 * 删除备份集文件
	 *
	 * @param dcrIni
	 * @param dfsIni
	 * @param backupSet
	 * @param isMpp
	 * @param rmanConfigure
	 * @param mppSiteConfig
	 * @throws Exception
	 */
	public void delBackupset(String dcrIni,String dfsIni,BackupSet backupSet,Boolean isMpp,RmanConfigure rmanConfigure,MppSiteConfig mppSiteConfig) throws Exception{
		// Removes a backup set by its directory from file info, which must be non-null. isMpp is
		// unboxed when passed on, so it must not be null.
		StringBuffer sql = new StringBuffer();
		
		sql.append("REMOVE  BACKUPSET ");
		sql.append("'" + SQLUtil.processSingleQuoteOfName(backupSet.getFileInfo().getBackupDirectory()) + "'");
		
		execDrmanSQL(dcrIni, dfsIni, sql.toString(), isMpp, rmanConfigure, mppSiteConfig);
	} 
	
	/**
	 * Returns the text of the named child, or null when the child is missing.
	 */
	private String getNodeStr(XMLReader reader,Object parentNode,String express){
		Object node = reader.getNode(parentNode, express);
		if(node != null){
			return reader.getElementValue(node);
		}
		return null;
	}
	
	/**
	 * Gives -1 when the node is missing, empty or non-numeric, so a stored -1 cannot be told apart
	 * from a missing value.
	 */
	private long getNodeLong(XMLReader reader,Object parentNode,String express){
		Object node = reader.getNode(parentNode, express);
		if(node != null){
			String value = reader.getElementValue(node);
			if(StringUtil.isNotEmpty(value)){
				try {
					return Long.parseLong(value);
				} catch (Exception e) {
					return -1;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Same -1 rule as getNodeLong, for int fields.
	 */
	private int getNodeInt(XMLReader reader,Object parentNode,String express){
		Object node = reader.getNode(parentNode, express);
		if(node != null){
			String value = reader.getElementValue(node);
			if(StringUtil.isNotEmpty(value)){
				try {
					return Integer.parseInt(value);
				} catch (Exception e) {
					return -1;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Returns false for a missing or empty node and for any text other than "true", ignoring case.
	 * It does not return null, even though the return type allows it.
	 */
	private Boolean getNodeBoolean(XMLReader reader,Object parentNode,String express){
		Object node = reader.getNode(parentNode, express);
		if(node != null){
			String value = reader.getElementValue(node);
			if(StringUtil.isNotEmpty(value)){
				try {
					return Boolean.parseBoolean(value);
				} catch (Exception e) {
					return false;
				}
			}
		}
		return false;
	}
}
