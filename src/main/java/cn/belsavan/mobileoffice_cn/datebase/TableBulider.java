/*
 * Creates the app's local SQLite tables and seeds some of them with starting rows, one static
 * method per table or group of tables, each running its DDL and inserts through execSQL on the
 * database handed in. The name constants are shared by those methods. The public ones can be
 * referenced from other packages; the package-private ones can be referenced only from this
 * package. No statement uses "if not exists", so each create method must run once against a
 * database that lacks its tables, or SQLite throws. Two seeding methods read arrays from
 * BuildConfig, so those arrays set part of the config rows and all of the route rows.
 */
package cn.belsavan.mobileoffice_cn.datebase;

import android.database.sqlite.SQLiteDatabase;

import cn.belsavan.mobileoffice_cn.BuildConfig;

/**
 * Every member is static, so callers use the methods without creating an instance, and each method
 * needs a writable database.
 */
public class TableBulider {

    /**
     * This constant is package-private, unlike the chat and IM names below, and only
     * createOARemind uses it here.
     */
    static final String OARemindTableName = "wwkj_Remind_OA";
    /**
     * These three public names are the tables that createMoaChatGroupRecordTable creates together.
     */
    public static final String chatGroupQueueTableName = "wwkj_ChatGroupQueue";
    public static final String chatGroupRecordTableName = "wwkj_ChatGroupRecord";
    public static final String chatGroupHisTableName = "wwkj_ChatGroupHis";

    /**
     * CHAT_RECORE_TABLE holds one summary row per chat, and CHAT_RECORE_DETAIL_TABLE holds that
     * chat's messages. Both are created by createMoaChatRecordTable.
     */
    public static final String CHAT_RECORE_TABLE = "wwkj_chat_record";
    public static final String CHAT_RECORE_DETAIL_TABLE = "wwkj_chat_record_detail";
    /**
     * Each IM constant names exactly one table, created by the matching createIm method further
     * down.
     */
    public static final String IM_SERVER_MESSAGE_TABLE = "im_server_message";
    public static final String IM_SERVER_MESSAGE_UNREAD_TABLE = "im_server_message_unread";
    public static final String IM_SERVER_GROUP_MESSAGE_TABLE = "im_server_group_message";
    public static final String IM_SERVER_MESSAGE_AT_TABLE = "im_server_message_at";
    public static final String IM_SERVER_MESSAGE_HIDE_TABLE = "im_server_message_hide";
    public static final String IM_SERVER_MESSAGE_FORWARD_TABLE = "im_server_message_forward";

    /**
     * These names are package-private, so code outside this package must use its own copies of the
     * strings.
     */
    static final String OA_CONTACTS_TABLE = "wwkj_oa_contacts";
    static final String OA_CONTACTS_USUAL_TABLE = "wwkj_oa_usual_contacts";
    static final String OA_CONFIG_TABLE = "wwkj_oa_config";
    static final String UPDATE_MSG_TABLE = "wwkj_update_msg";
    static final String GRAGLE_TABLE = "wwkj_gradle";
    static final String IPWAY_TABLE = "wwkj_latestway";

    /**
     * This table has no primary key, so identical rows are all kept and every read may return
     * duplicates. As in every table here, SQLite does not enforce varchar(10). The declared type
     * only gives the column TEXT affinity, so longer strings are stored whole.
     */
    static void createOaContactsTable(SQLiteDatabase db) {

        db.execSQL("create table " + OA_CONTACTS_TABLE + "("
                + "dept_id varchar(10),"
                + "dept_code varchar(10),"
                + "dept_name varchar(10),"
                + "level_num integer,"
                + "is_leaf integer,"
                + "remark varchar(10),"
                + "dept_idx integer,"
                + "pid varchar(10),"
                + "type_id varchar(10),"
                + "type_name varchar(10),"
                + "flag integer,"
                + "user_dept_idx integer,"
                + "pos_id varchar(10),"
                + "pos_code varchar(10),"
                + "pos_name varchar(10),"
                + "leader integer,"
                + "user_id varchar(10),"
                + "user_code varchar(10),"
                + "user_name varchar(10),"
                + "tel varchar(10),"
                + "pwd varchar(10),"
                + "dept_name_all varchar(10),"
                + "email varchar(10),"
                + "office_tel varchar(10),"
                + "other_tel varchar(10),"
                + "last_ip varchar(10)"
                + ")");
    }

