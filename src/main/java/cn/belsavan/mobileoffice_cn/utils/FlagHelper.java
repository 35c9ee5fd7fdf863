/*
 * Reads and writes app-wide feature flags and user preferences from two stores: settings fetched
 * through DBUtils.selectGradle and changed with changeGradle, and string key/value pairs in
 * Config.SharedConfig. Each getter builds a fresh DBUtils or SharedConfig and falls back to a
 * fixed default when the stored value is missing or of another type. Some getters chain, as
 * getContactsPageStyle consults hasImServer and getPublicNet consults isConnectVpn first. Enums
 * map to preference keys through private switch helpers, and remembered passwords pass through
 * DESHelper before storage.
 */
package cn.belsavan.mobileoffice_cn.utils;

import cn.belsavan.mobileoffice_cn.datebase.DBUtils;

public class FlagHelper {

    /**
     * Preference keys for SharedConfig; PWD_KEY is not a key but the key string handed to
     * DESHelper for encryption and decryption.
     */
    private static final String CONTACTSHORTCUT = "registerContactsShortCut";
    private static final String PWD_FLAG = "wwkj_password";
    private static final String PWD_KEY = "pwd";
    private static final String CHECK_INSTALL = "check_install";

    /**
     * Feature levels for the "im" setting; each constant's type is the integer that setting holds,
     * and hasImServer compares the stored value against it.
     */
    public enum IMType {
        None(0),
        FileTransOnly(1),
        FileTransWithGroup(2),
        FileTransWithDisk(3),
        FileTransFull(4),
        OA_IM(5),
        ServerIM(6),
        ServerIM_MAIN(7);

        IMType(int type) {
            this.type = type;
        }

        private int type;
    }

    /**
     * A missing or non-Boolean connectVpn setting counts as true, which also makes getPublicNet
     * return false.
     */
    public static boolean isConnectVpn() {
        DBUtils db = new DBUtils();
        Object connectVpn = db.selectGradle("connectVpn");
        if (connectVpn instanceof Boolean) {
            return (Boolean) connectVpn;
        } else {
            return true;
        }
    }

    /**
     * Treats the stored integer as a level and reports whether it includes the asked feature:
     * FileTransFull (4) covers every file-transfer query, 2 and 3 each cover themselves plus
     * FileTransOnly, and ServerIM_MAIN (7) also satisfies a ServerIM query. Example: a stored 2
     * gives true for FileTransOnly and FileTransWithGroup but false for FileTransWithDisk. Asking
     * for None, or a stored value that is not an Integer, yields false.
     */
    public static boolean hasImServer(IMType type) {
        DBUtils db = new DBUtils();
        Object value = db.selectGradle("im");
        if (value instanceof Integer) {
            Integer fg = (Integer) value;
            switch (type) {
                case FileTransOnly:
                    return fg == IMType.FileTransOnly.type ||
                            fg == IMType.FileTransWithGroup.type ||
                            fg == IMType.FileTransWithDisk.type ||
                            fg == IMType.FileTransFull.type;
                case FileTransWithGroup:
                    return fg == IMType.FileTransWithGroup.type || fg == IMType.FileTransFull.type;
                case FileTransWithDisk:
                    return fg == IMType.FileTransWithDisk.type || fg == IMType.FileTransFull.type;
                case FileTransFull:
                    return fg == IMType.FileTransFull.type;
                case OA_IM:
                    return fg == IMType.OA_IM.type;
                case ServerIM:
                    return fg == IMType.ServerIM.type || fg == IMType.ServerIM_MAIN.type;
                case ServerIM_MAIN:
                    return fg == IMType.ServerIM_MAIN.type;
            }
        }
        return false;
    }

    /**
     * Returns an empty string when filePageStyle is unset or not a String.
     */
    public static String getFileDeskStyle() {
        DBUtils db = new DBUtils();
        Object style = db.selectGradle("filePageStyle");
        if (style instanceof String) {
            return (String) style;
        }
        return "";
    }

