/* Stands in for dmasmapi (DmASMDLL.dmasm_*): the client side, talking to tools/dmasmsvr.c. */
/* A connection handle is a struct con; each call sends one request line and reads one reply. */
#include <netdb.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>
#include "stub.h"

#define ERR_INIT -1	/* no asm_sys_init, or no connection */
#define ERR_NET -7	/* the server can't be reached */

struct con { FILE *in, *out; };

static int inited;

/* sends one request; 0 and the text after "OK " in reply, 1 for END, else the error code */
static int ask(struct con *c, char *reply, size_t n, const char *fmt, ...)
{
	char line[4096];
	va_list ap;
	if (c == NULL || c->out == NULL)
		return ERR_INIT;
	va_start(ap, fmt);
	vfprintf(c->out, fmt, ap);
	va_end(ap);
	fputc('\n', c->out);
	fflush(c->out);
	if (fgets(line, sizeof line, c->in) == NULL)
		return ERR_NET;
	line[strcspn(line, "\r\n")] = 0;
	if (strncmp(line, "END", 3) == 0)
		return 1;
	if (strncmp(line, "OK", 2) != 0)
		return strncmp(line, "ERR ", 4) == 0 ? atoi(line + 4) : ERR_NET;
	snprintf(reply, n, "%s", line[2] ? line + 3 : "");
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_norrolix_dmasm_DmASMDLL_dmasm_1sys_1init(JNIEnv *env, jclass k)
{
	inited = 1;
	return 0;
}

JNIEXPORT void JNICALL Java_com_norrolix_dmasm_DmASMDLL_dmasm_1sys_1deinit(JNIEnv *env, jclass k)
{
	inited = 0;
}

JNIEXPORT jlong JNICALL Java_com_norrolix_dmasm_DmASMDLL_dmasm_1alloc_1con(JNIEnv *env, jclass k)
{
	return inited ? STUB_HANDLE(calloc(1, sizeof(struct con))) : 0;
}

JNIEXPORT jlong JNICALL Java_com_norrolix_dmasm_DmASMDLL_dmasm_1connect(JNIEnv *env, jclass k, jlong h,
	jstring user, jstring pwd, jstring host, jint port)
{
	struct con *c = STUB_PTR(h);
	struct addrinfo hints = {0}, *ai;
	char svc[16], reply[256];
	int fd = -1, rc = ERR_NET;
	if (!inited || c == NULL || host == NULL)
		return ERR_INIT;
	char *hs = stub_str(env, host), *us = stub_str(env, user), *ps = stub_str(env, pwd);
	hints.ai_socktype = SOCK_STREAM;
	snprintf(svc, sizeof svc, "%d", port);
	if (getaddrinfo(hs, svc, &hints, &ai) == 0) {
		fd = socket(ai->ai_family, SOCK_STREAM, 0);
		if (fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) != 0)
			close(fd), fd = -1;
		freeaddrinfo(ai);
	}
	if (fd >= 0) {
		c->in = fdopen(fd, "r");
		c->out = fdopen(dup(fd), "w");
		rc = ask(c, reply, sizeof reply, "LOGIN %s %s", us ? us : "", ps ? ps : "");
	}
	free(hs), free(us), free(ps);
	return rc;
}

JNIEXPORT void JNICALL Java_com_norrolix_dmasm_DmASMDLL_dmasm_1close_1con(JNIEnv *env, jclass k, jlong h)
{
	struct con *c = STUB_PTR(h);
	if (c == NULL || c->out == NULL)
		return;
	fprintf(c->out, "QUIT\n");
	fclose(c->out);
	fclose(c->in);
	c->in = c->out = NULL;
}

JNIEXPORT void JNICALL Java_com_norrolix_dmasm_DmASMDLL_dmasm_1free_1con(JNIEnv *env, jclass k, jlong h)
{
	free(STUB_PTR(h));
}

JNIEXPORT jintArray JNICALL Java_com_norrolix_dmasm_DmASMDLL_dmasm_1get_1group_1id_1arr(JNIEnv *env, jclass k, jlong h)
{
	char reply[4096], *p = reply, *end;
	jint ids[1024];
	int n = 0;
	if (ask(STUB_PTR(h), reply, sizeof reply, "GROUPS") != 0)
		return NULL;
	for (long v; n < 1024 && (v = strtol(p, &end, 10), end != p); p = end)
		ids[n++] = (jint)v;
	jintArray a = (*env)->NewIntArray(env, n);
	(*env)->SetIntArrayRegion(env, a, 0, n, ids);
	return a;
}

JNIEXPORT jobject JNICALL Java_com_norrolix_dmasm_DmASMDLL_dmasm_1get_1group_1info_1by_1id(JNIEnv *env, jclass k, jlong h, jint id)
{
	char reply[4096], name[4096];
	int gid, disks;
	unsigned long long total, avail;
	if (ask(STUB_PTR(h), reply, sizeof reply, "GROUP %d", id) != 0
		|| sscanf(reply, "%d %d %llu %llu %4095[^\n]", &gid, &disks, &total, &avail, name) != 5)
		return NULL;
	return stub_new(env, "com/norrolix/dmasm/ASMDiskGroup", "(ILjava/lang/String;IJJ)V",
		gid, stub_jstr(env, name), disks, (jlong)total, (jlong)avail);
}

/* an ASMFile from a reply "[handle] d|f size name" */
static jobject file_of(JNIEnv *env, const char *reply, int with_handle)
{
	char kind, name[4096];
	long long size;
	int dh = 0;
	if ((with_handle && sscanf(reply, "%d", &dh) != 1)
		|| sscanf(with_handle ? strchr(reply, ' ') + 1 : reply, "%c %lld %4095[^\n]", &kind, &size, name) != 3)
		return NULL;
	return stub_new(env, "com/norrolix/dmasm/ASMFile", "(Ljava/lang/String;ZJJ)V",
		stub_jstr(env, name), (jboolean)(kind == 'd'), (jlong)size, (jlong)dh);
}

/* sends request cmd with path (and listing handle dh) and builds the ASMFile of the reply */
static jobject file_req(JNIEnv *env, jlong h, const char *cmd, jlong dh, jstring path)
{
	char reply[4096];
	char *p = stub_str(env, path);
	int rc = *cmd == 'N' ? ask(STUB_PTR(h), reply, sizeof reply, "%s %lld %s", cmd, (long long)dh, p ? p : "")
		: ask(STUB_PTR(h), reply, sizeof reply, "%s %s", cmd, p ? p : "");
	free(p);
	return rc == 0 ? file_of(env, reply, *cmd != 'A') : NULL;
}

JNIEXPORT jobject JNICALL Java_com_norrolix_dmasm_DmASMDLL_dmasm_1file_1attributes_1get(JNIEnv *env, jclass k, jlong h, jstring path)
{
	return file_req(env, h, "ATTR", 0, path);
}

JNIEXPORT jobject JNICALL Java_com_norrolix_dmasm_DmASMDLL_dmasm_1dir_1get_1first(JNIEnv *env, jclass k, jlong h, jstring path)
{
	return file_req(env, h, "FIRST", 0, path);
}

JNIEXPORT jobject JNICALL Java_com_norrolix_dmasm_DmASMDLL_dmasm_1dir_1get_1next(JNIEnv *env, jclass k, jlong h, jlong dh, jstring path)
{
	return file_req(env, h, "NEXT", dh, path);
}
