/*
 * Caches decoded bitmaps in one shared instance, keyed by a resource id or a derived string, each
 * value held through a soft reference so the collector can reclaim it. Each getter checks the
 * table first; on a miss or a cleared reference it decodes from a file under GetURL.SDCARD or a
 * raw resource, may scale or shadow the result, and stores it. Reclaimed references arrive on a
 * ReferenceQueue, and cleanCache drops their keys before every insertion. The fields bmp, Path and
 * the sign flags are overwritten per call, so getWidth, getHeight, getDadImg and getPicExist
 * describe only the most recent call.
 */
package alliance.museum.brisc.net.cn.common;

import alliance.museum.brisc.net.cn.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.File;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * 图片处理引擎,将图片存入缓存(内存)，并将图片进行相应处理
 * 
 */
public class BitmapCache  
{
	//SD卡地址
	private final String  SDCARD = GetURL.SDCARD; 
	/**
	 * Fallback resource decoded when a requested file is missing or undecodable; setIcon affects
	 * later misses only, since fallbacks already cached stay under the requested key.
	 */
	private int DRAWABLE = R.drawable.icon;
	private Boolean sign_pic, sign_bmp;
	private Bitmap bmp, newbmp;
	/**
	 * Path of the file last deleted as undecodable, read by getDadImg; each getter first resets it
	 * to "", while the public checkBmp sets it to its argument even when nothing is deleted.
	 */
	private String Path = "";
	/*
	 * 强引用HashTable
	 */
	private Hashtable<Object, MySoftRef> hashRefs;
	/*
	 * 软引用队列
	 */
	private ReferenceQueue<Bitmap> q;

	/**
	 * 继承SoftReference,使得每一个实例都具有可识别性
	 */
	private class MySoftRef extends SoftReference<Bitmap>
	{
		/**
		 * Lets cleanCache find the table entry to remove once this reference has been dequeued.
		 */
		private Object _key = 0;

		public MySoftRef(Bitmap bmp, ReferenceQueue<Bitmap> q, Object key)
		{
			super(bmp, q);
			_key = key;
		}
	}

	private BitmapCache()
	{
		hashRefs = new Hashtable<Object, MySoftRef>();
		q = new ReferenceQueue<Bitmap>();
	}

	private static BitmapCache cache = null;

	/**
	 * 返回图片缓存容器实例
	 * 
	 * @return
	 */
	public static BitmapCache getInstance()
	{
		// Created on the first call; every caller then shares this one table and the per-call
		// fields.
		if (cache == null)
		{
			cache = new BitmapCache();
		}
		return cache;
	}

	/**
	 * 添加到图片缓存容器 在向容器中添加图片前，清除没用的缓存。
	 */
	private void addCacheBitmap(Bitmap bmp, Object key)
	{
		cleanCache();// 清除垃圾引用
		MySoftRef ref = new MySoftRef(bmp, q, key);
		hashRefs.put(key, ref);
	}

	/**
	 * 根据key从图片缓存容器中取得Bitmap
	 * 
	 * @return
	 */
	public Bitmap getBitmap(int resIdByDrawable, Context cxt)
	{
		Path = "";
		bmp = null;
		// The resource id is boxed to an Integer key, which never equals string keys such as
		// resId+"s" used by the other int overloads.
		if(hashRefs.containsKey(resIdByDrawable)){
			MySoftRef ref = hashRefs.get(resIdByDrawable);
			bmp = ref.get();
		}
		if (bmp == null)
		{
			bmp = BitmapFactory.decodeStream(cxt.getResources().openRawResource(resIdByDrawable));
			addCacheBitmap(bmp, resIdByDrawable);
		}
		return bmp;
	}
	
