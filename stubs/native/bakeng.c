/*
 * Stands in for the engine of the backup library (plain C; bak.c is its JNI glue). An instance's
 * data files are the *.dbf files in its SYSTEM_PATH. A backup is a folder holding BAK_INFO
 * (key=value lines: what it was asked and what it found) and copies of the data files named
 * "<seq>_<name>". An incremental backup copies only the files changed since its base, the backup
 * of the database with the highest LSN in its base folders, and names that base. The LSN is the
 * newest modification time of the data files in milliseconds. A password is kept as a hash.
 * A restore copies the data files back (from the backup or its bases) to their recorded or
 * newly given paths and leaves RES_INFO, a record of what it was asked, in SYSTEM_PATH.
 */
#define _GNU_SOURCE
#include <dirent.h>
#include <fcntl.h>
#include <ftw.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>
#include "bakeng.h"
/* a path composed past PATH_MAX is cut short: it could name no file anyway */
#pragma GCC diagnostic ignored "-Wformat-truncation"

static char *trim(char *s)
{
	while (*s == ' ' || *s == '\t')
		s++;
	char *e = s + strlen(s);
	while (e > s && (e[-1] == ' ' || e[-1] == '\t'))
		*--e = 0;
	return s;
}

/* metadata values keep their line breaks and backslashes escaped */
static void unescape(char *s)
{
	char *o = s;
	for (; *s; s++)
		if (*s == '\\' && s[1]) {
			s++;
			*o++ = *s == 'n' ? '\n' : *s == 'r' ? '\r' : *s;
		} else
			*o++ = *s;
	*o = 0;
}

static void put(FILE *f, const char *key, const char *v)
{
	fprintf(f, "%s=", key);
	for (; v != NULL && *v; v++) {
		const char *e = *v == '\n' ? "\\n" : *v == '\r' ? "\\r" : *v == '\\' ? "\\\\" : NULL;
		if (e != NULL)
			fputs(e, f);
		else
			fputc(*v, f);
	}
	fputc('\n', f);
}

int kv_load(struct kv *kv, const char *file, int ini)
{
	char line[8192];
	memset(kv, 0, sizeof *kv);
	FILE *f = fopen(file, "r");
	if (f == NULL)
		return -1;
	while (fgets(line, sizeof line, f) != NULL) {
		line[strcspn(line, "\r\n")] = 0;
		char *eq, *h = strchr(line, '#');
		if (ini && h != NULL)
			*h = 0;
		if ((eq = strchr(line, '=')) == NULL)
			continue;
		*eq = 0;
		char *k = trim(line), *v = ini ? trim(eq + 1) : eq + 1;
		if (*k == 0)
			continue;
		if (!ini)
			unescape(v);
		if (kv->n == kv->cap) {
			kv->cap = kv->cap ? 2 * kv->cap : 32;
			kv->k = realloc(kv->k, kv->cap * sizeof(char *));
			kv->v = realloc(kv->v, kv->cap * sizeof(char *));
		}
		kv->k[kv->n] = strdup(k);
		kv->v[kv->n++] = strdup(v);
	}
	fclose(f);
	return 0;
}

const char *kv_get(const struct kv *kv, const char *key)
{
	for (int i = 0; i < kv->n; i++)
		if (strcmp(kv->k[i], key) == 0)
			return kv->v[i];
	return NULL;
}

long long kv_num(const struct kv *kv, const char *key)
{
	const char *v = kv_get(kv, key);
	return v == NULL ? 0 : strtoll(v, NULL, 10);
}

void kv_free(struct kv *kv)
{
	for (int i = 0; i < kv->n; i++) {
		free(kv->k[i]);
		free(kv->v[i]);
	}
	free(kv->k);
	free(kv->v);
	memset(kv, 0, sizeof *kv);
}

void strs_add(struct strs *l, const char *s)
{
	l->s = realloc(l->s, (l->n + 1) * sizeof(char *));
	l->s[l->n++] = s == NULL ? NULL : strdup(s);
}

void strs_free(struct strs *l)
{
	for (int i = 0; i < l->n; i++)
		free(l->s[i]);
	free(l->s);
	l->n = 0;
	l->s = NULL;
}

