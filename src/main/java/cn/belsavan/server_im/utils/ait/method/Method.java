package cn.belsavan.server_im.utils.ait.method;

import android.text.Spannable;
import android.widget.EditText;

import cn.belsavan.mobileoffice_cn.entity.OARecver;

/**
 * 处理编辑器样式的接口实现
 */
public interface Method {
    /**
     * 用于初始化View控件, 禁止光标插入@文本选择框中间, 处理删除键
     */
    void init(EditText editor);

    /**
     * 用于创建带有span（即@和用户名）的Spannable对象,用于显示@信息
     *
     */
    Spannable newSpannable(OARecver recver);

}
