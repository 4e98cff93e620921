/* Stands in for the statement engine of dmrman: BACKUP, SHOW, CHECK, DUMP, RESTORE, RECOVER, REPAIR,
 * REMOVE and CONFIGURE statements, done plainly on local folders (no JNI: rman.c and tools use it). */
/*
 * - A database is its dm.ini: INSTANCE_NAME; its data files are the *.dbf files in SYSTEM_PATH
 *   (default: the ini's folder), tablespace = the file name without ".dbf" and a trailing _NN;
 *   BAK_PATH (default SYSTEM_PATH/bak); CTL_PATH (default SYSTEM_PATH/dm.ctl) holds the control
 *   state RESTORE and RECOVER write (lines db_magic, lsn, state); with ARCH_INI = 1 the ARCH_DEST
 *   folders of the LOCAL sections of dmarch.ini beside it are its archive folders.
 * - An archive log is a file in an archive folder, of text records "LSN|..." (as the log miner
 *   stand-in reads them); its LSN range is that of its records.
 * - A backup set is a folder with copies of the files and backupset.meta: key=value lines named as
 *   SHOW writes them in XML, and one "file=" line per copy. An increment holds the data files
 *   whose checksum differs from their newest copy in its base chain; a database set holds the
 *   archive logs past its base unless "without log"; PARALLEL n spreads the data files over n
 *   sub-sets (folders subN); an encrypted set keeps a hash of its password, which RESTORE and
 *   RECOVER FROM BACKUPSET must match.
 * - CONFIGURE DEFAULT lines (one or more items each) set for the later statements of the same
 *   call the device type, the trace (level 2 with a file: a line per statement and copied file),
 *   the backup folders (where a set goes without BACKUPSET; searched) and archive folders added to
 *   the database's.
 */
#define _GNU_SOURCE
#include <ctype.h>
#include <dirent.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>
#include "rmaneng.h"

#define PL 1024
#define MAXL 16
#define MAXCH 32
#define META "backupset.meta"
#define SIGN "STUBRMAN"
#define FNV0 2166136261u
typedef char path_t[PL];

struct ctx {
	char *err; size_t errlen; int code, level;
	char device[16], parms[256]; path_t trace, bak[MAXL], arch[MAXL]; int nbak, narch;
};
struct tok { int k; char *s; };	/* k: 'w' word or number, 's' '...', 'q' "...", ',' */
struct st { struct tok t[512]; int n, p; char *buf; };
struct cl {	/* what the clauses of a statement say */
	char *ini, *set, *base, *to, *name, *archto, *mapped, *desc, *pwd, *cipher, *device, *parms, *rename, *ts;
	char *tfrom, *tuntil, *nbtime, *bdirs[MAXL], *adirs[MAXL];
	int nb, na, incr, cumul, ddl, nolog, check, delin, updmagic, enc, compress, par, nbu, overwrite, fids[64], nfid;
	long long lfrom, luntil, mppts, nbn;
	time_t tf, tu, nbt;
};
struct fil {	/* a data file or archive log: its source and its copy in a set */
	path_t src; char rel[256], ts[130], kind;
	int gid, fid, sub; long long len, b, e; unsigned sum; time_t mt;
};
struct fl { struct fil *f; int n; };
struct inst {
	path_t ini, sys, ctl, bak, arch[MAXL]; char name[130], state[16];
	int narch, archflag; long long magic, pmagic, lsn;
};
struct set { path_t dir; char *buf, *k[64], *v[64]; int nk; struct fl files; };

/* snprintf, truncating quietly */
__attribute__((format(printf, 3, 4))) static void sfmt(char *out, size_t n, const char *fmt, ...)
{
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(out, n, fmt, ap);
	va_end(ap);
}

static int fail(struct ctx *c, int code, const char *fmt, ...)
{
	if (c == NULL)
		return code;
	if (!c->code) {
		va_list ap;
		va_start(ap, fmt);
		vsnprintf(c->err, c->errlen, fmt, ap);
		va_end(ap);
		*c->err = toupper((unsigned char)*c->err);
		c->code = code;
	}
	return c->code;
}

static void trace(struct ctx *c, const char *fmt, ...)
{
	char ts[32];
	time_t t = time(NULL);
	FILE *f;
	if (c->level < 2 || !*c->trace || !(f = fopen(c->trace, "a")))
		return;
	strftime(ts, sizeof ts, "%Y-%m-%d %H:%M:%S ", localtime(&t));
	fputs(ts, f);
	va_list ap;
	va_start(ap, fmt);
	vfprintf(f, fmt, ap);
	va_end(ap);
	fputc('\n', f);
	fclose(f);
}

static unsigned fnv(unsigned h, const void *p, size_t n)
{
	const unsigned char *b = p;
	while (n--)
		h = (h ^ *b++) * 16777619u;
	return h;
}

static int isdir(const char *p)
{
	struct stat st;
	return !stat(p, &st) && S_ISDIR(st.st_mode);
}

static void join(char *out, const char *dir, const char *name)
{
	sfmt(out, PL, "%s/%s", dir, name);
}

static const char *base(const char *p)
{
	const char *s = strrchr(p, '/');
	return s ? s + 1 : p;
}

static void parent(char *out, const char *p)
{
	sfmt(out, PL, "%s", p);
	char *s = strrchr(out, '/');
	if (s == NULL)
		strcpy(out, ".");
	else
		s[s == out] = 0;
}

static int mkdirs(const char *dir)
{
	path_t p;
	sfmt(p, PL, "%s", dir);
	for (char *s = p + 1; *s; s++)
		if (*s == '/') {
			*s = 0;
			mkdir(p, 0777);
			*s = '/';
		}
	return mkdir(p, 0777) && !isdir(p) ? -1 : 0;
}

static char *trim(char *s)
{
	while (isspace((unsigned char)*s))
		s++;
	char *e = s + strlen(s);
	while (e > s && isspace((unsigned char)e[-1]))
		*--e = 0;
	return s;
}

/* "KEY = value  # note": 1 with the trimmed key and value */
static int kvline(char *line, char **k, char **v)
{
	char *h = strchr(line, '#'), *eq;
	if (h)
		*h = 0;
	if (!(eq = strchr(line, '=')))
		return 0;
	*eq = 0;
	*k = trim(line);
	*v = trim(eq + 1);
	return **k != 0;
}

/* the value of the first key line of an ini file (any case), or def */
static void ini_get(const char *file, const char *key, char *out, size_t n, const char *def)
{
	char line[2048], *k, *v;
	FILE *f = fopen(file, "r");
	sfmt(out, n, "%s", def);
	while (f && fgets(line, sizeof line, f))
		if (kvline(line, &k, &v) && !strcasecmp(k, key)) {
			sfmt(out, n, "%s", v);
			break;
		}
	if (f)
		fclose(f);
}

/* the names of the files (dirs 0) or folders (dirs 1) in dir, sorted; -1 when it can't be read */
static int names(const char *dir, int dirs, char ***out)
{
	struct dirent **d;
	int n = scandir(dir, &d, NULL, alphasort), m = 0;
	*out = NULL;
	if (n < 0)
		return -1;
	*out = calloc(n + 1, sizeof(char *));
	for (int i = 0; i < n; i++) {
		path_t p;
		struct stat st;
		join(p, dir, d[i]->d_name);
		if (d[i]->d_name[0] != '.' && !stat(p, &st) && (dirs ? S_ISDIR(st.st_mode) : S_ISREG(st.st_mode)))
			(*out)[m++] = strdup(d[i]->d_name);
		free(d[i]);
	}
	free(d);
	return m;
}

static void freenames(char **v, int n)
{
	for (int i = 0; i < n; i++)
		free(v[i]);
	free(v);
}

static struct fil *add(struct fl *l)
{
	l->f = realloc(l->f, (l->n + 1) * sizeof *l->f);
	memset(l->f + l->n, 0, sizeof *l->f);
	return l->f + l->n++;
}

/* out = a[0..na-1], b[0..nb-1] and extra (if any); returns the count */
static int dirlist(char **out, char **a, int na, char (*b)[PL], int nb, char *extra)
{
	int n = 0;
	for (int i = 0; i < na; i++)
		out[n++] = a[i];
	for (int i = 0; i < nb; i++)
		out[n++] = b[i];
	if (extra)
		out[n++] = extra;
	return n;
}

