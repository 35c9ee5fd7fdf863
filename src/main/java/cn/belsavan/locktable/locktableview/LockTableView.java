/*
 * Builds a table with a lockable header row and first column out of plain Android views, taking a
 * list of string rows. Chained setters change fields, and a later show() call turns the data into
 * views. show() pads ragged rows into a rectangular grid and measures each column's width and each
 * row's height from the text. It then stacks an optional frozen header strip, whose cells scroll
 * sideways, above a vertical TableScrollView. That scroller holds an optional frozen first column
 * beside a horizontally scrolling body. Two scroll listeners keep the header strip and the body at
 * the same horizontal offset, so setters must be called before show() to affect the result.
 */
package cn.belsavan.locktable.locktableview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * A plain table built from rows of strings (row 0 = header). The first row and/or the first
 * column can be locked: they stay in place while the rest scrolls. Sizes are in dp, text in sp,
 * colours are colour resource ids.
 */
public class LockTableView {

    private final Context mContext;
    private final ViewGroup mContentView;
    private final ArrayList<ArrayList<String>> mTableDatas;

    /**
     * When true and the data has at least one column, column 0 is placed outside the horizontal
     * scrollers so it stays put while the body scrolls sideways.
     */
    private boolean lockFristColumn = true;
    private boolean lockFristRow = true;
    /**
     * Bounds in dp for measured column widths; a column with a fixed width from setColumnWidth
     * skips both.
     */
    private int maxColumnWidth = 100;
    private int minColumnWidth = 70;
    /**
     * Bounds in dp for each row's height, clamped around the tallest wrapped cell plus padding.
     */
    private int minRowHeight = 20;
    private int maxRowHeight = 60;
    /**
     * Fixed column widths in dp keyed by column index; putting the same index twice keeps the last
     * width.
     */
    private final SparseIntArray mChangeColumns = new SparseIntArray();
    private int textViewSize = 16;
    private int cellPadding = 5;
    /**
     * Colour resource ids; the default 0 makes color() fall back to a built-in colour.
     */
    private int fristRowBackGroudColor;
    private int tableHeadTextColor;
    private int tableContentTextColor;
    private int onItemSeletor;
    /**
     * Shown in place of null, empty or missing cells.
     */
    private String nullableString = "N/A";

    /**
     * Null until show() runs; each show() call replaces it with a new scroller.
     */
    private TableScrollView mTableScrollView;

    public LockTableView(Context context, ViewGroup contentView, ArrayList<ArrayList<String>> tableDatas) {
        this.mContext = context;
        this.mContentView = contentView;
        this.mTableDatas = tableDatas;
    }

    public LockTableView setLockFristColumn(boolean lockFristColumn) {
        this.lockFristColumn = lockFristColumn;
        return this;
    }

    public LockTableView setLockFristRow(boolean lockFristRow) {
        this.lockFristRow = lockFristRow;
        return this;
    }

    public LockTableView setMaxColumnWidth(int maxColumnWidth) {
        this.maxColumnWidth = maxColumnWidth;
        return this;
    }

    public LockTableView setMinColumnWidth(int minColumnWidth) {
        this.minColumnWidth = minColumnWidth;
        return this;
    }

    /**
     * Width is in dp and overrides the min/max clamp for that column; show() never reads an index
     * at or beyond the widest row's length.
     */
    public LockTableView setColumnWidth(int column, int width) {
        mChangeColumns.put(column, width);
        return this;
    }

    public LockTableView setMinRowHeight(int minRowHeight) {
        this.minRowHeight = minRowHeight;
        return this;
    }

    public LockTableView setMaxRowHeight(int maxRowHeight) {
        this.maxRowHeight = maxRowHeight;
        return this;
    }

    public LockTableView setTextViewSize(int textViewSize) {
        this.textViewSize = textViewSize;
        return this;
    }

    public LockTableView setCellPadding(int cellPadding) {
        this.cellPadding = cellPadding;
        return this;
    }

    public LockTableView setFristRowBackGroudColor(int colorRes) {
        this.fristRowBackGroudColor = colorRes;
        return this;
    }

    public LockTableView setTableHeadTextColor(int colorRes) {
        this.tableHeadTextColor = colorRes;
        return this;
    }

