/*
 * Builds a project search form at runtime inside a LinearLayout and returns the chosen filters to
 * the activity that started it. The form has two rows that open CapitalEleListActivity to pick a
 * department or budget unit, two text inputs, two three-way radio groups and a submit button.
 * Public static fields remember the last submitted values: initViews reads them to prefill the
 * rows, onActivityResult updates the department and budget ones, and returnIntent writes the rest
 * before handing them back through setResult. clearData puts every static back to its initial
 * default and also clears CapitalEleListActivity.CHECKED.
 */
package cn.belsavan.capital;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.ui.adapter.MySpinnerAdapter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 动态添加界面
 */
public class CapitalSearchInfoActivity extends BaseActivity {
    /**
     * Type codes for addLayout; each selects which row layout is inflated and which widget comes
     * back to the caller.
     */
    private final int IntentData = 0;// 页面需要跳转
    private final int InputData = 1;// 输入框
    private final int SelectData = 2;// 选择框
    private final int DownData = 3;// 下拉框
    /**
     * Year labels offered by the year dialog and the year popup; a selected entry is shown with a
     * year suffix appended.
     */
    private ArrayList<String> mYears = new ArrayList<>();

    private PopupWindow mPopupWindow;
    private RadioGroup mRg_finish;
    private RadioGroup mRg_end;
    private EditText mProjectName;
    private EditText mProjectCode;
    private TextView mDepart;
    private TextView mBudgetuint;
    /**
     * Static, so the values outlive this activity instance and prefill the form when it is opened
     * again. Only returnIntent, onActivityResult and clearData change them. The *_Code fields hold
     * the "elesql" extra from the picker, and the *_Name fields hold the text shown in the row.
     */
    public static String Depart_Code = "";
    public static String Depart_Name = "";
    public static String Project_Code = "";
    public static String Project_Name = "";
    public static String Budgetuint_Code = "";
    public static String Budgetuint_Name = "";
    /**
     * String forms of 0, 1 or 2, parsed in addLayout: 0 checks state_null, 1 checks state_select
     * and 2 checks state_default ("不选择"). The default "2" therefore starts with no filter
     * selected.
     */
    public static String FinishState = "2";
    public static String EndState = "2";

