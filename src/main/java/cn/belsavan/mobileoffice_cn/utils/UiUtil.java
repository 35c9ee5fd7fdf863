/*
 * Static helpers that fill Android views for document and workflow detail screens by inflating row
 * templates into a LinearLayout and binding text, icons and click listeners. Attachment rows go
 * through dealFileLine, which picks an icon from the file extension with getFileIcon and stores
 * the Attachment as each view's tag, so one shared listener can tell rows apart. doOperation
 * builds the action button bar with at most two buttons per row and reveals the opinion area once
 * any button exists. No state is kept between calls; each method works only on the views and data
 * passed in or found in the given activity.
 */
package cn.belsavan.mobileoffice_cn.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.entity.Attachment;
import cn.belsavan.mobileoffice_cn.entity.ChooseNode;
import cn.belsavan.mobileoffice_cn.entity.OAAcceptInfo;
import cn.belsavan.mobileoffice_cn.entity.OAFlowOpt;
import cn.belsavan.mobileoffice_cn.entity.OAWork;
import cn.belsavan.mobileoffice_cn.ui.listener.OnSingleChooseClick;
import cn.belsavan.mobileoffice_cn.ui.oa.OaDetailActivity;
import cn.belsavan.view.ShowViewUtils;
import cn.belsavan.view.SmartScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面工具方法类，放置一些界面上的公用方法。
 * 
 */
public class UiUtil {

	/**
	 * 给界面添加返回按钮，点击返回按钮则销毁界面
	 * 
	 * @param activity
	 *            : 所属的界面对象
	 * @param viewId
	 *            : 返回按钮的ID
	 */
	public static void bindBack(final Activity activity, int viewId) {
		// The result is used without a null check, so viewId must exist in the activity's current
		// layout.
		View backView = activity.findViewById(viewId);
		backView.setOnClickListener(new View.OnClickListener() { // 为返回按钮绑定事件
					@Override
					public void onClick(View arg0) {
						// Finishing the activity returns to the previous screen on the back stack.
						activity.finish();
					}
				});
	}

	/**
	 * 给TextView设置相关文字。
	 * 
	 * @param activity
	 *            : 所属的界面对象。
	 * @param viewId
	 *            : TextView的ID。
	 * @param text
	 *            : 要显示在TextView上的文字。
	 */
	public static void setTextView(Activity activity, int viewId, String text) {
		TextView textView = (TextView) activity.findViewById(viewId);
		// A missing view is silently ignored here, unlike in bindBack.
		if (textView != null) {
			textView.setText(text);
		}
	}

