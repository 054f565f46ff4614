/*
 * Binds each row of a recommendation list from parallel arrays given to the constructor: icon
 * resources, Chinese and English names, image file names and type string resources. getView reuses
 * an inflated row through a ViewHolder kept in the row's tag. It sizes the row's children through
 * the SetSize object and loads the row image from a path built under GetURL.SDCARD via
 * ErrPic.errPic. The row count comes from the Chinese name list alone. The static fitSizeImg
 * decodes a file with a sample size chosen from its byte length.
 */
package alliance.museum.brisc.net.cn.adapter;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.common.DisplayUtil;
import alliance.museum.brisc.net.cn.common.ErrPic;
import alliance.museum.brisc.net.cn.common.GetURL;
import alliance.museum.brisc.net.cn.common.ScrollForeverTextView;
import alliance.museum.brisc.net.cn.common.SetSize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class RecommendListAdapter extends BaseAdapter {
	private Context cxt;
	private int[] icon;
	private ArrayList<String> nameChnArray = new ArrayList<String>();
	private ArrayList<String> imageArray = new ArrayList<String>();
	private ArrayList<String> nameEngArray = new ArrayList<String>();
	private int SW, SH;
	/**
	 * bm holds the bitmap of the row bound most recently and is replaced on every getView call.
	 */
	private Bitmap newbm, bm;
	private int width, height;
	/**
	 * Written by each getView call, so it names the image of the last row bound, not of any
	 * particular holder; replaceImage deletes whatever file it names.
	 */
	private String imagePath;
	private int[] typeStrs;
	SetSize size;
	/**
	 * Language code: "zh" lets the Chinese title wrap, and any other value lets the English title
	 * wrap.
	 */
	String language;

	public RecommendListAdapter(Context mContext, int[] icon,
			ArrayList<String> nameChnArray, ArrayList<String> nameEngArray,
			ArrayList<String> imageArray, int[] strs, int SW, int SH,
			SetSize size, String language) {
		this.cxt = mContext;
		typeStrs = strs;
		this.nameChnArray = nameChnArray;
		this.nameEngArray = nameEngArray;
		this.imageArray = imageArray;
		this.icon = icon;
		this.SW = SW;
		this.SH = SH;
		this.size = size;
		this.language = language;
	}

	@Override
	public int getCount() {
		// Only nameChnArray sets the count, yet icon, typeStrs, nameEngArray and imageArray are
		// indexed by the same position, so each must be at least this long.
		return nameChnArray.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when there is none to recycle; its child views are looked up once
		// and kept in the tag, so recycled rows skip findViewById.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) cxt
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.list_recommend, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iconIV);
			holder.image = (ImageView) convertView.findViewById(R.id.imageIV);
			holder.chnTV = (TextView) convertView.findViewById(R.id.chnTV);
			holder.engTV = (ScrollForeverTextView) convertView.findViewById(R.id.engTV);
			holder.type = (TextView) convertView.findViewById(R.id.typeTV);
			holder.LL = (LinearLayout) convertView.findViewById(R.id.LL);
			holder.iconLL = (LinearLayout) convertView.findViewById(R.id.iconLL);
			holder.imageLL = (LinearLayout) convertView.findViewById(R.id.imageLL);
			holder.textLL = (LinearLayout) convertView.findViewById(R.id.chnLL);
			holder.centerLL = (LinearLayout) convertView.findViewById(R.id.centerLL);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, size.getW(160));
		lp.setMargins(size.getW(6), size.getH(5), 0, size.getH(10));
		holder.LL.setLayoutParams(lp);
		holder.iconLL.setPadding(size.getW(10), 0, size.getW(20), 0);
		holder.icon.setBackgroundResource(icon[position]);
		holder.icon.setLayoutParams(new LinearLayout.LayoutParams(size.getW(70), size.getW(70)));
		// The centre column width is reset on every call because the "-1" branches below widen it
		// to MATCH_PARENT, and a recycled row would otherwise keep that width.
		holder.centerLL.setLayoutParams(new LinearLayout.LayoutParams(size.getW(280), LayoutParams.MATCH_PARENT));
		int titleColor = R.color.white,typeColor=R.color.sky_blue;
		holder.chnTV.setTextSize(DisplayUtil.px2sp(cxt, 25));
		holder.chnTV.setTextColor(cxt.getResources().getColor(titleColor));
		holder.chnTV.setText(nameChnArray.get(position));
		holder.engTV.setTextSize(DisplayUtil.px2sp(cxt, 23));
		holder.engTV.setTextColor(cxt.getResources().getColor(titleColor));
		holder.engTV.setText(nameEngArray.get(position));
		// The thumbnail is the stored image name plus an "s" suffix under GetURL.SDCARD, e.g.
		// "a.jpg" becomes SDCARD + "a.jpgs"; ErrPic.errPic receives R.drawable.image along with
		// the file.
		imagePath = GetURL.SDCARD + imageArray.get(
				position) + "s";
		holder.image.setScaleType(ScaleType.FIT_XY);
		holder.image.setLayoutParams(new LinearLayout.LayoutParams(size.getW(110), size.getW(110)));
		File file = new File(imagePath);
		bm = ErrPic.errPic(file, cxt, R.drawable.image);
		holder.image.setImageBitmap(bm);
		holder.image.setBackgroundResource(R.drawable.image_frame_4);
		// typeStrs holds string resource ids, so setText(int) resolves each one through the
		// context's resources.
		holder.type.setText(typeStrs[position]);
		holder.type.setTextSize(DisplayUtil.px2sp(cxt, 20));
		holder.type.setPadding(0, 0, size.getW(7), 0);
		holder.type.setTextColor(cxt.getResources().getColor(typeColor));
		// A name of "-1" means that language is absent: its TextView is hidden and the centre
		// column fills the row. English is tested first, so if both are "-1" only engTV is hidden.
		// A recycled row shows both again first.
		holder.engTV.setVisibility(View.VISIBLE);
		holder.chnTV.setVisibility(View.VISIBLE);
		if (nameEngArray.get(position).equals("-1")) {
			holder.engTV.setVisibility(View.GONE);
			holder.centerLL.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}else if(nameChnArray.get(position).equals("-1")){
			holder.chnTV.setVisibility(View.GONE);
			holder.centerLL.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		// Only the title in the current language is allowed to wrap here; the other title keeps
		// whatever line mode the layout or an earlier binding of this recycled row gave it.
		if(language.equals("zh")){
			holder.chnTV.setSingleLine(false);
		}else{
			holder.engTV.setSingleLine(false);
		}
		return convertView;
	}

	/**
	 * 更换图片状态，同时清除原先的图片
	 * 
	 * @param holder
	 */
	private void replaceImage(ViewHolder holder) {
		// Clears the frame on the image view and shows R.drawable.image as the container's
		// background at a scaled 125x125, placed size.getH(10) from the top. It then deletes the
		// file at imagePath, which belongs to the last row bound.
		holder.image.setBackgroundResource(0);
		holder.imageLL.setBackgroundResource(R.drawable.image);
		AbsoluteLayout.LayoutParams lllp = new AbsoluteLayout.LayoutParams(
				size.getW(125), size.getH(125), 0,
				size.getH(10));
		holder.imageLL.setLayoutParams(lllp);
		File file = new File(imagePath);
		if (file != null) {
			file.delete(); //删除原始图片
		}
	}

	public static Bitmap fitSizeImg(String path) {
		Bitmap fitBitmap = null;
		// Returns null for a null or empty path and for files of 1048576 bytes or more. Otherwise
		// the sample size grows with file length: a 100000-byte file falls in the 51200 to 307199
		// band and gets inSampleSize 4, so it decodes at about a quarter of its width and height.
		// A missing file has length 0, gets sample size 1, and decodeFile yields null.
		if (path != null && path.length() >= 1) {
			File file = new File(path);
			if (file == null) {
				return null;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (file.length() < 20480) { // 0-20k
				opts.inSampleSize = 1;
			} else if (file.length() < 51200) { // 20-50k
				opts.inSampleSize = 2;
			} else if (file.length() < 307200) { // 50-300k
				opts.inSampleSize = 4;
			} else if (file.length() < 819200) { // 300-800k
				opts.inSampleSize = 6;
			} else if (file.length() < 1048576) { // 800-1024k
				opts.inSampleSize = 8;
			} else {
				return null;
			}
			fitBitmap = BitmapFactory.decodeFile(file.getPath(), opts);
		}
		return fitBitmap;
	}

	/**
	 * Holds one row's child views; getView stores it as the row view's tag so a recycled row can
	 * be rebound directly.
	 */
	static class ViewHolder {
		ImageView icon;
		ImageView image;
		TextView chnTV,type;
		LinearLayout LL,iconLL,imageLL,textLL,rightLL,centerLL;
		TextView engTV;
	}
}
