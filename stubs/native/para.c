/* Stands in for dmpara (ParaDLL.dll_sys_ini and the dll_get_* getters): an instance's settings from its ini files. */
/*
 * dll_sys_ini takes the instance's ini file and, when the caller passes them (length > 0), a dcr and
 * a dfs ini file; each given file must be readable, else it returns -1. A key is looked up in the
 * ini, then the dcr ini, then the dfs ini ("KEY = value  # comment" lines, [sections] skipped).
 * Keys and the defaults for missing ones: PAGE_SIZE in KB (8), EXTENT_SIZE in pages (16),
 * CASE_SENSITIVE (1), CHARSET (0), DEC_INT64_FLAG, 1 when bigint is held as a decimal (0),
 * ENABLE_POLICY (0), DATA_VERSION, the database version (0) and SYS_VERSION, the system version
 * text (empty). The getters answer what the last dll_sys_ini read.
 */
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include "stub.h"

static int page_size, extent_size, case_sensitive, charset, dec_int64, enable_policy;
static jlong db_version;
static char sys_version[256];

/* the value of key in the ini file path into out (n bytes); 1 when found */
static int ini_value(const char *path, const char *key, char *out, size_t n)
{
	char line[1024];
	int found = 0;
	FILE *f = fopen(path, "r");
	while (!found && fgets(line, sizeof line, f) != NULL) {
		char *s = line, *eq = strchr(line, '='), *e;
		while (isspace((unsigned char)*s))
			s++;
		if (eq == NULL || *s == '#' || *s == '[')
			continue;
		for (e = eq; e > s && isspace((unsigned char)e[-1]); e--)
			;
		if ((size_t)(e - s) != strlen(key) || strncasecmp(s, key, e - s) != 0)
			continue;
		for (s = eq + 1; isspace((unsigned char)*s); s++)
			;
		e = s + strcspn(s, "#\r\n");
		while (e > s && isspace((unsigned char)e[-1]))
			e--;
		snprintf(out, n, "%.*s", (int)(e - s), s);
		found = 1;
	}
	fclose(f);
	return found;
}

/* the value of key in the first of the files that has it, else def */
static const char *lookup(char **files, const char *key, char *out, size_t n, const char *def)
{
	for (int i = 0; i < 3; i++)
		if (files[i] != NULL && ini_value(files[i], key, out, n))
			return out;
	return def;
}

static long num(char **files, const char *key, long def)
{
	char v[64];
	const char *s = lookup(files, key, v, sizeof v, NULL);
	return s == NULL ? def : strtol(s, NULL, 0);
}

JNIEXPORT jint JNICALL Java_com_norrolix_console_para_ParaDLL_dll_1sys_1ini(JNIEnv *env, jclass c, jbyteArray ini, jint ini_len,
		jbyteArray dcr, jint dcr_len, jbyteArray dfs, jint dfs_len)
{
	char *files[3] = { stub_bytes(env, ini, ini_len), dcr_len > 0 ? stub_bytes(env, dcr, dcr_len) : NULL,
		dfs_len > 0 ? stub_bytes(env, dfs, dfs_len) : NULL };
	char v[256];
	int rc = files[0] == NULL ? -1 : 0;
	for (int i = 0; i < 3; i++) {
		FILE *f = files[i] != NULL ? fopen(files[i], "r") : NULL;
		if (f != NULL)
			fclose(f);
		else if (files[i] != NULL)
			rc = -1;
	}
	if (rc == 0) {
		page_size = num(files, "PAGE_SIZE", 8) * 1024;
		extent_size = num(files, "EXTENT_SIZE", 16);
		case_sensitive = num(files, "CASE_SENSITIVE", 1);
		charset = num(files, "CHARSET", 0);
		dec_int64 = num(files, "DEC_INT64_FLAG", 0);
		enable_policy = num(files, "ENABLE_POLICY", 0);
		db_version = num(files, "DATA_VERSION", 0);
		snprintf(sys_version, sizeof sys_version, "%s", lookup(files, "SYS_VERSION", v, sizeof v, ""));
	}
	for (int i = 0; i < 3; i++)
		free(files[i]);
	return rc;
}

JNIEXPORT jint JNICALL Java_com_norrolix_console_para_ParaDLL_dll_1get_1page_1size(JNIEnv *env, jclass c)
{
	return page_size;
}

JNIEXPORT jint JNICALL Java_com_norrolix_console_para_ParaDLL_dll_1get_1extent_1size(JNIEnv *env, jclass c)
{
	return extent_size;
}

JNIEXPORT jint JNICALL Java_com_norrolix_console_para_ParaDLL_dll_1get_1case_1sensitive_1flag(JNIEnv *env, jclass c)
{
	return case_sensitive;
}

JNIEXPORT jint JNICALL Java_com_norrolix_console_para_ParaDLL_dll_1get_1unicode_1flag(JNIEnv *env, jclass c)
{
	return charset;
}

JNIEXPORT jint JNICALL Java_com_norrolix_console_para_ParaDLL_dll_1get_1dec_1int64_1flag(JNIEnv *env, jclass c)
{
	return dec_int64;
}

JNIEXPORT jint JNICALL Java_com_norrolix_console_para_ParaDLL_dll_1get_1enable_1policy(JNIEnv *env, jclass c)
{
	return enable_policy;
}

JNIEXPORT jlong JNICALL Java_com_norrolix_console_para_ParaDLL_dll_1get_1db_1version(JNIEnv *env, jclass c)
{
	return db_version;
}

/* copies the system version text, NUL-terminated, into para_data.byteArray */
JNIEXPORT void JNICALL Java_com_norrolix_console_para_ParaDLL_dll_1get_1global_1version(JNIEnv *env, jclass c, jobject data)
{
	jfieldID fid = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, data), "byteArray", "[B");
	jbyteArray buf = (*env)->GetObjectField(env, data, fid);
	jint n = (*env)->GetArrayLength(env, buf), len = strlen(sys_version) + 1;
	(*env)->SetByteArrayRegion(env, buf, 0, len < n ? len : n, (const jbyte *)sys_version);
}
