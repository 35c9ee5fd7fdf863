/*
 * Stand-in for the WPS Office document interface: the calls the app makes on an open document.
 */
package cn.wps.moffice.service.doc;

import android.os.RemoteException;

public interface Document {

    boolean isLoadOK() throws RemoteException;

    void enterReviseMode() throws RemoteException;

    void hiddenToolBar() throws RemoteException;

    Window getActiveWindow() throws RemoteException;

    boolean isProtectOn() throws RemoteException;

    WdProtectionType getProtectionType2() throws RemoteException;

    void unprotect(String password) throws RemoteException;

    void protect2(WdProtectionType type, boolean noReset, String password,
                  boolean useIRM, boolean enforceStyleLock) throws RemoteException;

    /** the document's window */
    interface Window {
        View getView() throws RemoteException;
    }

    /** how the window shows the document */
    interface View {
        void putRevisionsView(WdRevisionsView view) throws RemoteException;

        void putShowRevisionsAndComments(boolean show) throws RemoteException;
    }
}
