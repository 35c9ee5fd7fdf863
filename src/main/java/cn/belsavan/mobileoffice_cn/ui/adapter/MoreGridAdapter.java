/*
 * Backs a grid of items, each cell showing an image, a label and a new-item marker. The image
 * source follows the item's testImgUrl code: 1 loads the item's image URL, 2 looks up a mipmap by
 * name, and any other code shows the default image. Code 0 also queues the cell in mImgData and
 * starts mDwThread, whose callback drains that queue and posts each entry as a Message. The
 * handler sets the image only if the cell still shows the same position. Labels are split over two
 * lines according to the screen width.
 */
package cn.belsavan.mobileoffice_cn.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.MoreGridItem;
import cn.belsavan.mobileoffice_cn.entity.StaticData;
import cn.belsavan.mobileoffice_cn.utils.AsyncProcess;

import java.util.ArrayList;
import java.util.List;

public class MoreGridAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	/**
	 * Reads lock this list itself, which coordinates only with other code that also synchronizes
	 * on it.
	 */
	private final List<MoreGridItem> mGridItems;
	/**
	 * Pending image loads: getView adds entries and fetchImgData removes them, both under a lock
	 * on this list, because the callback's run reads it too.
	 */
	private final List<ImgData> mImgData=new ArrayList<ImgData>();

	
	private AsyncProcess mDwThread;
	private  int mWidth;
	
	public MoreGridAdapter(Context ctx, List<MoreGridItem> gis) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width in pixels; autoSplitText gives each cell label a quarter of it.
		mWidth = dm.widthPixels;
		mInflater = LayoutInflater.from(ctx);
		 mGridItems = gis;
		mDwThread = new AsyncProcess(ctx, new AsyncProcess.AsyncCallback() {
			@Override
			public void run(AsyncProcess proc, Context context) {
				ImgData id;
				// Keeps posting until fetchImgData returns null, meaning the queue is empty.
				while ((id = fetchImgData()) != null) {
					Message msg = proc.newMsg();
					msg.obj = id;
					proc.sendMessage(msg);
				}
			}

			@Override
			public boolean handle(Context context, Message msg) {
				if (msg.obj instanceof ImgData) ((ImgData) msg.obj).setImg();
				return true;
			}
		});
	}
	
	
	
	
	public int getCount() {
		synchronized(mGridItems) {
				return mGridItems.size();
		}
	}

	public Object getItem(int arg0) {
		synchronized(mGridItems) {
				return mGridItems.get(arg0);
		}
	}
	
	public long getItemId(int arg0) {
		return arg0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			MoreGridItem gi = (MoreGridItem) getItem(position);
			if(gi != null) {
				ViewCtrl vc;
				// A reused view without a tag is treated as unusable and a new cell is inflated.
				if(convertView != null && convertView.getTag() != null) {
					vc = (ViewCtrl) convertView.getTag();
				} else {
					convertView = mInflater.inflate(R.layout.item_more, parent, false);
					vc = new ViewCtrl();
					vc.img = (ImageView) convertView.findViewById(R.id.ItemImage);
					vc.text = (TextView) convertView.findViewById(R.id.ItemText);
					vc.new_info= convertView.findViewById(R.id.new_info);
					convertView.setTag(vc);
				}
				// INVISIBLE hides the marker but keeps its space, so labels stay aligned across
				// cells.
				vc.new_info.setVisibility(gi.isHas_new()?View.VISIBLE:View.INVISIBLE);
				vc.text.setText(gi.getText());
				autoSplitText(vc.text);
				
				vc.position = position;	// 用于异步装载图片
				vc.item=gi;
				int iu = gi.testImgUrl();
				
				if(1 == iu) {
					vc.img.setImageURI(Uri.parse(gi.getImgurl()));
				} else if(2 == iu) {
					// -1 means no mipmap with that name was found, so the item's default image is
					// used instead.
					int i = StaticData.getResId(gi.getImgname(), R.mipmap.class);
					if(i != -1)
						vc.img.setImageResource(i);
					else
						vc.img.setImageResource(gi.getImgdef());
				} else {
					vc.img.setImageResource(gi.getImgdef());
					if(0 == iu) {
						synchronized(mImgData) {
							ImgData id = new ImgData();
							id.position = position;	
							id.gi = gi;
							id.view = convertView;
							mImgData.add(id);
						}
						loadImg();
					}
				}
			}
			return convertView;
		} catch (Exception e) {
			e.printStackTrace();
			return mInflater.inflate(R.layout.item_more, parent, false);
		}
				
	}
	
	private class ImgData {
		MoreGridItem gi;
		public View view;	
		public int position;	

		void setImg() {
			try {
				ViewCtrl vc = (ViewCtrl) view.getTag();
				// Checks the cell's current position so a view recycled for another item is not
				// overwritten, and rechecks that the item now reports code 1.
				if(vc.position == position && 1 == gi.testImgUrl()) {
					vc.img.setImageURI(Uri.parse(gi.getImgurl()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Takes items in queue order: removes and returns the oldest entry, or null when the queue is
	 * empty.
	 */
	private ImgData fetchImgData() {
		ImgData id = null;
		synchronized(mImgData) {
			if(!mImgData.isEmpty()) {
				id = mImgData.get(0);
				mImgData.remove(0);
			}
		}
		return id;
	}	
	
	private void loadImg() {
		mDwThread.start();
	}

	private class ViewCtrl {
		ImageView img;
		TextView text;
		public MoreGridItem item;
		public int position;
		public View new_info;
	}
	
	
	private void autoSplitText(TextView tv) {
		final String rawText = tv.getText().toString(); //原始文本
		final Paint tvPaint = tv.getPaint(); //paint，包含字体等信息
		// Example: mWidth 1080 with no padding gives 270 px for one line.
		final int tvWidth = mWidth / 4 - tv.getPaddingLeft() - tv.getPaddingRight(); //控件可用宽度

		final float textPaintWidth = tvPaint.measureText(rawText);
		// Text wider than two lines is left whole; text wider than one line is split at its middle
		// character, so "ABCDEF" becomes "ABC\nDEF".
		if(textPaintWidth > tvWidth * 2) {

		} else if(textPaintWidth > tvWidth) {
			final String newRawText = rawText.substring(0, rawText.length() / 2) + "\n" + rawText.substring(rawText.length() / 2);
			tv.setText(newRawText);
		}
		// Always two lines, so short and long labels take the same height.
		tv.setLines(2);
	}

}
