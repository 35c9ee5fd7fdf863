/*
 * Screen for carrying out one workflow operation on an OA work item. It receives the work and the
 * operation through its intent, loads the candidate nodes, default receivers and step
 * configuration on a background thread, and then lets the user pick a node, a processing type and
 * receivers before submitting. The operation code (OPT_NEXT, OPT_BACK, OPT_HQ, OPT_OTHER) decides
 * which helpers run and which controls show. mProcType is shared state: loadRecver or loadConfig
 * sets it, changeViewData maps it onto the radio buttons and adapters, the radio listener changes
 * it, and doOpt sends it.
 */
package cn.belsavan.mobileoffice_cn.ui.oa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.ChooseNode;
import cn.belsavan.mobileoffice_cn.entity.OAFlowOpt;
import cn.belsavan.mobileoffice_cn.entity.OARecver;
import cn.belsavan.mobileoffice_cn.entity.OAWork;
import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.ui.adapter.OaDealAdapter;
import cn.belsavan.mobileoffice_cn.ui.adapter.OaDealOrderAdapter;
import cn.belsavan.mobileoffice_cn.utils.AsyncProcess;
import cn.belsavan.mobileoffice_cn.utils.OaDealAdapterUtils;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.chineseparse.PinYin;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OaOptActivity extends BaseActivity {

	private LinearLayout mShowlayout;
	private RadioGroup mRGType;
	private RadioButton mStep2;
	private RadioButton mStep3;
	private RadioButton mStep4;
	
	private TextView mProcess;
	private LinearLayout mBxbl;
	private EditText mzdblr;
	
	private SwipeMenuRecyclerView mTopList;
	private SwipeMenuRecyclerView mBottomList;
	/**
	 * Divider between the two lists, shown only together with the top list in ordered mode.
	 */
	private View line;
	
	private CheckBox mSendCall;
	private CheckBox mSendSms;
	private CheckBox mBackDel;
	
	private EditText mPrompt ;

	private OAWork mWork;
	private OAFlowOpt mOpt;
	
	/**
	 * mProcNames mirrors mProcNodes index for index for the node dialog; both stay null for
	 * operations other than OPT_NEXT and OPT_BACK.
	 */
	private String[] mProcNames;
	private ChooseNode[] mProcNodes;
	private ChooseNode mSelectProcess;
	/**
	 * Filled by loadRecver on the worker thread and handed to the adapter builders; it is cleared
	 * and refilled, never replaced.
	 */
	private List<OARecver> mRecer;
	/**
	 * Processing type as a string: null or "0" hides the type selector and uses single selection,
	 * "2" is single, "3" is ordered, "4" is multiple, and "1" is rewritten to "4" in
	 * changeViewData.
	 */
	private String mProcType;
	
	/**
	 * mAdapter holds the selection read by doOpt; in ordered mode mOrderAdapter holds the second
	 * list, whose data doSearch uses instead.
	 */
	private OaDealAdapter mAdapter;
	private OaDealAdapter mOrderAdapter;
	
	private EditText mEt_receSearch;
	private ImageView mImg_doSearch;
	/**
	 * curIndex is the position last scrolled to and resets to 0 when the query text changes;
	 * isSearching blocks a second search until the handler of the first has run, and SEARCHING is
	 * the code that reports the block.
	 */
	private int curIndex = 0;
	private String lastSearchStr = "";
	private final static int SEARCHING = 1000;
	private boolean isSearching = false;
	
	/**
	 * Returns without starting anything if any argument is null; work and opt travel as
	 * Serializable extras that initData reads back.
	 */
	public static void gotoDoOptActivity(Activity activity, int requestCode, OAWork work , OAFlowOpt opt){
		if(activity==null || work == null || opt==null){
			return ;
		}
		Intent intent = new Intent(activity, OaOptActivity.class);
		intent.putExtra("work", work);
		intent.putExtra("opt", opt);
		
		activity.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected int getLayoutId() {
		//设置软键盘不自动弹出
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		return R.layout.activity_oa_opt;
	}

	@Override
	protected boolean initData() {
		// A missing intent or extra ends with initDataError(true) and false; the later setup
		// dereferences mOpt and mWork directly.
		Intent intent = getIntent();
		if(intent==null){
			initDataError(true);
			return false;
		}
		
		mWork = (OAWork)intent.getSerializableExtra("work");
		mOpt = (OAFlowOpt)intent.getSerializableExtra("opt");
		if (mWork == null||mOpt==null) {
			initDataError(true);
			return false;
		}
		mRecer = new ArrayList<>();
		
		return true;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		UiUtil.bindBack(this, R.id.back);
		UiUtil.setTextView(this, R.id.title_text, mOpt.getName());
		
		mProcess = findViewById(R.id.processnode);
		mBxbl = findViewById(R.id.bxbl);
		// Hidden at start; the radio listener shows it only for OPT_HQ in type 4 and hides it
		// again for OPT_HQ in type 3.
		mBxbl.setVisibility(View.GONE);
		mzdblr = findViewById(R.id.zdblr);
		
		mTopList = (SwipeMenuRecyclerView)findViewById(R.id.topList);
		mBottomList = (SwipeMenuRecyclerView)findViewById(R.id.bottomList);
		mTopList.setLayoutManager(new LinearLayoutManager(this));
		// Only the top list of ordered mode allows reordering by long-press drag.
		mTopList.setLongPressDragEnabled(true);
		mBottomList.setLayoutManager(new LinearLayoutManager(this));
		
		line = findViewById(R.id.line);
		
		mShowlayout = findViewById(R.id.process_type_show);
		mRGType = findViewById(R.id.rg_processtype);
		mStep2 = findViewById(R.id.next_step2);
		mStep3 = findViewById(R.id.next_step3);
		mStep4 = findViewById(R.id.next_step4);
		
		mSendCall = (CheckBox)findViewById(R.id.ckb_oa_call);
		mSendCall.setChecked(false);
		mSendCall.setVisibility(mWork.isCanSendCall()?View.VISIBLE: View.GONE);
		
		mSendSms = (CheckBox)findViewById(R.id.ckb_oa_sms);
		mSendSms.setChecked(false);
		mSendSms.setVisibility(mWork.isCanSendSMS()?View.VISIBLE: View.GONE);
		
		mBackDel = (CheckBox)findViewById(R.id.ckb_oa_backdel);
		mBackDel.setChecked(false);
		// Offered only for OPT_BACK when the work item allows it; doOpt reads this checkbox only
		// in its OPT_BACK branch.
		mBackDel.setVisibility(mOpt.getCode().equals("OPT_BACK")
				&&mWork.isBackDel()?View.VISIBLE : View.GONE);
		
		mPrompt = findViewById(R.id.ed_prompt);
		// OPT_OTHER hides the prompt input, but doOpt still passes its text.
		if(mOpt.getCode().equals("OPT_OTHER")){
			findViewById(R.id.tv_prompt).setVisibility(View.GONE);
			mPrompt.setVisibility(View.GONE);
		}
		
		mEt_receSearch = findViewById(R.id.et_opt_recever_search);
		mEt_receSearch.setHint("输入名称快速定位");
		
		mImg_doSearch = findViewById(R.id.img_rece_search);
	}

	@Override
	public void initListener() {
		
		findViewById(R.id.bt_ok).setOnClickListener(this);
		findViewById(R.id.bt_cancel).setOnClickListener(this);
		
		mRGType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Calls to check() in changeViewData also land here when they change the checked
				// button; with type null or "0" the listener does nothing, which lets check(-1)
				// clear the group without side effects.
				if(mProcType==null||mProcType.equals("0")){
					return ;
				}
				switch (checkedId) {
					case R.id.next_step2:
						mTopList.setVisibility(View.GONE);
						line.setVisibility(View.GONE);
						mProcType = "2";
						mAdapter = OaDealAdapterUtils.doSingleDeal(mActivity, mBottomList, mRecer);
						break;
					case R.id.next_step3:
						// For OPT_HQ the mBxbl input is visible only in type 4; doOpt sends the
						// mzdblr text for OPT_HQ, or "0" when it is blank.
						if(mOpt.getCode().equals("OPT_HQ")){
							mBxbl.setVisibility(View.GONE);
						}
						mTopList.setVisibility(View.VISIBLE);
						line.setVisibility(View.VISIBLE);
						mProcType = "3";
						// Index 0 becomes mAdapter and index 1 becomes mOrderAdapter, both built
						// over mRecer.
						OaDealOrderAdapter[] adapters = OaDealAdapterUtils.doOrderDeal(mActivity, mTopList, mBottomList, mRecer);
						mAdapter = adapters[0];
						mOrderAdapter = adapters[1];
						break;
					case R.id.next_step4:
						if(mOpt.getCode().equals("OPT_HQ")){
							mBxbl.setVisibility(View.VISIBLE);
						}
						mProcType = "4";
						mTopList.setVisibility(View.GONE);
						line.setVisibility(View.GONE);
						mAdapter = OaDealAdapterUtils.doMultipleDeal(mActivity, mBottomList, mRecer);
						break;
				}
			}
		});
		
		// 点击节点
		mProcess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With zero or one node there is nothing to choose, so no dialog opens.
				if(mProcNames == null || mProcNames.length <=1){
					return ;
				}
				new AlertDialog.Builder(mActivity).setItems(mProcNames, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog index maps straight into mProcNodes because both arrays are
						// filled in the same loop.
						changeStep(which);
						dialog.dismiss();
					}
				}).show();
			}
		});
		
		// 人员搜索事件
		mImg_doSearch.setOnClickListener(this);
	}

	@Override
	public void getData() {
		//步骤一：当前流程
		new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {

			@Override
			public void run(AsyOkHttpThread t, OkHttpUtils util, Handler m) throws Exception {
				// Runs on the worker thread. The order matters: the node chosen here is the input
				// for loadRecver and loadConfig, and for OPT_BACK loadRecver also sets mProcType,
				// which loadConfig then leaves alone.
				if(mOpt.getCode().equals("OPT_NEXT")){
					// 下一步操作
					ProcResult rs = OANetHelper.getNextFlow(t, util, mWork, m);
					if(rs==null ||rs.getRow()<=0){
						m.sendEmptyMessage(252);
						return;
					}
					// Each row becomes a node, with columns matched by name so ID and NAME may
					// come in any order; Integer.parseInt throws on a non-numeric ID, which ends
					// run with the exception.
					mProcNodes = new ChooseNode[rs.getRow()];
					mProcNames = new String[rs.getRow()];
					
					for(int i=0;i<rs.getRow();i++){
						ChooseNode node = new ChooseNode();
						
						for(int j=0;j<rs.getCol();j++){
							if(rs.getColName(j).equals("ID")){
								node.setId(Integer.parseInt(rs.getData(i, j)));
							}else if(rs.getColName(j).equals("NAME")){
								node.setName(rs.getData(i, j));
							}
						}
						mProcNodes[i] = node;
						mProcNames[i] = node.getName();
					}
					// The first row is preselected until changeStep replaces it.
					mSelectProcess = mProcNodes[0]; // 选择第一个
				}else if(mOpt.getCode().equals("OPT_BACK")){
					// 驳回操作
					ProcResult rs = OANetHelper.getBackFlow(t, util, mWork, m);
					if(rs==null ||rs.getRow()<=0){
						m.sendEmptyMessage(252);
						return;
					}
					mProcNodes = new ChooseNode[rs.getRow()];
					mProcNames = new String[rs.getRow()];
					
					for(int i=0;i<rs.getRow();i++){
						ChooseNode node = new ChooseNode();
						
						for(int j=0;j<rs.getCol();j++){
							if(rs.getColName(j).equals("ID")){
								node.setId(Integer.parseInt(rs.getData(i, j)));
							}else if(rs.getColName(j).equals("NAME")){
								node.setName(rs.getData(i, j));
							}
						}
						mProcNodes[i] = node;
						mProcNames[i] = node.getName();
					}
					mSelectProcess = mProcNodes[0]; // 选择第一个
				}else{
					// Other operations act on the current node, labelled with the operation's
					// name.
					mSelectProcess = new ChooseNode();
					mSelectProcess.setId(mWork.getTaskInfo().getCur_node_id());
					mSelectProcess.setName(mOpt.getName());
				}
				
				//步骤二：选择节点默认人员列表
				if(!loadRecver(t, util, m)){
					return;
				}
				//步骤三：参数配置
				if(!loadConfig(t, util, m)){
					m.sendEmptyMessage(252);
					return;
				}
				
				m.sendEmptyMessage(253);
			}

			@Override
			public boolean handleMessage(Message msg) {
				// 253 fills the views; 247, sent by loadRecver when the back node reports "0"
				// rows, is consumed quietly; any other code calls initDataError(true).
				switch (msg.what) {
					case 253:
						changeViewData();
						return true;
					case 247:
						return true;
					default:
						initDataError(true);
				}
				return false;
			}
		}).setHintMsg(getString(R.string.loading_wait)).start();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		//添加OA提示箭头
		View contentView = getWindow().getDecorView();
		UiUtil.setOAHintArrow(contentView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_cancel:
			finish();
			break;
		case R.id.bt_ok:
			doOpt();   // 保存提交
			break;
		case R.id.img_rece_search:
			doSearch(mEt_receSearch.getText().toString().trim().toLowerCase());
		default:
			break;
		}
	}

	// 选择节点操作
	private void changeStep(int position) {
		mSelectProcess = mProcNodes[position];
		// The label changes at once, then receivers and configuration for the new node reload in
		// the background.
		mProcess.setText(mSelectProcess.getName());
		
		new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {

			@Override
			public void run(AsyOkHttpThread t, OkHttpUtils util, Handler m) throws Exception {
				// This handler acts only on 253, so a failed reload sends 252 and leaves the
				// screen open without calling initDataError.
				if(!loadRecver(t, util, m)){
					m.sendEmptyMessage(252);
					return;
				}
				// 获取配置参数
				if(!loadConfig(t, util, m)){
					m.sendEmptyMessage(252);
					return;
				}
				
				m.sendEmptyMessage(253);
			}

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case 253:
						changeViewData();
						return true;
				}
				return false;
			}
		}).setHintMsg(getString(R.string.loading_wait)).start();
	}

	private boolean loadRecver(AsyOkHttpThread t, OkHttpUtils util, Handler m) throws Exception {
		// Cleared first so that a reload for another node does not keep the receivers of the
		// earlier node.
		mRecer.clear();
		if(mOpt.getCode().equals("OPT_BACK")){
			//驳回人员从驳回节点独特获取
			List<ProcResult> rss=OANetHelper.getBackRecvs(t, util, mWork, mSelectProcess);
			if(OANetHelper.checkOaResult(m, rss)){
				Message msg = Message.obtain();
				// The back-receiver results are read by position: index 2 must be of type 3 and
				// carries the processing type, index 3 holds the row count as a string where "0"
				// is reported as 247, and index 4 holds the receiver rows.
				ProcResult rs = rss.get(2);
				if(rs==null || rs.getType() != 3){
					msg.what=252;
					msg.obj ="getProcType Error";
					m.sendMessage(msg);
					return false;
				}
				
				mProcType = rs.getIntResult()+"";
				
				ProcResult rowRs = rss.get(3);
				if(rowRs==null || rowRs.getResult()==null){
					msg.what=252;
					msg.obj ="rowRs == null";
					m.sendMessage(msg);
					return false;
				}
				if("0".equals(rowRs.getResult())){
					msg.what=247;
					msg.obj ="rowRs == 0";
					m.sendMessage(msg);
					return false;
				}
				
				ProcResult dataRs = rss.get(4);
				if(dataRs==null){
					msg.what=252;
					msg.obj ="dataRs == null";
					m.sendMessage(msg);
					return false;
				}
				
				List<OARecver> datas = new ArrayList<>();
				Object[] objArr = dataRs.getObjArr(OARecver.class);
				if(objArr==null){
					msg.what=252;
					msg.obj ="objArr == null";
					m.sendMessage(msg);
					return false;
				}
				// Elements that are not OARecver are skipped rather than failing the load.
				for(Object o: objArr){
					if(o instanceof OARecver){
						datas.add((OARecver)o);
					}
				}
				mRecer.addAll(datas);
				return true;
			}else
				return false;
		}else{
			List<OARecver> datas = OANetHelper.getRecvs(t, util, mWork, mSelectProcess, mOpt, m);
			if(datas != null){
				mRecer.addAll(datas);
			}
			// Returns false for a null result and also for an empty list, so a node without
			// default receivers stops the load.
			return datas != null && !datas.isEmpty();
		}
	}

	private boolean loadConfig(AsyOkHttpThread t, OkHttpUtils util,	Handler m) throws Exception {
		// OPT_HQ always uses type 4 without fetching the step configuration.
		if(mOpt.getCode().equals("OPT_HQ")){
			//汇签操作固定使用会签方式
			mProcType = "4";
			return true;
		}
		
		if("OPT_BACK".equals(mOpt.getCode())){
			//驳回类型已在加载人员时获取
			return true;
		}
		
		// Configuration rows are key/value pairs from columns K and V2. NEXT_MULT becomes the
		// type, and without it the type is "0". A null result counts as failure. Example: a row
		// with K=NEXT_MULT and V2=3 gives ordered mode.
		ProcResult rs = OANetHelper.getStepConfig(t, util, mSelectProcess.getId()+"", mOpt.getCode(), m);
		if(rs!=null){
			Map<String, String> data = new HashMap<>();
			for(int i=0;i<rs.getRow();i++){
				String k="";
				String v="";
				for(int j=0;j<rs.getCol();j++){
					if(rs.getColName(j).equals("K")){
						k = rs.getData(i, j);
					}else if(rs.getColName(j).equals("V2")){
						v = rs.getData(i, j);
					}
				}
				// Later rows with the same key overwrite earlier ones.
				data.put(k, v);
			}
			if(data.containsKey("NEXT_MULT")){
				mProcType = data.get("NEXT_MULT");
			}else{
				mProcType = "0";
			}
			return true;
		}else{
			return false;
		}
	}
	
	private void changeViewData(){
		// Runs on the UI thread after a successful load and rebuilds the receiver adapter to match
		// mProcType.
		mProcess.setText(mSelectProcess.getName());
		
		if(mProcType==null||mProcType.equals("0")){
			mShowlayout.setVisibility(View.GONE);
			mTopList.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			mAdapter = OaDealAdapterUtils.doSingleDeal(this, mBottomList, mRecer);
			
			if(mRGType.getCheckedRadioButtonId()!=-1)
				mRGType.check(-1);
			
		}else{
			mShowlayout.setVisibility(View.VISIBLE);
			
			//汇签操作: 默认多选,禁用单选
			if(mOpt.getCode().equals("OPT_HQ")){
				mStep2.setEnabled(false);
				mStep3.setEnabled(true);
				mStep4.setEnabled(true);
				mRGType.check(R.id.next_step4);
				mTopList.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
				mAdapter = OaDealAdapterUtils.doMultipleDeal(mActivity, mBottomList, mRecer);
				return;
			}
			
			// Types "2", "3" and "4" each enable only their own button. Type "1" enables all
			// three, starts in multiple mode and is rewritten to "4" so that doOpt sends the mode
			// shown. Example: "3" shows the top list and divider and builds both adapters.
			switch (mProcType) {
			case "1":
				mStep2.setEnabled(true);
				mStep3.setEnabled(true);
				mStep4.setEnabled(true);
				mRGType.check(R.id.next_step4);
				mTopList.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
				
				mProcType = "4";
				mAdapter = OaDealAdapterUtils.doMultipleDeal(mActivity, mBottomList, mRecer);
				break;
			case "2":
				mStep2.setEnabled(true);
				mStep3.setEnabled(false);
				mStep4.setEnabled(false);
				mRGType.check(R.id.next_step2);
				mTopList.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
				mAdapter = OaDealAdapterUtils.doSingleDeal(mActivity, mBottomList, mRecer);
				break;
			case "3":
				mStep2.setEnabled(false);
				mStep3.setEnabled(true);
				mStep4.setEnabled(false);
				mRGType.check(R.id.next_step3);
				mTopList.setVisibility(View.VISIBLE);
				line.setVisibility(View.VISIBLE);
				OaDealOrderAdapter[] adapters = OaDealAdapterUtils.doOrderDeal(mActivity, mTopList, mBottomList, mRecer);
				mAdapter = adapters[0];
				mOrderAdapter = adapters[1];
				break;
				
			case "4":
				mStep2.setEnabled(false);
				mStep3.setEnabled(false);
				mStep4.setEnabled(true);
				mRGType.check(R.id.next_step4);
				mTopList.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
				
				mAdapter = OaDealAdapterUtils.doMultipleDeal(mActivity, mBottomList, mRecer);
				break;
			default:
				break;
			}
		}
	}
	
	private void doOpt(){
		// Without an adapter the selection counts as empty, so the toast shows and nothing is
		// sent.
		List<OARecver> selectData=mAdapter==null ? new ArrayList<OARecver>() : mAdapter.getmSelectData();
		if(selectData.isEmpty()){
			Toast.makeText(mActivity, "请选择人员", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The branches differ only in the node (null for OPT_HQ and OPT_OTHER), the mzdblr value
		// for OPT_HQ, the type ("0" for OPT_OTHER) and the back-delete flag (checkbox only for
		// OPT_BACK). Success returns RESULT_OK and closes; on failure the screen stays open.
		String opt= OARecver.getSendStr(selectData);
		switch (mOpt.getCode()) {
			case "OPT_NEXT":
				OANetHelper.doOpt(mActivity, mWork,mOpt,mSelectProcess,mPrompt.getText().toString(),"0",mProcType, false,opt,"",false,mSendCall.isChecked(),mSendSms.isChecked(), new OANetHelper.DoOptListener() {
					@Override
					public void onSuccess() {
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onFailed() {

					}
				});
				break;
			case "OPT_BACK":
				OANetHelper.doOpt(mActivity, mWork,mOpt,mSelectProcess,mPrompt.getText().toString(),"0",mProcType, mBackDel.isChecked(), opt,"",false,mSendCall.isChecked(),mSendSms.isChecked(), new OANetHelper.DoOptListener() {
					@Override
					public void onSuccess() {
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onFailed() {

					}
				});
				break;
			case "OPT_HQ":
				OANetHelper.doOpt(mActivity, mWork,mOpt,null,mPrompt.getText().toString(),mzdblr.getText().toString().isEmpty()?"0":mzdblr.getText().toString(),mProcType, false, opt,"",false,mSendCall.isChecked(),mSendSms.isChecked(), new OANetHelper.DoOptListener() {
					@Override
					public void onSuccess() {
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onFailed() {

					}
				});
				break;
			case "OPT_OTHER":
				OANetHelper.doOpt(mActivity, mWork,mOpt,null,mPrompt.getText().toString(),"0","0", false, opt,"",false,mSendCall.isChecked(),mSendSms.isChecked(), new OANetHelper.DoOptListener() {
					@Override
					public void onSuccess() {
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onFailed() {

					}
				});
				break;
		}

	}
	
	/**
	 * Finds the next receiver whose name, pinyin, or pinyin passed through getUpperCase contains
	 * the lower-cased query, then scrolls the bottom list to it; repeated taps with the same text
	 * step forward and wrap to the start.
	 */
	private void doSearch(final String strSearch){
		AsyncProcess ap = new AsyncProcess(mActivity, new AsyncProcess.AsyncCallback(){

			@Override
			public void run(AsyncProcess t, Context c) {
				if(isSearching){
					t.sendEmptyMessage(SEARCHING);
					return;
				}
				isSearching = true;
				
				// A new query text restarts the search from the top.
				if(!lastSearchStr.equals(strSearch)){
					lastSearchStr = strSearch;
					curIndex = 0;
				}
				
				Message msg = t.newMsg();

				List<OARecver> receverList = mAdapter.getData();

				if ("3".equals(mProcType) && mOrderAdapter != null) {
					receverList = mOrderAdapter.getData();
				}

				for(int i=0;i<receverList.size();i++){
					String username = receverList.get(i).getUser_name();
					
					if(username.contains(strSearch) || PinYin.getPinYin(username).toLowerCase().contains(strSearch)
							|| PinYin.getUpperCase(PinYin.getPinYin(username)).toLowerCase().contains(strSearch)){
						
						// Only matches after curIndex count. Example: with matches at 2 and 5 and
						// curIndex 2, arg1 becomes 5; on the next tap nothing follows 5, so the
						// loop wraps with curIndex 0 and finds 2.
						if(i>curIndex){
							msg.arg1 = i;
							break;
						}
					}
					// Setting i to -1 restarts the loop at 0; the wrap happens at most once
					// because curIndex is then 0.
					if(i==receverList.size()-1 && curIndex !=0){
						//再次查询
						i=-1;//-1+1=0	从0开始搜索
						curIndex=0;
					}
				}
				
				// arg1 stays 0 when no later match is found, which is reported as 252.
				if(msg.arg1>0){
					msg.what = 253;
				}else{
					msg.what = 252;
				}
				
				t.sendMessage(msg);
			}

			@Override
			public boolean handle(Context c, Message msg) {
				switch(msg.what){
				case SEARCHING:
					Toast.makeText(mActivity, "上次查询未结束,请勿快速点击", Toast.LENGTH_SHORT).show();
					return true;
				case 252:
					break;
				case 253:
					// Both 252 and 253 clear isSearching and scroll to curIndex, which 253 first
					// sets to the match.
					curIndex = msg.arg1;
					break;
				default:
					isSearching  = false;
					return false;
				}
				
				isSearching = false;
				try{
					mBottomList.smoothScrollToPosition(curIndex);
				}catch(Exception e){
					Toast.makeText(mActivity, "未找到更多查询内容", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				
				return true;
			}
			
		});
		// Checked again here so that a tap during a running search does not start another task.
		if(isSearching)
			return;
		
		ap.start();
	}
}
