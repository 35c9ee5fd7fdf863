/*
 * Builds an Android request form at runtime: for each AskEle element, addViewByEle inflates the
 * matching row layout into the container passed to the constructor, wires its click handlers, and
 * stores the row on the element with setView. Choices made in dialogs (type list, date pickers,
 * radio buttons, image deletions) are written straight into the element objects. Text fields and
 * address rows are only read back from their views when checkLegality runs. User and picture
 * picking leave through startActivityForResult with the REQUEST_ codes; the host activity receives
 * the results and can pass them to getResultFromChooseUser, setChooseContent and
 * setPicDataChanged. Rows appear in the order the add calls are made, because each one is appended
 * to the end of the container.
 */
package cn.belsavan.vacation.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.OAUser;
import cn.belsavan.mobileoffice_cn.utils.DateTime;
import cn.belsavan.mobileoffice_cn.utils.DateUtils;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileoffice_cn.utils.TimePickerDialog;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileoffice_cn.utils.ViewCalc;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionListener;
import cn.belsavan.mobileoffice_cn.utils.permission.PermissionUtils;
import cn.belsavan.vacation.PeopleActivity;
import cn.belsavan.vacation.VacationTypeDetailActivity;
import cn.belsavan.vacation.adapter.VacationFileAdapter;
import cn.belsavan.vacation.askele.AskEle;
import cn.belsavan.vacation.askele.AskEleAddress;
import cn.belsavan.vacation.askele.AskEleCheck;
import cn.belsavan.vacation.askele.AskEleChooseDuration;
import cn.belsavan.vacation.askele.AskEleChoosePic;
import cn.belsavan.vacation.askele.AskEleChooseTime;
import cn.belsavan.vacation.askele.AskEleChooseType;
import cn.belsavan.vacation.askele.AskEleChooseUser;
import cn.belsavan.vacation.askele.AskEleEditMultiple;
import cn.belsavan.vacation.askele.AskEleEditSingle;
import cn.belsavan.vacation.askele.VacationFile;
import cn.belsavan.vacation.askele.VacationType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * @describe : 请假元素工具类
 */

public class AskEleUtils {

    /**
     * Top margin in dp, not pixels; every isSingle branch turns it into pixels with
     * ViewCalc.dip2px before setting it, so it scales with screen density.
     */
    private final static int Margin_10dp = 10;

    /**
     * Obtained once from the activity and used for every row; each inflate passes mFView or an
     * address container as parent with attachToRoot false, so layout params are resolved but
     * nothing is attached until addView is called explicitly.
     */
    private final LayoutInflater mLif;
    /**
     * Shared container that every add method appends its row to as its last step, so a row whose
     * setup threw an exception is never added.
     */
    private final ViewGroup mFView;
    /**
     * Used as the Context for dialogs, toasts, resources and dp conversion, and as the caller of
     * startActivityForResult, so results for both request codes come back to this activity.
     */
    private final Activity mActivity;

    /**
     * A chosen type whose code starts with this prefix shows the extra day row in
     * addChooseArrayEleView; the match is a prefix test, so any code beginning with these three
     * characters qualifies.
     */
    public final static String XIUJIA_CODE = "001";
    public final static String SHIJIA_CODE = "002";
    public final static String SHIJIA_END_CODE = "_0";

    /**
     * Request codes handed to startActivityForResult; the host's onActivityResult has to compare
     * against these same values to tell a user pick from a picture pick.
     */
    public final static int REQUEST_CHOOSE_USER = 10000;
    public final static int REQUEST_CHOOSE_PIC = 10001;

    /**
     * Called after a single date is picked, with the parsed Date and the exact text that was put
     * into the row.
     */
    public interface TimeChooseListener {
        void onChose(Date date, String text);
    }

    /**
     * Called with the row's duration TextView and the computed length once both ends of a range
     * are set; it is not called while either end is still missing.
     */
    public interface TimeDurationChange {
        void onChange(TextView durationView, double duration);
    }

    /**
     * Receives the index of the item tapped in the type dialog, which is also the index into the
     * element's waiting-type list.
     */
    public interface EleChooseArrayListener {
        void onChose(int position);
    }

    /**
     * Called by the send button only after checkLegality has passed for the whole element list.
     */
    public interface SendAskListener {
        void onSend();
    }

    /**
     * No views are created here; the instance only keeps the inflater, container and activity that
     * every later add call uses.
     */
    public AskEleUtils(Activity activity, ViewGroup fView) {
        mLif = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFView = fView;
        mActivity = activity;
    }

    /**
     * 根据元素加载view布局
     *
     * @param ele
     * @return
     */
    public boolean addViewByEle(AskEle ele) {
        // An element without a type counts as a failure, while an element whose type is set but
        // whose class does not match its case is skipped and still reports success.
        if (ele.getType() == null) return false;
        // Each case casts to its element class, builds the row, and stores the row on the element;
        // later lookups such as setChooseContent, getEditViewContent and setPicDataChanged depend
        // on that stored view.
        switch (ele.getType()) {
            case USER_CHOOSE: {
                if (ele instanceof AskEleChooseUser) {
                    AskEleChooseUser chooseUserEle = (AskEleChooseUser) ele;
                    View view = addChooseUserEleView(chooseUserEle, REQUEST_CHOOSE_USER);
                    // A null view means the builder caught an exception or, for the type list, had
                    // no items; the caller then learns of the failure through false.
                    if (view == null) return false;
                    chooseUserEle.setView(view);
                }
            }
            break;
            case TYPE_CHOOSE: {
                if (ele instanceof AskEleChooseType) {
                    AskEleChooseType chooseEle = (AskEleChooseType) ele;
                    View view = addChooseArrayEleView(chooseEle);
                    if (view == null) return false;
                    chooseEle.setView(view);
                }
            }
            break;
            case DURATION_CHOOSE: {
                if (ele instanceof AskEleChooseDuration) {
                    AskEleChooseDuration chooseTimeEle = (AskEleChooseDuration) ele;
                    View view = addChooseTimeDuration(chooseTimeEle);
                    if (view == null) return false;
                    chooseTimeEle.setView(view);
                }
            }
            break;
            case TIME_CHOOSE: {
                if (ele instanceof AskEleChooseTime) {
                    AskEleChooseTime chooseEle = (AskEleChooseTime) ele;
                    View view = addChooseTimeView(chooseEle);
                    if (view == null) return false;
                    chooseEle.setView(view);
                }
            }
            break;
            case EDIT_SINGLE_LINE: {
                if (ele instanceof AskEleEditSingle) {
                    AskEleEditSingle editEle = (AskEleEditSingle) ele;
                    View view = addEditSingleLineView(editEle);
                    if (view == null) return false;
                    editEle.setView(view);
                }
            }
            break;
            case EDIT_MULTIPLE: {
                if (ele instanceof AskEleEditMultiple) {
                    AskEleEditMultiple editEle = (AskEleEditMultiple) ele;
                    View view = addEditMultiple(editEle);
                    if (view == null) return false;
                    editEle.setView(view);
                }
            }
            break;
            case PIC_CHOOSE: {
                if (ele instanceof AskEleChoosePic) {
                    AskEleChoosePic chooseEle = (AskEleChoosePic) ele;
                    View view = addChoosePicView(chooseEle);
                    if (view == null) return false;
                    chooseEle.setView(view);
                }
            }
            break;
            case LOCAL_INPUT: {
                if (ele instanceof AskEleAddress) {
                    AskEleAddress addrEle = (AskEleAddress) ele;
                    View view = addAddrView(addrEle);
                    if (view == null) return false;
                    addrEle.setView(view);
                }
            }
            break;
            // Last case, so no break is needed; any type not listed here falls out of the switch
            // and still returns true.
            case CHECK_SINGLE: {
                if (ele instanceof AskEleCheck) {
                    AskEleCheck checkEle = (AskEleCheck) ele;
                    View view = addCheckSingleView(checkEle);
                    if (view == null) return false;
                    checkEle.setView(view);
                }
            }
        }
        return true;
    }

