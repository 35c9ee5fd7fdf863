/*
 * Runs a caller's AsyncCallback on a background thread and brings its outcome back through this
 * Handler to the thread the handler belongs to. start launches the worker; an Exception thrown by
 * the callback becomes a MSGWHAT_EXCEPTION message, usually with a string resource id, and
 * MSGWHAT_THREADOVER is sent after the run ends. handleMessage offers each message to the callback
 * first, then falls back to defaultHandler, which shows toasts, updates the progress dialog and,
 * on thread end, releases the connection opened by connectServer and the dialog. The dialog's
 * Cancel button only sets mIsCancel, which the worker reads through isCancel().
 */
package cn.belsavan.mobileofficeassistant.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.EConnectFailed;
import cn.belsavan.mobileoffice_cn.entity.EDisconnect;
import cn.belsavan.mobileoffice_cn.entity.LoginException;
import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.vpn.EVpnException;

import java.lang.ref.WeakReference;

/**
 * 异步处理过程（网络访问）
 */

public class AsyncProcess extends Handler{	
	public final static int MSGWHAT_SUCCESS=0xff;
	public final static int MSGWHAT_FAILED=0xf0;
	public final static int MSGWHAT_CONNNFAILED=0xf1;//处理连接失败
	public final static int MSGWHAT_LOADFILED=0xf2;//处理数据加载失败
	public final static int MSGWHAT_UPDATEPROGRESSDLG=0xf4;//更新进度条
	public final static int MSGWHAT_THREADOVER=0xf6;//线程执行完成
	public final static int MSGWHAT_EXCEPTION=0xf7;//处理出现异常
	
	//参数
	AsyncCallback mCallback;
	WeakReference<Context> m_ref;//简单的防止内存泄露
	ProgressDialog mProgressDlg;
	Thread mWorkThread;
	/**
	 * Blocks a second worker while one runs; the worker clears it itself after queuing
	 * MSGWHAT_THREADOVER.
	 */
	boolean mLoading=false;
	/**
	 * Volatile because dialog button clicks set it on the UI thread while the worker reads it
	 * through isCancel().
	 */
	volatile boolean mIsCancel=false;
	SharedLib mSharedLib=null;
	
	//--------------------------------
	public AsyncProcess(Context cx,AsyncCallback callback)
	{
		m_ref=new WeakReference<Context>(cx);
		mCallback=callback;
	}
	
