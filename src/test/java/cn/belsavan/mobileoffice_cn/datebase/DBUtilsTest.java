/*
 * Checks that a new DBUtils reads back seeded settings of several types (int, boolean, string
 * array) and that changeGradle overwrites them.
 */
package cn.belsavan.mobileoffice_cn.datebase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings store (wwkj_gradle) that the start and every test use to point the app at this machine. */
@RunWith(RobolectricTestRunner.class)
public class DBUtilsTest {

    @Test
    public void newDatabaseHoldsTheSeededSettingsAndChangeGradleReplacesThem() {
        DBUtils db = new DBUtils();
        assertEquals(8080, db.selectGradle("server_port"));
        assertEquals(true, db.selectGradle("connectVpn"));
        assertEquals(0, db.selectGradle("im"));
        assertArrayEquals(new String[]{"办公桌", "文件柜", "通讯录", "更多"}, (String[]) db.selectGradle("maintab_name"));

        // Index -1 replaces the whole value.
        db.changeGradle("String", "server_ip", -1, "127.0.0.1");
        assertEquals("127.0.0.1", db.selectGradle("server_ip"));
        // An index replaces just that element of an array setting; the array keeps its four
        // entries.
        db.changeGradle("String", "vpn_gateways", 1, "127.0.0.1");
        String[] gateways = (String[]) db.selectGradle("vpn_gateways");
        assertEquals("127.0.0.1", gateways[1]);
        assertEquals(4, gateways.length);
        // An unknown key reads as an empty string, not null.
        assertEquals("", db.selectGradle("no_such_key"));
    }
}
