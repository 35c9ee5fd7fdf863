/*
 * Toggles an EditText between masked and plain password display on each tap, swapping the button
 * icon to match and putting the cursor back where it was.
 */
package cn.belsavan.mobileoffice_cn.ui.listener;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.belsavan.mobileoffice_cn.R;

/**
 * 功能描述：密码显示按钮点击事件
 *
 */
public class OnHidePwdClick implements View.OnClickListener {
    /**
     * Starts false, matching a field that begins masked; the listener keeps its own state and does
     * not read it from the EditText.
     */
    boolean mbDisplayFlg = false; // 判断密码为显示还是隐藏状态，true-显示，false-隐藏
    EditText mEdit;
    ImageView mBt;

    public OnHidePwdClick(EditText aEdit, ImageView aBt) {
        mEdit = aEdit;
        mBt = aBt;
    }

    @Override
    public void onClick(View v) {

        if (!mbDisplayFlg) {
            // 记住光标开始的位置
            int pos = mEdit.getSelectionStart();
            mEdit.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            mBt.setImageResource(R.mipmap.show);
            // 光标的位置默认是在最前面，设置光标的位置仍然为之前的位置
            if (mEdit.getText().length() >= pos)
                mEdit.setSelection(pos);
        }
        else {
            // 记住光标开始的位置
            int pos = mEdit.getSelectionStart();
            mEdit.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            mBt.setImageResource(R.mipmap.hide);
            // 光标的位置默认是在最前面，设置光标的位置仍然为之前的位置
            if (mEdit.getText().length() >= pos)
                mEdit.setSelection(pos);
        }

        // Flipped only after the transformation is applied, so the branch above uses the state
        // from before this tap.
        mbDisplayFlg = (mbDisplayFlg) ? false : true;

        mEdit.postInvalidate();
        mBt.postInvalidate();
    }

}
