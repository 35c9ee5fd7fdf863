// Stand-in for the Aurora IMUI library (cn.jiguang.imui): a RecyclerView of chat messages, newest
// (index 0) at the bottom.
package cn.jiguang.imui.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


public class MessageList extends RecyclerView {

    public MessageList(Context context) {
        super(context);
    }

    public MessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A MsgListAdapter gets a reversed vertical LinearLayoutManager and the list style.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter instanceof MsgListAdapter) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
            setLayoutManager(layoutManager);
            ((MsgListAdapter<?>) adapter).setLayoutManager(layoutManager);
            ((MsgListAdapter<?>) adapter).setStyle(new MessageListStyle(getContext()));
        }
        super.setAdapter(adapter);
    }
}
