/*
 * Fills one page of the detail screen with rows built from a list that the host Activity received
 * in its launch Intent. Which list is used depends on the PageState set through setmPageState
 * before the fragment is shown: the "processtrack" extra for the track page, the "detailcase"
 * extra for the details page. initData inflates one row per list item and appends it to the
 * ll_layout container inside mMainView. Each row gets a background chosen by its position, so the
 * rows together look like one card with rounded outer corners. If the state is null or the extra
 * is absent, the container stays empty.
 */
package cn.belsavan.mobileoffice_cn.ui.oahistory;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseFragment;
import cn.belsavan.mobileoffice_cn.entity.OAHistoryDetailCase;
import cn.belsavan.mobileoffice_cn.entity.OAHistoryProcessTrack;

import java.util.ArrayList;

/**
 * 同步办公模块已办件详情
 */
public class OaHistoryProcessDetailFragment extends BaseFragment{

	/**
	 * This is set only through setmPageState; when it is null, initData builds no rows.
	 */
	private PageState mPageState;

	public OaHistoryProcessDetailFragment setmPageState(PageState state) {
		this.mPageState = state;
		return this;
	}

	@Override
	public void initData() {
		// The inflater comes from the host Activity, so getActivity() must not be null when
		// initData runs.
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (mPageState!=null){
			switch (mPageState){
				case ProcessTrack:
					initProcessTrack(inflater);
					break;
				case Detailcase:
					initDetailCase(inflater);
					break;
			}
		}
	}

	private void initProcessTrack(LayoutInflater inflater) {
		// The extra is read from the Activity's Intent, not from fragment arguments, so both pages
		// read the same Intent under different keys.
		ArrayList<OAHistoryProcessTrack> list = (ArrayList<OAHistoryProcessTrack>) getActivity().getIntent().getSerializableExtra("processtrack");

		if (list==null)return;

		LinearLayout rootLinearLayout = (LinearLayout) mMainView.findViewById(R.id.ll_layout);

		int size=list.size();
		for (int i = 0; i < size; i++) {
			OAHistoryProcessTrack oahpt=list.get(i);
			// Passing the container with attachToRoot false applies its layout parameters to the
			// row without attaching it; addView below attaches it.
			LinearLayout itemLL = (LinearLayout) inflater.inflate(R.layout.process_details_iteml_layout, rootLinearLayout, false);

			// The corners depend on the position. A single row gets both top and bottom corners.
			// With three rows, row 0 gets top corners, row 1 no corners, and row 2 (size-1) bottom
			// corners.
			if (size==1) {
				itemLL.setBackgroundResource(R.drawable.shape_bottom_top_corner_line);
			}else if (i==0){
				itemLL.setBackgroundResource(R.drawable.shape_top_corner_no_bottom_line);
			}else if(i==size-1){
				itemLL.setBackgroundResource(R.drawable.shape_bottom_corner_no_top_line);
			}else {
				itemLL.setBackgroundResource(R.drawable.shape_no_corner_without_bottom);
			}

			((TextView)itemLL.findViewById(R.id.buzhou)).setText("第"+(i+1)+"步");
			((TextView)itemLL.findViewById(R.id.process_jssj02)).setText(oahpt.getCdate());
			((TextView)itemLL.findViewById(R.id.process_jbsj02)).setText(oahpt.getUdate());
			((TextView)itemLL.findViewById(R.id.process_dw02)).setText(oahpt.getRecv_dept_name());
			((TextView)itemLL.findViewById(R.id.process_clr02)).setText(oahpt.getDone_uname());
			((TextView)itemLL.findViewById(R.id.process_dqcz02)).setText(oahpt.getStrState());

			// Rows are appended in list order, so the first list item is shown at the top.
			rootLinearLayout.addView(itemLL);
		}
	}

	private void initDetailCase(LayoutInflater inflater) {
		ArrayList<OAHistoryDetailCase> list = (ArrayList<OAHistoryDetailCase>) getActivity().getIntent().getSerializableExtra("detailcase");

		if (list==null)return;

		LinearLayout rootLinearLayout= (LinearLayout) mMainView.findViewById(R.id.ll_layout);

		int size=list.size();
		for (int i = 0; i < size; i++) {
			OAHistoryDetailCase oahdc=list.get(i);
			// Uses the same corner rule as the track rows, but a different row layout with fields
			// for node name, handler, state, opinion and time.
			LinearLayout itemLL = (LinearLayout) inflater.inflate(R.layout.process_details_item_layout, rootLinearLayout, false);

			if (size==1) {
				itemLL.setBackgroundResource(R.drawable.shape_bottom_top_corner_line);
			}else if (i==0){
				itemLL.setBackgroundResource(R.drawable.shape_top_corner_no_bottom_line);
			}else if(i==size-1){
				itemLL.setBackgroundResource(R.drawable.shape_bottom_corner_no_top_line);
			}else {
				itemLL.setBackgroundResource(R.drawable.shape_no_corner_without_bottom);
			}

			((TextView)itemLL.findViewById(R.id.process_bz)).setText("步骤"+(i+1)+":");
			((TextView)itemLL.findViewById(R.id.process_bz1)).setText(oahdc.getCur_node_name());
			((TextView)itemLL.findViewById(R.id.process_blr01)).setText(oahdc.getDone_uname());
			((TextView)itemLL.findViewById(R.id.process_blzt01)).setText(oahdc.getStrState());
			((TextView)itemLL.findViewById(R.id.process_blyj01)).setText(oahdc.getOpinion());
			((TextView)itemLL.findViewById(R.id.process_time01)).setText(oahdc.getUdate());

			rootLinearLayout.addView(itemLL);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.layout_linearlayout;
	}

	public enum PageState {
		//流程跟踪
		ProcessTrack,
		//办理详情
		Detailcase
	}

}