static int inst_load(struct ctx *c, const char *ini, struct inst *in)
{
	path_t dir, v;
	char line[2048], type[32] = "", dest[PL] = "", *k, *val;
	memset(in, 0, sizeof *in);
	if (ini == NULL || !*ini)
		return fail(c, RMAN_E_SYNTAX, "the statement names no database (DATABASE '<dm.ini>')");
	if (access(ini, R_OK))
		return fail(c, RMAN_E_INPUT, "the ini file %s can't be read", ini);
	sfmt(in->ini, PL, "%s", ini);
	parent(dir, ini);
	ini_get(ini, "INSTANCE_NAME", in->name, sizeof in->name, "");
	if (!*in->name)
		return fail(c, RMAN_E_INPUT, "%s gives no INSTANCE_NAME", ini);
	ini_get(ini, "SYSTEM_PATH", in->sys, PL, dir);
	join(v, in->sys, "dm.ctl");
	ini_get(ini, "CTL_PATH", in->ctl, PL, v);
	join(v, in->sys, "bak");
	ini_get(ini, "BAK_PATH", in->bak, PL, v);
	ini_get(ini, "ARCH_INI", v, PL, "0");
	in->archflag = atoi(v) == 1;
	join(v, dir, "dmarch.ini");
	FILE *f = in->archflag ? fopen(v, "r") : NULL;
	while (f) {
		char *got = fgets(line, sizeof line, f);
		if (!got || *trim(line) == '[') {
			if ((!*type || !strcasecmp(type, "LOCAL")) && *dest && in->narch < MAXL)
				sfmt(in->arch[in->narch++], PL, "%s", dest);
			*type = *dest = 0;
			if (!got)
				break;
		} else if (kvline(line, &k, &val)) {
			if (!strcasecmp(k, "ARCH_TYPE"))
				sfmt(type, sizeof type, "%s", val);
			else if (!strcasecmp(k, "ARCH_DEST"))
				sfmt(dest, PL, "%s", val);
		}
	}
	if (f)
		fclose(f);
	in->pmagic = fnv(fnv(FNV0, in->name, strlen(in->name)), in->sys, strlen(in->sys)) & 0x7fffffff;
	ini_get(in->ctl, "db_magic", v, PL, "");
	in->magic = *v ? atoll(v) : in->pmagic;
	ini_get(in->ctl, "lsn", v, PL, "0");
	in->lsn = atoll(v);
	ini_get(in->ctl, "state", in->state, sizeof in->state, "NORMAL");
	return 0;
}

static int ctl_save(struct ctx *c, const char *ctl, long long magic, long long lsn, const char *state, const char *rename)
{
	FILE *f = fopen(ctl, "w");
	if (f == NULL)
		return fail(c, RMAN_E_IO, "can't write the control file %s", ctl);
	fprintf(f, "db_magic = %lld\nlsn = %lld\nstate = %s\n", magic, lsn, state);
	if (rename)
		fprintf(f, "db_name = %s\n", rename);
	fclose(f);
	trace(c, "control file %s: db_magic %lld, lsn %lld, %s", ctl, magic, lsn, state);
	return 0;
}

static void datafiles(struct inst *in, struct fl *l)
{
	char **v;
	int n = names(in->sys, 0, &v), ngid = 0;
	for (int i = 0; i < n; i++) {
		size_t len = strlen(v[i]);
		if (len < 5 || strcasecmp(v[i] + len - 4, ".dbf"))
			continue;
		struct fil *f = add(l);
		f->kind = 'd';
		join(f->src, in->sys, v[i]);
		sfmt(f->ts, sizeof f->ts, "%.*s", (int)(len - 4), v[i]);
		char *u = strrchr(f->ts, '_');
		if (u && u[1] && strspn(u + 1, "0123456789") == strlen(u + 1))
			*u = 0;
		for (char *p = f->ts; *p; p++)
			*p = toupper((unsigned char)*p);
		f->gid = -1;
		for (int j = 0; j < l->n - 1; j++)
			if (!strcmp(l->f[j].ts, f->ts)) {
				f->gid = l->f[j].gid;
				f->fid = l->f[j].fid + 1;
			}
		if (f->gid < 0)
			f->gid = ngid++;
	}
	freenames(v, n);
}

/* the smallest and largest LSN of the finished records (lines) of an archive log, those up to until
 * (< 0: all) */
static void lsns(const char *file, long long until, long long *b, long long *e)
{
	char line[4096], *end;
	FILE *f = fopen(file, "r");
	*b = *e = 0;
	while (f && fgets(line, sizeof line, f)) {
		long long v = strtoll(line, &end, 10);
		if (end == line || *end != '|' || (until >= 0 && v > until) || line[strlen(line) - 1] != '\n')
			continue;
		if (!*b || v < *b)
			*b = v;
		if (v > *e)
			*e = v;
	}
	if (f)
		fclose(f);
}

static void archlogs(char **dirs, int n, struct fl *l)
{
	for (int i = 0; i < n; i++) {
		char **v;
		int m = 0, again = 0;
		for (int j = 0; j < i; j++)
			again |= !strcmp(dirs[i], dirs[j]);
		if (!again)
			m = names(dirs[i], 0, &v);
		for (int j = 0; j < m; j++) {
			struct fil *f = add(l);
			struct stat st;
			f->kind = 'a';
			join(f->src, dirs[i], v[j]);
			strcpy(f->ts, "-");
			lsns(f->src, -1, &f->b, &f->e);
			if (!stat(f->src, &st))
				f->mt = st.st_mtime;
		}
		if (!again)
			freenames(v, m);
	}
}

/* copies src to dst (NULL: reads it only), giving its length and checksum */
static int copy(struct ctx *c, const char *src, const char *dst, long long *len, unsigned *sum)
{
	char buf[65536];
	size_t n;
	path_t d;
	FILE *in = fopen(src, "rb"), *out = NULL;
	if (in == NULL)
		return fail(c, RMAN_E_INPUT, "can't read %s", src);
	if (dst) {
		parent(d, dst);
		mkdirs(d);
		if (!(out = fopen(dst, "wb"))) {
			fclose(in);
			return fail(c, RMAN_E_IO, "can't write %s", dst);
		}
	}
	*len = 0;
	*sum = FNV0;
	while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
		*sum = fnv(*sum, buf, n);
		*len += n;
		if (out && fwrite(buf, 1, n, out) != n)
			break;
	}
	fclose(in);
	if (out && (fclose(out) || n > 0))
		return fail(c, RMAN_E_IO, "can't write %s", dst);
	if (dst)
		trace(c, "copied %s to %s", src, dst);
	return 0;
}

static void set_free(struct set *s)
{
	free(s->buf);
	free(s->files.f);
	memset(s, 0, sizeof *s);
}

static const char *mget(struct set *s, const char *k)
{
	for (int i = 0; i < s->nk; i++)
		if (!strcmp(s->k[i], k))
			return s->v[i];
	return "";
}

static long long mnum(struct set *s, const char *k)
{
	return atoll(mget(s, k));
}

/* reads the backup set in dir (c NULL: quietly) */
static int set_load(struct ctx *c, const char *dir, struct set *s)
{
	path_t m;
	char *save;
	long n;
	FILE *f;
	memset(s, 0, sizeof *s);
	sfmt(s->dir, PL, "%s", dir);
	join(m, dir, META);
	if (!(f = fopen(m, "r")))
		return fail(c, RMAN_E_SET, "%s is not a backup set (no %s)", dir, META);
	fseek(f, 0, SEEK_END);
	n = ftell(f);
	rewind(f);
	s->buf = calloc(n + 1, 1);
	n = fread(s->buf, 1, n, f);
	fclose(f);
	for (char *l = strtok_r(s->buf, "\n", &save); l; l = strtok_r(NULL, "\n", &save)) {
		char *eq = strchr(l, '=');
		if (eq == NULL)
			continue;
		*eq++ = 0;
		if (!strcmp(l, "file")) {
			struct fil *x = add(&s->files);
			if (sscanf(eq, "%c|%d|%d|%129[^|]|%lld|%lld|%lld|%u|%d|%ld|%255[^|]|%1023[^\n]", &x->kind, &x->gid, &x->fid,
					x->ts, &x->b, &x->e, &x->len, &x->sum, &x->sub, &x->mt, x->rel, x->src) != 12)
				s->files.n--;
		} else if (s->nk < 64) {
			s->k[s->nk] = l;
			s->v[s->nk++] = eq;
		}
	}
	if (strcmp(mget(s, "sign"), SIGN)) {
		set_free(s);
		return fail(c, RMAN_E_SET, "%s is not a backup set (damaged %s)", dir, META);
	}
	return 0;
}