    /**
     * Because user_id is the primary key, a plain insert of an existing user fails, so callers
     * must update or replace instead. When no value is given, count starts at 0 and time gets the
     * local date and time as text at insert.
     */
    static void createMoaUsualPhoneTable(SQLiteDatabase db) {
        //手机常用联系人表
        db.execSQL("create table " + OA_CONTACTS_USUAL_TABLE + "("
                + "user_id varchar(10) primary key,"
                + "count integer default 0,"
                + "time timestamp not null default (datetime('now','localtime'))"
                + ")");
    }

    /**
     * The column key is bracketed because KEY is an SQL keyword. The primary key allows exactly
     * one row per key.
     */
    static void createMoaConfigTable(SQLiteDatabase db) {
        //配置表
        db.execSQL("create table " + OA_CONFIG_TABLE + "("
                + "[key] varchar(10) primary key,"
                + "value varchar(10)"
                + ")");
    }

    /**
     * This table has no key, so rows are told apart only by versionnum together with idx.
     */
    static void createMoaUpdateMSGTable(SQLiteDatabase db) {
        //更新说明表
        db.execSQL("create table " + UPDATE_MSG_TABLE + "("
                + "versionnum integer ,"
                + "idx integer,"
                + "newdetails varchar(10)"
                + ")");
        // Integer.parseInt with radix 16 turns "30000" into 196608. Both seeded rows get this
        // versionnum, with idx 1 and 2 giving their order.
        db.execSQL("insert into " + UPDATE_MSG_TABLE + "(versionnum,idx,newdetails)"
                + " values(?,?,?)", new Object[]{Integer.parseInt("30000", 16), 1, "全新的OA系统"});
        db.execSQL("insert into " + UPDATE_MSG_TABLE + "(versionnum,idx,newdetails)"
                + " values(?,?,?)", new Object[]{Integer.parseInt("30000", 16), 2, "整体性能优化，修复已知BUG"});
    }