    /**
     * 添加发送请假的view
     *
     * @return
     */
    public View addSendAskView(final List<AskEle> ele, final SendAskListener listener, boolean initText) {
        // Unlike the other builders this row carries no element; it holds the button that
        // validates and submits the list it is given.
        View view = mLif.inflate(R.layout.askele_send_ask, mFView, false);
        try {
            TextView tv = (TextView) view.findViewById(R.id.sendAsk);
            // When initText is false the button keeps whatever text its layout defines.
            if (initText) {
                String s = mActivity.getString(R.string.ok) + "\r\n" + mActivity.getString(R.string.vacation_send_hint);
                SpannableString ss = new SpannableString(s);
                // The size is 14 with the dip flag set to true, so it is density-independent
                // rather than raw pixels.
                AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
                // Characters from index 2 to the end, which include the line break and the hint,
                // are shrunk to 14dp; the part before index 2 keeps the TextView's own size.
                ss.setSpan(ass, 2, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv.setText(ss);
            }

            // Validation happens at click time, not when the button is built, so edits made after
            // this call are what count.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A failed check shows one generic toast and does not point at the offending
                    // element.
                    if (!checkLegality(ele)) {
                        Toast.makeText(mActivity, R.string.askele_send_unleaglity, Toast.LENGTH_SHORT).show();
                    } else listener.onSend();
                }
            });
            // Added after the text and listener are set; if anything above throws, the button is
            // not added and null is returned.
            mFView.addView(view);
            return view;
        } catch (Exception e) {
            Log.e("Add Choose Send Ask View Error", e.toString());
            return null;
        }
    }

    /**
     * Walks the elements in list order and returns false at the first required element that is
     * unfilled. It also has side effects: text fields and address rows are read from their views
     * and stored on the elements, so after a successful pass each of those elements holds its
     * current content. An early failure leaves later elements with whatever they held before.
     */
    private boolean checkLegality(List<AskEle> eles) {
        for (AskEle ele : eles) {
            // One element without a type makes the whole list fail, whether or not it is required.
            if (ele.getType() == null) return false;
            switch (ele.getType()) {
                case USER_CHOOSE:
                    if (ele instanceof AskEleChooseUser) {
                        AskEleChooseUser chooseUserEle = (AskEleChooseUser) ele;
                        // Only checks that a user object is present; optional elements pass with
                        // or without one.
                        if (ele.isNece() && chooseUserEle.getUser() == null) {
                            return false;
                        }
                    }
                    break;
                case TYPE_CHOOSE:
                    if (ele instanceof AskEleChooseType) {
                        AskEleChooseType chooseEle = (AskEleChooseType) ele;
                        // Fails when the element is required and no type has been tapped in the
                        // dialog yet.
                        if (ele.isNece() && chooseEle.getChoseType() == null) {
                            return false;
                        }
                    }
                    break;
                case DURATION_CHOOSE:
                    if (ele instanceof AskEleChooseDuration) {
                        AskEleChooseDuration chooseEle = (AskEleChooseDuration) ele;
                        // longValue truncates, so a required duration of 0.5 counts as zero and
                        // blocks sending just like an unset range or a failed calculation.
                        if (ele.isNece() && (chooseEle.getsDate() == null || chooseEle.geteDate() == null || chooseEle.getDuration() == null || chooseEle.getDuration().longValue() == 0)) {
                            return false;
                        }
                    }
                    break;
                case TIME_CHOOSE:
                    if (ele instanceof AskEleChooseTime) {
                        AskEleChooseTime chooseEle = (AskEleChooseTime) ele;
                        if (ele.isNece() && chooseEle.getDate() == null) {
                            return false;
                        }
                    }
                    break;
                case EDIT_SINGLE_LINE:
                    if (ele instanceof AskEleEditSingle) {
                        AskEleEditSingle editEle = (AskEleEditSingle) ele;
                        // The value read here is stored on the element even when the field is
                        // optional, which is how optional text reaches the element at all.
                        String text = getEditViewContent(editEle);
                        if (ele.isNece() && text.isEmpty()) {
                            return false;
                        }
                        // Reached only when the requirement check passed, so a required field is
                        // saved only if it is non-empty.
                        editEle.setContent(text);
                    }
                    break;
                case EDIT_MULTIPLE:
                    if (ele instanceof AskEleEditMultiple) {
                        AskEleEditMultiple editEle = (AskEleEditMultiple) ele;
                        String text = getEditViewContent(editEle);
                        if (ele.isNece() && text.isEmpty()) {
                            return false;
                        }
                        editEle.setContent(text);
                    }
                    break;
                case PIC_CHOOSE:
                    if (ele instanceof AskEleChoosePic) {
                        AskEleChoosePic chooseEle = (AskEleChoosePic) ele;
                        // A required picture element needs at least one entry; the list is created
                        // empty by addChoosePicView, so an untouched element fails here.
                        if (ele.isNece() && (chooseEle.getImages() == null
                                || chooseEle.getImages().isEmpty())) {
                            return false;
                        }
                    }
                    break;
                case LOCAL_INPUT:
                    if (ele instanceof AskEleAddress) {
                        AskEleAddress addrEle = (AskEleAddress) ele;
                        // Only rows with both parts filled survive getAddress, so a required
                        // element with rows that are half filled still fails.
                        List<String[]> addresses = getAddress(addrEle.getAddressViews());
                        // Checks the tracked row list as well as the parsed result; a user can
                        // delete every row, which leaves the view list empty.
                        if (ele.isNece() && (addrEle.getAddressViews().isEmpty() || addresses.isEmpty())) {
                            return false;
                        } else {
                            // Runs for optional elements too, so their parsed addresses are stored
                            // even when the list is empty.
                            addrEle.setAddress(addresses);
                        }
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * 添加布局-选择人员元素
     *
     * @param chooseEle
     * @return
     */
    private View addChooseUserEleView(final AskEleChooseUser chooseEle, final int REQUEST_CODE) {
        // Tapping the row opens PeopleActivity for a result; this method never writes the picked
        // user itself, and the row only shows a user that was already on the element when it was
        // built.
        View view = mLif.inflate(R.layout.askele_choosedialog, mFView, false);
        try {
            LinearLayout lay_ele_ask = (LinearLayout) view.findViewById(R.id.lay_ele_ask);
            ImageView im_ele_icon = (ImageView) view.findViewById(R.id.im_ele_icon);
            TextView tv_ele_title = (TextView) view.findViewById(R.id.tv_ele_title);

            // In single mode the divider is hidden and the row is pushed down 10dp, so it stands
            // apart from the rows around it.
            if (chooseEle.isSingle()) {
                view.findViewById(R.id.gray_line).setVisibility(View.GONE);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) lay_ele_ask.getLayoutParams();
                param.setMargins(0, ViewCalc.dip2px(mActivity, Margin_10dp), 0, 0);
                lay_ele_ask.setLayoutParams(param);
            }

            // The request code is passed through from addViewByEle, which always uses
            // REQUEST_CHOOSE_USER.
            lay_ele_ask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PeopleActivity.gotoThisPage(mActivity, REQUEST_CODE, chooseEle.getMenuScode());
                }
            });

            // An icon resource of -1 leaves the layout's default image.
            if (chooseEle.getIconRes() != -1) {
                im_ele_icon.setImageResource(chooseEle.getIconRes());
            }

            // A required element gets a trailing asterisk, which is then found in the title and
            // coloured red; for a title "Reviewer" the text becomes "Reviewer*" with only the last
            // character red.
            if (chooseEle.getTitle() != null) {
                String title = chooseEle.getTitle();
                if (chooseEle.isNece()) {
                    title += "*";
                }

                tv_ele_title.setText(title);
                List<int[]> colorIndexList = new ArrayList<>();
                colorIndexList.add(UiUtil.getTextIndexWithColor(title, "*", R.color.bg_red));
                UiUtil.setColorText(mActivity, title, tv_ele_title, colorIndexList);

            }
            // Displays a preset user as name followed by code in parentheses, the same row that
            // setChooseContent overwrites later.
            if (chooseEle.getUser() != null) {
                TextView tv_ele_ask = (TextView) view.findViewById(R.id.tv_ele_ask);
                tv_ele_ask.setText(chooseEle.getUser().getUser_name() + "(" + chooseEle.getUser().getUser_code() + ")");
            }
            mFView.addView(view);
            return view;
        } catch (Exception e) {
            Log.e("Add Choose User Ele View Error", e.toString());
            return null;
        }
    }

    /**
     * Reads the picked user from the result Intent under the "Personnel" extra; a missing or null
     * extra shows a long error toast and returns null, so callers must check before using it.
     */
    public OAUser getResultFromChooseUser(Intent data) {
        OAUser user = (OAUser) data.getSerializableExtra("Personnel");
        if (user == null) {
            Toast.makeText(mActivity, "人员信息加载有误,请重试!", Toast.LENGTH_LONG).show();
            return null;
        }
        return user;
    }

    /**
     * 添加布局-选择请假类型元素
     *
     * @param chooseEle
     * @return
     */
    private View addChooseArrayEleView(final AskEleChooseType chooseEle) {
        // Without a waiting-type list no row is built, and addViewByEle reports failure.
        if (chooseEle.getWaitingType() == null) return null;
        View view = mLif.inflate(R.layout.askele_choosedialog, mFView, false);
        try {
            LinearLayout lay_ele_ask = (LinearLayout) view.findViewById(R.id.lay_ele_ask);
            ImageView im_ele_icon = (ImageView) view.findViewById(R.id.im_ele_icon);
            TextView tv_ele_title = (TextView) view.findViewById(R.id.tv_ele_title);
            final TextView tv_ele_ask = (TextView) view.findViewById(R.id.tv_ele_ask);

            final LinearLayout ll_rule = (LinearLayout) view.findViewById(R.id.ll_rule);
            final LinearLayout ll_day = (LinearLayout) view.findViewById(R.id.ll_day);
            final TextView tv_day = (TextView) view.findViewById(R.id.tv_day);
            final TextView type_detail = (TextView) view.findViewById(R.id.type_detial);

            if (chooseEle.isSingle()) {
                view.findViewById(R.id.gray_line).setVisibility(View.GONE);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) lay_ele_ask.getLayoutParams();
                param.setMargins(0, ViewCalc.dip2px(mActivity, Margin_10dp), 0, 0);
                lay_ele_ask.setLayoutParams(param);
            }

            // Item labels are copied once at build time; the dialog shows these names, so changes
            // to the waiting list after this call do not reach the dialog. Every item must be a
            // VacationType, otherwise the cast throws, the exception is logged and no row is
            // added.
            final String[] chooseArray = new String[chooseEle.getWaitingType().size()];
            for (int i = 0; i < chooseEle.getWaitingType().size(); i++) {
                chooseArray[i] = ((VacationType) chooseEle.getWaitingType().get(i)).getName();
            }

            // The rule link and the day row appear only for a type that is already set when the
            // row is built; picking a type later in the dialog changes the text but does not show
            // or hide these rows here.
            if (chooseEle.getChoseType() != null) {
                tv_ele_ask.setText(chooseEle.getChoseType().getName());
                ll_rule.setVisibility(View.VISIBLE);
                type_detail.setText(mActivity.getString(R.string.vacation_rule));
                // For codes with the XIUJIA_CODE prefix the day row shows the element's day count
                // followed by the unit character.
                if (chooseEle.getChoseType().getCode().startsWith(XIUJIA_CODE)) {
                    ll_day.setVisibility(View.VISIBLE);
                    tv_day.setText(chooseEle.gethDays() + "天");
                } else {
                    ll_day.setVisibility(View.GONE);
                }

                // The chosen type is read when the link is tapped, so it follows any later pick
                // from the dialog.
                type_detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VacationTypeDetailActivity.gotoThisPage(mActivity, chooseEle.getChoseType());
                    }
                });
            }

            // A fresh list dialog is built on every tap, using the labels captured above.
            lay_ele_ask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(mActivity)
                            .setItems(chooseArray, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The pick is stored on the element before the text and the
                                    // callback, so the callback already sees the new chosen type
                                    // through the element.
                                    chooseEle.setChoseType((VacationType) chooseEle.getWaitingType().get(which));
                                    tv_ele_ask.setText(chooseArray[which]);
                                    // The element must carry a listener, since it is called
                                    // without a null check; it receives the index into both
                                    // chooseArray and the waiting list.
                                    chooseEle.getOnClick().onChose(which);
                                }
                            })
                            .create()
                            .show();
                }
            });

            if (chooseEle.getIconRes() != -1) {
                im_ele_icon.setImageResource(chooseEle.getIconRes());
            }

            if (chooseEle.getTitle() != null) {
                String title = chooseEle.getTitle();
                if (chooseEle.isNece()) {
                    title += "*";
                }

                tv_ele_title.setText(title);
                List<int[]> colorIndexList = new ArrayList<>();
                colorIndexList.add(UiUtil.getTextIndexWithColor(title, "*", R.color.bg_red));
                UiUtil.setColorText(mActivity, title, tv_ele_title, colorIndexList);

            }
            // Reached only when every view lookup and cast above succeeded.
            mFView.addView(view);
            return view;
        } catch (Exception e) {
            Log.e("Add Choose Ele View Error", e.toString());
            return null;
        }
    }

    /**
     * 为选择人员或选择类型元素所在布局设置所选的内容
     *
     * @param ele
     * @param content
     */
    public void setChooseContent(AskEle ele, String content) {
        // Used for the two chooser rows, whose layout both contain tv_ele_ask, typically after a
        // user result has been read.
        if (ele.getType() == null) return;
        // Other element types are ignored so that the lookup below only runs on the shared chooser
        // layout.
        if (ele.getType() != AskEle.AskEleType.USER_CHOOSE && ele.getType() != AskEle.AskEleType.TYPE_CHOOSE) return;
        View view = ele.getView();
        if (view == null) return;
        TextView tv_ele_ask = (TextView) view.findViewById(R.id.tv_ele_ask);
        // Only changes the text; the chosen user or type on the element has to be set separately.
        tv_ele_ask.setText(content);
    }

    /**
     * 添加布局-选择持续时间元素
     *
     * @param ele
     * @return
     */
    private View addChooseTimeDuration(final AskEleChooseDuration ele) {
        // Builds a start row and an end row that share one duration label; both open the same
        // picker code, distinguished by flag 0 for start and 1 for end.
        View view = mLif.inflate(R.layout.askele_choosetime_duration, mFView, false);
        try {
            LinearLayout lay_ask_startTime = (LinearLayout) view.findViewById(R.id.lay_ask_startTime);
            LinearLayout lay_ask_endTime = (LinearLayout) view.findViewById(R.id.lay_ask_endTime);
            TextView tv_start = (TextView) view.findViewById(R.id.tv_start);
            TextView tv_end = (TextView) view.findViewById(R.id.tv_end);
            final TextView tv_ask_startTime = (TextView) view.findViewById(R.id.tv_ask_startTime);
            final TextView tv_ask_endTime = (TextView) view.findViewById(R.id.tv_ask_endTime);
            final TextView tv_ask_time = (TextView) view.findViewById(R.id.tv_ask_time);

            // Here the margin goes on the start row and no divider is hidden, unlike the other
            // single-mode rows.
            if (ele.isSingle()) {
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) lay_ask_startTime.getLayoutParams();
                param.setMargins(0, ViewCalc.dip2px(mActivity, Margin_10dp), 0, 0);
                lay_ask_startTime.setLayoutParams(param);
            }

            String startStr = mActivity.getString(R.string.ask_startTime);
            String endStr = mActivity.getString(R.string.ask_endTime);

            // Both labels get the asterisk when the element is required, and each is coloured
            // separately with its own index list.
            if (ele.isNece()) {
                startStr += "*";
                endStr += "*";
            }

            tv_start.setText(startStr);
            List<int[]> colorIndexList = new ArrayList<>();
            colorIndexList.add(UiUtil.getTextIndexWithColor(startStr, "*", R.color.bg_red));
            UiUtil.setColorText(mActivity, startStr, tv_start, colorIndexList);

            tv_end.setText(endStr);
            colorIndexList = new ArrayList<>();
            colorIndexList.add(UiUtil.getTextIndexWithColor(endStr, "*", R.color.bg_red));
            UiUtil.setColorText(mActivity, endStr, tv_end, colorIndexList);

            // The element and its listener are read at tap time, so start and end pickers always
            // see the latest stored dates.
            lay_ask_startTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initTimeDurationDialog(ele, tv_ask_startTime, tv_ask_time, 0, ele.getOnClick());
                }
            });

            // Flag 1 makes the picker treat the pick as an end of day or end of half day.
            lay_ask_endTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initTimeDurationDialog(ele, tv_ask_endTime, tv_ask_time, 1, ele.getOnClick());
                }
            });

            mFView.addView(view);
            return view;
        } catch (Exception e) {
            Log.e("Add Choose Time Duration Error", e.toString());
            return null;
        }
    }

    /**
     * 初始化日期弹出框
     *
     * @param ele
     * @param tv_ele_ask
     * @param listener
     */
    private void initTimeDurationDialog(final AskEleChooseDuration ele, final TextView tv_ele_ask, final TextView tv_ask_time, final int flag, final TimeDurationChange listener) {
        // Shows a date picker whose bounds depend on the element's time limit and on the opposite
        // end of the range; on confirm the pick is snapped to a day or half-day boundary, checked
        // against the other end, and stored with setTimeDurationChoseContent. When both ends are
        // known the duration is computed and handed to the listener.
        TimePickerDialog dialog = new TimePickerDialog(mActivity, new TimePickerDialog.TimePickerDialogInterface() {
            @Override
            public void positiveListener(TimePickerDialog pickerDialog) {
                try {
                    String selectDate = null;
                    // The flag decides which boundary the pick is snapped to: starts snap to the
                    // beginning of a period and ends to its last second.
                    switch (flag) {
                        case 0: {
                            // Accuracy 0 works in whole days, so a start always becomes midnight
                            // of the picked day.
                            if (ele.getTimeAccuracy() == 0) {
                                selectDate = DateUtils.getTime(pickerDialog.getYear(), pickerDialog.getMonth(),
                                        pickerDialog.getDay(), 0, 0, 0);
                            } else if (ele.getTimeAccuracy() == 1) {
                                // Accuracy 1 works in half days: a picked hour of 9 gives a start
                                // at 00:00:00, an hour of 15 gives 12:00:00 on the same day.
                                if (pickerDialog.getHour() < 12) {
                                    selectDate = DateUtils.getTime(pickerDialog.getYear(), pickerDialog.getMonth(),
                                            pickerDialog.getDay(), 0, 0, 0);
                                } else {
                                    selectDate = DateUtils.getTime(pickerDialog.getYear(), pickerDialog.getMonth(),
                                            pickerDialog.getDay(), 12, 0, 0);
                                }
                            }
                        }
                        break;
                        // Any accuracy other than 0 or 1 leaves selectDate null, which the check
                        // below reports as a parse error.
                        case 1: {
                            // A whole-day end is the last second of the picked day, so a one-day
                            // range spans 00:00:00 to 23:59:59.
                            if (ele.getTimeAccuracy() == 0) {
                                selectDate = DateUtils.getTime(pickerDialog.getYear(), pickerDialog.getMonth(),
                                        pickerDialog.getDay(), 23, 59, 59);
                            } else if (ele.getTimeAccuracy() == 1) {
                                // With half days an hour of 9 ends the morning at 11:59:59, while
                                // an hour of 15 ends the day at 23:59:59.
                                if (pickerDialog.getHour() < 12) {
                                    selectDate = DateUtils.getTime(pickerDialog.getYear(), pickerDialog.getMonth(),
                                            pickerDialog.getDay(), 11, 59, 59);
                                } else {
                                    selectDate = DateUtils.getTime(pickerDialog.getYear(), pickerDialog.getMonth(),
                                            pickerDialog.getDay(), 23, 59, 59);
                                }
                            }
                        }
                        break;
                        default:
                            return;
                    }
                    // Catches the unsupported accuracy values that produced no string above.
                    if (selectDate == null) {
                        Toast.makeText(mActivity, R.string.timeparse_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The snapped string is parsed back with the same pattern it was built in,
                    // giving the Date that is stored and compared.
                    Date date = DateUtils.string2Date(selectDate, "yyyy-MM-dd HH:mm:ss");
                    if(date == null){
                        Toast.makeText(mActivity, R.string.timeparse_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The shown text differs from the stored value: whole days show only the date,
                    // half days use parseDate2Halfday.
                    if (ele.getTimeAccuracy() == 0) {
                        selectDate = DateTime.fmtDateTime(date,"yyyy-MM-dd");
                    } else if (ele.getTimeAccuracy() == 1) {
                        selectDate = VacationTimeUtils.parseDate2Halfday(date);
                    }
                    // Each end is checked against the other only when the other end exists; a
                    // first pick on either side is stored with -1 as the duration, which skips the
                    // listener.
                    switch (flag) {
                        case 0: {
                            // No end yet, so there is nothing to compare or measure.
                            if (ele.geteDate() == null) {
                                setTimeDurationChoseContent(ele, flag, tv_ele_ask, tv_ask_time, date, selectDate, -1, listener);
                            } else {
                                // A start after the stored end is rejected with a toast and
                                // nothing is stored; equal times are allowed.
                                if (date.getTime() > ele.geteDate().getTime()) {
                                    Toast.makeText(mActivity, R.string.start_time_big, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                double duration;
                                // Duration type 0 uses calcDuration and 1 uses calcWorkDay; any
                                // other value shows a parse error and leaves both the text and the
                                // stored date unchanged.
                                if (ele.getDurationType() == 0) {
                                    duration = VacationTimeUtils.calcDuration(date, ele.geteDate());
                                } else if (ele.getDurationType() == 1) {
                                    duration = VacationTimeUtils.calcWorkDay(date, ele.geteDate());
                                } else {
                                    Toast.makeText(mActivity, R.string.timeparse_error, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                setTimeDurationChoseContent(ele, flag, tv_ele_ask, tv_ask_time, date, selectDate, duration, listener);
                            }
                        }
                        break;
                        case 1: {
                            // Mirror of the start case with the stored start date as the first
                            // argument.
                            if (ele.getsDate() == null) {
                                setTimeDurationChoseContent(ele, flag, tv_ele_ask, tv_ask_time, date, selectDate, -1, listener);
                            } else {
                                // An end before the stored start is rejected; an end equal to the
                                // start is accepted.
                                if (date.getTime() < ele.getsDate().getTime()) {
                                    Toast.makeText(mActivity, R.string.end_time_small, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                double duration;
                                if (ele.getDurationType() == 0) {
                                    duration = VacationTimeUtils.calcDuration(ele.getsDate(), date);
                                } else if (ele.getDurationType() == 1) {
                                    duration = VacationTimeUtils.calcWorkDay(ele.getsDate(), date);
                                } else {
                                    Toast.makeText(mActivity, R.string.timeparse_error, Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                setTimeDurationChoseContent(ele, flag, tv_ele_ask, tv_ask_time, date, selectDate, duration, listener);

                            }
                        }
                        break;
                        default: {
                            Toast.makeText(mActivity, R.string.timeparse_error, Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (Exception e) {
                    Toast.makeText(mActivity, R.string.timeparse_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void negativeListener(TimePickerDialog pickerDialog) {
            }
        });

        // Accuracy 0 opens the picker in mode 2 and accuracy 1 in mode 1; any other accuracy
        // returns here, so the dialog object is created but never shown.
        int type;
        switch (ele.getTimeAccuracy()) {
            case 0:
                type = 2;
                break;
            case 1:
                type = 1;
                break;
            default:
                return;
        }

        // Both dates are passed to initYearSETime and their values after the call are used as the
        // default lower and upper bounds.
        Date minDate = new Date();
        Date maxDate = new Date();
        // If the bounds cannot be set up, a long toast is shown and no picker opens.
        if (!VacationTimeUtils.initYearSETime(minDate, maxDate)) {
            Toast.makeText(mActivity, "数据处理异常，请重试!", Toast.LENGTH_LONG).show();
            return;
        }

        // Exact matches on the double: -2.0 limits the picker to the default bounds and -1.0
        // removes all bounds. Any other negative value matches no branch, so no picker appears.
        if (ele.getTimeLimit() == -2.0) {
            dialog.showDateAndTimePickerDialog(type, minDate, maxDate);
        } else if (ele.getTimeLimit() == -1.0) {
            dialog.showDateAndTimePickerDialog(type, null, null);
        } else if (ele.getTimeLimit() >= 0) {
            switch (flag) {
                case 0: {
                    // For a start pick the latest allowed value is the stored end date, and the
                    // earliest is derived from it below.
                    if (ele.geteDate() != null) {
                        // A null result from the limit calculation aborts silently without showing
                        // the picker.
                        Date cMinDate = VacationTimeUtils.calcDurationLimit(ele.geteDate(), 1, ele.getTimeLimit());
                        if (cMinDate == null) return;
                        // Keeps the later of the two lower bounds: if the limit-derived date falls
                        // after the default minimum it wins, otherwise the default minimum stays.
                        minDate = (minDate.getTime() < cMinDate.getTime() ? cMinDate : minDate);

                        dialog.showDateAndTimePickerDialog(type, minDate, ele.geteDate());
                    } else {
                        dialog.showDateAndTimePickerDialog(type, minDate, maxDate);
                    }
                }
                break;
                case 1: {
                    // For an end pick the stored start date is the earliest allowed value.
                    if (ele.getsDate() != null) {
                        // The direction argument is 0 here and 1 in the start case; as there, a
                        // null result ends the call without a dialog.
                        Date cMaxDate = VacationTimeUtils.calcDurationLimit(ele.getsDate(), 0, ele.getTimeLimit());
                        if (cMaxDate == null) return;

                        // Keeps the earlier of the two upper bounds, so the limit can only shrink
                        // the default range.
                        maxDate = (maxDate.getTime() > cMaxDate.getTime() ? cMaxDate : maxDate);
                        dialog.showDateAndTimePickerDialog(type, ele.getsDate(), maxDate);
                    } else {
                        dialog.showDateAndTimePickerDialog(type, minDate, maxDate);
                    }
                }
                break;
            }

        }
    }

    /**
     * Stores the date on the side named by the flag, shows the display text, and then passes the
     * duration on; -1 is the marker for "other end not set yet". This method does not write a
     * duration into the element.
     */
    private void setTimeDurationChoseContent(AskEleChooseDuration ele, int flag, final TextView tv_ele_ask, TextView durationView, Date date, String selectDate, double duration, TimeDurationChange listener) {
        // An unknown flag returns before any text changes, so the view and the element stay
        // consistent.
        switch (flag) {
            case 0:
                ele.setsDate(date);
                break;
            case 1:
                ele.seteDate(date);
                break;
            default:
                return;
        }

        tv_ele_ask.setText(selectDate);
        // Exact comparison with the -1 marker; any other value, including 0, reaches the listener.
        if (duration == -1) return;
        // The listener gets the shared duration label so it can decide how to show the number.
        listener.onChange(durationView, duration);
    }

    /**
     * 添加布局-选择时间元素
     *
     * @param ele
     * @return
     */
    private View addChooseTimeView(final AskEleChooseTime ele) {
        View view = mLif.inflate(R.layout.askele_choosetime, mFView, false);
        try {
            final LinearLayout lay_ele_ask = (LinearLayout) view.findViewById(R.id.lay_ele_ask);
            ImageView im_ele_icon = (ImageView) view.findViewById(R.id.im_ele_icon);
            TextView tv_ele_title = (TextView) view.findViewById(R.id.tv_ele_title);
            final TextView tv_ele_ask = (TextView) view.findViewById(R.id.tv_ele_ask);

            if (ele.isSingle()) {
                view.findViewById(R.id.gray_line).setVisibility(View.GONE);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) lay_ele_ask.getLayoutParams();
                param.setMargins(0, ViewCalc.dip2px(mActivity, Margin_10dp), 0, 0);
                lay_ele_ask.setLayoutParams(param);
            }

            if (ele.getIconRes() != -1) {
                im_ele_icon.setImageResource(ele.getIconRes());
            }

            if (ele.getTitle() != null) {
                String title = ele.getTitle();
                if (ele.isNece()) {
                    title += "*";
                }

                tv_ele_title.setText(title);
                List<int[]> colorIndexList = new ArrayList<>();
                colorIndexList.add(UiUtil.getTextIndexWithColor(title, "*", R.color.bg_red));
                UiUtil.setColorText(mActivity, title, tv_ele_title, colorIndexList);

            }

            // Here the listener sits on the value text rather than the whole row, so only taps on
            // that text open the picker.
            tv_ele_ask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initTimeDialog(ele, tv_ele_ask, ele.getOnClick());
                }
            });

            mFView.addView(view);
            return view;
        } catch (Exception e) {
            Log.e("Add Choose Time View Error", e.toString());
            return null;
        }
    }

    /**
     * 初始化日期弹出框
     *
     * @param ele
     * @param tv_ele_ask
     * @param listener
     */
    private void initTimeDialog(final AskEleChooseTime ele, final TextView tv_ele_ask, final TimeChooseListener listener) {
        // Single-date version of the duration picker: the pick is snapped the same way as a start,
        // stored on the element with setDate, shown, and passed to the listener, with no range
        // limits.
        TimePickerDialog dialog = new TimePickerDialog(mActivity, new TimePickerDialog.TimePickerDialogInterface() {
            @Override
            public void positiveListener(TimePickerDialog pickerDialog) {
                try {
                    String selectDate = null;
                    // Accuracy 0 snaps to midnight; accuracy 1 snaps to 00:00:00 before noon and
                    // 12:00:00 from noon onward; other values end as a parse error.
                    if (ele.getTimeAccuracy() == 0) {
                        selectDate = DateUtils.getTime(pickerDialog.getYear(), pickerDialog.getMonth(),
                                pickerDialog.getDay(), 0, 0, 0);
                    } else if (ele.getTimeAccuracy() == 1) {
                        if (pickerDialog.getHour() < 12) {
                            selectDate = DateUtils.getTime(pickerDialog.getYear(), pickerDialog.getMonth(),
                                    pickerDialog.getDay(), 0, 0, 0);
                        } else {
                            selectDate = DateUtils.getTime(pickerDialog.getYear(), pickerDialog.getMonth(),
                                    pickerDialog.getDay(), 12, 0, 0);
                        }
                    }
                    if (selectDate == null) {
                        Toast.makeText(mActivity, R.string.timeparse_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Date date = DateUtils.string2Date(selectDate, "yyyy-MM-dd HH:mm:ss");
                    if(date == null){
                        Toast.makeText(mActivity, R.string.timeparse_error, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (ele.getTimeAccuracy() == 0) {
                        selectDate = DateTime.fmtDateTime(date,"yyyy-MM-dd");
                    } else if (ele.getTimeAccuracy() == 1) {
                        selectDate = VacationTimeUtils.parseDate2Halfday(date);
                    }
                    // Guards the half-day formatter result before anything is stored, so a failed
                    // format leaves the element unchanged.
                    if (selectDate == null) {
                        Toast.makeText(mActivity, R.string.timeparse_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The element is updated before the listener runs, so the callback can read
                    // the new date from the element.
                    ele.setDate(date);
                    tv_ele_ask.setText(selectDate);
                    listener.onChose(date, selectDate);
                } catch (Exception e) {
                    Toast.makeText(mActivity, R.string.timeparse_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void negativeListener(TimePickerDialog pickerDialog) {
            }
        });
        // Same accuracy-to-mode mapping as the duration picker; an unsupported accuracy shows
        // nothing.
        int type;
        switch (ele.getTimeAccuracy()) {
            case 0:
                type = 2;
                break;
            case 1:
                type = 1;
                break;
            default:
                return;
        }
        // Null bounds leave the picker unrestricted in both directions.
        dialog.showDateAndTimePickerDialog(type, null, null);
    }

    /**
     * 添加布局-编辑元素
     *
     * @param ele
     * @return
     */
    private View addEditSingleLineView(AskEleEditSingle ele) {
        // Only title, icon and spacing are set; the typed text is not stored until checkLegality
        // reads it back through getEditViewContent.
        View view = mLif.inflate(R.layout.askele_edit_singleline, mFView, false);
        try {
            LinearLayout lay_ask_edit = (LinearLayout) view.findViewById(R.id.lay_ask_edit);
            ImageView iv_edit = (ImageView) view.findViewById(R.id.iv_edit);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);

            if (ele.isSingle()) {
                view.findViewById(R.id.gray_line).setVisibility(View.GONE);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) lay_ask_edit.getLayoutParams();
                param.setMargins(0, ViewCalc.dip2px(mActivity, Margin_10dp), 0, 0);
                lay_ask_edit.setLayoutParams(param);
            }

            if (ele.getIconRes() != -1) {
                iv_edit.setImageResource(ele.getIconRes());
            }

            if (ele.getTitle() != null) {
                String title = ele.getTitle();
                if (ele.isNece()) {
                    title += "*";
                }

                tv_title.setText(title);
                List<int[]> colorIndexList = new ArrayList<>();
                colorIndexList.add(UiUtil.getTextIndexWithColor(title, "*", R.color.bg_red));
                UiUtil.setColorText(mActivity, title, tv_title, colorIndexList);

            }
            mFView.addView(view);
            return view;
        } catch (Exception e) {
            Log.e("Add Edit SingleLine View Error", e.toString());
            return null;
        }
    }

    /**
     * 添加布局-编辑元素
     *
     * @param ele
     * @return
     */
    private View addEditMultiple(AskEleEditMultiple ele) {
        View view = mLif.inflate(R.layout.askele_edit_multiple, mFView, false);
        try {
            LinearLayout lay_ask_edit = (LinearLayout) view.findViewById(R.id.lay_ask_edit);
            ImageView iv_edit = (ImageView) view.findViewById(R.id.iv_edit);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);

            if (ele.isSingle()) {
                view.findViewById(R.id.gray_line).setVisibility(View.GONE);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) lay_ask_edit.getLayoutParams();
                param.setMargins(0, ViewCalc.dip2px(mActivity, Margin_10dp), 0, 0);
                lay_ask_edit.setLayoutParams(param);
            }

            if (ele.getIconRes() != -1) {
                iv_edit.setImageResource(ele.getIconRes());
            }

            if (ele.getTitle() != null) {
                String title = ele.getTitle();
                if (ele.isNece()) {
                    title += "*";
                }

                tv_title.setText(title);
                List<int[]> colorIndexList = new ArrayList<>();
                colorIndexList.add(UiUtil.getTextIndexWithColor(title, "*", R.color.bg_red));
                UiUtil.setColorText(mActivity, title, tv_title, colorIndexList);

            }
            mFView.addView(view);
            return view;
        } catch (Exception e) {
            Log.e("Add Edit Multiple View Error", e.toString());
            return null;
        }
    }

    /**
     * Reads the current text from the et_ask_edit field in the element's stored view, so both edit
     * layouts must contain that id. It returns null for other element types or when no view was
     * stored.
     */
    private String getEditViewContent(AskEle ele) {
        if (!(ele instanceof AskEleEditSingle || ele instanceof AskEleEditMultiple)) return null;
        View view = ele.getView();
        if (view == null) return null;
        // The text is returned as typed, without trimming, so a field holding only spaces counts
        // as non-empty.
        EditText et_ask_edit = (EditText) view.findViewById(R.id.et_ask_edit);
        return et_ask_edit.getText().toString();
    }

    /**
     * 添加布局-选择图片元素
     *
     * @param ele
     * @return
     */
    private View addChoosePicView(final AskEleChoosePic ele) {
        View view = mLif.inflate(R.layout.askele_choosepic, mFView, false);
        try {
            LinearLayout lay_ask_edit = (LinearLayout) view.findViewById(R.id.lay_ask_edit);
            ImageView im_ele_icon = (ImageView) view.findViewById(R.id.im_ele_icon);
            TextView tv_ele_title = (TextView) view.findViewById(R.id.tv_ele_title);

            TextView tv_add = (TextView) view.findViewById(R.id.tv_add);
            GridView gv_img = (GridView) view.findViewById(R.id.gv_img);

            if (ele.isSingle()) {
                view.findViewById(R.id.gray_line).setVisibility(View.GONE);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) lay_ask_edit.getLayoutParams();
                param.setMargins(0, ViewCalc.dip2px(mActivity, Margin_10dp), 0, 0);
                lay_ask_edit.setLayoutParams(param);
            }

            if (ele.getIconRes() != -1) {
                im_ele_icon.setImageResource(ele.getIconRes());
            }

            if (ele.getTitle() != null) {
                String title = ele.getTitle();
                if (ele.isNece()) {
                    title += "*";
                }

                tv_ele_title.setText(title);
                List<int[]> colorIndexList = new ArrayList<>();
                colorIndexList.add(UiUtil.getTextIndexWithColor(title, "*", R.color.bg_red));
                UiUtil.setColorText(mActivity, title, tv_ele_title, colorIndexList);

            }

            tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The storage permission group is requested on every tap; picking proceeds
                    // only in the success callback.
                    PermissionUtils.requestPermissions(
                            "android.permission-group.STORAGE")
                            .permissionCallback(new PermissionListener() {
                                @Override
                                public void onSuccess() {
                                    // The limit is checked before the picker opens; with a limit
                                    // of 3 and 3 images already listed, a long toast naming 3 is
                                    // shown instead.
                                    if (ele.getImages().size() >= ele.getImageLimit()) {
                                        Toast.makeText(mActivity,
                                                mActivity.getString(R.string.send_img_start) +
                                                        ele.getImageLimit() +
                                                        mActivity.getString(R.string.send_img_end), Toast.LENGTH_LONG).show();
                                    } else {
                                        // Launches the system image picker; the chosen image
                                        // arrives in the host activity under REQUEST_CHOOSE_PIC,
                                        // and setPicDataChanged refreshes the grid afterwards.
                                        Intent it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        mActivity.startActivityForResult(it, REQUEST_CHOOSE_PIC);
                                    }
                                }

                                @Override
                                public void onFailed(List<String> deniedPermissions) {
                                    // On denial the user is sent to the app's settings screen with
                                    // the given message.
                                    PermissionUtils.gotoAppDetail(mActivity, mActivity.getString(R.string.read_phone_state));
                                }
                            })
                            .preparePermissions();

                }
            });
            // Ensures a list exists before the adapter and the callbacks above use it; this runs
            // before any tap can reach them.
            if (ele.getImages() == null) {
                ele.setImages(new ArrayList<VacationFile>());
            }
            // The adapter and the element share the same list object, so removing from the
            // element's list below is what the grid shows. The cast requires the list to be an
            // ArrayList; otherwise the exception is logged and no row is added.
            final VacationFileAdapter adapter = new VacationFileAdapter(mActivity, (ArrayList<VacationFile>) ele.getImages());
            gv_img.setAdapter(adapter);
            // Taps on thumbnails do nothing; only long presses have an action.
            gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });

            // A long press asks for confirmation and returns true, so the press is consumed and no
            // tap follows.
            gv_img.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    new AlertDialog.Builder(mActivity)
                            .setMessage(R.string.delete_voucher)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The position captured at long press is removed from the
                                    // shared list, then the adapter redraws.
                                    ele.getImages().remove(position);
                                    adapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .create()
                            .show();
                    return true;
                }
            });
            mFView.addView(view);
            return view;
        } catch (Exception e) {
            Log.e("Add Choose Pic View Error", e.toString());
            return null;
        }
    }

    /**
     * Hands the element's current image list to the existing adapter and redraws, which also
     * covers a list replaced with setImages after the row was built. Nothing happens if the
     * element has no view or the grid has a different adapter.
     */
    public void setPicDataChanged(AskEleChoosePic ele) {
        View view = ele.getView();
        if (view == null) return;
        GridView gv_img = (GridView) view.findViewById(R.id.gv_img);
        if (gv_img.getAdapter() instanceof VacationFileAdapter) {
            VacationFileAdapter adapter = (VacationFileAdapter) gv_img.getAdapter();
            // The same ArrayList cast as when the row was built applies here.
            adapter.setData((ArrayList<VacationFile>) ele.getImages());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a title row plus a container of from/to address rows that starts with exactly one
     * row; the element tracks every row view so getAddress can read them later.
     */
    private View addAddrView(final AskEleAddress addressEle) {
        View view = mLif.inflate(R.layout.askele_edit_address, mFView, false);
        try {
            ImageView iv_address = (ImageView) view.findViewById(R.id.iv_address);
            TextView tv_ask_address = (TextView) view.findViewById(R.id.tv_ask_address);
            TextView tv_add_address = (TextView) view.findViewById(R.id.tv_add_address);
            final LinearLayout lay_address_add = (LinearLayout) view.findViewById(R.id.lay_address_add);
            final LinearLayout lay_address_space = (LinearLayout) view.findViewById(R.id.lay_address_space);

            if (addressEle.isSingle()) {
                view.findViewById(R.id.gray_line).setVisibility(View.GONE);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) lay_address_add.getLayoutParams();
                param.setMargins(0, ViewCalc.dip2px(mActivity, Margin_10dp), 0, 0);
                lay_address_add.setLayoutParams(param);
            }

            if (addressEle.getIconRes() != -1) {
                iv_address.setImageResource(addressEle.getIconRes());
            }

            // Unlike the other rows, a missing title falls back to a string resource, so the
            // address row always has a label.
            String title;
            if (addressEle.getTitle() != null) {
                title = addressEle.getTitle();
            } else {
                title = mActivity.getString(R.string.busitrip_local);
            }
            if (addressEle.isNece()) {
                title += "*";
            }

            tv_ask_address.setText(title);
            List<int[]> colorIndexList = new ArrayList<>();
            colorIndexList.add(UiUtil.getTextIndexWithColor(title, "*", R.color.bg_red));
            UiUtil.setColorText(mActivity, title, tv_ask_address, colorIndexList);

            // The tracking list is replaced with a new empty list on every build, so rows from an
            // earlier build are no longer counted.
            addressEle.setAddressViews(new ArrayList<View>());

            // Each row gets a delete callback that drops it from the tracking list; the row
            // removes itself from the layout.
            View addressView = addAddressEdit(lay_address_space, new DeleteListener() {
                @Override
                public void onDelete(View view) {
                    addressEle.getAddressViews().remove(view);
                }
            });
            // The first row is counted toward the limit like every added one.
            addressEle.getAddressViews().add(addressView);

            tv_add_address.setText(R.string.busitrip_local_add);
            tv_add_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Counts rows, filled or not, against the limit; with a limit of 3, a third
                    // row can be added while two exist, and a fourth tap shows a toast naming the
                    // limit.
                    if (addressEle.getAddressLimit() <= addressEle.getAddressViews().size()) {
                        String s = mActivity.getString(R.string.busitrip_add_address_limit_l) + addressEle.getAddressLimit() +
                                mActivity.getString(R.string.busitrip_add_address_limit_r);
                        Toast.makeText(mActivity, s, Toast.LENGTH_SHORT).show();
                    } else {
                        View addressView = addAddressEdit(lay_address_space, new DeleteListener() {
                            @Override
                            public void onDelete(View view) {
                                addressEle.getAddressViews().remove(view);
                            }
                        });
                        addressEle.getAddressViews().add(addressView);
                    }

                }
            });

            mFView.addView(view);
            return view;
        } catch (Exception e) {
            Log.e("Add Address View Error", e.toString());
            return null;
        }
    }

    private interface DeleteListener {
        void onDelete(View view);
    }

    /**
     * Inflates one address row into the given container and wires its delete button to a
     * confirmation dialog; the row is attached immediately and returned so the caller can track
     * it.
     */
    private View addAddressEdit(final LinearLayout lay, final DeleteListener listener) {
        // attachToRoot is false so the container's layout params apply, and the row is then added
        // explicitly on the next line.
        final View view = mLif.inflate(R.layout.item_busitrip_address, lay, false);
        lay.addView(view);

        TextView tv_local_delete = (TextView) view.findViewById(R.id.tv_local_delete);
        // Colours the delete text from the resource at runtime.
        tv_local_delete.setTextColor(mActivity.getResources().getColor(R.color.bg_red));
        final EditText et_local_from = (EditText) view.findViewById(R.id.et_local_from);
        final EditText et_local_to = (EditText) view.findViewById(R.id.et_local_to);

        tv_local_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.remind)
                        .setMessage(R.string.busitrip_isdelete_local)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both fields are cleared before removal, so any code still
                                // holding this view reads empty text.
                                et_local_from.setText("");
                                et_local_to.setText("");
                                // The tracking list is updated before the view leaves the layout,
                                // both inside the confirm callback, so cancelling keeps the row in
                                // both places.
                                listener.onDelete(view);
                                lay.removeView(view);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .show();
            }
        });
        return view;
    }

    /**
     * Turns row views into from/to pairs: each part is trimmed and every ";" is removed, because
     * ";" later joins the two parts. A row is kept only when both parts are non-empty, so " Paris;
     * " and "Lyon" becomes {"Paris", "Lyon"} while a row with an empty "to" is dropped.
     */
    public static List<String[]> getAddress(List<View> views) {
        List<String[]> addresses = new ArrayList<>();
        for (View view : views) {
            EditText et_local_from = (EditText) view.findViewById(R.id.et_local_from);
            EditText et_local_to = (EditText) view.findViewById(R.id.et_local_to);

            // Trim happens before the removal, so spaces next to a removed ";" stay: "A ;B"
            // becomes "A B".
            String local_from = et_local_from.getText().toString().trim().replace(";", "");
            String local_to = et_local_to.getText().toString().trim().replace(";", "");
            if (!TextUtils.isEmpty(local_from) && !TextUtils.isEmpty(local_to)) {
                String[] local = new String[]{local_from, local_to};
                addresses.add(local);
            }
        }
        return addresses;
    }

    /**
     * Formats pairs either for display as lines "from 至 to" separated by newlines, or in compact
     * form "from--to" separated by ";". Null or empty input gives "".
     */
    public String showAddress(List<String[]> addresses, boolean isList) {
        // Two pairs {"A","B"} and {"C","D"} with isList false give "A--B;C--D".
        if (addresses == null || addresses.isEmpty()) return "";
        StringBuilder pplText = new StringBuilder();
        for (int i = 0; i < addresses.size(); i++) {
            String[] address = addresses.get(i);
            // Stops at the first pair with an empty part and returns what was built so far; pairs
            // from getAddress always have both parts.
            if (TextUtils.isEmpty(address[0]) || TextUtils.isEmpty(address[1])) {
                break;
            }
            if (isList) {
                pplText.append(address[0]).append(" 至 ").append(address[1]);
            } else {
                pplText.append(address[0]).append("--").append(address[1]);
            }

            // The separator is added after every pair but the last.
            if (i != addresses.size() - 1) {
                if (isList) {
                    pplText.append("\n");
                } else {
                    pplText.append(";");
                }

            }
        }
        return pplText.toString();
    }

    /**
     * Expands pairs into numbered request parameters starting at 1; each pair adds three keys: a
     * name, the value joined with ";", and a fixed remark text with the number inserted. An empty
     * list gives an empty map.
     */
    public HashMap<String, String> putAddressParams(List<String[]> addresses) {
        HashMap<String, String> params = new HashMap<>();
        // The loop runs from 1 to size inclusive so key numbers are 1-based; two pairs produce
        // detail_k1, detail_v1, detail_remark1, detail_k2, detail_v2 and detail_remark2.
        for (int i = 1; i < addresses.size() + 1; i++) {
            params.put("detail_k" + i, "address" + i);
            // Index i - 1 maps the 1-based key back to the list; {"A","B"} becomes "A;B", which is
            // why getAddress removes ";" from each part.
            params.put("detail_v" + i, addresses.get(i - 1)[0] + ";" + addresses.get(i - 1)[1]);
            params.put("detail_remark" + i, "出差地点" + i + "," + "格式:出发地;目的地");
        }
        return params;
    }

    /**
     * 添加布局-选择是否-元素
     *
     * @param ele
     * @return
     */
    private View addCheckSingleView(final AskEleCheck ele) {
        // A yes/no radio pair whose state is mirrored into the element on every change;
        // checkLegality has no case for this type, so it never blocks sending.
        View view = mLif.inflate(R.layout.askele_check_single, mFView, false);
        try {
            LinearLayout lay_ask_check = (LinearLayout) view.findViewById(R.id.lay_ask_check);
            ImageView im_ele_icon = (ImageView) view.findViewById(R.id.img_ask_check);
            TextView tv_ele_title = (TextView) view.findViewById(R.id.tv_ask_check);
            RadioGroup rg_check = (RadioGroup) view.findViewById(R.id.rg_check);
            RadioButton rb_yes = (RadioButton) view.findViewById(R.id.rb_yes);
            RadioButton rb_no = (RadioButton) view.findViewById(R.id.rb_no);

            if (ele.isSingle()) {
                view.findViewById(R.id.gray_line).setVisibility(View.GONE);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) lay_ask_check.getLayoutParams();
                param.setMargins(0, ViewCalc.dip2px(mActivity, Margin_10dp), 0, 0);
                lay_ask_check.setLayoutParams(param);
            }

            if (ele.getIconRes() != -1) {
                im_ele_icon.setImageResource(ele.getIconRes());
            }

            // No asterisk is added here, even for a required element.
            if (ele.getTitle() != null) {
                tv_ele_title.setText(ele.getTitle());
            }

            // The default is applied to both the radio and the element before the listener is
            // attached, so the element holds a value even if the user never touches the group.
            if (ele.isDefaultCheck()) {
                rb_yes.setChecked(true);
                ele.setChecked(true);
            } else {
                rb_no.setChecked(true);
                ele.setChecked(false);
            }

            // Only the two known button ids change the element; any other id leaves the stored
            // value as it was.
            rg_check.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.rb_yes:
                            ele.setChecked(true);
                            break;
                        case R.id.rb_no:
                            ele.setChecked(false);
                            break;
                        default:
                            break;
                    }
                }
            });

            mFView.addView(view);
            return view;
        } catch (Exception e) {
            Log.e("Add Address View Error", e.toString());
            return null;
        }
    }

}
