/*
 * Shows the museums of one city on a Baidu map, optionally narrowed to one district or one
 * category, and opens a museum's detail page when its marker is tapped. onCreate picks a SQL query
 * from the intent extras and opens the database, then builds the OverItemT overlay. The overlay's
 * constructor runs readInfo, which fills parallel lists of coordinates, names, ids, collect values
 * and icon ids and computes the bounding box used to center the map. A map-move listener sets the
 * static sign flag, which the overlay's draw reads to decide whether name labels are painted. The
 * shared BMapManager is kept on the application object and is started and stopped with the
 * activity's lifecycle.
 */
package alliance.museum.brisc.net.cn.ui;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.common.DbHelper;
import alliance.museum.brisc.net.cn.common.MyLocation;
import alliance.museum.brisc.net.cn.common.getWeek;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKMapViewListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：Android客户端：嵌套百度地图
 */
public class MapActivity2 extends MapActivity{
	
	int iZoom = 0;
	static MapView mMapView = null;
	OverItemT overitem = null;
	/**
	 * Parallel lists filled by readInfo: entry i of arrLat, arrLon, arrIcon, arrId, arrCollect and
	 * arrName all belong to the same museum, and the same index i is used for the mGeoList items
	 * and in onTap.
	 */
	public ArrayList<Double> arrLat = new ArrayList<Double>();
	public ArrayList<Double> arrLon = new ArrayList<Double>();
	private ArrayList<String> arrIcon = new ArrayList<String>();
	private ArrayList<String> arrId = new ArrayList<String>();
	private ArrayList<String> arrCollect = new ArrayList<String>();
	private ArrayList<String> arrName = new ArrayList<String>();
	
	private Context cxt;
	private Intent intent;
	private String sql;
	private String[] sqlArgs;
	private int sum;
	
	private SQLiteDatabase db;
	private DbHelper helper;
	
	private String week;
	private long now; 
	private Date date;
	private String language;
	
	/**
	 * Bounding box of the loaded museums; the fields start at 0, and readInfo treats a min value
	 * of 0 as not yet set.
	 */
	private double maxLat,maxLon,minLat,minLon;
	private double centerLat,centerLon;

	private String indexDistrict;
	private String indexCategory;
	private String indexName;
	private String cityid;
	private String districtid;
	private String categoryid;
	
	private MapController mapController;
	double pix_lat,pix_lng,pix_l;
	/**
	 * Static flag shared by the move listener and OverItemT.draw; true means museum names are
	 * drawn beside the markers.
	 */
	static boolean sign = true;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		helper.close();
		db.close();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setFormat(PixelFormat.RGBA_8888);	
		
		setContentView(R.layout.ui_map2);
		
		now = System.currentTimeMillis();
		date = new Date(now);
		week = getWeek.getWeekOfDate(date);
		
		intent = this.getIntent();
		cityid = intent.getStringExtra("cityid");
		districtid = intent.getStringExtra("districtid");
		categoryid = intent.getStringExtra("categoryid");
		language = intent.getStringExtra("language");
		
		// Chooses which column readInfo uses for marker titles: name for "zh", name_eng for any
		// other language.
		if(language.equals("zh")){
			indexName = "name";
		}else{
			indexName = "name_eng";
		}
		
		System.out.println("进入地图"+cityid+districtid+categoryid+language);
		// An empty districtid or categoryid means no filter. The district filter wins when both
		// are set, and every variant skips museums whose lat or lon is 0.
		if(!districtid.equals("")){
			sql = "select lat, lon, collect, name, name_eng, museumid from museum " +
					"join district on district.districtid = museum.districtid join city " +
					"on city.cityid = district.cityid where city.cityid = ? and " +
							"lat != 0 and lon != 0 and museum.districtid = ?";
			sqlArgs = new String[]{cityid, districtid};
		}else if(!categoryid.equals("")){
			sql = "select lat, lon, collect, name, name_eng, museumid from museum " +
					"join district on district.districtid = museum.districtid join city " +
					"on city.cityid = district.cityid where city.cityid = ? and " +
							"lat != 0 and lon != 0 and categoryid1 = ?";
			sqlArgs = new String[]{cityid, categoryid};
		}else{
			sql = "select lat, lon, collect, name, name_eng, museumid from museum " +
					"join district on district.districtid = museum.districtid join city " +
					"on city.cityid = district.cityid where city.cityid = ? and " +
							"lat != 0 and lon != 0";
			sqlArgs = new String[]{cityid};
		}
		
		cxt = this;	
		
