package cn.belsavan.mobileoffice_cn;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "cn.belsavan.mobileoffice_cn";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "zmd";
    public static final int VERSION_CODE = 401025;
    public static final String VERSION_NAME = "v4.1.25 示例单位";

    public static final int UPDATE_LIMIT = 5;                   //升级提醒间隔天数
    public static final int PHONE_LIMIT = 10;                   //最多可绑定的手机数量

    public static final int version = 401025;                      // 版本号
    public static final String server_ip = "10.9.0.179";
    public static final int server_port = 8080;                 // UM服务端口
    public static final String server_ip_ftp = "10.1.1.225";
    public static final int server_port_ftp = 26586;
    public static final String server_ip_imws = "10.1.5.167";   //IM web服务IP
    public static final int server_port_imws = 9200;            //IM web服务端口
    public static final String server_ip_im = "10.1.5.167";     //IM服务IP
    public static final int server_port_im = 9100;              //IM服务端口
    public static final String server_ip_pt = "10.1.5.167";     //推送服务IP
    public static final int server_port_pt = 8048;              //推送服务端口
    public static final String server_ip_lszb = "10.1.5.167";   //零时宗supper服务IP
    public static final int server_port_lszb = 8047;            //零时宗supper服务端口
    public static final int im = 0;

    public static final int hb_timeout = 10 * 1000;            // HB心跳包超时
    public static final int hb_refresh = 5000;                 // HB刷新时间间隔
    public static final int hb_interval = 5 * 60 * 1000;       // 每5分钟发一个心跳包

    // 心跳包IP/端口
    public static final String hb_ip_ftp = "10.1.1.225";
    public static final int hb_port_ftp = 5000;

    public static final int ftp_tcp_buf = 8_192;               // FTP的TCP缓存大小

    public static final String CFG_FILENAME = "cn.belsavan.CONFIG_FILE";     //配置文件名
    public static final String CFG_RECVMSG = "isRecvMessage";   //配置文件：是否接收消息通知
    public static final String CFG_DIVISION = "division";  //配置文件：用户行政区划
    public static final String CFG_USERCODE = "user_code";      //配置文件：用户编号
    public static final String CFG_USERNAME = "user_name";      //配置文件：用户名称
    public static final String CFG_USERTYPE = "user_type";      //配置文件：用户类型
    public static final String CFG_USERPWD = "user_pwd";      //配置文件：用户密码

    public static final String PAGE_SIZE = "15";                //列表每页记录数

    public static final int LOG_KEEPDAY = 5;                    //日志保留天数

    public static final String[] DIVISIONLIST = {"410000","河南省本级"};
    public static final String filePageStyle = "vertical";
    public static final boolean contactsPageStyle = true;       // true显示；false不显示
    public static final boolean attendance = false;             // 移动考勤开关
    public static final String oaEncode = "GBK";                // OA服务使用的编码
    public static final boolean usePt = BuildConfig.im > 0;     // 是否使用字节buff的推送服务
    public static final boolean upContent = true;               // true=短信采用内容发送不是上行号码

    // tabHost中的栏目类
    public static final String maintab_class[] = {
            "cn.belsavan.mobileoffice_cn.ui.DeskActivity",
            "cn.belsavan.mobileoffice_cn.ui.FileActivity",
            "cn.belsavan.mobileoffice_cn.ui.FriendContactsActivity",
            "cn.belsavan.mobileoffice_cn.ui.MoreActivity"
    };
    // tabHost中的栏目名称
    public static final String maintab_name[] = {
            "办公桌", "文件柜", "通讯录", "更多"
    };
    // tabHost中的栏目图标选中
    public static final int maintab_selico[] = {
            R.mipmap.desk_select,       // 办公桌
            R.mipmap.file_select,       // 文件柜
            R.mipmap.book_select,       // 通讯录
            R.mipmap.more_select        // 更多
    };
    // tabHost中的栏目图标未选中
    public static final int maintab_unselico[] = {
            R.mipmap.desk_unselect,       // 办公桌
            R.mipmap.file_unselect,       // 文件柜
            R.mipmap.book_unselect,       // 通讯录
            R.mipmap.more_unselect        // 更多
    };

    //VPN
    public static final String  vpn_name       = "财政虚拟专网";//VPN连接名称
    public static final boolean connectVpn     = true;//是否连接VPN
    public static final boolean publicNet      = false;//是否是公网环境，true提示连VPN和WIFI的对话框不再出现。

    //VPN域名
    public static final String vpn_gatedomain[] ={
            "",
            "",
            "",
            ""
    };
    //VPN地址
    public static final String vpn_gateways[] ={
            "203.0.113.1",
            "203.0.113.2",
            "203.0.113.1",
            ""
    };
}
