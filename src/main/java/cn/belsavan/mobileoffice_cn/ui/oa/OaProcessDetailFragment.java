/*
 * Renders a workflow's steps as a vertical list of cards inside the fragment's root layout. The
 * mode set through setmPageState decides what initData draws; only Detailcase draws anything,
 * using an OAWorkCtrl list from the host activity's intent. Entries of node type -3 are nested
 * under the earlier main step whose id equals their pid, behind a show/hide toggle, while every
 * other entry becomes a numbered main step. A separate path numbers CapitalProcess records and
 * gives each card a corner shape by its position.
 */
package cn.belsavan.mobileoffice_cn.ui.oa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseFragment;
import cn.belsavan.mobileoffice_cn.entity.CapitalProcess;
import cn.belsavan.mobileoffice_cn.entity.OAWorkCtrl;
import cn.belsavan.mobileoffice_cn.utils.DataFormater;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程
 */
public class OaProcessDetailFragment extends BaseFragment {

    /**
     * Detailcase draws the approval steps; CapitalProcess falls to the default branch in initData
     * and draws nothing.
     */
    public enum PageState {
        Detailcase, CapitalProcess
    }

    private LinearLayout mMainmyProcess;

    private ArrayList<CapitalProcess> mCapitalProcesses;

    private PageState mPageState;

    @Override
    public int getLayoutId() {
        return R.layout.layout_linearlayout;
    }

    /**
     * Returns this for chaining. It must be called before initData runs, because a null state
     * leaves the page empty.
     */
    public OaProcessDetailFragment setmPageState(PageState pageState) {
        this.mPageState = pageState;
        return this;
    }

