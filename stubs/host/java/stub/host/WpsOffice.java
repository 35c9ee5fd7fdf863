/*
 * Stand-in for the WPS Office Pro app (com.kingsoft.moffice_pro), another program on the phone: its screens take the
 * activation serial and open a document; its OfficeService (bound by the app's WpsAIDL) hands back the open document.
 * A test, as the user in WPS, changes the document and saves or closes it; WPS then tells the app by broadcast.
 */
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.wps.moffice.service.OfficeService;
import cn.wps.moffice.service.doc.Document;
import cn.wps.moffice.service.doc.WdProtectionType;
import cn.wps.moffice.service.doc.WdRevisionsView;

public class WpsOffice {
    public static final String PACKAGE = "com.kingsoft.moffice_pro";

    /** The serial WPS was last activated with (null: never). */
    public static volatile String serial;
    /** The document open in WPS (null: none). */
    public static volatile Doc open;

    /** Installs the app on the phone: its screens and its office service. */
    static void install(Application app) {
        serial = null;
        open = null;
        for (String cls : new String[]{"cn.wps.moffice.documentmanager.PreStartActivity2",
                "cn.wps.moffice.second_dev.StartAppActivity", "cn.wps.moffice.service.MOfficeWakeActivity"}) {
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(PACKAGE, cls));
        }
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(PACKAGE, "cn.wps.moffice.service.MOfficeService"), new Service());
    }

    /** A screen of WPS the app started. */
    static void open(Application app, Intent intent) {
        String cls = intent.getComponent().getClassName();
        if (cls.endsWith("MOfficeWakeActivity")) {
            app.sendBroadcast(new Intent("cn.wps.moffice.service.startup"));
        } else if (cls.endsWith("PreStartActivity2") && intent.hasExtra("SerialNumberOther")) {
            serial = intent.getStringExtra("SerialNumberOther");
        } else if (open != null && intent.getData() != null) {
            open.loaded = true;
        }
    }

    /** The user replaces the document's text in WPS and saves it. */
    public static void typeAndSave(String text) throws IOException {
        Files.write(open.file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.wps.moffice.file.save"));
    }

    private static class Service extends OfficeService.Stub {
        @Override
        public Apps getApps() {
            return () -> { };
        }

        @Override
        public Documents getDocuments() {
            return new Documents() {
                @Override
                public Intent getDocumentIntent(String path, String pwd, Intent intent) {
                    open = new Doc(new File(path));
                    return new Intent(intent);
                }

                @Override
                public Document waitForDocument(String path) throws RemoteException {
                    Doc d = open;
                    if (d == null || !d.file.getPath().equals(path)) throw new RemoteException("not open: " + path);
                    return d;
                }
            };
        }
    }

    /** A document open in WPS. */
    public static class Doc implements Document, Document.Window, Document.View {
        public final File file;
        volatile boolean loaded;
        public volatile boolean revising, toolbarHidden, showRevisions = true;
        public volatile WdRevisionsView revisionsView = WdRevisionsView.wdRevisionsViewFinal;
        public volatile WdProtectionType protection = WdProtectionType.wdNoProtection;
        private String password;

        Doc(File file) {
            this.file = file;
        }

        public boolean isLoadOK() { return loaded; }
        public void enterReviseMode() { revising = true; }
        public void hiddenToolBar() { toolbarHidden = true; }
        public Window getActiveWindow() { return this; }
        public View getView() { return this; }
        public void putRevisionsView(WdRevisionsView view) { revisionsView = view; }
        public void putShowRevisionsAndComments(boolean show) { showRevisions = show; }
        public boolean isProtectOn() { return protection != WdProtectionType.wdNoProtection; }
        public WdProtectionType getProtectionType2() { return protection; }

        public void unprotect(String pwd) throws RemoteException {
            if (password != null && !password.equals(pwd)) throw new RemoteException("wrong password");
            protection = WdProtectionType.wdNoProtection;
            password = null;
        }

        public void protect2(WdProtectionType type, boolean noReset, String pwd, boolean useIRM, boolean styleLock) {
            protection = type;
            password = pwd;
        }
    }
}
