/*
 * Binds rows of a museum list from parallel string lists, in one of two layouts chosen by the
 * judge flag given to the constructor. In the detailed layout each row shows a thumbnail file
 * under GetURL.SDCARD, a name, open state, seal state, distance and a collect button. Clicking
 * that button writes the collect column of the museum table through the shared SQLiteDatabase and
 * mirrors the value in collectArray. In the compact layout each row shows a name followed by a
 * count from sumArray in parentheses. getView reuses recycled rows through ViewHolder and sets
 * every shown value again on each call, so a recycled row does not keep the previous position's
 * content.
 */
package alliance.museum.brisc.net.cn.adapter;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.common.DisplayUtil;
import alliance.museum.brisc.net.cn.common.ErrPic;
import alliance.museum.brisc.net.cn.common.GetURL;
import alliance.museum.brisc.net.cn.common.SetSize;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * All lists are read with the same position index, so each list the chosen layout uses must hold
 * at least getCount() entries.
 */
public class BrowseListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> nameArray = new ArrayList<String>();
	private ArrayList<String> iconArray = new ArrayList<String>();
	private ArrayList<String> idArray = new ArrayList<String>();
	/**
	 * Holds "1" for a collected museum and "0" otherwise; the click handler changes the entry
	 * after updating the database so later binds draw the matching icon.
	 */
	private ArrayList<String> collectArray = new ArrayList<String>();
	private ArrayList<String> stateArray = new ArrayList<String>();
	private ArrayList<String> sealArray = new ArrayList<String>();
	/**
	 * Distance text in km for each row, or "-1" to show no distance.
	 */
	private ArrayList<String> distanceArray = new ArrayList<String>();
	/**
	 * Counts shown after the name in the compact layout; only the second constructor fills it.
	 */
	private ArrayList<String> sumArray = new ArrayList<String>();
	private SQLiteDatabase db;
	private String imagePath;
	private Bitmap currentBitmap;
	private int SW;
	private int SH;
	/**
	 * true selects the detailed list layout, false the compact list2 layout; it is never changed
	 * after construction, so recycled rows always come from the same layout and carry a matching
	 * ViewHolder.
	 */
	private Boolean judge = true;
	private String language;
	SetSize size;
    
	 int displayWidth;
	 /**
	  * Scratch sizes reused by each sizing step in getView; each step sets getH first and then
	  * getW from it before applying them, so the steps must not be interleaved.
	  */
	 int getW;
	 int getH;
	 int margin;
	 int  titleColor = R.color.white;
	 int  subtitleColor = R.color.lightgrey;
	 private ContentValues contentValues;
    /**
     * Used for the detailed layout: it supplies the icon, id, collect, state, seal and distance
     * lists plus the database and language that detailed rows need; margin is computed once here
     * and used for every row.
     */
    public BrowseListAdapter(Context mContext, ArrayList<String> iconArray, ArrayList<String> nameArray,
			ArrayList<String> idArray, ArrayList<String> collectArray, ArrayList<String> stateArray, ArrayList<String> sealArray, ArrayList<String> distanceArray,
			 int SW, int SH, SQLiteDatabase db, boolean judge, SetSize size,String language){    	
		this.context = mContext;
		this.iconArray = iconArray;
		this.nameArray = nameArray;
		this.SW = SW;
		this.SH = SH;
		this.db = db;
		this.idArray = idArray;
		this.collectArray = collectArray;
		this.stateArray = stateArray;
		this.judge = judge;
		this.sealArray = sealArray;
		this.distanceArray = distanceArray;
		this.size = size;
		this.language = language;
		
		margin = size.getW(5);
    }
    
    /**
     * Used for the compact layout; the detailed lists stay empty and db and language stay null, so
     * judge must be false with this constructor or the first detailed bind throws on
     * iconArray.get.
     */
    public BrowseListAdapter(Context mContext, ArrayList<String> nameArray, ArrayList<String> sumArray,
			 int SW, int SH, boolean judge, SetSize size){    	
		this.context = mContext;
		this.nameArray = nameArray;
		this.sumArray = sumArray;
		this.SW = SW;
		this.SH = SH;
		this.judge = judge;
		this.size = size;
		
		margin = size.getW(5);
	}
    

    @Override
    public int getCount() {
        // Row count follows nameArray alone.
        return nameArray.size();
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
    		if(judge){
    			if (convertView == null) {
    		    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	            convertView = inflater.inflate(R.layout.list, null);
    	            
    	            holder = new ViewHolder();
    	            holder.icon = (ImageView) convertView.findViewById(R.id.iconIV);
    	            holder.iconLL = (LinearLayout) convertView.findViewById(R.id.iconLL);
    	            holder.collect = (ImageView) convertView.findViewById(R.id.imageIV);
    	            holder.state = (ImageView) convertView.findViewById(R.id.stateIV);
    	            holder.seal = (ImageView) convertView.findViewById(R.id.sealIV);
    	            holder.title = (TextView) convertView.findViewById(R.id.titleTV);
    	            holder.distance = (TextView) convertView.findViewById(R.id.distanceTV);
    	            holder.tvSeal = (TextView) convertView.findViewById(R.id.tvSeal);
    	            holder.LL = (LinearLayout) convertView.findViewById(R.id.LL);
    	            holder.textLL = (LinearLayout) convertView.findViewById(R.id.textLL);
    	            holder.rightLL = (LinearLayout) convertView.findViewById(R.id.rightLL);
    		       			
    		    	convertView.setTag(holder);
    	        } else {
    	            holder = (ViewHolder) convertView.getTag();
    	        }
    			
    			// Row height is size.getW(140), the same as the square thumbnail width below, with
    			// margin above and below each row.
    			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
    					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
    					size.getW(140));
    			lp.setMargins(0, margin, 0, margin);
    			holder.LL.setLayoutParams(lp);
    			
    			//设置图片大小
    			LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
    					size.getW(140),size.getW(140));
    			lllp.setMargins(margin, size.getW(3), margin, 0);
    			holder.icon.setLayoutParams(lllp);
    			holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
    			
    			//获得相应的图片
    			imagePath = GetURL.SDCARD + iconArray.get(position) + "s";
    			System.out.println(position+","+imagePath);
    			
    			// The thumbnail file is the icon name under GetURL.SDCARD with "s" appended;
    			// ErrPic.errPic is given R.drawable.image as its fallback resource.
    			File file = new File(imagePath);
    			currentBitmap = ErrPic.errPic(file, context, R.drawable.image);
    			
    			holder.icon.setImageBitmap(currentBitmap);
    			holder.icon.setBackgroundResource(R.drawable.image_frame_4);
    			
    			//设置右边布局
    			holder.rightLL.setLayoutParams(
    					new LinearLayout.LayoutParams(
    					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
    					android.view.ViewGroup.LayoutParams.MATCH_PARENT));
    			// The text block gets a fixed width of size.getW(290) so the title and the state
    			// and seal line wrap inside it.
    			holder.textLL.setLayoutParams(
    					new LinearLayout.LayoutParams(
    					size.getW(290),
    					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));				
    			
    			//设置标题
    			if (language.equals("zh")) {        	
    	        	holder.title.setTextSize(DisplayUtil.px2sp(context,23));	    	        	
    	        } else {
    	        	holder.title.setTextSize(DisplayUtil.px2sp(context,23));
    	        }				
    			
    			holder.title.setTextColor(context.getResources().getColor(titleColor));
    			holder.title.setLayoutParams(new LinearLayout.LayoutParams(
    					android.view.ViewGroup.LayoutParams.MATCH_PARENT,size.getH(135)));
    			
    			holder.title.setText(nameArray.get(position));
    			
    			//收藏图片
    			if (collectArray.get(position).equals("1")) {
    	            // Only "1" draws the collected icon; any other value draws the uncollected
    	            // one.
    	            holder.collect.setBackgroundResource(R.drawable.collect_state_on);
    	        } else {
    	            holder.collect.setBackgroundResource(R.drawable.collect_state_off);
    	        }
    			
    			// The collect button keeps its existing layout params object and only has its
    			// width and height overwritten.
    			ViewGroup.LayoutParams lParams = holder.collect.getLayoutParams();
    			
    			getH = size.getH(80);//获取高度
    			getW = size.getW(getH, 80, 80);
    			lParams.width = getW;
    			lParams.height = getH;
    			holder.collect.setLayoutParams(lParams);
    			holder.collect.setClickable(true);
    			// A new listener replaces the old one on every bind, so on a recycled row a click
    			// acts on the current position and this row's collect view.
    			holder.collect.setOnClickListener(new View.OnClickListener() {
    			
    				@Override
    				public void onClick(View v) {				
    					// The value is read from collectArray at click time, so repeated clicks
    					// alternate: "0" writes "1" to the row whose museumid equals idArray at
    					// this position and shows the add toast; any other value writes "0" and
    					// shows the remove toast.
    					if ((collectArray.get(position)).equals("0")) {
    						holder.collect.setBackgroundResource(R.drawable.collect_state_on);
    						
    						contentValues = new ContentValues();
    						contentValues.put("collect", "1");
    						db.update("museum", contentValues, "museumid=?",new String[]{idArray.get(position)});
    						
    						// Mirroring the write into collectArray keeps later binds and the next
    						// click in step with the database without querying it again.
    						collectArray.set(position, "1");
    						Toast.makeText(context, context.getResources().getString(R.string.add), Toast.LENGTH_SHORT).show();
    					} else {
    						holder.collect.setBackgroundResource(R.drawable.collect_state_off);
    						
    						contentValues = new ContentValues();
    						contentValues.put("collect", "0");
    						db.update("museum", contentValues, "museumid=?", new String[]{idArray.get(position)});
    						
    						collectArray.set(position, "0");
    						Toast.makeText(context, context.getResources().getString(R.string.un_add), Toast.LENGTH_SHORT).show();
    					}
    				}
    			});
    			//状态（开馆、闭馆）
    			getH = size.getH(30);
    			getW = size.getW(getH, 73, 30);
    			// "1" draws the open-state image; any other value draws the closed one.
    			if(stateArray.get(position).equals("1")){
    				holder.state.setBackgroundResource(R.drawable.museum_state_on);
    			} else {
    				holder.state.setBackgroundResource(R.drawable.museum_state_off);
    			}
    			holder.state.setLayoutParams(new LinearLayout.LayoutParams(
    					getW,getH));
    			
    			//印章状态
    			if(sealArray.get(position).equals("0")){
    				// "0" shows the first seal image with the off text; any other value shows the
    				// second image with the on text.
    				holder.seal.setBackgroundResource(R.drawable.browse_seal_1);
    				holder.tvSeal.setText(context.getResources().getString(R.string.chn_seal_off));
    			} else {
    				holder.seal.setBackgroundResource(R.drawable.browse_seal_2);
    				holder.tvSeal.setText(context.getResources().getString(R.string.chn_seal_on));
    			}
    			
    			//印章布局大小
    			getH = size.getH(29);
    			getW = size.getW(getH,25,29);
    			LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(
    					getW,getH);
    			// Horizontal seal margins are derived with getH, not getW.
    			lllp1.setMargins(size.getH(15), 0, size.getH(10), 0);
    			holder.seal.setLayoutParams(lllp1);
    			
    			//设置字大小
    			if (language.equals("zh")) {        	
    	        	// Seal and distance text is 20 px in Chinese and 17 px otherwise, converted to
    	        	// sp by DisplayUtil.px2sp.
    	        	holder.tvSeal.setTextSize(DisplayUtil.px2sp(context,20));
    	        	holder.distance.setTextSize(DisplayUtil.px2sp(context,20));
    	        	
    	        } else {
    	        	holder.tvSeal.setTextSize(DisplayUtil.px2sp(context,17));
    	        	holder.distance.setTextSize(DisplayUtil.px2sp(context,17));
    	        }
    			holder.distance.setTextColor(context.getResources().getColor(subtitleColor));
    			
    			
    			// "-1" clears the text, which matters on a recycled row that showed a distance
    			// before; a value such as "3.2" shows as "3.2km".
    			if(!distanceArray.get(position).equals("-1")){
    				holder.distance.setText(distanceArray.get(position)+"km");
    			} else {
    				holder.distance.setText("");
    			}		
    		} else {
    			if (convertView == null) {
    		    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	            convertView = inflater.inflate(R.layout.list2, null);
    	            
    	            holder = new ViewHolder();
    	            
    	            holder.name = (TextView) convertView.findViewById(R.id.nameTV);
    	            holder.LL = (LinearLayout) convertView.findViewById(R.id.LL);

    	            convertView.setTag(holder);
    	        } else {
    	            holder = (ViewHolder) convertView.getTag();
    	        }
    			// Compact rows have a fixed height of size.getH(120).
    			holder.LL.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						size.getH(120)));
    			holder.name.setTextSize(DisplayUtil.px2sp(context,30));
    			holder.name.setTextColor(context.getResources().getColor(R.color.white));
    			// The span colours every character of the count browse_blue, so for name "A" and
    			// count "12" the row reads "A (12)" with only 12 in blue and the rest white.
    			SpannableString spanText = new SpannableString(""+sumArray.get(position));  
    			spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.browse_blue)), 0, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    			
    			holder.name.setText("");
    			holder.name.setText(nameArray.get(position)+" (");
    			holder.name.append(spanText);
    			holder.name.append(")");
    			
    		}
			return convertView;
    }
    
    
    /**
     * Decodes an image with a downsampling factor picked from its file size: under 20480 bytes at
     * full size, under 51200 by 2, under 307200 by 4, under 819200 by 6, under 1048576 by 8;
     * larger files and null or empty paths give null. A 60000-byte file falls in the third band
     * and is decoded at a quarter of its width and height; a missing file has length 0 and
     * decodeFile returns null.
     */
    public static Bitmap fitSizeImg(String imgPath) {  
        Bitmap image = null;
          
        if(imgPath != null && imgPath.length()>=1)
        {
        	File file = new File(imgPath);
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
     * The detailed layout fills every field except name; the compact layout fills only name and
     * LL, so the other fields stay null on its rows.
     */
    static class ViewHolder {    	    	
    	TextView name;
    	
    	LinearLayout iconLL;
    	LinearLayout textLL;
    	LinearLayout rightLL;
    	
        ImageView icon;
        ImageView collect;
        ImageView state;
        ImageView seal;
        TextView title;
        TextView distance;
        TextView tvSeal;
        
        LinearLayout LL;
    }
    
    
}
