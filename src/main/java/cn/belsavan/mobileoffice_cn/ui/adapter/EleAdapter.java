/*
 * Draws the rows of a TreeListViewAdapter tree. The base class supplies the node for each visible
 * position, and getConvertView fills item_nbyb_user_choose with that node's icon, check state and
 * "code name" text. getAllNode and setAllNode read or replace the base class's mAllNodes list.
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

/**
 * 要素树: rows "code name" with a check box; branches show their open/closed icon.
 */
public class EleAdapter<T> extends TreeListViewAdapter<T> {

    /**
     * Passes everything to the base class, which declares both reflective exceptions; isHide later
     * hides the check box on every row.
     */
    public EleAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel, boolean isHide) throws IllegalArgumentException, IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel, isHide);
    }

    @Override
    public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_nbyb_user_choose, parent, false);
        }
        ImageView icon = view.findViewById(R.id.iv_arrows);
        CheckBox checkBox = view.findViewById(R.id.checkbox);
        TextView name = view.findViewById(R.id.tv_name);
        checkBox.setVisibility(isHide ? View.GONE : View.VISIBLE);
        // An icon of -1 means the node has none; INVISIBLE keeps the icon's space in the row,
        // where GONE would remove it.
        if (node.getIcon() == -1) {
            icon.setVisibility(View.INVISIBLE);
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(node.getIcon());
        }
        checkBox.setChecked(node.isChecked());
        // The background follows the checked state as well as setChecked, so the drawn box matches
        // the node's state on recycled rows.
        checkBox.setBackgroundResource(node.isChecked() ? R.drawable.checkbox_checked : R.drawable.checkbox_uncheck);
        name.setText(node.getCode() + " " + node.getName());
        return view;
    }

    /**
     * Returns the base class's list itself, not a copy, so changes to it change the tree's data.
     */
    public List<Node> getAllNode() {
        return mAllNodes;
    }

    public void setAllNode(List<Node> mAllNodes) {
        this.mAllNodes = mAllNodes;
    }
}
