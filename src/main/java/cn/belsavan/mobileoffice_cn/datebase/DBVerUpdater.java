/*
 * Brings an existing database up to a newer schema version, one updateNNN method per version, by
 * creating tables through TableBulider or rewriting rows of the wwkj_gradle settings table. Each
 * setting is written by deleting every row with its key and then inserting a new one, so running a
 * step again leaves one fresh row instead of a duplicate. Callers run the steps in ascending order
 * on their open database, and later steps overwrite keys that earlier steps set, such as im and
 * attendance.
 */
package cn.belsavan.mobileoffice_cn.datebase;

import android.database.sqlite.SQLiteDatabase;

import cn.belsavan.mobileoffice_cn.BuildConfig;

class DBVerUpdater {

	/**
	 * Parameters are valuetype, key, value and position, and the value is always bound as text,
	 * hence String.valueOf for numbers and booleans; single-valued settings use position -1.
	 */
	private static String mSql_GRADLE = "insert into wwkj_gradle(valuetype,[key],value,position) values (?,?,?,?)";
	/**
	 * Removes all rows for a key, including each positioned row of vpn_gateways; the brackets make
	 * SQLite read key as a column name rather than the KEY keyword.
	 */
	private static String mSql_GRADLE_DEL = "delete from wwkj_gradle where [key] = ? ";

	/**
	 * Writes the same im value and the same host and port pairs as update140, so both paths end
	 * with identical rows.
	 */
	static void update143(SQLiteDatabase db) {
		db.execSQL(mSql_GRADLE_DEL, new Object[] { "im" });
		db.execSQL(mSql_GRADLE, new Object[] { "int", "im", String.valueOf(0), -1 });
		//修改服务器ip端口
		db.execSQL(mSql_GRADLE_DEL, new Object[] { "server_ip_im" });
		db.execSQL(mSql_GRADLE_DEL, new Object[] { "server_port_im" });
		db.execSQL(mSql_GRADLE_DEL, new Object[] { "server_ip_imws" });
		db.execSQL(mSql_GRADLE_DEL, new Object[] { "server_port_imws" });

		db.execSQL(mSql_GRADLE, new Object[] { "String", "server_ip_im", "10.1.5.167", -1 });
		db.execSQL(mSql_GRADLE, new Object[] { "int", "server_port_im", String.valueOf(9100),
				-1 });
		db.execSQL(mSql_GRADLE, new Object[] { "String", "server_ip_imws", "10.1.5.167", -1 });
		db.execSQL(mSql_GRADLE,
				new Object[] { "int", "server_port_imws", String.valueOf(9200), -1 });
	}

	static void update142(SQLiteDatabase db) {
		TableBulider.createImForwardTable(db);
	}

	static void update141(SQLiteDatabase db) {
		TableBulider.createImAtTable(db);
		TableBulider.createImListHideTable(db);
	}

	/**
	 * Sets im and the two host and port pairs, which update143 later rewrites with the same
	 * values, then creates three message tables.
	 */
	static void update140(SQLiteDatabase db) {
		db.execSQL(mSql_GRADLE_DEL, new Object[] { "im" });
		db.execSQL(mSql_GRADLE, new Object[] { "int", "im", String.valueOf(0), -1 });
		//修改服务器ip端口
		db.execSQL(mSql_GRADLE_DEL, new Object[] { "server_ip_im" });
		db.execSQL(mSql_GRADLE_DEL, new Object[] { "server_port_im" });
		db.execSQL(mSql_GRADLE_DEL, new Object[] { "server_ip_imws" });
		db.execSQL(mSql_GRADLE_DEL, new Object[] { "server_port_imws" });

		db.execSQL(mSql_GRADLE, new Object[] { "String", "server_ip_im", "10.1.5.167", -1 });
		db.execSQL(mSql_GRADLE, new Object[] { "int", "server_port_im", String.valueOf(9100),
				-1 });
		db.execSQL(mSql_GRADLE, new Object[] { "String", "server_ip_imws", "10.1.5.167", -1 });
		db.execSQL(mSql_GRADLE,
				new Object[] { "int", "server_port_imws", String.valueOf(9200), -1 });

		TableBulider.createImMessageTable(db);
		TableBulider.createImGroupMessageTable(db);
		TableBulider.createImMessageUnreadTable(db);
	}