    public LockTableView setTableContentTextColor(int colorRes) {
        this.tableContentTextColor = colorRes;
        return this;
    }

    public LockTableView setNullableString(String nullableString) {
        this.nullableString = nullableString;
        return this;
    }

    /**
     * Colour for the pressed state of body cells; header cells get no pressed state.
     */
    public LockTableView setOnItemSeletor(int colorRes) {
        this.onItemSeletor = colorRes;
        return this;
    }

    /**
     * Returns null if show() has not been called yet.
     */
    public TableScrollView getTableScrollView() {
        return mTableScrollView;
    }

    /**
     * Builds the table into the content view.
     */
    public LockTableView show() {
        // The column count is the length of the longest row, so shorter rows get padded; an empty
        // row still counts as a row.
        int rows = mTableDatas.size();
        int cols = 0;
        for (ArrayList<String> row : mTableDatas) cols = Math.max(cols, row.size());
        String[][] cells = new String[rows][cols];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // Cells past a short row's end read as null and, like empty strings, become
                // nullableString: rows [a, b] and [c] give a second row of c and nullableString.
                String s = c < mTableDatas.get(r).size() ? mTableDatas.get(r).get(c) : null;
                cells[r][c] = TextUtils.isEmpty(s) ? nullableString : s;
            }
        }
        // One paint sized like the cell TextViews, converting sp through the display metrics, so
        // the measured widths match the drawn text.
        TextPaint paint = new TextPaint();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textViewSize,
                mContext.getResources().getDisplayMetrics()));
        int pad = DisplayUtil.dip2px(mContext, cellPadding);
        int[] widths = new int[cols];
        for (int c = 0; c < cols; c++) {
            // Fixed widths bypass both measurement and the min/max clamp.
            if (mChangeColumns.indexOfKey(c) >= 0) {
                widths[c] = DisplayUtil.dip2px(mContext, mChangeColumns.get(c));
                continue;
            }
            float w = 0;
            for (int r = 0; r < rows; r++) w = Math.max(w, paint.measureText(cells[r][c]));
            // Widest text plus padding on both sides, then clamped to the bounds: at density 2
            // with the defaults, pad is 10 px and the bounds are 140 and 200 px, so text 300 px
            // wide gives 320 px, clamped down to 200.
            widths[c] = Math.max(DisplayUtil.dip2px(mContext, minColumnWidth),
                    Math.min(DisplayUtil.dip2px(mContext, maxColumnWidth), (int) Math.ceil(w) + 2 * pad));
        }
        int[] heights = new int[rows];
        for (int r = 0; r < rows; r++) {
            int h = 0;
            for (int c = 0; c < cols; c++) {
                // Wraps each cell's text at its column width minus padding to find the row's
                // tallest cell; Math.max keeps the layout width at least 1 px even when the
                // padding exceeds the column width.
                StaticLayout layout = new StaticLayout(cells[r][c], paint, Math.max(1, widths[c] - 2 * pad),
                        Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
                h = Math.max(h, layout.getHeight());
            }
            // Clamped the same way as widths, so a row never gets taller than maxRowHeight however
            // much text wraps.
            heights[r] = Math.max(DisplayUtil.dip2px(mContext, minRowHeight),
                    Math.min(DisplayUtil.dip2px(mContext, maxRowHeight), h + 2 * pad));
        }

        // Locking needs at least one row or column; with empty data nothing is locked, and the
        // code never reads cells[0].
        int lockedRows = lockFristRow && rows > 0 ? 1 : 0;
        int lockedCols = lockFristColumn && cols > 0 ? 1 : 0;

        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        // This grey shows through each cell's 1 px right and bottom margins and forms the grid
        // lines.
        root.setBackgroundColor(Color.LTGRAY);

        // Both scrollers are created even without a locked header so the listeners below can refer
        // to them; without a header, headScroll is never attached.
        final HorizontalScrollView headScroll = new HorizontalScrollView(mContext);
        final HorizontalScrollView bodyScroll = new HorizontalScrollView(mContext);
        if (lockedRows == 1) {
            LinearLayout head = new LinearLayout(mContext);
            head.setOrientation(LinearLayout.HORIZONTAL);
            // The top-left corner cell sits outside headScroll, so it stays fixed in both
            // directions.
            if (lockedCols == 1) head.addView(createCell(cells[0][0], widths[0], heights[0], true));
            head.addView(headScroll);
            // Only the body scroller shows a horizontal scroll bar.
            headScroll.setHorizontalScrollBarEnabled(false);
            // Header cells start after the locked column, so their widths line up with the body
            // cells below.
            headScroll.addView(createRow(cells[0], lockedCols, widths, heights[0], true));
            root.addView(head);
        }
        // The locked first column and the body rows share this one vertical scroller, so they move
        // up and down together.
        mTableScrollView = new TableScrollView(mContext);
        LinearLayout body = new LinearLayout(mContext);
        body.setOrientation(LinearLayout.HORIZONTAL);
        if (lockedCols == 1) {
            LinearLayout firstColumn = new LinearLayout(mContext);
            firstColumn.setOrientation(LinearLayout.VERTICAL);
            for (int r = lockedRows; r < rows; r++) {
                // r == 0 only happens when the header row is not locked; that row then keeps
                // header styling while it scrolls with the body.
                firstColumn.addView(createCell(cells[r][0], widths[0], heights[r], r == 0));
            }
            body.addView(firstColumn);
        }
        LinearLayout bodyRows = new LinearLayout(mContext);
        bodyRows.setOrientation(LinearLayout.VERTICAL);
        for (int r = lockedRows; r < rows; r++) {
            // Starts after the locked header row, if there is one, and after the locked column, so
            // no cell is drawn twice.
            bodyRows.addView(createRow(cells[r], lockedCols, widths, heights[r], r == 0));
        }
        bodyScroll.addView(bodyRows);
        body.addView(bodyScroll);
        mTableScrollView.addView(body);
        root.addView(mTableScrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The locked header row follows the body when it scrolls sideways, and the other way round.
        bodyScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The equality check stops the two listeners from bouncing scrollTo calls back and
                // forth; only the horizontal offset is copied.
                if (headScroll.getScrollX() != scrollX) headScroll.scrollTo(scrollX, 0);
            }
        });
        headScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (bodyScroll.getScrollX() != scrollX) bodyScroll.scrollTo(scrollX, 0);
            }
        });
        // Each show() call adds another root to the content view; nothing removes a table added
        // earlier.
        mContentView.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    /**
     * Builds one horizontal row from column index from onward; from is 1 when column 0 is drawn
     * separately as the locked column.
     */
    private LinearLayout createRow(String[] rowCells, int from, int[] widths, int height, boolean head) {
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int c = from; c < rowCells.length; c++) {
            row.addView(createCell(rowCells[c], widths[c], height, head));
        }
        return row;
    }

    private TextView createCell(String text, int width, int height, boolean head) {
        TextView cell = new TextView(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        lp.setMargins(0, 0, 1, 1);
        cell.setLayoutParams(lp);
        // Uses the same padding as the measurement in show(), so the text fits the size computed
        // there.
        int pad = DisplayUtil.dip2px(mContext, cellPadding);
        cell.setPadding(pad, pad, pad, pad);
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, textViewSize);
        cell.setText(text);
        if (head) {
            cell.setTextColor(color(tableHeadTextColor, Color.BLACK));
            cell.setBackgroundColor(color(fristRowBackGroudColor, Color.rgb(0xEE, 0xEE, 0xEE)));
        } else {
            cell.setTextColor(color(tableContentTextColor, Color.BLACK));
            StateListDrawable bg = new StateListDrawable();
            // The pressed entry comes first because StateListDrawable uses the first matching
            // state set, and the empty set matches every state.
            bg.addState(new int[]{android.R.attr.state_pressed},
                    new ColorDrawable(color(onItemSeletor, Color.LTGRAY)));
            bg.addState(new int[]{}, new ColorDrawable(Color.WHITE));
            cell.setBackground(bg);
            // A cell that is not clickable never enters the pressed state, so the pressed colour
            // would never show.
            cell.setClickable(true);
        }
        return cell;
    }

    /**
     * Treats 0 as unset and returns the default; any other value is looked up as a colour
     * resource.
     */
    private int color(int colorRes, int def) {
        return colorRes == 0 ? def : ContextCompat.getColor(mContext, colorRes);
    }
}
