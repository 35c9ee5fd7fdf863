/*
 * Wraps OkHttp calls so the request body travels RSA-encrypted with a fixed public key and the
 * response body is decrypted with that same key. intercept reads the original body as UTF-8 text
 * and replaces it with Base64 ciphertext sent as text/plain. It then proceeds down the chain and
 * swaps the response body for the plaintext. A failure before the encrypted request is sent lets
 * the original request through unchanged, while a failure after sending surfaces as an
 * IOException.
 */
package cn.belsavan.mobileoffice_cn.utils.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

/**
 * 请求与响应数据加密
 */
public class DataEncryptInterceptor implements Interceptor {

    /**
     * Base64 X.509 public key handed to CryptoUtils for both directions.
     */
    public final String serverPub;

    public DataEncryptInterceptor() {
        serverPub = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1wg7mXJk+EoI236HnKFeb4pAp/W8Qo7/l777sFmMD7zupAe0I/ZsfnoWIuFCl/PnC1cy2Ge0WLiAXDBDVqlREN1NrGMFS9rMZ1tjynb4KK/kWWi63+tPrvbHGyNFg29Tr5RS6DhDtTeZKjbGg6oNMaIXlFQUjEvDHnqXUDUy/1hIXn+XFzLrG/L385x/hVlj/34fpMil66NdHFVNLdyfEeiAOzNA95L6MY8GQgBCIoBbKA5V3LV+zUAyoZI8YOhJS5dVL9mzf+X5E/nKrDuLaWC1dPxoe0dUvRJGyY4goYRfnmH9o3SiKElZLqeYe1sW+LFuHA/1QkDuLFcD2fjqPwIDAQAB";
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originRequest = chain.request();
        boolean sent = false;
        Response originResponse = null;
        try {
            //加密请求
            RequestBody originBody = originRequest.body();
            Buffer sink = new Buffer();
            // A request without a body throws NullPointerException here. That lands in the catch
            // while sent is still false, so such requests go through unencrypted.
            originBody.writeTo(sink);
            String oldReqStr = sink.readUtf8();
            sink.close();
            MediaType mediaType = MediaType.parse("text/plain; charset=utf-8");
            RequestBody body = RequestBody.create(mediaType,
                    CryptoUtils.encryptByPubKey(oldReqStr, serverPub));
            originRequest = originRequest.newBuilder().method(originRequest.method(), body).build();
            // From here on, failures are rethrown instead of falling back to a second, plain call.
            sent = true;
            originResponse = chain.proceed(originRequest);
            //解密响应
            ResponseBody originRespBody = originResponse.body();
            String oldRespStr = originRespBody.string();
            // The reply is expected to be Base64 RSA output made with the matching private key.
            String newRespStr = CryptoUtils.decryptByPubKey(oldRespStr, serverPub);
            originRespBody.close();
            ResponseBody newRespBody = ResponseBody.create(mediaType, newRespStr);
            originResponse = originResponse.newBuilder().body(newRespBody).build();
            originResponse.close();
            return originResponse;
        } catch (Exception e) {
            e.printStackTrace();
            if (sent) {
                if (originResponse != null) {
                    originResponse.close();
                }
                // Other exceptions are wrapped because intercept may only throw IOException.
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
        }
        return chain.proceed(originRequest);
    }
}
