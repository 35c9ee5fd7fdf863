/*
 * Runs a callback's work on a new background thread and routes results back through a Handler. The
 * callback's handle method sees each message first, and anything it declines falls to built-in
 * handling of errors, completion and progress. The worker posts any failure and then a thread-over
 * message, which closes the progress dialog. Dialogs are built here from the weakly held context;
 * the worker may post progress updates or poll a cancel flag that the dialog's cancel button sets.
 */
package cn.belsavan.mobileoffice_cn.utils;

import android.annotation.SuppressLint;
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
import cn.belsavan.vpn.EVpnException;

import java.lang.ref.WeakReference;

@SuppressLint("HandlerLeak")
public class AsyncProcess extends android.os.Handler{
	/**
	 * Held weakly so a running worker does not keep an activity alive; any read may yield null
	 * once the context is collected.
	 */
	WeakReference<Context> m_ref;

	/**
	 * run does the work on the worker thread; handle runs on the handler's thread and returns true
	 * to skip the default handling.
	 */
	public interface AsyncCallback{
		public void run(AsyncProcess proc, Context context);

		public boolean handle(Context context, Message msg);
	}

	public static final int MSGWHAT_EXCEPTION = 247, MSGWHAT_THREADOVER = 246, MSGWHAT_SUCCESS = 255,
			MSGWHAT_FAILED = 240, MSGWHAT_CONNNFAILED = 241, MSGWHAT_LOADFILED = 242,
			MSGWHAT_UPDATEPROGRESSDLG = 244;

	AsyncCallback mCallback;

	/**
	 * super() binds the handler to the constructing thread's looper, so it should be built on the
	 * UI thread for dialogs and toasts to work.
	 */
	public AsyncProcess(Context context, AsyncCallback callback){
		super();
		m_ref = new WeakReference<Context>(context);
		mCallback = callback;
	}

	/**
	 * Blocks a second concurrent run; the worker clears it after posting thread-over.
	 */
	boolean mLoading = false;
	Thread mWorkThread;
	ProgressDialog mProgressDlg;

	public void start(){
		if (mLoading){
			Log.i("AsyncProcess", "loading class=" + getClass().getName());
			return;
		}
		mLoading = true;
		mWorkThread = new Thread(new Runnable(){
			public void run(){
				Log.i("AsyncProcess", "Thread runing...");
				Context context = m_ref.get();
				// Each known exception type puts a string resource id in arg1 for the default
				// toast; a generic Exception leaves arg1 at 0 from obtain, so it is only printed.
				try{
					mCallback.run(AsyncProcess.this, context);
				} catch (EVpnException e){
					Message msg = newMsg();
					msg.what = MSGWHAT_EXCEPTION;
					msg.arg1 = e.MsgId;
					msg.obj = e;
					sendMessage(msg);
				} catch (EConnectFailed e){
					Message msg = newMsg();
					msg.what = MSGWHAT_EXCEPTION;
					msg.arg1 = R.string.connect_server_failed_retry;
					msg.obj = e;
					sendMessage(msg);
				} catch (EDisconnect e){
					Message msg = newMsg();
					msg.what = MSGWHAT_EXCEPTION;
					msg.arg1 = R.string.disconnect_server;
					msg.obj = e;
					sendMessage(msg);
				}catch (LoginException e){
					Message msg = newMsg();
					msg.what = MSGWHAT_EXCEPTION;
					msg.arg1 = e.mReason.getMsgId();
					msg.obj = e;
					sendMessage(msg);
				} catch (Exception e){
					Message msg = newMsg();
					msg.what = MSGWHAT_EXCEPTION;
					msg.obj = e;
					sendMessage(msg);
				}
				// Sent after every outcome, including failure, so the dialog is released either
				// way; messages are handled in order, so any exception toast comes first.
				sendEmptyMessage(MSGWHAT_THREADOVER);
				mLoading = false;
				Log.i("AsyncProcess", "Thread stoped");
			}
		});
		mWorkThread.start();
	}

