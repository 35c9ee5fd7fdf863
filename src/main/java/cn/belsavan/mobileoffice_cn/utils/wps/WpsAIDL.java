/*
 * Wraps a remote office service from the WPS professional package so a file can be opened and then
 * controlled. bindOfficeService starts the app, starts and binds its service, then opens the file
 * and waits for the remote Document to report loaded. initWpsAndOpenFile runs that blocking bind
 * inside an AsyncProcess with a progress dialog, and turns the outcome into message codes that
 * handle maps to BindListener callbacks. The ServiceConnection sets mService and isBound, which
 * the bind loop polls. openFile sets mDoc, and each method that calls into mDoc returns early
 * while it is null, so call release to unbind once the document is no longer needed.
 */
package cn.belsavan.mobileoffice_cn.utils.wps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import cn.wps.moffice.service.OfficeService;
import cn.wps.moffice.service.doc.Document;
import cn.wps.moffice.service.doc.WdProtectionType;
import cn.wps.moffice.service.doc.WdRevisionsView;
import cn.belsavan.mobileoffice_cn.utils.AsyncProcess;
import cn.belsavan.mobileoffice_cn.utils.Log;

/**
 * Wps Aidl控件封装
 */

public class WpsAIDL {
    /**
     * Context for binding, starting activities, registering the receiver and showing toasts.
     */
    private Activity mActivity;
    private static final String TAG = "WpsAIDL";
    private static final int NOT_INSTALL = 3000; //WPS未安装
    /**
     * Set only by the connection callback; cleared on disconnect or release.
     */
    private OfficeService mService;
    /**
     * Becomes true only in onServiceConnected; bindOfficeService polls it to know the connection
     * has actually arrived.
     */
    private boolean isBound = false;
    /**
     * Remote document proxy set by openFile; stays null until a bind and open have run.
     */
    private Document mDoc;
    public static final String OAPASSWORD = "YOUR_WPS_FILE_PASSWORD";//WPS文件密码


