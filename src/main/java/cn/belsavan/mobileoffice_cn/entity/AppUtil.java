/*
 * Static helpers shared by several screens: Wi-Fi checks and toggles through the system
 * WifiManager and ConnectivityManager, screen size, date and money formatting, string splitting
 * and key=value lookup, local IP lookup, bit extraction, and dialogs that write a picked value
 * back into a TextView. The dialog helpers share one pattern: a callback builds the display
 * string, sets it as both the view's text and its tag, and recolours the text, so later code can
 * read the choice from the tag. getWifiSSID depends on getWifiState. ShowDatePickerDialogByDefTime
 * reads its starting date from a tag that the pickers write in yyyy-MM-dd form.
 */
package cn.belsavan.mobileoffice_cn.entity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.utils.DateUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

public class AppUtil {

	public static final String HOUR_FORMAT = "HH:mm";
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	/**
	 * parseDate expects this pattern, so its input must include seconds as well as the date.
	 */
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static AlertDialog	dialog;

	/**
	 * 返回WifiManager对象
	 * 
	 * @param context
	 * @return WifiManager
	 */
	private static WifiManager getWifiManager(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);// 获得wifimangager对象
	}

	/**
	 * Returns true only when all three hold: an active network exists and is available, its type
	 * is Wi-Fi, and the WifiManager reports WIFI_STATE_ENABLED. No active network gives false.
	 */
	public static boolean getWifiState(Context context) {
		boolean wifiConnected = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isAvailable()
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			int wifiState = getWifiManager(context).getWifiState();// 得到WIFI状态
			if (wifiState == WifiManager.WIFI_STATE_ENABLED)
				wifiConnected = true;
		}
		return wifiConnected;
	}

	/**
	 * 获取已连接的WIFI SSID
	 * 
	 * @param context
	 * @return
	 */
	public static String getWifiSSID(Context context) {
		// Returns "" when getWifiState is false. Otherwise it takes the SSID from the current
		// connection info and strips one quote from each end, since Android wraps named SSIDs in
		// quotes: "\"abc\"" becomes abc.
		boolean wifiState = getWifiState(context);
		String localSSID = "";
		if (wifiState) {

			String strSsid = null;
			try {
				WifiManager wifiMgr = getWifiManager(context);// 获得wifimangager对象
				WifiInfo info = wifiMgr.getConnectionInfo();
				strSsid = info.getSSID();
			} catch (Exception e) {
				// Any failure while reading connection info is rethrown unchecked, so callers get
				// a RuntimeException rather than an empty SSID.
				throw new RuntimeException(e);
			}
			if (!TextUtils.isEmpty(strSsid))
				localSSID = strSsid;
			else
				localSSID = "";
			// Each end is checked on its own, so a value with only one quote loses just that
			// quote.
			if (localSSID.startsWith("\""))
				localSSID = localSSID.substring(1);// 去掉开头的引号
			if (localSSID.endsWith("\""))
				localSSID = localSSID.substring(0, localSSID.length() - 1);// 去掉结尾的引号
		}
		return localSSID;
	}

	/**
	 * Acts only when the state is exactly WIFI_STATE_ENABLED. Transitional states such as enabling
	 * or disabling are left alone and no toast is shown.
	 */
	public static void closeWifiNetwork(Context context) {
		WifiManager wifiMgr = getWifiManager(context);
		int wifiState = wifiMgr.getWifiState();// 得到WIFI状态
		if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
			wifiMgr.setWifiEnabled(false);
			Toast.makeText(context, "已自动关闭WIFI网络", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Mirror of closeWifiNetwork: it acts only from WIFI_STATE_DISABLED and then shows a long
	 * toast.
	 */
	public static void openWifiNetwork(Context context) {
		WifiManager wifiMgr = getWifiManager(context);
		int wifiState = wifiMgr.getWifiState();// 得到WIFI状态
		if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
			wifiMgr.setWifiEnabled(true);
			Toast.makeText(context, "已自动开启WIFI网络", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns {width, height} in pixels of the default display, read through the deprecated
	 * getDefaultDisplay, which is why the warning is suppressed.
	 */
	@SuppressWarnings("deprecation")
	public static int[] getScreenDispaly(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);
		return new int[] { size.x, size.y };
	}

	/**
	 * A null date gives "" instead of an exception. A new formatter is built on each call, using
	 * the default locale.
	 */
	public static String formatDateTime(Date date, String format) {
		if (date == null) {
			return "";
		}
		SimpleDateFormat df = new SimpleDateFormat(format,Locale.getDefault());
		return df.format(date);
	}

	/**
	 * Formats a numeric string with grouping, two decimals and a trailing 元, so "1234.5" becomes
	 * "1,234.50元", with separators following the default locale. A value equal to zero returns "".
	 * Input that Double.valueOf cannot parse, null included, is returned unchanged after its stack
	 * trace is printed.
	 */
	public static String getNumberFormat(String money) {
		try {
			double mon = Double.valueOf(money);
			if (mon == 0) {
				money = "";
			} else {
				DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();// 返回当前默认语言环境的数字格式。
				df.applyPattern("#,###.00'元'"); // 将此数字格式应用到此格式
				money = df.format(mon);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return money;
	}

	/**
	 * Splits on the literal two-character "||", with both bars escaped for the regex, so "a||b"
	 * gives {"a", "b"}. Null or empty input returns null rather than an empty array, so callers
	 * must check for null.
	 */
	public static String[] getblts(String datetemp) {
		if (datetemp != null && !datetemp.equals("")) {
			String[] result = datetemp.split("\\|\\|");
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Linear search that returns the index of the first exact match, or -1 when there is none.
	 * Every entry is dereferenced, so the array and its entries must be non-null.
	 */
	public static int getFieldIdx(String[] blnamelist, String item) {
		int cnt = blnamelist.length;
		for (int i = 0; i < cnt; i++) {
			if (blnamelist[i].equals(item))
				return i;
		}
		return -1;
	}

	/**
	 * Splits at the first "=" only. For "a=b=c", key "a" returns "b=c" and any other key returns
	 * null. A string without "=" also returns null.
	 */
	static String getKeyVal(String kvstr, String key) {
		String result = null;
		int idx = -1;
		idx = kvstr.indexOf("=");
		if (idx == -1)
			return null;
		String sTemp = kvstr.substring(0, idx);
		if (sTemp.equals(key)) {
			result = kvstr.substring(idx + 1);
		}
		return result;
	}

	/**
	 * Text that does not match TIME_FORMAT gives null after a printed stack trace, so callers must
	 * check for null.
	 */
	public static Date parseDate(String time) {
		Date nowTime = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT,Locale.getDefault());
			nowTime = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return nowTime;
	}

	/**
	 * Opens a date picker set to today. On confirm, the date is written as zero-padded yyyy-MM-dd
	 * into the view's text and tag, and the text turns black.
	 */
	public static void ShowDatePickerDialog(final Context context,
			final TextView date_text) {
		final Calendar c = Calendar.getInstance();
		OnDateSetListener odsl = new OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				String selDate = year + "-";
				// The picker counts months from 0, hence the +1: monthOfYear 2 becomes "03" and 9
				// becomes "10".
				if (monthOfYear + 1 >= 10) {
					selDate += (monthOfYear + 1);
				} else {
					selDate += ("0" + (monthOfYear + 1));
				}
				selDate += "-";
				if (dayOfMonth >= 10) {
					selDate += dayOfMonth;
				} else {
					selDate += ("0" + dayOfMonth);
				}
				date_text.setText(selDate);
				date_text.setTag(selDate);

				date_text.setTextColor(context.getResources().getColor(
						R.color.black_text));
			}
		};
		DatePickerDialog dialog = new DatePickerDialog(context, odsl,
				c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DATE));
		dialog.setTitle("请选择日期");
		dialog.show();
	}

	/**
	 * Works like ShowDatePickerDialog, but the picker opens on the date held in the view's tag,
	 * and the listener also gets the new date.
	 */
	public static void ShowDatePickerDialogByDefTime(final Context context,
			final TextView date_text, final DatePickerListener listener) {
		// The tag must already hold a String here; a tag of any other type makes this cast throw
		// ClassCastException.
		String strdate = (String) date_text.getTag();
		OnDateSetListener odsl = new OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				String selDate = year + "-";
				if (monthOfYear + 1 >= 10) {
					selDate += (monthOfYear + 1);
				} else {
					selDate += ("0" + (monthOfYear + 1));
				}
				selDate += "-";
				if (dayOfMonth >= 10) {
					selDate += dayOfMonth;
				} else {
					selDate += ("0" + dayOfMonth);
				}
				date_text.setText(selDate);
				date_text.setTag(selDate);

				date_text.setTextColor(context.getResources().getColor(
						R.color.black_text));
				// Runs last, so the listener sees the view's text and tag already updated.
				listener.onDateSelected(selDate);
			}
		};
		DatePickerDialog dialog = new DatePickerDialog(context, odsl,
				DateUtils.getYearByDate(strdate), DateUtils.getMonthByDate(strdate),
				DateUtils.getDayOfMonthByDate(strdate));
		dialog.setTitle("请选择日期");
		dialog.show();
	}

	/**
	 * Works like ShowDatePickerDialog, but timer is appended unchanged to the date in both text
	 * and tag, so it must include its own leading separator, such as a space.
	 */
	public static void ShowDateTimePickerDialog(final Context context,
			final TextView date_text, final String timer) {
		final Calendar c = Calendar.getInstance();
		OnDateSetListener odsl = new OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				String selDate = year + "-";
				if (monthOfYear + 1 >= 10) {
					selDate += (monthOfYear + 1);
				} else {
					selDate += ("0" + (monthOfYear + 1));
				}
				selDate += "-";
				if (dayOfMonth >= 10) {
					selDate += dayOfMonth;
				} else {
					selDate += ("0" + dayOfMonth);
				}
				date_text.setText(selDate + timer);
				date_text.setTag(selDate + timer);

				date_text.setTextColor(context.getResources().getColor(
						R.color.black_text));
			}
		};
		DatePickerDialog dialog = new DatePickerDialog(context, odsl,
				c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DATE));
		dialog.setTitle("请选择日期");
		dialog.show();
	}

	/**
	 * Shows a single-choice list of item names with nothing preselected (-1). A tap writes the
	 * name plus " >" as the text and the item's id as the tag, then closes the dialog. names and
	 * itemSelect share indexes, so which maps straight back to its item.
	 */
	public static void SelectListDialog(final Context context,
			final TextView textView, final SelectItem[] itemSelect) {
		final String[] names = new String[itemSelect.length];
		for (int i = 0; i < itemSelect.length; i++) {
			names[i] = itemSelect[i].getName();
		}
		new AlertDialog.Builder(context).setTitle("请选择").setSingleChoiceItems(names, -1, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				textView.setText(names[which] + " >");
				textView.setTag(itemSelect[which].getId());
				textView.setTextColor(context.getResources().getColor(R.color.black));
				dialog.cancel();
			}
			
		}).show();
	}
	
	/**
	 * Returns the first address, over all interfaces in enumeration order, that is neither
	 * loopback nor link-local, and it may be IPv4 or IPv6. No match or any exception gives "".
	 */
	public static String getHostIp() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 返回n的二进制表示中第positionOfReserve位的值；
     * 该位超出n的二进制位数时返回0
     * 
     * @param n
     * @param positionOfReserve
     * @return
     */
    public static int getBinaryIndex(int n, int positionOfReserve) {
        // Length of n written in binary: 5 is "101", length 3. Any negative n gives 32.
        int count = Integer.toBinaryString(n).getBytes().length;
        // For n = 5, position 2 gives (5 & 4) >>> 2 = 1, and position 3 or higher returns 0
        // without shifting. count is at most 32, so positions of 32 or more always take the else
        // branch.
        if (count > positionOfReserve) {
            return (n & (1 << positionOfReserve)) >>> positionOfReserve;
        } else {
            return 0;
        }
    }
	
	/**
	 * Callback used by ShowDatePickerDialogByDefTime, given the picked date as zero-padded
	 * yyyy-MM-dd.
	 */
	public interface DatePickerListener {
		void onDateSelected(String dateformat);
	}
}
