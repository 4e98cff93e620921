/* Stands in for the database's dmrestore tool, run on MPP sites: restores a backup made by
 * dmbackup with the engine of bakeng.c, or shows a backup in the layout the console parses. */
/*
 * usage: dmrestore show_bak_info=1 file=BACKUP
 *        dmrestore [dummy=y] ini_path=INI file=BACKUP [TIME='YYYY-MM-DD HH:MM:SS'] [END_LSN=LSN]
 *            [ARCHIVE_DIR=(DIR,DIR...)] [password=PWD] [encrypt_name=CIPHER]
 * A restore copies the backup's data files back to their paths (bak_restore). show_bak_info prints
 * the sections <backup NAME info> (key: value lines), <bak_file_list> (seq|copy) and <db_file_list>
 * (seq|path|mirror|copy, "-" where the copy is in a base backup), each list after a $ header row.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include "bakeng.h"
/* a path composed past PATH_MAX is cut short: it could name no file anyway */
#pragma GCC diagnostic ignored "-Wformat-truncation"

static int argc_;
static char **argv_;

/* a malloc'd copy of the value of key=value, or NULL */
static char *arg(const char *key)
{
	size_t n = strlen(key);
	for (int i = 1; i < argc_; i++)
		if (strncasecmp(argv_[i], key, n) == 0 && argv_[i][n] == '=')
			return strdup(argv_[i] + n + 1);
	return NULL;
}

static const char *get(const struct kv *k, const char *key)
{
	const char *v = kv_get(k, key);
	return v == NULL ? "" : v;
}

static int show(const char *file)
{
	struct kv k;
	char p[PATH_MAX], key[32];
	snprintf(p, sizeof p, "%s/" BAK_INFO, file);
	if (kv_load(&k, p, 0) != 0) {
		fprintf(stderr, "dmrestore: %s is no backup\n", file);
		return 1;
	}
	int n = (int)kv_num(&k, "db_fil_num");
	printf("<backup %s info>\nbackup sig: %s\nbackup tool version: %lld\nbackup db name: %s\nbackup db magic: %lld\n"
			"backup level: %s\nHpc_mode: %lld\npage check: %lld\nlength in char: %lld\nbackup db fil num: %d\n"
			"after backup LSN: %lld\n<bak_file_list>\n$seq|$copy\n", get(&k, "name"), get(&k, "sig"),
			kv_num(&k, "ver"), get(&k, "db_name"), kv_num(&k, "db_magic"), kv_num(&k, "level") ? "offline" : "online",
			kv_num(&k, "hpc_mode"), kv_num(&k, "page_check"), kv_num(&k, "length_in_char"), n, kv_num(&k, "lsn"));
	for (int i = 1; i <= n; i++) {
		snprintf(key, sizeof key, "copy.%d", i);
		if (kv_get(&k, key) != NULL)
			printf("%d|%s\n", i, kv_get(&k, key));
	}
	printf("<db_file_list>\n$file_seq|$file_path|$mirror_path|$copy\n");
	for (int i = 1; i <= n; i++) {
		snprintf(key, sizeof key, "file.%d", i);
		const char *f = get(&k, key);
		snprintf(key, sizeof key, "copy.%d", i);
		printf("%d|%s|%s\n", i, f, kv_get(&k, key) == NULL ? "-" : kv_get(&k, key));
	}
	printf("show backup file information finish.\n");
	kv_free(&k);
	return 0;
}

static int restore(void)
{
	struct bak_ini ini;
	struct bak_res r = {0};
	char *ini_path = arg("ini_path"), *arch = arg("ARCHIVE_DIR"), *save;
	int rc = ini_path == NULL ? RES_E_ARG : bak_ini_load(&ini, ini_path);
	if (rc == 0) {
		r.bak = arg("file");
		r.until_time = arg("TIME");
		r.until_lsn = arg("END_LSN");
		r.password = arg("password");
		r.cipher = arg("encrypt_name");
		for (char *d = arch == NULL ? NULL : strtok_r(arch, "(,)", &save); d != NULL; d = strtok_r(NULL, "(,)", &save))
			strs_add(&r.arch, d);
		rc = bak_restore(&ini, &r, 0);
		bak_res_free(&r);
		bak_ini_free(&ini);
	}
	free(ini_path);
	free(arch);
	if (rc != 0) {
		fprintf(stderr, "dmrestore: restore failed, code %d\n", rc);
		return 1;
	}
	printf("restore done\n");
	return 0;
}

int main(int argc, char **argv)
{
	argc_ = argc;
	argv_ = argv;
	char *file = arg("file"), *info = arg("show_bak_info");
	int rc = info != NULL ? show(file == NULL ? "" : file) : restore();
	free(file);
	free(info);
	return rc;
}
