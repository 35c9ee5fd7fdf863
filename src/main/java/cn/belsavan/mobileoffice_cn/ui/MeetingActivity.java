/*
 * Loads the meeting for the user id from OANetHelper and shows it: a stored procedure is called on
 * a background AsyOkHttpThread, and its results are parsed into mMeeting, which drives the part
 * list, a details popup and the agenda downloads. The thread's run method reports its outcome as
 * message codes. handleMessage then calls setData for 253, reports an error for 252, or calls
 * getData again for 247. Only the first getData call runs at once; later calls sleep ten seconds
 * first, so a missing meeting turns into a ten-second polling loop. Tapping a top-level part opens
 * MeetingPartActivity with that part and the whole meeting, and onDestroy clears the meeting
 * folder under the disk file directory.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.Meeting;
import cn.belsavan.mobileoffice_cn.entity.MeetingFile;
import cn.belsavan.mobileoffice_cn.entity.MeetingPart;
import cn.belsavan.mobileoffice_cn.entity.ProcResult;
import cn.belsavan.mobileoffice_cn.ui.adapter.MeetingAdapter;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.PopWindowUtils;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.ViewCalc;
import cn.belsavan.mobileoffice_cn.utils.network.AsyOkHttpThread;
import cn.belsavan.mobileoffice_cn.utils.network.HttpDBHelper;
import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;
import cn.belsavan.mobileoffice_cn.utils.network.file.FileDownLoadHelper;
import cn.belsavan.mobileoffice_cn.utils.sharelib.OANetHelper;
import cn.belsavan.mobileoffice_cn.utils.sharelib.SharedLibHelper;
import cn.belsavan.view.superswipelayout.OnItemClickListener;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeetingActivity extends BaseActivity {

	private static final String TAG = "MeetingActivity";

	/**
	 * Written on the loader thread and read on the UI thread by setData, the popup, the agenda
	 * actions and the item click. It stays null until the first successful load, which those
	 * readers check for.
	 */
	private Meeting mMeeting;
	/**
	 * Holds only the top-level parts shown in the list. The same instance is given to
	 * MeetingAdapter, so it is cleared and refilled in place and never replaced.
	 */
	private List<MeetingPart> mData;

	/**
	 * True until the loader thread's first run. It selects the loading hint and skips the
	 * ten-second delay; handleMessage re-calls getData only after it has been cleared.
	 */
	private boolean isFirst = true;

	private LinearLayout mLay_all;
	private MeetingAdapter mAdapter;

	private TextView mTv_no_data;
	private LinearLayout mLay_no_data;

	private ImageView mImg_set;
	private ImageView mImg_meeting_process;
	private TextView mTv_meeting_process;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_meeting;
	}

	@Override
	protected boolean initData() {
		mData = new ArrayList<>();
		return true;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		UiUtil.bindBack(this, R.id.back);
		UiUtil.setTextView(this, R.id.title_text, getString(R.string.meeting_title));

		initTitImg();

		// The list stays hidden and the no-meeting message shown until setData receives a meeting.
		mLay_all = (LinearLayout) findViewById(R.id.lay_all);
		mLay_all.setVisibility(View.GONE);

		mLay_no_data = (LinearLayout) findViewById(R.id.lay_no_data);
		mLay_no_data.setVisibility(View.VISIBLE);
		mTv_no_data = (TextView) findViewById(R.id.tv_no_data);
		mTv_no_data.setVisibility(View.VISIBLE);
		mTv_no_data.setText(R.string.meeting_no_meet);

		SwipeMenuRecyclerView mRv_list = (SwipeMenuRecyclerView) findViewById(R.id.list);
		mRv_list.setLayoutManager(new LinearLayoutManager(mActivity));
		mAdapter = new MeetingAdapter(mData, mActivity);
		mRv_list.setAdapter(mAdapter);
	}

	@Override
	public void initListener() {
		// mImg_set and the two agenda views are created by initTitImg from initViews, so initViews
		// must run before this. Taps on mImg_set go to onClick below.
		mImg_set.setOnClickListener(this);
		mImg_meeting_process.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAgendaFile();
			}
		});
		mTv_meeting_process.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAgendaFile();
			}
		});
		mAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Ignores taps before the meeting has loaded, and taps at positions beyond the
				// current list.
				if (mMeeting == null || mData == null || mData.size() <= position) return;
				MeetingPartActivity.gotoThisPage(mActivity, mData.get(position), mMeeting);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.set) {
			showMeetingDetail(mImg_set);
		}
	}

	@Override
	public void getData() {
		AsyOkHttpThread mThread = new AsyOkHttpThread(mActivity, new AsyOkHttpThread.ThreadCallBack<AsyOkHttpThread>() {
			@Override
			public void run(AsyOkHttpThread context, OkHttpUtils mHttp, Handler mHandler) {

				// 先让界面初始化UI再去获取数据
				if (isFirst) {
					isFirst = false;
				} else {
					// Retries triggered by code 247 wait ten seconds, then stop quietly if the
					// activity is finishing or destroyed. An interrupt is only logged, and the
					// request still runs.
					try {
						// 延迟十秒重新请求会议数据
						Thread.sleep(10000);
						if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
							return;
						}
					} catch (InterruptedException e) {
						Log.e(TAG, "loop stop with error :" + e);
						e.printStackTrace();
					}
				}

				try {
					// Default DB parameters are combined with the package name and user id. The
					// procedure's results are then read by fixed index, so their order must not
					// change.
					HashMap<String, String> params = SharedLibHelper.putDefaultDBInfo(null);
					params.put("pkg_name", "PKG_MEETOL_BILL");
					params.put("in_user_id", OANetHelper.getUserID());
					List<ProcResult> mResults = HttpDBHelper.loadOracleProc(context, mHttp, "LOADCURBILLBYUSER", params);

					// The code below runs only when checkOaResult accepts the results.
					if (OANetHelper.checkOaResult(mHandler, mResults)) {
						Message msg = mHandler.obtainMessage();
						// Slot 2 must be a type-3 result that carries the row count. A null slot
						// or any other type is reported as code 252.
						ProcResult result1 = mResults.get(2);

						if (result1 == null || result1.getType() != 3) {
							msg.what = 252;
							msg.obj = "getRow Error";
							mHandler.sendMessage(msg);
							return;
						}

						// A count of zero or less means there is no meeting. Code 247 makes
						// handleMessage call getData again, and that call waits ten seconds
						// because isFirst is already false.
						if (result1.getIntResult() <= 0) {
							msg.what = 247;
							mHandler.sendMessage(msg);
							return;
						}

						// Slots 7 to 10 hold, in order, the meeting, its parts, the agenda files
						// and the other files.
						ProcResult dataRs1 = mResults.get(7);
						ProcResult dataRs2 = mResults.get(8);
						ProcResult dataRs3 = mResults.get(9);
						ProcResult dataRs4 = mResults.get(10);

						if (dataRs1 == null || dataRs2 == null || dataRs3 == null || dataRs4 == null) {
							msg.what = 252;
							msg.obj = "dataRs == null";
							mHandler.sendMessage(msg);
							return;
						}

						Object[] objArr = dataRs1.getObjArr(Meeting.class);
						Object[] objArr1 = dataRs2.getObjArr(MeetingPart.class);
						Object[] objArr2 = dataRs3.getObjArr(MeetingFile.class);
						Object[] objArr3 = dataRs4.getObjArr(MeetingFile.class);

						// objArr2, the agenda files, may be null and is replaced by an empty list
						// below. The meeting, parts and files arrays are all required.
						if (objArr == null || objArr1 == null || objArr3 == null) {
							msg.what = 252;
							msg.obj = "objArr == null";
							mHandler.sendMessage(msg);
							return;
						}

						List<Meeting> meetingList = new ArrayList<>();
						for (Object obj : objArr) {
							if (obj instanceof Meeting) {
								Meeting meeting = (Meeting) obj;
								meetingList.add(meeting);
							}
						}
						Log.i(TAG, "get meeting:" + meetingList);
						// Only the first meeting is kept. If no element was a Meeting, get(0)
						// throws and the catch block reports code 254.
						mMeeting = meetingList.get(0);

						List<MeetingPart> meetingParts = new ArrayList<>();
						for (Object obj1 : objArr1) {
							if (obj1 instanceof MeetingPart) {
								MeetingPart mPart = (MeetingPart) obj1;
								meetingParts.add(mPart);
							}
						}
						Log.i(TAG, "get meetingParts:" + meetingParts);
						mMeeting.setParts(meetingParts);

						if (objArr2 != null) {
							List<MeetingFile> meetingAgenda = new ArrayList<>();
							for (Object obj2 : objArr2) {
								if (obj2 instanceof MeetingFile) {
									MeetingFile mAgenda = (MeetingFile) obj2;
									meetingAgenda.add(mAgenda);
								}
							}
							Log.i(TAG, "get meetingAgenda:" + meetingAgenda);
							mMeeting.setAgendas(meetingAgenda);
						} else {
							mMeeting.setAgendas(new ArrayList<MeetingFile>());
						}

						List<MeetingFile> meetingFiles = new ArrayList<>();
						for (Object obj3 : objArr3) {
							if (obj3 instanceof MeetingFile) {
								MeetingFile mFile = (MeetingFile) obj3;
								meetingFiles.add(mFile);
							}
						}
						Log.i(TAG, "get meetingFiles:" + meetingFiles);
						mMeeting.setFiles(meetingFiles);

						// Code 253 is sent only after mMeeting has its parts, agendas and files,
						// so setData can rely on them.
						mHandler.sendEmptyMessage(253);
					}
				} catch (Exception e) {
					Log.e(TAG, "getData Error:" + e);
					e.printStackTrace();
					// Any exception, including an index error on a short result list, ends up as
					// code 254. handleMessage returns false for it, as it does for every code it
					// doesn't list.
					Message msg = mHandler.obtainMessage();
					msg.what = 254;
					msg.obj = e.toString();
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public boolean handleMessage(Message msg) {
				if (253 == msg.what) {
					setData();
					return true;
				} else if (247 == msg.what) {
					getData();
					return true;
				} else if (252 == msg.what) {
					initDataError(true);
					return true;
				}
				return false;
			}
		});
		// The wait hint is set only for the first load, so the polling retries run without it.
		if (isFirst)
			mThread.setHintMsg(getString(R.string.load_meeting_wait));
		mThread.start();
	}

	@Override
	protected void onDestroy() {
		// Cleanup runs before super.onDestroy. An IOException is only printed and doesn't stop
		// destruction.
		try {
			// 清除meeting文件夹下之前存下的会议缓存文件
			FileUtil.clearDirByPath(FileUtil.getDiskFileDir(mActivity) + "/meeting/");
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Reuses the layout's set icon and inserts an agenda icon and label into the title bar at
	 * indexes 2 and 3. lay_title must already have at least two children, or addView throws.
	 */
	private void initTitImg() {
		mImg_set = (ImageView) findViewById(R.id.set);
		mImg_set.setImageResource(R.mipmap.tit_more);

		LinearLayout mLay_title = (LinearLayout) findViewById(R.id.lay_title);
		mImg_meeting_process = new ImageView(this);
		mImg_meeting_process.setImageResource(R.mipmap.tit_agenda);
		// 8dp padding inside a 40dp square leaves a 24dp icon.
		mImg_meeting_process.setPadding(ViewCalc.dip2px(this, 8), ViewCalc.dip2px(this, 8),
				ViewCalc.dip2px(this, 8), ViewCalc.dip2px(this, 8));
		LinearLayout.LayoutParams mImg_params = new LinearLayout.LayoutParams(ViewCalc.dip2px(this, 40),
				ViewCalc.dip2px(this, 40));
		mImg_params.gravity = Gravity.CENTER_VERTICAL;
		mImg_params.rightMargin = 0;
		mImg_params.setMarginEnd(0);
		mImg_meeting_process.setLayoutParams(mImg_params);

		mTv_meeting_process = new TextView(this);
		mTv_meeting_process.setText(R.string.meeting_agenda);
		mTv_meeting_process.setGravity(Gravity.CENTER_VERTICAL);
		mTv_meeting_process.setPadding(0, ViewCalc.dip2px(this, 8), ViewCalc.dip2px(this, 8),
				ViewCalc.dip2px(this, 8));
		LinearLayout.LayoutParams mTv_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
				, ViewGroup.LayoutParams.WRAP_CONTENT);
		{
			mTv_params.gravity = Gravity.CENTER_VERTICAL;
			mTv_params.rightMargin = ViewCalc.dip2px(this, 8);
			mTv_params.setMarginEnd(ViewCalc.dip2px(this, 8));
		}
		mTv_meeting_process.setTextColor(getResources().getColor(R.color.black_text));
		mTv_meeting_process.setLayoutParams(mTv_params);

		mLay_title.addView(mImg_meeting_process, 2);
		// Inserting at index 3 after index 2 puts the label directly after the icon.
		mLay_title.addView(mTv_meeting_process, 3);
	}

	/**
	 * Runs on the handler's thread after code 253. It reveals the list, replaces the title with
	 * the meeting name and keeps only parts whose level_num is 0.
	 */
	private void setData() {
		mLay_all.setVisibility(View.VISIBLE);
		mLay_no_data.setVisibility(View.GONE);
		mTv_no_data.setVisibility(View.GONE);

		UiUtil.setTextView(mActivity, R.id.title_text, mMeeting.getName());

		mData.clear();
		for (MeetingPart mPart : mMeeting.getParts()) {
			if (mPart.getLevel_num() == 0) {
				mData.add(mPart);
			}
		}

		// The adapter shares mData, so it must be told the contents changed.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows the time, place, type and attendees in a popup anchored to parent. It toasts instead
	 * while no meeting has loaded.
	 */
	private void showMeetingDetail(View parent) {
		if (mMeeting == null) {
			Toast.makeText(mActivity, R.string.meeting_no_meet, Toast.LENGTH_LONG).show();
			return;
		}
		List<PopWindowUtils.PopChooseEntity> mData1 = new ArrayList<>();
		StringBuilder person_str = new StringBuilder();
		List<String> personStr = mMeeting.getPerson();
		for (int i = 0; i < personStr.size(); i++) {
			String person = personStr.get(i);
			person_str.append(person).append("\t");
			// (i + 7) % 6 == 0 holds when i % 6 == 5, so the line breaks after every sixth name
			// but never after the last one. With 13 names, the breaks fall after indexes 5 and 11.
			if ((i + 7) % 6 == 0 && i != personStr.size() - 1) {
				person_str.append("\r\n");
			}
		}

		PopWindowUtils pop = new PopWindowUtils();
		PopWindowUtils.PopChooseEntity messageDetailEntity = pop.new PopChooseEntity("pop_time", mMeeting.getSdate());
		PopWindowUtils.PopChooseEntity messageDetailEntity1 = pop.new PopChooseEntity("pop_site", mMeeting.getAddr());
		PopWindowUtils.PopChooseEntity messageDetailEntity2 = pop.new PopChooseEntity("pop_type", mMeeting.getMt_name());
		PopWindowUtils.PopChooseEntity messageDetailEntity3 = pop.new PopChooseEntity("pop_personnel", person_str.toString());
		mData1.add(messageDetailEntity);
		mData1.add(messageDetailEntity1);
		mData1.add(messageDetailEntity2);
		mData1.add(messageDetailEntity3);
		PopWindowUtils.showTitlePop(parent, this, mData1, null);
	}

	// 检查议程文件
	private void checkAgendaFile() {
		// With no meeting or no agendas this shows a toast. A single agenda downloads at once;
		// several open a bottom chooser, with an icon picked by file name.
		if (mMeeting == null || mMeeting.getAgendas() == null || mMeeting.getAgendas().isEmpty()) {
			Toast.makeText(mActivity, R.string.meeting_no_agenda, Toast.LENGTH_LONG).show();
			return;
		}
		if (mMeeting.getAgendas().size() == 1) {
			MeetingFile meetingFile = mMeeting.getAgendas().get(0);
			downloadAgendaFile(meetingFile);
		} else {
			List<PopWindowUtils.PopChooseEntity> mData2 = new ArrayList<>();
			PopWindowUtils popWindowUtils = new PopWindowUtils();
			for (MeetingFile mFile : mMeeting.getAgendas()) {
				// The chooser entry takes a resource entry name, so the icon's resource id is
				// turned back into its name.
				PopWindowUtils.PopChooseEntity messageDetailEntity = popWindowUtils.new PopChooseEntity(
						getResources().getResourceEntryName(UiUtil.getFileBigIcon(mFile.getFile_name())),
						mFile.getFile_name());
				mData2.add(messageDetailEntity);
			}
			PopWindowUtils.showBottomPop(mLay_all, this, mData2, new PopWindowUtils.PopListener() {
				@Override
				public void onChose(int pos) {
					// Checks the chosen position against the meeting's agenda list before indexing
					// it.
					if (pos < 0 || pos >= mMeeting.getAgendas().size()) {
						return;
					}
					downloadAgendaFile(mMeeting.getAgendas().get(pos));
				}
			});
		}
	}

	private void downloadAgendaFile(MeetingFile meetingFile) {
		// The file is saved under the file id plus the original name's extension, in the meeting/
		// folder plus the meeting id, and it is opened after download.
		FileDownLoadHelper mHelper = new FileDownLoadHelper(mActivity, FileDownLoadHelper.DownType.WOA,
				FileDownLoadHelper.makeWOAParams(meetingFile.getFile_id())
				, FileUtil.getEllipsisFileName(meetingFile.getFile_id() + FileUtil.getFileExt(
				meetingFile.getFile_name())), "meeting/" + mMeeting.getId());
		mHelper.setIsOpenFile(true);
		mHelper.setIsReqPer(true);
		mHelper.setIsCanBackFor(false);
		mHelper.setIsDownForever(true);
		mHelper.start();
	}

}
