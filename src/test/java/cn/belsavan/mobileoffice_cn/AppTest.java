package cn.belsavan.mobileoffice_cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.belsavan.mobileoffice_cn.ui.BindingPhoneActivity;
import cn.belsavan.mobileoffice_cn.ui.ExplainActivity;
import cn.belsavan.mobileoffice_cn.ui.LoginActivity;
import cn.belsavan.mobileoffice_cn.ui.MainTabActivity;
import cn.belsavan.mobileoffice_cn.ui.MoreActivity;
import cn.belsavan.mobileoffice_cn.ui.SplashActivity;
import stub.host.Host;
import stub.server.StubServer;

/** Base of the app's tests: the stand-in server runs, the app points at it, and a user drives the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String PASSWORD = "Abc@1234";

    /** Settings rows a test needs beside the defaults (im, attendance, usePt, connectVpn, publicNet). */
    protected Map<String, String> options() {
        return new HashMap<>();
    }

    @Before
    public void startServerAndPointAppAtIt() {
        StubServer.start();
        Host.pointAppAtThisMachine(StubServer.publicKey(), options());
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** Starts the app from its launcher and returns the screen it rests on. */
    public static Activity launch() {
        Host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        return settle();
    }

    /** Runs until nothing is due for a quiet time (-Dsettle.quiet=ms on a loaded machine, default 1.5 s). */
    public static Activity settle() {
        return Host.settle(60_000, Long.getLong("settle.quiet", 1_500)); // longer on a loaded machine
    }

    /** Lets the app run until done holds (a slow machine may answer after a quiet spell), at most 90 s; returns the screen. */
    public static Activity until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 90_000;
        Activity screen = settle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) screen = settle();
        assertTrue("timed out on " + screen, done.getAsBoolean());
        return screen;
    }

    public static Activity click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return settle();
    }

    /** Taps the view that shows the text (or the nearest clickable view holding it). */
    public static Activity clickText(Activity screen, String text) {
        android.view.View view = find(screen.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError(text + " not in " + texts(screen));
        while (!view.isClickable() && view.getParent() instanceof android.view.View) {
            view = (android.view.View) view.getParent();
        }
        view.performClick();
        return settle();
    }

    private static android.view.View find(android.view.View v, String text) {
        if (v.getVisibility() != android.view.View.VISIBLE) return null;
        if (v instanceof android.widget.TextView && text.equals(String.valueOf(((android.widget.TextView) v).getText()))) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View found = find(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The user presses back. */
    public static Activity back() {
        Host.current().onBackPressed();
        return settle();
    }

    public static Activity type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
        return screen;
    }

    /** Taps the list row whose texts contain the given text. */
    public static Activity clickRow(Activity screen, int listId, String text) {
        ListView list = screen.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (Host.texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return settle();
            }
        }
        throw new AssertionError(text + " not in " + Host.texts(list));
    }

    /** Taps the positive button of the dialog on screen and returns its message. */
    public static String confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return message;
    }

    /** With the downloaded file gone, a tap asks again and is refused for good ("don't ask again", cancel); a
     *  second tap then neither asks nor downloads. */
    public static void refuseDownloadForGood(Runnable tap, java.io.File downloaded) {
        assertTrue(downloaded.delete());
        tap.run();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.CheckBox) dialog.findViewById(R.id.cb_isShow)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        tap.run();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(downloaded.exists());
    }

    /** Types the text into the input dialog on screen and confirms it. */
    public static void answer(String text) {
        for (android.view.View v : ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().getTouchables()) {
            if (v instanceof EditText) ((EditText) v).setText(text);
        }
        confirm();
    }

    /** Types into the search field the page puts into its title bar. */
    public static void searchFor(Activity page, String text) {
        EditText field = (EditText) ((android.view.ViewGroup) page.findViewById(R.id.lay_title)).getChildAt(1);
        if (field.getVisibility() != android.view.View.VISIBLE) click(page, R.id.set);
        field.setText(text);
        settle();
    }

    public static List<String> texts(Activity screen) {
        return Host.texts(screen.getWindow().getDecorView());
    }

    /** From the login screen: binds the phone to the first organisation as the given user. */
    public static Activity bind(Activity login, String userCode, String password) {
        Activity binding = click(login, R.id.lay_bundling_phone_login);
        assertEquals(BindingPhoneActivity.class, binding.getClass());
        type(binding, R.id.edit_code, userCode);
        type(binding, R.id.edit_pwd, password);
        return click(binding, R.id.bt_ok);
    }

    public static Activity logIn(Activity login, String password) {
        type(login, R.id.edit_pwd, password);
        return click(login, R.id.login_btn);
    }

    /** A new install, bound and logged in as the user: returns the main tabs. */
    public static MainTabActivity loggedIn(String userCode) {
        bind(launch(), userCode, PASSWORD);
        confirm();
        Activity main = logIn(Host.current(), PASSWORD);
        assertEquals(MainTabActivity.class, main.getClass());
        return (MainTabActivity) main;
    }

    /** From the main tabs: the user logs out in the settings, and the phone is bound to another user, who logs in. */
    public static MainTabActivity passedTo(String userCode) {
        MainTabActivity main = (MainTabActivity) Host.current();
        ((android.view.ViewGroup) main.findViewById(R.id.id_tab_ll)).getChildAt(3).performClick();
        for (androidx.fragment.app.Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof MoreActivity) tab.getView().findViewById(R.id.set).performClick();
        }
        click(settle(), R.id.quit);
        confirm();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        bind(until(() -> Host.current() instanceof LoginActivity), userCode, PASSWORD);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != asked);
        AlertDialog bound = ShadowAlertDialog.getLatestAlertDialog();
        confirm();
        logIn(until(() -> Host.current() instanceof LoginActivity), PASSWORD);
        Activity screen = until(() -> !(Host.current() instanceof LoginActivity) || ShadowAlertDialog.getLatestAlertDialog() != bound);
        if (screen instanceof LoginActivity) { // a user of several departments logs in to the first
            ListView depts = ShadowAlertDialog.getLatestAlertDialog().getListView();
            depts.performItemClick(depts.getAdapter().getView(0, null, depts), 0, 0);
        }
        screen = until(() -> Host.current() instanceof ExplainActivity || Host.current() instanceof MainTabActivity);
        if (screen instanceof ExplainActivity) screen = back(); // the desk's help, shown once
        assertEquals(MainTabActivity.class, screen.getClass());
        return (MainTabActivity) screen;
    }
}
