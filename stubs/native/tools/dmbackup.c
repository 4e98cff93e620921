/* Stands in for the database's dmbackup tool, run on MPP sites: backs up an instance with the
 * engine of bakeng.c, or lists backups in the layout the console parses. */
/*
 * usage: dmbackup ini_path=INI name=NAME type=FULL|INCREMENT encrypt=N [timestamp=MS] [maxsize=MB]
 *            [describe=TEXT] [password=PWD] [encrypt_name=CIPHER] [compress]
 *        dmbackup show_bak_info=DIR[,DIR...]   (each DIR may be in single quotes)
 * A backup goes to BAK_PATH/NAME.bak of the ini (an increment's base is looked for in BAK_PATH);
 * the timestamp, the MPP time sequence of backups made together, is kept as time_seq in its
 * backup.info. show_bak_info prints a header block, then a block per backup, each closed by a dash
 * line; a block's columns are those of the header, the words spelled as the console reads them.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include "bakeng.h"
/* a path composed past PATH_MAX is cut short: it could name no file anyway */
#pragma GCC diagnostic ignored "-Wformat-truncation"

#define DASH "------------------------------------------------------------"

static int argc_;
static char **argv_;

/* the value of key=value (or "" for a bare key), or NULL */
static const char *arg(const char *key)
{
	size_t n = strlen(key);
	for (int i = 1; i < argc_; i++)
		if (strncasecmp(argv_[i], key, n) == 0 && (argv_[i][n] == '=' || argv_[i][n] == 0))
			return argv_[i][n] ? argv_[i] + n + 1 : "";
	return NULL;
}

static const char *get(const struct kv *k, const char *key)
{
	const char *v = kv_get(k, key);
	return v == NULL ? "" : v;
}

static int show(const char *list)
{
	static const char *ranges[] = { "", "DATABSE", "TABLESPACE", "TABLE" };
	static const char *encs[] = { "NO ENCRYPTION", "LOW ENCRYPTION", "HIGH ENCRYPTION" };
	struct strs dirs = {0}, baks = {0};
	char *l = strdup(list), *save, p[PATH_MAX];
	for (char *d = strtok_r(l, ",", &save); d != NULL; d = strtok_r(NULL, ",", &save)) {
		size_t n = strlen(d);
		if (n >= 2 && d[0] == '\'' && d[n - 1] == '\'') {
			d[n - 1] = 0;
			d++;
		}
		strs_add(&dirs, d);
	}
	bak_list(&dirs, "", &baks);
	printf("%d backup(s) in %s\n$seq|$name|$desc|$type|$range|$db_name|$level|$lsn|$time|$path|$page_size|"
			"$extent_size|$case_sensitive|$log_page_size|$charset|$db_version|$sys_version|$enable_policy|"
			"$arch_flag|$encrypt|$compress_level|$time_seq|$db_fil_num\n" DASH "\n", baks.n, list);
	for (int i = 0; i < baks.n; i++) {
		struct kv k;
		snprintf(p, sizeof p, "%s/" BAK_INFO, baks.s[i]);
		if (kv_load(&k, p, 0) != 0)
			continue;
		long long range = kv_num(&k, "range"), enc = kv_num(&k, "encrypt_type");
		printf("%d|%s|%s|%s|%s|%s|%s|%lld|%s|%s|%lld|%lld|%lld|%lld|%lld|%lld|%s|%lld|%lld|%s|%lld|%s|%lld\n" DASH "\n",
				i + 1, get(&k, "name"), get(&k, "desc"), kv_num(&k, "type") ? "INCREAMENT" : "FULL",
				ranges[range >= 0 && range <= 3 ? range : 0], get(&k, "db_name"),
				kv_num(&k, "level") ? "offline" : "online", kv_num(&k, "lsn"), get(&k, "time"), baks.s[i],
				kv_num(&k, "page_size"), kv_num(&k, "extent_size"), kv_num(&k, "case_sensitive"),
				kv_num(&k, "log_page_size"), kv_num(&k, "charset"), kv_num(&k, "data_version"),
				get(&k, "sys_version"), kv_num(&k, "enable_policy"), kv_num(&k, "arch_flag"),
				encs[enc >= 0 && enc <= 2 ? enc : 0], kv_num(&k, "compressed"), get(&k, "time_seq"),
				kv_num(&k, "db_fil_num"));
		kv_free(&k);
	}
	strs_free(&dirs);
	strs_free(&baks);
	free(l);
	return 0;
}

static int backup(void)
{
	struct bak_ini ini;
	const char *ini_path = arg("ini_path"), *name = arg("name"), *type = arg("type"), *ts = arg("timestamp"),
		*max = arg("maxsize"), *enc = arg("encrypt");
	char path[PATH_MAX], p[PATH_MAX];
	int rc = ini_path == NULL || name == NULL ? RES_E_ARG : bak_ini_load(&ini, ini_path);
	if (rc == 0) {
		struct bak_req r = {name, path, arg("describe"), arg("password"), arg("encrypt_name"), NULL,
			type != NULL && strcasecmp(type, "INCREMENT") == 0, max != NULL ? atoi(max) : -1,
			enc != NULL ? atoi(enc) : 0, arg("compress") != NULL, {0}};
		snprintf(path, sizeof path, "%s/%s.bak", ini.bak, name);
		strs_add(&r.base_dirs, ini.bak);
		rc = bak_backup(&ini, &r);
		snprintf(p, sizeof p, "%s/" BAK_INFO, path);
		FILE *f = rc == 0 && ts != NULL ? fopen(p, "a") : NULL;
		if (f != NULL) {
			fprintf(f, "time_seq=%s\n", ts);
			rc = fclose(f) == 0 ? 0 : BAK_E_IO;
		}
		strs_free(&r.base_dirs);
		bak_ini_free(&ini);
	}
	if (rc != 0) {
		fprintf(stderr, "dmbackup: backup %s failed, code %d\n", name == NULL ? "" : name, rc);
		return 1;
	}
	printf("backup %s done: %s\n", name, path);
	return 0;
}

int main(int argc, char **argv)
{
	argc_ = argc;
	argv_ = argv;
	const char *list = arg("show_bak_info");
	return list != NULL ? show(list) : backup();
}
