/*
 * Stand-in for the native handwriting engine library (libvoim) that com.myscript.im.NativeLibrary
 * binds through JNI. The engine itself is not available here: every native method of NativeLibrary
 * is answered by the static method of the same name and signature in com.myscript.im.NativeHost
 * (stubs/com/myscript/im/NativeHost.java), which keeps the handles and calls back through
 * NativeEventListenerStub. Built by the pom into target/native/libvoim.so.
 */
#include <jni.h>

static jclass host(JNIEnv *env)
{
    static jclass cls = NULL;
    if (cls == NULL) {
        jclass local = (*env)->FindClass(env, "com/myscript/im/NativeHost");
        if (local == NULL)
            return NULL;
        cls = (jclass) (*env)->NewGlobalRef(env, local);
        (*env)->DeleteLocalRef(env, local);
    }
    return cls;
}

static jmethodID method(JNIEnv *env, const char *name, const char *signature)
{
    jclass cls = host(env);
    return cls == NULL ? NULL : (*env)->GetStaticMethodID(env, cls, name, signature);
}

JNIEXPORT jboolean JNICALL Java_com_myscript_im_NativeLibrary_addString(JNIEnv *env, jclass cls, jlong engine, jlong recognizer, jstring string)
{
    jmethodID m = method(env, "addString", "(JJLjava/lang/String;)Z");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticBooleanMethod(env, host(env), m, engine, recognizer, string);
}

JNIEXPORT jboolean JNICALL Java_com_myscript_im_NativeLibrary_addStroke(JNIEnv *env, jclass cls, jlong engine, jlong recognizer, jfloatArray points)
{
    jmethodID m = method(env, "addStroke", "(JJ[F)Z");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticBooleanMethod(env, host(env), m, engine, recognizer, points);
}

JNIEXPORT jboolean JNICALL Java_com_myscript_im_NativeLibrary_addWordsToDictionary(JNIEnv *env, jclass cls, jlong engine, jlong dictionary, jcharArray words, jint length)
{
    jmethodID m = method(env, "addWordsToDictionary", "(JJ[CI)Z");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticBooleanMethod(env, host(env), m, engine, dictionary, words, length);
}

JNIEXPORT jboolean JNICALL Java_com_myscript_im_NativeLibrary_cancel(JNIEnv *env, jclass cls, jlong engine, jlong recognizer)
{
    jmethodID m = method(env, "cancel", "(JJ)Z");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticBooleanMethod(env, host(env), m, engine, recognizer);
}

JNIEXPORT jboolean JNICALL Java_com_myscript_im_NativeLibrary_commit(JNIEnv *env, jclass cls, jlong engine, jlong recognizer)
{
    jmethodID m = method(env, "commit", "(JJ)Z");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticBooleanMethod(env, host(env), m, engine, recognizer);
}

JNIEXPORT jlong JNICALL Java_com_myscript_im_NativeLibrary_createDictionary(JNIEnv *env, jclass cls, jlong engine)
{
    jmethodID m = method(env, "createDictionary", "(J)J");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticLongMethod(env, host(env), m, engine);
}

JNIEXPORT jlong JNICALL Java_com_myscript_im_NativeLibrary_createEngine(JNIEnv *env, jclass cls, jbyteArray certificate, jstring library, jstring properties)
{
    jmethodID m = method(env, "createEngine", "([BLjava/lang/String;Ljava/lang/String;)J");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticLongMethod(env, host(env), m, certificate, library, properties);
}

JNIEXPORT jlong JNICALL Java_com_myscript_im_NativeLibrary_createLanguageManager(JNIEnv *env, jclass cls, jlong engine, jstring path, jstring options)
{
    jmethodID m = method(env, "createLanguageManager", "(JLjava/lang/String;Ljava/lang/String;)J");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticLongMethod(env, host(env), m, engine, path, options);
}

