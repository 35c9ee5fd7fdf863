/*
 * Sends the app's HTTP calls through one shared OkHttp client and returns each raw Response
 * synchronously. A lazily built singleton owns the client, and its cookie jar keeps cookies per
 * host in a static map that stays in place when setTimeOut replaces the instance. The request
 * methods fall into groups: plain form and query calls; RSA or AES encrypted form calls keyed by
 * NetWorkStatic, with _PT twins that use a second key and session set; Capital calls carrying a
 * bearer token and the app user agent; and IM calls carrying an access token and the IM user
 * agent. All of them go through the private URL, form, JSON and multipart builders at the end.
 */
package cn.belsavan.mobileoffice_cn.utils.network;

import android.app.Activity;
import android.text.TextUtils;

import cn.belsavan.mobileoffice_cn.base.ActivityManager;
import cn.belsavan.mobileoffice_cn.entity.StaticData;
import cn.belsavan.mobileoffice_cn.entitywoa.AppVersion;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.ui.BindingPhoneActivity;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.network.entity.CryptoType;
import cn.belsavan.mobileoffice_cn.utils.network.file.ProgressRequestBody;
import cn.belsavan.server_im.entity.IM_Static;
import cn.belsavan.server_im.utils.IMUrlAddress;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.ByteString;

import org.json.JSONObject;

public class OkHttpUtils {
    /**
     * Shared instance handed out by getmInstance; setTimeOut swaps it for a new one.
     */
    private static OkHttpUtils mOkhttpUtils;
    /**
     * Built once per instance in the constructor, with its cookie jar and one timeout that applies
     * to connect, read and write.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Timeout presets in seconds, meant for the constructor argument; getmInstance uses
     * ThirtySeconds.
     */
    public static final int TenSeconds = 10;     // 10s
    public static final int TwentySeconds = 20;  // 20S
    public static final int ThirtySeconds = 30;  // 30s
    public static final int SixtySeconds = 60;   // 60s
    public static final int NinetySeconds = 90;  // 90s
    public static final int ThreeMinutes = 180; // 3 min
    public static final int FiveMinute = 300;    // 5min

    /**
     * Both agents are computed once, at class initialization, from the application version, so
     * MoaApplication.getInstance() must already return the running application when this class is
     * first touched. Capital calls send USER_AGENT and IM calls send IM_AGENT.
     */
    public static final String USER_AGENT = "lszb_mbo/"+ AppVersion.getVerStr(MoaApplication.getInstance().getVersion());
    public static final String IM_AGENT = "im_mbo/"+ AppVersion.getVerStr(MoaApplication.getInstance().getVersion());
    /**
     * Cookies keyed by host name. The map is shared by every instance's cookie jar and is the lock
     * for the jar's reads and writes. getmInstance creates it before the first constructor runs,
     * because the jar's synchronized blocks would fail on a null map.
     */
    private static HashMap<String, List<Cookie>> cookieStore;