	/**
	 * Rewrites attendance and im with the values update137 and update138 already wrote.
	 */
	static void update139(SQLiteDatabase db) {

		//设置补考勤更新状态
		db.execSQL(mSql_GRADLE_DEL, new Object[] { "attendance" });
		db.execSQL(mSql_GRADLE,
				new Object[] { "boolean", "attendance", String.valueOf(false), -1 });
		
		db.execSQL(mSql_GRADLE_DEL, new Object[] { "im" });
		db.execSQL(mSql_GRADLE, new Object[] { "int", "im", String.valueOf(0), -1 });
	}

	static void update138(SQLiteDatabase db) {

		db.execSQL(mSql_GRADLE_DEL, new Object[] { "im" });
		db.execSQL(mSql_GRADLE, new Object[] { "int", "im", String.valueOf(0), -1 });
	}

	static void update137(SQLiteDatabase db) {
		//设置补考勤更新状态
		db.execSQL(mSql_GRADLE_DEL, new Object[] { "attendance" });
		db.execSQL(mSql_GRADLE,
				new Object[] { "boolean", "attendance", String.valueOf(false), -1 });
	}

	/**
	 * Changes nothing, but both callers still pass through it, so the version chain has no gap at
	 * 136.
	 */
	static void update136(SQLiteDatabase db) {

	}

	/**
	 * Creates the two chat record tables, then replaces each listed flag, host, port and buffer
	 * key with a single new row.
	 */
	static void update135(SQLiteDatabase db) {
		//建立聊天记录表
		TableBulider.createMoaChatRecordTable(db);
		TableBulider.createMoaChatGroupRecordTable(db);
		//设置联系人页面样式
		db.execSQL(mSql_GRADLE_DEL, new Object[] { "contactsPageStyle" });
		db.execSQL(mSql_GRADLE,
				new Object[] { "boolean", "contactsPageStyle", String.valueOf(true), -1 });

		db.execSQL(mSql_GRADLE_DEL, new Object[] { "usePt" });
		db.execSQL(mSql_GRADLE, new Object[] { "boolean", "usePt", String.valueOf(false), -1 });

		db.execSQL(mSql_GRADLE_DEL, new Object[] { "server_ip_pt" });
		db.execSQL(mSql_GRADLE, new Object[] { "String", "server_ip_pt", "10.1.5.167", -1 });
		db.execSQL(mSql_GRADLE_DEL, new Object[] { "server_port_pt" });
		db.execSQL(mSql_GRADLE, new Object[] { "int", "server_port_pt", String.valueOf(8048), -1 });

		db.execSQL(mSql_GRADLE_DEL, new Object[] { "server_ip_ftp" });
		db.execSQL(mSql_GRADLE, new Object[] { "String", "server_ip_ftp", "10.1.1.225", -1 });
		db.execSQL(mSql_GRADLE_DEL, new Object[] { "server_port_ftp" });
		db.execSQL(mSql_GRADLE, new Object[] { "int", "server_port_ftp", String.valueOf(26586),
				-1 });
		db.execSQL(mSql_GRADLE_DEL, new Object[] { "hb_ip_ftp" });
		db.execSQL(mSql_GRADLE, new Object[] { "String", "hb_ip_ftp", "10.1.1.225", -1 });
		db.execSQL(mSql_GRADLE_DEL, new Object[] { "hb_port_ftp" });
		db.execSQL(mSql_GRADLE, new Object[] { "int", "hb_port_ftp", String.valueOf(5000), -1 });
		db.execSQL(mSql_GRADLE_DEL, new Object[] { "ftp_tcp_buf" });
		db.execSQL(mSql_GRADLE,
				new Object[] { "int", "ftp_tcp_buf", String.valueOf(8192), -1 });

	}

