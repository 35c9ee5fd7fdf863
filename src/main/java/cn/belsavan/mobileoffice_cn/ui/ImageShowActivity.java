/*
 * Shows one picture full screen, started through showNormalImage for a local file or showChatImage
 * for a chat picture that also has an id and file name. onCreate decodes the file into mBitmap in
 * initData, then binds the views and listeners and shows the bitmap; if the data is missing or the
 * decode fails, the page closes with a toast. For chat pictures, setData and downChatPic may
 * replace mBitmap with the full image stored under the public picture path. That sets isFullImg,
 * so saving writes the bitmap instead of downloading again. A long press opens a bottom pop whose
 * rotate, share and save actions all work on the current mBitmap, while mQuitFlag stops taps near
 * the pop from closing the page.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.utils.AsyncProcess;
import cn.belsavan.mobileoffice_cn.utils.DragTouchListener;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.PopWindowUtils;
import cn.belsavan.mobileoffice_cn.utils.ShareUtil;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionListener;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionUtils;
import cn.belsavan.printctrl.logic.PrintCtrl;
import cn.belsavan.server_im.utils.IMFileDownLoadHelper;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图片显示页
 */
public class ImageShowActivity extends Activity implements View.OnClickListener {
    private File mFile;// 外部传入的图片文件
    private String mFid;// im Id
    private String mFileName;// im 文件名
    private File mChatFile;// im 外部传入的图片文件
    private Bitmap mBitmap;// 要显示的图片
    private ImageView mImg;
    private RelativeLayout mLay_all;
    private ImageView mIv_downLoad;
    private TextView mTv_fullImg;
    /**
     * Read from the "type" extra; every switch below branches on it, and initData rejects the page
     * when it is missing.
     */
    private PageSupport mPageType;
    private boolean mQuitFlag = true;// 退出锁
    /**
     * True once mBitmap holds the full chat image, either found on disk by setData or fetched by
     * downChatPic; while it is false, the chat save actions download instead of saving.
     */
    private boolean isFullImg = false;
    /**
     * Set together with isFullImg to the location of the full chat image.
     */
    private String mFullImgPath = "";

