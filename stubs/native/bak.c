/* Stands in for dmbak (BackupDLL.dll_sys_*, dll_bak_*, dll_res_*): JNI glue over bakeng.c. */
/*
 * dll_sys_init loads an instance's ini; dll_sys_init_ex works without one (backups of any
 * database). The search folders set by dll_bak_dir_app_* are what dll_bak_get_num, _get_by_id,
 * _db_has_backup and _del look in. dll_res_init starts a restore, the dll_res_set_* calls fill it
 * and dll_res_exec_by_type runs it. Results follow the callers: dll_bak_dir_get, dll_sys_init_ex,
 * dll_bak_reinit and dll_bak_db_has_backup answer 1 for yes, the rest 0 for success
 * and a negative code (bakeng.h) for failure.
 */
#include <stdlib.h>
#include <string.h>
#include "stub.h"
#include "bakeng.h"

#define FN(name) JNICALL Java_com_norrolix_console_backup_BackupDLL_##name
#define BD jobject

static struct bak_ini ini;
static int state;	/* 0 none, 1 ini loaded, 2 without ini */
static struct strs app, found;	/* search folders, backups found there */
static struct bak_ini rini;	/* the restore's ini and settings */
static struct bak_res res;
static int rstate, mirrors;	/* mirrors: the count dll_res_set_n_mirror_path gave */

static void bd_int(JNIEnv *env, BD bd, jint v)
{
	jclass c = (*env)->GetObjectClass(env, bd);
	(*env)->SetIntField(env, bd, (*env)->GetFieldID(env, c, "value", "I"), v);
}

static void bd_long(JNIEnv *env, BD bd, jlong v)
{
	jclass c = (*env)->GetObjectClass(env, bd);
	(*env)->SetLongField(env, bd, (*env)->GetFieldID(env, c, "lvalue", "J"), v);
}

/* copies s into the zero-filled buffer b (its last byte stays 0) */
static void put_text(JNIEnv *env, jbyteArray b, const char *s)
{
	jsize n = (*env)->GetArrayLength(env, b), len = s == NULL ? 0 : strlen(s);
	if (len >= n)
		len = n - 1;
	(*env)->SetByteArrayRegion(env, b, 0, len, (const jbyte *)s);
}

static void bd_text(JNIEnv *env, BD bd, const char *s)
{
	jclass c = (*env)->GetObjectClass(env, bd);
	put_text(env, (*env)->GetObjectField(env, bd, (*env)->GetFieldID(env, c, "byteArray", "[B")), s);
}

/* the metadata of the backup at path b[0..len) */
static int info(JNIEnv *env, jbyteArray b, jint len, struct kv *k)
{
	char *p = stub_bytes(env, b, len), f[PATH_MAX];
	snprintf(f, sizeof f, "%s/" BAK_INFO, p == NULL ? "" : p);
	free(p);
	return kv_load(k, f, 0) == 0 ? 0 : RES_E_NOBAK;
}

static int is_db(JNIEnv *env, jbyteArray db, jint len)
{
	char *d = stub_bytes(env, db, len);
	int ok = state == 1 && d != NULL && strcmp(d, ini.db) == 0;
	free(d);
	return ok;
}

JNIEXPORT jint FN(dll_1sys_1destroy)(JNIEnv *env, jclass c)
{
	if (state == 1)
		bak_ini_free(&ini);
	strs_free(&app);
	strs_free(&found);
	state = 0;
	return 0;
}

JNIEXPORT jint FN(dll_1sys_1init)(JNIEnv *env, jclass c, jbyteArray path, jint len, jint type)
{
	char *p = stub_bytes(env, path, len);
	Java_com_norrolix_console_backup_BackupDLL_dll_1sys_1destroy(env, c);
	int rc = p == NULL ? BAK_E_NOINI : bak_ini_load(&ini, p);
	state = rc == 0;
	free(p);
	return rc;
}

JNIEXPORT jint FN(dll_1sys_1init_1ex)(JNIEnv *env, jclass c)
{
	Java_com_norrolix_console_backup_BackupDLL_dll_1sys_1destroy(env, c);
	state = 2;
	return 1;
}