typedef void (*set_fn)(struct set *s, void *arg);

/* calls fn for each backup set in dirs (a listed folder that is one, or a folder in it), once */
static int scan(struct ctx *c, char **dirs, int n, int strict, set_fn fn, void *arg)
{
	char *seen[256];
	int ns = 0;
	for (int i = 0; i < n && !(strict && c->code); i++) {
		char **v;
		int m;
		if (!isdir(dirs[i])) {
			if (strict)
				fail(c, RMAN_E_INPUT, "the backup folder %s does not exist", dirs[i]);
			continue;
		}
		m = names(dirs[i], 1, &v);
		for (int j = -1; j < m; j++) {
			path_t p, r;
			struct set s;
			int dup = 0;
			if (j < 0)
				sfmt(p, PL, "%s", dirs[i]);
			else
				join(p, dirs[i], v[j]);
			join(r, p, META);
			if (access(r, R_OK) || !realpath(p, r))
				continue;
			for (int k = 0; k < ns; k++)
				dup |= !strcmp(seen[k], r);
			if (dup || ns == 256)
				continue;
			seen[ns++] = strdup(r);
			if (!set_load(NULL, p, &s)) {
				fn(&s, arg);
				set_free(&s);
			}
		}
		freenames(v, m);
	}
	while (ns)
		free(seen[--ns]);
	return strict ? c->code : 0;
}

struct find { const char *db; long long id, created; int fullonly; path_t dir; };

/* keeps the newest database set of f->db (of id f->id when set) */
static void finder(struct set *s, void *arg)
{
	struct find *f = arg;
	if (strcmp(mget(s, "range"), "database"))
		return;
	if (f->id ? mnum(s, "backup_ID") != f->id
			: strcmp(mget(s, "db_name"), f->db) || (f->fullonly && strcmp(mget(s, "type"), "FULL")))
		return;
	if (mnum(s, "created") > f->created) {
		f->created = mnum(s, "created");
		sfmt(f->dir, PL, "%s", s->dir);
	}
}

/* loads the base set of s: its base_path, else the set of its base id in dirs */
static int base_load(struct ctx *c, struct set *s, char **dirs, int n, struct set *b)
{
	struct find f = { .id = mnum(s, "base_n_magic") };
	if (!set_load(NULL, mget(s, "base_path"), b) && mnum(b, "backup_ID") == f.id)
		return 0;
	set_free(b);
	scan(c, dirs, n, 0, finder, &f);
	if (*f.dir && !set_load(NULL, f.dir, b))
		return 0;
	return fail(c, RMAN_E_SET, "the base backup set %s of %s is missing", mget(s, "base_path"), s->dir);
}

static void chain_free(struct set *ch, int n)
{
	while (n > 0)
		set_free(&ch[--n]);
}

/* loads the set in dir and its bases into ch, newest first; returns their count, 0 on failure */
static int chain(struct ctx *c, const char *dir, char **dirs, int nd, struct set *ch)
{
	int n;
	if (set_load(c, dir, &ch[0]))
		return 0;
	for (n = 1; !strcmp(mget(&ch[n - 1], "type"), "INCREMENT"); n++)
		if (n == MAXCH || base_load(c, &ch[n - 1], dirs, nd, &ch[n])) {
			fail(c, RMAN_E_SET, "the base chain of %s is too long", dir);
			chain_free(ch, n);
			return 0;
		}
	return n;
}

static int verify(struct ctx *c, struct set *s)
{
	for (int i = 0; i < s->files.n && !c->code; i++) {
		struct fil *f = &s->files.f[i];
		path_t p;
		long long len;
		unsigned sum;
		join(p, s->dir, f->rel);
		if (access(p, R_OK))
			return fail(c, RMAN_E_SET, "the file %s of backup set %s is missing", f->rel, s->dir);
		if (!copy(c, p, NULL, &len, &sum) && (len != f->len || sum != f->sum))
			return fail(c, RMAN_E_SET, "the file %s of backup set %s is damaged", f->rel, s->dir);
	}
	return c->code;
}

/* the password (and cipher) of an encrypted set */
static int unlock(struct ctx *c, struct cl *o, struct set *s)
{
	if (mnum(s, "encrypt_type") <= 0)
		return 0;
	if (!o->pwd || fnv(FNV0, o->pwd, strlen(o->pwd)) != (unsigned)mnum(s, "pwd"))
		return fail(c, RMAN_E_SET, "the password of the encrypted backup set %s is missing or wrong", s->dir);
	if (o->cipher && *o->cipher && *mget(s, "cipher") && strcasecmp(o->cipher, mget(s, "cipher")))
		return fail(c, RMAN_E_SET, "backup set %s is encrypted with %s, not %s", s->dir, mget(s, "cipher"), o->cipher);
	return 0;
}

static int inrange(struct cl *o, struct fil *f)
{
	return (o->lfrom < 0 || f->e >= o->lfrom) && (o->luntil < 0 || f->b <= o->luntil)
			&& (!o->tfrom || f->mt >= o->tf) && (!o->tuntil || f->mt <= o->tu);
}

struct nbu { struct fl *l; int *cnt; time_t since; const char *db; };

/* counts the sets holding each archive log */
static void counter(struct set *s, void *arg)
{
	struct nbu *u = arg;
	if (strcmp(mget(s, "db_name"), u->db) || mnum(s, "created") / 1000000 < u->since)
		return;
	for (int i = 0; i < u->l->n; i++)
		for (int j = 0; j < s->files.n; j++)
			u->cnt[i] += s->files.f[j].kind == 'a' && !strcmp(s->files.f[j].src, u->l->f[i].src);
}

static const char *dbkeys[][3] = {	/* dbinfo read from the ini: XML name, key, default */
	{ "page_size", "PAGE_SIZE", "8" }, { "extent_size", "EXTENT_SIZE", "16" }, { "case_sensitive", "CASE_SENSITIVE", "1" },
	{ "log_page_size", "LOG_PAGE_SIZE", "512" }, { "charset", "CHARSET", "0" }, { "length_in_char", "LENGTH_IN_CHAR", "0" },
	{ "page_check", "PAGE_CHECK", "0" }, { "blank_pad_mode", "BLANK_PAD_MODE", "0" }, { "enable_policy", "ENABLE_POLICY", "0" },
	{ "data_version", "DATA_VERSION", "0" }, { "sys_version", "SYS_VERSION", "" },
};

