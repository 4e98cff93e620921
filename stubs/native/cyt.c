/* Stands in for the crypto part of dmrman (DrmanDLL.dll_cyt_*): cipher, hash and crypto names. */
/*
 * Each table marks its names internal (0) or external (1, from external crypto libraries).
 * An isExternal flag of 0 picks the internal names, 1 the external ones, any other value all.
 * The calls without a flag give all ciphers, the external hashes and the external cryptos.
 * Lookups answer only between dll_cyt_init and dll_cyt_deinit (null otherwise).
 */
#include <stdlib.h>
#include "stub.h"

struct name { const char *name; int ext; };

static const struct name ciphers[] = {
	{"DES_ECB", 0}, {"DES_CBC", 0}, {"DES_CFB", 0}, {"DES_OFB", 0},
	{"DESEDE_ECB", 0}, {"DESEDE_CBC", 0}, {"AES128_ECB", 0}, {"AES128_CBC", 0},
	{"AES192_CBC", 0}, {"AES256_ECB", 0}, {"AES256_CBC", 0}, {"RC4", 0},
	{"SM4_ECB", 1}, {"SM4_CBC", 1}, {NULL, 0}
};
static const struct name hashs[] = {
	{"MD5", 0}, {"SHA1", 0}, {"SHA224", 0}, {"SHA256", 0}, {"SHA384", 0}, {"SHA512", 0},
	{"SM3", 1}, {NULL, 0}
};
static const struct name cryptos[] = {
	{"builtin", 0}, {"soft_sm", 1}, {"hsm_card", 1}, {NULL, 0}
};

static int inited;

/* the names of table t whose mark fits flag */
static jobjectArray pick(JNIEnv *env, const struct name *t, int flag)
{
	const char *out[32];
	int n = 0;
	if (!inited)
		return NULL;
	for (; t->name != NULL; t++)
		if ((flag != 0 && flag != 1) || t->ext == flag)
			out[n++] = t->name;
	return stub_strarr(env, out, n);
}

JNIEXPORT jint JNICALL Java_com_norrolix_console_backup_DrmanDLL_dll_1cyt_1init(JNIEnv *env, jclass c)
{
	inited++;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_norrolix_console_backup_DrmanDLL_dll_1cyt_1deinit(JNIEnv *env, jclass c)
{
	if (inited == 0)
		return -1;
	inited--;
	return 0;
}

JNIEXPORT jobjectArray JNICALL Java_com_norrolix_console_backup_DrmanDLL_dll_1cyt_1get_1ciphers(JNIEnv *env, jclass c)
{
	return pick(env, ciphers, -1);
}

JNIEXPORT jobjectArray JNICALL Java_com_norrolix_console_backup_DrmanDLL_dll_1cyt_1get_1ciphers_1ex(JNIEnv *env, jclass c, jint flag)
{
	return pick(env, ciphers, flag);
}

JNIEXPORT jobjectArray JNICALL Java_com_norrolix_console_backup_DrmanDLL_dll_1cyt_1get_1hashs(JNIEnv *env, jclass c)
{
	return pick(env, hashs, 1);
}

JNIEXPORT jobjectArray JNICALL Java_com_norrolix_console_backup_DrmanDLL_dll_1cyt_1get_1hashs_1ex(JNIEnv *env, jclass c, jint flag)
{
	return pick(env, hashs, flag);
}

JNIEXPORT jobjectArray JNICALL Java_com_norrolix_console_backup_DrmanDLL_dll_1cyt_1get_1cryptos(JNIEnv *env, jclass c)
{
	return pick(env, cryptos, 1);
}