    /**
     * Only vertical and horizontal are accepted, and the write is skipped when the stored value
     * already matches.
     */
    public static void setFileDeskStyle(String style) {
        if (style.equals("vertical") || style.equals("horizontal")) {
            DBUtils db = new DBUtils();
            String styleSaved = (String) db.selectGradle("filePageStyle");
            if (!style.equals(styleSaved)) {
                db.changeGradle("String", "filePageStyle", -1, style);
            }
        }
    }

    /**
     * Without any file-transfer level (see hasImServer) this returns true whatever
     * contactsPageStyle holds; otherwise a missing or non-Boolean value gives false.
     */
    public static boolean getContactsPageStyle() {
        if (!hasImServer(IMType.FileTransOnly)) {
            return true;
        }

        DBUtils db = new DBUtils();
        Object style = db.selectGradle("contactsPageStyle");
        if (style instanceof Boolean) {
            return (Boolean) style;
        }

        return false;
    }

    /**
     * Writes through changeGradle only on a change, passing the boolean in its string form with
     * the type tag boolean.
     */
    public static void setContactsPageStyle(boolean subordinateContacts) {
        DBUtils db = new DBUtils();
        boolean style = (boolean) db.selectGradle("contactsPageStyle");
        if (subordinateContacts != style) {
            db.changeGradle("boolean", "contactsPageStyle", -1, String.valueOf(subordinateContacts));
        }
    }

    /**
     * Missing or non-Boolean values read as false, as they also do in usePT and hasAttendance.
     */
    public static boolean getUpContent() {
        DBUtils db = new DBUtils();
        Object upContent = db.selectGradle("upContent");
        if (upContent instanceof Boolean) {
            return (boolean) upContent;
        }
        return false;
    }

    /**
     * Public-network mode is reported only when VPN use is off; with VPN on or unset, publicNet is
     * never read.
     */
    public static boolean getPublicNet() {
        if (isConnectVpn()) {
            return false;
        }

        DBUtils db = new DBUtils();
        Object com = db.selectGradle("publicNet");
        if (com instanceof Boolean) {
            return (boolean) com;
        }
        return false;
    }

    public static boolean usePT() {
        DBUtils db = new DBUtils();
        Object pt = db.selectGradle("usePt");
        if (pt instanceof Boolean) {
            return (boolean) pt;
        }
        return false;
    }

    public static boolean hasAttendance() {
        DBUtils db = new DBUtils();
        Object attendance = db.selectGradle("attendance");
        if (attendance instanceof Boolean) {
            return (boolean) attendance;
        }
        return false;
    }

    public enum ExplainType {
        Desk,
        Edit,
        Process,
        TransFile
    }

    /**
     * Explanations default to YES, so each one reads as unread until setExplainRead stores NO
     * under its key.
     */
    public static boolean getExplainFlag(ExplainType explainType) {
        Config.SharedConfig sp = new Config.SharedConfig();
        String key = getExplainKByType(explainType);
        return sp.getConfig(key, "YES").equals("YES");
    }

    /**
     * Maps each ExplainType to its SharedConfig key; the trailing return exists because Java
     * requires a return after a switch that has no default.
     */
    private static String getExplainKByType(ExplainType explainType) {
        switch (explainType) {
            case Desk: {
                return "Explain_Desk";
            }
            case Edit: {
                return "Explain_Edit";
            }
            case Process: {
                return "Explain_Process";
            }
            case TransFile: {
                return "Explain_TransFile";
            }
        }
        return "";
    }

    public static void setExplainRead(ExplainType explainType) {
        Config.SharedConfig sp = new Config.SharedConfig();
        String key = getExplainKByType(explainType);
        sp.putConfig(key, "NO");
    }


