/*
 * Stand-in for libleveldb, the native LevelDB library behind Utils.LevelDB.DB (its source is not
 * in the tree). It opens no database: a handle is the path of a world's "db" folder, held in
 * memory until close (librenderer reads the handle as that path).
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

JNIEXPORT jlong JNICALL
Java_com_talderex_isometricviewer_Utils_LevelDB_DB_nativeOpen(JNIEnv *env, jclass cls, jstring directory,
                                                               jboolean create)
{
    const char *dir = (*env)->GetStringUTFChars(env, directory, NULL);
    struct stat st;
    char *handle = NULL;

    if ((stat(dir, &st) == 0 && S_ISDIR(st.st_mode)) || (create && mkdir(dir, 0777) == 0)) {
        handle = strdup(dir);
    } else {
        jclass notFound = (*env)->FindClass(env, "com/talderex/isometricviewer/Utils/LevelDB/NotFoundException");
        (*env)->ThrowNew(env, notFound, dir);
    }
    (*env)->ReleaseStringUTFChars(env, directory, dir);
    return (jlong) (intptr_t) handle;
}

JNIEXPORT void JNICALL
Java_com_talderex_isometricviewer_Utils_LevelDB_DB_nativeClose(JNIEnv *env, jclass cls, jlong handle)
{
    free((char *) (intptr_t) handle);
}

/* No player record is stored in the stand-in: the answer is empty. */
JNIEXPORT jbyteArray JNICALL
Java_com_talderex_isometricviewer_Utils_LevelDB_DB_nativeGetPlayerFromDB(JNIEnv *env, jclass cls, jlong handle,
                                                                          jlong chunk)
{
    return (*env)->NewByteArray(env, 0);
}
