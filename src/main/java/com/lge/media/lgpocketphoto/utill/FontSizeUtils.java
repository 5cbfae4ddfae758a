/*
 * Picks a font size for a label from its string resource id and the current locale's language. It
 * falls back to the supplied default, or to 17.5 from the one-argument overload.
 */
package com.lge.media.lgpocketphoto.utill;

import android.util.Log;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;

public class FontSizeUtils {

    public static float getScaleFontSize(int label_value)
    {
        return  getScaleFontSize(label_value, 17.5f);
    }

    public static float getScaleFontSize(int label_value,float defalut_value )
    {
        String strLanguage = PocketPhotoDoc.getContext().getResources().getConfiguration().locale.getLanguage();
        Log.d("FontSizeUtils","FontSizeUtils: strLanguage: "+ strLanguage +", default_value: "+defalut_value);
        float fontSize = defalut_value;
        // Only four labels have overrides, each for certain languages. For example, default_value
        // gives 8.0 for "ja" and 7.0 for "ru" or "de", while "en", or any label not listed, keeps
        // the default.
        switch (label_value)
        {
            case R.string.default_value:
                if(strLanguage.equals("ja"))
                {
                    fontSize = 8.0f;
                }
                else if(strLanguage.equals("ru")||strLanguage.equals("de")){
                    fontSize = 7.0f;
                }
                break;
            case R.string.collage_line:
                if(strLanguage.equals("ru")||strLanguage.equals("de")){
                    fontSize = 8.0f;
                }
                break;
            case R.string.photo_init:
                if(strLanguage.equals("ru")){
                    fontSize = 10.0f;
                }
                break;
            case R.string.original:
                if(strLanguage.equals("ru")){
                    fontSize = 8.0f;
                }
                break;
            default:
                break;
        }

        return fontSize;
    }

}
