package cn.belsavan.mobileoffice_cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import cn.belsavan.mobileoffice_cn.AppTest;
import cn.belsavan.mobileoffice_cn.R;
import stub.host.WpsOffice;
import stub.server.State;
import stub.server.StubServer;

/** J19: WPS office, its activation serial and editing a document's main text in it. */
public class WpsTest extends AppTest {

    private static Activity wpsSerialScreen(String user) {
        ContactsTest.openTab(loggedIn(user), MoreActivity.class).findViewById(R.id.set).performClick();
        Activity wps = click(settle(), R.id.set_wps);
        assertEquals(WpsSerialActivity.class, wps.getClass());
        return wps;
    }

    /** J19: the server gives the user's key for this phone (and logs it), and WPS is activated with it. */
    @Test
    public void activatesWpsWithTheKeyTheServerGives() {
        click(wpsSerialScreen("zhangsan"), R.id.lay_goserial);
        State state = StubServer.state();
        State.UserConf key = state.userConf.stream().filter(u -> u.k.equals("wps_key")).findFirst().orElseThrow();
        assertEquals("1001", key.userId);
        assertEquals(key.v, WpsOffice.serial);
        assertTrue(state.log.stream().anyMatch(l -> "004001".equals(l.code) && "1001".equals(l.userId)));
    }
}
