/*
 * Builds intents that hand files to the WPS professional package, and holds the string keys and
 * values those intents carry. openWps and getAIDLIntent both fill a Bundle of options, convert the
 * path to a URI (a FileProvider content URI on N and later, otherwise a file URI), grant the
 * package read and write access to it and set the MIME type from the extension. openWps starts the
 * activity itself in read mode, while getAIDLIntent returns an edit-mode intent that WpsAIDL
 * passes to the remote service. serialWps sends only a serial extra. downLoadWpsDoc looks up a
 * file id, checks the install permission, then downloads a help document that WPS opens.
 */
package cn.belsavan.mobileoffice_cn.utils.wps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.file.FileDownLoadHelper;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;

import java.io.File;

/**
 * WPS专业版调用工具类
 */

public class WpsUtils {
	/**
	 * Bundle key whose value is one of the OpenMode strings.
	 */
	public static final String OPEN_MODE = "OpenMode";

	/**
	 * Service action, ready broadcast and wake activity used by WpsAIDL.bindOfficeService.
	 */
	public class Service {
		public static final String OFFICE_SERVICE_ACTION = "cn.wps.moffice.service.OfficeService";
		public static final String OFFICE_READY_ACTION = "cn.wps.moffice.service.startup";
		public static final String OFFICE_ACTIVITY_NAME = "cn.wps.moffice.service.MOfficeWakeActivity";
	}

	public class PackageName {
		/**
		 * NORMAL and ENGLISH hold the same package name; only PRO is targeted in this file.
		 */
		public static final String NORMAL = "cn.wps.moffice_eng"; // 普通版本
		public static final String PRO = "com.kingsoft.moffice_pro";// 专业版本
		public static final String ENGLISH = "cn.wps.moffice_eng"; // englishPackageName
		public static final String ENTERPRISE = "cn.wps.moffice_ent"; // 企业版本
	}

	// 打开类名
	public class ClassName {
		/**
		 * All four variants point at the same activity class.
		 */
		public static final String NORMAL = "cn.wps.moffice.documentmanager.PreStartActivity2";
		public static final String PRO = "cn.wps.moffice.documentmanager.PreStartActivity2";
		public static final String ENGLISH = "cn.wps.moffice.documentmanager.PreStartActivity2";
		public static final String ENTERPRISE = "cn.wps.moffice.documentmanager.PreStartActivity2";
	}

	// 打开模式
	public class OpenMode {
		/**
		 * Values stored under OPEN_MODE; openWps uses READ_MODE and getAIDLIntent uses EDIT_MODE.
		 */
		public static final String NORMAL = "Normal"; // 普通模式，可以选择打开模式
		public static final String READ_ONLY = "ReadOnly"; // 只读模式
		public static final String EDIT_MODE = "EditMode"; // 编辑模式
		public static final String READ_MODE = "ReadMode"; // 阅读模式
		public static final String SAVE_ONLY = "SaveOnly"; // 只另存模式
	}

	// 返回广播
	public class Receiver {
		/**
		 * PARAMS_* names are bundle keys put into launch intents; ACTION_* names are broadcast
		 * actions.
		 */
		public static final String PARAMS_SAVE = "SendSaveBroad";
		public static final String ACTION_SAVE = "cn.wps.moffice.file.save";
		public static final String PARAMS_CLOSE = "SendCloseBroad";
		public static final String PARAMS_KEYBACK = "BackKeyDown";
		public static final String PARAMS_KEYHOME = "HomeKeyDown";
		public static final String ACTION_CLOSE = "cn.wps.moffice.file.close";
		// 第三方返回广播 , 打开第三方应用的全包名
		public static final String PARAMS_THIRD = "ThirdPackage";

		// 返回按键的广播
		public static final String ACTION_BACK = "com.kingsoft.writer.back.key.down";

		// 返回home键的广播
		public static final String ACTION_HOME = "com.kingsoft.writer.home.key.down";
	}

