/* Stand-in for the game's native engine (libengine.so, loaded by Launcher): it answers the three
 * natives that the Java side calls. No game runs. */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_it_ralletix_sbk14_Launcher_nativeCppTargetIsDistribution(JNIEnv *env, jclass cls)
{
	return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_it_ralletix_sbk14_Launcher_nativeGetGameName(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "racing");
}

JNIEXPORT jboolean JNICALL Java_it_ralletix_sbk14_Launcher_nativeIsGLViewCreated(JNIEnv *env, jobject obj)
{
	return JNI_TRUE;
}
