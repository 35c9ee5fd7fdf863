/*
 * Opens a single-choice dialog of OAEleInfo names when tapped and writes the chosen item's name
 * into the target TextView, storing its id as the view's tag.
 */
package cn.belsavan.mobileoffice_cn.ui.listener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.entity.OAEleInfo;

/**
 * 功能描述：点击 TextView 显示选择列表
 *
 */

public class OnOaEleChooseClick implements View.OnClickListener {

    private OAEleInfo[] mItems;//可选项数组
    private Context mContext;
    private TextView mShowView;//显示点击结果

    public OnOaEleChooseClick(Context context, OAEleInfo[] items, TextView showView) {
        mContext = context;
        mItems = items;
        mShowView = showView;
    }

    @Override
    public void onClick(View v) {

        String[] eName = OAEleInfo.getNames(mItems);

        new AlertDialog.Builder(mContext)
                .setTitle("请选择")
                .setSingleChoiceItems(eName, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // which indexes mItems directly, so getNames must return names in the same
                        // order as mItems.
                        mShowView.setText(mItems[which].getName());
                        mShowView.setTag(mItems[which].getId());

                        // Any validation error on the field is cleared once a choice is made.
                        if (mShowView.getError() != null) mShowView.setError(null);

                        dialog.dismiss();
                    }
                })
                .show();
    }
}