		// db must be open before OverItemT is built below, since its constructor runs readInfo
		// against it.
		if (db == null) {
			helper = new DbHelper(cxt);
			db = helper.getWritableDatabase();
		}
		
		MyLocation app = (MyLocation) getApplication();
		// The BMapManager is created and initialised once and kept on the application object, so
		// later runs reuse it; the start below pairs with the stop in onPause.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new MyLocation.MyGeneralListener());
		}
		
		app.mBMapMan.start();
		
		super.initMapActivity(app.mBMapMan);

		mMapView = (MapView) findViewById(R.id.bmapView);
		// A city-wide view uses zoom 10; a district or category view uses the closer zoom 13.
		if(districtid.equals("")&&categoryid.equals("")){
			mMapView.getController().setZoom(10);
		}else{
			mMapView.getController().setZoom(13);
		}
		
		mMapView.setDrawOverlayWhenZooming(true);
		Drawable marker = getResources().getDrawable(R.drawable.position);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		// mMapView must already be assigned, because the constructor loads the rows and calls
		// setCenter on the view.
		overitem = new OverItemT(marker);
		mMapView.getOverlays().add(overitem);
		iZoom = mMapView.getZoomLevel();	
		mMapView.regMapViewListener(app.mBMapMan, new MKMapViewListener(){
			@Override
			public void onMapMoveFinish() {
				// Hides labels when many museums crowd the view. With 12 museums at zoom 13, sign
				// becomes false; at zoom 15 it becomes true again. With fewer than 10 museums,
				// labels are always shown.
				if(mMapView.getZoomLevel()<= 14 && arrId.size() >= 10){
					sign = false;
					
				}else{
					sign = true;				
				}
			}	
		});
	}

	private void zoomThread() {
		new Thread(){
			@Override
			public void run(){
				while(mMapView.getHeight()==0){
					System.out.println("mapView等于0,mapView还没渲染完毕");
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				if(mMapView.getHeight()!=0){
					Projection proj = mMapView.getProjection();
					mapController = mMapView.getController();
					GeoPoint leftTop = proj.fromPixels(0, 0);
					pix_lng = leftTop.getLongitudeE6()/1e6;//左上角经度
					pix_lat = leftTop.getLatitudeE6()/1e6;//左上角纬度
					while(minLon < pix_lng){
						Message meg = new Message();
						meg.what = 1;
						mHandler.sendMessage(meg);
					}
					while(maxLat > pix_lat){
						Message meg = new Message();
						meg.what = 2;
						mHandler.sendMessage(meg);
					}
				}
			}
		}.start(); 
	}

	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(msg.what==1){
				mapController.setZoom(mMapView.getZoomLevel() - 1);//设置放大级别
				Projection proj = mMapView.getProjection();
				pix_lat = proj.fromPixels(0,0).getLatitudeE6()/1e6;//左上角纬度
			}else if(msg.what==2){
				mapController.setZoom(mMapView.getZoomLevel() - 1);//设置放大级别
				Projection proj = mMapView.getProjection();
				pix_lng = proj.fromPixels(0,0).getLongitudeE6()/1e6;//左上角经度
				pix_lat = proj.fromPixels(0,0).getLatitudeE6()/1e6;//左上角纬度
			}
		}
	};

	@Override
	protected void onPause() {
		// Stops the shared map manager while paused; onResume starts it again.
		MyLocation app = (MyLocation) getApplication();
		if (app.mBMapMan != null) {
			app.mBMapMan.stop();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {

		MyLocation app = (MyLocation) getApplication();
		app.mBMapMan.start();

		super.onResume();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	private void readInfo() {
		// Runs the query chosen in onCreate. lat and lon are read as text and parsed with
		// Double.valueOf, so each row's values must be numeric strings.
		Cursor cursor = db.rawQuery(sql, sqlArgs);
		int count = cursor.getCount();
		String icon="";
		if(count > 0 ){
			for(int i = 0;i<count;i++){
				cursor.moveToPosition(i);
				Double lat = Double.valueOf(cursor.getString(cursor.getColumnIndex("lat")));
				Double lon = Double.valueOf(cursor.getString(cursor.getColumnIndex("lon")));
				String collect = cursor.getString(cursor.getColumnIndex("collect"));
				String id = cursor.getString(cursor.getColumnIndex("museumid"));
				
				arrLat.add(lat);
				arrLon.add(lon);				
				arrCollect.add(collect);
				arrId.add(id);
				arrName.add(cursor.getString(cursor.getColumnIndex(indexName)));
				
				icon = "";// 每个博物馆各自的图标，没有则为空
				// The first image row of type icon gives the museum's icon id. Otherwise an empty
				// string is stored, so arrIcon stays aligned with the other lists.
				Cursor cursor1 = db.rawQuery("select imageid from image where type = 'icon' and museumid = ?", new String[]{id});
				if (cursor1 != null && cursor1.getCount() > 0) {
					cursor1.moveToFirst();
					icon = cursor1.getString(cursor1.getColumnIndex("imageid"));
				} 
				cursor1.close();
				arrIcon.add(icon);
				
				// Widens the bounding box: for lats 39.9 and 40.1, maxLat ends at 40.1 and minLat
				// at 39.9.
				if(maxLat < lat){
					maxLat = lat;
				}
				if(maxLon < lon){
					maxLon = lon;
				}
				if(minLat > lat || minLat == 0){
					minLat = lat;
				}
				if(minLon > lon || minLon == 0){
					minLon = lon;
				}
				
			}
			
			
			// The center is the midpoint of the box, 40.0 for the example above. When the query
			// returns no rows, both center values stay 0.
			centerLat = (maxLat + minLat) / 2;
			centerLon = (maxLon + minLon) / 2;
		}
		cursor.close();
	}
	
	/**
	 * Overlay holding one marker per loaded museum, in readInfo order; it also paints the names
	 * and handles taps.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {

		public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		private Drawable marker;

		public OverItemT(Drawable marker) {
			super(boundCenterBottom(marker));
			this.marker = marker;

			// 用给定的经纬度构造GeoPoint，单位是微度
			// (度 * 1E6)
			readInfo();
			sum = arrId.size();
			for(int index = 0;index < sum;index++){
				// Degrees become integer microdegrees: 39.915 becomes 39915000.
				GeoPoint geoPoint = new GeoPoint((int) (arrLat.get(index) * 1e6),
						(int) (arrLon.get(index) * 1e6));					
				mGeoList.add(new OverlayItem(geoPoint, arrName.get(index), ""));
			}
			
			GeoPoint point = new GeoPoint((int) (centerLat * 1e6),
					(int) (centerLon * 1e6));
			mMapView.getController().setCenter(point);

			populate(); // createItem(int)方法构造item。一旦有了数据，在调用其它方法前，首先调用这个方法

		}

		public void updateOverlay() {
			populate();
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			// Labels are painted first, so the markers drawn by super.draw sit on top of them.
			if(sign==true){
				String title;
			   	Projection projection = mapView.getProjection();
			
			   	// 为所有的overlay绘制标题文字
				for (int index = size() - 1; index >= 0; index--) 
				{
					OverlayItem overLayItem = getItem(index);
					title = overLayItem.getTitle();
					// 把经纬度变换到相对于MapView左上角的屏幕像素坐标
					Point point = projection
							.toPixels(overLayItem.getPoint(), null);							
					Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG
							| Paint.FAKE_BOLD_TEXT_FLAG);
					paintText.setColor(Color.RED);
					paintText.setTextSize(22);
					// Moves the text left by roughly half its width. A 4-character Chinese title
					// at point.x 200 starts at 200 - 10 - 40 = 150, while other languages shift 5
					// px per character. The baseline sits 20 px below the point.
					if(language.equals("zh")){
						canvas.drawText(title, point.x - 10 - title.length() * 10,
							point.y + 20, paintText);// 绘制文字
					}else{
						canvas.drawText(title, point.x - 10 - title.length() * 5,
								point.y +20, paintText);// 绘制文字
					}
					
				}
			}
			super.draw(canvas, mapView, shadow);					

			// 调整一个drawable边界，使得（0，0）是这个drawable底部最后一行中心的一个像素
			boundCenterBottom(marker);
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mGeoList.get(i);
		}

		@Override
		public int size() {
			return mGeoList.size();
		}

		@Override
		protected boolean onTap(int i) {
			// i is the index into mGeoList, which matches the parallel lists. The activity's own
			// intent is reused, so its original extras travel along with these four to
			// MuseumInfoActivity.
			intent.putExtra("collect", arrCollect.get(i));
			intent.putExtra("id", arrId.get(i));
			intent.putExtra("week", week);
			intent.putExtra("icon", arrIcon.get(i));
		    intent.setClass(cxt, MuseumInfoActivity.class);
		    startActivity(intent);
			MapActivity2.this.overridePendingTransition(								
					android.R.anim.fade_in, android.R.anim.fade_out);
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			return super.onTap(pt, mapView);
		}

	}
}
