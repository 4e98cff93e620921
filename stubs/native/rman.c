/* Stands in for dmrman's JNI entry (DrmanDLL.dll_drman_execute_sql_dfs, 8 arguments): runs the
 * statements with the engine of rmaneng.c; a failure is thrown as java.sql.SQLException(message,
 * "HY000", engine error code). The AP arguments (use_ap, ap_port) change nothing here. */
#include <stdlib.h>
#include "stub.h"
#include "rmaneng.h"

/* the caller passes (sql, len, dcr ini, len, dfs ini, len, use_ap, ap_port) */
JNIEXPORT jint JNICALL Java_com_norrolix_console_backup_DrmanDLL_dll_1drman_1execute_1sql_1dfs___3BI_3BI_3BIII(JNIEnv *env,
		jclass k, jbyteArray sql, jint sqlLen, jbyteArray dcr, jint dcrLen, jbyteArray dfs, jint dfsLen, jint useAp, jint apPort)
{
	char err[2048];
	char *s = stub_bytes(env, sql, sqlLen), *d = stub_bytes(env, dcr, dcrLen), *f = stub_bytes(env, dfs, dfsLen);
	int rc = rman_exec(s, d, f, err, sizeof err);
	free(s);
	free(d);
	free(f);
	if (rc != 0) {
		jobject e = stub_new(env, "java/sql/SQLException", "(Ljava/lang/String;Ljava/lang/String;I)V", stub_jstr(env, err),
				stub_jstr(env, "HY000"), rc);
		if (e != NULL)
			(*env)->Throw(env, e);
	}
	return rc;
}
