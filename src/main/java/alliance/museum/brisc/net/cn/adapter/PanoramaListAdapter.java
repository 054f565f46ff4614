/*
 * Binds rows of a panorama list, each a thumbnail decoded from GetURL.SDCARD plus a title and an
 * optional subtitle, all taken from parallel lists by position. getView decodes the thumbnail
 * through fitSizeImg on every bind and falls back to a bundled image through replaceImage when
 * that yields nothing. It then scales the result to a fixed box before showing it. The fields
 * imagePath, onDisk, bm, width and height are per-bind scratch shared with replaceImage, which
 * must run after onDisk is read and sets width and height before the scaling step reads them.
 */
package alliance.museum.brisc.net.cn.adapter;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.common.DisplayUtil;
import alliance.museum.brisc.net.cn.common.GetURL;
import alliance.museum.brisc.net.cn.common.SetSize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class PanoramaListAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<String> titleArray = new ArrayList<String>();
	private ArrayList<String> subtitleArray = new ArrayList<String>();
	private ArrayList<String> iconArray = new ArrayList<String>();
	/**
	 * 25 px for Chinese and 23 px otherwise, converted to sp before use.
	 */
	private int txtSize;

	private String imagePath;
	private boolean onDisk;

	private Bitmap bm;
	private Bitmap newbm;
	private int width;
	private int height;
	private int SW, SH;

	private SetSize size;
	private String language;
    public PanoramaListAdapter(Context mContext, ArrayList<String> imageArray, ArrayList<String> titleArray,
    		ArrayList<String> subtitleArray, int SW, int SH, SetSize size, String language) {
    	
    	this.mContext = mContext;
        this.iconArray = imageArray;
    	this.titleArray = titleArray;
    	this.subtitleArray = subtitleArray;
    	this.SH = SH;
    	this.SW = SW;
    	this.size = size;
    	this.language = language;    	
    }
    @Override
    public int getCount() {
        // Row count follows titleArray; iconArray and subtitleArray must be at least as long.
        return titleArray.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {    	
    	ViewHolder holder;
		if (convertView == null) {
	    	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_image_text, null);
            
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iconList);
            holder.title = (TextView) convertView.findViewById(R.id.titleList);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitleList);
            holder.LL = (LinearLayout) convertView.findViewById(R.id.LL);
           	
	    	convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		
		imagePath = GetURL.SDCARD + iconArray.get(position) +"s";
		// read before decoding: a thumbnail that lands meanwhile was still downloading, not broken
		onDisk = new File(imagePath).exists();
		// A missing file has length 0, so fitSizeImg tries a full-size decode,
		// BitmapFactory.decodeFile returns null, and replaceImage supplies the bundled image.
		bm = fitSizeImg(imagePath);
		if(bm != null){
            try{
		         width = bm.getWidth();
		         height = bm.getHeight();
            }catch(Exception ex){
                ex.printStackTrace();
                replaceImage();
            }
        }else if(bm == null){
		    replaceImage();
		}
		
		
	    //缩放图片动作
		int newWidth = size.getW(200);
		int newHeight = size.getH(80);
		
		
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		
		
	    Matrix matrix = new Matrix();
	    matrix.postScale(scaleWidth, scaleHeight);
	        
	    newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		
		holder.icon.setImageBitmap(newbm);
		holder.icon.setBackgroundResource(R.drawable.image_frame_4);			
		
		int titleColor = R.color.white;
		int subtitleColor = R.color.lightgrey;
		
		if (language.equals("zh")) {        	
			txtSize = 25;	    	        	
        } else {
        	txtSize = 23;
        }				
		
		// The title is white and sized by language through DisplayUtil.px2sp.
		holder.title.setTextSize(DisplayUtil.px2sp(mContext,txtSize));	
		holder.title.setTextColor(mContext.getResources().getColor(titleColor));
		
		holder.title.setText(titleArray.get(position));
		
       
		
		// The subtitle is shown only when the language is "zh" and the text is non-empty; a
		// recycled row shows it again.
		if (subtitleArray.get(position).equals("")
         		|| !language.equals("zh")) {
			holder.subtitle.setVisibility(View.GONE);
		} else {
			holder.subtitle.setVisibility(View.VISIBLE);
			holder.subtitle.setTextSize(DisplayUtil.px2sp(mContext,20));
    		holder.subtitle.setTextColor(mContext.getResources().getColor(subtitleColor));
    		holder.subtitle.setText(subtitleArray.get(position));
		}
		
		// Right padding keeps the text clear of the row's right edge.
		holder.LL.setPadding(0, 0, size.getW(20), 0);
		return convertView;
    }

    /**
     * Falls back to the bundled panorama image and deletes the file at imagePath if it was on disk
     * when decoded. A file that failed to decode or was 1048576 bytes or larger is thereby removed.
     */
    private void replaceImage(){
        bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.image_panorama);
        width = bm.getWidth();
        height = bm.getHeight();
        if (onDisk) {
        	new File(imagePath).delete();
		}
    }

    /**
     * Same size bands as the browse list's decoder: a 900000-byte file is at least 819200 and
     * below 1048576, so it is decoded with factor 8; at 1048576 bytes or more, or for a null or
     * empty path, it returns null without decoding.
     */
    public static Bitmap fitSizeImg(String imgPath) {  
        Bitmap image = null;
        File file = null;
        if(imgPath != null && imgPath.length()>=1)
        {
        	file = new File(imgPath);
            if(file==null)
                return null;
            
            BitmapFactory.Options opts=new BitmapFactory.Options();
            
            if(file.length() < 20480){ // 0-20k
                opts.inSampleSize = 1;
            }else if(file.length() < 51200){// 20-50k
                opts.inSampleSize = 2;
            }else if(file.length() < 307200){// 50-300k
                opts.inSampleSize = 4;
            }else if(file.length() < 819200){// 300-800k
                opts.inSampleSize = 6;
            }else if(file.length() < 1048576){// 800-1024k
                opts.inSampleSize = 8;
            }else{
                return null;
            }
            image = BitmapFactory.decodeFile(file.getPath(),opts);
        }       
        return image;  
    } 

    /**
     * All four views are looked up once per inflated row and reused on every later bind.
     */
    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView subtitle;
        LinearLayout LL;
    }
}
