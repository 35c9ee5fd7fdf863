/*
 * Shows an AlertDialog holding a DatePicker and a TimePicker and hands the chosen date and time
 * back through TimePickerDialogInterface. showDateAndTimePickerDialog inflates the pickers,
 * applies the mode flag and the date bounds, and wires the buttons. Confirming copies the picker
 * values into instance fields before positiveListener runs, so the getters and date-building
 * methods read those stored values. setChoseDate and getIs24Hour work on the picker views, which
 * exist only after showDateAndTimePickerDialog has been called.
 */
package cn.belsavan.mobileoffice_cn.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import cn.belsavan.mobileoffice_cn.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期时间选择对话框
 */
@SuppressWarnings("WeakerAccess")
public class TimePickerDialog {
    //布局中DatePicker的id（详见：dialog_dateandtime）
    private DatePicker mDatePicker;
    //布局中TimePicker的id（详见：dialog_dateandtime）
    private TimePicker mTimePicker;
    /**
     * Values copied from the pickers on confirmation; they stay 0 until then, and mMonth keeps
     * DatePicker's 0-based month.
     */
    private int mYear, mDay, mMonth, mHour, mMinute;
    private Context mContext;
    private AlertDialog.Builder mAlertDialog;
    private TimePickerDialogInterface timePickerDialogInterface;

    public TimePickerDialog(Context mContext, TimePickerDialogInterface timePickerDialogInterface) {
        this.mContext = mContext;
        this.timePickerDialogInterface = timePickerDialogInterface;
    }

    /**
     * 时间选择器
     *
     * @param flag    0是24小时、1是12小时、2是不要时间
     * @param minDate 最小值
     * @param maxDate 最大值
     */
    public void showDateAndTimePickerDialog(int flag, Date minDate, Date maxDate) {
        // A minimum later than now is pulled back to now, e.g. a minimum of tomorrow becomes the
        // current moment.
        if (minDate != null) {
            //防止最小值大于当前时间
            if (minDate.getTime() > new Date().getTime()) {
                minDate = new Date();
            }
        }
        // The pickers are created before initDialog because the view it passes to setView is the
        // one inflated here.
        View view = initDateAndTimePicker(flag, minDate, maxDate);
        mAlertDialog = new AlertDialog.Builder(mContext);
        mAlertDialog.setTitle("请选择时间");
        initDialog(view);
        mAlertDialog.show();
    }
    
    /**
     * Preselects a date and time; ignored when date is null or the pickers do not exist yet.
     * Calendar.MONTH is 0-based like DatePicker, so it is passed unchanged.
     */
    public void setChoseDate(Date date) {
        if (mDatePicker != null && mTimePicker != null && date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            mDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            mTimePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            mTimePicker.setMinute(calendar.get(Calendar.MINUTE));
        }
    }