    @Override
    public void initData() {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mPageState != null) {

            switch (mPageState) {
                case Detailcase:
                    initDetailCase(inflater);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 审批流程
     *
     * @param inflater
     */
    private void initDetailCase(LayoutInflater inflater) {
        // A missing extra leaves the layout empty.
        ArrayList<OAWorkCtrl> console = (ArrayList<OAWorkCtrl>) getActivity().getIntent().getSerializableExtra("detailcase");
        if (console == null) {
            return;
        }
        LinearLayout ll_layout = (LinearLayout) mMainView.findViewById(R.id.ll_layout);
        int size = console.size();
        List<LinearLayout> nbyblayouts = new ArrayList<>();
        // i indexes every entry, nested ones included, while stepNum counts only main steps. So
        // the first and last card shapes are chosen by i, but the "step N" labels skip
        // sub-entries. Example: [A, B(type -3, pid = A's id), C] gives step 1 A with B nested,
        // then step 2 C.
        for (int i = 0, stepNum = 0; i < size; i++) {
            OAWorkCtrl ctrl = console.get(i);
            if (-3 == ctrl.getCur_node_ntype()) {
                // A -3 entry that comes before any main step has nothing to attach to and is
                // skipped.
                if (nbyblayouts.isEmpty())
                    continue;
                for (LinearLayout lay : nbyblayouts) {
                    // Only the first main card whose ctrl id matches the pid receives the
                    // sub-entry; if none matches, the sub-entry is dropped.
                    if (((OAWorkCtrl) lay.getTag()).getId() != ctrl.getPid())
                        continue;
                    LinearLayout lays = (LinearLayout) lay.findViewById(R.id.lay_nbyb);
                    LinearLayout nbyblay = (LinearLayout) inflater.inflate(R.layout.process_details_all_item_layout, lays, false);
                    // Nested cards use a plain cornerless shape and an empty step label.
                    nbyblay.setBackgroundResource(R.drawable.shape_no_corner);
                    ((TextView) nbyblay.findViewById(R.id.process_bz)).setText("");
                    ((TextView) nbyblay.findViewById(R.id.process_bz1)).setText(ctrl.getNode_name());
                    ((TextView) nbyblay.findViewById(R.id.process_blr01)).setText(ctrl.getDone_uname());
                    ((TextView) nbyblay.findViewById(R.id.process_blbm01)).setText(ctrl.getDept_name());
                    ((TextView) nbyblay.findViewById(R.id.process_cdate01)).setText(ctrl.getCdate());
                    ((TextView) nbyblay.findViewById(R.id.process_time01)).setText(ctrl.getUdate());
                    ((TextView) nbyblay.findViewById(R.id.process_blzt01)).setText(ctrl.getStrState());
                    ((TextView) nbyblay.findViewById(R.id.process_blyj01)).setText(ctrl.getOpinion());
                    lays.addView(nbyblay);

                    final TextView tv_show = (TextView) lay.findViewById(R.id.tv_show);
                    tv_show.setText(R.string.proc_opennbyb);
                    tv_show.setVisibility(View.VISIBLE);
                    // The nested list starts hidden, and the toggle swaps its visibility and the
                    // open/close text. The listener is set again for each sub-entry, each time
                    // with the same behaviour.
                    tv_show.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (lays.getVisibility() == View.VISIBLE) {
                                lays.setVisibility(View.GONE);
                                tv_show.setText(R.string.proc_opennbyb);
                            } else {
                                lays.setVisibility(View.VISIBLE);
                                tv_show.setText(R.string.proc_closenbyb);
                            }
                        }
                    });
                    break;
                }
                // When the list ends on a sub-entry, no main card received the end shape by index,
                // so it is set here. For [A, B(-3)], A first gets the top-only shape at i 0, then
                // the fully rounded shape here because it is the only main card.
                if (i == (size - 1)&&!nbyblayouts.isEmpty()) {
                    nbyblayouts.get(nbyblayouts.size() - 1).setBackgroundResource(nbyblayouts.size() == 1
                            ? R.drawable.shape_bottom_top_corner_line : R.drawable.shape_bottom_corner_no_top_line);
                }
                continue;
            }
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.process_details_all_item_layout, ll_layout, false);
            // The shape follows the position in the whole list, and size counts nested entries
            // too.
            if (size == 1) {
                linearLayout.setBackgroundResource(R.drawable.shape_bottom_top_corner_line);
            } else if (i == 0) {
                linearLayout.setBackgroundResource(R.drawable.shape_top_corner_no_bottom_line);
            } else if (i == (size - 1)) {
                linearLayout.setBackgroundResource(R.drawable.shape_bottom_corner_no_top_line);
            } else {
                linearLayout.setBackgroundResource(R.drawable.shape_no_corner_without_bottom);
            }
            stepNum++;
            ((TextView) linearLayout.findViewById(R.id.process_bz)).setText("步骤" + stepNum + ":");
            ((TextView) linearLayout.findViewById(R.id.process_bz1)).setText(ctrl.getNode_name());
            ((TextView) linearLayout.findViewById(R.id.process_blr01)).setText(ctrl.getDone_uname());
            ((TextView) linearLayout.findViewById(R.id.process_blbm01)).setText(ctrl.getDept_name());
            ((TextView) linearLayout.findViewById(R.id.process_cdate01)).setText(ctrl.getCdate());
            ((TextView) linearLayout.findViewById(R.id.process_time01)).setText(ctrl.getUdate());
            ((TextView) linearLayout.findViewById(R.id.process_blzt01)).setText(ctrl.getStrState());
            ((TextView) linearLayout.findViewById(R.id.process_blyj01)).setText(ctrl.getOpinion());
            // The ctrl stored in the tag is how later -3 entries find their parent card.
            linearLayout.setTag(ctrl);
            ((LinearLayout) linearLayout.findViewById(R.id.lay_nbyb)).setVisibility(View.GONE);
            ((TextView) linearLayout.findViewById(R.id.tv_show)).setVisibility(View.GONE);
            ll_layout.addView(linearLayout);
            nbyblayouts.add(linearLayout);
        }
    }

    /**
     * 资金流程
     */
    private void initProcess(LayoutInflater inflater, ArrayList<CapitalProcess> capitalProcesses) {
        // Numbers cards from 1 and flags the first and last; three records give steps 1 to 3 with
        // top, middle and bottom shapes.
        for (int i = 0; i < capitalProcesses.size(); i++) {
            boolean isFirst;
            boolean isLast;
            isFirst = (i == 0);
            isLast = (i == capitalProcesses.size() - 1);
            addProcessLayout(inflater, i + 1, capitalProcesses.get(i), isFirst, isLast);
        }
    }

    /**
     * Inflates one capital-process card, fills its text fields (the amount is formatted by
     * DataFormater and followed by the monetary unit), picks its shape, then appends it.
     */
    private void addProcessLayout(LayoutInflater inflater, int step, CapitalProcess process, boolean isFirst, boolean isLast) {
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.item_capitalprocess, mMainmyProcess, false);

        //设置数据
        ((TextView) linearLayout.findViewById(R.id.tv_step)).setText("第" + step + "步");
        ((TextView) linearLayout.findViewById(R.id.process_people)).setText(process.getPeople());
        ((TextView) linearLayout.findViewById(R.id.process_time)).setText(process.getTime());
        ((TextView) linearLayout.findViewById(R.id.process_money)).setText(DataFormater.getMoneyFormat(process.getMoney()) + getResources().getString(R.string
                .monetary_unit));
        ((TextView) linearLayout.findViewById(R.id.process_name)).setText(process.getProcessName());
        ((TextView) linearLayout.findViewById(R.id.process_node)).setText(process.getNodeName());
        ((TextView) linearLayout.findViewById(R.id.process_step)).setText(process.getStepName());
        ((TextView) linearLayout.findViewById(R.id.process_opin)).setText(process.getOpinion());
        //设置背景
        setBackGroundForLayout(linearLayout, isFirst, isLast);
        mMainmyProcess.addView(linearLayout);
    }

    private void setBackGroundForLayout(View linearLayout, boolean isFirst, boolean isLast) {
        // A single record is both first and last, so it takes the fully rounded shape; this case
        // is checked first so the one-sided cases cannot catch it.
        if (isFirst && isLast) {
            //说明只有一条数据
            linearLayout.setBackgroundResource(R.drawable.shape_bottom_top_corner_line);
        } else if (isFirst) {
            //第一条数据
            linearLayout.setBackgroundResource(R.drawable.shape_top_corner_no_bottom_line);
        } else if (isLast) {
            //最后一条数据
            linearLayout.setBackgroundResource(R.drawable.shape_bottom_corner_no_top_line);
        } else {
            //中间数据
            linearLayout.setBackgroundResource(R.drawable.shape_no_corner_without_bottom);
        }
    }
}
