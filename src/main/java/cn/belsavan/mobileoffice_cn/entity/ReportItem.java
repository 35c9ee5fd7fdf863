/*
 * One report cell: a text value plus a map of string style keys and values, cloneable so that
 * Report can hand out copies.
 */
package cn.belsavan.mobileoffice_cn.entity;

import android.content.Context;

import cn.belsavan.mobileoffice_cn.R;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.HashMap;

public class ReportItem implements Cloneable ,Serializable {
    private String data;
    private HashMap<String, String> reportStyle;

    public String getData() {
        return data;
    }
    /**
     * Reformats data in place: "1234.5" becomes "1,234.50" followed by a tab and the monetary_unit
     * string, and getData returns that text afterwards. If parsing fails, data is left unchanged
     * and returned as is.
     */
    public String getFormatData(Context context){
        DecimalFormat format = new DecimalFormat("#,##0.00");
        try {
            data = format.format(format.parse(data));
            data =data+"\t"+context.getString(R.string.monetary_unit);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return data;
    }
    public void setData(String data) {
        this.data = data;
    }

    public HashMap<String, String> getReportStyle() {
        return reportStyle;
    }

    public void setReportStyle(HashMap<String, String> reportStyle) {
        this.reportStyle = reportStyle;
    }

    /**
     * A missing key reads as an empty string.
     */
    public String getValue(String key) {
        String temp = reportStyle.get(key);
        return (temp == null) ? "" : temp;
    }

    @Override
    public Object clone() {
        ReportItem o = null;
        try {
            // The copy is shallow, so clones share one reportStyle map; the catch cannot fire,
            // because the class implements Cloneable.
            o = (ReportItem)super.clone();
        } catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
}
