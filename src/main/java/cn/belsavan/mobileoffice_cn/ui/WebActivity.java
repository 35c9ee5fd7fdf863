/*
 * Shows a web page in a WebView, opened either with a URL passed by gotoThisPage or with an item
 * extra whose value selects one of two fixed addresses. initData resolves mUrl, initViews finds
 * the views and calls setProperties, which configures the WebView, installs both clients and
 * starts the load with the mExtraHeaders map. Every in-page navigation is re-issued through
 * loadUrl with that same map. Two seconds after a page completes, icoChangeColor samples the
 * rendered page under the back icon and swaps the back and exit icons between a dark and a light
 * set. The back icon and the Back key step through WebView history before closing the screen.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.MoreGridItem;
import cn.belsavan.mobileoffice_cn.utils.network.UrlAddress;

import java.util.HashMap;

/**
 * WebView界面
 */
public class WebActivity extends BaseActivity {
    private final static String TAG = "WebHelpActivity";
    /**
     * Per-channel threshold on a 0–255 scale used by icoChangeColor to judge the sampled page
     * colour as light.
     */
    private final int COLOR_RANGE = 128; //颜色基数
    /**
     * Passed with the first load and with each navigation the client re-issues, so any header put
     * here reaches every request made through loadUrl.
     */
    private HashMap<String, String> mExtraHeaders; //请求头
    /**
     * Set only by initData; setProperties loads it right away, so it has to be filled before
     * initViews runs.
     */
    private String mUrl; //传入的WEB地址
    private WebView mWv_web;
    private ImageView mImg_back;
    private ImageView mImg_exit;

