package cn.belsavan.mobileoffice_cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;


import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import cn.belsavan.mobileoffice_cn.AppTest;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.datebase.DBUtils;
import cn.belsavan.mobileoffice_cn.entity.OAUser;
import cn.belsavan.mobileoffice_cn.ui.oa.OaContactsActivity;
import cn.belsavan.mobileoffice_cn.ui.oa.OaContactsDetailActivity;
import cn.belsavan.mobileoffice_cn.ui.oa.OaContactsShortCut;
import stub.host.Host;
import stub.server.StubServer;

/** The organisation contacts: list, search, detail and the shortcut. */
public class ContactsTest extends AppTest {

    /** A new install, bound and logged in as the user, waiting out slow replies. */
    public static MainTabActivity signedIn(String userCode) {
        Activity binding = click(launch(), R.id.lay_bundling_phone_login);
        type(binding, R.id.edit_code, userCode);
        type(binding, R.id.edit_pwd, PASSWORD);
        click(binding, R.id.bt_ok);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        confirm();
        Activity login = until(() -> Host.current() instanceof LoginActivity);
        type(login, R.id.edit_pwd, PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        return (MainTabActivity) until(() -> Host.current() instanceof MainTabActivity);
    }

    /** The view of the main tab page of this class, after its tab was tapped. */
    public static View openTab(MainTabActivity main, Class<? extends Fragment> page) {
        ViewGroup tabs = main.findViewById(R.id.id_tab_ll);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                tabs.getChildAt(main.getSupportFragmentManager().getFragments().indexOf(f)).performClick();
                settle();
                return f.getView();
            }
        }
        throw new AssertionError(page + " not a tab");
    }

    /** The texts of every row a list holds (shown or scrolled away). */
    public static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.addAll(Host.texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    public static Activity tapRow(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Host.texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return settle();
            }
        }
        throw new AssertionError(text + " not in " + rows(list));
    }

    /** From the contacts tab: departments and users of the server, search by name and initials, a contact's detail. */
    @Test
    public void listSearchAndDetailFromTheContactsTab() {
        MainTabActivity main = signedIn("zhangsan");
        View tab = openTab(main, FriendContactsActivity.class);
        AdapterView<?> list = tab.findViewById(R.id.contacts_list);
        until(() -> rows(list).contains("张三"));
        List<String> shown = rows(list);
        assertTrue(shown.toString(), shown.contains("办公室 (2)") && shown.contains("张三") && shown.contains("财务处 (1)"));
        assertTrue(shown.contains("信息中心 (1)"));
        assertEquals(4, new DBUtils().selectOaUser().size()); // the local copy: one row per user and department

        tab.findViewById(R.id.set).performClick(); // search
        EditText box = (EditText) ((ViewGroup) tab.findViewById(R.id.lay_title)).getChildAt(0);
        AdapterView<?> found = tab.findViewById(R.id.lv_searchResult);
        box.setText("ww");
        assertEquals(List.of("王五"), names(found));
        box.setText("李");
        assertEquals(List.of("李四", "李四"), names(found));
        box.setText("zhangsan");
        tapRow(found, "张三");
        Activity detail = until(() -> Host.current() instanceof OaContactsDetailActivity);
        assertEquals(OaContactsDetailActivity.class, detail.getClass());
        List<String> texts = texts(detail);
        assertTrue(texts.toString(), texts.contains("13800000001") && texts.contains("示例单位/办公室") && texts.contains("主任"));
        assertEquals(1, new DBUtils().selectUsualPhone().size()); // now a frequent contact
    }

    private static List<String> names(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((OAUser) list.getAdapter().getItem(i)).getUser_name());
        return out;
    }

    /** More tab, its settings icon, then contacts management: the contacts screen once its list is in. */
    private static Activity openContacts(MainTabActivity main) {
        openTab(main, MoreActivity.class).findViewById(R.id.set).performClick();
        Activity contacts = click(settle(), R.id.set_contacts);
        assertEquals(OaContactsActivity.class, contacts.getClass());
        until(() -> rows(contacts.findViewById(R.id.contacts_list)).contains("信息中心 (1)"));
        return contacts;
    }

    /** A contact opened from the list comes first as a frequent contact; a long press on it removes it from there. */
    @Test
    public void anOpenedContactIsFrequentUntilRemoved() {
        Activity contacts = openContacts(signedIn("wangwu"));
        ExpandableListView list = contacts.findViewById(R.id.contacts_list);
        tapRow(list, "张三");
        until(() -> Host.current() instanceof OaContactsDetailActivity);
        back();
        until(() -> rows(list).get(0).equals("常用联系人 (1)"));
        assertEquals("张三", rows(list).get(1));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_deleteUsual).performClick();
        until(() -> !rows(list).contains("常用联系人 (1)"));
        assertTrue(new DBUtils().selectUsualPhone().isEmpty());
    }

    /** From the settings: the contacts screen's menu pins a shortcut that opens the contacts. */
    @Test
    public void contactsManagementPinsAShortcut() {
        Activity contacts = openContacts(signedIn("wangwu"));
        AdapterView<?> list = contacts.findViewById(R.id.contacts_list);
        assertTrue(!rows(list).contains("业务科 (1)")); // only the user's own organisation
        click(contacts, R.id.set);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<String> items = Host.texts(pop.getContentView());
        assertTrue(items.toString(), items.contains("添加到桌面"));
        ViewGroup base = pop.getContentView().findViewById(R.id.lay_base);
        base.getChildAt(1).findViewById(R.id.lay_pop_item).performClick();
        settle();
        List<ShortcutInfo> pinned = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(OaContactsActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());

        // the launcher's own shortcut request gets a shortcut to the contacts too
        Activity request = Host.start(OaContactsShortCut.class, new Intent("android.intent.action.CREATE_SHORTCUT"));
        assertEquals(Activity.RESULT_OK, shadowOf(request).getResultCode());
        Intent open = shadowOf(request).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(OaContactsActivity.class.getName(), open.getComponent().getClassName());

        // the pinned shortcut opens the contacts from the phone's copy, also with the server gone
        StubServer.stop();
        Activity widget = Host.start(OaContactsActivity.class, open);
        AdapterView<?> copy = widget.findViewById(R.id.contacts_list);
        until(() -> rows(copy).contains("信息中心 (1)"));
    }
}
