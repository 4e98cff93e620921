/* Stands in for dmdwmon (DwMonV3DLL.dwmon_*): a monitor of the groups in its monitor ini file. */
/*
 * Monitor ini: each "[NAME]" section is a group, each "INST = NAME" line in it one of the group's
 * instances; other lines are skipped. The log path is a folder; the monitor appends what it does
 * to LOG_PATH/monitor.log. Commands need a login (any non-empty user and password).
 */
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include "stub.h"

#define ERR_INIT -1	/* ini or log path unusable */
#define ERR_GROUP -2	/* no such group */
#define ERR_LOGIN -3	/* login refused */
#define ERR_NO_INIT -4	/* no dwmon_init yet */
#define ERR_NOT_LOGIN -5	/* command before login */
#define MAX_GROUPS 32
#define MAX_INSTS 16

struct group { char name[64]; int ninst; char inst[MAX_INSTS][64]; };
struct mon {
	int inited, ngroups;
	char user[64], log[4096];
	struct group groups[MAX_GROUPS];
};

static void mon_log(struct mon *m, const char *fmt, const char *a, const char *b)
{
	FILE *f = fopen(m->log, "a");
	if (f == NULL)
		return;
	fprintf(f, fmt, a, b);
	fputc('\n', f);
	fclose(f);
}

/* the text of s without surrounding blanks, in place */
static char *trim(char *s)
{
	while (isspace((unsigned char)*s))
		s++;
	char *e = s + strlen(s);
	while (e > s && isspace((unsigned char)e[-1]))
		*--e = 0;
	return s;
}

JNIEXPORT jlong JNICALL Java_com_norrolix_console_dwmon_DwMonV3DLL_dwmon_1alloc_1handle(JNIEnv *env, jclass k)
{
	return STUB_HANDLE(calloc(1, sizeof(struct mon)));
}

JNIEXPORT jint JNICALL Java_com_norrolix_console_dwmon_DwMonV3DLL_dwmon_1free_1handle(JNIEnv *env, jclass k, jlong h)
{
	free(STUB_PTR(h));
	return 0;
}

JNIEXPORT jint JNICALL Java_com_norrolix_console_dwmon_DwMonV3DLL_dwmon_1init(JNIEnv *env, jclass k, jlong h, jstring ini, jstring log)
{
	struct mon *m = STUB_PTR(h);
	char line[1024], *ip = stub_str(env, ini), *lp = stub_str(env, log);
	FILE *f = ip ? fopen(ip, "r") : NULL;
	struct group *g = NULL;
	int rc = 0;
	snprintf(m->log, sizeof m->log, "%s/monitor.log", lp ? lp : "");
	FILE *lf = fopen(m->log, "a");
	if (f == NULL || lf == NULL)
		rc = ERR_INIT;
	else {
		m->ngroups = 0;
		while (fgets(line, sizeof line, f) != NULL) {
			char *s = trim(line), *eq = strchr(s, '=');
			if (*s == '[' && strchr(s, ']') && m->ngroups < MAX_GROUPS) {
				g = &m->groups[m->ngroups++];
				*strchr(s, ']') = 0;
				snprintf(g->name, sizeof g->name, "%s", trim(s + 1));
				g->ninst = 0;
			} else if (g != NULL && eq != NULL && g->ninst < MAX_INSTS) {
				*eq = 0;
				if (strcasecmp(trim(s), "INST") == 0)
					snprintf(g->inst[g->ninst++], 64, "%s", trim(eq + 1));
			}
		}
		m->inited = 1;
		fprintf(lf, "init %s: %d groups\n", ip, m->ngroups);
	}
	if (f)
		fclose(f);
	if (lf)
		fclose(lf);
	free(ip), free(lp);
	return rc;
}

JNIEXPORT jint JNICALL Java_com_norrolix_console_dwmon_DwMonV3DLL_dwmon_1deinit(JNIEnv *env, jclass k, jlong h)
{
	struct mon *m = STUB_PTR(h);
	if (!m->inited)
		return ERR_NO_INIT;
	mon_log(m, "deinit%s%s", "", "");
	m->inited = 0;
	m->user[0] = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_norrolix_console_dwmon_DwMonV3DLL_dwmon_1login(JNIEnv *env, jclass k, jlong h, jstring user, jstring pwd)
{
	struct mon *m = STUB_PTR(h);
	char *u = stub_str(env, user), *p = stub_str(env, pwd);
	int rc = !m->inited ? ERR_NO_INIT : (u == NULL || *u == 0 || p == NULL || *p == 0) ? ERR_LOGIN : 0;
	if (rc == 0) {
		snprintf(m->user, sizeof m->user, "%s", u);
		mon_log(m, "login %s%s", u, "");
	}
	free(u), free(p);
	return rc;
}

JNIEXPORT jint JNICALL Java_com_norrolix_console_dwmon_DwMonV3DLL_dwmon_1logout(JNIEnv *env, jclass k, jlong h)
{
	struct mon *m = STUB_PTR(h);
	if (m->user[0] == 0)
		return ERR_NOT_LOGIN;
	mon_log(m, "logout %s%s", m->user, "");
	m->user[0] = 0;
	return 0;
}

/* stops the instances of the named group */
JNIEXPORT jint JNICALL Java_com_norrolix_console_dwmon_DwMonV3DLL_dwmon_1stop_1instance(JNIEnv *env, jclass k, jlong h, jstring name)
{
	struct mon *m = STUB_PTR(h);
	char *n = stub_str(env, name);
	int rc = !m->inited ? ERR_NO_INIT : m->user[0] == 0 ? ERR_NOT_LOGIN : ERR_GROUP;
	for (int i = 0; rc == ERR_GROUP && i < m->ngroups; i++) {
		struct group *g = &m->groups[i];
		if (n != NULL && strcmp(g->name, n) == 0) {
			for (int j = 0; j < g->ninst; j++)
				mon_log(m, "stop instance %s of group %s", g->inst[j], g->name);
			rc = 0;
		}
	}
	free(n);
	return rc;
}
