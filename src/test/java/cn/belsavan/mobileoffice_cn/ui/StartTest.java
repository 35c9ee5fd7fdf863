package cn.belsavan.mobileoffice_cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.belsavan.mobileoffice_cn.AppTest;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import stub.host.Host;
import stub.server.State;
import stub.server.StubServer;

/** The start, binding the phone to an organisation, and the password login. */
public class StartTest extends AppTest {

    /** A new install binds to the organisation chosen in the list, and the login screen names the user. */
    @Test
    public void bindsThePhoneToTheChosenOrganisation() {
        Activity login = launch();
        assertEquals(LoginActivity.class, login.getClass());
        Activity binding = click(login, R.id.lay_bundling_phone_login);
        Activity orgs = click(binding, R.id.tr_address);
        binding = clickRow(orgs, R.id.lv_address, "示例二级单位");
        assertTrue(texts(binding).contains("示例二级单位"));
        type(binding, R.id.edit_code, "zhaoliu");
        type(binding, R.id.edit_pwd, PASSWORD);
        click(binding, R.id.bt_ok);
        assertEquals("绑定成功", confirm());
        assertTrue(texts(Host.current()).contains("赵六 (zhaoliu)"));
        State.Binding bound = StubServer.state().bindings.get(StubServer.state().bindings.size() - 1);
        assertEquals("2001", bound.userId);
    }

    /** A wrong password shows the server's message and stays; the right one reaches the desk. */
    @Test
    public void passwordLoginReachesTheDeskAndAWrongPasswordStays() {
        Activity login = launch();
        bind(login, "zhangsan", PASSWORD);
        confirm();
        login = logIn(Host.current(), "wrong-password");
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());

        Activity main = logIn(login, PASSWORD);
        assertEquals(MainTabActivity.class, main.getClass());
        assertTrue(texts(main).contains("关于做好安全生产检查的函"));
    }

    /** When the server no longer holds the phone's binding, the login tells so and stays. */
    @Test
    public void loginOnAPhoneNoLongerBoundStays() {
        bind(launch(), "lisi", PASSWORD);
        confirm();
        State state = StubServer.state();
        synchronized (state) {
            state.bindings.clear();
        }
        Activity login = logIn(Host.current(), PASSWORD);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals("未查询到绑定信息,登录失败", ShadowToast.getTextOfLatestToast());
    }

    /** After a login the app is left and started again: it logs in by itself to the main tabs. */
    @Test
    public void theNextStartLogsInByItself() {
        loggedIn("wangwu");
        MoaApplication.getInstance().release(true);
        Activity screen = launch();
        assertEquals(ExplainActivity.class, screen.getClass()); // the desk's help, shown once
        assertEquals(MainTabActivity.class, back().getClass());
        assertEquals(2, StubServer.state().sessions.size());
    }

    /** Fingerprint login switched on in the safety settings takes the finger at the next login. */
    @Test
    public void fingerprintLoginOnceSwitchedOn() {
        Host.phoneWithFingerprint();
        bind(launch(), "zhangsan", PASSWORD);
        confirm();
        click(Host.current(), R.id.cbt_remember);
        MainTabActivity main = (MainTabActivity) logIn(Host.current(), PASSWORD);
        clickText(main, "更多");
        for (androidx.fragment.app.Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof MoreActivity) tab.getView().findViewById(R.id.set).performClick();
        }
        Activity set = settle();
        Activity safe = click(set, R.id.set_safe);
        click(safe, R.id.img_finger_login);
        Host.touchFingerprint();
        settle();
        back();
        click(Host.current(), R.id.quit);
        confirm();
        assertEquals(LoginActivity.class, Host.current().getClass());
        Host.touchFingerprint(); // the login screen asks for the finger by itself
        assertEquals(ExplainActivity.class, settle().getClass()); // the desk's help, shown once
        assertEquals(MainTabActivity.class, back().getClass());
        assertEquals(2, StubServer.state().sessions.size());
        assertEquals(PASSWORD, FlagHelper.getRememberPwd()); // the finger leaves the remembered password
    }
}
