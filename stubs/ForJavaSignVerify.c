/* Stand-in for the native ForJavaSignVerify library, which can't be had here: it signs and
 * verifies for real with OpenSSL's libcrypto and sets EcpmSignVerify's fields through JNI. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>
#include <openssl/pem.h>
#include <openssl/x509.h>

static char *utf(JNIEnv *env, jstring s) {
    if (!s) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static void set(JNIEnv *env, jobject obj, const char *name, const char *value, size_t n) {
    char *copy = strndup(value, n);
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "Ljava/lang/String;");
    (*env)->SetObjectField(env, obj, id, (*env)->NewStringUTF(env, copy));
    free(copy);
}

JNIEXPORT jint JNICALL Java_com_elvador_netpay_EcpmSignVerify_Sign(JNIEnv *env, jobject obj,
        jstring keyName, jstring keyPass, jstring t, jstring m, jstring d, jstring pu, jstring u) {
    jstring parts[] = {t, m, d, pu, u};
    char *path = utf(env, keyName), *pass = utf(env, keyPass), *part[5];
    FILE *f = fopen(path, "r");
    EVP_PKEY *key = f ? PEM_read_PrivateKey(f, NULL, NULL, pass) : NULL;
    if (f) fclose(f);
    free(path);
    free(pass);
    size_t size = 5;
    for (int i = 0; i < 5; i++) size += strlen(part[i] = utf(env, parts[i]));
    char *order = calloc(size, 1);
    for (int i = 0; i < 5; i++) {
        strcat(strcat(order, i ? "|" : ""), part[i]);
        free(part[i]);
    }
    EVP_MD_CTX *ctx = EVP_MD_CTX_new();
    unsigned char sig[1024], text[sizeof sig * 4 / 3 + 4];
    size_t len = sizeof sig;
    int ok = key && EVP_DigestSignInit(ctx, NULL, EVP_sha256(), NULL, key) == 1
        && EVP_DigestSign(ctx, sig, &len, (unsigned char *) order, strlen(order)) == 1;
    EVP_MD_CTX_free(ctx);
    EVP_PKEY_free(key);
    if (ok) {
        set(env, obj, "orderPackage", order, strlen(order));
        set(env, obj, "signPackage", (char *) text, EVP_EncodeBlock(text, sig, len));
    }
    free(order);
    return ok ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_elvador_netpay_EcpmSignVerify_VerSign(JNIEnv *env, jobject obj,
        jstring certName, jstring signedData) {
    static const char *names[] = {"merchantID", "terminalID", "orderNo", "date", "time", "price", "payResult"};
    static const int widths[] = {8, 15, 16, 8, 6, 12, 4};
    char *path = utf(env, certName), *data = utf(env, signedData), *colon = strchr(data, ':');
    FILE *f = fopen(path, "rb");
    X509 *cert = f ? d2i_X509_fp(f, NULL) : NULL;
    if (f) fclose(f);
    free(path);
    int ok = 0;
    if (cert && colon && colon - data == 69) {
        size_t n = strlen(colon + 1);
        unsigned char *sig = malloc(n + 1);
        int len = EVP_DecodeBlock(sig, (unsigned char *) colon + 1, n);
        for (size_t i = n; len > 0 && i > 0 && colon[i] == '='; i--) len--;
        EVP_MD_CTX *ctx = EVP_MD_CTX_new();
        ok = len > 0 && EVP_DigestVerifyInit(ctx, NULL, EVP_sha256(), NULL, X509_get0_pubkey(cert)) == 1
            && EVP_DigestVerify(ctx, sig, len, (unsigned char *) data, 69) == 1;
        EVP_MD_CTX_free(ctx);
        free(sig);
    }
    for (int i = 0, at = 0; ok && i < 7; at += widths[i++])
        set(env, obj, names[i], data + at, widths[i]);
    X509_free(cert);
    free(data);
    return ok ? 0 : -1;
}