JNIEXPORT jlong JNICALL Java_com_myscript_im_NativeLibrary_createRecognizer(JNIEnv *env, jclass cls, jlong engine, jlong languageManager, jstring languageName, jstring modeName)
{
    jmethodID m = method(env, "createRecognizer", "(JJLjava/lang/String;Ljava/lang/String;)J");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticLongMethod(env, host(env), m, engine, languageManager, languageName, modeName);
}

JNIEXPORT jboolean JNICALL Java_com_myscript_im_NativeLibrary_destroyDictionary(JNIEnv *env, jclass cls, jlong engine, jlong dictionary)
{
    jmethodID m = method(env, "destroyDictionary", "(JJ)Z");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticBooleanMethod(env, host(env), m, engine, dictionary);
}

JNIEXPORT void JNICALL Java_com_myscript_im_NativeLibrary_destroyEngine(JNIEnv *env, jclass cls, jlong engine)
{
    jmethodID m = method(env, "destroyEngine", "(J)V");
    if (m == NULL)
        return;
    (*env)->CallStaticVoidMethod(env, host(env), m, engine);
}

JNIEXPORT jboolean JNICALL Java_com_myscript_im_NativeLibrary_destroyEventListenerStub(JNIEnv *env, jclass cls, jobject stub)
{
    jmethodID m = method(env, "destroyEventListenerStub", "(Lcom/myscript/im/NativeEventListenerStub;)Z");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticBooleanMethod(env, host(env), m, stub);
}

JNIEXPORT jboolean JNICALL Java_com_myscript_im_NativeLibrary_destroyLanguage(JNIEnv *env, jclass cls, jlong engine, jlong language)
{
    jmethodID m = method(env, "destroyLanguage", "(JJ)Z");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticBooleanMethod(env, host(env), m, engine, language);
}

JNIEXPORT jboolean JNICALL Java_com_myscript_im_NativeLibrary_destroyLanguageManager(JNIEnv *env, jclass cls, jlong engine, jlong languageManager)
{
    jmethodID m = method(env, "destroyLanguageManager", "(JJ)Z");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticBooleanMethod(env, host(env), m, engine, languageManager);
}

JNIEXPORT jboolean JNICALL Java_com_myscript_im_NativeLibrary_destroyRecognizer(JNIEnv *env, jclass cls, jlong engine, jlong recognizer)
{
    jmethodID m = method(env, "destroyRecognizer", "(JJ)Z");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticBooleanMethod(env, host(env), m, engine, recognizer);
}

JNIEXPORT jboolean JNICALL Java_com_myscript_im_NativeLibrary_destroyResult(JNIEnv *env, jclass cls, jlong engine, jlong result)
{
    jmethodID m = method(env, "destroyResult", "(JJ)Z");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticBooleanMethod(env, host(env), m, engine, result);
}

JNIEXPORT jboolean JNICALL Java_com_myscript_im_NativeLibrary_flowSync(JNIEnv *env, jclass cls, jlong engine, jlong recognizer, jint flow)
{
    jmethodID m = method(env, "flowSync", "(JJI)Z");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticBooleanMethod(env, host(env), m, engine, recognizer, flow);
}

JNIEXPORT jint JNICALL Java_com_myscript_im_NativeLibrary_getError(JNIEnv *env, jclass cls, jlong engine)
{
    jmethodID m = method(env, "getError", "(J)I");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticIntMethod(env, host(env), m, engine);
}

JNIEXPORT jint JNICALL Java_com_myscript_im_NativeLibrary_getItemCandidateCompletedOffset(JNIEnv *env, jclass cls, jlong engine, jlong result, jint index, jint which)
{
    jmethodID m = method(env, "getItemCandidateCompletedOffset", "(JJII)I");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticIntMethod(env, host(env), m, engine, result, index, which);
}

JNIEXPORT jint JNICALL Java_com_myscript_im_NativeLibrary_getItemCandidateCount(JNIEnv *env, jclass cls, jlong engine, jlong result, jint index)
{
    jmethodID m = method(env, "getItemCandidateCount", "(JJI)I");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticIntMethod(env, host(env), m, engine, result, index);
}

