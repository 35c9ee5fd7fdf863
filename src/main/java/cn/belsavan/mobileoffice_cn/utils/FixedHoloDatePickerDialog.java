/*
 * Date picker dialog that, after the standard DatePickerDialog is built, hides the calendar view
 * and turns the spinners on, so the date is always picked with wheels.
 */
package cn.belsavan.mobileoffice_cn.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * 日期选择框：始终以滚轮方式显示（Android 7.0的Holo主题下会误显示为日历）
 */
public class FixedHoloDatePickerDialog extends DatePickerDialog {

    public FixedHoloDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, listener, year, month, dayOfMonth);
        DatePicker picker = getDatePicker();
        picker.setCalendarViewShown(false);
        picker.setSpinnersShown(true);
    }
}
