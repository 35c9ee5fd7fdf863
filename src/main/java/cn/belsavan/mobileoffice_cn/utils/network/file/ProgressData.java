/*
 * Mutable holder for three progress values, max, step and txt, with no checks between them. The
 * longs start at 0 and txt at null until set.
 */
package cn.belsavan.mobileoffice_cn.utils.network.file;

/**
 * 上传下载进度，作为消息内容发给界面线程
 */
public class ProgressData {
    private long max;
    private long step;
    private String txt;

    public long getMax() {
        return max;
    }

    public void setMax(long max) {
        this.max = max;
    }

    public long getStep() {
        return step;
    }

    public void setStep(long step) {
        this.step = step;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }
}