#define PUTN(k, v) (snprintf(num, sizeof num, "%lld", (long long)(v)), put(f, k, num))

static int is_dir(const char *p)
{
	struct stat st;
	return p != NULL && stat(p, &st) == 0 && S_ISDIR(st.st_mode);
}

static long long mtime_ms(const char *p)
{
	struct stat st;
	return stat(p, &st) != 0 ? -1 : st.st_mtim.tv_sec * 1000LL + st.st_mtim.tv_nsec / 1000000;
}

static int mkdirs(const char *dir)
{
	char p[PATH_MAX];
	snprintf(p, sizeof p, "%s", dir);
	for (char *s = p + 1; *s; s++)
		if (*s == '/') {
			*s = 0;
			mkdir(p, 0755);
			*s = '/';
		}
	mkdir(p, 0755);
	return is_dir(p) ? 0 : -1;
}

static int copy_file(const char *src, const char *dst)
{
	char buf[65536], dir[PATH_MAX];
	ssize_t n = 0;
	snprintf(dir, sizeof dir, "%s", dst);
	if (strrchr(dir, '/') != NULL && strrchr(dir, '/') != dir) {
		*strrchr(dir, '/') = 0;
		mkdirs(dir);
	}
	int in = open(src, O_RDONLY), out = open(dst, O_WRONLY | O_CREAT | O_TRUNC, 0644);
	while (in >= 0 && out >= 0 && (n = read(in, buf, sizeof buf)) > 0)
		if (write(out, buf, n) != n)
			n = -1;
	if (in >= 0)
		close(in);
	if (out >= 0 && close(out) != 0)
		n = -1;
	return in < 0 || out < 0 || n < 0 ? -1 : 0;
}

static int rm_one(const char *p, const struct stat *st, int flag, struct FTW *f)
{
	return remove(p);
}

static uint64_t fnv(const char *s)
{
	uint64_t h = 14695981039346656037ULL;
	for (; s != NULL && *s; s++)
		h = (h ^ (unsigned char)*s) * 1099511628211ULL;
	return h;
}

static void info_path(char *out, const char *bak)
{
	snprintf(out, PATH_MAX, "%s/" BAK_INFO, bak);
}

int bak_ini_load(struct bak_ini *ini, const char *path)
{
	memset(ini, 0, sizeof *ini);
	if (kv_load(&ini->kv, path, 1) != 0)
		return BAK_E_NOINI;
	const char *v = kv_get(&ini->kv, "DB_NAME");
	if (v == NULL || *v == 0)
		v = kv_get(&ini->kv, "INSTANCE_NAME");
	if (v == NULL || *v == 0) {
		kv_free(&ini->kv);
		return BAK_E_INST;
	}
	snprintf(ini->path, sizeof ini->path, "%s", path);
	snprintf(ini->db, sizeof ini->db, "%s", v);
	if ((v = kv_get(&ini->kv, "SYSTEM_PATH")) != NULL && *v)
		snprintf(ini->sys, sizeof ini->sys, "%s", v);
	else {
		snprintf(ini->sys, sizeof ini->sys, "%s", path);
		char *s = strrchr(ini->sys, '/');
		if (s == NULL)
			strcpy(ini->sys, ".");
		else
			s[s == ini->sys] = 0;
	}
	if ((v = kv_get(&ini->kv, "BAK_PATH")) != NULL && *v)
		snprintf(ini->bak, sizeof ini->bak, "%s", v);
	else
		snprintf(ini->bak, sizeof ini->bak, "%s/bak", ini->sys);
	if ((v = kv_get(&ini->kv, "MIRROR_PATH")) != NULL)
		snprintf(ini->mirror, sizeof ini->mirror, "%s", v);
	return 0;
}

void bak_ini_free(struct bak_ini *ini)
{
	kv_free(&ini->kv);
}

