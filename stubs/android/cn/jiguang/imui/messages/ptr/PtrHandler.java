// Stand-in for the Aurora IMUI library (cn.jiguang.imui): called when a pull-to-refresh starts.
package cn.jiguang.imui.messages.ptr;

public interface PtrHandler {
    void onRefreshBegin(PullToRefreshLayout frame);
}