    /**
     * A single connection object is reused for every bind so that unbindService can be given the
     * same instance that was bound.
     */
    private ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = OfficeService.Stub.asInterface(service);
            isBound = true;
            try {
                // A failure to open the app is only logged; the binding still counts as connected.
                mService.getApps().openApp();
            } catch (RemoteException e) {
                Log.i("WpsTest", "Service openApp Error " + e.toString());
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            isBound = false;
        }
    };

    public WpsAIDL(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Callbacks delivered from handle: onSuccess after the file reports loaded, onFailed when
     * binding or opening returns false, onWpsNotFound when starting the app throws
     * ActivityNotFoundException.
     */
    public interface BindListener {
        void onWpsNotFound();

        void onFailed();

        void onSuccess(WpsAIDL wpsAidl);
    }

    public void initWpsAndOpenFile(final String filePath, final String password, final BindListener listener) {
        // A one-element array so the anonymous callback can write to it; it is set in each branch
        // that reports a definite result, but not in the generic exception branch.
        final boolean[] isAnswer = {false};//是否执行返回过了
        AsyncProcess mHelper = new AsyncProcess(mActivity, new AsyncProcess.AsyncCallback() {

            public void run(AsyncProcess p, Context context) {
                try {
                    if (bindOfficeService(filePath, password)) {
                        Log.i(TAG, "band wps success");
                        isAnswer[0] = true;//执行返回了
                        p.sendEmptyMessage(255);
                    } else {
                        Log.i(TAG, "band wps failed");
                        isAnswer[0] = true;
                        p.sendEmptyMessage(240);
                    }
                } catch (ActivityNotFoundException e) {
                    Log.i(TAG, "wps not install");
                    isAnswer[0] = true;
                    p.sendEmptyMessage(NOT_INSTALL);
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.i(TAG, "band wps exception =" + e);
                    p.sendEmptyMessage(247);
                }

            }

            // Returns true for the four codes it handles and false for anything else.
            public boolean handle(Context context, Message msg) {
                switch (msg.what) {
                    case 255:
                        listener.onSuccess(WpsAIDL.this);
                        return true;

                    case 240:
                        listener.onFailed();
                        return true;

                    case NOT_INSTALL:
                        listener.onWpsNotFound();
                        return true;

                    case 247:
                        // The recovery step is skipped when a definite result was already
                        // reported, so the help document is only fetched when nothing else
                        // answered.
                        if (isAnswer[0]) {
                            return false;
                        }
                        Toast.makeText(mActivity, "WPS专业版软件状态异常,即将打开说明文档以恢复WPS状态", Toast.LENGTH_LONG).show();
                        //跳转下载说明文件的界面.
                        WpsUtils.downLoadWpsDoc(mActivity);
                        return true;
                }
                return false;
            }
        });
        // The dialog is shown before start so that it covers the whole bind, which can take
        // several seconds.
        mHelper.showProgressDlg("正在初始化WPS,请稍候", false, false);
        mHelper.start();
    }


    /**
     * Does nothing unless bound; it clears the document and service so that the document methods
     * become no-ops until the next bind.
     */
    public void release() {
        if (isBound) {
            mActivity.unbindService(connection);
            mDoc = null;
            isBound = false;
            mService = null;
        }
    }

    //进入修订模式
    public void enterReviseMode() throws RemoteException {
        // Like the other document methods, it silently does nothing before a file is open or after
        // release; a RemoteException from the service reaches the caller.
        if (mDoc == null) {
            return;
        }
        mDoc.enterReviseMode();
    }

    //关闭wps文档工具栏
    public void hideToolbar() throws RemoteException {
        if (mDoc == null) {
            return;
        }
        mDoc.hiddenToolBar();
    }

    //设置WPS修订视图(原始/最终)
    public void setReviseView(boolean isOriginal) throws RemoteException {
        if (mDoc == null) {
            return;
        }
        // true selects the original view, false the final view.
        mDoc.getActiveWindow().getView().putRevisionsView(isOriginal ? WdRevisionsView.wdRevisionsViewOriginal :
                WdRevisionsView.wdRevisionsViewFinal);
    }

    //控制Wps修订痕迹显示状态
    public void setShowRevisions(boolean isShow) throws RemoteException {
        if (mDoc == null) {
            return;
        }
        mDoc.getActiveWindow().getView().putShowRevisionsAndComments(isShow);
    }

    //是否设置了密码保护
    private boolean mIsProtect = false;

    //判断是否设置密码
    public boolean checkProtect() throws RemoteException {
        if (mDoc == null) {
            return false;
        }
        // The result is cached so isProtect can return it later without a remote call.
        mIsProtect = mDoc.isProtectOn();
        return mIsProtect;
    }

    /**
     * Returns the value from the last checkProtect, or false if it has not yet run or mDoc was
     * null.
     */
    public boolean isProtect() {
        return mIsProtect;
    }

    /**
     * Stays null until checkProtectType runs with an open document.
     */
    private WdProtectionType mPtype;

    //判断密码状态
    public void checkProtectType() throws RemoteException {
        if (mDoc == null) {
            return;
        }
        mPtype = mDoc.getProtectionType2();
    }

    //返回密码保护状态
    public WdProtectionType getPtype() {
        return mPtype;
    }

    //解除密码
    public void unProtect(String pwd) throws RemoteException {
        if (mDoc == null) {
            return;
        }
        mDoc.unprotect(pwd);
    }

    //设置密码保护
    public void setProtect(String pwd, WdProtectionType ptype) throws RemoteException {
        if (mDoc == null) {
            return;
        }
        // Applies the given protection type and password, passing false for the three other flags.
        mDoc.protect2(ptype, false, pwd, false, false);
    }

    //关联wps服务
    private boolean bindOfficeService(final String path, String pwd) {
        // The monitor is held for the whole bind, so concurrent calls run one after another.
        synchronized (this) {
            // Drops any previous connection before binding again.
            if (mService != null) {
                mActivity.unbindService(connection);
            }
            Intent mIntent = new Intent();
            mIntent.setClassName(WpsUtils.PackageName.PRO, "cn.wps.moffice.second_dev.StartAppActivity");
            mIntent.setAction("cn.wps.moffice.second_dev.StartApp");
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Starts the app first; if the package is missing this throws
            // ActivityNotFoundException, which initWpsAndOpenFile reports as not installed.
            mActivity.startActivity(mIntent);

            BroadcastReceiver br = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (WpsUtils.Service.OFFICE_READY_ACTION.equals(action)) {
                        synchronized (this) {
                            this.notifyAll();
                        }
                    }
                }
            };
            // Listens for the ready broadcast while the wake activity is being started.
            mActivity.registerReceiver(br, new IntentFilter(WpsUtils.Service.OFFICE_READY_ACTION));

            Intent mIntent2 = new Intent();
            mIntent2.setClassName(WpsUtils.PackageName.PRO, WpsUtils.Service.OFFICE_ACTIVITY_NAME);
            mIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(mIntent2);

            synchronized (this) {
                try {
                    // Pauses for at most 500 ms on this object, then carries on whether or not the
                    // app is ready.
                    this.wait(500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }

            // The receiver is removed straight after the pause, so later ready broadcasts are
            // ignored.
            mActivity.unregisterReceiver(br);

            Intent intent = new Intent(WpsUtils.Service.OFFICE_SERVICE_ACTION);
            intent.setPackage(WpsUtils.PackageName.PRO);
            // The service is started before binding, with the DisplayView extra set to true.
            intent.putExtra("DisplayView", true);
            mActivity.startService(intent);

            boolean isSuccess = false;
            // Makes up to 10 attempts 500 ms apart (about 5 s): bindService is retried until it
            // returns true, then the loop keeps waiting until onServiceConnected sets isBound;
            // because that callback arrives on the main thread, this loop must not run there.
            for (int i = 0; i < 10; i++) {
                if (!isSuccess) {
                    isSuccess = mActivity.bindService(intent, this.connection, android.content.Context.BIND_AUTO_CREATE);
                }

                if (isSuccess && isBound) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt stops waiting early and falls through to the result checks.
                    break;
                }
            }
            Log.i("WpsAIDL", isSuccess + "" + mService);
            // Only a bindService that never returned true fails here; if it returned true but no
            // connection arrived, openFile sees a null mService and returns false.
            if (!isSuccess) {
                mActivity.runOnUiThread(() -> Toast.makeText(mActivity, "WPS服务绑定失败！", Toast.LENGTH_SHORT).show());
                mActivity.unbindService(this.connection);
                return false;
            }

            try {
                // The file-open result becomes this method's result.
                boolean openFileSuccess = openFile(path, pwd);
                Log.i("WpsAIDL", "openFileSuccess:" + openFileSuccess);
                return openFileSuccess;
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    //打开文件
    private boolean openFile(String path, String pwd) throws RemoteException {
        // Null when the connection never arrived during the bind loop.
        if (this.mService == null) {
            Log.i("WpsTest", "mService is null");
            return false;
        }

        // The path serves as both the file to open and the save path; null means the file does not
        // exist.
        Intent mIntent = WpsUtils.getAIDLIntent(mActivity, path, path);
        if (mIntent == null) {
            return false;
        }

        // The service builds the launch intent from the path, the password and the prepared
        // intent.
        mIntent = mService.getDocuments().getDocumentIntent(path, pwd, mIntent);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(mIntent);

        // Obtains the remote document for the path that was just launched.
        mDoc = mService.getDocuments().waitForDocument(path);

        // Polls isLoadOK up to 10 times, 500 ms apart, and returns false after about 5 s without a
        // load; an interrupt only skips one pause.
        for (int i = 0; i < 10; i++) {
            if ((mDoc.isLoadOK())) {
                return true;
            }

            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        return false;
    }
}
