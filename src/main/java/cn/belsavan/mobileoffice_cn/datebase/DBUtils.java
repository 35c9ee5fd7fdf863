/*
 * Keeps the app's local SQLite data: the contact directory, per-contact usage counts that drive a
 * frequent-contacts list, key/value settings, typed settings that may hold arrays, a stored way
 * per state, and pending workflow reminders. Each method that touches the database locks the one
 * shared helper, opens a readable or writable handle, runs its SQL and closes the handle. Usage
 * counts are joined to contacts by user_id, so a usage row shows up only while a contact with that
 * id exists. Bulk loads of contacts and reminders each run in one transaction.
 */
package cn.belsavan.mobileoffice_cn.datebase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import cn.belsavan.mobileoffice_cn.entity.OAUser;
import cn.belsavan.mobileoffice_cn.entitywoa.HBUndoWork;
import cn.belsavan.mobileoffice_cn.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class DBUtils {

    /**
     * One helper instance is shared by every DBUtils object, so locking on it keeps separate
     * DBUtils instances from running these methods at the same time.
     */
    private final MoaSQLiteDB mDb = MoaSQLiteDB.getInstance();

    /**
     * A null list only logs and writes nothing; callers wanting a full refresh call clearOaUser
     * first, since this method only adds rows.
     */
    public void insertOaUser(List<OAUser> list) {
        if (list == null) {
            Log.i("database", "insert error");
        } else {
            synchronized (mDb) {
                SQLiteDatabase db = mDb.getWritableDatabase();
                // All rows go in one transaction, so a failure part way leaves none of this batch
                // written.
                db.beginTransaction();
                // Compiled once and reused for every user; the 26 placeholders follow the column
                // list in order, and the bind indexes below must keep that same order.
                SQLiteStatement stat = db.compileStatement("insert into wwkj_oa_contacts (dept_id,dept_code,dept_name,level_num,is_leaf,remark,dept_idx,pid,type_id,type_name,flag,user_dept_idx," +
                        "pos_id,pos_code,pos_name,leader,user_id,user_code,user_name,tel,pwd,dept_name_all,email,office_tel,other_tel,last_ip) " +
                        "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                try {
                for (OAUser user : list) {
                    // Users with a null or empty user_id are skipped, so they never reach the
                    // contact table and so can never match a usage row.
                    if (TextUtils.isEmpty(user.getUser_id())) continue;
                    // Android's bindString throws on a null value, so a user with any null text
                    // field aborts the loop and the transaction rolls back.
                    stat.bindString(1, user.getDept_id());
                    stat.bindString(2, user.getDept_code());
                    stat.bindString(3, user.getDept_name());
                    stat.bindLong(4, user.getLevel_num());
                    stat.bindLong(5, user.getIs_leaf());
                    stat.bindString(6, user.getRemark());
                    stat.bindLong(7, user.getDept_idx());
                    stat.bindString(8, user.getPid());
                    stat.bindString(9, user.getType_id());
                    stat.bindString(10, user.getType_name());
                    stat.bindLong(11, user.getFlag());
                    stat.bindLong(12, user.getUser_dept_idx());
                    stat.bindString(13, user.getPos_id());
                    stat.bindString(14, user.getPos_code());
                    stat.bindString(15, user.getPos_name());
                    stat.bindLong(16, user.getLeader());
                    stat.bindString(17, user.getUser_id());
                    stat.bindString(18, user.getUser_code());
                    stat.bindString(19, user.getUser_name());
                    stat.bindString(20, user.getTel());
                    stat.bindString(21, user.getPwd());
                    stat.bindString(22, user.getDept_name_all());
                    stat.bindString(23, user.getEmail());
                    stat.bindString(24, user.getOffice_tel());
                    stat.bindString(25, user.getOther_tel());
                    stat.bindString(26, user.getLast_ip());
                    stat.execute();
                    // Clears this row's values before the next user is bound.
                    stat.clearBindings();
                }
                // Only reached when every row executed; without it endTransaction rolls the batch
                // back.
                db.setTransactionSuccessful();
                } finally {
                    stat.close();
                    db.endTransaction();
                    db.close();
                }
            }
        }
    }


    /**
     * Reads the whole directory as a tree-friendly order: by level, then department order,
     * department code, and finally the user's order inside the department.
     */
    public List<OAUser> selectOaUser() {
        List<OAUser> list = new ArrayList<>();
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from wwkj_oa_contacts order by level_num asc, dept_idx asc, dept_code asc ,user_dept_idx asc", null);
            // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                OAUser user = new OAUser();
                user.setDept_id(cursor.getString(cursor.getColumnIndex("dept_id")));
                user.setDept_code(cursor.getString(cursor.getColumnIndex("dept_code")));
                user.setDept_name(cursor.getString(cursor.getColumnIndex("dept_name")));
                user.setLevel_num(cursor.getInt(cursor.getColumnIndex("level_num")));
                user.setIs_leaf(cursor.getInt(cursor.getColumnIndex("is_leaf")));
                user.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                user.setDept_idx(cursor.getInt(cursor.getColumnIndex("dept_idx")));
                user.setPid(cursor.getString(cursor.getColumnIndex("pid")));
                user.setType_id(cursor.getString(cursor.getColumnIndex("type_id")));
                user.setType_name(cursor.getString(cursor.getColumnIndex("type_name")));
                user.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));
                user.setUser_dept_idx(cursor.getInt(cursor.getColumnIndex("user_dept_idx")));
                user.setPos_id(cursor.getString(cursor.getColumnIndex("pos_id")));
                user.setPos_code(cursor.getString(cursor.getColumnIndex("pos_code")));
                user.setPos_name(cursor.getString(cursor.getColumnIndex("pos_name")));
                user.setLeader(cursor.getInt(cursor.getColumnIndex("leader")));
                user.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
                user.setUser_code(cursor.getString(cursor.getColumnIndex("user_code")));
                user.setUser_name(cursor.getString(cursor.getColumnIndex("user_name")));
                user.setTel(cursor.getString(cursor.getColumnIndex("tel")));
                user.setPwd(cursor.getString(cursor.getColumnIndex("pwd")));
                user.setDept_name_all(cursor.getString(cursor.getColumnIndex("dept_name_all")));
                user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                user.setOffice_tel(cursor.getString(cursor.getColumnIndex("office_tel")));
                user.setOther_tel(cursor.getString(cursor.getColumnIndex("other_tel")));
                user.setLast_ip(cursor.getString(cursor.getColumnIndex("last_ip")));
                list.add(user);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        }
        return list;
    }

    /**
     * Removes every contact but leaves usage counts in place; updateUsualUserCount removes those
     * for ids that did not come back.
     */
    public void clearOaUser() {
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getWritableDatabase();
            db.execSQL("delete from wwkj_oa_contacts");
            db.close();
        }
    }

    /**
     * Builds the frequent-contacts list from contacts that have a usage row, most used first and,
     * on equal counts, the most recent time first.
     */
    public List<OAUser> selectUsualPhone() {
        List<OAUser> list = new ArrayList<>();
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getReadableDatabase();
            // The join matches on user_id and group by user_code folds duplicate contact rows for
            // one code into one result, so a user listed in two departments appears once.
            Cursor cursor = db.rawQuery("select " +
                    "wwkj_oa_contacts.dept_id,wwkj_oa_contacts.dept_code,wwkj_oa_contacts.dept_name,wwkj_oa_contacts.level_num,wwkj_oa_contacts.is_leaf,wwkj_oa_contacts.remark,wwkj_oa_contacts.dept_idx," +
                    "wwkj_oa_contacts.pid,wwkj_oa_contacts.type_id,wwkj_oa_contacts.type_name,wwkj_oa_contacts.flag,wwkj_oa_contacts.user_dept_idx,wwkj_oa_contacts.pos_id,wwkj_oa_contacts.pos_code," +
                    "wwkj_oa_contacts.pos_name,wwkj_oa_contacts.leader,wwkj_oa_contacts.user_id,wwkj_oa_contacts.user_code,wwkj_oa_contacts.user_name,wwkj_oa_contacts.tel,wwkj_oa_contacts.pwd," +
                    "wwkj_oa_contacts.dept_name_all,wwkj_oa_contacts.email,wwkj_oa_contacts.office_tel,wwkj_oa_contacts.other_tel,wwkj_oa_contacts.last_ip,wwkj_oa_usual_contacts.count  " +
                    "from wwkj_oa_contacts,wwkj_oa_usual_contacts where wwkj_oa_usual_contacts.user_id = wwkj_oa_contacts.user_id  group by wwkj_oa_contacts.user_code  " +
                    "order by wwkj_oa_usual_contacts.count desc, wwkj_oa_usual_contacts.time desc", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                OAUser user = new OAUser();
                // The real department fields are replaced so every result falls under one
                // pseudo-department with id and code "-1" and the fixed name below.
                user.setDept_id("-1");
                user.setDept_code("-1");
                user.setDept_name("常用联系人");
                user.setLevel_num(cursor.getInt(cursor.getColumnIndex("level_num")));
                user.setIs_leaf(cursor.getInt(cursor.getColumnIndex("is_leaf")));
                user.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                user.setDept_idx(cursor.getInt(cursor.getColumnIndex("dept_idx")));
                user.setPid(cursor.getString(cursor.getColumnIndex("pid")));
                user.setType_id(cursor.getString(cursor.getColumnIndex("type_id")));
                user.setType_name(cursor.getString(cursor.getColumnIndex("type_name")));
                user.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));
                user.setUser_dept_idx(cursor.getInt(cursor.getColumnIndex("user_dept_idx")));
                user.setPos_id(cursor.getString(cursor.getColumnIndex("pos_id")));
                user.setPos_code(cursor.getString(cursor.getColumnIndex("pos_code")));
                user.setPos_name(cursor.getString(cursor.getColumnIndex("pos_name")));
                user.setLeader(cursor.getInt(cursor.getColumnIndex("leader")));
                user.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
                user.setUser_code(cursor.getString(cursor.getColumnIndex("user_code")));
                user.setUser_name(cursor.getString(cursor.getColumnIndex("user_name")));
                user.setTel(cursor.getString(cursor.getColumnIndex("tel")));
                user.setPwd(cursor.getString(cursor.getColumnIndex("pwd")));
                user.setDept_name_all(cursor.getString(cursor.getColumnIndex("dept_name_all")));
                user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                user.setOffice_tel(cursor.getString(cursor.getColumnIndex("office_tel")));
                user.setOther_tel(cursor.getString(cursor.getColumnIndex("other_tel")));
                user.setLast_ip(cursor.getString(cursor.getColumnIndex("last_ip")));
                list.add(user);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        }
        return list;
    }


    /**
     * Adds change to the stored count for user_id, starting from 0 when there is no row; a
     * negative change lowers it.
     */
    public void changeUsualUserCount(String user_id, int change) {
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getWritableDatabase();
            Cursor cursor = db.rawQuery("select * from wwkj_oa_usual_contacts where user_id = ?", new String[]{user_id});
            int count;
            // Example: no row and change 1 writes count 1; a stored count of 3 with change -1
            // writes 2.
            if (cursor.getCount() == 0) {
                count = 0;
            } else {
                cursor.moveToFirst();
                count = cursor.getInt(cursor.getColumnIndex("count"));
            }
            cursor.close();
            // Insert or replace writes only user_id and count, so any other column of the usage
            // row is not supplied by this statement.
            db.execSQL("insert or replace into wwkj_oa_usual_contacts(user_id, count) values(?,?)", new Object[]{user_id, count + change});
            db.close();
        }
    }

    /**
     * Deletes usage rows whose user_id is not in the contact table; run while contacts are empty,
     * after clearOaUser and before insertOaUser, it would delete every usage row.
     */
    public void updateUsualUserCount() {
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getWritableDatabase();
            db.execSQL("delete from wwkj_oa_usual_contacts where user_id not in (select user_id from wwkj_oa_contacts)");
            db.close();
        }
    }

    public void deleteUsualUser(String user_id) {
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getWritableDatabase();
            // Drops the usage row for one user, which removes that user from the frequent-contacts
            // list.
            db.execSQL("delete from wwkj_oa_usual_contacts where user_id=?", new String[]{user_id});
            db.close();
        }
    }

    public void insertConfig(String key, String value) {
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getWritableDatabase();
            // The key column is wrapped in brackets so SQLite reads it as a column name; insert or
            // replace makes the latest value for a key win where the table keeps keys unique.
            db.execSQL("insert or replace into wwkj_oa_config([key],value) values(?,?)", new Object[]{key, value});
            db.close();
        }
    }

    /**
     * Returns an empty string when no row matches; if several rows match, the last one read is
     * returned.
     */
    public String selectConfigValue(String key) {
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getReadableDatabase();
            String value = "";
            Cursor cursor = db.rawQuery("select value from wwkj_oa_config where [key]=?", new String[]{key});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                value = cursor.getString(cursor.getColumnIndex("value"));
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
            return value;
        }
    }

    public void clearConfig() {
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getWritableDatabase();
            db.execSQL("delete from wwkj_oa_config");
            db.close();
        }
    }

    // position 为 -1 时是单个值，否则按位置从大到小组成数组
    public Object selectGradle(String key) {
        // Placeholder arrays; the first array row read replaces them with one sized to its
        // position.
        String[] arrayString = new String[10];
        int[] arrayInt = new int[10];
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getReadableDatabase();
            // Rows come highest position first, so the first row read sets the array length and
            // later rows fill lower slots.
            Cursor cursor = db.rawQuery("select valuetype,value,position from wwkj_gradle where [key]=? order by position desc", new String[]{key});
            cursor.moveToFirst();
            boolean first = true;
            while (!cursor.isAfterLast()) {
                int position = cursor.getInt(cursor.getColumnIndex("position"));
                String valuetype = cursor.getString(cursor.getColumnIndex("valuetype"));
                String value = cursor.getString(cursor.getColumnIndex("value"));
                // A position of -1 marks a single value, returned at once as an Integer, Boolean
                // or String by its valuetype; any other type name is returned as the raw string.
                if (position == -1) {
                    cursor.close();
                    switch (valuetype) {
                        case "int":
                            return Integer.parseInt(value);
                        case "boolean":
                            return Boolean.parseBoolean(value);
                        case "String":
                        default:
                            return value;
                    }
                }
                switch (valuetype) {
                    case "int":
                        if (first) {
                            // Example: int rows at positions 2, 1 and 0 holding "5", "7" and "9"
                            // give length 3, then slots 2, 1 and 0, and the array {9, 7, 5}
                            // returns when position 0 is read.
                            arrayInt = new int[position + 1];
                            arrayInt[position] = Integer.parseInt(value);
                            first = false;
                        } else {
                            arrayInt[position] = Integer.parseInt(value);
                        }
                        // The array is returned only on reaching position 0; if no position 0 row
                        // exists, the loop ends and an empty string is returned.
                        if (position == 0) {
                            cursor.close();
                            return arrayInt;
                        }
                        break;
                    case "String":
                        if (first) {
                            arrayString = new String[position + 1];
                            arrayString[position] = value;
                            first = false;
                        } else {
                            arrayString[position] = value;
                        }
                        if (position == 0) {
                            cursor.close();
                            return arrayString;
                        }
                        break;
                    // An array row with a type other than int or String ends the lookup with an
                    // empty string.
                    default:
                        cursor.close();
                        return "";
                }
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        }
        // An empty string is also the result when the key has no rows.
        return "";
    }

    /**
     * Changes only an existing row for this key and position; when none matches, nothing is
     * written.
     */
    public void updateGradle(String key, int position, String value) {
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getWritableDatabase();
            db.execSQL("update wwkj_gradle set value=? where [key]=? and position=?", new Object[]{value, key, position});
            db.close();
        }
    }

    /**
     * Deleting then inserting means a row for this type, key and position exists afterwards
     * whether or not one did before; a row with the same key and position but another valuetype is
     * not deleted.
     */
    public void changeGradle(String type, String key, int position, String value) {
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getWritableDatabase();
            db.execSQL("delete from wwkj_gradle where (valuetype=? and [key]=? and position=?)", new Object[]{type, key, position});
            db.execSQL("insert into wwkj_gradle(valuetype,[key],value,position) values (?,?,?,?)", new Object[]{type, key, value, position});
            db.close();
        }
    }


    /**
     * Returns an empty string when the state has no row; with several rows the last one read wins.
     */
    public String selectLatestWay(String state) {
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getReadableDatabase();
            String way = "";
            Cursor cursor = db.rawQuery("select way from wwkj_latestway where state=?", new String[]{state});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                way = cursor.getString(cursor.getColumnIndex("way"));
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
            return way;
        }
    }

    public void updateLatestWay(String state, String value) {
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getWritableDatabase();
            // Update only, so a state with no existing row gets no value stored.
            db.execSQL("update wwkj_latestway set way=? where state=?", new Object[]{value, state});
            db.close();
        }
    }

    // 插入OA提醒的数据到表中
    public void insertOaRemind(List<HBUndoWork> hbUndoWorksList) {
        // A null list only logs and writes nothing.
        if (hbUndoWorksList == null) {
            Log.i("database", "insert error");
        } else {
            synchronized (mDb) {
                SQLiteDatabase db = mDb.getWritableDatabase();
                // All reminders go in one transaction; a failing row rolls back the whole batch.
                db.beginTransaction();
                // Insert or replace lets a reload of the same reminders overwrite matching rows
                // where the table's keys conflict; unlike contacts, no row is skipped for an empty
                // id.
                SQLiteStatement stat = db.compileStatement("insert or replace into wwkj_Remind_OA (taskid,userId,cdate,flowCode,title,billId) " +
                        "values (?,?,?,?,?,?)");
                try {
                for (HBUndoWork hbUndoWork : hbUndoWorksList) {
                    // Android's bindString throws on null, so a reminder with any null field ends
                    // the loop and rolls back the batch.
                    stat.bindString(1, hbUndoWork.getTaskId());
                    stat.bindString(2, hbUndoWork.getUserId());
                    stat.bindString(3, hbUndoWork.getCdate());
                    stat.bindString(4, hbUndoWork.getFlowCode());
                    stat.bindString(5, hbUndoWork.getTitle());
                    stat.bindString(6, hbUndoWork.getBillId());
                    stat.execute();
                    stat.clearBindings();
                }
                db.setTransactionSuccessful();
                } finally {
                    stat.close();
                    db.endTransaction();
                    db.close();
                }
            }
        }
    }


    // 根据提醒日期降序查询OA提醒的内容
    public List<HBUndoWork> selectOaRemind() {
        List<HBUndoWork> list = new ArrayList<>();
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getReadableDatabase();
            // Rows are sorted by cdate as stored, newest first when dates are written in a
            // sortable form.
            Cursor cursor = db.rawQuery("select * from wwkj_Remind_OA order by cdate desc", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Columns are passed in the order billId, title, flowCode, cdate, taskid, userId
                // to match the constructor's parameters; reordering either side mixes the fields.
                HBUndoWork hbUndoWork = new HBUndoWork(
                        cursor.getString(cursor.getColumnIndex("billId")),
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getString(cursor.getColumnIndex("flowCode")),
                        cursor.getString(cursor.getColumnIndex("cdate")),
                        cursor.getString(cursor.getColumnIndex("taskid")),
                        cursor.getString(cursor.getColumnIndex("userId"))
                );
                list.add(hbUndoWork);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        }
        return list;
    }


    public void clearOaRemind() {
        synchronized (mDb) {
            SQLiteDatabase db = mDb.getWritableDatabase();
            // Empties the reminder table so the next insertOaRemind starts from only the new list.
            db.execSQL("delete from wwkj_Remind_OA");
            db.close();
        }
    }

}