static int backup(struct ctx *c, struct cl *o, int db)
{
	struct inst in;
	struct fl l = { 0 }, logs = { 0 };
	struct set *ch = calloc(MAXCH, sizeof *ch);
	struct timeval tv;
	path_t dir, d;
	char name[256], tstr[32], tag[32], *dirs[3 * MAXL], *bd[3 * MAXL], **v;
	int nch = 0, nd, nb, n, m;
	long long cur, from = 0, to = 0;
	if (inst_load(c, o->ini, &in))
		goto out;
	if (o->enc && !o->pwd) {
		fail(c, RMAN_E_SYNTAX, "WITH ENCRYPTION needs IDENTIFIED BY");
		goto out;
	}
	for (char *p = o->desc; p && *p; p++)
		*p = *p == '\n' || *p == '\r' ? ' ' : *p;
	gettimeofday(&tv, NULL);
	strftime(tstr, sizeof tstr, "%Y-%m-%d %H:%M:%S", localtime(&tv.tv_sec));
	strftime(tag, sizeof tag, "%Y%m%d_%H%M%S", localtime(&tv.tv_sec));
	for (int k = 1;; k++) {	/* a default folder gets a _k suffix when taken */
		if (o->name)
			sfmt(name, sizeof name, "%s", o->name);
		else
			sfmt(name, sizeof name, db ? (o->incr ? "DB_%s_INCREMENT_%s" : "DB_%s_FULL_%s") : "ARCH_%s_%s", in.name, tag);
		if (k > 1)
			sfmt(name + strlen(name), sizeof name - strlen(name), "_%d", k);
		if (o->set)
			sfmt(dir, PL, "%s", o->set);
		else
			join(dir, c->nbak ? c->bak[0] : in.bak, name);
		n = names(dir, 0, &v);
		freenames(v, n);
		m = names(dir, 1, &v);
		freenames(v, m);
		if (o->set || (n <= 0 && m <= 0))
			break;
	}
	if (n > 0 || m > 0) {
		fail(c, RMAN_E_INPUT, "the backup set folder %s is not empty", dir);
		goto out;
	}
	parent(d, dir);
	nb = dirlist(bd, o->bdirs, o->nb, c->bak, c->nbak, d);
	bd[nb++] = in.bak;
	nd = dirlist(dirs, NULL, 0, in.arch, in.narch, NULL);
	nd += dirlist(dirs + nd, NULL, 0, c->arch, c->narch, NULL);
	archlogs(dirs, nd, &logs);
	cur = in.lsn;
	for (int i = 0; i < logs.n; i++)
		cur = logs.f[i].e > cur ? logs.f[i].e : cur;
	if (db) {
		datafiles(&in, &l);
		if (!l.n) {
			fail(c, RMAN_E_INPUT, "no data files (*.dbf) in %s", in.sys);
			goto out;
		}
		if (o->incr) {
			struct find f = { .db = in.name, .fullonly = o->cumul };
			if (!o->base) {
				scan(c, bd, nb, 0, finder, &f);
				if (!*f.dir) {
					fail(c, RMAN_E_SET, "no %sbackup set of %s to base the increment on", o->cumul ? "full " : "", in.name);
					goto out;
				}
			}
			if (!(nch = chain(c, o->base ? o->base : f.dir, bd, nb, ch)))
				goto out;
			if (strcmp(mget(ch, "range"), "database") || strcmp(mget(ch, "db_name"), in.name)) {
				fail(c, RMAN_E_SET, "%s is not a database backup set of %s", ch->dir, in.name);
				goto out;
			}
			from = mnum(ch, "end_lsn");
			for (int i = 0; i < l.n; i++) {	/* keep the files that changed since their newest copy */
				long long len;
				unsigned sum, old = 0;
				if (copy(c, l.f[i].src, NULL, &len, &sum))
					goto out;
				for (int k = nch - 1; k >= 0; k--)
					for (int j = 0; j < ch[k].files.n; j++)
						if (ch[k].files.f[j].kind == 'd' && !strcmp(ch[k].files.f[j].src, l.f[i].src))
							old = ch[k].files.f[j].sum;
				if (old == sum) {
					memmove(l.f + i, l.f + i + 1, (--l.n - i) * sizeof *l.f);
					i--;
				}
			}
		}
		for (int i = 0; i < logs.n && !o->nolog; i++)
			if (logs.f[i].e > from)
				*add(&l) = logs.f[i];
		to = cur;
	} else {
		struct nbu u = { &logs, calloc(logs.n + 1, sizeof(int)), o->nbu == 3 ? o->nbt : 0, in.name };
		if (o->nbu)
			scan(c, bd, nb, 0, counter, &u);
		for (int i = 0; i < logs.n; i++)
			if (inrange(o, &logs.f[i]) && (!o->nbu || u.cnt[i] < (o->nbu == 2 ? o->nbn : 1))) {
				*add(&l) = logs.f[i];
				from = !from || logs.f[i].b < from ? logs.f[i].b : from;
				to = logs.f[i].e > to ? logs.f[i].e : to;
			}
		free(u.cnt);
		if (!l.n) {
			fail(c, RMAN_E_INPUT, "no archive logs of %s to back up", in.name);
			goto out;
		}
	}
	if (mkdirs(dir) || !realpath(dir, d)) {
		fail(c, RMAN_E_IO, "can't create the backup set folder %s", dir);
		goto out;
	}
	sfmt(dir, PL, "%s", d);
	for (int i = 0, k = 0; i < l.n; i++) {
		struct fil *f = &l.f[i];
		f->sub = f->kind == 'd' && o->par > 1 ? k++ % o->par + 1 : 0;
		if (f->kind == 'a')
			sfmt(f->rel, sizeof f->rel, "arch/%d_%s", i, base(f->src));
		else if (f->sub)
			sfmt(f->rel, sizeof f->rel, "sub%d/%s", f->sub, base(f->src));
		else
			sfmt(f->rel, sizeof f->rel, "%s", base(f->src));
		join(d, dir, f->rel);
		if (copy(c, f->src, d, &f->len, &f->sum))
			goto out;
	}
	join(d, dir, META);
	FILE *mf = fopen(d, "w");
	if (mf == NULL) {
		fail(c, RMAN_E_IO, "can't write %s", d);
		goto out;
	}
	fprintf(mf, "sign=%s\nversion=1\ndb_name=%s\nbackupname=%s\ndescription=%s\nbackup_ID=%u\nparent_ID=0\n", SIGN, in.name, name,
			o->desc ? o->desc : "", fnv(fnv(FNV0, dir, strlen(dir)), &tv, sizeof tv) & 0x7fffffff);
	fprintf(mf, "compress=%d\nencrypt_type=%d\nparallel_num=%d\nrange=%s\nmpp_timestamp=%lld\nddl_clone=%s\nmpp_flag=%s\n",
			o->compress < 0 ? 0 : o->compress, o->enc, o->par > 1 ? o->par : 1, db ? "database" : "archive", o->mppts,
			o->ddl ? "true" : "false", o->mppts ? "true" : "false");
	fprintf(mf, "level=offline\ntype=%s\nwithout_log=%s\nbegin_lsn=%lld\nend_lsn=%lld\n",
			db ? (o->incr ? "INCREMENT" : "FULL") : "ARCHIVE", o->nolog ? "true" : "false", from, to);
	if (nch)
		fprintf(mf, "base_begin_lsn=%s\nbase_end_lsn=%s\nbase_n_magic=%s\nbase_name=%s\nbase_path=%s\n", mget(ch, "begin_lsn"),
				mget(ch, "end_lsn"), mget(ch, "backup_ID"), mget(ch, "backupname"), ch->dir);
	fprintf(mf, "backup_time=%s\ncreated=%lld\ncumulative=%d\ndevice=%s\nparms=%s\ncipher=%s\npwd=%u\n", tstr,
			tv.tv_sec * 1000000LL + tv.tv_usec, o->cumul, o->device ? o->device : *c->device ? c->device : "disk",
			o->device ? (o->parms ? o->parms : "") : c->parms, o->cipher ? o->cipher : "", o->pwd ? fnv(FNV0, o->pwd, strlen(o->pwd)) : 0);
	fprintf(mf, "system_path=%s\ndb_magic=%lld\nsrc_db_magic=%lld\npmnt_magic=%lld\narchive_flag=%s\n", in.sys, in.magic,
			in.magic, in.pmagic, in.archflag ? "true" : "false");
	for (int i = 0; i < (int)(sizeof dbkeys / sizeof *dbkeys); i++) {
		ini_get(in.ini, dbkeys[i][1], d, PL, dbkeys[i][2]);
		if (i == 2 || i == 8)
			strcpy(d, strchr("1yYtT", *d) && *d ? "true" : "false");
		fprintf(mf, "%s=%s\n", dbkeys[i][0], d);
	}
	for (int i = 0; i < l.n; i++) {
		struct fil *f = &l.f[i];
		fprintf(mf, "file=%c|%d|%d|%s|%lld|%lld|%lld|%u|%d|%ld|%s|%s\n", f->kind, f->gid, f->fid, f->ts, f->b, f->e, f->len,
				f->sum, f->sub, (long)f->mt, f->rel, f->src);
	}
	if (fclose(mf))
		fail(c, RMAN_E_IO, "can't write the metadata of %s", dir);
	for (int i = 0; i < l.n && !db && o->delin && !c->code; i++)
		if (!unlink(l.f[i].src))
			trace(c, "deleted %s", l.f[i].src);
out:
	chain_free(ch, nch);
	free(ch);
	free(l.f);
	free(logs.f);
	return c->code;
}

