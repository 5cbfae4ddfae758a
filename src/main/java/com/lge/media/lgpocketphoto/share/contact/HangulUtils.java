package com.lge.media.lgpocketphoto.share.contact;

/**
 * Korean initial-sound (chosung) search: a keyword may give a syllable by its initial consonant,
 * so "ㅎㄱ" or "홍ㄱ" find "홍길동".
 */
public class HangulUtils {
    private static final char HANGUL_BEGIN = 0xAC00;
    private static final char HANGUL_END = 0xD7A3;
    private static final char[] INITIAL_SOUNDS = {'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ', 'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ',
            'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'};

    private HangulUtils() {
    }

    static boolean isInitialSound(char c) {
        return c >= 'ㄱ' && c <= 'ㅎ' && new String(INITIAL_SOUNDS).indexOf(c) >= 0;
    }

    static char getInitialSound(char c) {
        return c >= HANGUL_BEGIN && c <= HANGUL_END ? INITIAL_SOUNDS[(c - HANGUL_BEGIN) / 588] : c;
    }

    private static boolean matches(char keyword, char value) {
        return keyword == value || (isInitialSound(keyword) && getInitialSound(value) == keyword);
    }

    /**
     * @return value with the syllables the keyword gives by their initial sound turned into that
     *         sound, so that it contains the keyword exactly when the keyword matches it; when it does
     *         not match, value with all its syllables turned into initial sounds
     */
    public static String getHangulInitialSound(String value, String searchKeyword) {
        int length = searchKeyword.length();
        for (int start = 0; start + length <= value.length(); start++) {
            int i = 0;
            while (i < length && matches(searchKeyword.charAt(i), value.charAt(start + i))) {
                i++;
            }
            if (i == length) {
                StringBuilder result = new StringBuilder(value);
                for (i = 0; i < length; i++) {
                    result.setCharAt(start + i, searchKeyword.charAt(i));
                }
                return result.toString();
            }
        }
        StringBuilder initials = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            initials.append(getInitialSound(value.charAt(i)));
        }
        return initials.toString();
    }
}