    /**
     * Each row is a key/value pair whose valuetype text tells the reader how to parse value. A
     * position of -1 marks a single setting. List settings repeat the same key on several rows
     * with positions 0, 1, 2…, which works because key is not unique. AUTOINCREMENT keeps ids from
     * being reused after deletes.
     */
    static void createMoaGradleConfigTable(SQLiteDatabase db) {
        //灵活配置表
        db.execSQL("create table " + GRAGLE_TABLE + "("
                + "id integer primary key autoincrement,"
                + "valuetype varchar(10),"
                + "[key] varchar(10),"
                + "value varchar(10),"
                + "position integer"
                + ")");
        //灵活配置表初始化
        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"int", "hb_interval", String.valueOf(1000 * 60 * 5), -1});//心跳间隔
        // The timeout 1000 * 10 is stored as the text "10000". The interval above is 1000 * 60 * 5
        // = 300000.
        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"int", "hb_timeout", String.valueOf(1000 * 10), -1});//心跳超时
        // The value here is bound as the Integer 5000 rather than a String. The value column has
        // TEXT affinity, so SQLite stores it as the text "5000", the same form as its neighbours.
        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"int", "hb_refresh", 1000 * 5, -1});//心跳转圈超时

        // Addresses and ports come in pairs: server_ip/server_port, then the _pt, _lszb, _ftp,
        // hb_…_ftp, _im and _imws pairs. Each port goes through String.valueOf, so it is stored as
        // text with valuetype "int".
        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"String", "server_ip", "10.9.0.179", -1});//网关地址
        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"int", "server_port", String.valueOf(8080), -1});//网关端口

        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"String", "server_ip_pt", "10.1.5.167", -1});//普通网关地址
        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"int", "server_port_pt", String.valueOf(8048), -1});//普通网关端口

        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"String", "server_ip_lszb", "10.1.5.167", -1});//临时指标网关地址
        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"int", "server_port_lszb", String.valueOf(8047), -1});//临时指标网关端口

        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"String", "server_ip_ftp", "10.1.1.225", -1});//文件服务器网关地址
        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"int", "server_port_ftp", String.valueOf(26586), -1});//文件服务器上传端口

        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"String", "hb_ip_ftp", "10.1.1.225", -1});//文件服务器心跳网关地址
        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"int", "hb_port_ftp", String.valueOf(5000), -1});//文件服务器心跳端口

        // The buffer size 8192 is stored as the text "8192". The reader has to parse it as an int,
        // as valuetype says.
        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"int", "ftp_tcp_buf", String.valueOf(8192), -1});//文件服务器上传tcp缓存大小

        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"String", "server_ip_im", "10.1.5.167", -1});//IM服务器IP
        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"int", "server_port_im", String.valueOf(9100), -1});//IM端口
        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"String", "server_ip_imws", "10.1.5.167", -1});//IMWS服务器IP
        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"int", "server_port_imws", String.valueOf(9200), -1});//IMWS端口
        // This value is non-ASCII text, so it is stored as entered and passes through any encoding
        // unchanged.
        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"String", "vpn_name", "财政虚拟专网", -1});//vpn网络名称
        // The CFG_ rows that follow each store a fixed lowercase string under an uppercase key.
        // They are written with position -1 like the other single settings.
        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"String", "CFG_FILENAME", "cn.belsavan.CONFIG_FILE", -1});
        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"String", "CFG_RECVMSG", "isRecvMessage", -1});
        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"String", "CFG_USERNAME", "user_name", -1});
        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"String", "CFG_USERCODE", "user_code", -1});
        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"String", "CFG_USERTYPE", "user_type", -1});
        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"String", "CFG_USERPWD", "user_pwd", -1});
        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"String", "CFG_DIVISION", "division", -1});//部门

        // LOG_KEEPDAY (5), PHONE_LIMIT (10) and UPDATE_LIMIT (5) are each stored as text with
        // valuetype "int".
        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"int", "LOG_KEEPDAY", String.valueOf(5), -1});

        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"int", "PHONE_LIMIT", String.valueOf(10), -1});

        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"int", "UPDATE_LIMIT", String.valueOf(5), -1});

        // Unlike the other counts, PAGE_SIZE is tagged "String", so a reader that goes by
        // valuetype gets "15" back as a string.
        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"String", "PAGE_SIZE", "15", -1});//默认查询量

        // Each of the four arrays is looped over by its own length, and their lengths are never
        // compared. For example, 4 classes with 3 names gives maintab_class positions 0–3 but
        // maintab_name positions 0–2.
        String[] maintab_class = BuildConfig.maintab_class;
        String[] maintab_name = BuildConfig.maintab_name;
        int[] maintab_unselico = BuildConfig.maintab_unselico;
        int[] maintab_selico = BuildConfig.maintab_selico;
        for (int i = 0; i < maintab_class.length; i++) {
            //主页Nav类
            db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                    new Object[]{"String", "maintab_class", maintab_class[i], i});
        }
        for (int i = 0; i < maintab_name.length; i++) {
            //主页Nav名称
            db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                    new Object[]{"String", "maintab_name", maintab_name[i], i});
        }
        // The icon values are ints bound as Integer, so TEXT affinity stores them as text, for
        // example 42 becomes "42". Their valuetype is "int".
        for (int i = 0; i < maintab_unselico.length; i++) {
            //未选中时主页Nav图标
            db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                    new Object[]{"int", "maintab_unselico", maintab_unselico[i], i});
        }
        for (int i = 0; i < maintab_selico.length; i++) {
            //选中时主页Nav图标
            db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                    new Object[]{"int", "maintab_selico", maintab_selico[i], i});
        }

        // Each domain becomes one row under vpn_gatedomain, with its array index as its position.
        String[] vpn_gatedomain = BuildConfig.vpn_gatedomain;
        for (int i = 0; i < vpn_gatedomain.length; i++) {

            db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                    new Object[]{"String", "vpn_gatedomain", vpn_gatedomain[i], i});
        }

        // The division list follows the same pattern, one row per entry at positions 0 to n-1.
        String[] divisionList = BuildConfig.DIVISIONLIST;
        for (int i = 0; i < divisionList.length; i++) {
            db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                    new Object[]{"String", "DIVISIONLIST", divisionList[i], i});
        }

        // The loop writes one row per array slot, so the position range always matches the array
        // length, even where entries are empty.
        String[] vpn_gateways = BuildConfig.vpn_gateways;
        for (int i = 0; i < vpn_gateways.length; i++) {
            // An empty entry is replaced by entry 0, keeping its own position. For example, {"a",
            // "", "c"} yields "a"@0, "a"@1, "c"@2. If entry 0 is itself empty, the row stays
            // empty.
            if (!vpn_gateways[i].isEmpty())
                db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                        new Object[]{"String", "vpn_gateways", vpn_gateways[i], i});
            else
                db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                        new Object[]{"String", "vpn_gateways", vpn_gateways[0], i});
        }
        // These build values are literals written here, not read from BuildConfig. DEBUG is stored
        // as "false" through String.valueOf.
        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"boolean", "DEBUG", String.valueOf(false), -1});

        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"String", "APPLICATION_ID", "cn.belsavan.mobileoffice_cn", -1});

        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"String", "BUILD_TYPE", "release", -1});

        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"String", "FLAVOR", "zmd", -1});

        // VERSION_CODE 401025 is stored as the text "401025".
        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"int", "VERSION_CODE", String.valueOf(401025), -1});

        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"String", "VERSION_NAME", "v4.1.25 示例单位", -1});

        // The boolean rows store the text "true" or "false" from String.valueOf. A reader has to
        // parse the text, because SQLite keeps no boolean type.
        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"boolean", "connectVpn", String.valueOf(true), -1});

        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"String", "filePageStyle", "vertical", -1});

        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"boolean", "contactsPageStyle", String.valueOf(true), -1});

        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"boolean", "upContent", String.valueOf(true), -1});

        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"boolean", "publicNet", String.valueOf(false), -1});

        // oaEncode holds a charset name as text, here GBK.
        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"String", "oaEncode", "GBK", -1});

        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"boolean", "usePt", String.valueOf(false), -1});

        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"boolean", "attendance", String.valueOf(false), -1});

        // im is seeded as "0" with valuetype "int", and it is the last row this method writes.
        db.execSQL("insert into " + GRAGLE_TABLE + "(valuetype,[key],value,position) values (?,?,?,?)",
                new Object[]{"int", "im", String.valueOf(0), -1});
    }

    /**
     * Each network state maps to one gateway, with state as the primary key, so exactly five rows
     * are seeded. vpn_gateways must have at least four entries, or indexing throws
     * ArrayIndexOutOfBoundsException after the table has been created, leaving earlier rows in
     * place unless a caller's transaction rolls them back.
     */
    static void createMoaLatestWayTable(SQLiteDatabase db) {
        // 网络状态节点路由表
        db.execSQL("create table " + IPWAY_TABLE + "("
                + "state varchar(10) primary key,"
                + "way varchar(10)"
                + ")");
        // The None and WIFI states always take entry 0, without checking whether it is empty.
        db.execSQL("insert into " + IPWAY_TABLE + "(state,way) values (?,?)",
                new Object[]{"None", BuildConfig.vpn_gateways[0]});//没有网络
        db.execSQL("insert into " + IPWAY_TABLE + "(state,way) values (?,?)",
                new Object[]{"WIFI", BuildConfig.vpn_gateways[0]});//wifi
        // Each of the three mobile states uses its own slot 1, 2 or 3, falling back to entry 0
        // when that slot is empty. For example, {"a", "", "c", "d"} maps MB_YD to "a", MB_LT to
        // "c" and MB_DX to "d".
        db.execSQL("insert into " + IPWAY_TABLE + "(state,way) values (?,?)",
                new Object[]{"MB_YD", (BuildConfig.vpn_gateways[1].isEmpty()) ? BuildConfig.vpn_gateways[0] : BuildConfig.vpn_gateways[1]});//移动
        db.execSQL("insert into " + IPWAY_TABLE + "(state,way) values (?,?)",
                new Object[]{"MB_LT", (BuildConfig.vpn_gateways[2].isEmpty()) ? BuildConfig.vpn_gateways[0] : BuildConfig.vpn_gateways[2]});//联通
        db.execSQL("insert into " + IPWAY_TABLE + "(state,way) values (?,?)",
                new Object[]{"MB_DX", (BuildConfig.vpn_gateways[3].isEmpty()) ? BuildConfig.vpn_gateways[0] : BuildConfig.vpn_gateways[3]});//电信
    }

    /**
     * taskid is the primary key, so a reminder with an existing taskid cannot be inserted again,
     * and every column is stored as TEXT.
     */
    static void createOARemind(SQLiteDatabase db) {
        //OA提醒


        db.execSQL("CREATE TABLE " + OARemindTableName + "("
                + "taskid varchar(10) PRIMARY KEY,"
                + "userId varchar(10),"
                + "cdate varchar(10),"
                + "flowCode varchar(10),"
                + "title varchar(10),"
                + "billId varchar(10)"
                + ")");
    }

    /**
     * chat_id is the primary key, giving one summary row per chat. The last_time, last_msg,
     * last_type and has_new columns hold that chat's latest state and are overwritten as it
     * changes.
     */
    static void createMoaChatRecordTable(SQLiteDatabase db) {
        //聊天记录表
        db.execSQL("create table " + CHAT_RECORE_TABLE + "("
                + "chat_id varchar(10) primary key,"
                + "u_id varchar(10),"
                + "u_name varchar(10),"
                + "u_div varchar(10),"
                + "u_sid varchar(10),"
                + "last_time integer,"
                + "last_msg varchar(10),"
                + "last_type integer,"
                + "has_new integer"
                + ")");
        // The composite key (id, chat_id) lets the same message id appear in different chats but
        // rejects a repeat of it within one chat.
        db.execSQL("create table " + CHAT_RECORE_DETAIL_TABLE + "("
                + "id integer,"
                + "chat_id varchar(10),"
                + "time integer,"
                + "state integer,"
                + "type integer,"
                + "msg varchar(10),"
                + "file_msgid integer,"
                + "file_sid integer,"
                + "primary key(id,chat_id)"
                + ")");
    }

    /**
     * The three statements run in order with no transaction here, so a failure partway through
     * leaves the earlier tables in place.
     */
    static void createMoaChatGroupRecordTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + chatGroupQueueTableName + "("
                + "msgid varchar(10) PRIMARY KEY,"
                + "time varchar(10),"
                + "flag integer"
                + ")");


        // msgid is the key, so each group message is stored once. The groupid, flag and sync
        // columns are all declared varchar and hold TEXT.
        db.execSQL("CREATE TABLE " + chatGroupRecordTableName + "("
                + "msgid varchar(10) PRIMARY KEY,"
                + "groupid varchar(10),"
                + "sid varchar(10),"
                + "dcode varchar(10),"
                + "dname varchar(10),"
                + "uid varchar(10),"
                + "ucode varchar(10),"
                + "uname varchar(10),"
                + "msg varchar(10),"
                + "time varchar(10),"
                + "flag varchar(10),"
                + "sync varchar(10)"
                + ")");


        // This table keeps one row per group with that group's last_msgid.
        db.execSQL("CREATE TABLE " + chatGroupHisTableName + "("
                + "groupid varchar(10) PRIMARY KEY,"
                + "last_msgid varchar(10)"
                + ")");
    }

    /**
     * id declared as INTEGER PRIMARY KEY is SQLite's rowid alias. Inserting a null id assigns the
     * next rowid, and inserting an existing id fails.
     */
    static void createImMessageTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + IM_SERVER_MESSAGE_TABLE + "(" +
                "id integer PRIMARY KEY," +
                "sendTime varchar(10)," +
                "recvId varchar(10)," +
                "sendId varchar(10)," +
                "content varchar(10)," +
                "fileId varchar(10)," +
                "status integer," +
                "contentType integer," +
                "fileSize integer," +
                "fileType varchar(10)," +
                "imageThumbnailId varchar(10)," +
                "read integer" +
                ")");
    }

    /**
     * The group table uses the same INTEGER PRIMARY KEY rowid alias on id as the direct message
     * table. It adds groupId, sendNickName and unreadMembercount for each row.
     */
    static void createImGroupMessageTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + IM_SERVER_GROUP_MESSAGE_TABLE + "(" +
                "id integer PRIMARY KEY," +
                "sendTime varchar(10)," +
                "sendId varchar(10)," +
                "content varchar(10)," +
                "fileId varchar(10)," +
                "status integer," +
                "contentType integer," +
                "deviceType String," +
                "groupId String," +
                "sendNickName String," +
                "unreadMembercount integer," +
                "fileSize integer," +
                "fileType varchar(10)," +
                "imageThumbnailId varchar(10)" +
                ")");
    }

    /**
     * Keyed by id as text, this table keeps one counter row per conversation. Changing a count
     * means updating or replacing that row, not inserting a new one.
     */
    static void createImMessageUnreadTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + IM_SERVER_MESSAGE_UNREAD_TABLE + "(" +
                "id varchar(10) PRIMARY KEY," +
                "unReadNum integer" +
                ")");
    }

    /**
     * The text id is the sole key, so at most one row per id is kept even though msgId and type
     * vary.
     */
    static void createImAtTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + IM_SERVER_MESSAGE_AT_TABLE + "(" +
                "id varchar(10) PRIMARY KEY," +
                "msgId integer," +
                "type integer," +
                "content varchar(10)" +
                ")");
    }

    /**
     * One hide flag is kept per id. The flag is stored as text, not as an integer.
     */
    static void createImListHideTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + IM_SERVER_MESSAGE_HIDE_TABLE + "(" +
                "id varchar(10) PRIMARY KEY," +
                "hide varchar(10)" +
                ")");
    }

    /**
     * The composite key (id, msgId) allows many messages per id but rejects a repeated pair.
     * Neither key column is declared NOT NULL.
     */
    static void createImForwardTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + IM_SERVER_MESSAGE_FORWARD_TABLE + "(" +
                "id varchar(10) ," +
                "msgId integer," +
                "type integer," +
                "msglist varchar(10)," +
                "msgfrom varchar(10)," +
                "PRIMARY KEY (id, msgId)" +
                ")");
    }
}
