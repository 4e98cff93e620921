/* Stands in for dmlicread (LicReadDll.get_lic_info), the reader of the licence key file. */
/*
 * The licence reader belongs to a licence check, which stays in force: the stand-in opens no key
 * file and makes no licence. Every call is refused with -1 and the buffers and the LicData
 * fields are left as the caller passed them.
 */
#include "stub.h"

JNIEXPORT jint JNICALL Java_com_norrolix_console_lic_LicReadDll_get_1lic_1info(JNIEnv *env, jclass c, jbyteArray path,
		jint path_len, jbyteArray lic_version, jbyteArray series_no, jobject server_series, jobject server_type,
		jbyteArray server_ver, jbyteArray expiry_date, jbyteArray authorized_customer,
		jbyteArray authorized_user_number, jbyteArray concurrency_user_number, jbyteArray max_cpu_num,
		jbyteArray noactive_deadline, jbyteArray hardware_id, jbyteArray check_code, jbyteArray product_type,
		jbyteArray authorized_project, jbyteArray cpu_type, jbyteArray os_type, jbyteArray max_core_num,
		jbyteArray hardware_type, jbyteArray cluster_type, jbyteArray date, jobject activated, jbyteArray ssn,
		jbyteArray tnl, jbyteArray tsl)
{
	return -1;
}