JNIEXPORT jint FN(dll_1sys_1destroy_1ex)(JNIEnv *env, jclass c)
{
	return Java_com_norrolix_console_backup_BackupDLL_dll_1sys_1destroy(env, c);
}

JNIEXPORT jint FN(dll_1bak_1get_1db_1name)(JNIEnv *env, jclass c, jbyteArray out)
{
	if (state != 1)
		return BAK_E_NOINI;
	put_text(env, out, ini.db);
	return 0;
}

JNIEXPORT jint FN(dll_1bak_1dir_1get)(JNIEnv *env, jclass c, jbyteArray db, jint len, BD out)
{
	if (!is_db(env, db, len))
		return 0;
	bd_text(env, out, ini.bak);
	return 1;
}

JNIEXPORT jint FN(dll_1bak_1dir_1set)(JNIEnv *env, jclass c, jbyteArray db, jint len, jbyteArray dir, jint dlen)
{
	if (!is_db(env, db, len))
		return BAK_E_DB;
	char *d = stub_bytes(env, dir, dlen);
	int rc = bak_dir_set(&ini, d);
	free(d);
	return rc;
}

JNIEXPORT jint FN(dll_1bak_1reinit)(JNIEnv *env, jclass c)
{
	strs_free(&app);
	strs_free(&found);
	return state != 0;
}

JNIEXPORT jint FN(dll_1bak_1dir_1app_1num_1set)(JNIEnv *env, jclass c, jint n)
{
	if (n < 0)
		return RES_E_ARG;
	strs_free(&app);
	for (int i = 0; i < n; i++)
		strs_add(&app, NULL);
	return 0;
}

JNIEXPORT jint FN(dll_1bak_1dir_1app_1set_1by_1id)(JNIEnv *env, jclass c, jint id, jbyteArray dir, jint len)
{
	if (id < 0 || id >= app.n)
		return RES_E_ARG;
	free(app.s[id]);
	app.s[id] = stub_bytes(env, dir, len);
	return 0;
}

JNIEXPORT jint FN(dll_1bak_1get_1num)(JNIEnv *env, jclass c, jbyteArray db, jint len)
{
	char *d = stub_bytes(env, db, len);
	strs_free(&found);
	bak_list(&app, d, &found);
	free(d);
	return found.n;
}

JNIEXPORT jint FN(dll_1bak_1get_1by_1id)(JNIEnv *env, jclass c, jint id, jbyteArray db, jint len, BD path)
{
	if (id < 0 || id >= found.n)
		return RES_E_ARG;
	bd_text(env, path, found.s[id]);
	return 0;
}

JNIEXPORT jint FN(dll_1bak_1db_1has_1backup)(JNIEnv *env, jclass c, jbyteArray db, jint len)
{
	struct strs l = {0};
	char *d = stub_bytes(env, db, len);
	bak_list(&app, d, &l);
	int n = l.n;
	strs_free(&l);
	free(d);
	return n > 0;
}

JNIEXPORT jint FN(dll_1bak_1del)(JNIEnv *env, jclass c, jbyteArray name, jint nlen, jbyteArray db, jint len)
{
	char *n = stub_bytes(env, name, nlen), *d = stub_bytes(env, db, len), p[PATH_MAX];
	int ret = n == NULL || bak_find(&app, d, n, p) != 0 ? RES_E_NOBAK : bak_delete(p);
	free(n);
	free(d);
	return ret;
}

