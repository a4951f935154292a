/*
 * Stand-in for the game's native audio engine, the C++ library "deal", which renders the game's
 * sound and is not rebuilt here. It holds the five JNI functions of Audio's native methods: it
 * reads the device's output settings back through Audio, keeps whether rendering is paused, and
 * answers the hello check with one line that gives what it holds. It prints nothing, because
 * native writes to stdout would corrupt the test runner's channel.
 */
#include <jni.h>
#include <stdio.h>

static char mSampleRate[32] = "null";
static char mFramesPerBuffer[32] = "null";
static int mLowLatency = 0;
static int mRenderingPaused = 0;

/* Copies the Java string that a static method of Audio answers, or "null" */
static void KeepString(JNIEnv *env, jclass clazz, const char *method, char *dest, size_t size)
{
    jmethodID id = (*env)->GetStaticMethodID(env, clazz, method, "()Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, clazz, id);
    if(value == NULL)
    {
        snprintf(dest, size, "null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(dest, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    (*env)->DeleteLocalRef(env, value);
}

JNIEXPORT void JNICALL Java_com_ObtaRel_DeAL_Audio_resetClientThread(JNIEnv *env, jclass clazz)
{
}

JNIEXPORT void JNICALL Java_com_ObtaRel_DeAL_Audio_tryGettingLowLevelAudioParams(JNIEnv *env, jclass clazz)
{
    jmethodID lowLatency = (*env)->GetStaticMethodID(env, clazz, "ImplementsAudioLowLatency", "()Z");
    mLowLatency = (*env)->CallStaticBooleanMethod(env, clazz, lowLatency);
    KeepString(env, clazz, "getNativeSampleRate", mSampleRate, sizeof(mSampleRate));
    KeepString(env, clazz, "getFramesPerBuffer", mFramesPerBuffer, sizeof(mFramesPerBuffer));
}

JNIEXPORT void JNICALL Java_com_ObtaRel_DeAL_Audio_pauseRendering(JNIEnv *env, jclass clazz)
{
    mRenderingPaused = 1;
}

JNIEXPORT void JNICALL Java_com_ObtaRel_DeAL_Audio_unpauseRendering(JNIEnv *env, jclass clazz)
{
    mRenderingPaused = 0;
}

JNIEXPORT jstring JNICALL Java_com_ObtaRel_DeAL_Audio_audioSaysHelloJNI(JNIEnv *env, jobject thiz)
{
    jclass clazz = (*env)->GetObjectClass(env, thiz);
    jmethodID called = (*env)->GetStaticMethodID(env, clazz, "audioCalledFromNDK", "()Z");
    jboolean javaAnswer = (*env)->CallStaticBooleanMethod(env, clazz, called);
    char line[256];
    snprintf(line, sizeof(line),
             "Hello from JNI: Java answered %s; sample rate %s; frames per buffer %s; low latency %s; rendering paused %s",
             javaAnswer ? "true" : "false", mSampleRate, mFramesPerBuffer,
             mLowLatency ? "true" : "false", mRenderingPaused ? "true" : "false");
    return (*env)->NewStringUTF(env, line);
}
