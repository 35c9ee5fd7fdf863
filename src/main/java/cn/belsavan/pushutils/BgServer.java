package cn.belsavan.pushutils;

// Bridge to the native push library; method names are bound by JNI.
public class BgServer {
    public static native String[] recvPackage(int keep);

    public static native void sendPackage(String deviceId, int type, int keep, String[] data);

    static {
        System.loadLibrary("pushutils");
    }
}
