/*
 * Time-picker question element tagged TIME_CHOOSE that stores the chosen Date, a time accuracy
 * setting that starts at 0, and a TimeChooseListener.
 */
package cn.belsavan.vacation.askele;

import cn.belsavan.vacation.util.AskEleUtils;

import java.util.Date;

/**
 * 选择时间问答要素
 */

public class AskEleChooseTime extends AskEle {

    private int timeAccuracy;
    /**
     * Null until setDate is called; callers reading it must handle that.
     */
    private Date date;
    private AskEleUtils.TimeChooseListener onClick;

    public AskEleChooseTime() {
        setType(AskEleType.TIME_CHOOSE);
    }

    public int getTimeAccuracy() {
        return timeAccuracy;
    }

    public void setTimeAccuracy(int timeAccuracy) {
        this.timeAccuracy = timeAccuracy;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public AskEleUtils.TimeChooseListener getOnClick() {
        return onClick;
    }

    public void setOnClick(AskEleUtils.TimeChooseListener onClick) {
        this.onClick = onClick;
    }
}
