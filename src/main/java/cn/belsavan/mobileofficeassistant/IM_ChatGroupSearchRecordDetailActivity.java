/*
 * Shows one chat record's full message text in a fullscreen scrolling view with a long-press copy
 * menu. initData takes the record from the "params" bundle sent by the record list. getData either
 * shows the text at once or, when getNeedLoadFlag() is 1, fetches the full message by msg_id on a
 * background AsyncProcess. The fetched text is parsed and written back into the record, then
 * displayed from the handler.
 */
package cn.belsavan.mobileofficeassistant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.utils.DataFormater;
import cn.belsavan.mobileoffice_cn.utils.TextUtil;
import cn.belsavan.mobileofficeassistant.entity.File_ChatGroup_MessageRecord;
import cn.belsavan.mobileofficeassistant.utils.AsyncProcess;
import cn.belsavan.mobileofficeassistant.utils.FileTransNetHelper;

import java.util.HashMap;

public class IM_ChatGroupSearchRecordDetailActivity extends BaseActivity{
	private File_ChatGroup_MessageRecord mData;

	private TextView mTv_msg;

	@Override
	protected int getLayoutId() {
		// The window is made fullscreen as a side effect of supplying the layout id.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		return R.layout.activity_imchat_groupsearchdetail;
	}

	/**
	 * Closes the screen and returns false when the bundle or its record is missing, so mData is
	 * set for every later step.
	 */
	@Override
	protected boolean initData() {
		Intent intent = getIntent();
		if(intent == null || getIntent().getBundleExtra("params")==null){
			Toast.makeText(this, R.string.chat_room_initdata_error,
					Toast.LENGTH_SHORT).show();
			finish();
			return false;
		}
		mData = (File_ChatGroup_MessageRecord) getIntent().getBundleExtra("params").getSerializable("data");
		if(mData== null){
			Toast.makeText(this, R.string.chat_room_initdata_error,
					Toast.LENGTH_SHORT).show();
			finish();
			return false;
		}
		return mData != null;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mTv_msg = (TextView) findViewById(R.id.tv_msg);
		// Lets long messages scroll inside the TextView.
		mTv_msg.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	@Override
	public void initListener() {
		mTv_msg.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				AlertDialog.Builder listDialog = new AlertDialog.Builder(IM_ChatGroupSearchRecordDetailActivity.this);
				String[] itemsDialog = {getString(R.string.copy)};
				listDialog.setItems(itemsDialog, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if(which==0){
							TextUtil.copyText(IM_ChatGroupSearchRecordDetailActivity.this,mData.getMsg());
						}

					}
				});
				listDialog.setCancelable(true);
				listDialog.create().show();
				// Returning false leaves the long press unconsumed after the copy dialog is shown.
				return false;
			}
		});
	}

	@Override
	public void getData() {
		AsyncProcess loadProcess = new AsyncProcess(this, new AsyncProcess.AsyncCallback() {
			@Override
			public void run(AsyncProcess process, Context c) {
				HashMap<String, String> query = FileTransNetHelper.getGroupMsgDetail(process,mData.getMsg_id());
				// A null reply is reported as 240, which the handler below does not act on, so the
				// text view is left unchanged.
				if(query == null){
					process.sendEmptyMessage(240);
					return;
				}
				// The reply's "result" value picks the text. "0" parses "msg" with the group or
				// personal parser, chosen by the record's flag. "1" clears it. "2" stores a
				// too-long notice and falls through to send 255. Any other code keeps the old
				// text.
				switch (query.get("result")){
					case "0":
						switch (mData.getFlag()) {
							case GROUP:
								mData.setMsg(DataFormater.chatGroupMsgParse(query.get("msg")));
								process.sendEmptyMessage(255);
								break;
							default:
								mData.setMsg(DataFormater.chatMsgParse(query.get("msg")));
								process.sendEmptyMessage(255);
								break;
						}
						break;
					case "1":
						mData.setMsg("");
						process.sendEmptyMessage(255);
						break;
					case "2":
						mData.setMsg(c.getString(R.string.msg_toolong));
					default:
						process.sendEmptyMessage(255);
						break;
				}
			}

			@Override
			public boolean handle(Context c, Message msg) {
				switch(msg.what){
					case 255:
						// The text view is touched only here, on the main thread, after run has
						// updated mData.
						mTv_msg.setText(mData.getMsg());
						return true;
					case 247:
						Toast.makeText(c, R.string.msg_loaderror, Toast.LENGTH_SHORT).show();
						break;
				}
				return false;
			}
		});
		// Records flagged 1 need their full text fetched; all others already hold it and are shown
		// at once.
		if(mData.getNeedLoadFlag()==1){
			loadProcess.start();
		}else{
			mTv_msg.setText(mData.getMsg());
		}
	}



}
