/*
 * Stand-in for the phone that hosts the app: Robolectric is the host here. It points the app at the stand-in
 * server on this machine (the settings rows of wwkj_gradle), gives the device an id and the permissions a user
 * grants, and drives the app as a user would: start a screen, let its work run, follow the screens it opens.
 */
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowVpnService;

import cn.belsavan.mobileoffice_cn.datebase.DBUtils;
import cn.belsavan.mobileoffice_cn.entity.WwNetworkInfo;

public class Host {
    /** Name of the settings row that holds the server's RSA public key (read by NetWorkStatic). */
    public static final String SERVER_KEY_ROW = "server_rsa_pk";

    private static final Deque<Screen> screens = new ArrayDeque<>();

    /**
     * Writes the settings rows that point the app at this machine, before any URL class loads.
     * options: im, attendance, usePt, connectVpn, publicNet (as in wwkj_gradle).
     */
    public static void pointAppAtThisMachine(String serverPublicKey, Map<String, String> options) {
        Application app = RuntimeEnvironment.getApplication();
        screens.clear();
        ShadowEnvironment.addExternalDir("sdcard");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0a1b2c3d4e5f6071");
        try {
            // the user allows every permission the app asks for
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ShadowVpnService.setPrepareResult(null); // and the app's VPN
        DBUtils db = new DBUtils();
        for (String key : new String[]{"server_ip", "server_ip_pt", "server_ip_im", "server_ip_imws",
                "server_ip_lszb", "server_ip_ftp", "hb_ip_ftp"}) {
            db.changeGradle("String", key, -1, "127.0.0.1");
        }
        db.changeGradle("String", SERVER_KEY_ROW, -1, serverPublicKey);
        for (int i = 0; i < 4; i++) db.updateGradle("vpn_gateways", i, "127.0.0.1"); // the stand-in's VPN gateway
        for (WwNetworkInfo.NetworkState net : WwNetworkInfo.NetworkState.values()) db.updateLatestWay(net.name(), "127.0.0.1");
        db.changeGradle("boolean", "connectVpn", -1, options.getOrDefault("connectVpn", "false"));
        db.changeGradle("boolean", "publicNet", -1, options.getOrDefault("publicNet", "true"));
        db.changeGradle("boolean", "attendance", -1, options.getOrDefault("attendance", "false"));
        db.changeGradle("boolean", "usePt", -1, options.getOrDefault("usePt", "false"));
        db.changeGradle("int", "im", -1, options.getOrDefault("im", "0"));
        WpsOffice.install(app);
    }

    /** A phone with a fingerprint sensor, an enrolled finger, a screen lock and a hardware key store. */
    public static void phoneWithFingerprint() {
        Application app = RuntimeEnvironment.getApplication();
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new PhoneKeyStore());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
    }

    /** The user lays the enrolled finger on the sensor. */
    public static void touchFingerprint() {
        Application app = RuntimeEnvironment.getApplication();
        ((ShadowFingerprintManager) Shadow.extract(app.getSystemService(FingerprintManager.class))).authenticationSucceeds();
    }

    /** Starts a screen as the launcher or another screen would. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.push(new Screen(controller, intent));
        return controller.get();
    }

    /**
     * Runs the main thread and the app's worker threads for up to timeoutMs, as the phone would: opens each
     * screen the app starts (the one below stops), closes each screen that finishes (the one below gets its
     * result and comes back), and returns the screen it rests on once nothing is due for quietMs.
     */
    @SuppressWarnings("unchecked")
    public static Activity settle(long timeoutMs, long quietMs) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + timeoutMs;
        long lastChange = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            // the main thread's clock runs with real time, so delayed messages come due
            looper.idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && WpsOffice.PACKAGE.equals(next.getComponent().getPackageName())) {
                WpsOffice.open(app, next);
                continue;
            }
            if (next != null && next.getComponent() != null) {
                try {
                    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    if (!screens.isEmpty() && !screens.peek().controller.get().isFinishing()) {
                        screens.peek().controller.pause().stop();
                    }
                    start(cls, next);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                lastChange = System.currentTimeMillis();
                continue;
            }
            if (screens.size() > 1 && screens.peek().controller.get().isFinishing()) {
                Screen done = screens.pop();
                Activity finished = done.controller.get();
                done.controller.pause().stop().destroy();
                Screen back = screens.peek();
                try {
                    shadowOf(back.controller.get()).receiveResult(done.intent,
                            shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // the screen was not started for a result
                }
                if (!back.controller.get().isFinishing()) back.controller.restart().resume();
                lastChange = System.currentTimeMillis();
                continue;
            }
            long due = looper.getNextScheduledTaskTime().toMillis();
            if (due != 0 && due - SystemClock.uptimeMillis() < quietMs || appThreadWorking()) {
                lastChange = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - lastChange > quietMs) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return current();
    }

    /** Whether one of the app's worker threads is running (not sleeping or waiting). */
    private static boolean appThreadWorking() {
        Thread main = Looper.getMainLooper().getThread();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() == main || e.getKey() == Thread.currentThread()
                    || e.getKey().getState() != Thread.State.RUNNABLE) continue;
            for (StackTraceElement frame : e.getValue()) {
                if (frame.getClassName().startsWith("cn.belsavan.")) return true;
            }
        }
        return false;
    }

    public static Activity current() {
        return screens.isEmpty() ? null : screens.peek().controller.get();
    }

    /** Creates the screen on top anew, as turning the phone does; returns the new one. */
    public static Activity recreate() {
        return screens.peek().controller.recreate().get();
    }

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;

        Screen(ActivityController<? extends Activity> controller, Intent intent) {
            this.controller = controller;
            this.intent = intent;
        }
    }

    /** The texts a user sees on the screen, top to bottom. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Writes a PNG of the screen (needs Robolectric's native graphics). */
    public static void screenshot(Activity activity, String file) throws IOException {
        View root = activity.getWindow().getDecorView().getRootView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