int bak_dir_set(struct bak_ini *ini, const char *dir)
{
	char line[8192], tmp[PATH_MAX];
	int done = 0;
	if (mkdirs(dir) != 0)
		return BAK_E_IO;
	snprintf(tmp, sizeof tmp, "%s.tmp", ini->path);
	FILE *in = fopen(ini->path, "r"), *out = fopen(tmp, "w");
	if (in == NULL || out == NULL) {
		if (in != NULL)
			fclose(in);
		if (out != NULL)
			fclose(out);
		return BAK_E_IO;
	}
	while (fgets(line, sizeof line, in) != NULL) {
		char *k = line + strspn(line, " \t");
		size_t n = strcspn(k, " \t=");
		if (!done && *k != '#' && n == 8 && strncmp(k, "BAK_PATH", 8) == 0 && strchr(k, '=') != NULL) {
			fprintf(out, "%.*sBAK_PATH = %s\n", (int)(k - line), line, dir);
			done = 1;
		} else
			fputs(line, out);
	}
	if (!done)
		fprintf(out, "BAK_PATH = %s\n", dir);
	fclose(in);
	if (fclose(out) != 0 || rename(tmp, ini->path) != 0)
		return BAK_E_IO;
	snprintf(ini->bak, sizeof ini->bak, "%s", dir);
	return 0;
}

void bak_list(const struct strs *dirs, const char *db, struct strs *out)
{
	char p[PATH_MAX], info[PATH_MAX];
	for (int d = 0; d < dirs->n; d++) {
		struct dirent **e;
		int n = dirs->s[d] == NULL ? -1 : scandir(dirs->s[d], &e, NULL, alphasort);
		for (int i = 0; i < n; i++) {
			snprintf(p, sizeof p, "%s/%s", dirs->s[d], e[i]->d_name);
			info_path(info, p);
			struct kv k;
			int dup = 0;
			for (int j = 0; j < out->n; j++)
				dup |= strcmp(out->s[j], p) == 0;
			if (!dup && strcmp(e[i]->d_name, ".") && strcmp(e[i]->d_name, "..") && kv_load(&k, info, 0) == 0) {
				const char *v = kv_get(&k, "db_name");
				if (db == NULL || *db == 0 || (v != NULL && strcmp(v, db) == 0))
					strs_add(out, p);
				kv_free(&k);
			}
			free(e[i]);
		}
		if (n >= 0)
			free(e);
	}
}

int bak_find(const struct strs *dirs, const char *db, const char *name, char *out)
{
	struct strs l = {0};
	char info[PATH_MAX];
	int rc = RES_E_NOBAK;
	bak_list(dirs, db, &l);
	for (int i = 0; i < l.n && rc != 0; i++) {
		struct kv k;
		info_path(info, l.s[i]);
		if (kv_load(&k, info, 0) == 0) {
			const char *v = kv_get(&k, "name");
			if (v != NULL && strcmp(v, name) == 0) {
				snprintf(out, PATH_MAX, "%s", l.s[i]);
				rc = 0;
			}
			kv_free(&k);
		}
	}
	strs_free(&l);
	return rc;
}

int bak_delete(const char *path)
{
	char info[PATH_MAX];
	info_path(info, path);
	if (access(info, F_OK) != 0)
		return RES_E_NOBAK;
	return nftw(path, rm_one, 16, FTW_DEPTH | FTW_PHYS) == 0 ? 0 : BAK_E_IO;
}

/* the instance's data files, sorted */
static void db_files(const struct bak_ini *ini, struct strs *out)
{
	char p[PATH_MAX];
	struct dirent **e;
	int n = scandir(ini->sys, &e, NULL, alphasort);
	for (int i = 0; i < n; i++) {
		size_t len = strlen(e[i]->d_name);
		snprintf(p, sizeof p, "%s/%s", ini->sys, e[i]->d_name);
		if (len > 4 && strcasecmp(e[i]->d_name + len - 4, ".dbf") == 0 && !is_dir(p))
			strs_add(out, p);
		free(e[i]);
	}
	if (n >= 0)
		free(e);
}

static const char *ini_or(const struct bak_ini *ini, const char *key, const char *def)
{
	const char *v = kv_get(&ini->kv, key);
	return v != NULL && *v ? v : def;
}

