/*
 * Renders the rows of a tree list shown in a ListView. The data, the default expand level and the
 * hide flag go to TreeListViewAdapter, which holds the nodes in mAllNodes. This class only builds
 * each row's view. A row shows an icon, the node's code and name, and a checkbox that mirrors the
 * node's checked flag; the hide flag can remove that checkbox for the whole list. getAllNode and
 * setAllNode read and replace the base's node list directly.
 */
package cn.belsavan.mobileoffice_cn.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.view.tree.Node;
import cn.belsavan.view.tree.TreeListViewAdapter;

import java.util.List;

public class NBYBUserChooseEleAdapter<T> extends TreeListViewAdapter<T>{

    private boolean isHide;

    public NBYBUserChooseEleAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel, boolean isHide) throws IllegalArgumentException, IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel, isHide);
        // The hide flag is also kept here because getConvertView reads it for every row.
        this.isHide = isHide;
    }

    @Override
    public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View mView = convertView;
        // A row is inflated only when no recycled view is given. The holder is stored as the tag,
        // so a reused row skips the lookups.
        if (convertView == null) {
            mView = mInflater.inflate(R.layout.item_nbyb_user_choose, parent, false);
            holder = new ViewHolder();
            holder.iv_arrows = (ImageView) mView.findViewById(R.id.iv_arrows);
            holder.tv_name = (TextView) mView.findViewById(R.id.tv_name);
            holder.checkbox = mView.findViewById(R.id.checkbox);
            mView.setTag(holder);
        } else {
            holder = (ViewHolder) mView.getTag();
        }

        // GONE removes the checkbox from the layout, so a hidden checkbox takes no space.
        holder.checkbox.setVisibility(isHide ? View.GONE : View.VISIBLE);

        holder.iv_arrows.setVisibility(View.VISIBLE);
        // An icon of -1 makes the node use one of six avatars by row position. For example, row 8
        // gives 8 % 6 = 2 and shows user03. Any other value is used as the node's own image
        // resource.
        if (node.getIcon() == -1) {
            switch (position % 6) {
                case 0:
                    holder.iv_arrows.setImageResource(R.mipmap.user01);
                    break;
                case 1:
                    holder.iv_arrows.setImageResource(R.mipmap.user02);
                    break;
                case 2:
                    holder.iv_arrows.setImageResource(R.mipmap.user03);
                    break;
                case 3:
                    holder.iv_arrows.setImageResource(R.mipmap.user04);
                    break;
                case 4:
                    holder.iv_arrows.setImageResource(R.mipmap.user05);
                    break;
                case 5:
                    holder.iv_arrows.setImageResource(R.mipmap.user06);
                    break;
            }
        } else {
            holder.iv_arrows.setImageResource(node.getIcon());
        }
        // The background and the checked state both come from the node, so a reused row never
        // keeps the previous node's tick.
        setCheckBoxBg(holder.checkbox, node.isChecked());
        // The code and the name are joined with one space. A null code is shown as the text null,
        // by Java string concatenation.
        holder.tv_name.setText(node.getCode() + " " + node.getName());
        return mView;
    }

    /**
     * Sets both the background drawable and the checked state so they match checked.
     */
    private void setCheckBoxBg(CheckBox checkBox, boolean checked){
        if(checked){
            checkBox.setBackgroundResource(R.drawable.checkbox_checked);
            checkBox.setChecked(true);
        }else {
            checkBox.setBackgroundResource(R.drawable.checkbox_uncheck);
            checkBox.setChecked(false);
        }
    }

    public List<Node> getAllNode() {
        return mAllNodes;
    }

    /**
     * Replaces the node list held by the base adapter. No refresh is triggered here.
     */
    public void setAllNode(List<Node> mAllNodes) {
        this.mAllNodes = mAllNodes;
    }

    class ViewHolder {
        ImageView iv_arrows;
        CheckBox checkbox;
        TextView tv_name;
    }

}