JNIEXPORT jint FN(dll_1bak_1exec)(JNIEnv *env, jclass c, jbyteArray db, jint db_len, jbyteArray name,
		jint name_len, jbyteArray path, jint path_len, jobjectArray bases, jbyteArray desc, jint desc_len,
		jint type, jint max_size, jint encrypt, jbyteArray pwd, jint pwd_len, jint compressed,
		jbyteArray para, jint para_len, jbyteArray cipher, jint cipher_len)
{
	if (state != 1)
		return BAK_E_NOINI;
	if (!is_db(env, db, db_len))
		return BAK_E_DB;
	struct bak_req r = {stub_bytes(env, name, name_len), stub_bytes(env, path, path_len),
		stub_bytes(env, desc, desc_len), stub_bytes(env, pwd, pwd_len), stub_bytes(env, cipher, cipher_len),
		stub_bytes(env, para, para_len), type, max_size, encrypt, compressed, {0}};
	/* the base folders given, else the search folders and the default folder */
	for (int i = 0; bases != NULL && i < (*env)->GetArrayLength(env, bases); i++) {
		char *b = stub_str(env, (*env)->GetObjectArrayElement(env, bases, i));
		strs_add(&r.base_dirs, b);
		free(b);
	}
	for (int i = 0; r.base_dirs.n == 0 && i <= app.n; i++)
		strs_add(&r.base_dirs, i < app.n ? app.s[i] : ini.bak);
	int rc = r.name == NULL || r.path == NULL ? RES_E_ARG : bak_backup(&ini, &r);
	free((char *)r.name);
	free((char *)r.path);
	free((char *)r.desc);
	free((char *)r.password);
	free((char *)r.cipher);
	free((char *)r.para);
	strs_free(&r.base_dirs);
	return rc;
}

#define NUM(bd, key) bd_int(env, bd, (jint)kv_num(&k, key))
#define LNUM(bd, key) bd_long(env, bd, kv_num(&k, key))
#define TEXT(b, key) put_text(env, b, kv_get(&k, key))

JNIEXPORT jint FN(dll_1bak_1info_1pub_1get)(JNIEnv *env, jclass c, jbyteArray path, jint len, jint show_only,
		jbyteArray sig, BD ver, jbyteArray db_name, BD db_magic, jbyteArray name, jbyteArray desc, BD type,
		BD range, BD level, BD lsn, jbyteArray time, BD compressed, BD encrypt, BD fil_num, BD page_size,
		BD extent_size, BD case_sensitive, BD log_page_size, BD charset, BD data_version, jbyteArray sys_version,
		BD enable_policy, BD hpc_mode, BD page_check, BD length_in_char, BD resv1, BD resv2, BD resv3,
		jbyteArray resv4)
{
	struct kv k;
	if (info(env, path, len, &k) != 0)
		return RES_E_NOBAK;
	TEXT(sig, "sig");
	NUM(ver, "ver");
	TEXT(db_name, "db_name");
	NUM(db_magic, "db_magic");
	TEXT(name, "name");
	TEXT(desc, "desc");
	NUM(type, "type");
	NUM(range, "range");
	NUM(level, "level");
	LNUM(lsn, "lsn");
	TEXT(time, "time");
	NUM(compressed, "compressed");
	NUM(encrypt, "encrypt_type");
	NUM(fil_num, "bak_fil_num");
	NUM(page_size, "page_size");
	NUM(extent_size, "extent_size");
	NUM(case_sensitive, "case_sensitive");
	NUM(log_page_size, "log_page_size");
	NUM(charset, "charset");
	NUM(data_version, "data_version");
	TEXT(sys_version, "sys_version");
	NUM(enable_policy, "enable_policy");
	NUM(hpc_mode, "hpc_mode");
	NUM(page_check, "page_check");
	NUM(length_in_char, "length_in_char");
	kv_free(&k);
	return 0;
}

JNIEXPORT jint FN(dll_1bak_1info_1dbinfo_1get)(JNIEnv *env, jclass c, jbyteArray path, jint len, jint show_only,
		BD arch_flag, BD parallel_type, BD db_fil_num, BD base_lsn, jbyteArray base_name, BD without_log,
		BD start_lsn, BD backup_lsn, BD resv1, BD resv2, BD resv3, jbyteArray resv4)
{
	struct kv k;
	if (info(env, path, len, &k) != 0)
		return RES_E_NOBAK;
	int rc = kv_num(&k, "range") == 1 ? 0 : RES_E_ARG;
	NUM(arch_flag, "arch_flag");
	NUM(parallel_type, "parallel_type");
	NUM(db_fil_num, "db_fil_num");
	LNUM(base_lsn, "base_lsn");
	TEXT(base_name, "base_name");
	NUM(without_log, "without_log");
	LNUM(start_lsn, "start_lsn");
	LNUM(backup_lsn, "lsn");
	kv_free(&k);
	return rc;
}

