package cn.belsavan.locktable.locktableview;

import android.content.Context;
import android.widget.ScrollView;

/**
 * The vertical scroller of a LockTableView. The table offers no pull-to-refresh or load-more of
 * its own; the two switches only keep what the caller chose.
 */
public class TableScrollView extends ScrollView {

    private boolean pullRefreshEnabled;
    private boolean loadingMoreEnabled;

    public TableScrollView(Context context) {
        super(context);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        this.pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        this.loadingMoreEnabled = enabled;
    }
}
