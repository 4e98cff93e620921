/* Stands in for dmfldr_dll_java (floader.Instance): a fast loader that writes rows to a file. */
/*
 * Instead of a server table, the rows sent go to the file named by the system property fldr.out:
 * one line per row, the bound columns in column order, separated by '|' (NULL: empty; bytes:
 * hex). Columns are bound per thread number; binding a column again replaces it.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "stub.h"

struct bind { int col, type, thread, maxlen; jobject data; jintArray ind; int direct; };
struct fldr {
	int ready, nbinds;
	long long sent;
	char err[512];
	struct bind *binds;
};

static void release(JNIEnv *env, struct bind *b)
{
	(*env)->DeleteGlobalRef(env, b->data);
	if (b->ind != NULL)
		(*env)->DeleteGlobalRef(env, b->ind);
}

/* the number of rows binding b holds */
static jlong rows_of(JNIEnv *env, struct bind *b)
{
	if (b->direct)
		return (*env)->GetDirectBufferCapacity(env, b->data) / (b->maxlen > 0 ? b->maxlen : 1);
	return (*env)->GetArrayLength(env, b->data);
}

/* prints row r of binding b to f */
static void put(JNIEnv *env, FILE *f, struct bind *b, jlong r)
{
	jint ind = -2;
	if (b->ind != NULL && r < (*env)->GetArrayLength(env, b->ind))
		(*env)->GetIntArrayRegion(env, b->ind, r, 1, &ind);
	if (ind == -1)
		return;
	if (b->direct) {
		char *p = (char *)(*env)->GetDirectBufferAddress(env, b->data) + r * b->maxlen;
		fwrite(p, 1, ind >= 0 && ind < b->maxlen ? ind : b->maxlen, f);
		return;
	}
	union { jbyte b; jshort s; jint i; jlong l; jfloat f; jdouble d; } v;
	switch (b->type) {
	case 3: (*env)->GetByteArrayRegion(env, b->data, r, 1, &v.b); fprintf(f, "%d", v.b); return;
	case 4: (*env)->GetShortArrayRegion(env, b->data, r, 1, &v.s); fprintf(f, "%d", v.s); return;
	case 5: (*env)->GetIntArrayRegion(env, b->data, r, 1, &v.i); fprintf(f, "%d", v.i); return;
	case 6: (*env)->GetLongArrayRegion(env, b->data, r, 1, &v.l); fprintf(f, "%lld", (long long)v.l); return;
	case 7: (*env)->GetFloatArrayRegion(env, b->data, r, 1, &v.f); fprintf(f, "%g", v.f); return;
	case 8: (*env)->GetDoubleArrayRegion(env, b->data, r, 1, &v.d); fprintf(f, "%g", v.d); return;
	}
	/* 1 bytes, 2 strings: String[] or byte[][] */
	jobject o = (*env)->GetObjectArrayElement(env, b->data, r);
	if (o == NULL)
		return;
	if ((*env)->IsInstanceOf(env, o, (*env)->FindClass(env, "java/lang/String"))) {
		char *s = stub_str(env, o);
		fputs(s, f);
		free(s);
	} else {
		jsize len = (*env)->GetArrayLength(env, o);
		jbyte *p = (*env)->GetByteArrayElements(env, o, NULL);
		len = ind >= 0 && ind < len ? ind : len;
		for (jsize i = 0; b->type == 1 && i < len; i++)
			fprintf(f, "%02x", (unsigned char)p[i]);
		if (b->type == 2)
			fwrite(p, 1, len, f);
		(*env)->ReleaseByteArrayElements(env, o, p, JNI_ABORT);
	}
	(*env)->DeleteLocalRef(env, o);
}

static jboolean bind_col(JNIEnv *env, jlong h, jint col, jint type, jobject data, jint maxlen, jintArray ind, jint thread, int direct)
{
	struct fldr *l = STUB_PTR(h);
	int i;
	if (data == NULL || type < 1 || type > 8) {
		snprintf(l->err, sizeof l->err, "column %d: no data or unknown type %d", col, type);
		return JNI_FALSE;
	}
	for (i = 0; i < l->nbinds && (l->binds[i].col != col || l->binds[i].thread != thread); i++)
		;
	if (i == l->nbinds) {
		l->binds = realloc(l->binds, ++l->nbinds * sizeof(struct bind));
		for (; i > 0 && (l->binds[i - 1].col > col); i--)
			l->binds[i] = l->binds[i - 1];
	} else
		release(env, &l->binds[i]);
	l->binds[i] = (struct bind){ col, type, thread, maxlen, (*env)->NewGlobalRef(env, data),
		ind ? (*env)->NewGlobalRef(env, ind) : NULL, direct };
	return JNI_TRUE;
}

