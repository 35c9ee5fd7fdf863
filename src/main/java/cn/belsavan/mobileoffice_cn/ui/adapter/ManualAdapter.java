/*
 * Shows ManualBean entries as caption/value rows in a swipe-capable RecyclerView and writes what
 * the user types straight back into those beans. Each bind takes the bean at the position, styles
 * the row by its rtype, then swaps the holder's two text watchers so edits update that bean. The
 * adapter keeps the caller's list object, so the caller sees the edited caps and values in its own
 * beans. Row taps go to the listener with the adapter position.
 */
package cn.belsavan.mobileoffice_cn.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.ManualBean;
import cn.belsavan.view.superswipelayout.OnItemClickListener;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

public class ManualAdapter extends SwipeMenuAdapter<ManualAdapter.ViewHoler>  {

    /**
     * ViewHoler is an inner class, so setData reads beans from this list directly by position.
     */
    private List<ManualBean> mList;
    private LayoutInflater mInflater;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public ManualAdapter(List<ManualBean> data, Context context){
        mList=data;
        mContext=context;
        mInflater = LayoutInflater.from(context);
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // we  use a normal layout file, no the trick swipeRecyclerView special layout.
        return mInflater.inflate(R.layout.row_manualreport_edit, parent, false);

    }

    @Override
    public ViewHoler onCompatCreateViewHolder(View realContentView, int viewType) {
        return new ViewHoler(realContentView);
    }

    @Override
    public void onBindViewHolder(ViewHoler holder, int position) {
            // The bean itself is fetched inside setData; the listener is reattached on each bind
            // because holders are recycled.
            holder.setData(position,mContext);
            holder.setOnItemClickListener(mOnItemClickListener);
    }

    @Override
    public int getItemCount() {
        return mList==null?0:mList.size();
    }


    /**
     * Non-static so it can reach mList; manual holds the bean of the position last bound, and both
     * watchers write into it.
     */
    class ViewHoler extends RecyclerView.ViewHolder implements View.OnClickListener {
        OnItemClickListener mOnItemClickListener;
        private EditText name;
        private EditText value;
        private ManualBean manual;
        private LinearLayout lay_edit;
        private TextView tv_listbg;
        private TextWatcher nameWatcher;
        private TextWatcher valueWatcher;

        ViewHoler(View root) {
            super(root);
            name=(EditText) root.findViewById(R.id.cap);
            value=(EditText) root.findViewById(R.id.val);
            tv_listbg=(TextView) root.findViewById(R.id.tv_listbg);
            lay_edit=(LinearLayout) root.findViewById(R.id.lay_edit);

            root.setOnClickListener(this);

        }
        /**
         * rtype 0 gives an editable row: caption visible, value enabled, right-aligned and filled
         * from the bean, with any old hint cleared. rtype 1 gives a placeholder row: gray
         * background, caption hidden and emptied, value disabled, centred and empty, showing the
         * blank string as its hint.
         */
        private void setData(int position, Context context) {
            manual=mList.get(position);
            if(manual.getRtype()==0){
                lay_edit.setBackgroundResource(R.drawable.shape_corner_line02);
                tv_listbg.setVisibility(View.VISIBLE);
                name.setVisibility(View.VISIBLE);
                name.setText(manual.getCap());
                value.setEnabled(true);
                value.setGravity(Gravity.END);
                value.setText(manual.getValue());
                // Clears the hint that a recycled rtype 1 row may have left on the value field.
                value.setHint("");

            }else if(manual.getRtype()==1){
                lay_edit.setBackgroundResource(R.color.gray02);
                tv_listbg.setVisibility(View.GONE);
                name.setVisibility(View.GONE);
                name.setText("");
                value.setEnabled(false);
                value.setGravity(Gravity.CENTER);
                value.setText("");
                value.setHint(context.getString(R.string.blank));


            }
            // Each bind replaces the holder's pair of watchers on the same EditTexts.
            name.removeTextChangedListener(nameWatcher);
            // The watchers read the holder's manual field when text changes, so edits land in
            // whichever bean the holder is bound to at that moment.
            value.removeTextChangedListener(valueWatcher);
            nameWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s,
                                              int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    String str=s.toString();
                    // Each change stores the whole current text, so the bean matches the field
                    // after every keystroke; an emptied field stores "".
                    manual.setCap(str);
                }
            };
            name.addTextChangedListener(nameWatcher);
            valueWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s,
                                              int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String str=s.toString();
                    // Same rule as the caption watcher: the full text of the value field replaces
                    // the bean's value.
                    manual.setValue(str);
                }
            };
            value.addTextChangedListener(valueWatcher);
        }

        void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }
        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition may be RecyclerView.NO_POSITION (-1) while the row's position
                // is pending; it is passed on unchanged.
                mOnItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
