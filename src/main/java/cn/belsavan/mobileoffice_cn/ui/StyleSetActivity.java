/*
 * Settings screen for the file desk layout (vertical or horizontal) and, when FileTransOnly is
 * configured, a contacts-page switch. Stored values are loaded through getData into the fields and
 * views, taps change only the in-memory state and highlighting, and onPause writes both values
 * back to FlagHelper and closes the screen.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.utils.FlagHelper;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;

/**
 * 风格设置
 */
public class StyleSetActivity extends BaseActivity {

    /**
     * Holds the chosen style string. A stored value other than the two known ones leaves both
     * options grey, yet it is still written back unchanged.
     */
    private String mFileStyle = "";

    private ImageView mIm_vertical;
    private TextView mTv_vertical;
    private ImageView mIm_horizontal;
    private TextView mTv_horizontal;
    private ImageView mIm_OaContacts;

    /**
     * Mirrors the switch state kept in the image's tag, and is the value saved on pause.
     */
    private boolean mContactsStyle = false;

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_style_set;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(this, R.id.back);
        TextView mTvTitle = findViewById(R.id.title_text);
        mTvTitle.setText(R.string.style_set);

        LinearLayout lay_vertical = findViewById(R.id.lay_vertical);
        mIm_vertical = findViewById(R.id.im_vertical);
        mTv_vertical = findViewById(R.id.tv_vertical);
        lay_vertical.setOnClickListener(this);

        LinearLayout lay_horizontal = findViewById(R.id.lay_horizontal);
        mIm_horizontal = findViewById(R.id.im_horizontal);
        mTv_horizontal = findViewById(R.id.tv_horizontal);
        lay_horizontal.setOnClickListener(this);

        LinearLayout lay_contacts_style = findViewById(R.id.lay_contacts_style);
        mIm_OaContacts = findViewById(R.id.img_oa_contacts_show);
        // The click is bound to the switch image itself, not to its row; the row is shown only
        // with FileTransOnly.
        mIm_OaContacts.setOnClickListener(this);
        if (FlagHelper.hasImServer(FlagHelper.IMType.FileTransOnly))
            lay_contacts_style.setVisibility(View.VISIBLE);
        else
            lay_contacts_style.setVisibility(View.GONE);
    }

    /**
     * Loads the saved values. This must run before the switch is tapped, because onClick unboxes
     * the image tag that changeContactsStyle sets here.
     */
    @Override
    public void getData() {
        initDefault();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_vertical:
                changeFileStyle("vertical");
                break;
            case R.id.lay_horizontal:
                changeFileStyle("horizontal");
                break;

            case R.id.img_oa_contacts_show:
                // Inverts the Boolean stored in the tag; a tag that was never set would fail to
                // unbox.
                changeContactsStyle(!((boolean) mIm_OaContacts.getTag() ));
                break;
        }
    }

    /**
     * Saving happens on every pause, and backSet also finishes the activity, so leaving the screen
     * in any way both stores the choices and closes it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        backSet();
    }

    private void initDefault() {
        String style = FlagHelper.getFileDeskStyle();
        changeFileStyle(style);
        boolean isContactsStyle = FlagHelper.getContactsPageStyle();
        changeContactsStyle(isContactsStyle);
    }

    /**
     * Resets both options to grey first, then highlights only the one matching style, so exactly
     * one or neither is highlighted.
     */
    private void changeFileStyle(String style) {
        mFileStyle = style;
        mIm_vertical.setImageResource(R.mipmap.filestyle_vertical_gray);
        mTv_vertical.setTextColor(getResources().getColor(R.color.bottom_menu_noselect));
        mIm_horizontal.setImageResource(R.mipmap.filestyle_horizontal_gray);
        mTv_horizontal.setTextColor(getResources().getColor(R.color.bottom_menu_noselect));
        switch (style) {
            case "vertical":
                mIm_vertical.setImageResource(R.mipmap.filestyle_vertical_blue);
                mTv_vertical.setTextColor(getResources().getColor(R.color.bottom_menu_select));
                break;
            case "horizontal":
                mIm_horizontal.setImageResource(R.mipmap.filestyle_horizontal_blue);
                mTv_horizontal.setTextColor(getResources().getColor(R.color.bottom_menu_select));
                break;
        }
    }

    /**
     * The tag holds the current state so that the next click can toggle it without reading the
     * field.
     */
    private void changeContactsStyle(boolean isShow){
        mContactsStyle = isShow;
        if (isShow){
            mIm_OaContacts.setImageResource(R.mipmap.btn_switch_true);
            mIm_OaContacts.setTag(true);
        }else {
            mIm_OaContacts.setImageResource(R.mipmap.btn_switch_false);
            mIm_OaContacts.setTag(false);
        }
    }

    /**
     * Persists both choices and then finishes the screen; onPause is its only caller here.
     */
    private void backSet() {
        FlagHelper.setFileDeskStyle(mFileStyle);
        FlagHelper.setContactsPageStyle(mContactsStyle);
        this.finish();
    }
}
