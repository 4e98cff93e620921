/* Stands in for dmlogmnr_client (LogmnrDll): mines the records of the archive log files given. */
/*
 * Archive log file: plain text, one record a line: SCN|OPERATION|TABLE|SQL_REDO
 * (e.g. "1001|INSERT|SYSDBA.T1|INSERT INTO SYSDBA.T1 VALUES(1)"); other lines are skipped.
 * addLogFile throws a RuntimeException when the file can't be read.
 */
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "stub.h"

struct rec { long long scn; char *op, *table, *sql; };
struct conn {
	int nfiles, nrecs, next;
	char *files[64];
	struct rec *recs;
};

static int inited;

static void drop_records(struct conn *c)
{
	for (int i = 0; i < c->nrecs; i++)
		free(c->recs[i].op);	/* one block per record, see startLogmnr */
	free(c->recs);
	c->recs = NULL;
	c->nrecs = c->next = 0;
}

JNIEXPORT jint JNICALL Java_com_norrolix_logmnr_LogmnrDll_initLogmnr(JNIEnv *env, jclass k)
{
	inited = 1;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_norrolix_logmnr_LogmnrDll_deinitLogmnr(JNIEnv *env, jclass k)
{
	inited = 0;
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_norrolix_logmnr_LogmnrDll_createConnect(JNIEnv *env, jclass k,
	jstring host, jint port, jstring user, jstring pwd)
{
	if (!inited || host == NULL || user == NULL || port <= 0)
		return 0;
	return STUB_HANDLE(calloc(1, sizeof(struct conn)));
}

JNIEXPORT jint JNICALL Java_com_norrolix_logmnr_LogmnrDll_addLogFile(JNIEnv *env, jclass k, jlong id, jstring file, jint options)
{
	struct conn *c = STUB_PTR(id);
	char msg[4200], *path = stub_str(env, file);
	FILE *f = path ? fopen(path, "r") : NULL;
	if (c == NULL || f == NULL || c->nfiles == 64) {
		snprintf(msg, sizeof msg, "cannot open archive log file %s: %s", path ? path : "null",
			c == NULL ? "no connection" : strerror(errno));
		stub_throw(env, "java/lang/RuntimeException", msg);
		free(path);
		if (f)
			fclose(f);
		return -1;
	}
	fclose(f);
	c->files[c->nfiles++] = path;
	return 0;
}

/* reads the records of every added file */
JNIEXPORT jint JNICALL Java_com_norrolix_logmnr_LogmnrDll_startLogmnr(JNIEnv *env, jclass k, jlong id, jint options,
	jstring start, jstring end)
{
	struct conn *c = STUB_PTR(id);
	char line[8192];
	int cap = 0;
	if (c == NULL)
		return -1;
	drop_records(c);
	for (int i = 0; i < c->nfiles; i++) {
		FILE *f = fopen(c->files[i], "r");
		while (f != NULL && fgets(line, sizeof line, f) != NULL) {
			char *end, *op, *t, *sql;
			long long scn = strtoll(line, &end, 10);
			line[strcspn(line, "\r\n")] = 0;
			if (end == line || *end != '|' || !(t = strchr(op = end + 1, '|')) || !(sql = strchr(t + 1, '|')))
				continue;
			if (c->nrecs == cap)
				c->recs = realloc(c->recs, (cap = cap * 2 + 64) * sizeof(struct rec));
			struct rec *r = &c->recs[c->nrecs++];
			r->scn = scn;
			r->op = strdup(op);
			r->table = r->op + (t - op);
			r->sql = r->op + (sql - op);
			r->table[0] = 0, r->table++;
			r->sql[0] = 0, r->sql++;
		}
		if (f)
			fclose(f);
	}
	return 0;
}

JNIEXPORT jobjectArray JNICALL Java_com_norrolix_logmnr_LogmnrDll_getData(JNIEnv *env, jclass k, jlong id, jint max)
{
	struct conn *c = STUB_PTR(id);
	if (c == NULL)
		return NULL;
	int n = c->nrecs - c->next < max ? c->nrecs - c->next : max;
	jclass rc = (*env)->FindClass(env, "com/norrolix/logmnr/LogmnrRecord");
	jobjectArray a = (*env)->NewObjectArray(env, n, rc, NULL);
	for (int i = 0; i < n; i++) {
		struct rec *r = &c->recs[c->next++];
		jobject o = stub_new(env, "com/norrolix/logmnr/LogmnrRecord",
			"(JLjava/lang/String;Ljava/lang/String;Ljava/lang/String;)V",
			(jlong)r->scn, stub_jstr(env, r->op), stub_jstr(env, r->table), stub_jstr(env, r->sql));
		(*env)->SetObjectArrayElement(env, a, i, o);
		(*env)->DeleteLocalRef(env, o);
	}
	return a;
}

JNIEXPORT jint JNICALL Java_com_norrolix_logmnr_LogmnrDll_endLogmnr(JNIEnv *env, jclass k, jlong id, jint options)
{
	struct conn *c = STUB_PTR(id);
	if (c == NULL)
		return -1;
	drop_records(c);
	for (int i = 0; i < c->nfiles; i++)
		free(c->files[i]);
	c->nfiles = 0;
	return 0;
}
