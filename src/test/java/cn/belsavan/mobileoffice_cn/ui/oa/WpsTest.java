package cn.belsavan.mobileoffice_cn.ui.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.belsavan.mobileoffice_cn.AppTest;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.ui.ContactsTest;
import cn.belsavan.mobileoffice_cn.ui.MoreActivity;
import cn.belsavan.mobileoffice_cn.ui.WpsSerialActivity;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import stub.host.Host;
import stub.host.WpsOffice;
import stub.server.State;
import stub.server.StubServer;

/** WPS office, its activation serial and editing a document's main text in it. */
public class WpsTest extends AppTest {

    private static Activity wpsScreen(String user) {
        ContactsTest.openTab(loggedIn(user), MoreActivity.class).findViewById(R.id.set).performClick();
        Activity wps = click(settle(), R.id.set_wps);
        assertEquals(WpsSerialActivity.class, wps.getClass());
        return wps;
    }

    /** The server gives the user's key for this phone (and logs it), and WPS is activated with it. */
    @Test
    public void activatesWpsWithTheKeyTheServerGives() {
        click(wpsScreen("zhangsan"), R.id.lay_goserial);
        State state = StubServer.state();
        State.UserConf key = state.userConf.stream().filter(u -> u.k.equals("wps_key")).findFirst().orElseThrow();
        assertEquals("1001", key.userId);
        assertEquals(key.v, WpsOffice.serial);
        assertTrue(state.log.stream().anyMatch(l -> "004001".equals(l.code) && "1001".equals(l.userId)));
    }

    /** When the right to edit main texts is withdrawn after the login, activating is refused and no key is given. */
    @Test
    public void activationIsRefusedOnceTheRightIsWithdrawn() {
        Activity wps = wpsScreen("zhangsan");
        State st = StubServer.state();
        synchronized (st) {
            st.userConf.stream().filter(u -> "1001".equals(u.userId) && u.k.equals("mbo_mod_content")).forEach(u -> u.v = "0");
        }
        click(wps, R.id.lay_goserial);
        assertEquals("没有激活权限，请联系管理员", ShadowToast.getTextOfLatestToast());
        assertNull(WpsOffice.serial);
        assertTrue(st.userConf.stream().noneMatch(u -> u.k.equals("wps_key")));
    }

    /** The main text opened in WPS is changed and saved there; sending the document on uploads it as the new main text. */
    @Test
    public void theMainTextEditedInWpsGoesOnWithTheDocument() throws Exception {
        Activity edit = WorkflowTest.open(loggedIn("zhangsan"), "关于做好安全生产检查的函");
        click(edit, R.id.sent_fj); // 正 文
        confirm(); // not on Wi-Fi: download anyway
        assertTrue(WpsOffice.open.toString(), WpsOffice.open.file.getName().endsWith("安全检查函.txt"));
        String changed = "正文：请做好安全生产检查，周五前报送自查报告。";
        WpsOffice.typeAndSave(changed);
        settle();
        back(); // the saved main text is not sent yet: asked before it is dropped, and kept on cancel
        AlertDialog drop = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到已对正文进行修改,是否放弃修改并退出？", String.valueOf(shadowOf(drop).getMessage()));
        drop.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertSame(edit, settle());
        type(edit, R.id.opinion, "已按要求修改正文");
        WorkflowTest.press(edit, "OPT_NEXT");
        confirm(); // not on Wi-Fi: upload anyway
        Activity opt = Host.current();
        assertEquals(OaOptActivity.class, opt.getClass());
        WorkflowTest.clickItem(opt, R.id.bottomList, "李四");
        click(opt, R.id.bt_ok);
        assertTrue(WorkflowTest.task("5002", "1001", 1) != null);
        State.StoredFile up = StubServer.state().files.get(StubServer.state().files.size() - 1);
        assertEquals(changed, new String(up.content, StandardCharsets.UTF_8));

        // reopened from the query of received documents, the main text is the new version
        Activity detail = OaQueryTest.tap(OaQueryTest.tap(OaQueryTest.tab(Host.current(), 1), "收文查询"), "关于做好安全生产检查的函");
        assertEquals(OaDetailActivity.class, detail.getClass());
        click(detail, R.id.sent_fj);
        confirm(); // not on Wi-Fi: download anyway
        try (Stream<Path> files = Files.walk(Path.of(FileUtil.getDiskFileDir(detail)))) {
            assertTrue(files.filter(f -> f.toString().endsWith("安全检查函.txt")).anyMatch(f -> read(f).equals(changed)));
        }
    }

    /** When WPS's service cannot be bound, the main text opens as any file does. */
    @Test
    public void theMainTextOpensAsUsualWhenWpsCannotBeBound() {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("cn.wps.moffice.service.OfficeService");
        click(WorkflowTest.open(loggedIn("zhangsan"), "关于做好安全生产检查的函"), R.id.sent_fj); // 正 文
        confirm(); // not on Wi-Fi: download anyway
        String broken = "WPS专业版软件状态异常,即将打开说明文档以恢复WPS状态";
        until(() -> ShadowToast.showedToast("WPS服务绑定失败！") || ShadowToast.showedToast(broken));
        assertFalse(ShadowToast.showedToast(broken));
    }

    private static String read(Path f) {
        try {
            return new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
