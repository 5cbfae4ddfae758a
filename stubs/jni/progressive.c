/*
 * Stand-in for libProgressive.so, the native library behind pocketphoto.JNILIB (not in the tree):
 * isProgressive(path) reads the JPEG markers up to the first frame header.
 * Returns 0 for a baseline (sequential) JPEG, -3 for a progressive one (the app re-encodes it),
 * -1 when the file cannot be read, -2 when it is not a JPEG or has no frame header.
 */
#include <jni.h>
#include <stdio.h>

static int scan(FILE *f)
{
    int c;
    if (fgetc(f) != 0xFF || fgetc(f) != 0xD8)
        return -2;
    for (;;) {
        c = fgetc(f);
        if (c == EOF)
            return -2;
        if (c != 0xFF)
            continue;
        do {
            c = fgetc(f);
        } while (c == 0xFF);
        if (c == EOF || c == 0xD9 || c == 0xDA)
            return -2;
        if (c == 0x00 || c == 0x01 || (c >= 0xD0 && c <= 0xD7))
            continue;
        /* frame headers SOF0..SOF15 (C4 DHT, C8 JPG and CC DAC are not frames) */
        if (c >= 0xC0 && c <= 0xCF && c != 0xC4 && c != 0xC8 && c != 0xCC)
            return (c == 0xC2 || c == 0xC6 || c == 0xCA || c == 0xCE) ? -3 : 0;
        int hi = fgetc(f), lo = fgetc(f);
        if (lo == EOF || fseek(f, ((hi << 8) | lo) - 2, SEEK_CUR) != 0)
            return -2;
    }
}

JNIEXPORT jint JNICALL Java_com_lge_media_lgpocketphoto_pocketphoto_JNILIB_isProgressive(JNIEnv *env, jobject self, jstring path)
{
    const char *name;
    FILE *f;
    int result;
    if (path == NULL)
        return -1;
    name = (*env)->GetStringUTFChars(env, path, NULL);
    f = name == NULL ? NULL : fopen(name, "rb");
    if (name != NULL)
        (*env)->ReleaseStringUTFChars(env, path, name);
    if (f == NULL)
        return -1;
    result = scan(f);
    fclose(f);
    return result;
}
