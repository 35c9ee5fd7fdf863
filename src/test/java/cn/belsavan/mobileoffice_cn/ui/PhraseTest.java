/*
 * Drives the common phrases screen, opened from settings, through adding, editing and deleting a
 * phrase, checking both what the screen lists and the phrase entries the stub server stores for
 * the user. Two helpers serve the test: phrasesOnServer reads the server's state, and row finds a
 * row on the screen by its text.
 */
package cn.belsavan.mobileoffice_cn.ui;

import static cn.belsavan.mobileoffice_cn.ui.SettingsTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import cn.belsavan.mobileoffice_cn.AppTest;
import cn.belsavan.mobileoffice_cn.R;
import stub.host.Host;
import stub.server.State;
import stub.server.StubServer;

/** Common phrases in the settings: add (an empty one is refused), change, delete. */
public class PhraseTest extends AppTest {

    /**
     * Filters the server's user config to this user's "phrase" entries, in the server's list
     * order, so a test can compare the whole sequence at once.
     */
    static List<String> phrasesOnServer(String userId) {
        List<String> out = new ArrayList<>();
        for (State.UserConf u : StubServer.state().userConf) if (u.userId.equals(userId) && u.k.equals("phrase")) out.add(u.v);
        return out;
    }

    /**
     * Matches a row only when one of its texts equals the text exactly; if none does, the error
     * lists every text shown.
     */
    static View row(Activity screen, String text) {
        ViewGroup rows = screen.findViewById(R.id.phrase_opinion);
        for (int i = 0; i < rows.getChildCount(); i++) if (Host.texts(rows.getChildAt(i)).contains(text)) return rows.getChildAt(i);
        throw new AssertionError(text + " not in " + Host.texts(rows));
    }

    @Test
    public void addsChangesAndDeletesPhrases() {
        Activity phrases = click(settings("wangwu"), R.id.set_phrase);
        until(() -> texts(Host.current()).contains("请按规定办理"));

        click(phrases, R.id.set);
        // An empty answer is refused with a toast and adds nothing.
        answer("");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        answer("按时完成");
        until(() -> texts(Host.current()).contains("按时完成"));
        // The new phrase is appended after the three seeded ones.
        assertEquals(List.of("同意", "已阅", "请按规定办理", "按时完成"), phrasesOnServer("1003"));

        row(phrases, "已阅").performClick();
        answer("已阅，同意");
        until(() -> texts(Host.current()).contains("已阅，同意"));

        // Finds the row with exactly "同意"; the edited "已阅，同意" does not match, because the list's
        // contains compares whole strings, and the same holds for the wait below.
        View gone = row(phrases, "同意");
        phrases.openContextMenu(gone);
        phrases.onContextItemSelected(new RoboMenuItem(R.id.mi_phrase_context_del));
        until(() -> !texts(Host.current()).contains("同意"));
        // The edited phrase keeps its place, and the deleted one is gone.
        assertEquals(List.of("已阅，同意", "请按规定办理", "按时完成"), phrasesOnServer("1003"));
    }
}
