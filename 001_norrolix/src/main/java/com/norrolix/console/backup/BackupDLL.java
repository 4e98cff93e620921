package com.norrolix.console.backup;

import com.norrolix.JNIUtil;

/**
 * Static entry points into the native backup library (backups made and restored through the
 * library, with an ini file). Text goes in as a byte array plus its length; results come back in
 * byte buffers and BackupData out-parameters. Unless noted, a call returns 0 on success and a
 * negative code on failure.
 */
public class BackupDLL {
	static {
		JNIUtil.loadSSLLibrary();
		JNIUtil.loadLibrary("dmutl");
		JNIUtil.loadLibrary("dmelog");
		JNIUtil.loadLibrary("dmos");
		JNIUtil.loadLibrary("dmmem");
		JNIUtil.loadLibrary("dmcalc");
		JNIUtil.loadLibrary("dmstrt");
		JNIUtil.loadLibrary("dmcpr");
		JNIUtil.loadLibrary("dmcvt");
		JNIUtil.loadLibrary("dmdcr");
		JNIUtil.loadLibrary("dmcyt");
		JNIUtil.loadLibrary("dmcomm");
		JNIUtil.loadLibrary("dmmout");
		JNIUtil.loadLibrary("dmcfg");
		JNIUtil.loadLibrary("dmlic");
		JNIUtil.loadLibrary("dmuthr");
		if (JNIUtil.getOS() == 1)
			JNIUtil.loadLibrary("zlib");
		else
			JNIUtil.loadLibrary("z");
		JNIUtil.loadLibrary("dmsys");
		JNIUtil.loadLibrary("dmfil");
		JNIUtil.loadLibrary("dmdta");
		JNIUtil.loadLibrary("dmmal");
		JNIUtil.loadLibrary("dmtimer");
		JNIUtil.loadLibrary("dmrarch");
		JNIUtil.loadLibrary("dmrlog");
		JNIUtil.loadLibrary("dmknl");
		JNIUtil.loadLibrary("dmbak");
	}

	/* ini_type 0 before a backup or restore, 1 for queries */
	public static native int dll_sys_init(byte[] ini_path, int ini_path_len, int ini_type);
	public static native int dll_sys_destroy();
	/* init without an ini file, only for showing backups; returns 1 on success */
	public static native int dll_sys_init_ex();
	public static native int dll_sys_destroy_ex();

	/* writes the database name into db_name */
	public static native int dll_bak_get_db_name(byte[] db_name);
	/* writes the default backup directory into bak_dir; returns 1 on success */
	public static native int dll_bak_dir_get(byte[] db_name, int db_name_len, BackupData bak_dir);
	public static native int dll_bak_dir_set(byte[] db_name, int db_name_len, byte[] bak_dir, int bak_dir_len);
	/* returns 0 on failure */
	public static native int dll_bak_reinit();
	/* backup search directories: the count first, then each directory by id 0..num-1 */
	public static native int dll_bak_dir_app_num_set(int num);
	public static native int dll_bak_dir_app_set_by_id(int id, byte[] dir, int dir_len);
	/* number of backups of the database found in the search directories */
	public static native int dll_bak_get_num(byte[] db_name, int db_name_len);
	/* writes the path of backup number id into bak_path */
	public static native int dll_bak_get_by_id(int id, byte[] db_name, int db_name_len, BackupData bak_path);
	/* returns 1 when the database already has a backup */
	public static native int dll_bak_db_has_backup(byte[] db_name, int db_name_len);
	/* returns non-zero on success */
	public static native int dll_bak_del(byte[] bak_name, int bak_name_len, byte[] db_name, int db_name_len);
	/* bak_type 0 full, 1 increment; max_size in MB, -1 unlimited; encrypt_type 0 none */
	public static native int dll_bak_exec(byte[] db_name, int db_name_len, byte[] bak_name, int bak_name_len,
			byte[] bak_path, int bak_path_len, String[] base_paths, byte[] bak_desc, int bak_desc_len,
			int bak_type, int max_size, int encrypt_type, byte[] password, int password_len, int compressed,
			byte[] para_path, int para_path_len, byte[] encrypt_name, int encrypt_name_len);