	/**
	 * 修改配置表中的四项
	 */
	static void update134(SQLiteDatabase db) {
		// SQLiteOpenHelper runs onCreate and onUpgrade inside one transaction, so a failure here
		// rolls back instead of leaving a key deleted with no new row.
		db.execSQL(mSql_GRADLE_DEL, new Object[] { "server_ip" });
		db.execSQL(mSql_GRADLE, new Object[] { "String", "server_ip", "10.9.0.179", -1 });
		db.execSQL(mSql_GRADLE_DEL, new Object[] { "server_port" });
		db.execSQL(mSql_GRADLE, new Object[] { "int", "server_port", String.valueOf(8080),
				-1 });
		db.execSQL(mSql_GRADLE_DEL, new Object[] { "connectVpn" });
		db.execSQL(mSql_GRADLE,
				new Object[] { "boolean", "connectVpn", String.valueOf(true), -1 });
		db.execSQL(mSql_GRADLE_DEL, new Object[] { "publicNet" });
		db.execSQL(mSql_GRADLE,
				new Object[] { "boolean", "publicNet", String.valueOf(false), -1 });
	}

	static void update133(SQLiteDatabase db) {
		db.execSQL(mSql_GRADLE_DEL, new Object[] { "server_ip_lszb" });
		db.execSQL(mSql_GRADLE_DEL, new Object[] { "server_port_lszb" });
		db.execSQL(mSql_GRADLE, new Object[] { "String", "server_ip_lszb", "10.1.5.167", -1 });
		db.execSQL(mSql_GRADLE, new Object[] { "int", "server_port_lszb", String.valueOf(8047),
				-1 });
	}

	/**
	 * VPN网关<BR>
	 * 空项使用第一个网关
	 */
	static void update132(SQLiteDatabase db) {
		// Clears every earlier gateway row first, because otherwise a longer list from a previous
		// run would leave rows at extra positions.
		db.execSQL(mSql_GRADLE_DEL, new Object[] { "vpn_gateways" });
		// The rows written depend on the build that runs this step; an empty array leaves no
		// vpn_gateways rows at all.
		String[] vpnGateways = BuildConfig.vpn_gateways;
		for (int i = 0; i < vpnGateways.length; i++) {
			// The position column is the array index. For entries A, empty, C the rows are (A,0),
			// (A,1), (C,2), since an empty entry takes entry 0's value.
			if (!vpnGateways[i].isEmpty()) {
				db.execSQL(mSql_GRADLE, new Object[] { "String", "vpn_gateways", vpnGateways[i], i });
			} else {
				db.execSQL(mSql_GRADLE, new Object[] { "String", "vpn_gateways", vpnGateways[0], i });
			}
		}
	}

	/**
	 * VPN网关<BR>
	 * 空项使用第一个网关
	 */
	static void update131(SQLiteDatabase db) {
		// Identical to update130 and update132; running all three, as onCreate does, leaves the
		// same rows as running only the last.
		db.execSQL(mSql_GRADLE_DEL, new Object[] { "vpn_gateways" });
		String[] vpnGateways = BuildConfig.vpn_gateways;
		for (int i = 0; i < vpnGateways.length; i++) {
			if (!vpnGateways[i].isEmpty()) {
				db.execSQL(mSql_GRADLE, new Object[] { "String", "vpn_gateways", vpnGateways[i], i });
			} else {
				db.execSQL(mSql_GRADLE, new Object[] { "String", "vpn_gateways", vpnGateways[0], i });
			}
		}
	}

	/**
	 * VPN网关<BR>
	 * 空项使用第一个网关
	 */
	static void update130(SQLiteDatabase db) {
		db.execSQL(mSql_GRADLE_DEL, new Object[] { "vpn_gateways" });
		String[] vpnGateways = BuildConfig.vpn_gateways;
		for (int i = 0; i < vpnGateways.length; i++) {
			if (!vpnGateways[i].isEmpty()) {
				db.execSQL(mSql_GRADLE, new Object[] { "String", "vpn_gateways", vpnGateways[i], i });
			} else {
				db.execSQL(mSql_GRADLE, new Object[] { "String", "vpn_gateways", vpnGateways[0], i });
			}
		}
	}

}