int bak_backup(const struct bak_ini *ini, const struct bak_req *r)
{
	char base[PATH_MAX] = "", p[PATH_MAX], num[64], key[32];
	struct kv bk = {0};
	struct strs files = {0};
	long long base_lsn = 0, lsn = 0;
	int copied = 1, rc = 0;
	if (r->para != NULL && *r->para && access(r->para, R_OK) != 0)
		return BAK_E_PARA;
	if (access(r->path, F_OK) == 0)
		return BAK_E_EXIST;
	if (r->type == 1) {
		struct strs l = {0};
		bak_list(&r->base_dirs, ini->db, &l);
		for (int i = 0; i < l.n; i++) {
			struct kv k;
			info_path(p, l.s[i]);
			if (kv_load(&k, p, 0) == 0 && (*base == 0 || kv_num(&k, "lsn") > base_lsn)) {
				snprintf(base, sizeof base, "%s", l.s[i]);
				base_lsn = kv_num(&k, "lsn");
				kv_free(&bk);
				bk = k;
			} else
				kv_free(&k);
		}
		strs_free(&l);
		if (*base == 0)
			return BAK_E_NOBASE;
	}
	if (mkdirs(r->path) != 0)
		return BAK_E_IO;
	db_files(ini, &files);
	for (int i = 0; i < files.n; i++)
		if (mtime_ms(files.s[i]) > lsn)
			lsn = mtime_ms(files.s[i]);
	info_path(p, r->path);
	FILE *f = fopen(p, "w");
	time_t now = time(NULL);
	char when[32];
	strftime(when, sizeof when, "%Y-%m-%d %H:%M:%S", localtime(&now));
	if (f == NULL) {
		rc = BAK_E_IO;
		goto out;
	}
	put(f, "sig", "BAKSTUB");
	PUTN("ver", 1);
	put(f, "db_name", ini->db);
	PUTN("db_magic", (fnv(ini->db) ^ fnv(ini->sys)) & 0x7fffffff);
	put(f, "name", r->name);
	put(f, "desc", r->desc);
	PUTN("type", r->type);
	PUTN("range", 1);
	PUTN("level", 1);	/* offline: the server is stopped */
	PUTN("lsn", lsn);
	put(f, "time", when);
	PUTN("stamp", now);
	PUTN("compressed", r->compressed);
	PUTN("encrypt_type", r->encrypt);
	put(f, "cipher", r->encrypt ? r->cipher : "");
	snprintf(num, sizeof num, "%016llx", (unsigned long long)fnv(r->password));
	put(f, "password", r->encrypt ? num : "");
	PUTN("max_size", r->max_size);
	put(f, "para_path", r->para);
	PUTN("page_size", atoll(ini_or(ini, "PAGE_SIZE", "8")) * 1024);	/* the ini's KB as bytes */
	put(f, "extent_size", ini_or(ini, "EXTENT_SIZE", "16"));
	put(f, "case_sensitive", ini_or(ini, "CASE_SENSITIVE", "1"));
	put(f, "log_page_size", ini_or(ini, "LOG_PAGE_SIZE", "512"));
	put(f, "charset", ini_or(ini, "CHARSET", "0"));
	put(f, "length_in_char", ini_or(ini, "LENGTH_IN_CHAR", "0"));
	put(f, "page_check", ini_or(ini, "PAGE_CHECK", "0"));
	put(f, "data_version", ini_or(ini, "DATA_VERSION", "0"));
	put(f, "sys_version", ini_or(ini, "SYS_VERSION", ""));
	put(f, "enable_policy", ini_or(ini, "ENABLE_POLICY", "0"));
	put(f, "arch_flag", ini_or(ini, "ARCH_INI", "0"));
	PUTN("parallel_type", r->para != NULL && *r->para);
	put(f, "base_name", *base ? kv_get(&bk, "name") : "");
	put(f, "base_path", base);
	PUTN("base_lsn", base_lsn);
	PUTN("start_lsn", base_lsn);
	PUTN("db_fil_num", files.n);
	for (int i = 0; i < files.n && rc == 0; i++) {
		const char *name = strrchr(files.s[i], '/') + 1;
		char mirror[PATH_MAX] = "", val[2 * PATH_MAX + 2];
		snprintf(p, sizeof p, "%s/%s", ini->mirror, name);
		if (*ini->mirror && access(p, F_OK) == 0)
			snprintf(mirror, sizeof mirror, "%s", p);
		snprintf(key, sizeof key, "file.%d", i + 1);
		snprintf(val, sizeof val, "%s|%s", files.s[i], mirror);
		put(f, key, val);
		if (r->type == 0 || mtime_ms(files.s[i]) > base_lsn) {
			snprintf(val, sizeof val, "%d_%s", i + 1, name);
			snprintf(p, sizeof p, "%s/%s", r->path, val);
			snprintf(key, sizeof key, "copy.%d", i + 1);
			put(f, key, val);
			copied++;
			if (copy_file(files.s[i], p) != 0)
				rc = BAK_E_IO;
		}
	}
	PUTN("bak_fil_num", copied);
	if (fclose(f) != 0)
		rc = BAK_E_IO;
out:
	if (rc != 0)
		nftw(r->path, rm_one, 16, FTW_DEPTH | FTW_PHYS);
	strs_free(&files);
	kv_free(&bk);
	return rc;
}

