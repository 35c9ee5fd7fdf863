/*
 * Wraps string reads and writes to SharedPreferences in one base class whose subclasses pick the
 * file. One uses the activity's own preferences; the other uses an application-wide file whose
 * name is looked up through DBUtils under the key CFG_FILENAME. Writes use apply, which is
 * asynchronous, except putConfigSync, which commits and blocks until written.
 */
package cn.belsavan.mobileoffice_cn.utils;

import android.app.Activity;
import android.content.SharedPreferences;

import cn.belsavan.mobileoffice_cn.datebase.DBUtils;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;

public abstract class Config{

	abstract SharedPreferences getSharedPreferences();

	public static class SharedConfig extends Config{
		@Override
		SharedPreferences getSharedPreferences(){
			// The file name is fetched on every access, not cached.
			String mFileName = (String) new DBUtils().selectGradle("CFG_FILENAME");
			return MoaApplication.getInstance().getSharedPreferences(mFileName, Activity.MODE_PRIVATE);
		}

	}

	public static class PrivateConfig extends Config{
		Activity activity;

		public PrivateConfig(Activity activity){
			this.activity = activity;
		}

		@Override
		SharedPreferences getSharedPreferences(){
			return activity.getPreferences(Activity.MODE_PRIVATE);
		}
	}

	public String getConfig(String key, String defVal){
		SharedPreferences shp = getSharedPreferences();
		String s = shp.getString(key, defVal);
		return s;
	}

	public void putConfig(String key, String v){
		SharedPreferences shp = getSharedPreferences();
		SharedPreferences.Editor ed = shp.edit();
		ed.putString(key, v);
		ed.apply();
	}

	public void putConfigSync(String key, String v){
		SharedPreferences shp = getSharedPreferences();
		SharedPreferences.Editor ed = shp.edit();
		ed.putString(key, v);
		ed.commit();
	}

	public void rmConfig(String key){
		SharedPreferences shp = getSharedPreferences();
		SharedPreferences.Editor ed = shp.edit();
		ed.remove(key);
		ed.apply();
	}
}
