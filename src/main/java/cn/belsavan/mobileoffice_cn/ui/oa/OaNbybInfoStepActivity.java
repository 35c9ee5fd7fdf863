/*
 * Lists the entries that OANetHelper.getYBQK returns for one OAWork, one inflated row per entry.
 * gotoYBQKAcivity passes the work under the "work" extra, initData reads it back and reports an
 * error when it is missing, and getData loads the entries on a background run and rebuilds
 * lay_info from mList in handleMessage. An empty result shows a short notice and closes the
 * screen.
 */
package cn.belsavan.mobileoffice_cn.ui.oa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.NBYBInfoEntity;
import cn.belsavan.mobileoffice_cn.entity.OAWork;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;

import java.util.ArrayList;
import java.util.List;

public class OaNbybInfoStepActivity extends BaseActivity {

	/**
	 * The extra key here must match the one read in initData; the OAWork travels as a Serializable
	 * extra.
	 */
	public static void gotoYBQKAcivity(Context context,OAWork work){
		Intent intent = new Intent(context, OaNbybInfoStepActivity.class);
		intent.putExtra("work", work);
		context.startActivity(intent);
	}
	
	private OAWork mWork;
	private List<NBYBInfoEntity> mList = new ArrayList<NBYBInfoEntity>();
	private LinearLayout mLay_info;
	private LayoutInflater mLif;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_nbybinfo;
	}

	@Override
	protected boolean initData() {
		Intent intent = getIntent();
		if(intent == null){
			initDataError(true);
			return false;
		}
		mWork = (OAWork) intent.getSerializableExtra("work");
		if(mWork == null){
			initDataError(true);
			return false;
		}
		return true;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		UiUtil.bindBack(this, R.id.back);
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.nbyb_info);
		
		mLay_info = (LinearLayout) findViewById(R.id.lay_info);
		mLif = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void getData() {
		new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
			@Override
			public void run(AsyOkHttpThread s,OkHttpUtils net,Handler h)throws Exception {
				// A null result ends the run without sending a message from here; the helper is
				// given the handler h.
				List<NBYBInfoEntity> data = OANetHelper.getYBQK(s, net, mWork, h);
				if(data == null) return;
				// Code 17 signals an empty list; code 253 signals that mList now holds a copy of
				// the data.
				if(data.isEmpty()) h.sendEmptyMessage(17);
				else {
					mList = new ArrayList<NBYBInfoEntity>(data);
					h.sendEmptyMessage(253);
				}
			}

			@Override
			public boolean handleMessage(Message msg) {
				if (253 == msg.what){
					// Old rows are cleared first so a repeated load does not duplicate them.
					mLay_info.removeAllViews();
					for(int i=0;i<mList.size();i++){
						NBYBInfoEntity entity = mList.get(i);
						setDataPiece(entity,i);
					}
				} else if(17 == msg.what){
					Toast.makeText(mActivity, R.string.yb_has_no_info, Toast.LENGTH_SHORT).show();
					// With nothing to show, the screen closes right after the notice.
					finish();
				} else {
					// Code 252 reports a data error; any other code just returns false.
					if(252 == msg.what) initDataError(true);
					return false;
				}
				return true;
			}
		}).setHintMsg(getString(R.string.loading_wait)).start();
	}
	
	/**
	 * Inflates one row with the name, time and opinion of data and picks its background by
	 * position so the rows form one rounded block. A single row is rounded on both ends; otherwise
	 * the first row gets the top corners, the last row gets the bottom corners and the rest get
	 * none. With three entries, index 0 is the top, 1 the middle and 2 the bottom.
	 */
	private void setDataPiece(NBYBInfoEntity data,int index){
		// Inflating with attachToRoot false keeps lay_info's layout params; the row is added by
		// hand at the end.
		View view = mLif.inflate(R.layout.item_nbybinfo, mLay_info, false);
		if(mList.size() == 1) view.setBackgroundResource(R.drawable.shape_bottom_top_corner_line);
		else if(index == 0) view.setBackgroundResource(R.drawable.shape_top_corner_no_bottom_line);
		else if(index == mList.size()-1) view.setBackgroundResource(R.drawable.shape_bottom_corner_no_top_line);
		else view.setBackgroundResource(R.drawable.shape_no_corner_without_bottom);
		
		TextView tv_people=(TextView) view.findViewById(R.id.tv_yb_people);
		TextView tv_time=(TextView) view.findViewById(R.id.tv_yb_time);
		TextView tv_idea=(TextView) view.findViewById(R.id.tv_yb_idea);
		
		tv_people.setText(data.getUser_name());
		tv_time.setText(data.getUdate());
		tv_idea.setText(data.getOpinion());
		
		mLay_info.addView(view);
	}

}
