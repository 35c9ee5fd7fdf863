/*
 * Shows one meeting part passed in from MeetingActivity, together with the files under it.
 * gotoThisPage puts the part and the whole meeting into a nested bundle, and initData reads them
 * back and calls initDataError if the intent, the bundle or either object is missing. A leaf part
 * lists its own files, matched by bill id equal to the part id. Otherwise its level-1 children
 * become collapsible rows, with their level-2 leaf children nested inside. Tapping a file
 * downloads and opens it the same way MeetingActivity does.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.entity.Meeting;
import cn.belsavan.mobileoffice_cn.entity.MeetingFile;
import cn.belsavan.mobileoffice_cn.entity.MeetingPart;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.network.file.FileDownLoadHelper;

import java.util.ArrayList;
import java.util.List;

public class MeetingPartActivity extends BaseActivity {

	private MeetingPart mPart;
	private Meeting mMeeting;

	/**
	 * Rows for level-1 children. The second pass in setPart reads the part stored in each row's
	 * tag to attach its level-2 leaves.
	 */
	private List<LinearLayout> mLay_2nd_part;

	private LinearLayout mLay_parts;

	//带Bundle参数的跳转
	public static void gotoThisPage(Activity activity, MeetingPart part, Meeting meeting) {
		// Both objects are put as Serializable under "part" and "meeting", inside a bundle stored
		// as the "data" extra that initData reads.
		Intent intent = new Intent(activity, MeetingPartActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("part", part);
		bundle.putSerializable("meeting", meeting);
		intent.putExtra("data", bundle);
		activity.startActivity(intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_meeting_part;
	}

	@Override
	protected boolean initData() {
		// The list is created before validation, so it exists even when initData returns false.
		mLay_2nd_part = new ArrayList<>();
		Intent intent = getIntent();
		if(intent == null) {
			initDataError(true);
			return false;
		}
		Bundle bundle = intent.getBundleExtra("data");
		if(bundle == null) {
			initDataError(true);
			return false;
		}
		mPart = (MeetingPart) bundle.getSerializable("part");
		mMeeting = (Meeting) bundle.getSerializable("meeting");
		// initViews and setPart dereference both objects without checks, so both must be present
		// here.
		if(mPart == null || mMeeting == null ) {
			initDataError(true);
			return false;
		}
		return true;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		UiUtil.bindBack(mActivity, R.id.back);

		UiUtil.setTextView(this, R.id.title_text, mPart.getName());

		mLay_parts = (LinearLayout) findViewById(R.id.lay_parts);
		setPart();
	}

	// 叶子节点直接列出文件；否则列出一级子节点，并在其下挂二级叶子节点
	private void setPart() {
		// Clearing first lets setPart rebuild without duplicate rows.
		mLay_parts.removeAllViews();
		LayoutInflater mLayoutInflater = LayoutInflater.from(mActivity);
		if (mPart.getIs_leaf() == 1) {
			for (MeetingFile mFile : mMeeting.getFiles()) {
				if (mFile.getBill_id().equals(mPart.getId())) {
					addFileLay(mLayoutInflater, mLay_parts, mFile);
				}
			}
		} else {
			mLay_2nd_part.clear();
			// This loop variable shadows the field. this.mPart is the part being shown.
			for (MeetingPart mPart : mMeeting.getParts()) {
				if (mPart.getLevel_num() == 1) {
					if (mPart.getPid().equals(this.mPart.getId())) {
						LinearLayout mLay_2nd_level = addPartLay(mLayoutInflater, mLay_parts, mPart);
						mLay_2nd_part.add(mLay_2nd_level);
					}
				}
			}
			if (mLay_2nd_part.isEmpty()) {
				return;
			}
			// Second pass: each level-1 row scans every part. Only leaf parts at level 2 whose pid
			// matches the row's part are added; non-leaf level-2 parts are skipped.
			for (LinearLayout mLay_2nd_level : mLay_2nd_part) {
				MeetingPart mPart2 = (MeetingPart) mLay_2nd_level.getTag();
				for (MeetingPart mPart : mMeeting.getParts()) {
					if (mPart.getIs_leaf() == 1 && mPart.getLevel_num() == 2) {
						if (mPart.getPid().equals(mPart2.getId())) {
							addPartLay(mLayoutInflater, mLay_2nd_level, mPart);
						}
					}
				}
			}
		}
	}

	/**
	 * Inflates one part row, stores the part in its tag and starts it expanded with the arrow at
	 * 90. Leaf parts get their files. A level-1 row is appended to the container; a level-2 row
	 * goes into the lay_part_child found inside the container. For any other level the row is
	 * built but not attached, although its layout is still returned.
	 */
	private LinearLayout addPartLay(LayoutInflater mLayoutInflater, LinearLayout mLay_parts, MeetingPart mPart) {
		View item = mLayoutInflater.inflate(R.layout.item_meeting_part_level, mLay_parts, false);
		final LinearLayout mLay_part_level = (LinearLayout) item.findViewById(R.id.lay_part_level);
		mLay_part_level.setTag(mPart);
		LinearLayout mLay_space = (LinearLayout) item.findViewById(R.id.lay_space);
		final ImageView img_arrow = (ImageView) item.findViewById(R.id.img_arrow);
		TextView tv_part_title = (TextView) item.findViewById(R.id.tv_part_title);
		TextView tv_per_name = (TextView) item.findViewById(R.id.tv_per_name);
		final LinearLayout lay_part_file = (LinearLayout) item.findViewById(R.id.lay_part_file);
		final LinearLayout lay_part_child = (LinearLayout) item.findViewById(R.id.lay_part_child);
		{
			img_arrow.setRotation(90);
			tv_part_title.setText(mPart.getName());
			if (mPart.getIs_leaf() == 1) {
				String per_name = mPart.getPer_name();
				tv_per_name.setText(per_name);
				for (MeetingFile mFile : mMeeting.getFiles()) {
					if (mFile.getBill_id().equals(mPart.getId())) {
						addFileLay(mLayoutInflater, lay_part_file, mFile);
					}
				}
			}
			mLay_part_level.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The arrow's rotation serves as the expanded state: 90 means expanded and 0
					// collapsed. Each tap shows or hides the files and the child rows together.
					if (img_arrow.getRotation() == 90) {
						img_arrow.setRotation(0);
						lay_part_file.setVisibility(View.GONE);
						lay_part_child.setVisibility(View.GONE);
					} else {
						img_arrow.setRotation(90);
						lay_part_file.setVisibility(View.VISIBLE);
						lay_part_child.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		if (mPart.getLevel_num() == 1) {
			mLay_space.setVisibility(View.GONE);
			mLay_parts.addView(item);
		} else if (mPart.getLevel_num() == 2) {
			mLay_space.setVisibility(View.VISIBLE);
			LinearLayout parent_part_child = (LinearLayout) mLay_parts.findViewById(R.id.lay_part_child);
			parent_part_child.addView(item);
		}
		return mLay_part_level;
	}

	private void addFileLay(LayoutInflater mLayoutInflater, LinearLayout ll, final MeetingFile mFile) {
		View item = mLayoutInflater.inflate(R.layout.item_meeting_part_file, ll, false);
		final LinearLayout lay_part_file = (LinearLayout) item.findViewById(R.id.lay_part_file);
		lay_part_file.setTag(mFile);
		ImageView mImg_file = (ImageView) item.findViewById(R.id.img_file);
		TextView mTv_name = (TextView) item.findViewById(R.id.tv_file_name);
		TextView mTv_size = (TextView) item.findViewById(R.id.tv_file_size);
		{
			// The icon is chosen by file name.
			mImg_file.setImageResource(UiUtil.getFileBigIcon(mFile.getFile_name()));
			mTv_name.setText(mFile.getFile_name());

			// The byte size is split into a unit and a value in that unit. The double is
			// concatenated directly, so its default Java form is shown, for example 2.0 rather
			// than 2.
			long size = mFile.getFilesize();
			String sizeType = FileUtil.getFileUnit(size);
			double sizeValue = FileUtil.calcFileSizeByUnit(size, sizeType);
			mTv_size.setText(sizeValue + sizeType);

			lay_part_file.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Same download setup as MeetingActivity's agenda files. It saves under
					// meeting/ plus the meeting id, which that activity's onDestroy clears.
					FileDownLoadHelper mHelper = new FileDownLoadHelper(mActivity, FileDownLoadHelper.DownType.WOA,
							FileDownLoadHelper.makeWOAParams(mFile.getFile_id())
							, FileUtil.getEllipsisFileName(mFile.getFile_id() + FileUtil.getFileExt(
							mFile.getFile_name())), "meeting/" + mMeeting.getId());
					mHelper.setIsOpenFile(true);
					mHelper.setIsReqPer(true);
					mHelper.setIsCanBackFor(false);
					mHelper.setIsDownForever(true);
					mHelper.start();
				}
			});

		}
		ll.addView(item);
	}

}
