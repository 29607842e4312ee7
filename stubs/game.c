/*
 * Stand-in for the native engine libgame, which is not part of these sources.
 * It implements every native method of the classes in the build and only logs each call through
 * android.util.Log.i("NATIVE", "<method> <args>"). nativeInit also creates <internalPath>/cache,
 * the engine's download folder that EngineActivity.newsUpdate writes into.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

#define FN(cls, name) Java_com_ralsaro_engine_##cls##_##name

static void logi(JNIEnv *env, const char *fmt, ...)
{
	char buf[2048];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(buf, sizeof buf, fmt, ap);
	va_end(ap);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	if (log == NULL)
		return;
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "NATIVE");
	jstring msg = (*env)->NewStringUTF(env, buf);
	(*env)->CallStaticIntMethod(env, log, i, tag, msg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, msg);
	(*env)->DeleteLocalRef(env, log);
}

/* Copies a Java string into buf ("null" for a null reference). */
static const char *str(JNIEnv *env, jstring s, char *buf, size_t size)
{
	if (s == NULL) {
		snprintf(buf, size, "null");
		return buf;
	}
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return buf;
}

#define B(x) ((x) ? "true" : "false")
#define NOARGS(cls, name) \
	JNIEXPORT void JNICALL FN(cls, name)(JNIEnv *env, jclass c) { logi(env, #name); }
#define BOOLARG(cls, name) \
	JNIEXPORT void JNICALL FN(cls, name)(JNIEnv *env, jclass c, jboolean b) { logi(env, #name " %s", B(b)); }

/* EngineActivity */
NOARGS(EngineActivity, nativeStart)
NOARGS(EngineActivity, nativeStop)
NOARGS(EngineActivity, nativeDestroy)
NOARGS(EngineActivity, nativePlayerAuthorized)
NOARGS(EngineActivity, nativeAdVideoCached)
NOARGS(EngineActivity, nativeAdSucceeded)
NOARGS(EngineActivity, nativeAdFailed)
NOARGS(EngineActivity, nativeAdVideoShown)

JNIEXPORT void JNICALL FN(EngineActivity, nativePurchaseSucceeded)(JNIEnv *env, jclass c, jstring feature, jint type)
{
	char f[512];
	logi(env, "nativePurchaseSucceeded %s %d", str(env, feature, f, sizeof f), type);
}

JNIEXPORT void JNICALL FN(EngineActivity, nativePurchaseFailed)(JNIEnv *env, jclass c, jstring feature, jint error)
{
	char f[512];
	logi(env, "nativePurchaseFailed %s %d", str(env, feature, f, sizeof f), error);
}

JNIEXPORT void JNICALL FN(EngineActivity, nativeRestoreFailed)(JNIEnv *env, jclass c, jint code)
{
	logi(env, "nativeRestoreFailed %d", code);
}

JNIEXPORT void JNICALL FN(EngineActivity, nativeRestoreSucceeded)(JNIEnv *env, jclass c, jint type)
{
	logi(env, "nativeRestoreSucceeded %d", type);
}

JNIEXPORT void JNICALL FN(EngineActivity, nativeAddNetVar)(JNIEnv *env, jclass c, jstring key, jstring value, jstring md5)
{
	char k[512], v[512], m[512];
	logi(env, "nativeAddNetVar %s %s %s", str(env, key, k, sizeof k), str(env, value, v, sizeof v),
		str(env, md5, m, sizeof m));
}

/* GameRenderer */
JNIEXPORT void JNICALL FN(GameRenderer, nativeInit)(JNIEnv *env, jclass c, jstring source, jstring internal, jstring expansion)
{
	char s[1024], i[1024], e[1024], cache[1100];
	str(env, internal, i, sizeof i);
	snprintf(cache, sizeof cache, "%s/cache", i);
	mkdir(cache, 0700);
	logi(env, "nativeInit %s %s %s", str(env, source, s, sizeof s), i, str(env, expansion, e, sizeof e));
}

JNIEXPORT void JNICALL FN(GameRenderer, nativeResize)(JNIEnv *env, jclass c, jint w, jint h)
{
	logi(env, "nativeResize %d %d", w, h);
}

NOARGS(GameRenderer, nativeRender)
NOARGS(GameRenderer, nativeReloadGLResources)

/* GameSurfaceView */
JNIEXPORT void JNICALL FN(GameSurfaceView, nativeTouch)(JNIEnv *env, jclass c, jint id, jbyte type, jfloat x, jfloat y, jbyte taps)
{
	logi(env, "nativeTouch %d %d %.1f %.1f %d", id, type, x, y, taps);
}

JNIEXPORT void JNICALL FN(GameSurfaceView, nativeKey)(JNIEnv *env, jclass c, jboolean up, jint key)
{
	logi(env, "nativeKey %s %d", B(up), key);
}

/* SensorHandler */
JNIEXPORT void JNICALL FN(SensorHandler, nativeSensorChanged)(JNIEnv *env, jclass c, jint type, jfloat x, jfloat y, jfloat z)
{
	logi(env, "nativeSensorChanged %d %.2f %.2f %.2f", type, x, y, z);
}

/* GoogleGame */
JNIEXPORT void JNICALL FN(GoogleGame, loginDoneCallback)(JNIEnv *env, jclass c, jstring id, jstring name)
{
	char i[512], n[512];
	logi(env, "loginDoneCallback %s %s", str(env, id, i, sizeof i), str(env, name, n, sizeof n));
}

JNIEXPORT void JNICALL FN(GoogleGame, addFriendCallback)(JNIEnv *env, jclass c, jstring id, jstring name)
{
	char i[512], n[512];
	logi(env, "addFriendCallback %s %s", str(env, id, i, sizeof i), str(env, name, n, sizeof n));
}

NOARGS(GoogleGame, requestGCFriendsDoneCallback)

JNIEXPORT void JNICALL FN(GoogleGame, updateGCFScoresCallback)(JNIEnv *env, jclass c, jstring game, jstring id, jlong score, jlong rank)
{
	char g[512], i[512];
	logi(env, "updateGCFScoresCallback %s %s %lld %lld", str(env, game, g, sizeof g), str(env, id, i, sizeof i),
		(long long) score, (long long) rank);
}

JNIEXPORT void JNICALL FN(GoogleGame, updateGCSScoresCallback)(JNIEnv *env, jclass c, jstring game, jstring id, jstring name, jlong score, jlong rank)
{
	char g[512], i[512], n[512];
	logi(env, "updateGCSScoresCallback %s %s %s %lld %lld", str(env, game, g, sizeof g), str(env, id, i, sizeof i),
		str(env, name, n, sizeof n), (long long) score, (long long) rank);
}

JNIEXPORT void JNICALL FN(GoogleGame, updateGCScoresDoneCallback)(JNIEnv *env, jclass c, jstring game, jboolean friends)
{
	char g[512];
	logi(env, "updateGCScoresDoneCallback %s %s", str(env, game, g, sizeof g), B(friends));
}

/* Ad handlers */
NOARGS(AdmobHandler, initializeDone)
BOOLARG(AdmobHandler, AdFinished)
NOARGS(UnityAdsHandler, initializeDone)
BOOLARG(UnityAdsHandler, AdFinished)
NOARGS(VungleHandler, initializeDone)
BOOLARG(VungleHandler, AdFinished)
BOOLARG(AdsConsentHandler, returnConsent)

/* FacebookHandler */
NOARGS(FacebookHandler, FbDidLogin)
NOARGS(FacebookHandler, FbDidLogout)
NOARGS(FacebookHandler, FbDidNotLogin)
