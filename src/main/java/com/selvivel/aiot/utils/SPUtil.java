package com.selvivel.aiot.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selvivel.aiot.MyApp;

/**
 * The application's default SharedPreferences, reachable without an Activity.
 */
public class SPUtil {

    public static SharedPreferences getIns() {
        return PreferenceManager.getDefaultSharedPreferences(MyApp.getInstance());
    }
}
