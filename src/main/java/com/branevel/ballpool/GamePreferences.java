/*
 * Keeps game settings in a private SharedPreferences file opened by init(Activity), and works out
 * a per-device ID at the same time. Every getter and setter goes through the shared pref field.
 * Before init, or after dispose, that field is null. The resulting NullPointerException is caught,
 * so getters return null (isAdFree returns true) and setters and clear do nothing. Writes use
 * commit, so they are stored before the call returns.
 */
package com.branevel.ballpool;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.zentelio.utils.LogUtils;

import java.util.UUID;

public class GamePreferences {
    /**
     * Set on each init: true when the device ID was absent or matched the listed value and the
     * stored generated ID was used instead, false otherwise.
     */
    public static boolean ismadeinchina = false;
    /**
     * Null until init runs; getUniqueId returns it unchanged.
     */
    private static String unique_id;
    private final static String file_name = "fkshit";
    /**
     * Shared by every accessor; the first init sets it and dispose resets it to null.
     */
    private static SharedPreferences pref = null;

    /**
     * Produces an underscore followed by the 36-character text of a random UUID.
     */
    private static String GeneratUserID() {
        return "_" + UUID.randomUUID();
    }

    /**
     * Empties only this file, so the user_id in the separate "Setting" file survives and the
     * unique ID stays the same.
     */
    public static void clear() {
        try {
            pref.edit().clear().commit();
            LogUtils.out("===== preferences clear");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dispose() {
        pref = null;
    }

    public static String getFacebookId() {
        try {
            return pref.getString("facebook", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getUUID() {
        try {
            return pref.getString("doodleid", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getUniqueId() {
        return unique_id;
    }

    public static void init(Activity a) {
        // Only the first call opens the file, but readUniqueId runs on every init, so unique_id
        // and ismadeinchina are refreshed each time.
        if (pref == null)
            pref = a.getSharedPreferences(file_name, Context.MODE_PRIVATE);

        readUniqueId(a);
    }

    public static boolean isAdFree() {
        try {
            return pref.getBoolean("adfree", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when reading pref throws, for example before init, so ads count as removed
        // in that state.
        return true;
    }

    private static void readUniqueId(Activity a) {
        /* Get the android ID */
        String android_id = Settings.Secure.getString(a.getContentResolver(), Settings.Secure.ANDROID_ID);
        /* missing or the widely shared emulator/buggy value: use a stored generated id instead */
        if (android_id == null || android_id.equals("9774d56d682e549c")) {
            ismadeinchina = true;
            // The fallback ID lives in its own file, apart from pref, so clear() does not
            // regenerate it.
            SharedPreferences settings = a.getSharedPreferences("Setting", Context.MODE_PRIVATE);
            android_id = settings.getString("user_id", null);
            // Only the first run on such a device generates and commits an ID; later runs read
            // back the same value.
            if (android_id == null) {
                android_id = GeneratUserID();
                settings.edit().putString("user_id", android_id).commit();
            }
        } else {
            ismadeinchina = false;
        }
        unique_id = android_id;

    }

    public static void setAdFree(boolean afree) {
        try {
            pref.edit().putBoolean("adfree", afree).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setFacebookId(String face_id) {
        try {
            // Removing the key rather than storing null lets getFacebookId fall back to its null
            // default.
            if (face_id == null)
                pref.edit().remove("facebook").commit();
            else
                pref.edit().putString("facebook", face_id).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setUUID(String doodle_id) {
        try {
            if (doodle_id == null)
                pref.edit().remove("doodleid").commit();
            else
                pref.edit().putString("doodleid", doodle_id).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
