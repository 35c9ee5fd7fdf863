/*
 * Opens the app's single SQLite database, WWKJ_DB, at schema version 143 through SQLiteOpenHelper.
 * For a new database, onCreate builds the base tables and then replays every DBVerUpdater step
 * from 130 to 143, so it gets the same changes an upgrade would apply. An existing database goes
 * through onUpgrade, which walks the steps from its stored version. Callers get the one helper
 * from getInstance.
 */
package cn.belsavan.mobileoffice_cn.datebase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;

public class MoaSQLiteDB extends SQLiteOpenHelper {

	private static MoaSQLiteDB instance;

	/**
	 * Built on first use from the application context, so the helper never holds on to a
	 * shorter-lived screen context.
	 */
	public static MoaSQLiteDB getInstance() {
		if (instance == null) {
			instance = new MoaSQLiteDB(MoaApplication.getInstance().getApplicationContext());
		}
		return instance;
	}

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade; a new version needs an updateNNN method,
	 * a guarded call in onCreate and a case in updateDB, or the upgrade falls to the default
	 * branch.
	 */
	private static int DB_VERSION = 143;

	private MoaSQLiteDB(Context context) {
		super(context, "WWKJ_DB", null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 建表
		TableBulider.createOaContactsTable(db);
		TableBulider.createMoaUsualPhoneTable(db);
		TableBulider.createMoaUpdateMSGTable(db);
		TableBulider.createMoaConfigTable(db);
		TableBulider.createMoaGradleConfigTable(db);
		TableBulider.createMoaLatestWayTable(db);
		TableBulider.createOARemind(db);
		//更新已建表
		if (DB_VERSION > 129) {
			DBVerUpdater.update130(db);
		}
		if (DB_VERSION > 130) {
			DBVerUpdater.update131(db);
		}
		if (DB_VERSION > 131) {
			DBVerUpdater.update132(db);
		}
		if (DB_VERSION > 132) {
			DBVerUpdater.update133(db);
		}
		if (DB_VERSION > 133) {
			DBVerUpdater.update134(db);
		}
		if (DB_VERSION > 134) {
			DBVerUpdater.update135(db);
		}
		if (DB_VERSION > 135) {
			DBVerUpdater.update136(db);
		}
		if (DB_VERSION > 136) {
			DBVerUpdater.update137(db);
		}
		if (DB_VERSION > 137) {
			DBVerUpdater.update138(db);
		}
		if (DB_VERSION > 138) {
			DBVerUpdater.update139(db);
		}
		if (DB_VERSION > 139) {
			DBVerUpdater.update140(db);
		}
		if (DB_VERSION > 140) {
			DBVerUpdater.update141(db);
		}
		if (DB_VERSION > 141) {
			DBVerUpdater.update142(db);
		}
		if (DB_VERSION > 142) {
			DBVerUpdater.update143(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		updateDB(db, oldVersion, newVersion);
	}

	/**
	 * 从旧版本起逐级执行升级，直到达到新版本
	 */
	private void updateDB(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each case runs one step and advances oldVersion. Example: stored 140 and new 143 runs
		// update141, update142 and update143, then stops; 128 jumps straight to 130.
		while (oldVersion != newVersion) {
			switch (oldVersion) {
			case 128:
				DBVerUpdater.update130(db);
				oldVersion = 130;
				break;

			case 130:
				DBVerUpdater.update131(db);
				oldVersion = 131;
				break;

			case 131:
				DBVerUpdater.update132(db);
				oldVersion = 132;
				break;

			case 132:
				DBVerUpdater.update133(db);
				oldVersion = 133;
				break;

			case 133:
				DBVerUpdater.update134(db);
				oldVersion = 134;
				break;

			case 134:
				DBVerUpdater.update135(db);
				oldVersion = 135;
				break;

			case 135:
				DBVerUpdater.update136(db);
				oldVersion = 136;
				break;

			case 136:
				DBVerUpdater.update137(db);
				oldVersion = 137;
				break;

			case 137:
				DBVerUpdater.update138(db);
				oldVersion = 138;
				break;

			case 138:
				DBVerUpdater.update139(db);
				oldVersion = 139;
				break;

			case 139:
				DBVerUpdater.update140(db);
				oldVersion = 140;
				break;

			case 140:
				DBVerUpdater.update141(db);
				oldVersion = 141;
				break;

			case 141:
				DBVerUpdater.update142(db);
				oldVersion = 142;
				break;

			case 142:
				DBVerUpdater.update143(db);
				oldVersion = 143;
				break;

			// Any version with no case shows a toast and ends the loop, keeping the steps already
			// run; SQLiteOpenHelper then records newVersion anyway.
			default:
				Toast.makeText(MoaApplication.getInstance().getApplicationContext(), R.string.database_loaderror, Toast.LENGTH_SHORT).show();
				// 未知版本无法升级，结束循环
				oldVersion = newVersion;
				break;
			}

		}
	}

}
