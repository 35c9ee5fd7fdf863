/*
 * Builds three kinds of chooser popups from a list of PopChooseEntity rows. One opens at the last
 * touch point on an anchor view, one drops below the anchor, and one is a full-width sheet at the
 * bottom of the screen. Each inflates a container, adds one row per entry, and reports the tapped
 * index through PopListener, then reports -1 when the window is dismissed. The touch-placed popup
 * reads the static touchX and touchY, so setTtemTouchListener has to be attached to the anchor
 * before it is tapped. setBackgroundAlpha dims the activity window while the bottom sheet is shown
 * and sets it back to opaque on every dismissal.
 */
package cn.belsavan.mobileoffice_cn.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.StaticData;

import java.util.List;

public class PopWindowUtils {

    /**
     * Last touch position relative to the view that received it, shared by every view given
     * setTtemTouchListener; showListPopup reads whichever values were written last.
     */
    private static int touchX;
    private static int touchY;

    /**
     * Records where the item was touched so a later showListPopup can open at that point; the
     * listener replaces any OnTouchListener already set on the view.
     */
    public static void setTtemTouchListener(View item) {
        item.setOnTouchListener((v, event) -> {
            touchX = (int) event.getX();
            touchY = (int) event.getY();
            // Returning false leaves the event unconsumed, so normal click and long-click handling
            // still runs on the item.
            return false;
        });
    }

    /**
     * Opens the list at the touch point on the anchor, flipping left or up when it would run past
     * the screen edge. Shows nothing for a null or empty list or when no inflater is returned.
     */
    @SuppressLint("ClickableViewAccessibility,InflateParams")
    public static void showListPopup(final View view, final Activity activity, final List<PopChooseEntity> list,
                                     @Nullable PopListener listener) {
        if (list == null || list.isEmpty()) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        ViewGroup container = (ViewGroup) inflater.inflate(R.layout.pop_base, null);
        int height;
        // A single row gets a 64dp window; otherwise each row gets 48dp, e.g. three entries give
        // 144dp, converted to pixels with ViewCalc.dip2px.
        if (list.size() == 1) {
            height = ViewCalc.dip2px(activity, 64f);
        } else {
            height = ViewCalc.dip2px(activity, 48f) * list.size();
        }
        final PopupWindow popupWindow = new PopupWindow(WindowManager.LayoutParams.WRAP_CONTENT, height);
        popupWindow.setContentView(container);
        // Runs on every dismissal, including the one after a row click, so the listener gets the
        // row index first and then -1; it also clears the anchor's selected state and resets
        // window opacity.
        popupWindow.setOnDismissListener(() -> {
            view.setSelected(false);
            if (null != listener) {
                listener.onChose(-1);
            }
            setBackgroundAlpha(1f, activity);
        });
        popupWindow.setTouchable(true);
        // A background drawable is set together with outside-touchable so that taps outside the
        // popup dismiss it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(
                ContextCompat.getDrawable(activity, R.color.transparency));
        // Alpha 1 keeps the activity window undimmed for this popup.
        setBackgroundAlpha(1f, activity);

