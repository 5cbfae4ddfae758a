/*
 * getCode ignores its argument and always returns "en".
 */
package com.lge.media.lgpocketphoto.utill;

public class LocaleStrUtill {

    public static String getCode(String strLanguage) {
        String language = "en";//default
        return language;
    }
}
