/*
 * Creates the recyclerview adapters for three ways of choosing OA recipients and attaches each one
 * to its list view. doOrderDeal does the most work: it splits the recipients between a top list
 * and a bottom list, moves a recipient to the other list when clicked, and lets the top list be
 * reordered by long-press drag.
 */
package cn.belsavan.mobileoffice_cn.utils;

import android.content.Context;

import cn.belsavan.mobileoffice_cn.entity.OARecver;
import cn.belsavan.mobileoffice_cn.ui.adapter.OaDealMultipleOrderAdapter;
import cn.belsavan.mobileoffice_cn.ui.adapter.OaDealOrderAdapter;
import cn.belsavan.mobileoffice_cn.ui.adapter.OaDealSingleAdapter;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 类描述:OA待办适配器生成类
 */
public class OaDealAdapterUtils {
    public static OaDealSingleAdapter doSingleDeal(Context ctx, SwipeMenuRecyclerView rv, List<OARecver> mList) {
        OaDealSingleAdapter oaDealSingleAdapter = new OaDealSingleAdapter(ctx, mList, true);
        rv.setAdapter(oaDealSingleAdapter);
        return oaDealSingleAdapter;
    }

    public static OaDealOrderAdapter[] doOrderDeal(Context ctx, SwipeMenuRecyclerView tadrv, SwipeMenuRecyclerView bvw, List<OARecver> mList) {
        List<OARecver> top = new ArrayList<>();
        List<OARecver> bottom = new ArrayList<>();
        // A single recipient starts in the top list; with zero or several, all of them start in
        // the bottom list. mList itself is not changed; only its elements are shared with the new
        // lists.
        if (mList.size() == 1) {
            top.addAll(mList);
        } else {
            bottom.addAll(mList);
        }
        OaDealOrderAdapter orderTopAdpter = new OaDealOrderAdapter(ctx, top, true);
        OaDealOrderAdapter orderBolAdapter = new OaDealOrderAdapter(ctx, bottom, false);
        orderTopAdpter.setOnItemClickListen(new OaDealOrderAdapter.OnItemClickListen() {
            @Override
            public void onItemClick(int position) {
                // A click removes a row from one list and appends it to the end of the other, so
                // both adapters are refreshed. Example: clicking position 0 of top [A, B] leaves
                // top as [B] and adds A to the end of bottom.
                OARecver oaRecver = top.remove(position);
                if (oaRecver != null) {
                    bottom.add(oaRecver);
                }
                orderTopAdpter.notifyDataSetChanged();
                orderBolAdapter.notifyDataSetChanged();
            }
        });
        orderBolAdapter.setOnItemClickListen(new OaDealOrderAdapter.OnItemClickListen() {
            @Override
            public void onItemClick(int position) {
                OARecver oaRecver = bottom.remove(position);
                if (oaRecver != null) {
                    top.add(oaRecver);
                }
                orderTopAdpter.notifyDataSetChanged();
                orderBolAdapter.notifyDataSetChanged();
            }
        });

        // Only the top list can be dragged. Each move swaps the two positions in top and returns
        // true to accept the move, so top keeps the order shown on screen.
        tadrv.setLongPressDragEnabled(true);
        tadrv.setOnItemMoveListener(new OnItemMoveListener() {
            @Override
            public boolean onItemMove(int fromPosition, int toPosition) {
                Collections.swap(top, fromPosition, toPosition);
                orderTopAdpter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onItemDismiss(int position) {

            }
        });
        tadrv.setAdapter(orderTopAdpter);
        bvw.setAdapter(orderBolAdapter);
        // Index 0 holds the top adapter and index 1 the bottom one.
        return new OaDealOrderAdapter[]{orderTopAdpter, orderBolAdapter};
    }

    public static OaDealMultipleOrderAdapter doMultipleDeal(Context ctx, SwipeMenuRecyclerView rv, List<OARecver> mList) {
        OaDealMultipleOrderAdapter oaDealMultipleOrderAdapter = new OaDealMultipleOrderAdapter(ctx, mList, true);
        rv.setAdapter(oaDealMultipleOrderAdapter);
        return oaDealMultipleOrderAdapter;
    }
}
