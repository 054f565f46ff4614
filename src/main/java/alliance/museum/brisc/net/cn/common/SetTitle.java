/*
 * Lays out a title row: a square thumbnail beside Chinese and English titles, with every size
 * given for the 540-wide reference and scaled through SetSize.getW. The thumbnail is read from the
 * SD card path plus an "s" suffix. When that file is missing, a bundled default image is shown
 * instead, and the frame background is applied only to a real thumbnail.
 */
package alliance.museum.brisc.net.cn.common;

import alliance.museum.brisc.net.cn.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.io.File;

public class SetTitle {
	public static void setTitle(int SH, int SW, LinearLayout imageTitleLL,
			Bitmap bm, int width, int height, Context cxt,
			Bitmap newbm, ImageView imageTitle, TextView titleChn,
			TextView titleEng, String strPath, String strChn, String strEng,
			SetSize size, String language) {

		// Only the title for the current language is set to wrap; the other title keeps whatever
		// line setting it already had.
		if (!language.equals("zh")) {
			titleEng.setSingleLine(false);
		} else {
			titleChn.setSingleLine(false);
		}

		// Row height is scaled with getW like the 100×100 thumbnail, so the 120-high row keeps the
		// same proportion to the image on any screen.
		imageTitleLL.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				size.getW(120)));
		imageTitleLL.setPadding(size.getW(15), 0, 0, 0);
		String imagePath = GetURL.SDCARD + strPath+"s";
		// BitmapFactory.decodeFile returns null when the file cannot be decoded; the existence
		// check below swaps in the default image for a missing file.
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
		File fPath = new File(imagePath);
		if (!fPath.exists()) {
			bitmap = BitmapFactory.decodeResource(cxt.getResources(),
					R.drawable.image);
		}else{
			imageTitle.setBackgroundResource(R.drawable.image_frame_4);
		}
		imageTitle.setLayoutParams(new LayoutParams(size.getW(100), size
				.getW(100)));
		imageTitle.setScaleType(ScaleType.FIT_XY);
		imageTitle.setImageBitmap(bitmap);
		titleChn.setPadding(size.getW(15), 0, 0, 0);
		titleChn.setText(strChn.trim());
		titleChn.setTextSize(DisplayUtil.px2sp(cxt, 27));
		// Both titles get the same 370-unit width and 15-unit left padding, scaled by screen
		// width.
		titleChn.setLayoutParams(new LayoutParams(size.getW(370),
				LayoutParams.FILL_PARENT));
		titleChn.setTextColor(cxt.getResources().getColor(R.color.white));

		titleEng.setText(strEng.trim());
		titleEng.setTextSize(DisplayUtil.px2sp(cxt, 27));
		titleEng.setPadding(size.getW(15), 0, 0, 0);
		titleEng.setLayoutParams(new LayoutParams(size.getW(370),
				LayoutParams.FILL_PARENT));
		titleEng.setTextColor(cxt.getResources().getColor(R.color.white));

	}
}
