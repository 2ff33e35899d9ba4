/* libUCMAP: the native half of the GIS library (cn.braverex.gridgis / cn.braverex.ucmap). */
#ifndef UCMAP_H
#define UCMAP_H

#include <jni.h>

/*
 * The licence check of MapLoader.initLayer: nonzero when the licence bytes are valid for this
 * device and package. Given by the licence stand-in (stubs/jni/licence.c).
 */
int ucmap_licence_valid(JNIEnv *env, jbyteArray licence, jobject phoneInfo, jstring packageName);

#endif
