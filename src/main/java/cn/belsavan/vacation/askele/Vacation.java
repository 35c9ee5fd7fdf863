/*
 * Leave request record with applicant, current approver, type, timestamps, duration, reason,
 * attachments, state and a re-entry flag. Duration is stored in days and read back through
 * VacationTimeUtils helpers as formatted days, truncated whole days or hours, while state and
 * re-entry are set from integer codes. Two static helpers use the shared holiday list from
 * VacationStatic: calcDuration subtracts holidays inside a range from a day count, and
 * calcRealDuration stretches a span past holidays to find its other end.
 */
package cn.belsavan.vacation.askele;

import cn.belsavan.vacation.util.VacationTimeUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 请假条目实体
 */

public class Vacation implements Serializable {

    private String id;                          //假条id
    private String flow_id;                     //流程id
    private Personnel user;                     //申请人
    private Personnel cu_personnel;             //执行审批的人员
    private VacationType type;                  //假条类型
    private Date time;                          //申请时间
    private Date s_time;                        //开始时间
    private Date e_time;                        //结束时间
    private Date r_time;                        //销假的时间
    private Date c_time;                        //取消的时间
    private double duration;                    //请假时长
    private String reason;                      //申请理由
    private List<VacationFile> file_idList;     //图片ids
    private VacationState state;                //假条状态
    private boolean reEntry;                    //是否需要销假

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFlow_id() {
        return flow_id;
    }

    public void setFlow_id(String flow_id) {
        this.flow_id = flow_id;
    }

    public Personnel getUser() {
        return user;
    }

    public void setUser(Personnel user) {
        this.user = user;
    }

    public VacationType getType() {
        return type;
    }

