/*
 * Shows up to three web pages (home, exhibit, info), whose URLs arrive as intent extras, each in
 * its own tab of a full-screen TabHost. onCreate builds the tabs and makes a tab unclickable when
 * its URL is blank. The tab-change listener configures each WebView through init the first time
 * its tab is chosen. It then loads that tab's URL and points the other two WebViews at
 * about:blank. init installs the shared ProgressDialog and Handler: loadurl sends 0 to show the
 * dialog, and the chrome client sends 1 at full progress to hide it. Back walks the visible
 * WebView's history before closing the activity.
 */
package alliance.museum.brisc.net.cn.ui;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.common.DisplayUtil;
import alliance.museum.brisc.net.cn.common.SetSize;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

public class HomePageActivity extends TabActivity {
	private TabHost tabHost = null;
	private Intent intent = null;
	private WebView wv, wv1, wv2, wv3;
	public static SQLiteDatabase db;
	private String id = null, home = null, info=null, exhibit=null;
	private int screenWidth, screenHeight;
	private SetSize size;
	private ProgressDialog pd;
	private Handler handler;
    /**
     * Blanks every WebView that was created so its page stops running, and dismisses the wait
     * dialog so it is not left attached to a destroyed window.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (wv1!= null) {
			wv1.loadUrl("about:blank");
		}
    	if (wv2!= null) {
			wv2.loadUrl("about:blank");
		}
    	if (wv3!= null) {
			wv3.loadUrl("about:blank");
		}

    	if (pd != null) {
    		pd.dismiss();
    	}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A window feature must be requested before any content is added; the tab layout is
        // inflated only further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		size = new SetSize(screenWidth, screenHeight);
		intent = getIntent();
		id = intent.getStringExtra("id");
    	// The three tab URLs; an empty string marks a tab that has no page.
    	home = intent.getStringExtra("home");
    	info = intent.getStringExtra("info");
    	exhibit = intent.getStringExtra("exhibit");
        tabHost = getTabHost();
        tabHost.setOnTabChangedListener(changeLis);
        LayoutInflater.from(this).inflate(R.layout.ui_home_page, tabHost.getTabContentView(), 
				true);

        // The ids "tab1" to "tab3" are what onTabChanged matches on, and each tab's content is a
        // WebView inflated from ui_home_page.
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(
        		getResources().getString(R.string.page_home)).setContent(R.id.wv1));
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(
        		getResources().getString(R.string.page_exhibit)).setContent(R.id.wv2));
        tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(
        		getResources().getString(R.string.page_info)).setContent(R.id.wv3));
        
        TabWidget tabWidget = tabHost.getTabWidget();
        
        for (int i = 0; i < tabWidget.getChildCount(); i++){
        	tabWidget.getChildAt(i).getLayoutParams().height = size.getH(80);
        	TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
        	tv.setTextColor(getResources().getColor(R.color.darkgrey));
        	tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        	tv.setTextSize(DisplayUtil.px2sp(this, 30.0F));
        	
        	// tabs without a page can't be selected
        	if (i == 0 && home.trim().equals("")) {
            	tabWidget.getChildAt(0).setClickable(false);	
        	}
        	if (i == 1 && exhibit.trim().equals("")) {
            	tabWidget.getChildAt(1).setClickable(false);
        	}
        	if (i == 2 && info.trim().equals("")) {
            	tabWidget.getChildAt(2).setClickable(false);
        	}
        }
          
        // Colours the currently selected tab, since the listener only repaints on later changes.
        updateTabBackground(tabHost);
    }
    
    
    // selected tab
    TabHost.OnTabChangeListener changeLis = new TabHost.OnTabChangeListener() {
		
		@Override
		public void onTabChanged(String tabId) {
			updateTabBackground(tabHost);
			// A tab whose URL is null or empty loads nothing, even when it is selected.
			if (tabId.equals("tab1")&& home != null && !home.equals("")) {

				// Only the first selection looks up and configures the WebView; later selections
				// reuse it.
				if (wv1 == null) {
					wv1 = (WebView) tabHost.findViewById(R.id.wv1);
					init(wv1);
					System.out.println("home:"+home);
				}	
				wv1.goBack();
				// Records the visible WebView so that onKeyDown's back handling acts on this tab.
				wv = wv1;
				loadurl(wv1, home);
				// Other tabs are switched to about:blank, so only the selected tab holds a page,
				// and returning to a tab reloads its URL from the start.
				if (wv2!= null) {
					loadurl(wv2,"about:blank" );
				}
				if (wv3!= null) {
					loadurl(wv3,"about:blank" );
				}

			}
			if (tabId.equals("tab2")&& exhibit != null && !exhibit.equals("")) {
				if (wv2 == null) {
					wv2 = (WebView) tabHost.findViewById(R.id.wv2);
					init(wv2);
					System.out.println("exhibit:"+exhibit);
				}
				wv2.goBack();
				wv = wv2;
				loadurl(wv2, exhibit);
				if (wv1!= null) {
					loadurl(wv1,"about:blank" );
				}
				if (wv3!= null) {
					loadurl(wv3,"about:blank" );
				}

			}
			if (tabId.equals("tab3")&& info != null && !info.equals("")) {
				if (wv3 == null) {
					wv3 = (WebView) tabHost.findViewById(R.id.wv3);
					init(wv3);
					System.out.println("info:"+info);
					
				}	
				wv3.goBack();
				wv = wv3;
				loadurl(wv3, info);
				if (wv1!= null) {
					loadurl(wv1,"about:blank" );
				}
				if (wv2!= null) {
					loadurl(wv2,"about:blank" );
				}

			}	

		}
	};
    
	
	/**
	 * The selected tab gets tab_host and every other tab gets tab_host_press; this runs at
	 * creation and on each tab change.
	 */
	private void updateTabBackground(TabHost tabHost) {
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View view = tabHost.getTabWidget().getChildAt(i);
			if (tabHost.getCurrentTab() == i) {
				view.setBackgroundColor(getResources().getColor(R.color.tab_host));
			} else {
				view.setBackgroundColor(getResources().getColor(R.color.tab_host_press));
			}
		}
	}
	
	
	/**
	 * The dialog is created once and shared by all tabs. The handler is replaced on every call,
	 * and loadurl and the chrome clients read the field, so all of them use the latest one.
	 */
	public void init(WebView wv) {
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage(getResources().getString(R.string.dialog_wait));
		}
		
		// 0 shows the wait dialog, 1 hides it
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						if (pd != null && !pd.isShowing()) {
							pd.show();
						}
						break;
					case 1:
						if (pd != null) {
							// hide rather than dismiss keeps the dialog reusable for the next
							// load.
							pd.hide();
						}
						break;
					}
				}
				super.handleMessage(msg);
			}

		};

		wv.setInitialScale(1);// 最小缩放等级
		wv.getSettings().setSupportZoom(true);// 设置可缩放
				
		wv.getSettings().setBuiltInZoomControls(true);// 显示放大缩小
		wv.getSettings().setJavaScriptEnabled(true);// 支持javascript
		wv.getSettings().setUseWideViewPort(true);//fit screen
		wv.getSettings().setPluginState(WebSettings.PluginState.ON);
		wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadurl(view, url);// 载入网页
				// 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
				return true;
			}
		});
		
		wv.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Intermediate progress leaves the dialog showing; only the completed load hides
				// it.
				if (newProgress == 100) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, newProgress);
			}

		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the visible page's history, and once there is none, it closes
		// the activity; every other key goes to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv != null && wv.canGoBack()) {
			wv.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * handler is only assigned in init, so this may run only after init has been called at least
	 * once.
	 */
	public void loadurl(final WebView view, final String url) {
		handler.sendEmptyMessage(0);
		System.out.println("网址:" + url);

		view.loadUrl(url);
	}

}
