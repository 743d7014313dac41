/*
 * Stand-in for the game's native library (libwlgame.so) and the voice SDK's (libGCloudVoice.so).
 * The real libraries hold the Cocos2d-x engine and its JS VM; here each native of NativeHelper
 * hands its call to the JS engine stand-in, Cocos2dxJavascriptJavaBridge.evalString.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jint eval(JNIEnv *env, const char *script) {
    jclass bridge = (*env)->FindClass(env, "org/cocos2dx/lib/Cocos2dxJavascriptJavaBridge");
    if (bridge == NULL) return 0;
    jmethodID evalString = (*env)->GetStaticMethodID(env, bridge, "evalString", "(Ljava/lang/String;)I");
    if (evalString == NULL) return 0;
    jstring js = (*env)->NewStringUTF(env, script);
    return (*env)->CallStaticIntMethod(env, bridge, evalString, js);
}

static jboolean evalJoined(JNIEnv *env, const char *fmt, jstring a, jstring b, jstring c) {
    const char *sa = a ? (*env)->GetStringUTFChars(env, a, NULL) : "";
    const char *sb = b ? (*env)->GetStringUTFChars(env, b, NULL) : "";
    const char *sc = c ? (*env)->GetStringUTFChars(env, c, NULL) : "";
    size_t size = strlen(fmt) + strlen(sa) + strlen(sb) + strlen(sc) + 1;
    char *script = malloc(size);
    snprintf(script, size, fmt, sa, sb, sc);
    jint result = eval(env, script);
    free(script);
    if (a) (*env)->ReleaseStringUTFChars(env, a, sa);
    if (b) (*env)->ReleaseStringUTFChars(env, b, sb);
    if (c) (*env)->ReleaseStringUTFChars(env, c, sc);
    return result == 1 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_pridarel_api_NativeHelper_nativeJSCallback(
        JNIEnv *env, jclass cls, jstring listener, jstring msg) {
    return evalJoined(env, "%s('%s')%s", listener, msg, NULL);
}

JNIEXPORT jboolean JNICALL Java_com_pridarel_api_NativeHelper_nativeCallJSFunction(
        JNIEnv *env, jclass cls, jstring ns, jstring function, jstring msg) {
    return evalJoined(env, "%s.%s('%s')", ns, function, msg);
}

JNIEXPORT void JNICALL Java_com_pridarel_api_NativeHelper_nativeSystemErrorDialogClickEvent(
        JNIEnv *env, jclass cls, jint clickEventType) {
    char script[96];
    snprintf(script, sizeof script, "nativeSystemErrorDialogClickEvent(%d)", (int) clickEventType);
    eval(env, script);
}
