/*
 * Stand-in for the licence part of libUCMAP (DataProvider.checkSN0 and getSN, and the check inside
 * MapLoader.initLayer). The real check and its key format are not available, so this stand-in
 * accepts no licence at all: every check refuses. getSN gives the device's machine code, which the
 * licence dialog shows.
 */
#include <stdio.h>
#include <string.h>

#include "ucmap.h"

int ucmap_licence_valid(JNIEnv *env, jbyteArray licence, jobject phoneInfo, jstring packageName)
{
	(void) env; (void) licence; (void) phoneInfo; (void) packageName;
	return 0;
}

JNIEXPORT jboolean JNICALL Java_cn_braverex_gridgis_geodatabase_DataProvider_checkSN0(JNIEnv *env, jclass cls,
		jbyteArray sn, jobject phoneInfo, jstring packageName, jint mode)
{
	(void) cls; (void) mode;
	return ucmap_licence_valid(env, sn, phoneInfo, packageName) ? JNI_TRUE : JNI_FALSE;
}

/* Feeds the UTF-8 bytes of a Java string into a 64-bit FNV-1a hash. */
static unsigned long long hash_string(JNIEnv *env, jstring s, unsigned long long h)
{
	if (s == NULL)
		return h;
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	for (const char *c = chars; *c; c++)
		h = (h ^ (unsigned char) *c) * 1099511628211ULL;
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return h;
}

/*
 * The machine code: 16 hex digits hashed from the phone's device id (empty when the phone does not
 * give one) and the package name.
 */
JNIEXPORT jstring JNICALL Java_cn_braverex_gridgis_geodatabase_DataProvider_getSN(JNIEnv *env, jclass cls,
		jobject phoneInfo, jstring packageName)
{
	(void) cls;
	jstring deviceId = NULL;
	if (phoneInfo != NULL)
	{
		jclass tm = (*env)->GetObjectClass(env, phoneInfo);
		jmethodID getDeviceId = (*env)->GetMethodID(env, tm, "getDeviceId", "()Ljava/lang/String;");
		if (getDeviceId != NULL)
			deviceId = (jstring) (*env)->CallObjectMethod(env, phoneInfo, getDeviceId);
		if ((*env)->ExceptionCheck(env))
		{
			(*env)->ExceptionClear(env);
			deviceId = NULL;
		}
	}
	unsigned long long h = hash_string(env, deviceId, 14695981039346656037ULL);
	h = hash_string(env, packageName, h);
	char code[17];
	snprintf(code, sizeof code, "%016llX", h);
	return (*env)->NewStringUTF(env, code);
}
