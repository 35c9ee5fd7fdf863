/*
 * Prepares an EditText for @-mention editing and builds the mention text. init installs an
 * Editable factory that attaches a SelectionSpanWatcher, so the caret cannot settle inside a
 * colored tag. It also installs a key listener that passes Delete key-downs to
 * KeyCodeDeleteHelper, so a tag right before the caret is selected whole first.
 */
package cn.belsavan.server_im.utils.ait.method;

import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cn.belsavan.mobileoffice_cn.entity.OARecver;
import cn.belsavan.server_im.utils.ait.KeyCodeDeleteHelper;
import cn.belsavan.server_im.utils.ait.NoCopySpanEditableFactory;
import cn.belsavan.server_im.utils.ait.span.SelectionSpanWatcher;

/**
 * 处理样式的封装类
 */
public class MethodContext implements Method {


    @Override
    public void init(EditText editor) {


        // 设置自定义Editable.Factory，附加SelectionSpanWatcher以限制光标位置
        editor.setEditableFactory(new NoCopySpanEditableFactory(new SelectionSpanWatcher()));

        //为输入框设置onKey监听器：光标紧跟@标签时按删除键先选中整个标签
        editor.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is routed, so one press is not handled twice on key-up. Other keys
                // return false and reach the editor.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return KeyCodeDeleteHelper.onDelDown(((EditText) v).getText());
                }
                return false;
            }
        });

    }

    @Override
    public Spannable newSpannable(OARecver recver) {
        //返回接收者的带样式文本
        return  recver.spannedText();
    }




}