	//-------------------------------
	//开始处理(内部创建线程)
	public void start()
	{
		// A call while a worker is running is ignored, so the running callback keeps the handler.
		if(mLoading)
		{
			Log.i("AsyncProcess", "loading class="+getClass().getName());
			return;
		}
		
		mLoading=true;
		mWorkThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				Log.i("AsyncProcess", "Thread runing...");
				try {
					// 开始处理
					mCallback.run(AsyncProcess.this, m_ref.get());
				} 
				catch (EVpnException vpnex) {
					//处理Vpn的异常
					Message msg = newMsg();
					msg.what = MSGWHAT_EXCEPTION;
					// Each typed catch puts a string resource id in arg1 for the toast in
					// defaultHandler.
					msg.arg1 = vpnex.MsgId;
					msg.obj = vpnex;
					sendMessage(msg);
				}
				catch (EConnectFailed e) {
					Message msg = newMsg();
					msg.what = MSGWHAT_EXCEPTION;
					msg.arg1 = R.string.connect_server_failed_retry;
					msg.obj = e;
					sendMessage(msg);
				}
				catch(EDisconnect e){
					Message msg = newMsg();
					msg.what = MSGWHAT_EXCEPTION;
					msg.arg1 = R.string.disconnect_server;
					msg.obj = e;
					sendMessage(msg);
				}
				catch (LoginException loginEx) {
					/*
					* 处理登录的异常信息
					* */
					Message msg = newMsg();
					msg.what = MSGWHAT_EXCEPTION;
					msg.arg1 = loginEx.mReason.getMsgId();
					msg.obj = loginEx;
					sendMessage(msg);
				}
				catch (Exception ex) {
					// A plain Exception leaves arg1 at 0 from Message.obtain, so defaultHandler
					// only prints its stack trace.
					Message msg = newMsg();
					msg.what = MSGWHAT_EXCEPTION;
					msg.obj = ex;
					sendMessage(msg);
				}
				
				// Reached after the run returns or any Exception is caught, so the handler gets a
				// chance to free the connection and close the dialog; mLoading is reset only after
				// this is queued.
				sendEmptyMessage(MSGWHAT_THREADOVER);
				mLoading=false;
				Log.i("AsyncProcess", "Thread stoped");
			}//end run()
		});//end Thread
		mWorkThread.start();
	}
	
	//从线程中获得消息
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		
		// cx is null once the weakly referenced context has been collected; it is passed to the
		// callback as it is.
		Context cx=m_ref.get();
		// If handle returns true, defaultHandler is skipped, including the cleanup on
		// MSGWHAT_THREADOVER.
		if(mCallback==null || !mCallback.handle(cx, msg))
			defaultHandler(msg);
	}
	
	//------------------------------------
	public void showProgressDlg(int msgId,boolean canBack,boolean canCancel)
	{
		Context cx=m_ref.get();
		String msg=(String)cx.getText(msgId);
		showProgressDlg(msg,canBack,canCancel);
	}
	
	public void showProgressDlg(String msg,boolean canBack,boolean canCancel)
	{
		// Any earlier dialog is dismissed first, so mProgressDlg holds at most one dialog.
		releaseProgressDlg();
		Context cx=m_ref.get();
		
		mProgressDlg=new ProgressDialog(cx);
		mProgressDlg.setMessage(msg);
		mProgressDlg.setCancelable(canBack);
		// Only a cancelable dialog gets the horizontal bar and a Cancel button; the button does
		// not stop the worker, which must check isCancel() itself.
		if(canCancel){
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, cx.getText(R.string.cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dlg, int nid) {
					mIsCancel=true;
				}
			});
		}
		// Reset before showing so a cancel from an earlier dialog does not carry over.
		mIsCancel=false;
		mProgressDlg.show();
	}
	
	/**
	 * 创建显示进度条，取消或按返回键时结束界面并释放应用
	 * @param msgId
	 * @param canBack
	 * @param canCancel
	 */
	void showUpdatePlg(int msgId,boolean canBack,boolean canCancel){
		releaseProgressDlg();
		final Context context = m_ref.get();
		
		String msg = (String) context.getText(msgId);
		mProgressDlg=new ProgressDialog(context);
		mProgressDlg.setMessage(msg);
		mProgressDlg.setCancelable(canBack);
		// Here Cancel finishes the Activity and releases the application; the context must be an
		// Activity for the cast.
		if(canCancel){
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dlg, int nid) {
					mIsCancel=true;
					((Activity)context).finish();
					MoaApplication.getInstance().release(false);
				}
			});
			mProgressDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back on key-down also finishes and releases but returns false, so the key is
					// not consumed; the search key is consumed and other keys pass through.
					if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
						((Activity)context).finish();
						MoaApplication.getInstance().release(false);
						return false;
					}
					return keyCode == KeyEvent.KEYCODE_SEARCH;
				}
			});
		}
		mIsCancel=false;
		mProgressDlg.show();
	}
	
	/**
	 * 弹出能后退的对话框
	 * @param msgId
	 * @param canCancel
	 */
	public void showCanBackDlg(int msgId,boolean canCancel){
		Context cx=m_ref.get();
		final Context context = cx;
		String msg = (String) cx.getText(msgId);
		releaseProgressDlg();
		mProgressDlg=new ProgressDialog(cx);
		mProgressDlg.setMessage(msg);
		// Back can cancel this dialog but a touch outside cannot.
		mProgressDlg.setCancelable(true);
		mProgressDlg.setCanceledOnTouchOutside(false);
		mProgressDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back opens a confirmation whose positive button asks the application to stop
				// retrying the VPN after the current attempt; returning false leaves the key
				// unconsumed.
				if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
					AlertDialog.Builder builder = new AlertDialog.Builder(mProgressDlg.getContext());
					builder.setTitle("是否停止连接VPN");
					builder.setPositiveButton("停止链接", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MoaApplication.getInstance().stopTryToConnectVpn();
							Toast.makeText(context,"本次尝试结束后停止继续尝试连接VPN",Toast.LENGTH_SHORT).show();
							// dismiss is skipped when the context is not an Activity or the
							// Activity is finishing.
							if(context instanceof  Activity && !((Activity) context).isFinishing())
								dialog.dismiss();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(context instanceof  Activity && !((Activity) context).isFinishing())
								dialog.dismiss();
						}
					});
					Dialog dialogBox = builder.create();
					dialogBox.setCancelable(false);
					dialogBox.show();
				}
				return false;
			}
		});
		if(canCancel){
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, cx.getText(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dlg, int nid) {
					mIsCancel=true;
				}
			});
		}
		mIsCancel=false;
		mProgressDlg.show();
	}
	
	public void updateProgressDLg(String msg,int max,int progress){
		// Posts the change instead of touching the dialog, so the worker can call it;
		// defaultHandler applies it later. A max of 0 keeps the current max, and a progress of 0
		// adds one step instead of setting 0.
		Message dlgmsg = newMsg();
		dlgmsg.what = MSGWHAT_UPDATEPROGRESSDLG;
		dlgmsg.arg1 = max;
		dlgmsg.arg2 = progress;
		dlgmsg.obj = msg;
		sendMessage(dlgmsg);
	}
	
	public void updateProgressDLg(int msgId,int max,int progress) {
		Context cx=m_ref.get();
		String msg=cx.getString(msgId);
		updateProgressDLg(msg, max, progress);
	}

	public void step(){
		Message dlgMsg = newMsg();
		dlgMsg.what = MSGWHAT_UPDATEPROGRESSDLG;
		// With arg1 and obj left unset, defaultHandler adds one step and keeps the message and
		// max.
		dlgMsg.arg2 = 0; 
		sendMessage(dlgMsg);
	}
	//-------------------------------
	public Message newMsg()
	{
		return Message.obtain(this);
	}
	//-------------------------------
	public boolean isCancel()
	{
		return mIsCancel;
	}
	
	public SharedLib connectServer() {
		// 连接
		freeConnect();
		// Up to three attempts with a 500 ms sleep after each failure, the third included, so a
		// full failure waits about 1.5 s before EConnectFailed; thrown inside the callback, start
		// turns it into the connect-failed toast.
		for (int i = 0; i < 3; i++) {
			try {
				mSharedLib = new SharedLib();
				return mSharedLib;
			} catch (Exception e) {
				e.printStackTrace();
				// 隔半秒再试
				Log.i("AsyncProcess", "connectServer retry=" + (i + 1));
				try {
					Thread.sleep(500, 0);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
		throw new EConnectFailed(null);
	}

	public SharedLib connectServer(int type) {
		// 连接
		freeConnect();
		// Same retry and storage as connectServer(), passing type to the SharedLib constructor.
		for (int i = 0; i < 3; i++) {
			try {
				mSharedLib = new SharedLib(type);
				return mSharedLib;
			} catch (Exception e) {
				e.printStackTrace();
				// 隔半秒再试
				Log.i("AsyncProcess", "connectServer retry=" + (i + 1));
				try {
					Thread.sleep(500, 0);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
		throw new EConnectFailed(null);
	}
	
	void freeConnect()
	{
		if(mSharedLib!=null)
		{
			// Nulling the field makes a second call do nothing.
			mSharedLib.release();
			mSharedLib=null;
		}
	}
	
	//--------------------------------
	void defaultHandler(Message msg)
	{
		Context cx=m_ref.get();
		switch(msg.what)
		{
		case MSGWHAT_EXCEPTION:
			if(msg.obj!=null){
				Exception ex = (Exception)msg.obj;
				ex.printStackTrace();
			}
			
			// Only typed exceptions carry a resource id; arg1 of 0 shows no toast.
			if(msg.arg1!=0){
				Toast.makeText(cx, msg.arg1, Toast.LENGTH_LONG).show();
			}
			break;
			
		case MSGWHAT_THREADOVER:
			// Worker has ended: the connection stored by connectServer and the progress dialog are
			// released here.
			freeConnect();
			if(mProgressDlg!=null)
				releaseProgressDlg();
			break;
		case MSGWHAT_UPDATEPROGRESSDLG:
			//更新进度条
			if(mProgressDlg != null){
				if(msg.obj != null)
					mProgressDlg.setMessage((String)msg.obj);
				if(msg.arg1!=0)
					mProgressDlg.setMax(msg.arg1);
				// arg2 of 0 adds one step, a positive value sets the progress, and a negative
				// value leaves it unchanged.
				if(msg.arg2==0)
					mProgressDlg.incrementProgressBy(1);
				else if(msg.arg2>0)
					mProgressDlg.setProgress(msg.arg2);
			}
			break;
		case MSGWHAT_CONNNFAILED:
			Toast.makeText(cx, R.string.connect_server_failed_retry, Toast.LENGTH_LONG).show();
			break;
		case MSGWHAT_LOADFILED:
			Toast.makeText(cx, R.string.load_data_failed_retry, Toast.LENGTH_LONG).show();
			break;
			
		}
	}
	
	void releaseProgressDlg()
	{
		Log.i("AsyncProcess", "mProgressDlg="+mProgressDlg);
		if(mProgressDlg!=null)
		{
			// Only a showing dialog is dismissed; an exception from dismiss is swallowed, and the
			// field is cleared in every case.
			if(mProgressDlg.getContext()!=null && mProgressDlg.isShowing()){
				try
				{
					mProgressDlg.dismiss();
				}catch(Exception ex){
					mProgressDlg = null;
				}
			}
			mProgressDlg=null;
		}
	}	
	
	//===================================
	public interface AsyncCallback
	{
		//处理业务逻辑
		void run(AsyncProcess handle,Context cx);
		
		//返回true，不会执行defaultHandler，否则执行
		boolean handle(Context cx,Message msg);
	}
	
}
