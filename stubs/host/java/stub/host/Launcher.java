/*
 * The start: runs the app from its launcher screen (ui.SplashActivity) under Robolectric, the host here,
 * against the stand-in server on 127.0.0.1, prints the texts of the screen it reaches and writes a PNG of it
 * (target/start.png). Settings come from system properties: -Dim=7 -Dattendance=true -DusePt=true ...
 * Run by the README's start command; it is not one of the tests.
 */
package stub.host;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.belsavan.mobileoffice_cn.ui.SplashActivity;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Map<String, String> options = new HashMap<>();
        for (String key : new String[]{"im", "attendance", "usePt", "connectVpn", "publicNet"}) {
            String value = System.getProperty(key);
            if (value != null) options.put(key, value);
        }
        Host.pointAppAtThisMachine(StubServer.publicKey(), options);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Host.start(SplashActivity.class, intent);
        Activity screen = Host.settle(60_000, 3_000);
        System.out.println("== screen: " + screen.getClass().getName());
        for (String text : Host.texts(screen.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
        Host.screenshot(screen, "target/start.png");
        System.out.println("== picture: target/start.png");
        StubServer.stop();
    }
}