    /**
     * Every row, divider and the submit button is appended to this container in call order, so it
     * must be looked up before any addLayout or addLine call.
     */
    LinearLayout ll_searchlayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_search;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) (findViewById(R.id.title_text))).setText(R.string.search);
        ll_searchlayout = (LinearLayout) findViewById(R.id.ll_searchlayout);
        // Each helper appends to the end of ll_searchlayout, so the order of these calls is the
        // on-screen order of the rows. A name that is still empty shows as "全部".
        mDepart = (TextView) addLayout(IntentData, "业务处室", Depart_Name);
        addLine();
        mBudgetuint = (TextView) addLayout(IntentData, "预算单位", Budgetuint_Name);
        addLine();
        mProjectName = (EditText) addLayout(InputData, "项目名称", Project_Name);
        // addLayout returns null only from its default branch, so this check only matters if the
        // type code changes.
        if (mProjectName != null) {
            mProjectName.setLines(1);
        }
        addLine();
        mProjectCode = (EditText) addLayout(InputData, "项目编号", Project_Code);
        if (mProjectCode != null) {
            // Restricts the soft keyboard to digits for the project number.
            mProjectCode.setInputType(InputType.TYPE_CLASS_NUMBER);
            mProjectCode.setLines(1);
        }
        addLine();
        // The stored state string goes through Integer.parseInt in addLayout, so it must stay
        // numeric. In this class it is only ever set to "0", "1" or "2".
        mRg_finish = (RadioGroup) addLayout(SelectData, "结束状态", FinishState);
        addLine();
        mRg_end = (RadioGroup) addLayout(SelectData, "结项状态", EndState);
        addOkView();
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    public void initListener() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 添加水平线
     */
    private void addLine() {
        LayoutInflater view = LayoutInflater.from(this);
        // Passing true attaches the inflated divider straight to the container, so nothing has to
        // be returned or added here.
        view.inflate(R.layout.layout_line, ll_searchlayout, true);
    }

    /**
     * 根据数据添加view视图
     */
    private View addLayout(int type, final String hint, String value) {
        switch (type) {
            case InputData:
                LayoutInflater inflater_text = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                // Inflated with attachToRoot false so the row gets the container's layout params
                // but can be configured before the explicit addView.
                View textView = inflater_text.inflate(R.layout.dynsearch_text, ll_searchlayout, false);
                textView.setFocusable(true);
                textView.setFocusableInTouchMode(true);
                ((TextView) textView.findViewById(R.id.tv_name)).setText(hint);
                final EditText et_text = (EditText) textView.findViewById(R.id.et_text);
                et_text.setHint("请输入" + hint);
                // An empty value leaves the field blank, so the hint "请输入" plus the label shows
                // instead.
                if (!TextUtils.isEmpty(value)) {
                    et_text.setText(value);
                }
                et_text.setTextColor(getResources().getColor(R.color.dark_text));
                ll_searchlayout.addView(textView);
                return et_text;
            case DownData:
                LayoutInflater inflater_taps = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                final View view = inflater_taps.inflate(R.layout.dynsearch_ele, ll_searchlayout, false);
                ((TextView) (view.findViewById(R.id.tv_name))).setText(hint);
                view.findViewById(R.id.iv_img).setBackgroundResource(R.mipmap.tree_ex);
                final TextView tv_down = (TextView) view.findViewById(R.id.tv_text);
                if (!TextUtils.isEmpty(value)) {
                    tv_down.setText(value);
                } else {
                    // With no stored value, the year row shows the current calendar year followed
                    // by "年".
                    tv_down.setText(Calendar.getInstance().get(Calendar.YEAR) + "年");
                }
                tv_down.setMinWidth((int) getResources().getDimension(R.dimen.pop_width));
                view.findViewById(R.id.ll_ele).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int i = 0;
                        // The list is copied into an array because the dialog's setItems takes an
                        // array of items.
                        String[] yearList = new String[mYears.size()];
                        for (i = 0; i < mYears.size(); i++) {
                            yearList[i] = mYears.get(i);
                        }
                        new AlertDialog.Builder(CapitalSearchInfoActivity.this)
                                .setTitle(R.string.please_year)//设置对话框标题
                                .setItems(yearList, new DialogInterface.OnClickListener() {//设置显示的内容
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // which is the tapped position in yearList, and that array
                                        // was copied from mYears in the same order, so the index
                                        // lines up.
                                        tv_down.setText(mYears.get(which)+"年");
                                        dialog.dismiss();
                                    }
                                })
                                .create()
                                .show();
                    }
                });
                ll_searchlayout.addView(view);
                return tv_down;
            case SelectData:
                LayoutInflater inflateSelect = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                final View select = inflateSelect.inflate(R.layout.dynsearch_search, ll_searchlayout, false);
                ((TextView) (select.findViewById(R.id.tv_name))).setText(hint);
                ((RadioButton) select.findViewById(R.id.state_default)).setText("不选择");
                // Button captions depend on the exact label text. Any other label keeps the
                // captions from the layout, apart from the default button, which is always "不选择".
                if ("结束状态".equals(hint)) {
                    ((RadioButton) select.findViewById(R.id.state_select)).setText("已结束");
                    ((RadioButton) select.findViewById(R.id.state_null)).setText("未结束");
                } else if ("结项状态".equals(hint)) {
                    ((RadioButton) select.findViewById(R.id.state_select)).setText("已结项");
                    ((RadioButton) select.findViewById(R.id.state_null)).setText("未结项");
                }
                // Checks the button matching the stored code and darkens its text. A number other
                // than 0–2 leaves every button unchecked, and non-numeric text throws
                // NumberFormatException.
                switch (Integer.parseInt(value)) {
                    case 0:
                        RadioButton rb0 = (RadioButton) select.findViewById(R.id.state_null);
                        rb0.setChecked(true);
                        rb0.setTextColor(getResources().getColor(R.color.black_text));
                        break;
                    case 1:
                        RadioButton rb1 = (RadioButton) select.findViewById(R.id.state_select);
                        rb1.setChecked(true);
                        rb1.setTextColor(getResources().getColor(R.color.black_text));
                        break;
                    case 2:
                        RadioButton rb2 = (RadioButton) select.findViewById(R.id.state_default);
                        rb2.setChecked(true);
                        rb2.setTextColor(getResources().getColor(R.color.black_text));
                        break;
                }
                RadioGroup rg = (RadioGroup) select.findViewById(R.id.rg_sreach);
                rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        ((RadioButton) select.findViewById(R.id.state_select)).setTextColor(getResources().getColor(R.color.dark_text));
                        ((RadioButton) select.findViewById(R.id.state_null)).setTextColor(getResources().getColor(R.color.dark_text));
                        ((RadioButton) select.findViewById(R.id.state_default)).setTextColor(getResources().getColor(R.color.dark_text));
                        ((RadioButton) select.findViewById(checkedId)).setTextColor(getResources().getColor(R.color.black_text));
                    }
                });
                ll_searchlayout.addView(select);
                return rg;
            case IntentData:
                LayoutInflater inflaterIntent = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                final View viewIntent = inflaterIntent.inflate(R.layout.dynsearch_ele, ll_searchlayout, false);
                ((TextView) (viewIntent.findViewById(R.id.tv_name))).setText(hint);
                TextView tv_element = (TextView) viewIntent.findViewById(R.id.tv_text);
                if (TextUtils.isEmpty(value)) {
                    tv_element.setText("全部");
                } else {
                    tv_element.setText(value);
                }
                // Request code 1 means department and 2 means budget unit, and onActivityResult
                // uses it to route the result. Any other label keeps code 0, which
                // onActivityResult ignores. The table_name extra tells the list screen which
                // element table to show.
                viewIntent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CapitalSearchInfoActivity.this, CapitalEleListActivity.class);
                        int requestCode = 0;
                        if ("业务处室".equals(hint)) {
                            requestCode = 1;
                            intent.putExtra("table_name", "ELE_MOF_DEP");
                        } else if ("预算单位".equals(hint)) {
                            requestCode = 2;
                            intent.putExtra("table_name", "ELE_AGENCY");
                        }
                        startActivityForResult(intent, requestCode);
                    }
                });
                ll_searchlayout.addView(viewIntent);
                return tv_element;
            default:
                return null;
        }
    }

    /**
     * Added after every other row, so the submit button sits at the bottom of the form.
     */
    private void addOkView() {
        LayoutInflater view = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view_ok = view.inflate(R.layout.dynsearch_ok, ll_searchlayout, false);
        TextView tv_ok = (TextView) view_ok.findViewById(R.id.tv_ok);
        tv_ok.setText("提交");
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnIntent();
            }
        });
        ll_searchlayout.addView(view_ok);
    }

    /**
     * 弹出年的popupwindow
     */
    public void showSpinnerPopWindow(View view, View view1, View view2) {
        View customView = View.inflate(this, R.layout.pop_spinnerlist, null);
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        int[] location2 = new int[2];
        view2.getLocationOnScreen(location2);
        ListView lv = (ListView) customView.findViewById(R.id.lv_pop);
        lv.setAdapter(new MySpinnerAdapter(mYears, getBaseContext()));
        //测量弹出内容
        customView.measure(0, 0);
        int i = (int) getResources().getDimension(R.dimen.pop_width);
        mPopupWindow = new PopupWindow(customView,
                i
                , ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background gives the popup a drawable without any visible frame.
        mPopupWindow.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
        //点击外部消失
        mPopupWindow.setOutsideTouchable(true);
        //获得焦点
        mPopupWindow.setFocusable(true);
        //设置位置(x,y)
        mPopupWindow.showAtLocation(view1, Gravity.NO_GRAVITY, location2[0] - i, location[1] + view.getHeight());
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               ((TextView) view1).setText(mYears.get(position)+getResources().getString(R.string.year));
                mPopupWindow.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent keeps the previous selection and leaves the stored code unchanged.
        if (data == null)
            return;
        switch (requestCode) {
            case 1:
                // An empty name falls back to "全部", the same text addLayout shows when no name is
                // stored. The code is still copied from "elesql" whatever the name is.
                if (TextUtils.isEmpty(data.getStringExtra("elename"))) {
                    Depart_Name = "全部";
                    mDepart.setText("全部");
                } else {
                    mDepart.setText(data.getStringExtra("elename"));
                    Depart_Name = data.getStringExtra("elename");
                }
                Depart_Code = data.getStringExtra("elesql");
                break;
            case 2:
                if (TextUtils.isEmpty(data.getStringExtra("elename"))) {
                    Budgetuint_Name = "全部";
                    mBudgetuint.setText("全部");
                } else {
                    mBudgetuint.setText(data.getStringExtra("elename"));
                    Budgetuint_Name = data.getStringExtra("elename");
                }
                Budgetuint_Code = data.getStringExtra("elesql");
                break;
            default:
                break;
        }
    }

    private void returnIntent() {
        // The launching intent is reused to carry the result, so any extras it already had go back
        // to the caller along with the filters.
        Intent intent = getIntent();
        intent.putExtra("depart", Depart_Code);
        intent.putExtra("budget", Budgetuint_Code);
        // Depends on initViews having assigned mProjectName and mProjectCode. The typed text is
        // returned and also stored so it reappears next time.
        intent.putExtra("name", mProjectName.getText().toString());
        Project_Name = mProjectName.getText().toString();
        intent.putExtra("code", mProjectCode.getText().toString());
        Project_Code = mProjectCode.getText().toString();
        // Maps the checked button id back to the 0/1/2 code used by addLayout. If no button is
        // checked, 2 is sent but FinishState keeps its old value.
        switch (mRg_finish.getCheckedRadioButtonId()) {
            case R.id.state_default:
                intent.putExtra("finish", 2);
                FinishState = String.valueOf(2);
                break;
            case R.id.state_null:
                intent.putExtra("finish", 0);
                FinishState = String.valueOf(0);
                break;
            case R.id.state_select:
                intent.putExtra("finish", 1);
                FinishState = String.valueOf(1);
                break;
            default:
                intent.putExtra("finish", 2);
                break;
        }
        // Same mapping for the project-closing group. When nothing is checked, EndState is
        // likewise left unchanged.
        switch (mRg_end.getCheckedRadioButtonId()) {
            case R.id.state_default:
                intent.putExtra("end", 2);
                EndState = String.valueOf(2);
                break;
            case R.id.state_null:
                intent.putExtra("end", 0);
                EndState = String.valueOf(0);
                break;
            case R.id.state_select:
                intent.putExtra("end", 1);
                EndState = String.valueOf(1);
                break;
            default:
                intent.putExtra("end", 2);
                break;
        }
        // Only the submit button returns RESULT_OK. The back button finishes without setting a
        // result.
        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * Restores the same defaults as the field initializers and clears the picker's CHECKED
     * collection, so the next time the form opens it shows "全部" and "不选择" everywhere.
     */
    public static void clearData(){
        CapitalEleListActivity.CHECKED.clear();
        CapitalSearchInfoActivity.Depart_Code = "";
        CapitalSearchInfoActivity.Depart_Name = "";
        CapitalSearchInfoActivity.Budgetuint_Code = "";
        CapitalSearchInfoActivity.Budgetuint_Name = "";
        CapitalSearchInfoActivity.Project_Name = "";
        CapitalSearchInfoActivity.Project_Code = "";
        CapitalSearchInfoActivity.FinishState = "2";
        CapitalSearchInfoActivity.EndState = "2";
    }
}