    public void setType(VacationType type) {
        this.type = type;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * Overloads like this take epoch milliseconds and wrap them in a new Date.
     */
    public void setTime(long time){
        this.time = new Date(time);
    }

    public Date getS_time() {
        return s_time;
    }

    public void setS_time(Date s_time) {
        this.s_time = s_time;
    }

    public void setS_time(long time){
        this.s_time = new Date(time);
    }

    public Date getE_time() {
        return e_time;
    }

    public void setE_time(Date e_time) {
        this.e_time = e_time;
    }

    public void setE_time(long time){
        this.e_time = new Date(time);
    }

    public Date getR_time() {
        return r_time;
    }

    public void setR_time(Date r_time) {
        this.r_time = r_time;
    }

    public void setR_time(long time){
        this.r_time = new Date(time);
    }

    public double getDuration() {
        // Stored days pass through VacationTimeUtils.doubleFormat on every read; the field itself
        // is left unchanged.
        return VacationTimeUtils.doubleFormat(duration);
    }

    public int getDurationByIgnore(){
        // The helper's double result is cast to int, so any fraction it leaves is dropped toward
        // zero.
        return (int) VacationTimeUtils.doubleIgnore(duration);
    }

    public double getDurationByHour(){
        return VacationTimeUtils.daysToHour(duration);
    }

    /**
     * Takes days; use setDurationByHour to supply hours.
     */
    public void setDuration(double duration) {
        this.duration = duration;
    }

    /**
     * 通过传入小时设置天数
     * @param duration 传入时长(小时)
     */
    public void setDurationByHour(double duration){
        // Converts hours to days before storing, so the field holds days; getDurationByHour
        // converts back.
        this.duration = VacationTimeUtils.hourToDays(duration);
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public List<VacationFile> getFile_idList() {
        return file_idList;
    }

    public void setFile_idList(List<VacationFile> file_idList) {
        this.file_idList = file_idList;
    }

    public VacationState getState() {
        return state;
    }

    public void setState(int s) {

        // Codes map 1 Canceled, 2 Checking, 3 Checked, 4 Refused, 5 FinishVacation; others leave
        // state unchanged. The enum's declared order differs, so ordinal() is not the code: code 1
        // gives Canceled, whose ordinal is 2.
        switch (s){
            case 1:
                this.state = VacationState.Canceled;
                break;
            case 2:
                this.state = VacationState.Checking;
                break;
            case 3:
                this.state = VacationState.Checked;
                break;
            case 4:
                this.state = VacationState.Refused;
                break;
            case 5:
                this.state = VacationState.FinishVacation;
                break;
        }
    }

    public Date getC_time() {
        return c_time;
    }

    public void setC_time(Date c_time) {
        this.c_time = c_time;
    }

    public boolean isReEntry() {
        return reEntry;
    }

    public void setReEntry(boolean reEntry) {
        this.reEntry = reEntry;
    }

    public void setReEntry(int ree){

        // 1 means true; 0 and every other code mean false.
        switch (ree){
            case 1:
                this.reEntry = true;
                break;
            case 0:
                this.reEntry = false;
                break;
            default:
                this.reEntry = false;
                break;
        }
    }

    public Personnel getCu_personnel() {
        return cu_personnel;
    }

    public void setCu_personnel(Personnel cu_personnel) {
        this.cu_personnel = cu_personnel;
    }

    @Override
    public String toString() {
        return "Vacation{" +
                "id='" + id + '\'' +
                ", flow_id='" + flow_id + '\'' +
                ", user=" + user +
                ", type=" + type +
                ", time=" + time +
                ", s_time=" + s_time +
                ", e_time=" + e_time +
                ", r_time=" + r_time +
                ", c_time=" + c_time +
                ", duration=" + duration +
                ", reason='" + reason + '\'' +
                ", file_idList=" + file_idList +
                ", state=" + state +
                ", reEntry=" + reEntry +
                ", cu_personnel=" + cu_personnel +
                '}';
    }

    public enum VacationState{
        /**
         * This order is not the setState code order; convert codes through setState, never by
         * ordinal.
         */
        Checking,Checked,Canceled,Refused,FinishVacation
    }

    /**
     * 通过传入假条开始时间跟结束时间,计算扣除其中包含的节假日后的天数
     *
     * @param startDate 开始时间
     * @param endDate 结束时间
     * @param days 传入的天数
     */
    public static int calcDuration(Date startDate, Date endDate, int days){
        // Each holiday whose date falls between start and end, both ends inclusive, removes one
        // day. Example: days 5 over a range holding two holidays returns 3.
        List<Holiday> holidayList = VacationStatic.getHOLIDAYS();
        for (Holiday h : holidayList) {
            if (startDate.getTime() <= h.getHoliday().getTime()
                    && endDate.getTime() >= h.getHoliday().getTime()){
                days--;
            }
        }
        // The result is clamped at 0: days 1 with two holidays in range returns 0 rather than -1.
        return days < 0 ? 0 : days;
    }

    /**
     * 通过传入假条时间跟时长,计算跳过节假日后的另一端时间
     *
     * @param date 假条的开始时间或者结束时间
     * @param isStart 为true时以开始时间为基准向后推算,否则以结束时间为基准向前推算
     * @param durationMs 传入的时长(毫秒数)
     */
    public static Date calcRealDuration(Date date, boolean isStart, long durationMs){
        // Example: start plus 2 days with one holiday inside gives start plus 3 days.
        List<Holiday> holidayList = VacationStatic.getHOLIDAYS();
        if (isStart){
            // Forward: the tentative end is start plus durationMs; each holiday found between
            // start and the current end pushes the end one day (86,400,000 ms) later, checked in
            // list order as the end grows.
            Date dateTime = new Date(date.getTime() + durationMs);
            for (Holiday h : holidayList) {
                if (date.getTime() <= h.getHoliday().getTime()
                        && dateTime.getTime() >= h.getHoliday().getTime()){
                    dateTime = new Date(dateTime.getTime() + 24 * 60 * 60 * 1000L);
                }
            }
            return dateTime;
        }else{
            // Backward: the tentative start is end minus durationMs, and holidays are walked from
            // the last list entry to the first. Example: end minus 2 days (172,800,000 ms) with
            // one holiday inside moves back one more day, to end minus 3 days.
            Date dateTime = new Date(date.getTime() - durationMs);
            for (int i = holidayList.size() - 1; i >= 0; i--) {
                Holiday h = holidayList.get(i);
                if (dateTime.getTime() <= h.getHoliday().getTime()
                        && date.getTime() >= h.getHoliday().getTime()){
                    dateTime = new Date(dateTime.getTime() - 24 * 60 * 60 * 1000L);
                }
            }
            return dateTime;
        }
    }
}
