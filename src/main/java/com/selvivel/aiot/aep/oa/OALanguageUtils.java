package com.selvivel.aiot.aep.oa;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives the sign-in screens the app's language, Simplified Chinese, whatever the system language.
 */
public class OALanguageUtils {

    public static Context attachBaseContext(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.SIMPLIFIED_CHINESE);
        return context.createConfigurationContext(configuration);
    }
}