JNIEXPORT jstring JNICALL Java_com_myscript_im_NativeLibrary_getItemCandidateLabel(JNIEnv *env, jclass cls, jlong engine, jlong result, jint index, jint which)
{
    jmethodID m = method(env, "getItemCandidateLabel", "(JJII)Ljava/lang/String;");
    if (m == NULL)
        return NULL;
    return (jstring) (*env)->CallStaticObjectMethod(env, host(env), m, engine, result, index, which);
}

JNIEXPORT jint JNICALL Java_com_myscript_im_NativeLibrary_getItemCandidatePredictedOffset(JNIEnv *env, jclass cls, jlong engine, jlong result, jint index, jint which)
{
    jmethodID m = method(env, "getItemCandidatePredictedOffset", "(JJII)I");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticIntMethod(env, host(env), m, engine, result, index, which);
}

JNIEXPORT jfloat JNICALL Java_com_myscript_im_NativeLibrary_getItemCandidateScore(JNIEnv *env, jclass cls, jlong engine, jlong result, jint index, jint which)
{
    jmethodID m = method(env, "getItemCandidateScore", "(JJII)F");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticFloatMethod(env, host(env), m, engine, result, index, which);
}

JNIEXPORT jint JNICALL Java_com_myscript_im_NativeLibrary_getItemCount(JNIEnv *env, jclass cls, jlong engine, jlong result)
{
    jmethodID m = method(env, "getItemCount", "(JJ)I");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticIntMethod(env, host(env), m, engine, result);
}

JNIEXPORT jint JNICALL Java_com_myscript_im_NativeLibrary_getItemInkElementCount(JNIEnv *env, jclass cls, jlong engine, jlong result, jint index)
{
    jmethodID m = method(env, "getItemInkElementCount", "(JJI)I");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticIntMethod(env, host(env), m, engine, result, index);
}

JNIEXPORT jint JNICALL Java_com_myscript_im_NativeLibrary_getItemInkElementFirstPoint(JNIEnv *env, jclass cls, jlong engine, jlong result, jint index, jint inkElement)
{
    jmethodID m = method(env, "getItemInkElementFirstPoint", "(JJII)I");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticIntMethod(env, host(env), m, engine, result, index, inkElement);
}

JNIEXPORT jint JNICALL Java_com_myscript_im_NativeLibrary_getItemInkElementFirstStroke(JNIEnv *env, jclass cls, jlong engine, jlong result, jint index, jint inkElement)
{
    jmethodID m = method(env, "getItemInkElementFirstStroke", "(JJII)I");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticIntMethod(env, host(env), m, engine, result, index, inkElement);
}

JNIEXPORT jint JNICALL Java_com_myscript_im_NativeLibrary_getItemInkElementLastPoint(JNIEnv *env, jclass cls, jlong engine, jlong result, jint index, jint inkElement)
{
    jmethodID m = method(env, "getItemInkElementLastPoint", "(JJII)I");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticIntMethod(env, host(env), m, engine, result, index, inkElement);
}

JNIEXPORT jint JNICALL Java_com_myscript_im_NativeLibrary_getItemInkElementLastStroke(JNIEnv *env, jclass cls, jlong engine, jlong result, jint index, jint inkElement)
{
    jmethodID m = method(env, "getItemInkElementLastStroke", "(JJII)I");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticIntMethod(env, host(env), m, engine, result, index, inkElement);
}

JNIEXPORT jlong JNICALL Java_com_myscript_im_NativeLibrary_getLanguage(JNIEnv *env, jclass cls, jlong engine, jlong languageManager, jstring name)
{
    jmethodID m = method(env, "getLanguage", "(JJLjava/lang/String;)J");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticLongMethod(env, host(env), m, engine, languageManager, name);
}

JNIEXPORT jstring JNICALL Java_com_myscript_im_NativeLibrary_getLanguageAttribute(JNIEnv *env, jclass cls, jlong engine, jlong language, jstring name)
{
    jmethodID m = method(env, "getLanguageAttribute", "(JJLjava/lang/String;)Ljava/lang/String;");
    if (m == NULL)
        return NULL;
    return (jstring) (*env)->CallStaticObjectMethod(env, host(env), m, engine, language, name);
}

