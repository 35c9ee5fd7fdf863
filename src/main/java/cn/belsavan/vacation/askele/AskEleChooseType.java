/*
 * Category-picker question element tagged TYPE_CHOOSE: it holds the VacationType candidates
 * offered, the one picked, an EleChooseArrayListener and the hDays value.
 */
package cn.belsavan.vacation.askele;

import cn.belsavan.vacation.util.AskEleUtils;

import java.util.List;

/**
 * 选择类别问答要素
 */

public class AskEleChooseType extends AskEle {

    /**
     * Starts at -1 instead of 0 until sethDays is called.
     */
    private double hDays = -1;
    private List<VacationType> waitingType;
    /**
     * Null until setChoseType is called; nothing here checks it against waitingType.
     */
    private VacationType choseType;
    private AskEleUtils.EleChooseArrayListener onClick;

    public AskEleChooseType() {
        setType(AskEleType.TYPE_CHOOSE);
    }

    public List<VacationType> getWaitingType() {
        return waitingType;
    }

    public void setWaitingType(List<VacationType> waitingType) {
        this.waitingType = waitingType;
    }

    public double gethDays() {
        return hDays;
    }

    public void sethDays(double hDays) {
        this.hDays = hDays;
    }

    public VacationType getChoseType() {
        return choseType;
    }

    public void setChoseType(VacationType choseType) {
        this.choseType = choseType;
    }

    public AskEleUtils.EleChooseArrayListener getOnClick() {
        return onClick;
    }

    public void setOnClick(AskEleUtils.EleChooseArrayListener onClick) {
        this.onClick = onClick;
    }
}