JNIEXPORT jint FN(dll_1bak_1info_1tsinfo_1get)(JNIEnv *env, jclass c, jbyteArray path, jint len, jint show_only,
		BD tsid, jbyteArray ts_name, BD db_fil_num, BD arch_flag, BD backup_lsn, BD resv1, BD resv2, BD resv3,
		jbyteArray resv4)
{
	struct kv k;
	if (info(env, path, len, &k) != 0)
		return RES_E_NOBAK;
	int rc = kv_num(&k, "range") == 2 ? 0 : RES_E_ARG;
	NUM(tsid, "ts_id");
	TEXT(ts_name, "ts_name");
	NUM(db_fil_num, "db_fil_num");
	NUM(arch_flag, "arch_flag");
	LNUM(backup_lsn, "lsn");
	kv_free(&k);
	return rc;
}

JNIEXPORT jint FN(dll_1bak_1info_1tabinfo_1get)(JNIEnv *env, jclass c, jbyteArray path, jint len, jint show_only,
		jbyteArray sch_name, jbyteArray tab_name, BD tab_type, BD tab_version, BD init_sql_flag,
		jbyteArray init_sql, BD resv1, BD resv2, jbyteArray resv3)
{
	struct kv k;
	if (info(env, path, len, &k) != 0)
		return RES_E_NOBAK;
	int rc = kv_num(&k, "range") == 3 ? 0 : RES_E_ARG;
	TEXT(sch_name, "sch_name");
	TEXT(tab_name, "tab_name");
	NUM(tab_type, "tab_type");
	NUM(tab_version, "tab_version");
	NUM(init_sql_flag, "init_sql_flag");
	TEXT(init_sql, "init_sql");
	kv_free(&k);
	return rc;
}

JNIEXPORT jint FN(dll_1bak_1get_1db_1file_1num)(JNIEnv *env, jclass c, jbyteArray path, jint len)
{
	struct kv k;
	if (info(env, path, len, &k) != 0)
		return RES_E_NOBAK;
	int n = (int)kv_num(&k, "db_fil_num");
	kv_free(&k);
	return n;
}

JNIEXPORT jint FN(dll_1bak_1get_1db_1file_1name)(JNIEnv *env, jclass c, jint seq, BD file, jbyteArray path,
		jint len, BD mirror)
{
	struct kv k;
	char key[32];
	if (info(env, path, len, &k) != 0)
		return RES_E_NOBAK;
	snprintf(key, sizeof key, "file.%d", seq);
	char *v = (char *)kv_get(&k, key), *bar = v == NULL ? NULL : strchr(v, '|');
	if (bar != NULL) {
		*bar = 0;
		bd_text(env, file, v);
		bd_text(env, mirror, bar + 1);
	}
	kv_free(&k);
	return bar == NULL ? RES_E_ARG : 0;
}

JNIEXPORT jint FN(dll_1res_1release)(JNIEnv *env, jclass c)
{
	if (rstate)
		bak_ini_free(&rini);
	bak_res_free(&res);
	rstate = mirrors = 0;
	return 0;
}

JNIEXPORT jint FN(dll_1res_1init)(JNIEnv *env, jclass c, jbyteArray path, jint len, jint type)
{
	char *p = stub_bytes(env, path, len);
	Java_com_norrolix_console_backup_BackupDLL_dll_1res_1release(env, c);
	int rc = p == NULL ? BAK_E_NOINI : bak_ini_load(&rini, p);
	rstate = rc == 0;
	free(p);
	return rc;
}

/* sets one text of the restore */
static jint res_text(JNIEnv *env, char **to, jbyteArray b, jint len)
{
	if (!rstate)
		return RES_E_ARG;
	free(*to);
	*to = stub_bytes(env, b, len);
	return 0;
}

/* makes l n empty slots */
static jint res_num(struct strs *l, jint n)
{
	if (!rstate || n < 0)
		return RES_E_ARG;
	strs_free(l);
	for (int i = 0; i < n; i++)
		strs_add(l, NULL);
	return 0;
}

static jint res_slot(JNIEnv *env, struct strs *l, jint id, jbyteArray b, jint len)
{
	if (!rstate || id < 0 || id >= l->n)
		return RES_E_ARG;
	free(l->s[id]);
	l->s[id] = stub_bytes(env, b, len);
	return 0;
}