/* the copy of data file path in backup bak (with metadata k) or in its bases; 0 or RES_E_NOBAK */
static int find_copy(const char *bak, const struct kv *k, const char *path, const struct strs *dirs, char *out, int depth)
{
	char key[32], b[PATH_MAX];
	size_t n = strlen(path);
	for (int i = 0; i < k->n; i++)
		if (strncmp(k->k[i], "file.", 5) == 0 && strncmp(k->v[i], path, n) == 0 && k->v[i][n] == '|') {
			snprintf(key, sizeof key, "copy.%s", k->k[i] + 5);
			if (kv_get(k, key) != NULL) {
				snprintf(out, PATH_MAX, "%s/%s", bak, kv_get(k, key));
				return 0;
			}
		}
	const char *base = kv_get(k, "base_path"), *name = kv_get(k, "base_name");
	struct kv bk;
	if (depth > 64 || name == NULL || *name == 0)
		return RES_E_NOBAK;
	snprintf(b, sizeof b, "%s/" BAK_INFO, base == NULL ? "" : base);
	if (access(b, F_OK) == 0)
		snprintf(b, sizeof b, "%s", base);
	else if (bak_find(dirs, kv_get(k, "db_name"), name, b) != 0)
		return RES_E_NOBAK;
	char info[PATH_MAX];
	info_path(info, b);
	if (kv_load(&bk, info, 0) != 0)
		return RES_E_NOBAK;
	int rc = find_copy(b, &bk, path, dirs, out, depth + 1);
	kv_free(&bk);
	return rc;
}

static int restore_files(const struct bak_res *r, const char *bak,
		const struct kv *k, const struct strs *dirs, long long until_lsn, time_t until)
{
	char key[32], src[PATH_MAX], dst[PATH_MAX];
	int nfile = (int)kv_num(k, "db_fil_num");
	const char *pwd = kv_get(k, "password"), *cipher = kv_get(k, "cipher");
	if (kv_num(k, "encrypt_type") != 0) {
		snprintf(key, sizeof key, "%016llx", (unsigned long long)fnv(r->password));
		if (r->password == NULL || *r->password == 0 || pwd == NULL || strcmp(pwd, key) != 0)
			return RES_E_PWD;
		if (cipher != NULL && *cipher && r->cipher != NULL && *r->cipher && strcmp(cipher, r->cipher) != 0)
			return RES_E_CIPHER;
	}
	if (until != 0 && until < kv_num(k, "stamp"))
		return RES_E_TIME;
	if (r->until_lsn != NULL && until_lsn < kv_num(k, "lsn"))
		return RES_E_LSN;
	for (int i = 0; i < r->nfile; i++)
		if (r->file_seq[i] < 1 || r->file_seq[i] > nfile)
			return RES_E_ARG;
	for (int i = 0; i < r->nmirror; i++)
		if (r->mirror_seq[i] < 1 || r->mirror_seq[i] > nfile)
			return RES_E_ARG;
	for (int seq = 1; seq <= nfile; seq++) {
		snprintf(key, sizeof key, "file.%d", seq);
		const char *v = kv_get(k, key);
		if (v == NULL || strchr(v, '|') == NULL)
			return RES_E_NOBAK;
		snprintf(dst, sizeof dst, "%.*s", (int)(strchr(v, '|') - v), v);
		if (find_copy(bak, k, dst, dirs, src, 0) != 0)
			return RES_E_NOBAK;
		for (int i = 0; i < r->nfile; i++)
			if (r->file_seq[i] == seq)
				snprintf(dst, sizeof dst, "%s", r->file_path.s[i]);
		if (copy_file(src, dst) != 0)
			return RES_E_IO;
		snprintf(dst, sizeof dst, "%s", strchr(v, '|') + 1);
		for (int i = 0; i < r->nmirror; i++)
			if (r->mirror_seq[i] == seq)
				snprintf(dst, sizeof dst, "%s", r->mirror_path.s[i]);
		if (*dst && copy_file(src, dst) != 0)
			return RES_E_IO;
	}
	return 0;
}

