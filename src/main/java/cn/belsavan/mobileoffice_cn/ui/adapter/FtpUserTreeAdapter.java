/*
 * Shows one level of FtpUserTreeNode entries in item_div rows. Each row shows the node's
 * DisplayName, shows the iv_img image for every type except User, and has no divider under the
 * last row. The list is kept by reference, so edits to it appear after notifyDataSetChanged.
 */
package cn.belsavan.mobileoffice_cn.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileofficeassistant.entity.FtpUserTreeNode;

import java.util.List;

/**
 * 文件传输用户树的一层: one row per node (server, division, enterprise or user) by its display name;
 * nodes that open a further level show the arrow.
 */
public class FtpUserTreeAdapter extends BaseAdapter {
    private final Activity mActivity;
    private final List<FtpUserTreeNode> mList;

    public FtpUserTreeAdapter(Activity activity, List<FtpUserTreeNode> list) {
        mActivity = activity;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_div, null);
        }
        FtpUserTreeNode node = mList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_text)).setText(node.DisplayName());
        // Set on every bind because a recycled row may last have shown a node of another type.
        convertView.findViewById(R.id.iv_img).setVisibility(
                node.getType() == FtpUserTreeNode.NodeType.User ? View.GONE : View.VISIBLE);
        // With 5 nodes, only position 4 loses its divider.
        convertView.findViewById(R.id.line).setVisibility(mList.size() - 1 == position ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
