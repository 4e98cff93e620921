/* Stands in for the database's dmrman tool, run on MPP sites: runs the statements of ctlstmt with
 * the RMAN statement engine of rmaneng.c, as the JNI stand-in rman.c does for the local console. */
/*
 * usage: dmrman [USE_AP=N] ctlstmt='STATEMENTS' [AP_PORT=P]   (the AP settings change nothing here)
 * Exits 0, or with the engine's error code after its message on stderr.
 */
#include <stdio.h>
#include <string.h>
#include <strings.h>
#include "rmaneng.h"

int main(int argc, char **argv)
{
	const char *sql = NULL;
	char err[2048];
	for (int i = 1; i < argc; i++)
		if (strncasecmp(argv[i], "ctlstmt=", 8) == 0)
			sql = argv[i] + 8;
	if (sql == NULL) {
		fprintf(stderr, "dmrman: no ctlstmt given\n");
		return RMAN_E_SYNTAX;
	}
	int rc = rman_exec(sql, NULL, NULL, err, sizeof err);
	if (rc != 0) {
		fprintf(stderr, "dmrman: %s\n", err);
		return rc;
	}
	printf("dmrman: statements done\n");
	return 0;
}
