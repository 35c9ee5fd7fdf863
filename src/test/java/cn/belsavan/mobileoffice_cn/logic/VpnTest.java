/*
 * Checks that, with the VPN option on, the app opens a tunnel through the stub server's VPN
 * gateway before binding, and picks the gateway remembered for the current network type. It also
 * checks that a gateway that refuses connections is reported on the binding screen. Each test
 * seeds the app database with DBUtils, drives screens through the AppTest helpers, and reads the
 * gateway's tunnel list through tunnels(). A network change is simulated by replacing
 * Robolectric's active NetworkInfo and sending the connectivity broadcast.
 */
package cn.belsavan.mobileoffice_cn.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import cn.belsavan.mobileoffice_cn.AppTest;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.datebase.DBUtils;
import cn.belsavan.mobileoffice_cn.ui.MainTabActivity;
import stub.host.Host;
import stub.server.StubServer;

/** With connectVpn on, the app reaches the server through the stand-in's VPN gateway. */
public class VpnTest extends AppTest {

    @Override
    protected Map<String, String> options() {
        // Only connectVpn is set, as the string "true"; the map returned by
        // Collections.singletonMap cannot be modified.
        return Collections.singletonMap("connectVpn", "true");
    }

    /**
     * The assertions compare this list with List.of, so both the order and the count of entries
     * matter; one entry means exactly one tunnel is open.
     */
    private static List<String> tunnels() {
        return StubServer.vpnGateway().tunnels();
    }

    /** The gateway last used on Wi-Fi is gone: binding goes through the next one, which is remembered. */
    @Test
    public void connectsThroughTheGatewayBeforeItLogsIn() {
        new DBUtils().updateLatestWay("WIFI", "127.0.0.3");
        Activity login = launch();
        // No tunnel exists right after launch; the connection is made by the bind step.
        assertTrue(tunnels().isEmpty());
        bind(login, "zhangsan", PASSWORD);
        assertEquals("绑定成功", confirm());
        assertEquals(List.of("127.0.0.1"), tunnels());
        assertEquals("127.0.0.1", new DBUtils().selectLatestWay("WIFI"));
        assertEquals(MainTabActivity.class, logIn(Host.current(), PASSWORD).getClass());
        // Still one entry after login, so logging in opened no second tunnel.
        assertEquals(List.of("127.0.0.1"), tunnels());
    }

    /** Wi-Fi gives way to China Mobile's network: the tunnel moves to that network's gateway. */
    @Test
    public void aNetworkChangeSwitchesTheGateway() {
        new DBUtils().updateLatestWay("MB_YD", "127.0.0.2");
        MainTabActivity main = loggedIn("wangwu");
        assertEquals(List.of("127.0.0.1"), tunnels());

        Context app = RuntimeEnvironment.getApplication();
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(mobile).setExtraInfo("CMNET");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(mobile);
        // settle() must return the same main screen, so the network change moves the tunnel
        // without changing screens.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(main, settle());
        assertEquals(List.of("127.0.0.2"), tunnels());
    }

    /** No gateway answers: the binding screen says so and asks the server nothing. */
    @Test
    public void aRefusedConnectionShowsTheMessage() {
        // The gateway is closed before launch, so any VPN connection attempt is refused.
        StubServer.vpnGateway().close();
        Activity binding = click(launch(), R.id.lay_bundling_phone_login);
        assertEquals("VPN连接失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
        // The organisation name never appears, which shows the screen received nothing from the
        // server.
        assertFalse(texts(binding).contains("示例单位"));
    }
}
