/* Stands in for dmp_disql_dll_java (ImpExpDLL): export and import of a text dump file. */
/*
 * The options come as name/value pairs (USERID, FILE, DIRECTORY, TABLES ...). Export writes the
 * dump file FILE in DIRECTORY (default: the working folder): a header line, then "NAME=VALUE" for
 * each pair it was given (USERID without its password). Import reads such a file and checks that
 * it holds every table it is asked for.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include "stub.h"

#define HEADER "-- dump file of the export stand-in"
#define ERR_FILE -1	/* no FILE option */
#define ERR_OPEN -2	/* the dump file can't be written or read */
#define ERR_DUMP -3	/* not a dump file, or a table it lacks */

/* the value of option name in names/values (malloc'd), or NULL */
static char *option(JNIEnv *env, jobjectArray names, jobjectArray values, const char *name)
{
	char *v = NULL;
	for (int i = 0; v == NULL && i < (*env)->GetArrayLength(env, names); i++) {
		char *n = stub_str(env, (*env)->GetObjectArrayElement(env, names, i));
		if (n != NULL && strcasecmp(n, name) == 0)
			v = stub_str(env, (*env)->GetObjectArrayElement(env, values, i));
		free(n);
	}
	return v;
}

/* opens FILE in DIRECTORY with mode */
static FILE *dump_file(JNIEnv *env, jobjectArray names, jobjectArray values, const char *mode, int *rc)
{
	char path[4096], *file = option(env, names, values, "FILE"), *dir = option(env, names, values, "DIRECTORY");
	FILE *f = NULL;
	*rc = file == NULL ? ERR_FILE : 0;
	if (file != NULL) {
		snprintf(path, sizeof path, "%s/%s", dir ? dir : ".", file);
		f = fopen(path, mode);
		*rc = f == NULL ? ERR_OPEN : 0;
	}
	free(file), free(dir);
	return f;
}

JNIEXPORT jint JNICALL Java_com_norrolix_impExp_ImpExpDLL_dll_1exp_1dm___3Ljava_lang_String_2_3Ljava_lang_String_2(JNIEnv *env,
	jclass k, jobjectArray names, jobjectArray values)
{
	int rc;
	FILE *f = dump_file(env, names, values, "w", &rc);
	if (f == NULL)
		return rc;
	fprintf(f, "%s\n", HEADER);
	for (int i = 0; i < (*env)->GetArrayLength(env, names); i++) {
		char *n = stub_str(env, (*env)->GetObjectArrayElement(env, names, i));
		char *v = stub_str(env, (*env)->GetObjectArrayElement(env, values, i));
		char *slash = v ? strchr(v, '/') : NULL, *at = v ? strchr(v, '@') : NULL;
		if (n != NULL && strcasecmp(n, "USERID") == 0 && slash != NULL)
			fprintf(f, "%s=%.*s%s\n", n, (int)(slash - v), v, at ? at : "");
		else
			fprintf(f, "%s=%s\n", n ? n : "", v ? v : "");
		free(n), free(v);
	}
	return fclose(f) == 0 ? 0 : ERR_OPEN;
}

JNIEXPORT jint JNICALL Java_com_norrolix_impExp_ImpExpDLL_dll_1imp_1dm___3Ljava_lang_String_2_3Ljava_lang_String_2(JNIEnv *env,
	jclass k, jobjectArray names, jobjectArray values)
{
	char line[4096], have[4096] = "";
	int rc;
	FILE *f = dump_file(env, names, values, "r", &rc);
	if (f == NULL)
		return rc;
	rc = fgets(line, sizeof line, f) != NULL && strncmp(line, HEADER, strlen(HEADER)) == 0 ? 0 : ERR_DUMP;
	while (fgets(line, sizeof line, f) != NULL)
		if (strncasecmp(line, "TABLES=", 7) == 0)
			snprintf(have, sizeof have, ",%.*s,", (int)strcspn(line + 7, "\r\n"), line + 7);
	fclose(f);
	char *want = option(env, names, values, "TABLES"), *save;
	for (char *t = want ? strtok_r(want, ",", &save) : NULL; rc == 0 && t != NULL; t = strtok_r(NULL, ",", &save)) {
		char key[1024];
		snprintf(key, sizeof key, ",%s,", t);
		if (strstr(have, key) == NULL)
			rc = ERR_DUMP;
	}
	free(want);
	return rc;
}