	/**
	 * 给层设置单据明细信息，分2行来展现。
	 * 
	 * @param context
	 * @param container
	 * @param bills
	 */
	public static void setOADetail(final Context context,
			LinearLayout container, final String[] bills) {
		// Only a two-element array of label and value is rendered; null or any other length adds
		// no row.
		if (bills == null) {
			return;
		}
		if (bills.length != 2) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		// 读取单据行显示的模板View。
		View billRow = inflater.inflate(R.layout.item_oa_bill, container, false);
		TextView name = (TextView) billRow.findViewById(R.id.tv_name);
		TextView detail = (TextView) billRow.findViewById(R.id.tv_detail);
		name.setText(bills[0]);
		// A null or empty value is shown as blank text.
		if (TextUtils.isEmpty(bills[1])) {
			detail.setText("");
		} else {
			detail.setText(bills[1]);
		}
		// An exception in the special-label handling below is printed, and the row is still added
		// with the plain text already set.
		try{
			// A label containing 落实情况 turns the value into blue, tappable text that asks whether
			// to copy it to the clipboard.
			if (bills[0].contains("落实情况")) {
				detail.setTextColor(context.getResources().getColor(R.color.bg_blue));
				detail.setOnClickListener(new View.OnClickListener() { // 点击落实情况获取内容
					@Override
					public void onClick(View view) {
						new AlertDialog.Builder(context).setTitle(R.string.remind).setMessage("是否复制落实情况？").setCancelable(true)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										ClipboardManager clip = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
										// The clip label is the row name, and a null or empty
										// value is copied as an empty string.
										ClipData data=ClipData.newPlainText(bills[0], TextUtils.isEmpty(bills[1]) ? "" : bills[1]);
										clip.setPrimaryClip(data);
										Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
									} catch (Exception e) {
										e.printStackTrace();
										// Any failure while copying is reported with a toast
										// instead of closing the dialog with an error.
										Toast.makeText(context, "复制失败，请检查权限", Toast.LENGTH_SHORT).show();
									}
								}
							}).setNegativeButton(R.string.cancel, null).show();
					}
				});
				
			}
			// Labels containing 是否 hold yes/no flags. "1" gives valueInt 1 and shows 是, and "0"
			// shows 否. Any other value, e.g. "2", leaves valueInt at -1 and is shown unchanged. A
			// label can match both this check and the one above.
			if(bills[0].contains("是否")){
				if (TextUtils.isEmpty(bills[1])){
					detail.setText("");
				} else { 
					String valueString = bills[1];
					int valueInt = -1;
					switch (valueString) {
					case "1":
						valueInt = 1;
						break;
					case "0":
						valueInt = 0;
						break;
					default:
						break;
					}
					switch (valueInt) {
					case 0:
						detail.setText("否");
						break;
					case 1:
						detail.setText("是");
						break;
					default:
						detail.setText(bills[1]);
						break;
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		// The row is appended after any rows already in the container, so repeated calls keep
		// their call order.
		container.addView(billRow);
	}

	/**
	 * 处理公文的正文对象，因为正文与附件不属于同一个对象。
	 * 
	 * @param context
	 * @param icon
	 * @param text
	 * @param attachment
	 *            正文附件对象
	 * @param onClickListener
	 */
	public static void dealText(Context context, ImageView icon,
			TextView text, Attachment attachment, View.OnClickListener onClickListener) {
		// The title is set to 正 文 before rendering, so the body row shows that label and not its
		// own file title.
		attachment.setFiletitle("正 文");
		dealFileLine(context, icon, text, attachment, onClickListener);
	}

	/**
	 * 处理附件行，如设置图标，绑定附件ID，处理附件的点击事件。
	 * 
	 * @param context
	 * @param icon
	 *            附件显示的图标。
	 * @param text
	 *            附件显示的文字。
	 * @param attachment
	 *            附件对象。
	 * @param onClickListener
	 *            附件的点击处理事件。
	 */
	private static void dealFileLine(Context context, ImageView icon, TextView text,
			Attachment attachment, View.OnClickListener onClickListener) {
		// 检查参数有效性
		if (context == null) {
			// A null context, icon, text view or attachment makes the call a no-op.
			return;
		}
		if (icon == null) {
			return;
		}
		if (text == null) {
			return;
		}
		if (attachment == null) {
			return;
		}
		// The icon is chosen from the extension of the file path, not from the title.
		icon.setImageResource(getFileIcon(attachment.getFilepath()));
		// Both views carry the Attachment as their tag, so the shared listener can read it from
		// the clicked view with getTag.
		icon.setTag(attachment);
		icon.setOnClickListener(onClickListener);
		// The title is parsed as HTML, so markup in it renders as styled text.
		text.setText(Html.fromHtml(attachment.getFiletitle()));
		text.setTag(attachment);
		text.setOnClickListener(onClickListener);
	}

	/**
	 * 根据文件名来获取文件类型的图标。
	 * 
	 * @param fileName
	 *            : 文件名称。
	 * @return : 返回显示该文件类型图标的ID。
	 */
	private static int getFileIcon(String fileName) {
		// Extensions are compared with their leading dot, e.g. ".docx" gives word_ico. An empty or
		// unlisted extension falls through to desk_unknown.
		String fileExt = FileUtil.getFileExt(fileName);
		if (!fileExt.isEmpty()) {
			switch (fileExt) {
			case ".xls":
			case ".xlsx":
				return R.mipmap.excel_ico;
			case ".doc":
			case ".docx":
				return R.mipmap.word_ico;
			case ".gif":
			case ".jpg":
			case ".bmp":
			case ".png":
			case ".jpeg":
			case ".tif":
				return R.mipmap.img_ico;
			case ".ura":
			case ".rar":
			case ".zip":
			case ".arj":
			case ".jar":
			case ".cab":
			case ".7z":
				return R.mipmap.zip_ico;
			case ".pdf":
				return R.mipmap.pdf_ico;
			case ".txt":
				return R.mipmap.txt_ico;
			}
		}
		return R.mipmap.desk_unknown;
	}

	/**
	 * 根据文件名来获取文件类型的图标。
	 * 
	 * @param fileName
	 *            : 文件名称。
	 * @return : 返回显示该文件类型图标的ID。
	 */
	public static int getFileBigIcon(String fileName) {
		// Maps the same extensions to the same icons as getFileIcon, but is public.
		String fileExt = FileUtil.getFileExt(fileName);
		if (!fileExt.isEmpty()) {
			switch (fileExt) {
			case ".xls":
			case ".xlsx":
				return R.mipmap.excel_ico;
			case ".doc":
			case ".docx":
				return R.mipmap.word_ico;
			case ".gif":
			case ".jpg":
			case ".bmp":
			case ".png":
			case ".jpeg":
			case ".tif":
				return R.mipmap.img_ico;
			case ".ura":
			case ".rar":
			case ".zip":
			case ".arj":
			case ".jar":
			case ".cab":
			case ".7z":
				return R.mipmap.zip_ico;
			case ".pdf":
				return R.mipmap.pdf_ico;
			case ".txt":
				return R.mipmap.txt_ico;
			}
		}
		return R.mipmap.desk_unknown;
	}

	/**
	 * 处理公文或工作流的附件列表。
	 * 
	 * @param context
	 *            : 所属的应用程序。
	 * @param layout
	 *            : 显示附件列表的布局.
	 * @param attachments
	 *            : 附件列表。
	 * @param onClickListener
	 *            : 附件的点击处理事件。
	 */
	public static void dealFj(Context context, LinearLayout layout, int i,
			Attachment[] attachments, View.OnClickListener onClickListener) {
		// A null list or layout adds nothing.
		if (attachments == null) {
			return;
		}
		if (layout == null) {
			return;
		}
		// context must be non-null here, because the inflater comes from its system service.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int index = 0; index < attachments.length; index++) {
			View attRow = inflater.inflate(R.layout.annex_row, layout, false);
			ImageView attIcon = (ImageView) attRow.findViewById(R.id.annex_ico);
			TextView attName = (TextView) attRow.findViewById(R.id.annex_text);
			dealFileLine(context, attIcon, attName, attachments[index], onClickListener);
			// i is the child index of the first new row. Rows go at i, i+1 and so on, keeping list
			// order, while -1 appends them at the end. For example, i=3 with two attachments
			// places them at positions 3 and 4.
			if (i != -1) {
				layout.addView(attRow, i + index);
			} else {
				layout.addView(attRow);
			}
		}
	}

	/**
	 * 处理公文或工作流的接收信息列表。
	 * 
	 * @param context
	 *            : 所属的界面对象。
	 * @param layout
	 *            : 显示列表的布局.
	 * @param acceptList
	 *            : 接收信息列表。
	 */
	public static void dealAcceptInfo(final Context context, LinearLayout layout, int i,
									  List<OAAcceptInfo> acceptList) {
		// A null list or layout adds nothing; an empty list adds no rows.
		if (acceptList == null) {
			return;
		}
		if (layout == null) {
			return;
		}
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int index = 0; index < acceptList.size(); index++) {
			final OAAcceptInfo info = acceptList.get(index);
			View attRow = inflater.inflate(R.layout.annex_row, layout, false);
			ImageView attIcon = (ImageView) attRow.findViewById(R.id.annex_ico);
			TextView attName = (TextView) attRow.findViewById(R.id.annex_text);
			// Every receive row gets the same fixed icon, whatever the item.
			attIcon.setImageResource(R.mipmap.desk_accept);
			attName.setText(Html.fromHtml(info.getTitle()));
			attName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The flow code and name are set on this row's info object just before it
						// is handed to OaDetailActivity. The cast means context must be an
						// Activity.
						info.setFlow_code("WOA_ACCEPT");
						info.setFlow_name("收文");
						OaDetailActivity.gotoOaDetailActivity((Activity) context,
								1000, info, 0);
					}
				});
			// Insertion works as in dealFj: i is the start index, and -1 appends.
			if (i != -1) {
				layout.addView(attRow, i + index);
			} else {
				layout.addView(attRow);
			}
		}
	}

	/**
	 * 处理当前用户的操作按钮。
	 * 
	 * @param work
	 *            : 工作对象，包含操作按钮列表。
	 * @param activity
	 *            : 所属的界面对象。
	 * @param onClickListener
	 *            ： 操作按钮的事件。
	 * @param nodes
	 *            ： 动态节点列表。
	 */
	public static void doOperation(OAWork work, Activity activity,
			View.OnClickListener onClickListener, ChooseNode[] nodes) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout sentNext = (LinearLayout) activity
				.findViewById(R.id.sent_next);
		View end = inflater.inflate(R.layout.layout_oa_steplayout, sentNext,
				false);
		// The first step row is added up front, so it stays in sent_next even when no option
		// produces a button.
		sentNext.addView(end);
		// Records whether any button was created; only then is the opinion area shown.
		boolean flag = false;
		//最后阶段选项为同意和不同意
		List<TextView> hiddenGrades = new ArrayList<>();
		List<OAFlowOpt> opts = work.getOpts();
		// For vacation and travel flows that have isEndOpinion set, the first OPT_END option is
		// replaced by two options with the same id: OPT_END_OK (同意) and OPT_END_REJECT (不同意). opts
		// must therefore be non-null and modifiable.
		if (work.getFlow_code() != null && (work.getFlow_code().equals("WOA_VACATION") || work.getFlow_code().equals("WOA_TRAVEL"))) {
			if (work.isEndOpinion()) {
				for (OAFlowOpt endopt : opts) {
					if (endopt.getCode().equals("OPT_END")) {
						OAFlowOpt endOk = new OAFlowOpt(endopt.getId(), "OPT_END_OK", "同意");
						OAFlowOpt endNo = new OAFlowOpt(endopt.getId(), "OPT_END_REJECT", "不同意");
						opts.add(endOk);
						opts.add(endNo);
						opts.remove(endopt);
						// Breaking right after changing the list stops the for-each iterator from
						// advancing over the modified list, which would throw
						// ConcurrentModificationException.
						break;
					}
				}
			}
		}
		work.setOpts(opts);
		// Only options whose code is in the list below get a button; all others are skipped
		// silently.
		for (OAFlowOpt opt : opts) {
			String code = opt.getCode(); // 获取编号。
			if (opt.getCode().equals("OPT_BACK")
					|| opt.getCode().equals("OPT_BLWC")
					|| opt.getCode().equals("OPT_HQWC")
					|| opt.getCode().equals("OPT_NEXT")
					|| opt.getCode().equals("OPT_OTHER")
					|| opt.getCode().equals("OPT_HQ")
					|| opt.getCode().equals("OPT_NBYB")
					|| opt.getCode().equals("OPT_YBQK")
					|| opt.getCode().equals("OPT_DELAY")
					|| opt.getCode().equals("OPT_YBWC")
					|| opt.getCode().equals("OPT_DEL")
					|| code.equals("OPT_END")
					|| code.equals("OPT_END_OK")
					|| code.equals("OPT_END_REJECT")
					|| code.equals("OPT_REPLY")) {
				LinearLayout lay_btn = (LinearLayout) end
						.findViewById(R.id.lay_btn);
				// Each row holds at most two buttons. When the current row already has two, its
				// buttons are flushed to showViewHight and a fresh step row becomes end. For
				// example, five options give rows of 2, 2 and 1.
				if (lay_btn.getChildCount() >= 2) {
					ShowViewUtils.showViewHight(activity, hiddenGrades);
					hiddenGrades.clear();
					View step = inflater.inflate(R.layout.layout_oa_steplayout,
							sentNext, false);
					sentNext.addView(step);
					lay_btn = (LinearLayout) step.findViewById(R.id.lay_btn);
					end = step;
				}
				View btn = inflater.inflate(R.layout.layout_oa_stepbtn, lay_btn,
						false);
				Button button = (Button) btn.findViewById(R.id.oa_btn);
				button.setVisibility(View.VISIBLE);
				button.setText(opt.getName());
				button.setOnClickListener(onClickListener);
				// The tag holds the option code, so the shared listener tells actions apart with
				// getTag.
				button.setTag(opt.getCode());
				hiddenGrades.add(button);
				lay_btn.addView(btn);
				if (!flag)
					flag = true;
			}
		}
		// Flushes the last row, which the loop never flushes because it only does so when a row is
		// full.
		if (!hiddenGrades.isEmpty()) {
			ShowViewUtils.showViewHight(activity, hiddenGrades);
		}
		if (flag) {
			activity.findViewById(R.id.sent_next).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.opinion_tit).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.opinion_main).setVisibility(
					View.VISIBLE);
			// A default opinion, if present, fills the opinion field.
			if(work.getDefOpns() != null){
				EditText opinion = (EditText) activity.findViewById(R.id.opinion);
				opinion.setText(work.getDefOpns());
			}
			ImageView promptSelect = (ImageView) activity
					.findViewById(R.id.prompt_select);
			// The prompt icon gets a single-choice handler built from nodes and the same opinion
			// field.
			promptSelect
					.setOnClickListener(new OnSingleChooseClick(activity, nodes, (TextView) activity
							.findViewById(R.id.opinion)));
		}
	}

	/**
	 * 处理预算信息显示。如有多字段显示，则要求多字段显示。如有金额，则要求显示“元”。
	 * 
	 * @param activity
	 * @param details
	 *            : 要显示的字段信息。
	 */
	public static void dealBudgetFieldShow(Activity activity,
			String[] details) {
		LinearLayout fieldsLayout = (LinearLayout) activity
				.findViewById(R.id.ll_main);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		String key;
		String value;
		// details holds the field count at index 1, followed by key/value pairs from index 2;
		// index 0 is not read. For example, {x,"2","a","1","money","5"} gives the rows a:1 and
		// 金额:5元. The array needs at least 2+2n entries, and a non-numeric count makes parseInt
		// throw.
		int len = Integer.parseInt(details[1]); // 获取本项目字段的数量。
		for (int index = 0; index < len; index++) {
			key = details[2 + index * 2]; // 获得字段名信息。
			value = details[2 + index * 2 + 1]; // 取得字段值的信息。
			if (key.equals("money")) {
				key = "金额";
				value += "元";
			}
			// 读取字段行显示的模板View。
			View fieldRow = inflater.inflate(R.layout.fileshow_row,
					fieldsLayout, false);
			TextView filed_show = (TextView) fieldRow
					.findViewById(R.id.filedshow);
			TextView filed_vlaue = (TextView) fieldRow
					.findViewById(R.id.filedvalue);

			filed_show.setText(key);
			filed_vlaue.setText(value);

			// Inserting at index places the rows, in order, before any children already in
			// ll_main.
			fieldsLayout.addView(fieldRow, index);
		}
	}
	/**
	 * 获取drawable对象（为了兼容sdk版本小于21的情况）
	 * @param context
	 * @param Id
	 * @return
	 */
	public static Drawable myGetDrawable(Context context, int Id){
		// Context.getDrawable(int) exists from API 21; older versions go through Resources.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			return context.getDrawable(Id);
		} else {
			return context.getResources().getDrawable(Id);
		}
	}
	/**
	 * 设置背景
	 * @param view
	 * @param Id
	 */
	public static void setViewBg(View view, int Id){
		Drawable id = myGetDrawable(view.getContext(), Id);
		int sdk = Build.VERSION.SDK_INT;
		// setBackground exists from API 16; older versions use setBackgroundDrawable.
		if(sdk >= Build.VERSION_CODES.JELLY_BEAN){
			view.setBackground(id);
		} else {
			view.setBackgroundDrawable(id);
		}
	}
	/**
	 * 设置背景
	 * @param view
	 * @param id
	 */
	public static void setViewBg(View view, Drawable id){
		int sdk = Build.VERSION.SDK_INT;
		if(sdk >= Build.VERSION_CODES.JELLY_BEAN){
			view.setBackground(id);
		} else {
			view.setBackgroundDrawable(id);
			view.setBackgroundDrawable(id);
		}
	}
	/**
	 * 公文详情的提示箭头
	 * @param view
	 */
	public static void setOAHintArrow(View view){
		// The arrow's Boolean tag tracks its direction: true means it points down and a tap
		// scrolls to the bottom, while false does the reverse. A null view does nothing.
		if(view != null){
			try{
				final SmartScrollView scrollView = (SmartScrollView)view.findViewById(R.id.scr_detail);
				final ImageView hintArrow = (ImageView)view.findViewById(R.id.img_hint_arrow);
				hintArrow.setTag(true);
				hintArrow.setImageResource(R.drawable.oa_hint_arrow_to_bottom);
				hintArrow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if((boolean)hintArrow.getTag()){
							// Posting defers fullScroll until pending layout work on the scroll
							// view has run.
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.fullScroll(View.FOCUS_DOWN);
								}
							});
							hintArrow.setImageResource(R.drawable.oa_hint_arrow_to_top);
							hintArrow.setTag(false);
						} else {
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.fullScroll(View.FOCUS_UP);
								}
							});
							hintArrow.setImageResource(R.drawable.oa_hint_arrow_to_bottom);
							hintArrow.setTag(true);
						}
					}
				});
				// Reaching either end by hand resets the arrow image and tag, keeping them in step
				// with the tap handler.
				scrollView.setScrollChangedListener(new SmartScrollView.ISmartScrollChangedListener() {
					@Override
					public void onScrolledToTop() {
						hintArrow.setImageResource(R.drawable.oa_hint_arrow_to_bottom);
						hintArrow.setTag(true);
					}
					@Override
					public void onScrolledToBottom() {
						hintArrow.setImageResource(R.drawable.oa_hint_arrow_to_top);
						hintArrow.setTag(false);
					}
				});
				// After 1000 ms, the measured height of the scroll view's first child is compared
				// with the scroll view's own height. The arrow is hidden when the content fits and
				// shown when it does not.
				scrollView.postDelayed(new Runnable() {
					@Override
					public void run() {
						int viewWidth = scrollView.getChildAt(0).getMeasuredHeight();
						int scList = scrollView.getMeasuredHeight();
						if (scList >= viewWidth){
							//不需要滚动
							hintArrow.setVisibility(View.GONE);
						} else {
							hintArrow.setVisibility(View.VISIBLE);
						}
					}
				}, 1000);
			} catch (Exception e){
				// An error such as a missing or mistyped view is logged, and the remaining arrow
				// setup is skipped.
				Log.e("UiUtil_ERROR",e.toString());
				e.printStackTrace();
			}
		}
	}
	/**
	 * 设置富文本
	 * @param context
	 * @param allText 全部文本
	 * @param textView    需要显示的textView
	 * @param colorInts   需要改变颜色的列表[颜色，开始下标，长度]
	 */
	public static void setColorText(Context context, String allText, TextView textView, List<int[]> colorInts){
		// Each int[] is {color resource id, start, length}. Entries with a negative start are
		// skipped, such as a not-found result from getTextIndexWithColor. An out-of-range span
		// throws, and the catch drops that span and all later ones, but the text is still set.
		SpannableStringBuilder style=new SpannableStringBuilder(allText);
		try{
			for (int[] colorInt : colorInts) {
				if(colorInt[1] >= 0) {
					style.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorInt[0])), colorInt[1], colorInt[1] + colorInt[2], Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}
		} catch (Exception e){
			Log.i("UiUtils","setColorText error"+e.toString());
			e.printStackTrace();
		}
		textView.setText(style);
	}
	/**
	 * Returns {type, last index of shortText, length of shortText} in the layout setColorText
	 * expects. For example, ("abcab", "ab", c) gives {c, 3, 2}. When shortText is absent, the
	 * start is -1 and setColorText skips the entry.
	 */
	public static int[] getTextIndexWithColor(String longText, String shortText, int type){
		int start = longText.lastIndexOf(shortText);
		int end = shortText.length();
		return new int[]{type,start,end};
	}
}