int bak_restore(const struct bak_ini *ini, const struct bak_res *r, int type)
{
	char bak[PATH_MAX] = "", p[PATH_MAX], key[32];
	struct strs dirs = {0};
	struct kv k = {0};
	long long until_lsn = 0;
	time_t until = 0;
	int rc = 0;
	for (int i = 0; i < r->arch.n; i++)
		if (!is_dir(r->arch.s[i]))
			return RES_E_ARCH;
	if ((r->para != NULL && *r->para && !is_dir(r->para)) || (type != 0 && type != 2))
		return RES_E_ARG;
	if (r->until_lsn != NULL) {
		char *end;
		until_lsn = strtoll(r->until_lsn, &end, 10);
		if (end == r->until_lsn || *end)
			return RES_E_ARG;
	}
	if (r->until_time != NULL) {
		struct tm tm = {0};
		char *end = strptime(r->until_time, "%Y-%m-%d %H:%M:%S", &tm);
		if (end == NULL || *end)
			return RES_E_ARG;
		tm.tm_isdst = -1;
		until = mktime(&tm);
	}
	for (int i = 0; i < r->dirs.n; i++)
		strs_add(&dirs, r->dirs.s[i]);
	strs_add(&dirs, r->def_dir);
	strs_add(&dirs, ini->bak);
	if (type == 0) {
		info_path(p, r->bak == NULL ? "" : r->bak);
		if (r->bak != NULL && access(p, F_OK) == 0)
			snprintf(bak, sizeof bak, "%s", r->bak);
		else if (r->bak == NULL || bak_find(&dirs, "", strrchr(r->bak, '/') ? strrchr(r->bak, '/') + 1 : r->bak, bak) != 0)
			rc = RES_E_NOBAK;
		info_path(p, bak);
		if (rc == 0 && kv_load(&k, p, 0) != 0)
			rc = RES_E_NOBAK;
		if (rc == 0)
			rc = restore_files(r, bak, &k, &dirs, until_lsn, until);
	}
	snprintf(p, sizeof p, "%s/" RES_INFO, ini->sys);
	FILE *f = rc != 0 ? NULL : fopen(p, "w");
	if (f != NULL) {
		time_t now = time(NULL);
		char when[32];
		strftime(when, sizeof when, "%Y-%m-%d %H:%M:%S", localtime(&now));
		snprintf(key, sizeof key, "%d", type);
		put(f, "type", key);
		put(f, "backup", bak);
		put(f, "until_time", r->until_time);
		put(f, "until_lsn", r->until_lsn);
		for (int i = 0; i < r->arch.n; i++) {
			snprintf(key, sizeof key, "arch.%d", i + 1);
			put(f, key, r->arch.s[i]);
		}
		snprintf(key, sizeof key, "%lld", type == 0 ? kv_num(&k, "db_fil_num") : 0);
		put(f, "files", key);
		put(f, "time", when);
		if (fclose(f) != 0)
			rc = RES_E_IO;
	} else if (rc == 0)
		rc = RES_E_IO;
	kv_free(&k);
	strs_free(&dirs);
	return rc;
}

void bak_res_free(struct bak_res *r)
{
	free(r->bak);
	free(r->until_time);
	free(r->until_lsn);
	free(r->password);
	free(r->cipher);
	free(r->para);
	free(r->def_dir);
	free(r->file_seq);
	free(r->mirror_seq);
	strs_free(&r->arch);
	strs_free(&r->dirs);
	strs_free(&r->file_path);
	strs_free(&r->mirror_path);
	memset(r, 0, sizeof *r);
}
