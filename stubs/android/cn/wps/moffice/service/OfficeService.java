/*
 * Stand-in for the WPS Office service interface (AIDL "cn.wps.moffice.service.OfficeService"),
 * with only the calls the app makes. The service side lives in the host program (WPS Office Pro);
 * Stub.asInterface hands back the service object when it lives in the same process, as a host
 * stand-in does.
 */
package cn.wps.moffice.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import cn.wps.moffice.service.doc.Document;

public interface OfficeService extends IInterface {

    String DESCRIPTOR = "cn.wps.moffice.service.OfficeService";

    Apps getApps() throws RemoteException;

    Documents getDocuments() throws RemoteException;

    /** the office application */
    interface Apps {
        void openApp() throws RemoteException;
    }

    /** the open documents */
    interface Documents {
        /** intent that opens the file at path (password pwd), based on the caller's intent */
        Intent getDocumentIntent(String path, String pwd, Intent intent) throws RemoteException;

        /** the document of the file at path, once the office app has it */
        Document waitForDocument(String path) throws RemoteException;
    }

    abstract class Stub extends Binder implements OfficeService {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static OfficeService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof OfficeService) {
                return (OfficeService) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
