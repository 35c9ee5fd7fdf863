/*
 * Unchecked exception that carries a Reason instead of a message text. Each Reason holds a string
 * resource id; Unknown holds 0, which is not a valid resource id, so callers need to check it
 * before looking up any text.
 */
package cn.belsavan.mobileoffice_cn.entity;

import cn.belsavan.mobileoffice_cn.R;

public class LoginException extends RuntimeException {

    public enum Reason {
        NotBind(R.string.get_bind_info_failed), WrongPhone(R.string.wrong_phone), WrongPwd(R.string.wrong_password), Unknown(0);
        int mMsgId = 0;

        Reason(int msgId) {
            mMsgId = msgId;
        }

        public int getMsgId() {
            return mMsgId;
        }
    }

    public Reason mReason;

    /**
     * super() is given no message, so getMessage returns null and the cause is held only in
     * mReason.
     */
    public LoginException(Reason reason) {
        this.mReason = reason;
    }

}
