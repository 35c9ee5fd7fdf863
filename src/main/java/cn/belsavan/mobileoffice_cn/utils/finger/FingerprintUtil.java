/*
 * Runs fingerprint verification and stores the fingerprint-login switch. callFingerPrintVerify
 * first checks enrolment, then a secure keyguard. It then asks CryptoObjectCreator to prepare a
 * crypto object. Only once that data is prepared does it create a cancellation signal and start
 * authentication, passing every system callback on to the listener. cancelAuthenticate stops the
 * current attempt through the shared mCancel signal. The on/off switch lives in shared config as
 * "1" or "0".
 */
package cn.belsavan.mobileoffice_cn.utils.finger;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import cn.belsavan.mobileoffice_cn.utils.Config;

/**
 * 指纹验证：检查设备，准备加密对象后调用系统指纹认证，结果回调给界面
 */
public class FingerprintUtil {

    /**
     * Config key for the switch: "1" means on, and "0" (also the default) means off.
     */
    private static final String KEY_FINGER_SWITCH = "FINGER_SWITCH";

    private final Activity mActivity;
    private final FingerprintManagerCompat mManager;
    private final CryptoObjectCreator mCreator;
    /**
     * Replaced on each authentication start. It is null before the first start and after
     * cancelAuthenticate.
     */
    private CancellationSignal mCancel;

    public interface IFingerprintResultListener {
        void onNoEnroll();

        void onInSecurity();

        void onAuthenticateStart();

        void onAuthenticateError(int errMsgId, CharSequence errString);

        void onAuthenticateFailed();

        void onAuthenticateHelp(int helpMsgId, CharSequence helpString);

        void onAuthenticateSucceeded(FingerprintManagerCompat.AuthenticationResult result);

        void onAuthenticateChanged();
    }

    /**
     * @param needCreateKey true时重新生成指纹密钥（开启指纹登录时）
     */
    public FingerprintUtil(Activity activity, boolean needCreateKey) {
        mActivity = activity;
        mManager = FingerprintManagerCompat.from(activity);
        // When needCreateKey is true, the creator regenerates the key; otherwise the existing one
        // is used.
        mCreator = new CryptoObjectCreator(needCreateKey);
    }

    /**
     * 设备有指纹硬件且能建立加密对象
     */
    public boolean isHardwareDetected() {
        // Both conditions must hold: a device that has the hardware but no crypto object still
        // reports false.
        return mManager.isHardwareDetected() && mCreator.getCryptoObject() != null;
    }

    public void callFingerPrintVerify(final IFingerprintResultListener listener) {
        // The checks run in order, enrolment before keyguard. Each failure fires one callback and
        // returns without authenticating.
        if (!mManager.hasEnrolledFingerprints()) {
            listener.onNoEnroll();
            return;
        }
        KeyguardManager keyguard = (KeyguardManager) mActivity.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguard == null || !keyguard.isKeyguardSecure()) {
            listener.onInSecurity();
            return;
        }
        mCreator.prepareData(new CryptoObjectCreator.ICryptoObjectCreateListener() {
            @Override
            public void onDataPrepared(FingerprintManagerCompat.CryptoObject cryptoObject) {
                // A new signal is made for each attempt, because a CancellationSignal stays
                // cancelled once cancelled.
                mCancel = new CancellationSignal();
                listener.onAuthenticateStart();
                mManager.authenticate(cryptoObject, 0, mCancel, new FingerprintManagerCompat.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                        listener.onAuthenticateError(errMsgId, errString);
                    }

                    @Override
                    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                        listener.onAuthenticateHelp(helpMsgId, helpString);
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                        listener.onAuthenticateSucceeded(result);
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        listener.onAuthenticateFailed();
                    }
                }, null);
            }

            @Override
            public void onFingerChanged() {
                listener.onAuthenticateChanged();
            }
        });
    }

    public void cancelAuthenticate() {
        // An already-cancelled signal is not cancelled again. The field is cleared either way, so
        // a second call does nothing.
        if (mCancel != null && !mCancel.isCanceled()) {
            mCancel.cancel();
        }
        mCancel = null;
    }

    public static boolean getFingerSwich() {
        // Any stored value other than "1", including the default, reads as off.
        return "1".equals(new Config.SharedConfig().getConfig(KEY_FINGER_SWITCH, "0"));
    }

    public static void setFingerSwich(boolean on) {
        new Config.SharedConfig().putConfigSync(KEY_FINGER_SWITCH, on ? "1" : "0");
    }
}