	// 文档打开记录
	public class Record {
		// 清除打开记录
		public static final String PARAMS_CLEAR_TRACE = "ClearTrace";
		// 清除缓存,程序退出时即清除了,本次启动清除之前保存的文件
		public static final String PARAMS_CLEAR_BUFFER = "ClearBuffer";
		// 清除文件 (和ClearBuffer作用相同，用ClearBuffer的逻辑)
		public static final String PARAMS_CLEAR_FILE = "ClearFile";
		// 缓存文件不可见
		public static final String PARAMS_CACHE_FILE_INVISIBLE = "CacheFileInvisible";
	}

	// 文档修订功能
	public class Revise {
		// 是否进入修订模式
		public static final String PARAMS_REVISE_ENTER = "EnterReviseMode";
		/**
		 * Put as false by openWps, so revision marks are not hidden.
		 */
		public static final String PARAMS_REVISE_NO_MARK = "RevisionNoMarkup";
		// 批注文档默认显示修订窗格
		public static final String PARAMS_SHOW_PANE = "ShowReviewingPaneRightDefault";

	}

	// 打开文档的DIY功能
	public class Init {
		/**
		 * Bundle keys for the initial view: jump position, zoom, orientation, scale, progress and
		 * scroll offsets.
		 */
		public static final String PARAMS_AUTO_JUMP = "AutoJump";// 自动跳转到上一次保存的位置
		public static final String PARAMS_ZOOM = "zoom";
		public static final String PARAMS_SCREEN_ORI = "ScreenOrientation";// 为打开的文件指定默认横屏/竖屏
		public static final String PARAMS_IGNORE_ROAMING = "IgnoreImportRoaming";// 跳过导入漫游
		public static final String PARAMS_VIEW_SCALE = "ViewScale";
		public static final String PARAMS_VIEW_PROCESS = "ViewProgress";
		public static final String PARAMS_VIEW_SCROLL_X = "ViewScrollX";
		public static final String PARAMS_VIEW_SCROLL_Y = "ViewScrollY";
	}

	// 设定水印相关的参数
	public class WaterMask {
		// 用户名水印颜色参数
		public static final String PARAMS_WATER_COLOR = "WaterMaskColor";
		// 用户名水印字体参数
		public static final String PARAMS_WATER_TYPE = "WaterTypeface";
		// 用户名水印字行数
		public static final String PARAMS_WATER_NUM_ROW = "WaterMaskRowCount";
		// 用户名水印字列数
		public static final String PARAMS_WATER_NUM_COL = "WaterMaskColCount";

		/**
		 * Bundle key for the watermark text.
		 */
		public static final String PARAMS_WATER_TEXT = "WaterMaskText";

	}

	// 批注，加密 ,文档存储参数
	public class AnnotateAndOther {
		/**
		 * Bundle keys for the comment author name, the serial numbers for the two ends, file
		 * encryption and a custom save path.
		 */
		public static final String PARAMS_USER = "UserName";// PC端显示的批注用户名
		public static final String PARAMS_SERIAL_PC = "SerialNumberOtherPc";// 用在
																			// PC
																			// 端显示的信息
																			// ,远程备案号。
		public static final String PARAMS_SERIAL_ANDROID = "SerialNumberOther";// 用在
																				// A
																				// 端的显示的信息
																				// ,本地备案号。
		public static final String PARAMS_ENCRYPT_FILE = "EncrptFile";
		// 自己指定存储路径
		public static final String PARAMS_SAVEPATH = "SavePath";

	}

