/*
 * Base fragment whose onCreateView inflates getLayoutId, then calls initData, initViews with the
 * new view and initListener, in that order; mMainView keeps the view and mActivity the host.
 */
package cn.belsavan.mobileoffice_cn.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.belsavan.mobileoffice_cn.R;

/**Fragment基类**/
public class BaseFragment extends Fragment implements View.OnClickListener {
    public Activity mActivity;
    protected View mMainView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        mActivity = getActivity();
        if (getLayoutId() != 0) {
            // Inflated with no parent, so layout params on the root element are dropped.
            mMainView = (View) View.inflate(mActivity, getLayoutId(), null);
        } else {
            // Without a layout id the superclass result is used, which may be null and is then
            // passed to initViews.
            mMainView = super.onCreateView(inflater, container, savedInstanceState);
        }
        initData();//初始化数据
        initViews(savedInstanceState, mMainView);//初始化View
        initListener();
        return mMainView;
    }

    public int getLayoutId() {
        return 0;
    }

    public void initData() {
    }

    public void initViews(Bundle savedInstanceState, View contentView) {
    }

    public void initListener() {
    }

    public void getData() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Like the activity version but without logging; true finishes the host activity.
     */
    public void initDataError(boolean isError){
        Toast.makeText(mActivity, R.string.load_busi_data_failed_retry, Toast.LENGTH_SHORT).show();
        if (isError){
            mActivity.finish();
        }
    }
}
