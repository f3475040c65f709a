/*
 * Stand-in for the app's missing libsecret.so.
 * Implements com.prisator.connect.utils.AESUtils.encrypt/decrypt by calling back into
 * javax.crypto through JNI: AES/ECB/PKCS5Padding. As the app's callers pass them, the first
 * argument is the key and the second the content.
 * Key handling: a key of 16, 24 or 32 bytes is used as is (AES-128/192/256);
 * any other length is cut or zero-padded to 16 bytes (AES-128).
 * On a null argument or any Java exception (bad padding, wrong key...) the exception is
 * cleared and NULL is returned, as a native helper typically would.
 */
#include <jni.h>
#include <string.h>

#define ENCRYPT_MODE 1 /* javax.crypto.Cipher.ENCRYPT_MODE */
#define DECRYPT_MODE 2 /* javax.crypto.Cipher.DECRYPT_MODE */

static jbyteArray aes(JNIEnv *env, jbyteArray content, jbyteArray key, jint mode) {
    jbyte raw[32];
    jsize klen, use;
    jbyteArray keyBytes, out;
    jclass specCls, cipherCls;
    jmethodID specInit, getInstance, init, doFinal;
    jobject spec, cipher;

    if (content == NULL || key == NULL) return NULL;

    klen = (*env)->GetArrayLength(env, key);
    use = (klen == 16 || klen == 24 || klen == 32) ? klen : 16;
    memset(raw, 0, sizeof raw);
    (*env)->GetByteArrayRegion(env, key, 0, klen < use ? klen : use, raw);
    keyBytes = (*env)->NewByteArray(env, use);
    if (keyBytes == NULL) goto fail;
    (*env)->SetByteArrayRegion(env, keyBytes, 0, use, raw);

    specCls = (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec");
    if (specCls == NULL) goto fail;
    specInit = (*env)->GetMethodID(env, specCls, "<init>", "([BLjava/lang/String;)V");
    if (specInit == NULL) goto fail;
    spec = (*env)->NewObject(env, specCls, specInit, keyBytes, (*env)->NewStringUTF(env, "AES"));
    if (spec == NULL || (*env)->ExceptionCheck(env)) goto fail;

    cipherCls = (*env)->FindClass(env, "javax/crypto/Cipher");
    if (cipherCls == NULL) goto fail;
    getInstance = (*env)->GetStaticMethodID(env, cipherCls, "getInstance",
                                            "(Ljava/lang/String;)Ljavax/crypto/Cipher;");
    init = (*env)->GetMethodID(env, cipherCls, "init", "(ILjava/security/Key;)V");
    doFinal = (*env)->GetMethodID(env, cipherCls, "doFinal", "([B)[B");
    if (getInstance == NULL || init == NULL || doFinal == NULL) goto fail;

    cipher = (*env)->CallStaticObjectMethod(env, cipherCls, getInstance,
                                            (*env)->NewStringUTF(env, "AES/ECB/PKCS5Padding"));
    if (cipher == NULL || (*env)->ExceptionCheck(env)) goto fail;
    (*env)->CallVoidMethod(env, cipher, init, mode, spec);
    if ((*env)->ExceptionCheck(env)) goto fail;
    out = (jbyteArray) (*env)->CallObjectMethod(env, cipher, doFinal, content);
    if ((*env)->ExceptionCheck(env)) goto fail;
    return out;

fail:
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    return NULL;
}

JNIEXPORT jbyteArray JNICALL
Java_com_prisator_connect_utils_AESUtils_encrypt(JNIEnv *env, jclass cls, jbyteArray key, jbyteArray content) {
    (void) cls;
    return aes(env, content, key, ENCRYPT_MODE);
}

JNIEXPORT jbyteArray JNICALL
Java_com_prisator_connect_utils_AESUtils_decrypt(JNIEnv *env, jclass cls, jbyteArray key, jbyteArray content) {
    (void) cls;
    return aes(env, content, key, DECRYPT_MODE);
}