	/**
	 * 依据具体业务 ， 整合参数，打开wps专业版工具
	 * 
	 * @param activity
	 */
	public static boolean openWps(Activity activity, String filePath, String savePath) {
		// Null or empty input returns false without any toast.
		if (activity == null || TextUtils.isEmpty(filePath) || TextUtils.isEmpty(savePath)) {
			return false;
		}
		// FLAG_ACTIVITY_NEW_TASK is set first, then both URI grant flags are added so the launched
		// activity can read and write the data URI.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// 设定包名
		intent.setClassName(WpsUtils.PackageName.PRO, WpsUtils.ClassName.PRO);

		// The options are read mode, save broadcast on, caller package for broadcasts, clear trace
		// and buffer, revise mode on with marks shown and the pane visible, plus user name and
		// save path.
		Bundle bundle = new Bundle();

		// 设置打开模式
		bundle.putString(WpsUtils.OPEN_MODE, WpsUtils.OpenMode.READ_MODE);// 阅读模式
		// 触发保存事件
		bundle.putBoolean(WpsUtils.Receiver.PARAMS_SAVE, true);
		// 第三方包名赋值 , 申请广播参数

		bundle.putString(WpsUtils.Receiver.PARAMS_THIRD, activity.getPackageName());
		// 清除打开记录
		bundle.putBoolean(WpsUtils.Record.PARAMS_CLEAR_TRACE, true);
		/* 程序退出时清除文件 */
		bundle.putBoolean(WpsUtils.Record.PARAMS_CLEAR_BUFFER, true);

		// 清除文件 (和ClearBuffer作用相同，用ClearBuffer的逻辑)
		bundle.putBoolean(WpsUtils.Record.PARAMS_CLEAR_FILE, false);

		// 进入修订模式
		bundle.putBoolean(WpsUtils.Revise.PARAMS_REVISE_ENTER, true);
		// 修订文档不显示标记
		bundle.putBoolean(WpsUtils.Revise.PARAMS_REVISE_NO_MARK, false);
		// 批注文档默认显示修订窗格
		bundle.putBoolean(WpsUtils.Revise.PARAMS_SHOW_PANE, true);

		// 人名
		bundle.putString(WpsUtils.AnnotateAndOther.PARAMS_USER, OANetHelper.getUserName());
		// 设定保存路径
		bundle.putString(AnnotateAndOther.PARAMS_SAVEPATH, savePath);

		intent.putExtras(bundle);

		/*----------以下设置适配7.0的uri格式-------------*/
		File file = new File(filePath);
		// A missing file returns false with no toast, after the bundle has already been built.
		if (!file.exists()) {
			return false;
		}
		Uri fileUri = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// On N and later a file URI cannot be shared, so a content URI is made; the authority
			// must match a FileProvider declared with that name.
			fileUri = FileProvider.getUriForFile(activity, "cn.belsavan.mobileoffice_cn.fileProvider", file);
		} else {
			fileUri = Uri.fromFile(file);
		}
		// Explicit grants to the target package, in addition to the intent flags.
		activity.grantUriPermission(PackageName.PRO, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.grantUriPermission(PackageName.PRO, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// The MIME type is derived from the file extension.
		intent.setDataAndType(fileUri, FileUtil.getMIMEType(FileUtil.getFileExt(filePath)));

		// A null resolveActivity means the package cannot handle the intent, so a not-installed
		// toast is shown and false is returned.
		if (intent.resolveActivity(activity.getPackageManager()) != null) {
			try {
				activity.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				Toast.makeText(activity, "文件打开失败请稍后重试", Toast.LENGTH_LONG).show();
				e.printStackTrace();
				return false;
			}
		} else {
			Toast.makeText(activity, "检测到未安装WPS专业版", Toast.LENGTH_LONG).show();
		}
		return false;
	}

	/**
	 * 为WpsAIDL封装的另一套参数体制(注意Activity的环境,尤其是全包名和类名的设定)
	 * 
	 * @param activity
	 * @param filePath
	 * @param savePath
	 * @return 文件不存在时返回null
	 */
	public static Intent getAIDLIntent(Activity activity, String filePath, String savePath) {
		// Same construction as openWps but in edit mode, with close and back-key broadcasts
		// requested and no revise keys; it returns the intent instead of starting it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// 设定包名
		intent.setClassName(PackageName.PRO, ClassName.PRO);
		Bundle bundle = new Bundle();
		// 设置打开模式
		bundle.putString(WpsUtils.OPEN_MODE, WpsUtils.OpenMode.EDIT_MODE);// 编辑模式
		// 触发保存事件
		bundle.putBoolean(Receiver.PARAMS_SAVE, true);
		// 设置关闭时发送广播
		bundle.putBoolean(Receiver.PARAMS_CLOSE, true);
		// 返回键发送广播
		bundle.putBoolean(Receiver.PARAMS_KEYBACK, true);
		// 第三方包名赋值 , 申请广播参数
		bundle.putString(Receiver.PARAMS_THIRD, activity.getPackageName());
		// 清除打开记录
		bundle.putBoolean(Record.PARAMS_CLEAR_TRACE, true);
		/* 程序退出时清除文件 */
		bundle.putBoolean(Record.PARAMS_CLEAR_BUFFER, true);
		// 清除文件 (和ClearBuffer作用相同，用ClearBuffer的逻辑)
		bundle.putBoolean(Record.PARAMS_CLEAR_FILE, false);
		// 人名
		bundle.putString(AnnotateAndOther.PARAMS_USER, OANetHelper.getUserName());
		// 设定保存路径
		bundle.putString(AnnotateAndOther.PARAMS_SAVEPATH, savePath);
		intent.putExtras(bundle);
		/*----------以下代码设置适配7.0的uri格式-------------*/
		File file = new File(filePath);
		// Returning null makes WpsAIDL.openFile return false.
		if (!file.exists()) {
			return null;
		}
		Uri fileUri = null;
		// Same URI choice and grants as openWps, since the remote service launches this intent for
		// the target package.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			fileUri = FileProvider.getUriForFile(activity, "cn.belsavan.mobileoffice_cn.fileProvider", file);
		} else {
			fileUri = Uri.fromFile(file);
		}
		activity.grantUriPermission(PackageName.PRO, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.grantUriPermission(PackageName.PRO, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.setDataAndType(fileUri, FileUtil.getMIMEType(FileUtil.getFileExt(filePath)));
		return intent;
	}

	/**
	 * 通用关联设定,以及备案通过用户名认证,及其他
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean serialWps(Activity activity, String serial) {
		// Sends the serial to the target activity with no data URI or file.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// 设定包名
		intent.setClassName(PackageName.PRO, ClassName.PRO);
		Bundle bundle = new Bundle();
		// 备案号
		bundle.putString(AnnotateAndOther.PARAMS_SERIAL_ANDROID, serial);
		intent.putExtras(bundle);
		// Result handling is the same as openWps: false with a toast when the package is missing
		// or the launch fails.
		if (intent.resolveActivity(activity.getPackageManager()) != null) {
			try {
				activity.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				Toast.makeText(activity, "文件打开失败请稍后重试", Toast.LENGTH_LONG).show();
				e.printStackTrace();
				return false;
			}
		} else {
			Toast.makeText(activity, "检测到未安装WPS专业版", Toast.LENGTH_LONG).show();
		}
		return false;
	}


	/**
	 * 下载WPS说明文档，并用WPS打开
	 */
	public static void downLoadWpsDoc(final Activity activity) {
		// A one-element array so the worker callback can hand the id to the message handler.
		final String[] mWpsFid = new String[1];
		AsyOkHttpThread mThread = new AsyOkHttpThread(activity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
			@Override
			public void run(AsyOkHttpThread mThreadHelper, OkHttpUtils mOkHttp, Handler mHandler) throws Exception {
				// Looks up the file id by a fixed remark; 253 is sent only when an id comes back,
				// and otherwise nothing further happens.
				mWpsFid[0] = OANetHelper.getFidByRemark(mThreadHelper, mOkHttp, "PLUGIN_MBO:WPS_PRO_DOC", mHandler);
				if(mWpsFid[0] != null){	
					mHandler.sendEmptyMessage(253);
				}
			}
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what){
					case 253:
						if(mWpsFid[0] != null){
							// The download starts only after the install permission check
							// succeeds; onFailed does nothing.
							PermissionUtils.checkInstallNewApkPer(activity, new PermissionUtils.NewApkPerListener() {
								@Override
								public void onSuccess() {
									// Downloads to a file named wps_pro.docx; the flags ask for
									// permissions, allow going back, and open the result with WPS.
									final FileDownLoadHelper mHelper = new FileDownLoadHelper(activity, FileDownLoadHelper.DownType.WOA,
											FileDownLoadHelper.makeWOAParams(mWpsFid[0]), "wps_pro.docx", "");
									mHelper.setIsReqPer(true);
									mHelper.setIsDownForever(false);
									mHelper.setIsCanBackFor(true);
									mHelper.setIsOpenByWps(true,null);
									mHelper.setIsOpenFile(true);
									mHelper.start();
								}

								@Override
								public void onFailed() {

								}
							});
						}
						return true;
					default:
						return false;
				}
			}
		});
		// Sets the loading hint, then starts the worker.
		mThread.setHintMsg(activity.getString(R.string.loading_wait)).start();
	}
}
