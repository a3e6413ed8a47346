/*
 * Stand-in for the device decoder library "deezer" that RealPlayerImpl loads: it keeps one
 * stream per player (at most MAX_PLAYERS), reads the buffer file past the header written by
 * AuthHeaderBuilder and hands the bytes back unchanged as 16-bit stereo PCM through
 * onDataReceived. Positions and lengths are bytes.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <pthread.h>

#define MAX_PLAYERS 4
#define CHUNK 2048

typedef struct {
    jobject owner;  /* global ref of the RealPlayerImpl, NULL when the slot is free */
    FILE *file;     /* the buffer file, open between cStart and cStop */
    long length;    /* track length, header included */
    long header;    /* header length, 0 until read */
    long offset;    /* read offset past the header */
} Stream;

static Stream streams[MAX_PLAYERS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static Stream *find(JNIEnv *env, jobject myself) {
    for (int i = 0; i < MAX_PLAYERS; i++) {
        if (streams[i].owner && (*env)->IsSameObject(env, streams[i].owner, myself)) return &streams[i];
    }
    return NULL;
}

static void closeFile(Stream *s) {
    if (s && s->file) { fclose(s->file); s->file = NULL; }
}

JNIEXPORT jint JNICALL Java_com_garlemex_sdk_player_impl_RealPlayerImpl_cCreate(JNIEnv *env, jobject thiz, jobject myself) {
    jint id = -2;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_PLAYERS && id < 0; i++) {
        if (!streams[i].owner) {
            streams[i] = (Stream) { (*env)->NewGlobalRef(env, myself), NULL, 0, 0, 0 };
            id = i;
        }
    }
    pthread_mutex_unlock(&lock);
    return id;
}

JNIEXPORT jint JNICALL Java_com_garlemex_sdk_player_impl_RealPlayerImpl_cStart(JNIEnv *env, jobject thiz, jstring path,
        jlong trackLength, jbyteArray digestKey, jobject myself) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    pthread_mutex_lock(&lock);
    Stream *s = find(env, myself);
    int res = -1;
    if (s) {
        closeFile(s);
        s->file = fopen(p, "rb");
        s->length = trackLength;
        s->header = 0;
        s->offset = 0;
        res = s->file ? 0 : -1;
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return res;
}

JNIEXPORT jint JNICALL Java_com_garlemex_sdk_player_impl_RealPlayerImpl_cGetAudio(JNIEnv *env, jobject thiz, jobject myself,
        jlong position, jint chunkSize) {
    static char buf[64 * CHUNK];
    long want = (long) chunkSize * CHUNK, got = 0;
    if (want > (long) sizeof buf) want = sizeof buf;
    pthread_mutex_lock(&lock);
    Stream *s = find(env, myself);
    if (!s || !s->file) {
        pthread_mutex_unlock(&lock);
        return -1;
    }
    if (s->header == 0) {
        unsigned char h[4];
        clearerr(s->file);
        fseek(s->file, 0, SEEK_SET);
        if (fread(h, 1, 4, s->file) == 4) s->header = 4 + (h[3] - 10);
    }
    if (s->header > 0) {
        long left = s->length - s->header - s->offset;
        if (left <= 0) {
            pthread_mutex_unlock(&lock);
            return -1;
        }
        if (want > left) want = left;
        clearerr(s->file);
        fseek(s->file, s->header + s->offset, SEEK_SET);
        got = (long) fread(buf, 1, want, s->file);
        if (got < left) got &= ~3L;  /* whole frames only, until the end */
        s->offset += got;
    }
    jbyteArray data = got > 0 ? (*env)->NewByteArray(env, (jsize) got) : NULL;
    if (data) (*env)->SetByteArrayRegion(env, data, 0, (jsize) got, (const jbyte *) buf);
    pthread_mutex_unlock(&lock);
    if (!data) return 0;
    jclass cls = (*env)->GetObjectClass(env, myself);
    jmethodID onData = (*env)->GetMethodID(env, cls, "onDataReceived", "([BIIJ)V");
    (*env)->CallVoidMethod(env, myself, onData, data, 0, (jint) got, position);
    (*env)->DeleteLocalRef(env, data);
    (*env)->DeleteLocalRef(env, cls);
    return (jint) got;
}

JNIEXPORT void JNICALL Java_com_garlemex_sdk_player_impl_RealPlayerImpl_cStop(JNIEnv *env, jobject thiz, jobject myself) {
    pthread_mutex_lock(&lock);
    closeFile(find(env, myself));
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jlong JNICALL Java_com_garlemex_sdk_player_impl_RealPlayerImpl_cSeek(JNIEnv *env, jobject thiz, jobject myself,
        jlong pos) {
    jlong res = -1;
    pthread_mutex_lock(&lock);
    Stream *s = find(env, myself);
    if (s && s->file && pos >= 0 && (s->header == 0 || pos <= s->length - s->header)) {
        s->offset = (long) pos & ~3L;
        res = s->offset;
    }
    pthread_mutex_unlock(&lock);
    return res;
}

JNIEXPORT void JNICALL Java_com_garlemex_sdk_player_impl_RealPlayerImpl_cRelease(JNIEnv *env, jobject thiz, jobject myself) {
    pthread_mutex_lock(&lock);
    Stream *s = find(env, myself);
    if (s) {
        closeFile(s);
        (*env)->DeleteGlobalRef(env, s->owner);
        s->owner = NULL;
    }
    pthread_mutex_unlock(&lock);
}