JNIEXPORT jint FN(dll_1res_1set_1until_1time)(JNIEnv *env, jclass c, jbyteArray b, jint len)
{
	return res_text(env, &res.until_time, b, len);
}

JNIEXPORT jint FN(dll_1res_1set_1until_1lsn)(JNIEnv *env, jclass c, jbyteArray b, jint len)
{
	return res_text(env, &res.until_lsn, b, len);
}

JNIEXPORT jint FN(dll_1res_1set_1bak_1name)(JNIEnv *env, jclass c, jbyteArray b, jint len)
{
	return res_text(env, &res.bak, b, len);
}

JNIEXPORT jint FN(dll_1res_1set_1password)(JNIEnv *env, jclass c, jbyteArray b, jint len)
{
	return res_text(env, &res.password, b, len);
}

JNIEXPORT jint FN(dll_1res_1set_1encrypt)(JNIEnv *env, jclass c, jbyteArray b, jint len)
{
	return res_text(env, &res.cipher, b, len);
}

JNIEXPORT jint FN(dll_1res_1set_1parallel_1dir)(JNIEnv *env, jclass c, jbyteArray b, jint len)
{
	return res_text(env, &res.para, b, len);
}

JNIEXPORT jint FN(dll_1res_1set_1def_1bak_1dir)(JNIEnv *env, jclass c, jbyteArray b, jint len)
{
	return res_text(env, &res.def_dir, b, len);
}

JNIEXPORT jint FN(dll_1res_1set_1arch_1dir_1num)(JNIEnv *env, jclass c, jint n)
{
	return res_num(&res.arch, n);
}

JNIEXPORT jint FN(dll_1res_1set_1arch_1dir)(JNIEnv *env, jclass c, jint id, jbyteArray b, jint len)
{
	return res_slot(env, &res.arch, id, b, len);
}

JNIEXPORT jint FN(dll_1res_1set_1bak_1dir_1num)(JNIEnv *env, jclass c, jint n)
{
	return res_num(&res.dirs, n);
}

JNIEXPORT jint FN(dll_1res_1set_1bak_1dir)(JNIEnv *env, jclass c, jint id, jbyteArray b, jint len)
{
	return res_slot(env, &res.dirs, id, b, len);
}

JNIEXPORT jint FN(dll_1res_1set_1data_1path)(JNIEnv *env, jclass c, jintArray seqs, jobjectArray paths)
{
	jsize n = seqs == NULL ? 0 : (*env)->GetArrayLength(env, seqs);
	if (!rstate || n != (paths == NULL ? 0 : (*env)->GetArrayLength(env, paths)))
		return RES_E_ARG;
	free(res.file_seq);
	strs_free(&res.file_path);
	res.nfile = n;
	res.file_seq = calloc(n + 1, sizeof(int));
	if (n > 0)
		(*env)->GetIntArrayRegion(env, seqs, 0, n, (jint *)res.file_seq);
	for (int i = 0; i < n; i++) {
		char *p = stub_str(env, (*env)->GetObjectArrayElement(env, paths, i));
		strs_add(&res.file_path, p);
		free(p);
	}
	return 0;
}

JNIEXPORT jint FN(dll_1res_1set_1n_1mirror_1path)(JNIEnv *env, jclass c, jint n)
{
	if (!rstate || n < 0)
		return RES_E_ARG;
	free(res.mirror_seq);
	strs_free(&res.mirror_path);
	res.nmirror = 0;
	res.mirror_seq = calloc(n + 1, sizeof(int));
	mirrors = n;
	return 0;
}

/* the mirror paths come one by one, as many as dll_res_set_n_mirror_path said */
JNIEXPORT jint FN(dll_1res_1set_1mirror_1path)(JNIEnv *env, jclass c, jint seq, jbyteArray b, jint len)
{
	if (!rstate || res.nmirror >= mirrors)
		return RES_E_ARG;
	char *p = stub_bytes(env, b, len);
	res.mirror_seq[res.nmirror++] = seq;
	strs_add(&res.mirror_path, p);
	free(p);
	return 0;
}

JNIEXPORT jint FN(dll_1res_1exec_1by_1type)(JNIEnv *env, jclass c, jint type)
{
	return rstate ? bak_restore(&rini, &res, type) : RES_E_ARG;
}
