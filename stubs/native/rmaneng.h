/* The RMAN statement engine of the stand-in (rmaneng.c): plain C, no JNI, for the JNI glue and tools. */
#ifndef RMANENG_H
#define RMANENG_H
#include <stddef.h>

/* error codes of rman_exec; the message says which file, folder or word */
#define RMAN_E_SYNTAX 1	/* statement not understood */
#define RMAN_E_INPUT 2	/* a file, folder, name or value the statement gives is missing or wrong */
#define RMAN_E_SET 3	/* a backup set is missing, damaged or does not fit the statement */
#define RMAN_E_IO 4	/* reading or writing a file failed */

/*
 * Runs the statements of sql (separated by ';' outside quotes) in order and stops at the first
 * failure. dcr_ini and dfs_ini may be NULL or "". Returns 0, or an error code with its message in err.
 */
int rman_exec(const char *sql, const char *dcr_ini, const char *dfs_ini, char *err, size_t errlen);
#endif
