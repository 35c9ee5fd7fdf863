/*
 * Renders a print template from the app's assets into a bitmap of the paper's size. The template
 * is loaded into a PrintDoc, and optional page data from a JSON string or a map is loaded on top.
 * The bitmap is filled white and the chosen page is drawn onto it, and two helpers write a bitmap
 * to a file as PNG or JPEG.
 */
package cn.belsavan.printctrl.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import cn.belsavan.printctrl.entity.PrintDoc;
import cn.belsavan.printctrl.util.PrintHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/* 打印封装类 */
public class PrintCtrl {

	// 直接打印生成图片
	public static Bitmap doPrint(Context context, String fileName) {
		// An empty data string means no page data is loaded; page 0 is drawn into an ARGB_8888
		// bitmap.
		return doPrint(context, fileName, "", 0, Bitmap.Config.ARGB_8888);
	}

	// 打印非多记录生成图片
	public static Bitmap doPrint(Context context, String fileName, String jsonPageStr) {
		return doPrint(context, fileName, jsonPageStr, 0, Bitmap.Config.ARGB_8888);
	}
	
	// 打印非多记录生成图片
	public static Bitmap doPrint(Context context, String fileName, String jsonPageStr, Bitmap.Config config) {
		return doPrint(context, fileName, jsonPageStr, 0, config);
	}

	/**
	 * jsonPageStr must not be null, since isEmpty is called on it; an empty string skips the
	 * page-data step.
	 */
	public static Bitmap doPrint(Context context, String fileName, String jsonPageStr, int pageIndex, Bitmap.Config config) {
		// 1.设定输入流
		PrintDoc mPrintDoc = new PrintDoc();
		mPrintDoc.loadDom(context, PrintHelper.getInputStreamFromAssets(context, fileName));
		if (!jsonPageStr.isEmpty()) {
			mPrintDoc.loadPageDom(context, PrintHelper.getInputStreamFromString(jsonPageStr));
		}

		// 2.设定打印尺寸，生成打印图
		int w = (int) mPrintDoc.getPageSetting().getPaperSize().getW();
		int h = (int) mPrintDoc.getPageSetting().getPaperSize().getH();
		Bitmap mBitmap = Bitmap.createBitmap(w, h, config);
		Canvas mCanvas = new Canvas(mBitmap);

		int bgColor = Color.parseColor("#FFFFFF");
		// 2.设定打印背景色
		setBackGroundColor(mCanvas, w, h, bgColor);
		// 3.打印生成图
		mPrintDoc.draw(mCanvas, pageIndex);

		return mBitmap;
	}

	// 打印多记录生成图片
	public static Bitmap doPrintByMapPage(Context context, String fileName, HashMap<String, String> mapData, int pageIndex,
			Bitmap.Config config) {
		// 1.设定输入流
		PrintDoc mPrintDoc = new PrintDoc();
		mPrintDoc.loadDom(context, PrintHelper.getInputStreamFromAssets(context, fileName));
		if (!mapData.isEmpty()) {
			mPrintDoc.loadPageDomByMapData(context, mapData);
		}

		// 2.设定打印尺寸，生成打印图
		int w = (int) mPrintDoc.getPageSetting().getPaperSize().getW();
		int h = (int) mPrintDoc.getPageSetting().getPaperSize().getH();
		Bitmap mBitmap = Bitmap.createBitmap(w, h, config);
		Canvas mCanvas = new Canvas(mBitmap);

		int bgColor = Color.parseColor("#FFFFFF");
		// 2.设定打印背景色
		setBackGroundColor(mCanvas, w, h, bgColor);
		// 3.打印生成图
		mPrintDoc.draw(mCanvas, pageIndex);

		return mBitmap;
	}

	private static void setBackGroundColor(Canvas mCanvas, int w, int h, int bgColor) {
		Paint mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(bgColor);
		mCanvas.drawRect(0, 0, w, h, mPaint);
	}

	public static void saveBitmapAsPng(Bitmap mBitmap, File targetFile) {
		try {
			FileOutputStream mFileOutputStream = new FileOutputStream(targetFile);
			// The quality value 100 is ignored by the lossless PNG encoder. Failures are only
			// printed, so the caller gets neither a result nor an exception.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, mFileOutputStream);
			mFileOutputStream.flush();
			mFileOutputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void saveBitmapAsJpg(Bitmap mBitmap, File targetFile) {
		try {
			FileOutputStream mFileOutputStream = new FileOutputStream(targetFile);
			// JPEG at maximum quality; as with the PNG helper, errors are only printed.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, mFileOutputStream);
			mFileOutputStream.flush();
			mFileOutputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
