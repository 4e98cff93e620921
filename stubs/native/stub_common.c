/*
 * Native stand-in: a plain C JNI library that stands in for the database's native libraries
 * (dmrman, dmpara, dmutl ...), which can't be had here. The build puts it under every library
 * name the JNI wrappers load. Each native method that a job calls computes its answer from its
 * input; natives no job calls have no body here. This file holds the shared helpers (stub.h).
 */
#include <stdarg.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include "stub.h"

char *stub_str(JNIEnv *env, jstring s)
{
	if (s == NULL)
		return NULL;
	const char *u = (*env)->GetStringUTFChars(env, s, NULL);
	char *c = strdup(u);
	(*env)->ReleaseStringUTFChars(env, s, u);
	return c;
}

char *stub_bytes(JNIEnv *env, jbyteArray b, jint len)
{
	if (b == NULL)
		return NULL;
	jint n = (*env)->GetArrayLength(env, b);
	if (len >= 0 && len < n)
		n = len;
	char *c = calloc(n + 1, 1);
	(*env)->GetByteArrayRegion(env, b, 0, n, (jbyte *)c);
	return c;
}

jstring stub_jstr(JNIEnv *env, const char *s)
{
	return s == NULL ? NULL : (*env)->NewStringUTF(env, s);
}

jobjectArray stub_strarr(JNIEnv *env, const char **items, int n)
{
	jclass cls = (*env)->FindClass(env, "java/lang/String");
	jobjectArray a = (*env)->NewObjectArray(env, n, cls, NULL);
	for (int i = 0; i < n; i++) {
		jstring s = (*env)->NewStringUTF(env, items[i]);
		(*env)->SetObjectArrayElement(env, a, i, s);
		(*env)->DeleteLocalRef(env, s);
	}
	return a;
}

jobject stub_new(JNIEnv *env, const char *cls, const char *sig, ...)
{
	jclass c = (*env)->FindClass(env, cls);
	if (c == NULL)
		return NULL;
	jmethodID ctor = (*env)->GetMethodID(env, c, "<init>", sig);
	if (ctor == NULL)
		return NULL;
	va_list ap;
	va_start(ap, sig);
	jobject o = (*env)->NewObjectV(env, c, ctor, ap);
	va_end(ap);
	return o;
}

void stub_throw(JNIEnv *env, const char *cls, const char *msg)
{
	jclass c = (*env)->FindClass(env, cls);
	if (c != NULL)
		(*env)->ThrowNew(env, c, msg);
}

char *stub_prop(JNIEnv *env, const char *name)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring key = (*env)->NewStringUTF(env, name);
	jstring v = (*env)->CallStaticObjectMethod(env, sys, get, key);
	return stub_str(env, v);
}