    private View initDateAndTimePicker(int flag, Date minDate, Date maxDate) {
        // Inflated through a Holo Light dialog theme, so the pickers take that theme's styling.
        View view = LayoutInflater.from(new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light_Dialog)).inflate(R.layout.dialog_dateandtime, null);
        mTimePicker = view.findViewById(R.id.dateAndTimePicker_timePicker);
        mDatePicker = view.findViewById(R.id.dateAndTimePicker_datePicker);
        // Any flag other than 0, 1 or 2 leaves the time picker's defaults unchanged.
        switch (flag) {// 0是24小时、1是12小时、2是不要时间
            case 0:
                mTimePicker.setIs24HourView(true);
                break;
            case 1:
                mTimePicker.setIs24HourView(false);
                setTimeGone();
                break;
            case 2:
                // 设置不显示时间
                mTimePicker.setVisibility(View.GONE);
                break;
        }
        // Bounds are optional; null keeps the DatePicker's own limits.
        if (minDate != null) {
            mDatePicker.setMinDate(minDate.getTime());
        }
        if (maxDate != null) {
            mDatePicker.setMaxDate(maxDate.getTime());
        }
        // 时间和日期选择器的大小调整
        resizePikcer(mTimePicker);
        resizePikcer(mDatePicker);
        return view;
    }

    /**
     * 设置时间在选择器中不可见
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void setTimeGone() {
        // From API 24 the views are hidden by position inside the picker's first child, and any
        // exception from that walk is swallowed so the dialog still opens.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) { //7.0及以上
            try {
                ((ViewGroup) mTimePicker.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
                ((ViewGroup) mTimePicker.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
        } else {//7.0以下
            // Before API 24 the hour, minute and divider views are found by private field name
            // through reflection and hidden.
            for (Field field : mTimePicker.getClass().getDeclaredFields()) {
                if ("mHourPicker".equals(field.getName()) || "mHourSpinner".equals(field.getName())
                        || "mMinutePicker".equals(field.getName()) || "mMinuteSpinner".equals(field.getName())
                        || "mDivider".equals(field.getName())) {
                    field.setAccessible(true);
                    try {
                        ((View) field.get(mTimePicker)).setVisibility(View.GONE);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void initDialog(View view) {
        // On confirm the picker values are stored before positiveListener is called, so the
        // getters already hold the new selection inside the callback.
        mAlertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getDatePickerValue();
                getTimePickerValue();
                timePickerDialogInterface.positiveListener(TimePickerDialog.this);
            }
        });
        mAlertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel leaves the stored values as they were.
                timePickerDialogInterface.negativeListener(TimePickerDialog.this);
                dialog.dismiss();
            }
        });
        mAlertDialog.setView(view);
    }

    private void resizeNumberPicker(NumberPicker np) {
        // Width 120 and margins of 10 are raw pixels, not dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(120, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 10, 0);
        np.setLayoutParams(params);
    }

    private void resizePikcer(FrameLayout tp) {
        // Gives every NumberPicker found inside the picker the same fixed width and margins.
        List<NumberPicker> npList = findNumberPicker(tp);
        for (NumberPicker np : npList) {
            resizeNumberPicker(np);
        }
    }

    /**
     * 得到viewGroup里面的numberpicker组件
     */
    private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
        List<NumberPicker> npList = new ArrayList<>();
        View child;
        // A null view group yields an empty list.
        if (null != viewGroup) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPicker((ViewGroup) child);
                    if (result.size() > 0) {
                        // The first non-empty result from a nested LinearLayout is returned at
                        // once, dropping pickers already collected at this level.
                        return result;
                    }
                }
            }
        }

        return npList;
    }

    public int getYear() {
        return mYear;
    }

    public int getDay() {
        return mDay;
    }

    /**
     * Converts DatePicker's 0-based month to 1 to 12, e.g. a stored 0 gives 1 for January.
     */
    public int getMonth() {
        return mMonth + 1;
    }

    public int getMinute() {
        return mMinute;
    }

    public int getHour() {
        return mHour;
    }

    /**
     * 时间选择器是否应该为24小时
     *
     * @return 如果时间选择器应设置为24小时，则为True
     */
    public boolean getIs24Hour() {
        // Needs showDateAndTimePickerDialog to have run, since mTimePicker is null until then.
        return mTimePicker.is24HourView();
    }

    /**
     * 获取时间对话框中选择的值，并返回为指定的格式
     */
    public String getDateStrByFormat(String format) {
        // Builds a date string from the stored fields with seconds 0 via DateUtils.getTime, parses
        // it with the fixed yyyy-MM-dd HH:mm:ss pattern, then formats it with the caller's
        // pattern.
        Date formatDate = DateUtils.string2Date(DateUtils.getTime(getYear(), getMonth(), getDay(),
                getHour(), getMinute(), 0), "yyyy-MM-dd HH:mm:ss");
        return DateUtils.data2String(formatDate, format);
    }

    public Date getDateByFormat(String format) {
        // Unlike getDateStrByFormat, this parses the DateUtils.getTime string directly with the
        // caller's format.
        return DateUtils.string2Date(DateUtils.getTime(getYear(), getMonth(), getDay(),
                getHour(), getMinute(), 0), format);
    }

    /**
     * 将对话框中日期选择器上的值保存到实例变量
     */
    private void getDatePickerValue() {
        // 日期选择器的月份从0开始，getMonth()中加1
        mYear = mDatePicker.getYear();
        mMonth = mDatePicker.getMonth();
        mDay = mDatePicker.getDayOfMonth();
    }

    /**
     * 获取时间选择器中当前的小时和分钟
     */
    private void getTimePickerValue() {
        // getCurrentHour gives the hour of day from 0 to 23, even in 12-hour mode.
        mHour = mTimePicker.getCurrentHour();
        mMinute = mTimePicker.getCurrentMinute();
    }

    /**
     * Returns the declared field named expectedName, or else the first declared field whose type
     * is exactly fieldClass, made accessible in both cases; null when neither exists. Only
     * objectClass itself is searched, not its superclasses.
     */
    private Field findField(Class objectClass, Class fieldClass, String expectedName) {
        try {
            Field field = objectClass.getDeclaredField(expectedName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
        }
        for (Field field : objectClass.getDeclaredFields()) {
            if (field.getType() == fieldClass) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    /**
     * Callbacks called from the confirm and cancel buttons with this dialog, from which the chosen
     * values can be read.
     */
    public interface TimePickerDialogInterface {
        void positiveListener(TimePickerDialog timePickerDialog);

        void negativeListener(TimePickerDialog timePickerDialog);
    }
}