        LinearLayout layBase = container.findViewById(R.id.lay_base);
        // Clears lay_base before rows are added, so it ends up holding exactly one view per list
        // entry.
        layBase.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            PopChooseEntity item = list.get(i);
            View popItemView = inflater.inflate(R.layout.pop_base_item, layBase, false);
            LinearLayout layPopItemBase = popItemView.findViewById(R.id.lay_pop_item);
            ImageView imPopItem = popItemView.findViewById(R.id.im_pop_item);
            TextView tvPopItem = popItemView.findViewById(R.id.tv_pop_item);
            if (item.getIconName() != null) {
                // The icon is looked up by name in R.mipmap through StaticData.getResId; rows
                // without an icon name hide the image.
                imPopItem.setImageResource(StaticData.getResId(item.getIconName(), R.mipmap.class));
                imPopItem.setVisibility(View.VISIBLE);
            } else {
                imPopItem.setVisibility(View.GONE);
            }
            if (item.getName() != null) {
                tvPopItem.setText(item.getName());
            }
            // Copies the loop index into a final local so each click lambda reports its own row's
            // position.
            final int finalI = i;
            layPopItemBase.setOnClickListener(v -> {
                if (null != listener) {
                    listener.onChose(finalI);
                }
                popupWindow.dismiss();
            });
            layBase.addView(popItemView);
        }
        @SuppressWarnings("UnnecessaryLocalVariable")
        Resources resources = activity.getResources();
        // 屏幕的宽度
        int screenWidth = resources.getDisplayMetrics().widthPixels;
        // 屏幕的高度
        int screenHeight = resources.getDisplayMetrics().heightPixels;
        // 获取anchor View的坐标
        int[] location = new int[2];
        // Starts from the anchor's top-left screen position, then adds the recorded touch offset
        // inside it.
        view.getLocationOnScreen(location);
        // 在anchor View 的坐标基础上 加/减 偏移量，得到弹出显示的建议坐标
        int x = location[0];
        int y = location[1];
        // touchX，touchY是相对于anchor View的触摸位置
        x += touchX;
        y += touchY;
        // 测量弹出view的大小
        container.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The UNSPECIFIED measure above gives the content's natural size before it is shown, which
        // the edge checks need.
        int contentViewWidth = container.getMeasuredWidth();
        int contentViewHeight = container.getMeasuredHeight();
        // 如果弹出窗口宽度超出屏幕宽度
        if (x + contentViewWidth >= screenWidth) {
            // Moves the popup to the left of the touch point when it would overflow, e.g. screen
            // width 1080, x 900, width 300: 1200 >= 1080 so x becomes 600.
            x = x - contentViewWidth;
        }
        // 如果弹出窗口高度超出屏幕高度
        if (y + contentViewHeight >= screenHeight) {
            // Same rule vertically: the popup opens above the touch point when its bottom would
            // reach the screen height.
            y = y - contentViewHeight;
        }
        // With NO_GRAVITY, x and y are offsets from the top-left of the window.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Drops the list directly below the anchor view, using 50dp per row (64dp for one row); unlike
     * showListPopup it leaves the anchor's selected state alone on dismiss.
     */
    @SuppressLint("InflateParams")
    public static void showTitlePop(final View view, final Activity activity, final List<PopChooseEntity> list,
                                    @Nullable PopListener listener) {
        if (list == null || list.isEmpty()) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        ViewGroup container = (ViewGroup) inflater.inflate(R.layout.pop_base, null);
        int height;
        if (list.size() == 1) {
            height = ViewCalc.dip2px(activity, 64f);
        } else {
            height = ViewCalc.dip2px(activity, 50f) * list.size();
        }
        final PopupWindow popupWindow = new PopupWindow(WindowManager.LayoutParams.WRAP_CONTENT, height);
        popupWindow.setContentView(container);
        popupWindow.setOnDismissListener(() -> {
            if (null != listener) {
                listener.onChose(-1);
            }
            setBackgroundAlpha(1f, activity);
        });
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(
                ContextCompat.getDrawable(activity, R.color.transparency));
        setBackgroundAlpha(1f, activity);

        LinearLayout layBase = container.findViewById(R.id.lay_base);
        layBase.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            PopChooseEntity item = list.get(i);
            View popItemView = inflater.inflate(R.layout.pop_base_item, layBase, false);
            LinearLayout layPopItemBase = popItemView.findViewById(R.id.lay_pop_item);
            ImageView imPopItem = popItemView.findViewById(R.id.im_pop_item);
            TextView tvPopItem = popItemView.findViewById(R.id.tv_pop_item);
            if (item.getIconName() != null) {
                imPopItem.setImageResource(StaticData.getResId(item.getIconName(), R.mipmap.class));
                imPopItem.setVisibility(View.VISIBLE);
            } else {
                imPopItem.setVisibility(View.GONE);
            }
            if (item.getName() != null) {
                tvPopItem.setText(item.getName());
            }
            final int finalI = i;
            layPopItemBase.setOnClickListener(v -> {
                if (null != listener) {
                    listener.onChose(finalI);
                }
                popupWindow.dismiss();
            });
            layBase.addView(popItemView);
        }
        popupWindow.showAsDropDown(view);
    }

    /**
     * Shows the list as a full-width sheet at the bottom centre of the screen and dims the
     * activity behind it to half opacity until dismissal.
     */
    @SuppressLint("InflateParams")
    public static void showBottomPop(final View view, final Activity activity, final List<PopChooseEntity> list,
                                     @Nullable PopListener listener) {
        if (list == null || list.isEmpty()) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        ViewGroup container = (ViewGroup) inflater.inflate(R.layout.pop_bottom_base, null);
        int height;
        // Each row counts 52dp, plus 16dp for the whole sheet, e.g. two entries give 120dp.
        height = ViewCalc.dip2px(activity, 52f) * list.size() + ViewCalc.dip2px(activity, 16f);
        final PopupWindow popupWindow = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT, height);
        popupWindow.setContentView(container);
        popupWindow.setOnDismissListener(() -> {
            if (null != listener) {
                listener.onChose(-1);
            }
            setBackgroundAlpha(1f, activity);
        });
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(
                ContextCompat.getDrawable(activity, R.color.transparency));
        // Dims the activity window; the dismiss listener above sets it back to 1.
        setBackgroundAlpha(.5f, activity);

        LinearLayout layBase = container.findViewById(R.id.lay_base);
        layBase.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            PopChooseEntity item = list.get(i);
            View popItemView = inflater.inflate(R.layout.pop_bottom_item, layBase, false);
            LinearLayout layPopItemBase = popItemView.findViewById(R.id.lay_pop_item);
            ImageView imPopItem = popItemView.findViewById(R.id.im_pop_item);
            TextView tvPopItem = popItemView.findViewById(R.id.tv_pop_item);
            if (item.getIconName() != null) {
                imPopItem.setImageResource(StaticData.getResId(item.getIconName(), R.mipmap.class));
                imPopItem.setVisibility(View.VISIBLE);
            } else {
                imPopItem.setVisibility(View.GONE);
            }
            if (item.getName() != null) {
                tvPopItem.setText(item.getName());
            }
            final int finalI = i;
            layPopItemBase.setOnClickListener(v -> {
                if (null != listener) {
                    listener.onChose(finalI);
                }
                popupWindow.dismiss();
            });
            layBase.addView(popItemView);
        }
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Changes the alpha of the whole activity window; the attributes must be passed back through
     * setAttributes for the change to apply.
     */
    private static void setBackgroundAlpha(float bgAlpha, Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Receives the chosen row index, or -1 when the popup closes.
     */
    public interface PopListener {
        void onChose(int position);
    }

    /**
     * One popup row: an optional mipmap icon name and an optional label; values is extra data
     * exposed only through getValues and not read by the popup code.
     */
    @SuppressWarnings("ClassNameDiffersFromFileName")
    public class PopChooseEntity {
        private String iconName;
        private String name;
        private String values;

        public PopChooseEntity(String iconName, String name) {
            this.iconName = iconName;
            this.name = name;
        }
        
        public PopChooseEntity(String iconName, String name, String values) {
            this.iconName = iconName;
            this.name = name;
            this.values = values;
        }
        
        String getIconName() {
            return iconName;
        }

        String getName() {
            return name;
        }

        public String getValues() {
            return values;
        }
    }
}
