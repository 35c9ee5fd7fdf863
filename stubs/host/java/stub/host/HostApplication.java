/*
 * Stand-in for what the phone does when it starts the app's process: Robolectric, the host here, starts each
 * test in the same JVM, so the app's singletons are emptied as a new process would have them, and, since it
 * binds no service and creates no content provider by itself, the app's HBServer is handed to bindService and
 * the providers its manifest declares are created as Android would.
 */
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import com.squareup.picasso.Picasso;

import cn.belsavan.mobileoffice_cn.base.ActivityManager;
import cn.belsavan.mobileoffice_cn.datebase.MoaSQLiteDB;
import cn.belsavan.mobileoffice_cn.entity.StaticData;
import cn.belsavan.mobileoffice_cn.logic.HBServer;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;

public class HostApplication extends MoaApplication {
    @Override
    public void onCreate() {
        newProcess(MoaSQLiteDB.class, "instance");
        newProcess(ActivityManager.class, "sInstance");
        newProcess(cn.belsavan.vpn.util.class, "sInstance");
        newProcess(FileProvider.class, "sCache", new HashMap<>()); // its roots are the new process's folders
        StaticData.setFriendList(new ArrayList<>()); // the file friends' cache
        newProcess(Picasso.class, "singleton");
        createProviders();
        HBServer hbServer = Robolectric.setupService(HBServer.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, HBServer.class),
                hbServer.onBind(new Intent(this, HBServer.class)));
        super.onCreate();
        newProcess(OkHttpUtils.class, "mOkhttpUtils"); // its class reads the application while it loads
    }

    /** Android creates the manifest's content providers as it starts the process, before the application's onCreate. */
    private void createProviders() {
        try {
            for (ProviderInfo info : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                ContentProvider provider = (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
                provider.attachInfo(this, info);
                ShadowContentResolver.registerProviderInternal(info.authority, provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void newProcess(Class<?> cls, String singleton) {
        newProcess(cls, singleton, null);
    }

    private static void newProcess(Class<?> cls, String singleton, Object empty) {
        try {
            Field field = cls.getDeclaredField(singleton);
            field.setAccessible(true);
            field.set(null, empty);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
