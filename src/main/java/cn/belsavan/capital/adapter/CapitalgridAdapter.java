/*
 * Supplies grid cells for a list of CapitalMenu entries, each showing a mipmap icon named by the
 * menu's phoneIco, or one named tab when that is null, and the menu name. The constructor records
 * the screen width, from which autoSplitText assumes each cell is a quarter of the screen wide and
 * breaks a name that would overflow into two lines. ViewHolder records the position it last
 * showed, which ImgData.setImg checks before touching the icon.
 */
package cn.belsavan.capital.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belsavan.capital.entity.CapitalMenu;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.CapitalGridItem;
import cn.belsavan.mobileoffice_cn.entity.StaticData;

import java.util.List;

public class CapitalgridAdapter extends BaseAdapter {
    private Context mContext;
    private List<CapitalMenu> mData;
    private int mWidth;// 屏幕宽度

    /**
     * 构造
     */
    public CapitalgridAdapter(Context context, List<CapitalMenu> data){
        mContext = context;
        mData = data;
        // 获取当前窗口宽度
        int mScreenWidth = ((Activity) mContext).getWindow().getWindowManager().getDefaultDisplay().getWidth();
        mWidth = mScreenWidth;
    }


    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_more, null);
            holder = new ViewHolder();// 构建对象
            holder.iv_img = ((ImageView) convertView.findViewById(R.id.ItemImage));//图标
            holder.tv_text = ((TextView) convertView.findViewById(R.id.ItemText));//名称
            convertView.findViewById(R.id.new_info).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Stored so ImgData.setImg can tell whether this cell has since been reused for another
        // position.
        holder.position = position;

        if (mData.get(position).getPhoneIco() != null) {
            holder.iv_img.setImageResource(StaticData.getResId(mData.get(position).getPhoneIco(), R.mipmap.class));
        } else {
            holder.iv_img.setImageResource(StaticData.getResId("tab", R.mipmap.class));
        }

        holder.tv_text.setText(mData.get(position).getName());
        // Runs after setText so the split measures the freshly bound name, not the recycled cell's
        // old text.
        autoSplitText(holder.tv_text);
        return convertView;
    }

    /**
     * 根据宽度换行
     */
    private void autoSplitText(final TextView tv) {
        final String rawText = tv.getText().toString(); // 原始文本
        final Paint tvPaint = tv.getPaint(); // paint，包含字体等信息
        // Assumes four cells across: with a 1080 px screen and 10 px padding on each side, the
        // usable width is 270 - 20 = 250 px.
        final int tvWidth = mWidth/4 - tv.getPaddingRight()
                - tv.getPaddingLeft(); // 控件可用宽度

        // 测量整行文本宽度
        float textPaintWidth = tvPaint.measureText(rawText);
        // Only text wider than one line but no wider than two is split; longer text is left as is
        // within the two fixed lines.
        if (textPaintWidth > tvWidth && textPaintWidth<=tvWidth*2) { // 如果整行宽度超过控件可用宽度
            // 从中间分为两行
            String text = rawText.substring(0,rawText.length()/2)+"\n"+rawText.substring(rawText.length()/2);
            tv.setText(text);
        }
        // Every cell is set to exactly two lines, so one-line and two-line names give cells of the
        // same height.
        tv.setLines(2);
    }

    /**
     * 界面缓存对象
     */
    class ViewHolder {
        ImageView iv_img; // 图标按钮
        TextView tv_text; // 图标下对应的文字
        int position;     // 记录显示的位置
    }

    /**
     * <p>
     * 更新单个界面的数据（图标等）
     * </p>
     */
    private  class ImgData {
        public int position;    // 读取图标数据的条目位置
        public View view;       // 相应数据要显示在的view
        CapitalGridItem gi;   // 图标数据

        // 修改界面中的图标
        void setImg() {
            try {
                ViewHolder holder = (ViewHolder) view.getTag();
                // 若此view未显示新的位置，则不操作界面
                if (holder.position != position) {
                    return;
                }
                // 设置图标
                if ( 1 == gi.testImgUrl()) {   // 设置网络图片
                    String sid = gi.getImgurl();
                    holder.iv_img.setImageURI(Uri.parse(sid));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
