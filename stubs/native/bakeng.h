/* The stand-in's backup engine in plain C (no JNI): the JNI glue bak.c and stand-in tools share it. */
#ifndef BAKENG_H
#define BAKENG_H
#include <limits.h>

#define BAK_INFO "backup.info"	/* the key=value metadata file in each backup folder */
#define RES_INFO "restore.info"	/* the record a restore leaves in the instance's SYSTEM_PATH */

/* result codes, taken from the ranges the console maps to messages */
#define BAK_E_IO -8001		/* a file could not be written or copied */
#define BAK_E_EXIST -8003	/* the backup path exists already */
#define BAK_E_NOBASE -8010	/* incremental backup without a base backup */
#define BAK_E_PARA -8011	/* the parallel mapping file is missing */
#define BAK_E_NOINI -8029	/* the ini file is missing */
#define BAK_E_DB -8030		/* the database name is not the ini's */
#define BAK_E_INST -8033	/* the ini names no instance */
#define RES_E_NOBAK -8205	/* the backup (or its base) is not found */
#define RES_E_PWD -8206		/* password missing or wrong */
#define RES_E_CIPHER -8207	/* not the backup's cipher */
#define RES_E_TIME -8208	/* restore-to time before the backup */
#define RES_E_LSN -8209		/* restore-to LSN below the backup's */
#define RES_E_ARCH -8210	/* an archive folder is missing */
#define RES_E_IO -8211		/* a data file could not be restored */
#define RES_E_ARG -8212		/* a bad argument (file sequence, number, folder) */

/* key=value lines of an ini or metadata file, in file order */
struct kv { int n, cap; char **k, **v; };
int kv_load(struct kv *kv, const char *file, int ini);	/* ini: drops "# ..." comments */
const char *kv_get(const struct kv *kv, const char *key);	/* first value of key, or NULL */
long long kv_num(const struct kv *kv, const char *key);	/* 0 when unset */
void kv_free(struct kv *kv);

/* an instance's ini file */
struct bak_ini {
	char path[PATH_MAX];
	char db[129];		/* DB_NAME, else INSTANCE_NAME */
	char sys[PATH_MAX];	/* SYSTEM_PATH, else the ini's folder: its *.dbf files are the data files */
	char bak[PATH_MAX];	/* BAK_PATH, else SYSTEM_PATH/bak: the default backup folder */
	char mirror[PATH_MAX];	/* MIRROR_PATH: a data file's mirror is the same name there, if present */
	struct kv kv;
};
int bak_ini_load(struct bak_ini *ini, const char *path);
void bak_ini_free(struct bak_ini *ini);
/* makes dir and writes it to the ini as BAK_PATH */
int bak_dir_set(struct bak_ini *ini, const char *dir);

/* a list of malloc'd strings */
struct strs { int n; char **s; };
void strs_add(struct strs *l, const char *s);
void strs_free(struct strs *l);

/* the backup folders (direct sub-folders holding BAK_INFO) in dirs of database db ("" any), sorted */
void bak_list(const struct strs *dirs, const char *db, struct strs *out);
/* the one of them named name (into out); 0 or RES_E_NOBAK */
int bak_find(const struct strs *dirs, const char *db, const char *name, char *out);
int bak_delete(const char *path);

struct bak_req {
	const char *name, *path, *desc, *password, *cipher, *para;
	int type, max_size, encrypt, compressed;	/* type 0 full, 1 incremental */
	struct strs base_dirs;	/* where an incremental backup looks for its base */
};
int bak_backup(const struct bak_ini *ini, const struct bak_req *r);

struct bak_res {
	char *bak, *until_time, *until_lsn, *password, *cipher, *para, *def_dir;
	struct strs arch, dirs;
	int nfile, *file_seq, nmirror, *mirror_seq;	/* data file seq -> new path, mirror seq -> path */
	struct strs file_path, mirror_path;
};
/* type 0 restores the backup's data files, 2 only checks the archive folders; both write RES_INFO */
int bak_restore(const struct bak_ini *ini, const struct bak_res *r, int type);
void bak_res_free(struct bak_res *r);
#endif