struct map { int ts, fid; path_t path; };

/* the groups of a mapped file (see dump) */
static int readmap(struct ctx *c, const char *file, struct map **m, int *n)
{
	char line[2048], *k, *v;
	FILE *f = fopen(file, "r");
	if (f == NULL)
		return fail(c, RMAN_E_INPUT, "the mapped file %s can't be read", file);
	while (fgets(line, sizeof line, f)) {
		if (!strncmp(line, "/*[", 3)) {
			*m = realloc(*m, (*n + 1) * sizeof **m);
			memset(*m + (*n)++, 0, sizeof **m);
		} else if (*n && kvline(line, &k, &v)) {
			size_t len = strlen(v);
			if (len > 1 && *v == '\'' && v[len - 1] == '\'')
				v[len - 1] = 0, v++;
			if (!strcmp(k, "fil_id"))
				(*m)[*n - 1].fid = atoi(v);
			else if (!strcmp(k, "ts_id"))
				(*m)[*n - 1].ts = atoi(v);
			else if (!strcmp(k, "data_path"))
				sfmt((*m)[*n - 1].path, PL, "%s", v);
		}
	}
	fclose(f);
	return 0;
}

static int restore(struct ctx *c, struct cl *o, int db)
{
	struct set *ch = calloc(MAXCH, sizeof *ch);
	struct inst in;
	struct map *map = NULL;
	path_t p, dest, t;
	char *bd[3 * MAXL];
	int nch = 0, nmap = 0, done = 0, nb;
	long long len;
	unsigned sum;
	if (!o->set) {
		fail(c, RMAN_E_SYNTAX, "the statement names no backup set (FROM BACKUPSET '<folder>')");
		goto out;
	}
	parent(p, o->set);
	nb = dirlist(bd, o->bdirs, o->nb, c->bak, c->nbak, p);
	if (!(nch = chain(c, o->set, bd, nb, ch)) || unlock(c, o, ch) || (o->check && verify(c, ch)))
		goto out;
	if (o->ini && inst_load(c, o->ini, &in))
		goto out;
	if (!db) {
		if (o->archto)
			sfmt(dest, PL, "%s", o->archto);
		else if (o->ini && in.narch)
			sfmt(dest, PL, "%s", in.arch[0]);
		else {
			fail(c, o->ini ? RMAN_E_INPUT : RMAN_E_SYNTAX, o->ini ? "database %s has no local archive folder" : "TO ARCHIVEDIR or TO DATABASE is missing", in.name);
			goto out;
		}
		for (int i = 0; i < ch->files.n; i++) {
			struct fil *f = &ch->files.f[i];
			if (f->kind != 'a' || !++done || !inrange(o, f))
				continue;
			join(t, dest, base(f->src));
			if (!access(t, F_OK) && o->overwrite != 3) {
				if (o->overwrite == 2)
					fail(c, RMAN_E_INPUT, "the archive log %s exists", t);
				continue;
			}
			join(p, ch->dir, f->rel);
			if (copy(c, p, t, &len, &sum))
				goto out;
		}
		if (!done)
			fail(c, RMAN_E_SET, "backup set %s holds no archive logs", ch->dir);
		goto out;
	}
	if (strcmp(mget(ch, "range"), "database")) {
		fail(c, RMAN_E_SET, "%s is not a database backup set", ch->dir);
		goto out;
	}
	if (!o->to && !o->ini) {
		fail(c, RMAN_E_SYNTAX, "the statement names no database to restore to");
		goto out;
	}
	sfmt(dest, PL, "%s", o->to ? o->to : in.sys);
	if (o->mapped && readmap(c, o->mapped, &map, &nmap))
		goto out;
	for (int k = nch - 1; k >= 0; k--)
		for (int i = 0; i < ch[k].files.n; i++) {
			struct fil *f = &ch[k].files.f[i];
			int ok = !o->nfid;
			for (int j = 0; j < o->nfid; j++)
				ok |= o->fids[j] == f->fid;
			if (f->kind != 'd' || (o->ts && strcasecmp(f->ts, o->ts)) || !ok)
				continue;
			join(t, dest, base(f->src));
			for (int j = 0; j < nmap; j++)
				if (map[j].ts == f->gid && map[j].fid == f->fid && *map[j].path)
					sfmt(t, PL, "%s", map[j].path);
			if (o->to && o->overwrite < 0 && k == nch - 1 && !access(t, F_OK)) {
				fail(c, RMAN_E_INPUT, "%s exists (restore with OVERWRITE)", t);
				goto out;
			}
			join(p, ch[k].dir, f->rel);
			if (copy(c, p, t, &len, &sum))
				goto out;
			done++;
		}
	if (o->ts && !done)
		fail(c, RMAN_E_INPUT, "backup set %s holds no data files of tablespace %s", ch->dir, o->ts);
	else if (!o->ts) {
		join(t, dest, "dm.ctl");
		ctl_save(c, o->to ? t : in.ctl, mnum(ch, "db_magic"), mnum(ch, "end_lsn"), "RESTORED", o->rename);
	}
out:
	chain_free(ch, nch);
	free(ch);
	free(map);
	return c->code;
}

static int recover(struct ctx *c, struct cl *o)
{
	struct inst in;
	struct set s = { 0 };
	struct fl l = { 0 };
	char *dirs[3 * MAXL];
	int nd;
	long long lsn, b, e;
	struct timeval tv;
	if (inst_load(c, o->ini, &in))
		return c->code;
	if (o->updmagic) {
		gettimeofday(&tv, NULL);
		return ctl_save(c, in.ctl, fnv(fnv(FNV0, &in.magic, sizeof in.magic), &tv, sizeof tv) & 0x7fffffff, in.lsn, "NORMAL", NULL);
	}
	if (o->ts) {
		int found = 0;
		datafiles(&in, &l);
		for (int i = 0; i < l.n; i++)
			found |= !strcasecmp(l.f[i].ts, o->ts);
		l.n = 0;
		if (!found) {
			fail(c, RMAN_E_INPUT, "database %s has no tablespace %s", in.name, o->ts);
			goto out;
		}
	}
	if (o->set) {
		if (set_load(c, o->set, &s) || unlock(c, o, &s))
			goto out;
		if (strcmp(mget(&s, "db_name"), in.name)) {
			fail(c, RMAN_E_SET, "backup set %s is of database %s, not %s", s.dir, mget(&s, "db_name"), in.name);
			goto out;
		}
		for (int i = 0; i < s.files.n; i++)
			if (s.files.f[i].kind == 'a')
				join(add(&l)->src, s.dir, s.files.f[i].rel);
		if (!l.n) {
			fail(c, RMAN_E_SET, "backup set %s holds no archive logs", s.dir);
			goto out;
		}
	} else {
		nd = o->na ? dirlist(dirs, o->adirs, o->na, NULL, 0, NULL) : dirlist(dirs, NULL, 0, in.arch, in.narch, NULL);
		if (!o->na)
			nd += dirlist(dirs + nd, NULL, 0, c->arch, c->narch, NULL);
		archlogs(dirs, nd, &l);
		if (!l.n) {
			fail(c, RMAN_E_INPUT, "no archive logs of %s in its archive folders", in.name);
			goto out;
		}
	}
	lsn = in.lsn;
	for (int i = 0; i < l.n; i++) {
		struct stat st;
		if (o->tuntil && !stat(l.f[i].src, &st) && st.st_mtime > o->tu)
			continue;
		lsns(l.f[i].src, o->luntil, &b, &e);
		lsn = e > lsn ? e : lsn;
	}
	ctl_save(c, in.ctl, in.magic, lsn, "RECOVERED", NULL);
out:
	set_free(&s);
	free(l.f);
	return c->code;
}

static void xel(FILE *o, int ind, const char *name, const char *v)
{
	fprintf(o, "%*s<%s>", ind, "", name);
	for (; *v; v++)
		if (*v == '<')
			fputs("&lt;", o);
		else if (*v == '>')
			fputs("&gt;", o);
		else if (*v == '&')
			fputs("&amp;", o);
		else
			fputc(*v, o);
	fprintf(o, "</%s>\n", name);
}

