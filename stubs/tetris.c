/*
 * Stand-in for the native engine library "tetris" behind com.evrotia.rge.RGE and
 * com.evrotia.rge.ViewSpriteConverter. The real engine (game, GL drawing, callbacks) is not
 * rebuilt: each native method only prints one line naming the call and its arguments through
 * Java's System.out, so that test runners capture it and tests can read it.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define RGE(name) JNIEXPORT void JNICALL Java_com_evrotia_rge_RGE_##name
#define SPRITE(name) JNIEXPORT void JNICALL Java_com_evrotia_rge_ViewSpriteConverter_##name
#define B(b) ((b) ? "true" : "false")

static void say(JNIEnv *env, const char *format, ...)
{
	char line[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system,
		(*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* Copies a Java string into text, "null" for none. */
static const char *text(JNIEnv *env, jstring s, char *text, size_t size)
{
	if (s == NULL)
		return "null";
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(text, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return text;
}

/* A java.lang.Boolean as "true", "false" or "null". */
static const char *boxed(JNIEnv *env, jobject b)
{
	if (b == NULL)
		return "null";
	jmethodID value = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, b), "booleanValue", "()Z");
	return B((*env)->CallBooleanMethod(env, b, value));
}

RGE(resize)(JNIEnv *env, jclass c, jint width, jint height) { say(env, "RGE.resize %d %d", width, height); }
RGE(initOpenGL)(JNIEnv *env, jclass c) { say(env, "RGE.initOpenGL"); }
RGE(draw)(JNIEnv *env, jclass c) { say(env, "RGE.draw"); }
RGE(onResume)(JNIEnv *env, jclass c, jboolean charging) { say(env, "RGE.onResume %s", B(charging)); }
RGE(onPause)(JNIEnv *env, jclass c) { say(env, "RGE.onPause"); }
RGE(onDestroy)(JNIEnv *env, jclass c) { say(env, "RGE.onDestroy"); }
RGE(onCreate)(JNIEnv *env, jclass c) { say(env, "RGE.onCreate"); }
RGE(setLaunchNormally)(JNIEnv *env, jclass c, jboolean normally) { say(env, "RGE.setLaunchNormally %s", B(normally)); }
RGE(updateInfo)(JNIEnv *env, jclass c, jint type, jint param) { say(env, "RGE.updateInfo %d %d", type, param); }
RGE(onSensorChanged)(JNIEnv *env, jclass c, jfloat x, jfloat y) { say(env, "RGE.onSensorChanged %.3f %.3f", x, y); }
RGE(onLongPress)(JNIEnv *env, jclass c) { say(env, "RGE.onLongPress"); }
RGE(onSingleTapUp)(JNIEnv *env, jclass c, jfloat x, jfloat y) { say(env, "RGE.onSingleTapUp %.3f %.3f", x, y); }
RGE(onTouch)(JNIEnv *env, jclass c, jint type, jfloat x, jfloat y) { say(env, "RGE.onTouch %d %.3f %.3f", type, x, y); }
RGE(onShake)(JNIEnv *env, jclass c, jfloat force) { say(env, "RGE.onShake %.3f", force); }

RGE(onScroll)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat x2, jfloat y2)
{
	say(env, "RGE.onScroll %.3f %.3f %.3f %.3f", x, y, x2, y2);
}

RGE(setApkPath)(JNIEnv *env, jclass c, jstring path)
{
	char buffer[512];
	say(env, "RGE.setApkPath %s", text(env, path, buffer, sizeof buffer));
}

RGE(onStart)(JNIEnv *env, jclass c, jint curLB, jstring apkPath, jobject isSound, jobject isQuake, jobject isEx)
{
	char buffer[512];
	say(env, "RGE.onStart %d %s %s %s %s", curLB, text(env, apkPath, buffer, sizeof buffer),
		boxed(env, isSound), boxed(env, isQuake), boxed(env, isEx));
}

RGE(updateTime)(JNIEnv *env, jclass c, jboolean showDate, jstring date, jint time, jint format, jboolean isAM, jint day)
{
	char buffer[512];
	say(env, "RGE.updateTime %s %s %d %d %s %d", B(showDate), text(env, date, buffer, sizeof buffer),
		time, format, B(isAM), day);
}

SPRITE(texBitmap)(JNIEnv *env, jclass c, jobject bitmap, jfloat x, jfloat y, jint id, jint zIndex)
{
	jclass type = (*env)->GetObjectClass(env, bitmap);
	jint width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, type, "getWidth", "()I"));
	jint height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, type, "getHeight", "()I"));
	say(env, "ViewSpriteConverter.texBitmap %dx%d %.3f %.3f %d %d", width, height, x, y, id, zIndex);
}

SPRITE(clearTexBitmap)(JNIEnv *env, jclass c) { say(env, "ViewSpriteConverter.clearTexBitmap"); }