    //  普通使用，传入单个图片文件,最大支持 20MB
    public static void showNormalImage(Activity activity, File file) {
        // The limit is 20 * 1024 * 1024 = 20,971,520 bytes; a larger file only gets a toast, and
        // no page is started.
        if (file.length() > 20 * 1024 * 1024) {
            Toast.makeText(activity, R.string.image_too_big, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(activity, ImageShowActivity.class);
        Bundle bundle = new Bundle();
        // The file travels inside the "params" bundle and the page type is a separate extra;
        // initData reads both back under these exact keys.
        bundle.putSerializable("file", file);
        intent.putExtra("params", bundle);
        intent.putExtra("type", PageSupport.Normal);
        activity.startActivity(intent);
    }

    //  即时聊天图片的显示
    public static void showChatImage(Activity activity, File file, String fid, String fileName) {
        // Chat pictures may be up to 50 * 1024 * 1024 = 52,428,800 bytes, more than the 20 MB
        // limit of showNormalImage.
        if (file.length() > 50 * 1024 * 1024) {
            Toast.makeText(activity, R.string.image_too_big, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(activity, ImageShowActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("file", file);
        // fid and fileName must both be non-empty or initData rejects the page; together they name
        // the folder and file of the full image.
        bundle.putSerializable("fid", fid);
        bundle.putSerializable("fileName", fileName);
        intent.putExtra("params", bundle);
        intent.putExtra("type", PageSupport.Chat);
        activity.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Frees the pixels of whichever bitmap is current at exit, which after a rotation or a
        // full-image swap is the newest one.
        if (mBitmap != null)
            mBitmap.recycle();
        mBitmap = null;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, hence this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_imageshow);
        // initData must succeed first, because initView, onClick and setData read the mPageType
        // and mBitmap it fills.
        if (!initData()) {
            Toast.makeText(this, R.string.image_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        initView();
        initListener();
        setData();
    }

    private boolean initData() {
        Intent intent = getIntent();
        mPageType = (PageSupport) intent.getSerializableExtra("type");
        if (mPageType == null) return false;
        Bundle bundle = intent.getBundleExtra("params");
        switch (mPageType) {
            case Normal:
                if (bundle.get("file") instanceof File) {
                    mFile = (File) bundle.get("file");
                    // The assignment inside the condition decodes the file only after the name
                    // passes FileUtil.isPic; a null decode, such as from an unreadable file,
                    // closes the page.
                    if (mFile == null || !FileUtil.isPic(mFile.getName()) || (mBitmap = BitmapFactory.decodeFile(mFile.getPath())) == null) {
                        return false;
                    }
                }
                break;
            case Chat:
                if (bundle.get("file") instanceof File) {
                    mChatFile = (File) bundle.get("file");
                    mFid = bundle.getString("fid");
                    mFileName = bundle.getString("fileName");
                    // On top of the Normal checks, chat needs both fid and fileName, because
                    // setData and downChatPic build paths from them.
                    if (mChatFile == null || TextUtils.isEmpty(mFid) || TextUtils.isEmpty(mFileName)
                            || !FileUtil.isPic(mChatFile.getName()) || (mBitmap = BitmapFactory.decodeFile(mChatFile.getPath())) == null) {
                        return false;
                    }
                }
                break;
            default:
                return false;
        }

        return true;
    }

    private void initView() {
        mImg = (ImageView) findViewById(R.id.iv_img);
        mLay_all = (RelativeLayout) findViewById(R.id.lay_all);
        mIv_downLoad = (ImageView) findViewById(R.id.iv_down);
        mTv_fullImg = (TextView) findViewById(R.id.tv_fullimg);
        // Only chat pages offer the full-image button; on normal pages the text is blank and
        // disabled. setData may change this again for chat.
        if (mPageType == PageSupport.Chat) {
            mTv_fullImg.setText("下载原图");
            mTv_fullImg.setEnabled(true);
        } else {
            mTv_fullImg.setText("");
            mTv_fullImg.setEnabled(false);
        }
    }

    private void initListener() {
        // DragTouchListener passes a single tap on to quitPage and a long press on to the pop; the
        // zoom, drag and press callbacks do nothing here.
        mImg.setOnTouchListener(new DragTouchListener(null, new DragTouchListener.DragListener() {
            @Override
            public void onClick(View view) {
                quitPage();
            }

            @Override
            public void onLongPress(View view) {
                showPopupWindow(mLay_all);
            }

            @Override
            public void onZooming(float scale) {

            }

            @Override
            public void onDragging(View view, int curX, int curY, int deltaX, int deltaY) {

            }

            @Override
            public void actionDown(View view) {

            }

            @Override
            public void actionUp(View view) {

            }
        }));
        mLay_all.setOnClickListener(this);
        // Returning true consumes the long press, so the same touch is not also delivered as the
        // click that would quit the page.
        mLay_all.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopupWindow(mLay_all);
                return true;
            }
        });
        mIv_downLoad.setOnClickListener(this);
        mTv_fullImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_all:
                quitPage();
                break;
            case R.id.iv_down:
            case R.id.tv_fullimg:
                // The download icon and the full-image text both lead here. A normal picture is
                // saved at once; a chat picture is saved only when mBitmap is already the full
                // image, and otherwise the full image is fetched first.
                switch (mPageType) {
                    case Normal:
                        downLoad();
                        break;
                    case Chat:
                        if (isFullImg) {
                            downLoad();
                        } else {
                            downChatPic();
                        }
                        break;
                }
                break;
        }
    }

    private void setData() {
        switch (mPageType) {
            case Normal:
                mImg.setImageBitmap(mBitmap);
                break;
            case Chat:
                mImg.setImageBitmap(mBitmap);
                // For example, fid "42" and fileName "a.png" give "<public pic path>/im/42/a.png",
                // the same im/<fid> folder that downChatPic passes to the download helper.
                String fullImgPath = FileUtil.getPublicPicPath() + "/im/" + mFid + "/" + mFileName;
                // When the full image is present and decodes, it replaces the displayed bitmap,
                // and later saves go straight to downLoad.
                Bitmap fullBitmap = new File(fullImgPath).exists() ? BitmapFactory.decodeFile(fullImgPath) : null;
                if (fullBitmap != null) {
                    mBitmap = fullBitmap;
                    mImg.setImageBitmap(mBitmap);
                    isFullImg = true;
                    mFullImgPath = fullImgPath;
                    mTv_fullImg.setText("");
                    mTv_fullImg.setEnabled(false);
                } else {
                    isFullImg = false;
                    mTv_fullImg.setText("下载原图");
                    mTv_fullImg.setEnabled(true);
                }
                break;
        }
    }

    private void downChatPic() {
        // The helper fetches fileName into the "im/" + mFid folder, with the id sent as a
        // parameter, and reports back through handleMessage: 253 carries the saved path and 252 an
        // optional error text.
        new IMFileDownLoadHelper(this, IMFileDownLoadHelper.FileType.PIC, new HashMap<String, String>(),
                mFileName, "im/" + mFid) {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 253:// 下载成功
                        if (msg.obj instanceof String) {
                            String filePath = (String) msg.obj;
                            // A file that fails to decode counts as a failed download and leaves
                            // the preview and isFullImg as they were.
                            Bitmap fullBitmap = BitmapFactory.decodeFile(filePath);
                            if (fullBitmap == null) {
                                Toast.makeText(ImageShowActivity.this, "原图下载失败", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            mBitmap = fullBitmap;
                            mImg.setImageBitmap(mBitmap);
                            isFullImg = true;
                            mFullImgPath = filePath;
                            mTv_fullImg.setText("");
                            mTv_fullImg.setEnabled(false);
                        }
                        break;
                    case 252:// 下载失败
                        if (msg.obj instanceof String) {
                            Toast.makeText(ImageShowActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ImageShowActivity.this, "原图下载失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                // The base handler still receives every message after the local handling.
                return super.handleMessage(msg);
            }
        }.addParam("id", mFid).setIsDownForever(false).setIsChatDown(false).setIsReqPer(true).start();
    }

    private void quitPage() {
        // mQuitFlag is false while the bottom pop is open and for 500 ms after it closes, so taps
        // in that window do not close the page.
        if (mQuitFlag) finish();
    }

    private void showPopupWindow(final View view) {
        //创建PopWindowUtils工具类对象
        PopWindowUtils popWindowUtils = new PopWindowUtils();
        //将要显示在PopuWindow中得条目装进集合中
        PopWindowUtils.PopChooseEntity rotatingEntity = popWindowUtils.new PopChooseEntity(null, getString(R.string.image_rotate));
        PopWindowUtils.PopChooseEntity shareEntity = popWindowUtils.new PopChooseEntity(null, getString(R.string.image_sharetoother));
        PopWindowUtils.PopChooseEntity downEntity = popWindowUtils.new PopChooseEntity(null, getString(R.string.image_savejpg));
        List<PopWindowUtils.PopChooseEntity> entities = new ArrayList<>();
        entities.add(rotatingEntity);
        entities.add(shareEntity);
        entities.add(downEntity);
        // Closes the quit lock before the pop appears; only the -1 callback opens it again.
        mQuitFlag = false;
        PopWindowUtils.showBottomPop(view, ImageShowActivity.this, entities, new PopWindowUtils.PopListener() {
            @Override
            public void onChose(int position) {
                // Positions follow the order the entities were added (0 rotate, 1 share, 2 save),
                // and -1 arrives when the pop is about to close.
                switch (position) {
                    case -1://Pop即将消失
                        // 延迟恢复退出锁
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mQuitFlag = true;
                            }
                        }, 500);
                        break;
                    case 0:
                        rotatingImageView();
                        break;
                    case 1:
                        toOther(0);
                        break;
                    case 2:
                        // Same choice as in onClick: save directly only when the chat picture is
                        // already the full image.
                        switch (mPageType) {
                            case Normal:
                                downLoad();
                                break;
                            case Chat:
                                if (isFullImg) {
                                    downLoad();
                                } else {
                                    downChatPic();
                                }
                                break;
                        }
                        break;
                }
            }
        });
    }

    /**
     * 旋转图片
     */
    private void rotatingImageView() {
        final AsyncProcess asyncProcess = new AsyncProcess(ImageShowActivity.this,
                new AsyncProcess.AsyncCallback() {
                    @Override
                    public void run(AsyncProcess asyncProcess, Context mContext) {
                        // Each call turns the current bitmap 90 degrees, so four calls bring it
                        // back to the start; width and height swap, so 800x600 becomes 600x800.
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
                        // mBitmap is replaced, so later share and save actions work on the rotated
                        // image.
                        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
                                mBitmap.getHeight(), matrix, true);
                        if (mBitmap == null) {// 旋转失败
                            asyncProcess.sendEmptyMessage(247);
                        } else {// 重新设置预览
                            asyncProcess.sendEmptyMessage(255);
                        }
                    }

                    @Override
                    public boolean handle(Context context, Message msg) {
                        // Only 255 refreshes the view; any other message, such as 247, returns
                        // false.
                        switch (msg.what) {
                            case 255:// 重新设置预览
                                mImg.setImageBitmap(mBitmap);
                                return true;
                        }
                        return false;
                    }
                });
        asyncProcess.showProgressDlg(R.string.image_rotating_preview, false, false);
        asyncProcess.start();
    }

    /**
     * 保存图片
     */
    private void downLoad() {
        AsyncProcess ap = new AsyncProcess(ImageShowActivity.this, new AsyncProcess.AsyncCallback() {
            @Override
            public void run(AsyncProcess process, Context mContext) {
                // The name is "/" plus the base name plus ".jpg" for normal pictures, so
                // "photo.png" gives "/photo.jpg" and "scan" gives "/scan.jpg"; chat pictures keep
                // fileName as given, such as "/a.png".
                StringBuilder sb = new StringBuilder();
                sb.append("/");
                switch (mPageType) {
                    case Normal:
                        sb.append(mFile.getName().lastIndexOf(".") == -1 ? mFile.getName() :
                                mFile.getName().substring(0, mFile.getName().lastIndexOf(".")));
                        sb.append(".jpg");
                        break;
                    case Chat:
                        sb.append(mFileName);
                        break;
                }
                // The image saved is mBitmap, so a rotation or the full chat image is what ends up
                // on disk.
                FileUtil.saveSignImage(mContext, "WWKJMobileOfficePic", sb.toString(), mBitmap);
                Message msg = process.newMsg();
                msg.what = 255;// 保存成功
                // The path shown in the toast is put together from the same folder name and file
                // name passed to saveSignImage.
                msg.obj = "DCIM/WWKJMobileOfficePic" + sb.toString();// 用于提示的保存路径
                process.sendMessage(msg);
            }

            @Override
            public boolean handle(Context context, Message msg) {
                switch (msg.what) {
                    case 255:// 保存成功
                        if (msg.obj != null) {
                            String showPath = (String) msg.obj;
                            // After a successful save the download icon is hidden.
                            mIv_downLoad.setVisibility(View.GONE);
                            Toast.makeText(context, "文件已保存到：" + showPath, Toast.LENGTH_LONG).show();
                        }
                        return true;
                }
                return false;
            }
        });
        // The save task starts only once write permission is granted; a refusal sends the user to
        // the app detail page with a hint.
        PermissionUtils.requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .permissionCallback(new PermissionListener() {
                    @Override
                    public void onSuccess() {
                        ap.showProgressDlg(R.string.image_saving_preview, false, false);
                        ap.start();
                    }

                    @Override
                    public void onFailed(List<String> failedList) {
                        PermissionUtils.gotoAppDetail(ImageShowActivity.this,
                                getString(R.string.inoutbox_permission_hint));
                    }
                }).preparePermissions();
    }

    /**
     * 调至第三方
     */
    private void toOther(final int action) {
        // action picks what happens to the written file; only 0, share, is handled in either
        // callback, so any other value starts nothing.
        final AsyncProcess ap = new AsyncProcess(ImageShowActivity.this,
                new AsyncProcess.AsyncCallback() {
                    @Override
                    public void run(AsyncProcess process, Context mContext) {
                        // If getFilePath returns an empty string, createFileByBitmap returns null
                        // and no 255 message is sent.
                        String path = getFilePath(false);
                        // The JPEG copy goes to the app's disk file directory
                        // (getFilePath(false)), not to the public picture path.
                        File file = createFileByBitmap(path);
                        if (file != null && file.exists()) {
                            Message msg = process.newMsg();
                            msg.what = 255;// 文件创建成功
                            msg.obj = path;
                            process.sendMessage(msg);
                        }
                    }

                    @Override
                    public boolean handle(Context context, Message msg) {
                        switch (msg.what) {
                            case 255:// 文件创建成功
                                if (msg.obj != null) {
                                    String filePath = (String) msg.obj;
                                    File file = new File(filePath);
                                    // The file is checked again before sharing, and the share goes
                                    // out only when FileUtil returns exactly one Uri for the one
                                    // file.
                                    if (file.exists()) {
                                        if (action == 0) {
                                            List<File> files = new ArrayList<>();
                                            files.add(file);
                                            List<Uri> uris = FileUtil.getUrisFromFiles(context, files);
                                            if (uris != null && uris.size() == 1) {
                                                // 将uri发送到外部程序
                                                ShareUtil.sendShare(context, uris.get(0), ShareUtil.ShareType.IMAGE);
                                            }
                                        }
                                    }
                                }
                                return true;
                        }
                        return false;
                    }
                });
        // This asks for the whole storage permission group, while downLoad asks only for write
        // permission.
        PermissionUtils.requestPermissions(Manifest.permission_group.STORAGE).permissionCallback(new PermissionListener() {
            @Override
            public void onSuccess() {
                switch (action) {
                    case 0:
                        ap.showProgressDlg(R.string.image_waiting_share, false, false);
                        ap.start();
                        break;
                }
            }

            @Override
            public void onFailed(List<String> failedList) {
                PermissionUtils.gotoAppDetail(ImageShowActivity.this,
                        getString(R.string.inoutbox_permission_hint));
            }
        }).preparePermissions();
    }

    /**
     * 通过以上数据生成文件路径
     */
    private String getFilePath(boolean isPublic) {
        // Builds "<dir>/<base name>.jpg" and drops only the last extension for both page types, so
        // the chat name "a.b.png" gives "a.b.jpg".
        StringBuilder sb = new StringBuilder();
        try {
            if (isPublic) {
                sb.append(FileUtil.getPublicPicPath());
            } else {
                sb.append(FileUtil.getDiskFileDir(this));
            }
            sb.append("/");
            switch (mPageType) {
                case Normal:
                    sb.append(mFile.getName().lastIndexOf(".") == -1 ? mFile.getName() :
                            mFile.getName().substring(0, mFile.getName().lastIndexOf(".")));
                    sb.append(".jpg");
                    break;
                case Chat:
                    sb.append(mFileName.lastIndexOf(".") == -1 ? mFileName :
                            mFileName.substring(0, mFileName.lastIndexOf(".")));
                    sb.append(".jpg");
                    break;
                default:
                    return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the builder is cleared, so the caller gets an empty string, which
            // createFileByBitmap treats as no file.
            sb.setLength(0);
        }
        return sb.toString();
    }

    /**
     * 将 Bitmap 写入指定文件
     */
    private File createFileByBitmap(String filePath) {
        if (TextUtils.isEmpty(filePath)) return null;
        File file = new File(filePath);
        // An old file with the same name is deleted first; if the delete fails, createNewFile
        // returns false for the file that is still there, and null is returned.
        if (file.exists()) {
            try {
                if (!file.delete()) {
                    if (!file.createNewFile()) return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        // The caller in toOther checks that the file exists before it sends message 255.
        PrintCtrl.saveBitmapAsJpg(mBitmap, file);
        return file;
    }

    /**
     * Serializable so it can travel in the Intent as the "type" extra.
     */
    private enum PageSupport implements Serializable {
        Normal, Chat
    }
}