static void xnum(FILE *o, int ind, const char *name, long long v)
{
	char b[32];
	sfmt(b, sizeof b, "%lld", v);
	xel(o, ind, name, b);
}

static const char *metakeys[] = { "sign", "version", "db_name", "backupname", "description", "backup_ID", "parent_ID",
	"compress", "encrypt_type", "parallel_num", "range", "mpp_timestamp", "ddl_clone", "mpp_flag", "level", "type",
	"without_log", "end_lsn", "base_begin_lsn", "base_end_lsn", "base_n_magic", "base_name", "base_path", "backup_time", NULL };
static const char *infokeys[] = { "system_path", "pmnt_magic", "src_db_magic", "db_magic", "archive_flag", "page_size",
	"extent_size", "case_sensitive", "log_page_size", "charset", "length_in_char", "page_check", "blank_pad_mode", "enable_policy",
	"data_version", "sys_version", NULL };

/* a set (sub 0) or its sub-set sub as a backupset / sub_backupset element */
static void xml_set(FILE *o, struct set *s, int sub)
{
	const char *tag = sub ? "sub_backupset" : "backupset";
	int in = sub ? 6 : 4, par = mnum(s, "parallel_num");
	unsigned id = mnum(s, "backup_ID");
	path_t d;
	struct stat st;
	fprintf(o, "%*s<%s id=\"0x%08x\">\n%*s<metadata>\n", in, "", tag, sub ? fnv(id, &sub, sizeof sub) & 0x7fffffff : id, in + 2, "");
	for (const char **k = metakeys; *k; k++)
		xel(o, in + 4, *k, sub && !strcmp(*k, "parent_ID") ? mget(s, "backup_ID") : mget(s, *k));
	join(d, s->dir, META);
	xnum(o, in + 4, "META_file_size", stat(d, &st) ? 0 : st.st_size);
	fprintf(o, "%*s</metadata>\n%*s<file_info>\n", in + 2, "", in + 2, "");
	if (sub)
		sfmt(d, PL, "%s/sub%d", s->dir, sub);
	xel(o, in + 4, "backup_directory", sub ? d : s->dir);
	xel(o, in + 4, "piece_name", META);
	for (int pass = 0; pass < 3; pass++)
		for (int i = 0; i < s->files.n; i++) {
			struct fil *f = &s->files.f[i];
			int ind = in + 6;
			if ((sub && f->sub != sub) || (pass == 1 && f->kind != 'd') || (pass == 2 && f->kind != 'a'))
				continue;
			fprintf(o, "%*s<%s>\n", in + 4, "", pass == 0 ? "piece" : pass == 1 ? "data_file" : "arch_file");
			if (pass == 0) {
				join(d, s->dir, f->rel);
				xnum(o, ind, "bkp_seqno", i + 1);
				xnum(o, ind, "bkp_length", f->len);
				xel(o, ind, "file_name", d);
				xel(o, ind, "content_type", f->kind == 'd' ? "DATA" : "ARCH");
			} else if (pass == 1) {
				xnum(o, ind, "file_seqno", i + 1);
				xnum(o, ind, "group_id", f->gid);
				xel(o, ind, "group_name", f->ts);
				xnum(o, ind, "file_id", f->fid);
				xel(o, ind, "file_name", f->src);
				xel(o, ind, "mirror_name", "");
				xnum(o, ind, "file_len", f->len);
			} else {
				xnum(o, ind, "file_seqno", i + 1);
				xel(o, ind, "file_path", f->src);
				xnum(o, ind, "file_len", f->len);
				xnum(o, ind, "begin_lsn", f->b);
				xnum(o, ind, "begin_seqno", i + 1);
				xnum(o, ind, "end_lsn", f->e);
				xnum(o, ind, "end_seqno", i + 1);
			}
			fprintf(o, "%*s</%s>\n", in + 4, "", pass == 0 ? "piece" : pass == 1 ? "data_file" : "arch_file");
		}
	fprintf(o, "%*s</file_info>\n", in + 2, "");
	if (!sub) {
		fprintf(o, "%*s<dbinfo>\n", in + 2, "");
		for (const char **k = infokeys; *k; k++)
			if (*mget(s, *k))
				xel(o, in + 4, *k, mget(s, *k));
		fprintf(o, "%*s</dbinfo>\n", in + 2, "");
		for (int i = 1; par > 1 && i <= par; i++)
			xml_set(o, s, i);
	}
	fprintf(o, "%*s</%s>\n", in, "", tag);
}

struct found { path_t dir; char db[130]; };
struct shows { struct found *f; int n; };

static void collect(struct set *s, void *arg)
{
	struct shows *w = arg;
	w->f = realloc(w->f, (w->n + 1) * sizeof *w->f);
	sfmt(w->f[w->n].dir, PL, "%s", s->dir);
	sfmt(w->f[w->n++].db, 130, "%s", mget(s, "db_name"));
}

