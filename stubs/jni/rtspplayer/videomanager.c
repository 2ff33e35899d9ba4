/*
 * Stand-in for the RTSP player's native library libvideomanagerN (N = 7, 8, 9, 11, 14), the one
 * calnora.mc.medialib.RtspPlayerVN binds to; the vendor's player is not available. It keeps the
 * player's state only: Init readies it (the surface is not drawn on, and the host may give none),
 * PlayAVIFile accepts an rtsp:// address once the player is initialised, Stop ends playback. No
 * stream is fetched, decoded or drawn.
 * Built once per N with -DPLAYER=RtspPlayerVN.
 */
#include <jni.h>
#include <string.h>

#define JNI_NAME2(cls, method) Java_calnora_mc_medialib_##cls##_##method
#define JNI_NAME(cls, method) JNI_NAME2(cls, method)

static int initialised = 0;
static int playing = 0;

JNIEXPORT jint JNICALL JNI_NAME(PLAYER, Init)(JNIEnv *env, jobject self, jobject surface)
{
	initialised = 1;
	return 0;
}

JNIEXPORT jint JNICALL JNI_NAME(PLAYER, Stop)(JNIEnv *env, jobject self)
{
	playing = 0;
	return 0;
}

JNIEXPORT jint JNICALL JNI_NAME(PLAYER, PlayAVIFile)(JNIEnv *env, jobject self, jstring url)
{
	const char *address;

	if (!initialised || url == NULL)
		return -1;
	address = (*env)->GetStringUTFChars(env, url, NULL);
	playing = strncmp(address, "rtsp://", 7) == 0 && address[7] != '\0';
	(*env)->ReleaseStringUTFChars(env, url, address);
	return playing ? 0 : -1;
}