    /**
     * 打开网页
     */
    public static void gotoThisPage(Activity activity, String url) {
        // The address travels in a Bundle under key "url", stored as extra "data"; initData looks
        // for exactly these two keys, so both sides must change together.
        Intent intent = new Intent(activity, WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtra("data", bundle);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected boolean initData() {
        // Created first so the map is non-null for every later loadUrl call.
        mExtraHeaders = new HashMap<>();
        Intent data = getIntent();
        if (null == data) {
            initDataError(true);
            return false;
        }
        // A missing bundle means the screen was opened with an "item" extra instead; each failure
        // branch below reports through initDataError(true) and returns false, leaving mUrl unset.
        Bundle bundle = data.getBundleExtra("data");
        if (bundle == null) {
            MoreGridItem item = (MoreGridItem) data.getSerializableExtra("item");
            if (item == null) {
                initDataError(true);
                return false;
            }
            // The value getParamByList(1) returns picks the address: "WOA_TRAVEL" and
            // "WOA_VACATION" map to fixed constants, while null or any other value fails.
            String flag = item.getParamByList(1);
            if (flag == null) {
                initDataError(true);
                return false;
            }
            switch (flag) {
                case "WOA_TRAVEL":
                    mUrl = UrlAddress.DOC_TRAVEL;
                    break;
                case "WOA_VACATION":
                    mUrl = UrlAddress.DOC_VACATION;
                    break;
                default:
                    initDataError(true);
                    return false;
            }
        } else {
            mUrl = bundle.getString("url");
            // TextUtils.isEmpty treats both null and an empty string as missing, so an absent
            // "url" key also fails here.
            if (TextUtils.isEmpty(mUrl)) {
                initDataError(true);
                return false;
            }
        }
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mWv_web = (WebView) findViewById(R.id.wv_web);
        mImg_exit = findViewById(R.id.img_exit);
        mImg_back = findViewById(R.id.img_back);
        // Runs after the view lookups because setProperties configures mWv_web and starts loading
        // mUrl at once.
        setProperties();
    }

    @Override
    public void initListener() {
        super.initListener();
        mImg_exit.setOnClickListener(this);
        mImg_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.img_back:
                // Back walks one step through the WebView history and only closes the screen when
                // there is none; the exit icon always closes.
                if (mWv_web != null && mWv_web.canGoBack()) {
                    mWv_web.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.img_exit:
                finish();
                break;
        }
    }

    @Override // 不做这个的话 内置的按钮返回不回来
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWv_web.canGoBack()) {
            // Returning true consumes the key so the system does not also finish the activity.
            mWv_web.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Reaching 100 schedules the same delayed recolor as onPageFinished, so a single load
            // can trigger it twice; a repeat just picks the icons again.
            if (newProgress == 100) {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed task can run after the screen has closed; this check keeps
                        // it from touching views then.
                        if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
                            icoChangeColor();
                        }
                    }
                }, 2000);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Returning true suppresses the WebView's own dialog; the page script stays blocked
            // until result.confirm() is called, which is why the dialog cannot be dismissed
            // without its button.
            new AlertDialog.Builder(mActivity)
                    .setTitle("Alert对话框")
                    .setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setCancelable(false)
                    .show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // confirm() makes the script's confirm() call return true and cancel() makes it return
            // false; the dialog is not cancelable so one of the two always runs.
            new AlertDialog.Builder(mActivity)
                    .setTitle("Confirm对话框")
                    .setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                    .setCancelable(false)
                    .show();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * Both overloads load the target themselves with mExtraHeaders and return true so the
         * WebView does not load it a second time; the String form serves older Android versions,
         * the request form API 24 and up.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载
            view.loadUrl(url, mExtraHeaders);
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString(), mExtraHeaders);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            //页面加载成功后,相隔2000毫秒再执行.以保证页面颜色能够变化成功.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
                        icoChangeColor();
                    }
                }
            }, 2000);
            super.onPageFinished(view, url);
        }
    }

    void setProperties() {
        WebSettings settings = mWv_web.getSettings();
        settings.setSupportZoom(true); //支持缩放，默认为true。是下面那个的前提。
        settings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.setDisplayZoomControls(false); //隐藏原生的缩放控件
        settings.setUseWideViewPort(true); //支持viewport标签
        settings.setLoadWithOverviewMode(true); //缩放至屏幕的大小

        settings.setAppCacheEnabled(true); //设置应用程序缓存
        String appCachePath = mActivity.getApplication().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(appCachePath); //设置应用程序缓存 /data/data/包名/cache
        settings.setCacheMode(WebSettings.LOAD_DEFAULT); //装载缓存方式,根据cache-control决定是否从网络加载数据
        settings.setAppCacheMaxSize(1024 * 1024 * 8); //设置应用程序缓存的最大值,单位为byte.8M上限.
        settings.setJavaScriptEnabled(true); //支持js
        settings.setDomStorageEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); //允许加载http和https混合的页面
        settings.setLoadsImagesAutomatically(true); //自动加载网页图片

        // Clients are installed before loadUrl so the first page already gets the custom
        // navigation, dialog and recolor handling.
        mWv_web.setWebViewClient(new MyWebViewClient());
        mWv_web.setWebChromeClient(new MyWebChromeClient());

        mWv_web.loadUrl(mUrl, mExtraHeaders);
    }

    /**
     * 图标颜色颜色更改
     */
    public void icoChangeColor() {

        try {
            // The back icon's position is used directly as a pixel coordinate in a full-size
            // snapshot of the WebView, so the page colour at that spot decides the icon set.
            float iconX = mImg_back.getX();
            float iconY = mImg_back.getY();

            // A zero WebView width or height, or an icon position outside the bitmap, throws
            // IllegalArgumentException, which the catch below logs instead of crashing.
            Bitmap webBitmap = Bitmap.createBitmap(mWv_web.getWidth(), mWv_web.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(webBitmap);
            mWv_web.draw(canvas);
            int colorInt = webBitmap.getPixel((int) iconX, (int) iconY);
            int r = Color.red(colorInt);
            int g = Color.green(colorInt);
            int b = Color.blue(colorInt);

            // Only when all three channels reach 128 is the spot treated as light and the black
            // icons chosen; e.g. (200, 220, 240) picks black, while (200, 100, 240) fails on green
            // and keeps the default icons.
            if (r >= COLOR_RANGE && g >= COLOR_RANGE && b >= COLOR_RANGE) {
                mImg_exit.setImageResource(R.mipmap.tit_exit_black);
                mImg_back.setImageResource(R.mipmap.tit_return_black);
            } else {
                mImg_exit.setImageResource(R.mipmap.tit_exit);
                mImg_back.setImageResource(R.mipmap.tit_return);
            }
        } catch (Exception e) {
            Log.e(TAG, "icoChangeColor() Error:" + e);
        }
    }
}