JNIEXPORT jlong JNICALL Java_com_norrolix_floader_Instance_fldr_1Alloc_1Instance(JNIEnv *env, jclass k)
{
	return STUB_HANDLE(calloc(1, sizeof(struct fldr)));
}

JNIEXPORT jboolean JNICALL Java_com_norrolix_floader_Instance_fldr_1Initialize_1Instance(JNIEnv *env, jclass k, jlong h,
	jstring server, jstring user, jstring pwd, jstring table)
{
	struct fldr *l = STUB_PTR(h);
	l->ready = server && user && pwd && table && (*env)->GetStringLength(env, table) > 0;
	if (!l->ready)
		snprintf(l->err, sizeof l->err, "server, user, password and table needed");
	return l->ready;
}

JNIEXPORT jboolean JNICALL Java_com_norrolix_floader_Instance_fldr_1Bind_1Columns(JNIEnv *env, jclass k, jlong h, jint col,
	jint type, jstring datefmt, jobject data, jint maxlen, jintArray ind, jint thread)
{
	return bind_col(env, h, col, type, data, maxlen, ind, thread, 0);
}

JNIEXPORT jboolean JNICALL Java_com_norrolix_floader_Instance_fldr_1Bind_1Columns_1Direct(JNIEnv *env, jclass k, jlong h, jint col,
	jint type, jstring datefmt, jobject data, jint maxlen, jintArray ind, jint thread)
{
	return bind_col(env, h, col, type, data, maxlen, ind, thread, 1);
}

/* appends rows 0..rows-1 of the thread's bound columns to the fldr.out file */
JNIEXPORT jboolean JNICALL Java_com_norrolix_floader_Instance_fldr_1Send_1Rows(JNIEnv *env, jclass k, jlong h, jlong rows,
	jint thread, jint seq)
{
	struct fldr *l = STUB_PTR(h);
	char *out = stub_prop(env, "fldr.out");
	FILE *f = NULL;
	int i;
	for (i = 0; i < l->nbinds && (l->binds[i].thread != thread || rows_of(env, &l->binds[i]) >= rows); i++)
		;
	if (!l->ready)
		snprintf(l->err, sizeof l->err, "instance not initialized");
	else if (i < l->nbinds)
		snprintf(l->err, sizeof l->err, "column %d holds fewer than %lld rows", l->binds[i].col, (long long)rows);
	else if (out == NULL)
		snprintf(l->err, sizeof l->err, "fldr.out not set");
	else if ((f = fopen(out, "a")) == NULL)
		snprintf(l->err, sizeof l->err, "cannot write %s", out);
	for (jlong r = 0; f != NULL && r < rows; r++) {
		const char *sep = "";
		for (i = 0; i < l->nbinds; i++)
			if (l->binds[i].thread == thread) {
				fputs(sep, f);
				put(env, f, &l->binds[i], r);
				sep = "|";
			}
		fputc('\n', f);
		l->sent++;
	}
	free(out);
	return f != NULL && fclose(f) == 0;
}

JNIEXPORT jlong JNICALL Java_com_norrolix_floader_Instance_fldr_1Get_1Sendrows(JNIEnv *env, jclass k, jlong h)
{
	return ((struct fldr *)STUB_PTR(h))->sent;
}

JNIEXPORT jstring JNICALL Java_com_norrolix_floader_Instance_fldr_1Get_1ErrorMsg(JNIEnv *env, jclass k, jlong h)
{
	return stub_jstr(env, ((struct fldr *)STUB_PTR(h))->err);
}

JNIEXPORT void JNICALL Java_com_norrolix_floader_Instance_fldr_1Free_1Instance(JNIEnv *env, jclass k, jlong h)
{
	struct fldr *l = STUB_PTR(h);
	for (int i = 0; i < l->nbinds; i++)
		release(env, &l->binds[i]);
	free(l->binds);
	free(l);
}