    /**
     * Builds a client whose connect, read and write timeouts all equal timeOut seconds. The cookie
     * jar reads the static cookieStore only when a request runs, not here.
     */
    private OkHttpUtils(int timeOut) {
        mOkHttpClient = new OkHttpClient.Builder()
                .cookieJar(new CookieJar() {
                    /**
                     * 保存响应返回的Cookie到内存，key为当前请求的host
                     */
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        synchronized (cookieStore) {
                            // Each response replaces the whole list for its host rather than
                            // merging, so a response that sets one cookie drops the others saved
                            // earlier for that host.
                            cookieStore.put(url.host(), cookies);
                        }
                    }

                    /**
                     * 每次请求的时候按host取出Cookie，提交给服务器验证
                     */
                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        List<Cookie> cookies;
                        synchronized (cookieStore) {
                            cookies = cookieStore.get(url.host());
                        }
                        // Hosts with nothing stored get an empty list, so requests to them go out
                        // without a Cookie header.
                        return cookies != null ? cookies : new ArrayList<Cookie>();
                    }
                })
                .readTimeout(timeOut, TimeUnit.SECONDS)
                .writeTimeout(timeOut, TimeUnit.SECONDS)
                .connectTimeout(timeOut, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Synchronized, so concurrent first calls create a single instance and a single cookie map.
     * Later calls return the stored instance, including one installed by setTimeOut.
     */
    public static synchronized OkHttpUtils getmInstance() {
        if (mOkhttpUtils == null) {
            cookieStore = new HashMap<>();
            mOkhttpUtils = new OkHttpUtils(ThirtySeconds);
        }
        return mOkhttpUtils;
    }

    /**
     * Replaces the shared instance with one that uses time seconds for all three timeouts. The
     * object this is called on keeps its old client, so callers must fetch getmInstance again to
     * get the new timeout. Cookies carry over because cookieStore is static and is not reset here.
     * Unlike getmInstance, this method is not synchronized.
     */
    public void setTimeOut(int time) {
        mOkhttpUtils = new OkHttpUtils(time);
    }

    /**
     * Query values go into the URL percent-encoded; see getAddress.
     */
    public Response getRequest(String url, HashMap<String, String> params) throws IOException {
        Request request = new Request.Builder()
                .url(getAddress(url, params))
                .build();
        // execute() blocks the calling thread until the response headers arrive or a timeout
        // fires, so every request method here must run off the Android main thread. The caller
        // owns the returned Response and must close it.
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * Sends params as an application/x-www-form-urlencoded body with no extra headers; a null map
     * yields an empty form.
     */
    public Response postRequest(String url, HashMap<String, String> params) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .post(postRequestBody(params))
                .build();
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * Replaces params with a single data field that holds their JSON encrypted with the server
     * public key. No session header is sent.
     */
    public Response postRSARequest(String url, HashMap<String, String> params) throws Exception {
        Request request = new Request.Builder()
                .url(url)
                .post(postRequestBody(makeSecretParam(params, CryptoType.RSA)))
                .build();
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * Same encrypted body as postRSARequest, plus the MBOSESSIONID header taken from
     * NetWorkStatic.
     */
    public Response postRSARequestWithSession(String url, HashMap<String, String> params) throws Exception {
        Request request = new Request.Builder()
                .url(url)
                .addHeader("MBOSESSIONID", NetWorkStatic.getSession())
                .post(postRequestBody(makeSecretParam(params, CryptoType.RSA)))
                .build();
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * When NetWorkStatic.checkAES() fails, nothing is sent: the application logs out and the
     * caller gets null, so callers must handle a null Response. Otherwise the body carries the
     * AES-encrypted JSON in data and a signed hash in hash, along with the session header.
     */
    public Response postAESRequest(String url, Map<String, String> params) throws Exception {
        if (NetWorkStatic.checkAES()) {
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("MBOSESSIONID", NetWorkStatic.getSession())
                    .post(postRequestBody(makeSecretParam(params, CryptoType.AES)))
                    .build();
            return mOkHttpClient.newCall(request).execute();
        } else {
            MoaApplication.getInstance().logout();
            return null;
        }
    }

    // file 上传
    public Response postMultPart(String url, File file, String fileName, HashMap<String, String> params, ProgressRequestBody.ProgressListener listener) throws Exception {
        file.length();
        // The file streams from disk as an octet-stream part named file, placed before the AES
        // data and hash parts. ProgressRequestBody wraps the complete multipart body, so whatever
        // it reports to listener covers those fields as well as the file.
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, fileBody);

        Request request = new Request.Builder()
                .header("MBOSESSIONID", NetWorkStatic.getSession())
                .url(url)
                .post(new ProgressRequestBody(postMultRequestBody(builder, makeSecretParam(params, CryptoType.AES)), listener))
                .build();
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * Serializes params into one JSON object and returns the map used as the form body. For RSA,
     * data is that JSON encrypted with the server public key. For AES, data is the JSON encrypted
     * with the server AES key, and hash is the hashKeyForDisk result of the same JSON encrypted
     * with the bound private key. Any other type yields only data, holding an empty string.
     * Example: {a=1} with AES becomes JSON {"a":"1"}, giving a map with exactly the two keys data
     * and hash.
     */
    private HashMap<String, String> makeSecretParam(Map<String, String> params, CryptoType encryptType) throws Exception {
        JSONObject json = new JSONObject(params);
        HashMap<String, String> secretMap = new HashMap<>();
        String data = "";
        String key = "";
        if (encryptType == CryptoType.RSA) {
            data = CryptoUtils.encryptByPubKey(json.toString(), NetWorkStatic.getKeyServerPub());
        } else if (encryptType == CryptoType.AES) {
            data = CryptoUtils.aesEncrypt(json.toString(), NetWorkStatic.getKeyServerAes());
            String hash = CryptoUtils.hashKeyForDisk(json.toString());
            key = CryptoUtils.encryptByPriKey(hash, CryptoUtils.getBindPriKey());
            secretMap.put("hash", key);
        }
        secretMap.put("data", data);
        return secretMap;
    }

    /**
     * Same as postRSARequest, but encrypts with the _PT server public key from NetWorkStatic.
     */
    public Response postRSARequest_PT(String url, HashMap<String, String> params) throws Exception {
        Request request = new Request.Builder()
                .url(url)
                .post(postRequestBody(makeSecretParam_PT(params, CryptoType.RSA)))
                .build();
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * Uses the _PT session and the _PT public key in place of the defaults.
     */
    public Response postRSARequestWithSession_PT(String url, HashMap<String, String> params) throws Exception {
        Request request = new Request.Builder()
                .url(url)
                .addHeader("MBOSESSIONID", NetWorkStatic.getSession_PT())
                .post(postRequestBody(makeSecretParam_PT(params, CryptoType.RSA)))
                .build();
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * The gate, logout and null return work as in postAESRequest, but the check is checkAES_PT and
     * the session and AES key are the _PT ones.
     */
    public Response postAESRequest_PT(String url, HashMap<String, String> params) throws Exception {
        if (NetWorkStatic.checkAES_PT()) {
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("MBOSESSIONID", NetWorkStatic.getSession_PT())
                    .post(postRequestBody(makeSecretParam_PT(params, CryptoType.AES)))
                    .build();
            return mOkHttpClient.newCall(request).execute();
        } else {
            MoaApplication.getInstance().logout();
            return null;
        }
    }

    /**
     * Mirrors postMultPart, using the _PT session and the _PT AES key.
     */
    public Response postMultPart_PT(String url, File file, String fileName, HashMap<String, String> params, ProgressRequestBody.ProgressListener listener) throws Exception {
        file.length();
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, fileBody);
        Request request = new Request.Builder()
                .header("MBOSESSIONID", NetWorkStatic.getSession_PT())
                .url(url)
                .post(new ProgressRequestBody(postMultRequestBody(builder,
                        makeSecretParam_PT(params, CryptoType.AES)), listener))
                .build();
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * Same field layout as makeSecretParam. Only the server keys come from the _PT getters; the
     * hash is still signed with the same bound private key.
     */
    private HashMap<String, String> makeSecretParam_PT(HashMap<String, String> params, CryptoType encryptType) throws Exception {
        JSONObject json = new JSONObject(params);
        HashMap<String, String> secretMap = new HashMap<>();
        String data = "";
        String key = "";
        if (encryptType == CryptoType.RSA) {
            data = CryptoUtils.encryptByPubKey(json.toString(), NetWorkStatic.getKeyServerPub_PT());
        } else if (encryptType == CryptoType.AES) {
            data = CryptoUtils.aesEncrypt(json.toString(), NetWorkStatic.getKeyServerAes_PT());
            String hash = CryptoUtils.hashKeyForDisk(json.toString());
            key = CryptoUtils.encryptByPriKey(hash, CryptoUtils.getBindPriKey());
            secretMap.put("hash", key);
        }
        secretMap.put("data", data);
        return secretMap;
    }

    // Capital 相关接口请求
    public Response getCapitalRequest(String url, Map<String, String> params) throws IOException {
        Log.i("request log", "getRequest: url:"+url+";params:"+params.toString());
        // getAddress percent-encodes the query values into the URL, and the bearer token is read
        // from StaticData when the request is built. Calling removeHeader before addHeader leaves
        // a single User-Agent value on the builder. params must be non-null here because the log
        // line calls toString on it.
        Request request = new Request.Builder()
                .url(getAddress(url, params))
                .header("LSZBAuthorization", "Bearer " + StaticData.getCapitalToken())
                .removeHeader("User-Agent")
                .addHeader("User-Agent",USER_AGENT)
                .build();
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * Adds each listParams value as a repeated key after the plain params; for example ids=[3,4]
     * appends ids=3&ids=4. See getAddressArray for when listParams is read.
     */
    public Response getCapitalRequestWithArray(String url, HashMap<String, String> params, HashMap<String, List<String>> listParams) throws IOException {
        Log.i("request log", "getRequest: url:"+url+";params:"+params.toString());
        Request request = new Request.Builder()
                .url(getAddressArray(url, params, listParams))
                .header("LSZBAuthorization", "Bearer " + StaticData.getCapitalToken())
                .removeHeader("User-Agent")
                .addHeader("User-Agent",USER_AGENT)
                .build();
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * Capital GET that sends only the app User-Agent, without the LSZBAuthorization token.
     */
    public Response getCapitalRequestWithoutHeader(String url, HashMap<String, String> params) throws IOException {
        Log.i("request log", "getRequest: url:"+url+";params:"+params.toString());
        Request request = new Request.Builder()
                .url(getAddress(url, params))
                .removeHeader("User-Agent")
                .addHeader("User-Agent",USER_AGENT)
                .build();
        return mOkHttpClient.newCall(request).execute();
    }

    public Response postCapitalRequestWithoutHeader(String url, Map<String, String> params) throws IOException {
        Log.i("request log", "postRequest: url:" + url + ";params:" + params.toString());
        // The device map is gathered through whatever activity ActivityManager reports on top at
        // call time, then serialized with Gson into the Device-Info header. No token is sent.
        Activity activity = ActivityManager.getInstance().getTopActivity();
        HashMap<String,String> deviceMap = BindingPhoneActivity.getPhoneState(activity, true);
        String deviceJson = new Gson().toJson(deviceMap);

        Request request = new Request.Builder()
                .url(url)
                .post(postRequestBody(params))
                .removeHeader("User-Agent")
                .addHeader("User-Agent",USER_AGENT)
                .addHeader("Device-Info", deviceJson)
                .build();
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * Form POST with the Capital bearer token and the app User-Agent.
     */
    public Response postCapitalRequest(String url, HashMap<String, String> params) throws IOException {
        Log.i("request log", "postRequest: url:" + url + ";params:" + params.toString());
        Request request = new Request.Builder()
                .url(url)
                .header("LSZBAuthorization", "Bearer " + StaticData.getCapitalToken())
                .post(postRequestBody(params))
                .removeHeader("User-Agent")
                .addHeader("User-Agent",USER_AGENT)
                .build();
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * Posts json unchanged with the Capital token; see postRequestJsonBody for how it is encoded.
     */
    public Response postJsonCapitalRequest(String url, String json) throws IOException {
        Log.i("request log", "postRequest: url:" + url + ";params:" + json);
        Request request = new Request.Builder()
                .url(url)
                .header("LSZBAuthorization", "Bearer " + StaticData.getCapitalToken())
                .post(postRequestJsonBody(json))
                .removeHeader("User-Agent")
                .addHeader("User-Agent",USER_AGENT)
                .build();
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * PUT with the same form body and headers as postCapitalRequest.
     */
    public Response putCapitalRequest(String url, HashMap<String, String> params) throws IOException {
        Log.i("request log", "putRequest: url:" + url + ";params:" + params.toString());
        Request request = new Request.Builder()
                .url(url)
                .header("LSZBAuthorization", "Bearer " + StaticData.getCapitalToken())
                .put(postRequestBody(params))
                .removeHeader("User-Agent")
                .addHeader("User-Agent",USER_AGENT)
                .build();
        return mOkHttpClient.newCall(request).execute();
    }

    public Response postCapitalMultPart(String url, File file, String fileName, HashMap<String, String> params, ProgressRequestBody.ProgressListener listener) throws Exception {
        file.length();
        // Unlike postMultPart, params go into the multipart form unencrypted, and no session
        // header is sent, only the Capital token.
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, fileBody);

        Request request = new Request.Builder()
                .url(url)
                .header("LSZBAuthorization", "Bearer " + StaticData.getCapitalToken())
                .post(new ProgressRequestBody(postMultRequestBody(builder, params), listener))
                .build();
        return mOkHttpClient.newCall(request).execute();
    }

    // IM 相关接口请求
    public Response getIMRequest(String url, HashMap<String, String> params) throws IOException {
        Log.i("request log", "getRequest: url:"+url+";params:"+params.toString());
        // Each IM call reads the access token from IM_Static when the request is built and sends
        // IM_AGENT as the User-Agent.
        Request request = new Request.Builder()
                .url(getAddress(url, params))
                .header("OAIm-AccessToken", IM_Static.getToken().getAccessToken())
                .removeHeader("User-Agent")
                .addHeader("User-Agent",IM_AGENT)
                .build();
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * IM counterpart of getCapitalRequestWithArray, with the same repeated-key query layout.
     */
    public Response getIMRequestWithArray(String url, HashMap<String, String> params, HashMap<String, List<String>> listParams) throws IOException {
        Log.i("request log", "getRequest: url:"+url+";params:"+params.toString());
        Request request = new Request.Builder()
                .url(getAddressArray(url, params,listParams))
                .header("OAIm-AccessToken", IM_Static.getToken().getAccessToken())
                .removeHeader("User-Agent")
                .addHeader("User-Agent",IM_AGENT)
                .build();
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * Sends no access token; only the IM User-Agent is set.
     */
    public Response getIMRequestWithoutHeader(String url, HashMap<String, String> params) throws IOException {
        Log.i("request log", "getRequest: url:"+url+";params:"+params.toString());
        Request request = new Request.Builder()
                .url(getAddress(url, params))
                .removeHeader("User-Agent")
                .addHeader("User-Agent",IM_AGENT)
                .build();
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * IM counterpart of postCapitalRequestWithoutHeader: Device-Info comes from the top activity,
     * and no access token is sent.
     */
    public Response postIMRequestWithoutHeader(String url, HashMap<String, String> params) throws IOException {
        Log.i("request log", "postRequest: url:" + url + ";params:" + params.toString());
        Activity activity = ActivityManager.getInstance().getTopActivity();
        HashMap<String,String> deviceMap = BindingPhoneActivity.getPhoneState(activity, true);
        String deviceJson = new Gson().toJson(deviceMap);
        Request request = new Request.Builder()
                .url(url)
                .post(postRequestBody(params))
                .removeHeader("User-Agent")
                .addHeader("User-Agent",IM_AGENT)
                .addHeader("Device-Info", deviceJson)
                .build();
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * Form POST with the IM access token.
     */
    public Response postIMRequest(String url, HashMap<String, String> params) throws IOException {
        Log.i("request log", "postRequest: url:" + url + ";params:" + params.toString());
        Request request = new Request.Builder()
                .url(url)
                .header("OAIm-AccessToken", IM_Static.getToken().getAccessToken())
                .post(postRequestBody(params))
                .removeHeader("User-Agent")
                .addHeader("User-Agent",IM_AGENT)
                .build();
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * JSON POST without the access token.
     */
    public Response postJsonIMRequestWithoutHeader(String url, String json) throws IOException {
        Log.i("request log", "postRequest: url:" + url + ";params:" + json);
        Request request = new Request.Builder()
                .url(url)
                .post(postRequestJsonBody(json))
                .removeHeader("User-Agent")
                .addHeader("User-Agent",IM_AGENT)
                .build();
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * JSON POST with the IM access token.
     */
    public Response postJsonIMRequest(String url, String json) throws IOException {
        Log.i("request log", "postRequest: url:" + url + ";params:" + json);
        Request request = new Request.Builder()
                .url(url)
                .header("OAIm-AccessToken", IM_Static.getToken().getAccessToken())
                .post(postRequestJsonBody(json))
                .removeHeader("User-Agent")
                .addHeader("User-Agent",IM_AGENT)
                .build();
        return mOkHttpClient.newCall(request).execute();
    }

    // 参数同时拼接在URL上并作为表单提交的POST请求
    public Response postQueryIMRequest(String url, HashMap<String, String> params) throws IOException {
        Log.i("request log", "postRequest: url:" + url + ";params:" + params);
        // The same params appear twice, encoded into the query string and again as the form body.
        Request request = new Request.Builder()
                .url(getAddress(url, params))
                .header("OAIm-AccessToken", IM_Static.getToken().getAccessToken())
                .post(postRequestBody(params))
                .removeHeader("User-Agent")
                .addHeader("User-Agent",IM_AGENT)
                .build();
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * Form PUT with the IM access token.
     */
    public Response putIMRequest(String url, HashMap<String, String> params) throws IOException {
        Log.i("request log", "putRequest: url:" + url + ";params:" + params.toString());
        Request request = new Request.Builder()
                .url(url)
                .header("OAIm-AccessToken", IM_Static.getToken().getAccessToken())
                .put(postRequestBody(params))
                .removeHeader("User-Agent")
                .addHeader("User-Agent",IM_AGENT)
                .build();
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * JSON PUT with the IM access token.
     */
    public Response putJsonIMRequest(String url, String json) throws IOException {
        Log.i("request log", "putRequest: url:" + url + ";params:" + json);
        Request request = new Request.Builder()
                .url(url)
                .header("OAIm-AccessToken", IM_Static.getToken().getAccessToken())
                .put(postRequestJsonBody(json))
                .removeHeader("User-Agent")
                .addHeader("User-Agent",IM_AGENT)
                .build();
        return mOkHttpClient.newCall(request).execute();
    }

    public Response putIMRequestQuery(String url, HashMap<String, String> params) throws IOException {
        Log.i("request log", "putRequest: url:" + url + ";params:" + params.toString());
        // Params go only into the query string. The empty form body is there because OkHttp
        // rejects a PUT built without one.
        Request request = new Request.Builder()
                .url(getAddress(url, params))
                .header("OAIm-AccessToken", IM_Static.getToken().getAccessToken())
                .put(postRequestBody(new HashMap<String, String>()))
                .removeHeader("User-Agent")
                .addHeader("User-Agent",IM_AGENT)
                .build();
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * Params go into the query string, and the DELETE carries an empty form body, as in
     * putIMRequestQuery.
     */
    public Response delIMRequestQuery(String url, HashMap<String, String> params) throws IOException {
        Log.i("request log", "putRequest: url:" + url + ";params:" + params.toString());
        Request request = new Request.Builder()
                .url(getAddress(url, params))
                .header("OAIm-AccessToken", IM_Static.getToken().getAccessToken())
                .delete(postRequestBody(new HashMap<String, String>()))
                .removeHeader("User-Agent")
                .addHeader("User-Agent",IM_AGENT)
                .build();
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * Form PUT without the access token.
     */
    public Response putIMRequestWithoutHeader(String url, HashMap<String, String> params) throws IOException {
        Log.i("request log", "putRequest: url:" + url + ";params:" + params.toString());
        Request request = new Request.Builder()
                .url(url)
                .put(postRequestBody(params))
                .removeHeader("User-Agent")
                .addHeader("User-Agent",IM_AGENT)
                .build();
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * Sends the token from NetWorkStatic.getToken_IM in a refreshToken header on a PUT with an
     * empty body. It sends no access token header, so it does not depend on IM_Static holding a
     * token.
     */
    public Response refreshImToken() throws IOException {
        String refreshToken = NetWorkStatic.getToken_IM();
        String url = IMUrlAddress.IM_REFRESH_TOKEN_PUT;
        Log.i("request log", "putRequest: url:" + url);
        Request request = new Request.Builder()
                .url(url)
                .header("refreshToken", refreshToken)
                .put(postRequestBody(new HashMap<String, String>()))
                .removeHeader("User-Agent")
                .addHeader("User-Agent",IM_AGENT)
                .build();
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * Uploads bytes held in memory instead of a file, and adds params as plain parts after the
     * file part.
     */
    public Response postIMMultPart(String url, byte[] data, String fileName, HashMap<String, String> params, ProgressRequestBody.ProgressListener listener) throws Exception {
        RequestBody fileBody = RequestBody.create(data, MediaType.parse("application/octet-stream"));
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, fileBody);

        Request request = new Request.Builder()
                .url(url)
                .header("OAIm-AccessToken", IM_Static.getToken().getAccessToken())
                .post(new ProgressRequestBody(postMultRequestBody(builder, params), listener))
                .build();
        return mOkHttpClient.newCall(request).execute();
    }

    // get 拼接 地址
    private String getAddress(String url, Map<String, String> params) throws UnsupportedEncodingException {
        // Builds url?k1=v1&k2=v2. A null or empty url returns an empty string, and a null or empty
        // map leaves url unchanged. Only the values are URL-encoded; keys are appended raw, and a
        // null value becomes the text null. Pairs follow the map's iteration order. Example: {q="a
        // b"} on /s gives /s?q=a+b.
        if(TextUtils.isEmpty(url)){
            return "";
        }
        if (params != null) {
            StringBuffer buffer = new StringBuffer("");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                buffer.append(entry.getKey()).append("=").append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8")).append("&");
            }
            if(!TextUtils.isEmpty(buffer)) {
                // Every pair ends with &, so the last character is trimmed. The isEmpty check
                // means this never runs on an empty buffer.
                url = url + "?" + (buffer.substring(0,buffer.length()-1));
            }
        }
        return url;
    }

    private String getAddressArray(String url, HashMap<String, String> params,HashMap<String, List<String>> listParams) throws UnsupportedEncodingException {
        if(TextUtils.isEmpty(url)){
            return "";
        }
        // Uses the same encoding rules as getAddress, with listParams appended after params as one
        // key=value pair per list element. listParams is read only when params is non-null, and it
        // must then be non-null itself. When params is null, the url comes back unchanged even if
        // listParams has entries.
        if (params != null) {
            StringBuffer buffer = new StringBuffer("");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                buffer.append(entry.getKey()).append("=").append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8")).append("&");
            }
            for(Map.Entry<String, List<String>> listEntry: listParams.entrySet()){
                List<String> lists = listEntry.getValue();
                for(String value : lists){
                    buffer.append(listEntry.getKey()).append("=").append(URLEncoder.encode(String.valueOf(value), "UTF-8")).append("&");
                }
            }
            if(!TextUtils.isEmpty(buffer)) {
                url = url + "?" + (buffer.substring(0,buffer.length()-1));
            }
        }
        return url;
    }

    // post 数据
    private RequestBody postRequestBody(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        // Adds each pair to a form body, which OkHttp encodes as
        // application/x-www-form-urlencoded. A null or empty map gives an empty body, which is
        // what the empty-bodied PUT and DELETE helpers pass.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    private RequestBody postRequestJsonBody(String json) {
        MediaType mediaType = MediaType.parse("application/json");
        // The string is sent as its UTF-8 bytes, and the media type names no charset.
        RequestBody requestBody = RequestBody.create(mediaType, ByteString.encodeUtf8(json));
        return requestBody;
    }

    // file 数据
    private MultipartBody postMultRequestBody(MultipartBody.Builder builder, HashMap<String, String> params) {
        // Appends each param as a text field to a builder that already holds the file part, so the
        // fields follow the file in the body. A null map leaves only the file.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

}