	public Bitmap getBitmap(int resIdByDrawable, Context cxt,float blur)
	{
		Path = "";
		// Key suffixes keep variants apart: "s" for shadowed, "z" for zoomed, "zs" for zoomed with
		// shadow, "big" for getBitmapBig; a scaled variant adds "_" and its size. For example,
		// "a.png" with shadow is cached as "a.pngs", and zoomed to 50x40 as "a.pngz_50x40".
		// A key whose soft reference was cleared is decoded again.
		String key=resIdByDrawable+"s";
		bmp = null;
		newbmp=null;
		if(hashRefs.containsKey(key)){
			MySoftRef ref = hashRefs.get(key);
			bmp = ref.get();
			if (bmp != null)
				return bmp;
		}
		if (bmp == null)
		{
			bmp = BitmapFactory.decodeStream(cxt.getResources().openRawResource(resIdByDrawable));
			// setShadow overwrites its second argument, so passing newbmp here only supplies a
			// slot for the result.
			newbmp=setShadow(bmp, newbmp, blur);
			addCacheBitmap(newbmp, key);
		}
		return newbmp;
	}
	
	
	public Bitmap getBitmap(String Path, Context cxt)
	{
		this.Path = ""; 
		bmp = null;
		if(hashRefs.containsKey(Path)){
			MySoftRef ref = hashRefs.get(Path);
			bmp = ref.get();
			sign_bmp = true;
		}
		// The fallback icon is cached under the requested path as well, so a file that appears
		// later is not read until the reference is reclaimed or clearCache runs; sign_bmp is false
		// only on that first miss, and later hits report true.
		if (bmp == null)
		{
			if(exist(Path)){//判断文件是否存在
				// decodeFile gives null for an unreadable file; checkBmp then substitutes the
				// fallback, deletes the file and records its path in Path.
				bmp=BitmapFactory.decodeFile(SDCARD + Path);
				bmp=checkBmp(bmp,cxt,Path);
				sign_bmp = true;
			}else{
				bmp=BitmapFactory.decodeStream(cxt.getResources().openRawResource(DRAWABLE));
				sign_bmp = false;
			}
			addCacheBitmap(bmp, Path);
		}
		return bmp;
	}
	/**
	 * 返回图片即时状态
	 * @return
	 */
	public boolean getPicExist(){
		return sign_bmp;
	}
	
	/**
	 * 根据key从图片缓存容器中取得Bitmap,加上阴影
	 * @param path
	 * @param cxt
	 * @return
	 */
	public Bitmap getBitmap(String path, Context cxt,float blur)
	{
		Path = "";
		String key=path+"s";
		bmp = null;
		newbmp=null;
		if(hashRefs.containsKey(key)){
			MySoftRef ref = hashRefs.get(key);
			bmp = ref.get();
			if (bmp != null)
				return bmp;
		}
		if (bmp == null)
		{
			if(exist(path)){//判断文件是否存在
				bmp=BitmapFactory.decodeFile(SDCARD + path);
				bmp=checkBmp(bmp,cxt,path);
			}else{
				bmp=BitmapFactory.decodeStream(cxt.getResources().openRawResource(DRAWABLE));
			}
			newbmp=setShadow(bmp, newbmp, blur);
			addCacheBitmap(newbmp, key);
		}
		return newbmp;
	}

	/**
	 * 将缩放过的图片取得并存入一个新的key值 
	 * @param Path
	 * @param cxt
	 * @param w
	 * @param h
	 * @return
	 */
	//添加阴影效果
	public Bitmap getBitmap(String Path, Context cxt, int w, int h,
			boolean add_shad, float blur)
	{
		this.Path = "";
		bmp = null;
		newbmp = null;
		String key = null;
		if (add_shad)
			key = Path + "zs_" + w + "x" + h;
		else
			key = Path + "z_" + w + "x" + h;
		if(hashRefs.containsKey(key)){
			MySoftRef ref = hashRefs.get(key);
			bmp = ref.get();
			if (bmp != null)
				return bmp;
		}
		if (bmp == null)
		{
			if(exist(Path)){//判断文件是否存在
				bmp=BitmapFactory.decodeFile(SDCARD + Path);
				bmp=checkBmp(bmp,cxt,Path);
			}else{
				bmp=BitmapFactory.decodeStream(cxt.getResources().openRawResource(DRAWABLE));
			}
			// zoomPic stretches to exactly w by h without keeping the aspect ratio, e.g. 200x100
			// to 50x40 scales by 0.25 across and 0.4 down.
			newbmp = zoomPic(bmp, w, h); // 缩放图片
			recycle(bmp);
			// With a shadow the result goes to bmp and is returned at the end; without one newbmp
			// is returned at once, leaving bmp as the unscaled source.
			if (add_shad)
			{
				bmp = setShadow(newbmp, bmp, blur);
				addCacheBitmap(bmp, key);
			} else
			{
				addCacheBitmap(newbmp, key);
				return newbmp;
			}
		}
		return bmp;
	}

