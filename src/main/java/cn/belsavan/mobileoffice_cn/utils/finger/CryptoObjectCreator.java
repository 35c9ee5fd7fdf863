/*
 * Builds a fingerprint-authentication crypto object backed by an AES key held in the Android
 * keystore. The constructor obtains the keystore, an AES key generator and an AES/CBC/PKCS7
 * cipher, and wraps the cipher only when all three were obtained. It then optionally generates the
 * key under a fixed alias that every instance shares. prepareData loads that key into the cipher
 * and reports either the ready object or, when the key was permanently invalidated, a fingerprint
 * change. prepareData relies on a key created under that alias by createKey in this or an earlier
 * instance.
 */
package cn.belsavan.mobileoffice_cn.utils.finger;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Log;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class CryptoObjectCreator {

    /**
     * Alias of the keystore entry, shared by every instance of this class.
     */
    private static final String KEY_NAME = "wwkj_moa_en_fingerprint_key";
    private KeyStore mKeyStore;
    private KeyGenerator mKeyGenerator;
    private Cipher mCipher;
    /**
     * Stays null when any provider below failed, so getCryptoObject callers must check for null.
     */
    private FingerprintManagerCompat.CryptoObject mCryptoObject;

    public CryptoObjectCreator(boolean needCreateKey) {
        mKeyStore = providesKeystore();
        mKeyGenerator = providesKeyGenerator();
        mCipher = providesCipher();
        if (mKeyStore != null && mKeyGenerator != null && mCipher != null) {
            mCryptoObject = new FingerprintManagerCompat.CryptoObject(mCipher);
        }
        // The key is only generated when the crypto object exists, because otherwise mKeyGenerator
        // or mKeyStore may be null.
        if (mCryptoObject != null && needCreateKey) {
            createKey();
        }
    }

    /**
     * A null listener gets no callback. Exceptions from initCipher or from the listener are caught
     * and printed, so neither callback fires in that case.
     */
    public void prepareData(ICryptoObjectCreateListener iCryptoObjectCreateListener) {
        try {
            if (iCryptoObjectCreateListener != null) {
                if (this.initCipher()) {
                    iCryptoObjectCreateListener.onDataPrepared(mCryptoObject);
                } else {
                    iCryptoObjectCreateListener.onFingerChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createKey() {
        try {
            // The AndroidKeyStore must be loaded, with a null parameter, before it is used.
            mKeyStore.load(null);
            // The block mode and padding must match the transformation in providesCipher, or the
            // cipher cannot be initialised with this key. Because user authentication is required,
            // the key only works after a successful fingerprint check through this crypto object.
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(KeyProperties.BLOCK_MODE_CBC).setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // This setter exists only from API 24. With true, enrolling a new fingerprint
            // invalidates the key, which initCipher reports as false.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(true);
            }
            mKeyGenerator.init(builder.build());
            mKeyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException exc) {
            cn.belsavan.mobileoffice_cn.utils.Log.i("CryptoObjectCreator", " Failed to createKey, e:" + Log.getStackTraceString(exc));
            // Checked failures are rethrown unchecked, so they escape the constructor.
            throw new RuntimeException(exc);
        }
    }

    private boolean initCipher() {
        try {
            mKeyStore.load(null);
            // AndroidKeyStore entries take no password, hence null.
            SecretKey key = (SecretKey) mKeyStore.getKey(KEY_NAME, null);
            mCipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    /**
     * Any Throwable is turned into null, so a platform without the keystore leaves the crypto
     * object null instead of crashing.
     */
    private static KeyStore providesKeystore() {
        try {
            return KeyStore.getInstance("AndroidKeyStore");
        } catch (Throwable th) {
            return null;
        }
    }

    private static KeyGenerator providesKeyGenerator() {
        try {
            return KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (Throwable th) {
            return null;
        }
    }

    private static Cipher providesCipher() {
        try {
            return Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (Throwable th) {
            return null;
        }
    }

    public FingerprintManagerCompat.CryptoObject getCryptoObject() {
        return mCryptoObject;
    }

    /**
     * Drops references only; the key entry itself stays in the keystore.
     */
    public void onDestroy() {
        mCipher = null;
        mCryptoObject = null;
        mCipher = null;
        mKeyStore = null;
    }

    public interface ICryptoObjectCreateListener {

        void onDataPrepared(FingerprintManagerCompat.CryptoObject mCryptoObject);

        void onFingerChanged();

    }

}