JNIEXPORT jint JNICALL Java_com_myscript_im_NativeLibrary_getLanguageCount(JNIEnv *env, jclass cls, jlong engine, jlong languageManager)
{
    jmethodID m = method(env, "getLanguageCount", "(JJ)I");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticIntMethod(env, host(env), m, engine, languageManager);
}

JNIEXPORT jstring JNICALL Java_com_myscript_im_NativeLibrary_getLanguageFileName(JNIEnv *env, jclass cls, jlong engine, jlong language)
{
    jmethodID m = method(env, "getLanguageFileName", "(JJ)Ljava/lang/String;");
    if (m == NULL)
        return NULL;
    return (jstring) (*env)->CallStaticObjectMethod(env, host(env), m, engine, language);
}

JNIEXPORT jstring JNICALL Java_com_myscript_im_NativeLibrary_getLanguageModeAttribute(JNIEnv *env, jclass cls, jlong engine, jlong language, jint mode, jstring name)
{
    jmethodID m = method(env, "getLanguageModeAttribute", "(JJILjava/lang/String;)Ljava/lang/String;");
    if (m == NULL)
        return NULL;
    return (jstring) (*env)->CallStaticObjectMethod(env, host(env), m, engine, language, mode, name);
}

JNIEXPORT jint JNICALL Java_com_myscript_im_NativeLibrary_getLanguageModeCount(JNIEnv *env, jclass cls, jlong engine, jlong language)
{
    jmethodID m = method(env, "getLanguageModeCount", "(JJ)I");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticIntMethod(env, host(env), m, engine, language);
}

JNIEXPORT jint JNICALL Java_com_myscript_im_NativeLibrary_getLanguageModeInputType(JNIEnv *env, jclass cls, jlong engine, jlong language, jint mode)
{
    jmethodID m = method(env, "getLanguageModeInputType", "(JJI)I");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticIntMethod(env, host(env), m, engine, language, mode);
}

JNIEXPORT jstring JNICALL Java_com_myscript_im_NativeLibrary_getLanguageModeNameAt(JNIEnv *env, jclass cls, jlong engine, jlong language, jint mode)
{
    jmethodID m = method(env, "getLanguageModeNameAt", "(JJI)Ljava/lang/String;");
    if (m == NULL)
        return NULL;
    return (jstring) (*env)->CallStaticObjectMethod(env, host(env), m, engine, language, mode);
}

JNIEXPORT jint JNICALL Java_com_myscript_im_NativeLibrary_getLanguageModeResultItemType(JNIEnv *env, jclass cls, jlong engine, jlong language, jint mode)
{
    jmethodID m = method(env, "getLanguageModeResultItemType", "(JJI)I");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticIntMethod(env, host(env), m, engine, language, mode);
}

JNIEXPORT jstring JNICALL Java_com_myscript_im_NativeLibrary_getLanguageName(JNIEnv *env, jclass cls, jlong engine, jlong language)
{
    jmethodID m = method(env, "getLanguageName", "(JJ)Ljava/lang/String;");
    if (m == NULL)
        return NULL;
    return (jstring) (*env)->CallStaticObjectMethod(env, host(env), m, engine, language);
}

JNIEXPORT jstring JNICALL Java_com_myscript_im_NativeLibrary_getLanguageNameAt(JNIEnv *env, jclass cls, jlong engine, jlong languageManager, jint index)
{
    jmethodID m = method(env, "getLanguageNameAt", "(JJI)Ljava/lang/String;");
    if (m == NULL)
        return NULL;
    return (jstring) (*env)->CallStaticObjectMethod(env, host(env), m, engine, languageManager, index);
}

JNIEXPORT jlong JNICALL Java_com_myscript_im_NativeLibrary_getMyScriptEngine(JNIEnv *env, jclass cls, jlong engine)
{
    jmethodID m = method(env, "getMyScriptEngine", "(J)J");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticLongMethod(env, host(env), m, engine);
}

