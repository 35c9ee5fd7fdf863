package cn.belsavan.mobileoffice_cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.belsavan.mobileoffice_cn.R;
import stub.host.Host;
import stub.server.StubServer;

/** J1-J3: the start, binding the phone to an organisation, and the password login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        StubServer.start();
        Host.pointAppAtThisMachine(StubServer.publicKey(), new HashMap<>());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    static Activity launch() {
        Host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        return Host.settle(30_000, 1_500);
    }

    static Activity click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return Host.settle(30_000, 1_500);
    }

    /** Binds the phone to organisation "示例单位" as user code/password, from the login screen. */
    static Activity bind(Activity login, String code, String password) {
        Activity binding = click(login, R.id.lay_bundling_phone_login);
        assertEquals(BindingPhoneActivity.class, binding.getClass());
        Activity orgs = click(binding, R.id.tr_address);
        ListView list = orgs.findViewById(R.id.lv_address);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().contains("示例单位") || i == 0) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                break;
            }
        }
        binding = Host.settle(30_000, 1_500);
        ((EditText) binding.findViewById(R.id.edit_code)).setText(code);
        ((EditText) binding.findViewById(R.id.edit_pwd)).setText(password);
        return click(binding, R.id.bt_ok);
    }

    /** Taps the positive button of the dialog on screen and returns its message. */
    static String confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(30_000, 1_500);
        return message;
    }

    static Activity logIn(Activity login, String password) {
        ((EditText) login.findViewById(R.id.edit_pwd)).setText(password);
        return click(login, R.id.login_btn);
    }

    @Test
    public void explore() {
        Activity screen = launch();
        System.out.println("== " + screen.getClass().getSimpleName() + " " + Host.texts(screen.getWindow().getDecorView()));
        screen = bind(screen, "zhangsan", "Abc@1234");
        System.out.println("== " + screen.getClass().getSimpleName() + " " + Host.texts(screen.getWindow().getDecorView()) + " toast=" + ShadowToast.getTextOfLatestToast());
        System.out.println("== dialog " + confirm());
        screen = Host.current();
        System.out.println("== " + screen.getClass().getSimpleName() + " " + Host.texts(screen.getWindow().getDecorView()));
        screen = logIn(screen, "Abc@1234");
        System.out.println("== " + screen.getClass().getSimpleName() + " " + Host.texts(screen.getWindow().getDecorView()) + " toast=" + ShadowToast.getTextOfLatestToast());
    }
}
