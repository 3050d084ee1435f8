/*
 * Stand-in for the game's C++ library libcocos2dcpp (a host program that is not in this repo).
 * Each JNI entry point the Java side calls reports its name and arguments in one line, through
 * java.lang.System.out, so that a run and a test can read what the game received.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void report(JNIEnv *env, const char *name, int argc, jstring *args) {
	char line[4096];
	size_t len = (size_t) snprintf(line, sizeof line, "cocos2dcpp: %s", name);
	for (int i = 0; i < argc && len < sizeof line; i++) {
		const char *text = args[i] ? (*env)->GetStringUTFChars(env, args[i], NULL) : NULL;
		len += (size_t) snprintf(line + len, sizeof line - len, " %s", text ? text : "null");
		if (text)
			(*env)->ReleaseStringUTFChars(env, args[i], text);
	}
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_dalvetec_xiyou_xiyou_yijieLoginCallback(JNIEnv *env, jclass cls,
		jstring productCode, jstring channelId, jstring channelUserId, jstring token) {
	jstring args[] = { productCode, channelId, channelUserId, token };
	report(env, "yijieLoginCallback", 4, args);
}

JNIEXPORT void JNICALL Java_com_dalvetec_xiyou_xiyou_yijieLoginMType(JNIEnv *env, jclass cls, jstring mType) {
	jstring args[] = { mType };
	report(env, "yijieLoginMType", 1, args);
}

JNIEXPORT void JNICALL Java_com_dalvetec_xiyou_YiJieSingleManager_yijiebuyCallback(JNIEnv *env, jclass cls,
		jstring state, jstring orderNo, jstring failState) {
	jstring args[] = { state, orderNo, failState };
	report(env, "yijiebuyCallback", 3, args);
}

JNIEXPORT void JNICALL Java_com_dalvetec_xiyou_YiJieSingleManager_yijieLogoutCallback(JNIEnv *env, jclass cls) {
	report(env, "yijieLogoutCallback", 0, NULL);
}

JNIEXPORT void JNICALL Java_com_dalvetec_xiyou_cAlertDialog_cppQuit(JNIEnv *env, jclass cls) {
	report(env, "cppQuit", 0, NULL);
}

JNIEXPORT void JNICALL Java_com_dalvetec_xiyou_cAlertDialog_noticeDialogQuit(JNIEnv *env, jclass cls) {
	report(env, "noticeDialogQuit", 0, NULL);
}