    /**
     * Decrypts the stored value with DESHelper and PWD_KEY; if decryption throws, the stack trace
     * is printed and an empty string is returned.
     */
    public static String getRememberPwd() {
        Config.SharedConfig sp = new Config.SharedConfig();
        String pwd = sp.getConfig(PWD_FLAG, "");
        try {
            return DESHelper.getDESOri(pwd, PWD_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Encrypts before storing, so on an encryption error nothing is written and any previous value
     * stays.
     */
    public static void setRememberPwd(String pwd) {
        try {
            String s = DESHelper.getDES(pwd, PWD_KEY);
            Config.SharedConfig sp = new Config.SharedConfig();
            sp.putConfig(PWD_FLAG, s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the key outright rather than overwriting it.
     */
    public static void removePwd() {
        Config.SharedConfig sp = new Config.SharedConfig();
        sp.rmConfig(PWD_FLAG);
    }

    /**
     * The only writer in this class that uses putConfigSync; every other setter uses putConfig.
     */
    public static void setRegContactsShortCut() {
        Config.SharedConfig sp = new Config.SharedConfig();
        sp.putConfigSync(CONTACTSHORTCUT, "1");
    }

    /**
     * Anything other than the string 1, including an unset key read with default 0, counts as
     * false; getCheckInstallPer follows the same rule.
     */
    public static boolean getRegContactsShortCut() {
        Config.SharedConfig sp = new Config.SharedConfig();
        return "1".equals(sp.getConfig(CONTACTSHORTCUT, "0"));
    }

    public static boolean getCheckInstallPer() {
        Config.SharedConfig sp = new Config.SharedConfig();
        return "1".equals(sp.getConfig(CHECK_INSTALL, "0"));
    }

    /**
     * Stores 1 or 0 so that the string comparison in getCheckInstallPer reads it back.
     */
    public static void setCheckInstallPer(boolean flag) {
        Config.SharedConfig sp = new Config.SharedConfig();
        sp.putConfig(CHECK_INSTALL, flag ? "1" : "0");
    }


    public enum HintContent {
        CLEAR_CACHE,
        WIFI,
        APN,
        DOWN_NET_HINT
    }

    /**
     * Three-state answer for a hint dialog: NONE means no choice recorded yet, while Yes and No
     * map to the stored strings YES and NO.
     */
    public enum DialogHintShowFlag {
        NONE,
        Yes,
        No
    }

    /**
     * Each HintContent value has its own SharedConfig key; the default branch returns an empty
     * key.
     */
    private static String getStrFlagByHintContent(HintContent type) {
        switch (type) {
            case CLEAR_CACHE:
                return "QUESTION_OPTION_ClearFiles";
            case WIFI:
                return "QUESTION_OPTION_WIFI";
            case APN:
                return "QUESTION_OPTION_APN";
            case DOWN_NET_HINT:
                return "QUESTION_OPTION_DOWN_NET_HINT";
            default:
                return "";
        }
    }

    /**
     * Unset keys and any stored string other than NONE, YES or NO all come back as NONE.
     */
    public static DialogHintShowFlag getIsDlgHint(HintContent type) {
        Config.SharedConfig sharedConfig = new Config.SharedConfig();
        String confVal = sharedConfig.getConfig(getStrFlagByHintContent(type), "NONE");
        switch (confVal) {
            case "NONE":
                return DialogHintShowFlag.NONE;
            case "YES":
                return DialogHintShowFlag.Yes;
            case "NO":
                return DialogHintShowFlag.No;
        }
        return DialogHintShowFlag.NONE;
    }

    /**
     * Stores the upper-case string that getIsDlgHint matches; NONE is written explicitly rather
     * than removing the key.
     */
    public static void setIsDlgHint(HintContent type, DialogHintShowFlag flag) {
        String flagStr = getStrFlagByHintContent(type);
        Config.SharedConfig sharedConfig = new Config.SharedConfig();
        switch (flag) {
            case NONE:
                sharedConfig.putConfig(flagStr, "NONE");
                break;
            case Yes:
                sharedConfig.putConfig(flagStr, "YES");
                break;
            case No:
                sharedConfig.putConfig(flagStr, "NO");
                break;
        }
    }
}
