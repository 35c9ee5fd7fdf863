/*
 * Duration-picker question element tagged DURATION_CHOOSE, holding the chosen start and end dates,
 * the resulting duration, accuracy and limit settings, and a TimeDurationChange callback.
 */
package cn.belsavan.vacation.askele;

import cn.belsavan.vacation.util.AskEleUtils;

import java.util.Date;

/**
 * 选择时长问答要素
 */

public class AskEleChooseDuration extends AskEle {

    private int timeAccuracy;
    private int durationType;//按工作日计算：1，其他：0
    private double timeLimit;
    private Date sDate;
    private Date eDate;
    /**
     * Boxed, so it stays null until setDuration is called, and unboxing it before then throws
     * NullPointerException.
     */
    private Long duration;
    private AskEleUtils.TimeDurationChange onClick;

    /**
     * Leaves durationType at 0, the non-workday setting, and timeAccuracy and timeLimit at 0.
     */
    public AskEleChooseDuration() {
        setType(AskEleType.DURATION_CHOOSE);
    }

    public AskEleChooseDuration(VacationType type) {
        // type must be non-null; a type whose isWorkDay() returns true gives durationType 1, any
        // other gives 0.
        this.durationType = type.isWorkDay() ? 1 : 0;
        setType(AskEleType.DURATION_CHOOSE);
    }

    public int getTimeAccuracy() {
        return timeAccuracy;
    }

    public void setTimeAccuracy(int timeAccuracy) {
        this.timeAccuracy = timeAccuracy;
    }

    public double getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(double timeLimit) {
        this.timeLimit = timeLimit;
    }

    public int getDurationType() {
        return durationType;
    }

    public void setDurationType(int durationType) {
        this.durationType = durationType;
    }

    public Date getsDate() {
        return sDate;
    }

    public void setsDate(Date sDate) {
        this.sDate = sDate;
    }

    public Date geteDate() {
        return eDate;
    }

    public void seteDate(Date eDate) {
        this.eDate = eDate;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public AskEleUtils.TimeDurationChange getOnClick() {
        return onClick;
    }

    public void setOnClick(AskEleUtils.TimeDurationChange onClick) {
        this.onClick = onClick;
    }
}
