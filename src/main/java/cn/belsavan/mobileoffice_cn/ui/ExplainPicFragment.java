/*
 * Shows one help image. getPicFgObj stores the drawable id in the arguments, initData reads it
 * back, initViews displays it, and tapping the image finishes the hosting activity.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseFragment;

/**说明图片页*/
public class ExplainPicFragment extends BaseFragment {
    private ImageView   mImg_view;
    private int         mPicRes;

    /** 外部使用该Fragment的时候，必须调用该方法进行传参 */
    public static ExplainPicFragment getPicFgObj(int picRes) {
        // Non-positive ids give null instead of a fragment. Valid ids go into the arguments
        // bundle, which the framework keeps when the fragment is re-created.
        if(picRes <= 0) return null;

        ExplainPicFragment obj = new ExplainPicFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("pic_res", picRes);
        obj.setArguments(bundle);

        return obj;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_explainpic;
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        if(bundle == null) {
            initDataError(true);
            return;
        }

        if(!bundle.containsKey("pic_res")) {
            initDataError(true);
            return;
        }

        // -1 marks a missing id; initViews skips setImageResource in that case.
        mPicRes = bundle.getInt("pic_res", -1);

        if (mPicRes == -1) {
            initDataError(true);
        }
    }

    @Override
    public void initViews(Bundle bundle, View v) {
        mImg_view = mMainView.findViewById(R.id.img_help);

        if (mPicRes != -1) {
            mImg_view.setImageResource(mPicRes);
        }

        // tv_iknow is hidden, which leaves the image as this page's only tap target.
        mMainView.findViewById(R.id.tv_iknow).setVisibility(View.GONE);
    }

    @Override
    public void initListener() {
        mImg_view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_help: { // 帮助图片，点击后返回
                if(mActivity != null) mActivity.finish();
                break;
            }
        }
    }
}
