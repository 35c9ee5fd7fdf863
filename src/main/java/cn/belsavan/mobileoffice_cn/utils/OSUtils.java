/*
 * Guesses which vendor Android build the device runs (MIUI, EMUI or Flyme) from whether that
 * vendor's system properties are set, and reads a version string for a detected type. getSystem
 * checks MIUI, then EMUI, then Flyme, and ends with a Flyme override. On API 26 and up it reads
 * properties through reflection on android.os.SystemProperties; below that it parses build.prop in
 * the system directory. getVersionByType works on its own and runs the getprop shell command.
 */
package cn.belsavan.mobileoffice_cn.utils;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Properties;

public class OSUtils {
    /**
     * Each group of keys marks one vendor, and any single key being set is enough for a match.
     */
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";


    private static final String KEY_FLYME_SETUP_FALG = "ro.meizu.setupwizard.flyme";
    private static final String KEY_FLYME_PUBLISH_FALG = "ro.flyme.published";
    private static final String KEY_FLYME_ICON_FALG = "persist.sys.use.flyme.icon";
    private static final String KEY_FLYME_ID_FALG_KEY = "ro.build.display.id";
    private static final String KEY_FLYME_ID_FALG_VALUE_KEYWORD = "Flyme";


    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";
    private static final String KEY_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";
    private static final String KEY_EMUI_CONFIG_HW_SYS_VERSION = "ro.confg.hw_systemversion";

    /**
     * get the ROM type of the system
     *
     * @return MIUI, EMUI, FLYME or OTHER
     */
    public static ROM_TYPE getSystem() {
        ROM_TYPE rom = ROM_TYPE.OTHER;
        if (Build.VERSION.SDK_INT > 25) {
            String prop1 = getSystemProperty(KEY_MIUI_VERSION_CODE, "");
            String prop2 = getSystemProperty(KEY_MIUI_VERSION_NAME, "");
            String prop3 = getSystemProperty(KEY_MIUI_INTERNAL_STORAGE, "");
            // The negated all-empty test means at least one of the three properties is non-empty.
            // getSystemProperty returns "" for an unset key, so an unset key and a failed read
            // both count as absent.
            if (!(TextUtils.isEmpty(prop1) && TextUtils.isEmpty(prop2) && TextUtils.isEmpty(prop3))) {
                rom = ROM_TYPE.MIUI;
            } else {
                prop1 = getSystemProperty(KEY_EMUI_API_LEVEL, "");
                prop2 = getSystemProperty(KEY_EMUI_VERSION, "");
                prop3 = getSystemProperty(KEY_EMUI_CONFIG_HW_SYS_VERSION, "");
                if (!(TextUtils.isEmpty(prop1) && TextUtils.isEmpty(prop2) && TextUtils.isEmpty(prop3))) {
                    rom = ROM_TYPE.EMUI;
                } else {
                    prop1 = getSystemProperty(KEY_FLYME_SETUP_FALG, "");
                    prop2 = getSystemProperty(KEY_FLYME_PUBLISH_FALG, "");
                    prop3 = getSystemProperty(KEY_FLYME_ICON_FALG, "");
                    if (!(TextUtils.isEmpty(prop1) && TextUtils.isEmpty(prop2) && TextUtils.isEmpty(prop3))) {
                        rom = ROM_TYPE.FLYME;
                    }
                }
            }
            // This runs after the chain, so a device already matched as MIUI or EMUI is still
            // reported as FLYME when the Flyme icon property is set and the display ID contains
            // the Flyme keyword.
            String name = getSystemProperty(KEY_FLYME_ICON_FALG, "");
            if (!TextUtils.isEmpty(name)) {
                String name2 = getSystemProperty(KEY_FLYME_ID_FALG_KEY, "");
                if (!TextUtils.isEmpty(name2) && name2.contains(KEY_FLYME_ID_FALG_VALUE_KEYWORD)) {
                    rom = ROM_TYPE.FLYME;
                }
            }
            return rom;
        } else {
            Properties prop = new Properties();
            // Try-with-resources closes the stream. If opening or loading fails, the exception is
            // printed and rom is still OTHER, since no property has been tested yet.
            try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
                prop.load(in);
                String name = prop.getProperty(KEY_MIUI_VERSION_CODE, null);
                String name1 = prop.getProperty(KEY_MIUI_VERSION_NAME, null);
                String name2 = prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null);
                // Here a key counts as present even with an empty value, because only null is
                // tested; the newer-version branch tests for emptiness instead.
                if ((name == null) && (name1 == null) && (name2 == null)) {
                    String prop1 = prop.getProperty(KEY_EMUI_API_LEVEL, null);
                    String prop2 = prop.getProperty(KEY_EMUI_VERSION, null);
                    String prop3 = prop.getProperty(KEY_EMUI_CONFIG_HW_SYS_VERSION, null);
                    if ((prop1 != null) || (prop2 != null) || (prop3 != null)) {
                        rom = ROM_TYPE.EMUI;
                    } else {
                        String prop4 = prop.getProperty(KEY_FLYME_ICON_FALG, null);
                        String prop5 = prop.getProperty(KEY_FLYME_SETUP_FALG, null);
                        String prop6 = prop.getProperty(KEY_FLYME_PUBLISH_FALG, null);
                        if ((prop4 != null) || (prop5 != null) || (prop6 != null)) {
                            rom = ROM_TYPE.FLYME;
                        }
                    }
                } else {
                    rom = ROM_TYPE.MIUI;
                }
                // containsKey matches the icon key even when its value is empty; the display ID
                // must then be non-empty and contain the keyword.
                if (prop.containsKey(KEY_FLYME_ICON_FALG)) {
                    String prop7 = prop.getProperty(KEY_FLYME_ID_FALG_KEY);
                    if (!TextUtils.isEmpty(prop7) && prop7.contains(KEY_FLYME_ID_FALG_VALUE_KEYWORD)) {
                        rom = ROM_TYPE.FLYME;
                    }
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
            return rom;
        }
    }

    /**
     * get system property, or the default value if it cannot be read
     *
     * @param propName
     * @param defaultVal
     */
    private static String getSystemProperty(String propName, String defaultVal) {
        Class SystemProperties = null;
        try {
            // android.os.SystemProperties is a hidden platform class, so it is reached by
            // reflection. Its get(String, String) method is static, so the receiver passed to
            // invoke is ignored.
            SystemProperties = Class.forName("android.os.SystemProperties");
            Method getMethod = SystemProperties.getMethod("get", new Class[]{String.class, String.class});
            return (String) getMethod.invoke(SystemProperties, new Object[]{propName, defaultVal});
        } catch (final Exception e) {
            e.printStackTrace();
            return defaultVal;
        }
    }

    public static String getVersionByType(ROM_TYPE type) {
        String line = "";
        BufferedReader input = null;
        try {
            String prop;
            // Each type maps to one of the keys also used by getSystem; OTHER returns "" without
            // starting a process.
            switch (type) {
                case MIUI:
                    prop = "ro.miui.ui.version.name";
                    break;
                case FLYME:
                    prop = "ro.meizu.setupwizard.flyme";
                    break;
                case EMUI:
                    prop = "ro.build.version.emui";
                    break;
                default:
                    return "";
            }

            // Only the first line of getprop's output is read. If the command prints nothing,
            // readLine gives null, and the method returns null rather than "".
            Process process = Runtime.getRuntime().exec("getprop " + prop);
            input = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            return "";
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }


    public enum ROM_TYPE {
        MIUI,
        FLYME,
        EMUI,
        OTHER
    }
}