/* the sets in the backup folders (all) or the one set, as XML grouped by database */
static int show(struct ctx *c, struct cl *o, int all)
{
	struct shows w = { 0 };
	struct set s;
	FILE *out = stdout;
	char *dirs[3 * MAXL];
	int g = 0;
	if (all ? scan(c, dirs, dirlist(dirs, o->bdirs, o->nb, c->bak, c->nbak, NULL), 1, collect, &w) : set_load(c, o->set, &s))
		goto out;
	if (!all) {
		collect(&s, &w);
		set_free(&s);
	}
	if (o->to && !(out = fopen(o->to, "w"))) {
		fail(c, RMAN_E_IO, "can't write %s", o->to);
		goto out;
	}
	fprintf(out, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<backupsets>\n");
	for (int i = 0; i < w.n; i++) {
		int first = 1;
		for (int j = 0; j < i; j++)
			first &= strcmp(w.f[j].db, w.f[i].db) != 0;
		if (!first)
			continue;
		fprintf(out, "  <group id=\"%d\">\n", ++g);
		for (int j = i; j < w.n; j++)
			if (!strcmp(w.f[j].db, w.f[i].db) && !set_load(NULL, w.f[j].dir, &s)) {
				xml_set(out, &s, 0);
				set_free(&s);
			}
		fprintf(out, "  </group>\n");
	}
	fprintf(out, "</backupsets>\n");
	if (out != stdout && fclose(out))
		fail(c, RMAN_E_IO, "can't write %s", o->to);
out:
	free(w.f);
	return c->code;
}

static int check(struct ctx *c, struct cl *o)
{
	struct set s, b = { 0 };
	struct inst in;
	path_t p;
	char *bd[3 * MAXL];
	if (set_load(c, o->set, &s))
		return c->code;
	if (o->ini && !inst_load(c, o->ini, &in) && strcmp(in.name, mget(&s, "db_name")))
		fail(c, RMAN_E_SET, "backup set %s is of database %s, not %s", s.dir, mget(&s, "db_name"), in.name);
	if (!c->code && !verify(c, &s) && !strcmp(mget(&s, "type"), "INCREMENT")) {
		parent(p, s.dir);
		base_load(c, &s, bd, dirlist(bd, NULL, 0, c->bak, c->nbak, p), &b);
	}
	set_free(&b);
	set_free(&s);
	return c->code;
}

/* the mapped file: a group per data file of the set and its bases, with the path RESTORE ... MAPPED FILE
 * puts it at */
static int dump(struct ctx *c, struct cl *o)
{
	struct set *ch = calloc(MAXCH, sizeof *ch);
	struct inst in;
	path_t p;
	char *bd[3 * MAXL];
	int nch = 0;
	FILE *m;
	if (!o->mapped) {
		fail(c, RMAN_E_SYNTAX, "the statement names no mapped file (MAPPED FILE '<file>')");
		goto out;
	}
	parent(p, o->set);
	if (!(nch = chain(c, o->set, bd, dirlist(bd, NULL, 0, c->bak, c->nbak, p), ch)) || (o->ini && inst_load(c, o->ini, &in)))
		goto out;
	if (strcmp(mget(ch, "range"), "database")) {
		fail(c, RMAN_E_SET, "%s is not a database backup set", ch->dir);
		goto out;
	}
	if (!(m = fopen(o->mapped, "w"))) {
		fail(c, RMAN_E_IO, "can't write %s", o->mapped);
		goto out;
	}
	fprintf(m, "/* data files of backup set %s: change their data_path or mirror_path */\n", ch->dir);
	for (int k = 0; k < nch; k++)
		for (int i = 0; i < ch[k].files.n; i++) {
			struct fil *f = &ch[k].files.f[i];
			int seen = f->kind != 'd';
			for (int j = 0; j < k; j++)
				for (int x = 0; x < ch[j].files.n; x++)
					seen |= !strcmp(ch[j].files.f[x].src, f->src);
			if (seen)
				continue;
			if (o->ini || o->to)
				join(p, o->ini ? in.sys : o->to, base(f->src));
			fprintf(m, "\n/*[%s_%d]*/\nfil_id         = %d\nts_id          = %d\nts_name        = %s\ndata_path      = %s\nmirror_path    = \n",
					f->ts, f->fid, f->fid, f->gid, f->ts, o->ini || o->to ? p : f->src);
		}
	if (fclose(m))
		fail(c, RMAN_E_IO, "can't write %s", o->mapped);
	trace(c, "wrote the mapped file %s", o->mapped);
out:
	chain_free(ch, nch);
	free(ch);
	return c->code;
}

static int rmtree(const char *p)
{
	struct stat st;
	if (lstat(p, &st))
		return -1;
	if (!S_ISDIR(st.st_mode))
		return unlink(p);
	DIR *d = opendir(p);
	struct dirent *e;
	while (d && (e = readdir(d)))
		if (strcmp(e->d_name, ".") && strcmp(e->d_name, "..")) {
			path_t q;
			join(q, p, e->d_name);
			rmtree(q);
		}
	if (d)
		closedir(d);
	return rmdir(p);
}

static int rmset(struct ctx *c, struct cl *o)
{
	struct set s;
	if (set_load(c, o->set, &s))
		return c->code;
	set_free(&s);
	if (rmtree(o->set))
		return fail(c, RMAN_E_IO, "can't remove %s", o->set);
	trace(c, "removed %s", o->set);
	return 0;
}

/* cuts the unfinished last record (no newline) off each archive log */
static int repair(struct ctx *c, struct cl *o)
{
	struct inst in;
	struct fl l = { 0 };
	char *dirs[3 * MAXL];
	int nd;
	if (inst_load(c, o->ini, &in))
		return c->code;
	nd = dirlist(dirs, NULL, 0, in.arch, in.narch, NULL);
	nd += dirlist(dirs + nd, NULL, 0, c->arch, c->narch, NULL);
	if (!nd)
		return fail(c, RMAN_E_INPUT, "database %s has no local archive folder (ARCH_INI, dmarch.ini)", in.name);
	archlogs(dirs, nd, &l);
	for (int i = 0; i < l.n; i++) {
		FILE *f = fopen(l.f[i].src, "r");
		long pos = 0, keep = 0;
		int ch;
		while (f && (ch = getc(f)) != EOF)
			if (++pos && ch == '\n')
				keep = pos;
		if (f)
			fclose(f);
		if (keep < pos) {
			if (truncate(l.f[i].src, keep))
				fail(c, RMAN_E_IO, "can't repair %s", l.f[i].src);
			trace(c, "repaired %s: cut %ld bytes of an unfinished record", l.f[i].src, pos - keep);
		}
	}
	free(l.f);
	return c->code;
}

static int kw(struct st *s, const char *kws)
{
	int p = s->p;
	while (*kws) {
		size_t n = strcspn(kws, " ");
		if (p >= s->n || s->t[p].k != 'w' || strlen(s->t[p].s) != n || strncasecmp(s->t[p].s, kws, n))
			return 0;
		p++;
		kws += n;
		kws += *kws == ' ';
	}
	s->p = p;
	return 1;
}

static char *arg(struct st *s, int kind)
{
	return s->p < s->n && s->t[s->p].k == kind ? s->t[s->p++].s : NULL;
}

static int num(struct st *s, long long *v)
{
	char *e;
	if (s->p >= s->n || s->t[s->p].k != 'w')
		return 0;
	*v = strtoll(s->t[s->p].s, &e, 10);
	if (*e || e == s->t[s->p].s)
		return 0;
	s->p++;
	return 1;
}

/* 'a','b',... */
static int list(struct st *s, char **l, int *n)
{
	do {
		char *a = arg(s, 's');
		if (a == NULL)
			return 0;
		if (*n < MAXL)
			l[(*n)++] = a;
	} while (arg(s, ','));
	return 1;
}

static int ptime(struct ctx *c, const char *s, time_t *t)
{
	struct tm tm = { 0 };
	char *e;
	if (s == NULL)
		return 0;
	if (!(e = strptime(s, "%Y-%m-%d %H:%M:%S", &tm))) {
		memset(&tm, 0, sizeof tm);
		e = strptime(s, "%Y-%m-%d", &tm);
	}
	if (!e || *e)
		return fail(c, RMAN_E_SYNTAX, "'%s' is not a time (YYYY-MM-DD HH:MM:SS)", s);
	tm.tm_isdst = -1;
	*t = mktime(&tm);
	return 0;
}

static int clauses(struct ctx *c, struct st *s, struct cl *o)
{
	long long v;
	while (s->p < s->n) {
		int ok = 1;
		if (kw(s, "FULL") || kw(s, "ALL") || kw(s, "FORCE") || kw(s, "REUSE DMINI") || kw(s, "FORMAT XML"))
			;
		else if (kw(s, "DDL_CLONE"))
			o->ddl = 1;
		else if (kw(s, "INCREMENT"))
			o->incr = 1;
		else if (kw(s, "CUMULATIVE"))
			o->cumul = 1;
		else if (kw(s, "WITH BACKUPDIR"))
			ok = list(s, o->bdirs, &o->nb);
		else if (kw(s, "WITH ARCHIVEDIR"))
			ok = list(s, o->adirs, &o->na);
		else if (kw(s, "WITH CHECK"))
			o->check = 1;
		else if (kw(s, "WITH ENCRYPTION"))
			ok = num(s, &v) && (o->enc = v) >= 0;
		else if (kw(s, "BASE ON BACKUPSET"))
			ok = (o->base = arg(s, 's')) != NULL;
		else if (kw(s, "FROM BACKUPSET") || kw(s, "BACKUPSET"))
			ok = (o->set = arg(s, 's')) != NULL;
		else if (kw(s, "TO ARCHIVEDIR"))
			ok = (o->archto = arg(s, 's')) != NULL;
		else if (kw(s, "TO DATABASE") || kw(s, "DATABASE"))
			ok = (o->ini = arg(s, 's')) != NULL;
		else if (kw(s, "RENAME TO"))
			ok = (o->rename = arg(s, 's')) != NULL;
		else if (kw(s, "TO"))
			ok = (o->name = arg(s, 'q')) || (o->to = arg(s, 's'));
		else if (kw(s, "DEVICE TYPE")) {
			ok = (o->device = arg(s, 'w')) != NULL;
			if (ok && kw(s, "PARMS"))
				ok = (o->parms = arg(s, 's')) != NULL;
		} else if (kw(s, "BACKUPINFO"))
			ok = (o->desc = arg(s, 's')) != NULL;
		else if (kw(s, "MAXPIECESIZE") || kw(s, "TASK THREAD") || kw(s, "READ SIZE") || kw(s, "USE DB_MAGIC"))
			ok = num(s, &v);
		else if (kw(s, "IDENTIFIED BY"))
			ok = (o->pwd = arg(s, 'q')) != NULL;
		else if (kw(s, "ENCRYPT WITH"))
			ok = (o->cipher = arg(s, 'q')) != NULL;
		else if (kw(s, "COMPRESSED")) {
			o->compress = 1;
			if (kw(s, "LEVEL"))
				ok = num(s, &v) && (o->compress = v) >= 0;
		} else if (kw(s, "WITHOUT LOG"))
			o->nolog = 1;
		else if (kw(s, "PARALLEL"))
			o->par = num(s, &v) ? v : 1;
		else if (kw(s, "MPP TIMESTAMP"))
			ok = num(s, &o->mppts);
		else if (kw(s, "OVERWRITE"))
			o->overwrite = num(s, &v) ? v : 0;
		else if (kw(s, "TABLESPACE"))
			ok = (o->ts = arg(s, 'w')) || (o->ts = arg(s, 'q'));
		else if (kw(s, "DATAFILE"))
			do
				ok = num(s, &v) && o->nfid < 64 && (o->fids[o->nfid++] = v) >= 0;
			while (ok && arg(s, ','));
		else if (kw(s, "MAPPED FILE"))
			ok = (o->mapped = arg(s, 's')) != NULL;
		else if (kw(s, "LSN BETWEEN"))
			ok = num(s, &o->lfrom) && kw(s, "AND") && num(s, &o->luntil);
		else if (kw(s, "FROM LSN"))
			ok = num(s, &o->lfrom);
		else if (kw(s, "UNTIL LSN"))
			ok = num(s, &o->luntil);
		else if (kw(s, "TIME BETWEEN"))
			ok = (o->tfrom = arg(s, 's')) && kw(s, "AND") && (o->tuntil = arg(s, 's'));
		else if (kw(s, "FROM TIME"))
			ok = (o->tfrom = arg(s, 's')) != NULL;
		else if (kw(s, "UNTIL TIME"))
			ok = (o->tuntil = arg(s, 's')) != NULL;
		else if (kw(s, "NOT BACKED UP")) {
			o->nbu = 1;
			if (num(s, &o->nbn))
				o->nbu = 2, ok = kw(s, "TIMES");
			else if (kw(s, "SINCE TIME"))
				o->nbu = 3, ok = (o->nbtime = arg(s, 's')) != NULL;
		} else if (kw(s, "DELETE INPUT"))
			o->delin = 1;
		else if (kw(s, "UPDATE DB_MAGIC"))
			o->updmagic = 1;
		else
			ok = 0;
		if (!ok)
			return fail(c, RMAN_E_SYNTAX, "syntax error near \"%s\"", s->p < s->n ? s->t[s->p].s : "the end of the statement");
	}
	return ptime(c, o->tfrom, &o->tf) || ptime(c, o->tuntil, &o->tu) || ptime(c, o->nbtime, &o->nbt);
}

static int configure(struct ctx *c, struct st *s)
{
	char *a, *l[MAXL];
	long long v;
	int n = 0, at;
	do {	/* one statement may set several items */
		at = s->p;
		if (kw(s, "DEVICE TYPE") && (a = arg(s, 'w'))) {
			sfmt(c->device, sizeof c->device, "%s", a);
			*c->parms = 0;
			if (kw(s, "PARMS") && (a = arg(s, 's')))
				sfmt(c->parms, sizeof c->parms, "%s", a);
		} else if (kw(s, "TRACE LEVEL") && num(s, &v))
			c->level = v;
		else if (kw(s, "TRACE FILE") && (a = arg(s, 's')))
			sfmt(c->trace, PL, "%s", a);
		else if (kw(s, "BACKUPDIR") && list(s, l, &n))
			for (c->nbak = 0; c->nbak < n; c->nbak++)
				sfmt(c->bak[c->nbak], PL, "%s", l[c->nbak]);
		else if (kw(s, "ARCHIVEDIR ADD") && (a = arg(s, 's')) && c->narch < MAXL)
			sfmt(c->arch[c->narch++], PL, "%s", a);
	} while (s->p < s->n && s->p > at);
	if (s->p == s->n)
		return 0;
	return fail(c, RMAN_E_SYNTAX, "CONFIGURE DEFAULT: syntax error near \"%s\"", s->p < s->n ? s->t[s->p].s : "the end");
}

static int tokenize(struct ctx *c, const char *p, struct st *s)
{
	char *o = s->buf = malloc(2 * strlen(p) + 2);
	while (*p) {
		if (isspace((unsigned char)*p)) {
			p++;
			continue;
		}
		if (s->n == 512)
			return fail(c, RMAN_E_SYNTAX, "the statement is too long");
		struct tok *t = &s->t[s->n++];
		t->s = o;
		if (*p == '\'' || *p == '"') {
			char q = *p++;
			t->k = q == '"' ? 'q' : 's';
			for (; *p != q || p[1] == q; p++) {
				if (!*p)
					return fail(c, RMAN_E_SYNTAX, "a quote is not closed");
				p += *p == q;
				*o++ = *p;
			}
			p++;
		} else if (*p == ',') {
			t->k = ',';
			*o++ = *p++;
		} else {
			t->k = 'w';
			while (*p && !isspace((unsigned char)*p) && !strchr(",'\"", *p))
				*o++ = *p++;
		}
		*o++ = 0;
	}
	return 0;
}

static int run(struct ctx *c, struct st *s)
{
	struct cl o;
	int cmd;
	memset(&o, 0, sizeof o);
	o.overwrite = o.compress = -1;
	o.lfrom = o.luntil = -1;
	if (kw(s, "CONFIGURE DEFAULT"))
		return configure(c, s);
	if (kw(s, "BACKUP DATABASE"))
		cmd = 1, o.ini = arg(s, 's');
	else if (kw(s, "BACKUP ARCHIVELOG"))
		cmd = 2;
	else if (kw(s, "RESTORE DATABASE"))
		cmd = 3, o.ini = arg(s, 's');
	else if (kw(s, "RESTORE ARCHIVELOG"))
		cmd = 4;
	else if (kw(s, "RECOVER DATABASE"))
		cmd = 5, o.ini = arg(s, 's');
	else if (kw(s, "SHOW BACKUPSETS"))
		cmd = 6;
	else if (kw(s, "SHOW BACKUPSET"))
		cmd = 7, o.set = arg(s, 's');
	else if (kw(s, "CHECK BACKUPSET"))
		cmd = 8, o.set = arg(s, 's');
	else if (kw(s, "DUMP BACKUPSET"))
		cmd = 9, o.set = arg(s, 's');
	else if (kw(s, "REMOVE BACKUPSET"))
		cmd = 10, o.set = arg(s, 's');
	else if (kw(s, "REPAIR ARCHIVELOG"))
		cmd = 11;
	else
		return fail(c, RMAN_E_SYNTAX, "unknown statement \"%s\"", s->t[0].s);
	if (clauses(c, s, &o))
		return c->code;
	if (cmd >= 7 && cmd <= 10 && !o.set)
		return fail(c, RMAN_E_SYNTAX, "the statement names no backup set");
	switch (cmd) {
	case 1: case 2:
		return backup(c, &o, cmd == 1);
	case 3: case 4:
		return restore(c, &o, cmd == 3);
	case 5:
		return recover(c, &o);
	case 6: case 7:
		return show(c, &o, cmd == 6);
	case 8:
		return check(c, &o);
	case 9:
		return dump(c, &o);
	case 10:
		return rmset(c, &o);
	}
	return repair(c, &o);
}

int rman_exec(const char *sql, const char *dcr_ini, const char *dfs_ini, char *err, size_t errlen)
{
	struct ctx *c = calloc(1, sizeof *c);
	char *buf = strdup(sql ? sql : ""), *p = buf;
	int rc;
	c->err = err;
	c->errlen = errlen;
	c->level = 1;
	*err = 0;
	if (dcr_ini && *dcr_ini && access(dcr_ini, R_OK))
		fail(c, RMAN_E_INPUT, "DCR_INI %s can't be read", dcr_ini);
	if (dfs_ini && *dfs_ini && access(dfs_ini, R_OK))
		fail(c, RMAN_E_INPUT, "DFS_INI %s can't be read", dfs_ini);
	while (!c->code && *p) {
		char *e = p, q = 0, end;
		for (; *e && (q || *e != ';'); e++)
			if (*e == '\'' || *e == '"')
				q = !q ? *e : q == *e ? 0 : q;
		end = *e;
		*e = 0;
		struct st *s = calloc(1, sizeof *s);
		if (!tokenize(c, p, s) && s->n) {
			run(c, s);
			if (strcasecmp(s->t[0].s, "CONFIGURE"))
				trace(c, "%s %s: %s", s->t[0].s, s->n > 1 ? s->t[1].s : "", c->code ? c->err : "done");
		}
		free(s->buf);
		free(s);
		p = end ? e + 1 : e;
	}
	rc = c->code;
	free(buf);
	free(c);
	return rc;
}
