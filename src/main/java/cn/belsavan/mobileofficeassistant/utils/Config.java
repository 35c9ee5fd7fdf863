/*
 * Reads and writes string settings in SharedPreferences. Each subclass supplies the store, which
 * is fetched again on every call: PrivateConfig uses the activity's own preferences and
 * SharedConfig uses an app-wide file named by the CFG_FILENAME value from DBUtils.
 */
package cn.belsavan.mobileofficeassistant.utils;

import android.app.Activity;
import android.content.SharedPreferences;

import cn.belsavan.mobileoffice_cn.datebase.DBUtils;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;

public abstract class Config
{
    abstract SharedPreferences getSharedPreferences();

    public String getConfig(String key, String def_value)
    {
        return getSharedPreferences().getString(key, def_value);
    }

    public void putConfig(String key, String value)
    {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        // apply writes to disk asynchronously and returns at once.
        editor.apply();
    }

    public void putConfigSync(String key, String value)
    {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        // commit writes synchronously; its boolean success result is discarded.
        editor.commit();
    }

    public void rmConfig(String key)
    {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.remove(key);
        editor.apply();
    }

    public static class PrivateConfig extends Config
    {
        Activity activity;

        public PrivateConfig(Activity ac)
        {
            activity = ac;
        }

        @Override
        SharedPreferences getSharedPreferences()
        {
            // Mode 0 is the private mode, and the file is the activity's own.
            return activity.getPreferences(0);
        }
    }

    public static class SharedConfig extends Config
    {
        @Override
        SharedPreferences getSharedPreferences()
        {
            // The file name is looked up in the database on every read and write.
            String cfgName = (String)new DBUtils().selectGradle("CFG_FILENAME");
            return MoaApplication.getInstance().getSharedPreferences(cfgName, 0);
        }
    }
}
