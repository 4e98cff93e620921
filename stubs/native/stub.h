/* Helpers shared by the native stand-in's source files (one .c file per wrapper area). */
#ifndef STUB_H
#define STUB_H
#include <jni.h>
#include <stdint.h>

/* malloc'd UTF-8 copy of s, or NULL when s is null */
char *stub_str(JNIEnv *env, jstring s);
/* malloc'd, NUL-terminated copy of the first len bytes of b (len < 0: all of b), or NULL */
char *stub_bytes(JNIEnv *env, jbyteArray b, jint len);
/* new Java string, or null for NULL */
jstring stub_jstr(JNIEnv *env, const char *s);
/* new String[] holding items[0..n-1] */
jobjectArray stub_strarr(JNIEnv *env, const char **items, int n);
/* new object of class cls (JNI name) through the constructor with signature sig */
jobject stub_new(JNIEnv *env, const char *cls, const char *sig, ...);
/* throws a new exception of class cls with message msg */
void stub_throw(JNIEnv *env, const char *cls, const char *msg);
/* malloc'd value of System.getProperty(name), or NULL when unset */
char *stub_prop(JNIEnv *env, const char *name);
/* handles handed to Java are the addresses of the stand-in's structures */
#define STUB_PTR(h) ((void *)(intptr_t)(h))
#define STUB_HANDLE(p) ((jlong)(intptr_t)(p))
#endif
