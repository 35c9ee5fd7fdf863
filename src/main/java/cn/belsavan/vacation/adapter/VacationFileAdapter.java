/*
 * Maps a list of VacationFile attachments to image cells, each inflated from item_img, with the
 * ImageView itself stored as the row's tag. getView resolves a local file path for each entry and,
 * if that file exists, decodes it and passes it through zoomImg to get a fixed square size. A
 * missing file leaves the cell empty.
 */
package cn.belsavan.vacation.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.vacation.askele.VacationFile;

import java.io.File;
import java.util.ArrayList;

/**
 * 附件适配器
 */
public class VacationFileAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<VacationFile> mData;

    public VacationFileAdapter(Context mContext, ArrayList<VacationFile> mData){
        this.mContext = mContext;
        this.mData = mData;
    }

    /**
     * 刷新数据
     * @param data 加载的数据
     */
    public void setData(ArrayList<VacationFile> data){
        // Swaps the list reference only; the grid redraws only after notifyDataSetChanged.
        mData = data;
    }

    @Override
    public int getCount() {
        return mData==null?0:mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        Log.i("ming","adapter");
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.item_img,null);
            imageView = (ImageView) convertView.findViewById(R.id.iv_img);
            convertView.setTag(imageView);
        }else {
            imageView = (ImageView) convertView.getTag();
        }

        // Cleared first so that a recycled cell never shows the previous entry's bitmap when this
        // entry's file is missing.
        imageView.setImageDrawable(null);
        // With no stored path, one is built as disk file directory + fid + filename and written
        // back into the entry, so later binds go straight to the else branch.
        if(TextUtils.isEmpty(mData.get(position).getImgUrl())){
            try {
                mData.get(position).setImgUrl(FileUtil.getDiskFileDir(mContext)+mData.get(position).getFid()+mData.get(position).getFilename());
                File file = new File(mData.get(position).getImgUrl());
                if(file.exists()){
                    try {
                        // decodeFile returns null for an unreadable file, which makes zoomImg
                        // throw; the inner catch only prints it and the cell stays blank.
                        Bitmap bitmap = BitmapFactory.decodeFile(mData.get(position).getImgUrl());
                        bitmap = zoomImg(mContext,bitmap);
                        imageView.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){
                // A failure while building the path shows a load-failure toast.
                Toast.makeText(mContext, "图片加载失败", Toast.LENGTH_LONG).show();
            }
        }else {
            // A stored path is used as it is; if the file is gone, the cell stays blank.
            File file = new File(mData.get(position).getImgUrl());
            if(file.exists()){
                try {
                    Log.i("ming","null");
                    Bitmap bitmap = BitmapFactory.decodeFile(mData.get(position).getImgUrl());
                    bitmap = zoomImg(mContext,bitmap);
                    imageView.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return convertView;
    }

    /**
     * Scales each axis on its own to the dip60 dimension, so the aspect ratio is not kept: with
     * target t, a 2t × t bitmap gets factors 0.5 and 1.0 and ends t × t.
     */
    public Bitmap zoomImg(Context mContext,Bitmap bm){
        // 目标宽和高
        int newWidth = (int)mContext.getResources().getDimension(R.dimen.dip60);
        int newHeight = (int)mContext.getResources().getDimension(R.dimen.dip60);
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
                true);
        return newbm;
    }
}