	/* backup header: byte[] buffers receive text, BackupData receive numbers */
	public static native int dll_bak_info_pub_get(byte[] path, int path_len, int show_only,
			byte[] sig, BackupData ver, byte[] db_name, BackupData db_magic, byte[] bak_name, byte[] bak_desc,
			BackupData bak_type, BackupData range, BackupData level, BackupData lsn, byte[] bak_time,
			BackupData compressed, BackupData encrypt_type, BackupData bak_fil_num, BackupData page_size,
			BackupData extent_size, BackupData case_sensitive, BackupData log_page_size, BackupData charset,
			BackupData data_version, byte[] sys_version, BackupData enable_policy, BackupData hpc_mode,
			BackupData page_check, BackupData length_in_char, BackupData resv1, BackupData resv2,
			BackupData resv3, byte[] resv4);
	/* database backup part of the header */
	public static native int dll_bak_info_dbinfo_get(byte[] path, int path_len, int show_only,
			BackupData arch_flag, BackupData parallel_type, BackupData db_fil_num, BackupData base_lsn,
			byte[] base_name, BackupData without_log, BackupData start_lsn, BackupData backup_lsn,
			BackupData resv1, BackupData resv2, BackupData resv3, byte[] resv4);
	/* tablespace backup part */
	public static native int dll_bak_info_tsinfo_get(byte[] path, int path_len, int show_only,
			BackupData tsid, byte[] ts_name, BackupData db_fil_num, BackupData arch_flag, BackupData backup_lsn,
			BackupData resv1, BackupData resv2, BackupData resv3, byte[] resv4);
	/* table backup part */
	public static native int dll_bak_info_tabinfo_get(byte[] path, int path_len, int show_only,
			byte[] sch_name, byte[] tab_name, BackupData tab_type, BackupData tab_version,
			BackupData init_sql_flag, byte[] init_sql, BackupData resv1, BackupData resv2, byte[] resv3);
	/* number of data files in the backup */
	public static native int dll_bak_get_db_file_num(byte[] bak_path, int bak_path_len);
	/* path and mirror path of data file seq (from 1) */
	public static native int dll_bak_get_db_file_name(int seq, BackupData file_path, byte[] bak_path,
			int bak_path_len, BackupData mirror_path);

	/* restore: dll_res_init, the dll_res_set_* calls, dll_res_exec_by_type, then dll_res_release */
	public static native int dll_res_init(byte[] ini_path, int ini_path_len, int ini_type);
	public static native int dll_res_release();
	public static native int dll_res_set_until_time(byte[] time, int time_len);
	public static native int dll_res_set_until_lsn(byte[] lsn, int lsn_len);
	public static native int dll_res_set_arch_dir_num(int num);
	public static native int dll_res_set_arch_dir(int id, byte[] dir, int dir_len);
	public static native int dll_res_set_bak_name(byte[] bak_path, int bak_path_len);
	public static native int dll_res_set_password(byte[] password, int password_len);
	public static native int dll_res_set_encrypt(byte[] encrypt_name, int encrypt_name_len);
	public static native int dll_res_set_parallel_dir(byte[] dir, int dir_len);
	public static native int dll_res_set_def_bak_dir(byte[] dir, int dir_len);
	/* data file file_seqs[i] is restored to paths[i] */
	public static native int dll_res_set_data_path(int[] file_seqs, String[] paths);
	public static native int dll_res_set_n_mirror_path(int num);
	public static native int dll_res_set_mirror_path(int seq, byte[] path, int path_len);
	public static native int dll_res_set_bak_dir_num(int num);
	public static native int dll_res_set_bak_dir(int id, byte[] dir, int dir_len);
	/* restore_type 0 database, 2 archive only */
	public static native int dll_res_exec_by_type(int restore_type);

	/**
	 * The encryption algorithms offered for a backup; the same list as DrmanDLL.getCiphers().
	 */
	public static String[] getCiphers() {
		return DrmanDLL.getCiphers();
	}
}