	@Override
	public void handleMessage(Message msg){
		super.handleMessage(msg);
		Context context = m_ref.get();
		boolean done = false;
		// handle gets the possibly null context; returning true suppresses defaultHandler for that
		// message, for example to keep the dialog open on thread-over.
		if (mCallback != null){
			done = mCallback.handle(context, msg);
		}
		if (!done){
			defaultHandler(msg);
		}
	}

	public void showProgressDlg(int resId, boolean bCancel, boolean bAllowBack){
		Context context = m_ref.get();
		String str = (String) context.getText(resId);
		showProgressDlg(str, bCancel, bAllowBack);
	}

	/**
	 * Replaces any current dialog. With bShowButton the dialog turns horizontal and gets a cancel
	 * button that only sets the cancel flag, so the worker must poll isCancel to stop.
	 */
	public void showProgressDlg(String str, boolean bCancel, boolean bShowButton){
		releaseProgressDlg();
		Context context = m_ref.get();
		mProgressDlg = new ProgressDialog(context);
		mProgressDlg.setMessage(str);
		mProgressDlg.setCancelable(bCancel);
		if (bShowButton){
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDlg.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getText(R.string.cancel),
					new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which){
							mIsCancel = true;
						}
					});
		}
		mIsCancel = false;
		mProgressDlg.show();
	}

	/**
	 * Needs an Activity context when bAllowBack is set: both the cancel button and the back key
	 * finish the activity and call release(false) on the application instance.
	 */
	void showUpdatePlg(int rid, boolean bCancel, boolean bAllowBack){
		releaseProgressDlg();
		final Context c = m_ref.get();
		String str = (String) c.getText(rid);
		mProgressDlg = new ProgressDialog(c);
		mProgressDlg.setMessage(str);
		mProgressDlg.setCancelable(bCancel);
		if (bAllowBack){
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDlg.setButton(ProgressDialog.BUTTON_NEGATIVE, c.getText(R.string.cancel),
					new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which){
							mIsCancel = true;
							((Activity) c).finish();
							MoaApplication.getInstance().release(false);
						}
					});
			mProgressDlg.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
						((Activity) c).finish();
						MoaApplication.getInstance().release(false);
						// Returning false lets the dialog still process back itself after the
						// activity has been told to finish.
						return false;
					} else{
						if (keyCode == KeyEvent.KEYCODE_SEARCH){
							// 屏蔽搜索键
							return true;
						}
					}
					return false;
				}
			});
		}
		mIsCancel = false;
		mProgressDlg.show();
	}

	/**
	 * Always cancelable but not by an outside touch; back opens a confirmation whose positive
	 * button asks the application to stop retrying the VPN connection after the current attempt.
	 */
	public void showCanBackDlg(int rid, boolean bAllowBack){
		final Context c = m_ref.get();
		String str = (String) c.getText(rid);
		releaseProgressDlg();
		mProgressDlg = new ProgressDialog(c);
		mProgressDlg.setMessage(str);
		mProgressDlg.setCancelable(true);
		mProgressDlg.setCanceledOnTouchOutside(false);
		mProgressDlg.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
					AlertDialog.Builder builder = new AlertDialog.Builder(mProgressDlg.getContext());
					builder.setTitle("是否停止连接VPN");
					builder.setPositiveButton("停止链接", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which){
							MoaApplication.getInstance().stopTryToConnectVpn();
							Toast.makeText(c, "本次尝试结束后停止继续尝试连接VPN", Toast.LENGTH_SHORT).show();
							if (c instanceof Activity){
								if (!((Activity) c).isFinishing())
									dialog.dismiss();
							}
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which){
							if (c instanceof Activity){
								if (!((Activity) c).isFinishing())
									dialog.dismiss();
							}
						}
					});
					Dialog dialogBox = builder.create();
					dialogBox.setCancelable(false);
					dialogBox.show();
				}
				// Returning false for every key keeps default handling, so on this cancelable
				// dialog back also cancels the progress dialog under the confirmation.
				return false;
			}
		});

		if (bAllowBack){
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDlg.setButton(ProgressDialog.BUTTON_NEGATIVE, c.getText(R.string.cancel),
					new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which){
							mIsCancel = true;
						}
					});
		}
		mIsCancel = false;
		mProgressDlg.show();

	}

	/**
	 * Posts instead of touching the dialog, so the worker thread may call it. For example ("x",
	 * 10, 3) sets the message, max 10 and progress 3; max 0 keeps the old max, curStep 0 adds one,
	 * and a negative curStep leaves progress as is.
	 */
	public void updateProgressDLg(String msg, int max, int curStep){
		Message lMsg = newMsg();
		lMsg.what = MSGWHAT_UPDATEPROGRESSDLG;
		lMsg.arg1 = max;
		lMsg.arg2 = curStep;
		lMsg.obj = msg;
		sendMessage(lMsg);
	}

	public void updateProgressDLg(int resId, int max, int curStep){
		Context context = m_ref.get();
		String str = context.getString(resId);
		updateProgressDLg(str, max, curStep);
	}

	/**
	 * With obj null and arg1 0 from obtain, only the progress advances by one.
	 */
	public void step(){
		Message lMsg = newMsg();
		lMsg.what = MSGWHAT_UPDATEPROGRESSDLG;
		lMsg.arg2 = 0;
		sendMessage(lMsg);
	}

	public Message newMsg(){
		return Message.obtain(this);
	}

	/**
	 * Set by cancel-button listeners on the UI thread and read by the worker through isCancel.
	 */
	boolean mIsCancel = false;

	public boolean isCancel(){
		return mIsCancel;
	}

	void defaultHandler(Message msg){
		Context context = m_ref.get();
		switch (msg.what){
		case MSGWHAT_EXCEPTION:
			if (msg.obj != null){
				Exception exception = (Exception) msg.obj;
				exception.printStackTrace();
			}
			if (msg.arg1 != 0){
				Toast.makeText(context, msg.arg1, Toast.LENGTH_LONG).show();
			}
			break;
		case MSGWHAT_THREADOVER:
			if (mProgressDlg != null){
				releaseProgressDlg();
			}
			break;
		case MSGWHAT_CONNNFAILED:
			Toast.makeText(context, R.string.connect_server_failed_retry, Toast.LENGTH_LONG).show();
			break;
		case MSGWHAT_LOADFILED:
			Toast t = Toast.makeText(context, R.string.load_data_failed_retry, Toast.LENGTH_LONG);
			t.show();
			break;
		case MSGWHAT_UPDATEPROGRESSDLG:
			if (mProgressDlg != null){
				if (msg.obj != null){
					mProgressDlg.setMessage((String) msg.obj);
				}
				if (msg.arg1 != 0){
					mProgressDlg.setMax(msg.arg1);
				}
				if (msg.arg2 == 0){
					mProgressDlg.incrementProgressBy(1);
				} else if (msg.arg2 > 0){
					mProgressDlg.setProgress(msg.arg2);
				}
			}
			break;
		}
	}

	/**
	 * Dismisses only a showing dialog and swallows a failing dismiss; the field is nulled on every
	 * path so a later show starts fresh.
	 */
	void releaseProgressDlg(){
		Log.i("AsyncProcess", "mProgressDlg=" + mProgressDlg);
		if (mProgressDlg != null){
			if (mProgressDlg.getContext() != null){
				if (mProgressDlg.isShowing()){
					try{
						mProgressDlg.dismiss();
					} catch (Exception e){
						mProgressDlg = null;
					}
				}
			}
			mProgressDlg = null;
		}
	}
}
