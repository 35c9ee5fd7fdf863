// Stand-in for the Aurora IMUI library (cn.jiguang.imui): told of the stages of a pull-to-refresh.
package cn.jiguang.imui.messages.ptr;

public interface PtrUIHandler {
    void onUIRefreshPrepare(PullToRefreshLayout frame);

    void onUIRefreshBegin(PullToRefreshLayout frame);

    void onUIRefreshComplete(PullToRefreshLayout frame);
}
