package com.lge.media.lgpocketphoto.util;

import android.content.Context;
import android.util.Log;

/**
 * Weather kept with a photo (a code such as "sunny") and the icon drawn for it.
 */
public class WeatherWorker {
    private static final String LOG_TAG = "WeatherWorker";

    private WeatherWorker() {
    }

    /**
     * @return the drawable "weather_<code>", or 0 when the photo has no weather or no icon exists
     */
    public static int getWeatherResId(String weather) {
        Context context = AppUtil.getContext();
        if (weather == null || weather.length() == 0 || context == null) {
            return 0;
        }
        int resId = context.getResources().getIdentifier("weather_" + weather.toLowerCase(),
                "drawable", context.getPackageName());
        Log.d(LOG_TAG, "weather " + weather + " -> " + resId);
        return resId;
    }
}