JNIEXPORT jlong JNICALL Java_com_myscript_im_NativeLibrary_getMyScriptTextResult(JNIEnv *env, jclass cls, jlong engine, jlong result)
{
    jmethodID m = method(env, "getMyScriptTextResult", "(JJ)J");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticLongMethod(env, host(env), m, engine, result);
}

JNIEXPORT jlong JNICALL Java_com_myscript_im_NativeLibrary_getResult(JNIEnv *env, jclass cls, jlong engine, jlong recognizer, jboolean copy, jboolean flush)
{
    jmethodID m = method(env, "getResult", "(JJZZ)J");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticLongMethod(env, host(env), m, engine, recognizer, copy, flush);
}

JNIEXPORT jboolean JNICALL Java_com_myscript_im_NativeLibrary_initEventListenerStub(JNIEnv *env, jclass cls, jobject stub)
{
    jmethodID m = method(env, "initEventListenerStub", "(Lcom/myscript/im/NativeEventListenerStub;)Z");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticBooleanMethod(env, host(env), m, stub);
}

JNIEXPORT jint JNICALL Java_com_myscript_im_NativeLibrary_isLanguageModeUsingUserDictionary(JNIEnv *env, jclass cls, jlong engine, jlong language, jint mode)
{
    jmethodID m = method(env, "isLanguageModeUsingUserDictionary", "(JJI)I");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticIntMethod(env, host(env), m, engine, language, mode);
}

JNIEXPORT jint JNICALL Java_com_myscript_im_NativeLibrary_isResultIntermediate(JNIEnv *env, jclass cls, jlong engine, jlong result)
{
    jmethodID m = method(env, "isResultIntermediate", "(JJ)I");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticIntMethod(env, host(env), m, engine, result);
}

JNIEXPORT jboolean JNICALL Java_com_myscript_im_NativeLibrary_newInputItem(JNIEnv *env, jclass cls, jlong engine, jlong recognizer)
{
    jmethodID m = method(env, "newInputItem", "(JJ)Z");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticBooleanMethod(env, host(env), m, engine, recognizer);
}

JNIEXPORT jboolean JNICALL Java_com_myscript_im_NativeLibrary_refreshLanguageList(JNIEnv *env, jclass cls, jlong engine, jlong languageManager)
{
    jmethodID m = method(env, "refreshLanguageList", "(JJ)Z");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticBooleanMethod(env, host(env), m, engine, languageManager);
}

JNIEXPORT jboolean JNICALL Java_com_myscript_im_NativeLibrary_setMode(JNIEnv *env, jclass cls, jlong engine, jlong recognizer, jstring languageName, jstring modeName)
{
    jmethodID m = method(env, "setMode", "(JJLjava/lang/String;Ljava/lang/String;)Z");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticBooleanMethod(env, host(env), m, engine, recognizer, languageName, modeName);
}

JNIEXPORT jboolean JNICALL Java_com_myscript_im_NativeLibrary_setNotificationCallback(JNIEnv *env, jclass cls, jlong engine, jlong recognizer, jlong callback, jlong userParameter)
{
    jmethodID m = method(env, "setNotificationCallback", "(JJJJ)Z");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticBooleanMethod(env, host(env), m, engine, recognizer, callback, userParameter);
}

JNIEXPORT jboolean JNICALL Java_com_myscript_im_NativeLibrary_setPositionAndScaleIndicator(JNIEnv *env, jclass cls, jlong engine, jlong recognizer, jfloat x, jfloat y, jfloat scale)
{
    jmethodID m = method(env, "setPositionAndScaleIndicator", "(JJFFF)Z");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticBooleanMethod(env, host(env), m, engine, recognizer, x, y, scale);
}

JNIEXPORT jboolean JNICALL Java_com_myscript_im_NativeLibrary_setUserDictionary(JNIEnv *env, jclass cls, jlong engine, jlong recognizer, jlong dictionary)
{
    jmethodID m = method(env, "setUserDictionary", "(JJJ)Z");
    if (m == NULL)
        return 0;
    return (*env)->CallStaticBooleanMethod(env, host(env), m, engine, recognizer, dictionary);
}