	public Bitmap getBitmap(String Path, Context cxt, int w, int h)
	{
		// getBitmap and getBitmapBig produce the same scaled image and differ only in key, so each
		// is cached separately.
		return setBmpMode(Path, cxt, w, h, Path+"_"+w+"x"+h);
	}
	public Bitmap getBitmap(int resId, Context cxt, int w, int h)
	{
		return setBmpMode(resId, cxt, w, h, resId+"_"+w+"x"+h);
	}
	public Bitmap getBitmapBig(String Path, Context cxt, int w, int h)
	{
		return setBmpMode(Path, cxt, w, h, Path+"big_"+w+"x"+h);
	}
	public Bitmap getBitmapBig(int resId, Context cxt, int w, int h)
	{
		return setBmpMode(resId, cxt, w, h, resId+"big_"+w+"x"+h);
	}
	private Bitmap setBmpMode(String Path, Context cxt, int w, int h,String key){
		this.Path = "";
		bmp = null;
		newbmp=null;
		if(hashRefs.containsKey(key)){
			MySoftRef ref=hashRefs.get(key);
			bmp = ref.get();
			if (bmp != null)
				return bmp;
		}
		if (bmp == null)
		{
			if(exist(Path)){//判断文件是否存在
				bmp=BitmapFactory.decodeFile(SDCARD + Path);
				bmp=checkBmp(bmp,cxt,Path);
			}else{
				bmp=BitmapFactory.decodeStream(cxt.getResources().openRawResource(DRAWABLE));
			}
			newbmp = autoPic(bmp, w, h); // 缩放图片
			recycle(bmp);
			addCacheBitmap(newbmp, key);
		}
		return newbmp;
	}
	/**
	 * Unlike the String version, a hit is still rescaled, and the result replaces the entry stored
	 * under key; the unscaled bitmap stays under resId.
	 */
	public Bitmap setBmpMode(int resId, Context cxt, int w, int h,String key){
		this.Path = "";
		bmp = null;
		if(hashRefs.containsKey(resId)){
			MySoftRef ref=hashRefs.get(resId);
			bmp = ref.get();
		}
		// On a miss the decoded resource is used only for scaling and is not added under resId.
		if(bmp == null){
			bmp = BitmapFactory.decodeStream(cxt.getResources().openRawResource(resId));
		}
		newbmp = autoPic(bmp, w, h); // 缩放图片
		recycle(bmp);
		addCacheBitmap(newbmp, key);
		return newbmp;
	}

	
	/* 根据宽或高计算图片尺寸 */
	private Bitmap autoPic(Bitmap bmp, float w, float h)
	{
		float bmp_w = bmp.getWidth();
		float bmp_h = bmp.getHeight();
		// Scales uniformly: h of 0 fits the width to w, any other h fits the height to h and
		// ignores w. For a 200x100 source, w=50 with h=0 gives 0.25 on both axes and 50x25; h=40
		// gives 0.4 and 80x40.
		float scaleWidth = 1, scaleHeight = 1;
		Matrix matrix = new Matrix();
		if (h == 0)
		{
			scaleWidth = w / bmp_w;
			scaleHeight = ((w * bmp_h) / bmp_w) / bmp_h;
		} else
		{
			scaleHeight = h / bmp_h;
			scaleWidth = ((h * bmp_w) / bmp_h) / bmp_w;
		}
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bmp, 0, 0, (int) bmp_w, (int) bmp_h, matrix,
				true);
	}
	/* 将图片缩放 */
	private Bitmap zoomPic(Bitmap bmp, int w, int h)
	{
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) w / width);
		float scaleHeight = ((float) h / height);
		matrix.postScale(scaleWidth, scaleHeight);// 长和宽放大缩小的比例
		return	Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
	}
	private boolean exist(String Path){
		File fPath = new File(SDCARD +Path);
		return fPath.exists();
	}
	/**
	 * 对图片进行阴影处理
	 * 
	 * @param bmp
	 * @param newbmp
	 * @param blur
	 *            阴影大小
	 * @return
	 */
	private Bitmap setShadow(Bitmap bmp, Bitmap newbmp, float blur)
	{
		// Extracts a blurred alpha mask of the source at alpha 30 and copies it into a mutable
		// ARGB_8888 bitmap. It then draws the original over it at the offset extractAlpha reports,
		// so the result includes the blur margin.
		BlurMaskFilter blurFilter = new BlurMaskFilter(blur,
				BlurMaskFilter.Blur.NORMAL);
		Paint shadowPaint = new Paint();
		shadowPaint.setAlpha(30);
		shadowPaint.setMaskFilter(blurFilter);
		int[] offsetXY = new int[2];
		Bitmap shadowBitmap = bmp.extractAlpha(shadowPaint, offsetXY);
		newbmp = shadowBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas c = new Canvas(newbmp);
		c.drawBitmap(bmp, offsetXY[0], offsetXY[1], null);
		recycle(bmp);
		return newbmp;
	}

	private void recycle(Bitmap bmp)
	{
		// Only the local parameter is cleared and Bitmap.recycle() is not called, so pixels are
		// freed when the collector finds no other reference.
		if (bmp != null)
		{
			if (bmp.isRecycled())
			{
				bmp = null;
			}
			bmp = null;
		}
	}

	/**
	 * 清除HashTable中垃圾的key
	 */
	private void cleanCache()
	{
		MySoftRef ref = null;
		// A MySoftRef is enqueued after the collector clears its bitmap; its stored key tells
		// which table entry to drop.
		while ((ref = (MySoftRef) q.poll()) != null)
		{
			hashRefs.remove(ref._key);
		}
	}

	/**
	 * 清除Cache内的全部内容
	 */
	public void clearCache()
	{
		cleanCache();
		hashRefs.clear();
		// After emptying the table, collection and finalization are requested so dropped bitmaps
		// can be reclaimed; neither call guarantees it.
		System.gc();
		System.runFinalization();
	}

	/**
	 * 检查图片是否存在
	 * 
	 * @param fromPath
	 * @return
	 */
	private Bitmap checkBmp(Bitmap bmap, Context cxt, String fromPath) {
		try {
			// A null decode result makes getHeight throw NullPointerException, which is how a
			// failed decode is detected.
			bmap.getHeight();
		} catch (Exception e) {
			bmap = BitmapFactory.decodeStream(cxt.getResources()
					.openRawResource(DRAWABLE));
			File fPath = new File(SDCARD+fromPath);
			if (fPath.exists()) {
				fPath.delete();
				Path = fromPath;
			}
		}
		return bmap;
	}
	public Boolean checkPicExist(Context cxt,String fromPath){
		// The whole file is decoded just to test it; an undecodable file is deleted and recorded
		// in Path.
		if(fromPath.equals("")) return false;
		try {
			BitmapFactory.decodeFile(SDCARD+fromPath).getHeight();
		} catch (Exception e) {
			File fPath = new File(SDCARD+fromPath);
			if (fPath.exists()) {
				fPath.delete();
				Path = fromPath;
			}
			return false;
		}
		return true;
	}
	//检查图片是否损坏并同时判断图片是否存在
	public Boolean checkBmp(Bitmap bmap,String fromPath){
		// sign_pic ends true only when the file exists and bmap is non-null; a null bmap with an
		// existing file deletes that file.
		Path = fromPath;
		File fPath = new File(SDCARD+fromPath);
		if (fPath.exists()) {//首先判断图片是否存在
			sign_pic = true;
			try {
				bmap.getHeight();//访问是否出错
			} catch (Exception e) {
				fPath.delete();
				sign_pic = false;
			}
		} else {
			sign_pic = false;
		}
		return sign_pic;
	}
	
	public String getDadImg(){
		return Path;
	}
	public int getWidth(){
		// Reads bmp as the last getter left it: the returned image on a hit and in getBitmap(int,
		// Context) or getBitmap(String, Context), but the decoded source on a miss in the scaled
		// and shadowed getters other than zoom-with-shadow.
		return bmp.getWidth();
	}
	public int getHeight(){
		return bmp.getHeight();
	}
	public void setIcon(int resId){
		DRAWABLE=resId;
	}
}
