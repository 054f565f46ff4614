/*
 * Lists the panoramas of one city from the local database, filters them by museum name as the user
 * types, and opens a panorama viewer on click. onCreate fills five parallel lists through
 * loadInfo, reads the server address and token from preferences, starts BriscAsyncTask to fetch
 * missing thumbnails, and then builds the views in listInit. Each search rebuilds the lists with
 * an extra SQL condition and sets a fresh adapter over them. A click opens the full image if it is
 * on disk, or first downloads it through BriscAsyncTask2 behind a modal progress dialog. Both
 * kinds of download write to a ".part" file that is renamed only when complete.
 */
package alliance.museum.brisc.net.cn.ui;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.adapter.PanoramaListAdapter;
import alliance.museum.brisc.net.cn.common.CommonActivity;
import alliance.museum.brisc.net.cn.common.DisplayUtil;
import alliance.museum.brisc.net.cn.common.GetURL;
import alliance.museum.brisc.net.cn.common.MyCustom;
import alliance.museum.brisc.net.cn.download.HttpClient;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;

public class PanoramaListActivity extends CommonActivity
{
	private Intent intent;
	private LinearLayout ll;
	private ImageButton ibSeal;
	private LinearLayout llSearch;
	private ImageButton search;
	private EditText searchEdit;
	private ListView listView;
	private PanoramaListAdapter adapter;

	private String left;
	private String right;
	private String top;
	private String bottom;
	private String front;
	private String back;
	private String[] images;

	private String cityid;
	private File file;
	private String sql1;
	/**
	 * SQL fragment appended to the museum query's where clause by loadInfo; "" means no name
	 * filter.
	 */
	private String sql2;
	/**
	 * Position of the last clicked row, restored by onRestart.
	 */
	private int listPos;
	/**
	 * Progress dialog shared by download tasks; it is null whenever none is showing.
	 */
	private ProgressDialog dialog;
	/**
	 * loadInfo fills these five lists together, so index i in each describes the same panorama;
	 * the adapter and the click handler both depend on that alignment.
	 */
	private ArrayList<String> museumidArray = new ArrayList<String>();
	private ArrayList<String> idArray = new ArrayList<String>();
	private ArrayList<String> titleArray = new ArrayList<String>();
	private ArrayList<String> subtitleArray = new ArrayList<String>();
	private ArrayList<String> iconArray = new ArrayList<String>();

	/**
	 * Stays null until the list first comes out empty.
	 */
	private TextView tv;
	private String server;
	private String token;
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// By now bg holds the seal drawable, because listInit reassigns it; clearing its callback
		// stops the drawable from referring back to its view.
		if (bg != null)
		{
			// 将界面的背景关闭掉
			bg.setCallback(null);
		}

	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// listPos is saved on item click. Clearing the text fires afterTextChanged, which reloads
		// the unfiltered list, so the position is restored after it.
		searchEdit.setText("");
		listView.setSelection(listPos);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_panorama_list);
		intent = getIntent();
		cityid = intent.getStringExtra("cityid");
		sql2 = "";
		// Must run before the thumbnail task is constructed, because that task copies iconArray
		// when it is created.
		loadInfo(sql1, sql2);

		// Read before execute, since both background tasks build their URLs from server and token.
		token=pre.getString("token", "");
		server=pre.getString("urlServer", "");

		BriscAsyncTask briscAsyncTask = new BriscAsyncTask();
		briscAsyncTask.execute();

		// onProgressUpdate runs on the UI thread only after onCreate returns, so adapter is set by
		// the time the thumbnail task uses it.
		listInit();
		
		

	}

	

	/**
	 * Scans every panorama row, then uses a second query to keep only those whose museum lies in
	 * cityid and passes sql2. Example: three panorama rows, one with a blank image id and one
	 * whose museum is in another city, leave one entry in each list.
	 */
	private void loadInfo(String sql1, String sql2)
	{
		iconArray.clear();
		titleArray.clear();
		subtitleArray.clear();
		museumidArray.clear();
		idArray.clear();
		Cursor c = db.rawQuery(
				"select * from panorama", null);
		if (c != null
				&& c.getCount() > 0)
		{
			if (tv != null)
			{
				tv.setVisibility(View.GONE);
			}
			for (int j = 0; j < c.getCount(); j++)
			{
				c.moveToPosition(j);
				String museumid = c
						.getString(c
								.getColumnIndex("museumid"));
				String path = c
						.getString(c.getColumnIndex("imageid_equirect"));
				// The image id doubles as the file name for both downloads, so rows without one
				// are never listed.
				if (!path.trim().equals(""))
				{
					Cursor c1 = db
							.rawQuery(
									"select * from museum "
											+ "join district on district.districtid = museum.districtid "
											+ "join city on city.cityid = district.cityid "
											+ "where city.cityid = ?"
											+ " and museumid = ?"
											+ sql2,
									new String[] { cityid, museumid });
					if (c1 != null
							&& c1.getCount() > 0)
					{

						c1.moveToPosition(0);
						String name = "";
						if (language.equals("zh"))
						{
							name = c1.getString(
									c1.getColumnIndex("name"))
									.trim();
						} else
						{
							name = c1.getString(
									c1.getColumnIndex("name_eng"))
									.trim();
						}
						// A museum with no name in the current language is left out, together with
						// its panorama.
						if (!name.equals(""))
						{
							titleArray.add(name);
							idArray.add(c.getString(c
									.getColumnIndex("panoramaid")));
							museumidArray.add(museumid);
							if (language.equals("zh"))
							{
								subtitleArray.add(c.getString(c
										.getColumnIndex("title")));
							} else
							{

								subtitleArray.add(c.getString(c
										.getColumnIndex("title_eng")));
							}
							iconArray.add(path);
						}

					}
					c1.close();
				}
			}
			// Also covers a search with no matches, which therefore shows the empty message.
			if (titleArray.isEmpty())
			{
				setTextView();
			}

		} else
		{
			setTextView();
		}
		c.close();

	}

	/**
	 * Only the first call looks up and styles the message. Later calls just show it again, and
	 * loadInfo hides it unless the list comes out empty.
	 */
	private void setTextView()
	{
		if (tv == null)
		{
			tv = (TextView) findViewById(R.id.tv);
			MyCustom.mSetText(cxt, tv, R.string.null_panorama,
					R.color.white, DisplayUtil.px2sp(cxt, 30));
		} else
		{
			tv.setVisibility(View.VISIBLE);
		}
	}

	private void listInit()
	{

		ll = (LinearLayout) findViewById(R.id.LL);
		// ll takes whatever bg held before this call; bg is then replaced by the seal drawable.
		ll.setBackgroundDrawable(bg);

		ibSeal = (ImageButton) findViewById(R.id.seal);
		bg = cxt.getResources().getDrawable(
				R.drawable.seal_title_btn);
		ibSeal.setBackgroundDrawable(bg);
		getH = size.getH(46);
		getW = size.getW(getH, 40, 46);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				getW, getH);
		linearParams.rightMargin = size.getW(25);
		ibSeal.setLayoutParams(linearParams);
		ibSeal.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Reuses the intent that started this activity, so its cityid extra reaches the
				// seal list as well.
				intent.setClass(cxt, SealListActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});

		llSearch = (LinearLayout) findViewById(R.id.llSearch);
		llSearch.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, size.getH(100)));

		getH = size.getH(50);
		getW = size.getW(getH, 50, 50);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getW, getH);
		lp.leftMargin = size.getW(5);
		search = (ImageButton) findViewById(R.id.search);
		search.setBackgroundResource(R.drawable.search);
		search.setLayoutParams(lp);

		searchEdit = (EditText) findViewById(R.id.search_edit);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				size.getW(405), size.getH(60));
		lp1.leftMargin = size.getW(10);
		lp1.rightMargin = size.getW(10);
		searchEdit.setLayoutParams(lp1);

		searchEdit.setTextSize(DisplayUtil.px2sp(cxt, 25));
		searchEdit.setTextColor(cxt.getResources().getColor(R.color.black));

		searchEdit.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Blank text reloads the full list. In "zh" mode a query containing any Latin
				// letter sets flag to false and is ignored. Otherwise the query filters on name or
				// name_eng, depending on the language.
				String str = searchEdit.getText().toString();

				String colum = "name_eng";
				boolean flag = true;
				if (language.equals("zh"))
				{
					// 如果是中文检索
					Pattern pattern = Pattern.compile("(?i)[a-z]");
					Matcher m = pattern.matcher(str);
					// Example: typing "abc" in "zh" mode makes flag false, and since the text is
					// not blank neither branch below runs, so the list keeps its current rows.
					if (m.find() || str.trim().equals(""))
					{
						flag = false;
					}
					colum = "name";
				}
				if (str.trim().equals(""))
				{
					sql2 = "";
					loadInfo(sql1, sql2);
					// A new adapter is built over the same list objects, which loadInfo refilled
					// in place.
					adapter = new PanoramaListAdapter(cxt, iconArray,
							titleArray, subtitleArray, SW,
							SH, size, language);
					listView.setAdapter(adapter);

				} else if (flag)
				{
					// escape quotes so the search text stays inside the SQL literal
					sql2 = " and " + colum + " like '%"
							+ searchEdit.getText().toString().replace("'", "''") + "%'";
					loadInfo(sql1, sql2);
					adapter = new PanoramaListAdapter(cxt, iconArray,
							titleArray, subtitleArray, SW,
							SH, size, language);
					listView.setAdapter(adapter);

				}
			}
		});

		listView = (ListView) findViewById(R.id.panorama_list);
		listView.setPadding(size.getW(10), 0, size.getW(10), 0);
		System.out.println("icon="+iconArray);
		adapter = new PanoramaListAdapter(cxt, iconArray, titleArray,
				subtitleArray, SW, SH, size, language);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				listPos = arg2;

				// The full image lives at SDCARD plus the icon path, and its thumbnail at the same
				// path plus "s".
				File fPath = new File(GetURL.SDCARD + iconArray.get(arg2));
				if (!fPath.exists())
				{
					
					// Downloads the image first; the task's onPostExecute then opens the viewer.
					BriscAsyncTask2 task2=new BriscAsyncTask2();
					task2.execute(iconArray.get(arg2));
					
					
				} else
				{
					// The viewer receives the relative image path under the "imageid" extra.
					intent.putExtra("imageid", iconArray.get(arg2));
					intent.setClass(cxt, PanoramaActivity.class);
					cxt.startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}

			}
		});
	}

	private final class BriscAsyncTask2 extends AsyncTask<Object, Object, Object> {

		/**
		 * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the
		 * UI thread.
		 */
		private String path;
		
		@Override
		public void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			// "0" only when downImageFile2 returned without throwing.
			if(result.equals("0"))
			{
				intent.putExtra("imageid", path);
				intent.setClass(cxt, PanoramaActivity.class);
				cxt.startActivity(intent);
			}else
			{
				Toast.makeText(cxt, R.string.down_faile, Toast.LENGTH_LONG).show();
			}
			// Called directly so that the dialog is dismissed after either outcome.
			onCancelled();
		}

		
		@Override
		public void onPreExecute()
		{
			startProgressDialog();
			super.onPreExecute();
		}

		
		@Override
		public void onCancelled()
		{
			stopProgressDialog();
			super.onCancelled();
		}
		
		private void startProgressDialog()
		{
			// An existing dialog is reused; stopProgressDialog nulls the field, so the next
			// download builds a new one. setCancelable(false) keeps the back key from dismissing
			// it mid-download.
			if (dialog == null)
			{
				dialog = new ProgressDialog(cxt);
				dialog.setMessage(cxt.getResources().getString(
						R.string.downing));
				dialog.setCancelable(false);
			}
			dialog.show();
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}

		private void stopProgressDialog()
		{
			if (dialog != null)
			{
				dialog.dismiss();
				dialog = null;
			}
		}

		// 后台线程执行任务
		@Override
		protected Object doInBackground(Object... params)
		{
			String result = "-1";
			path=params[0].toString();
			String serverPath = server
					+ "/tess/api/ips.php?getimagefile=" + path+"&token="+token;
			try
			{
				// Any exception here maps to "-1". Since the rename is skipped, no file appears
				// under the final name, and the next click tries again.
				downImageFile2(serverPath, path);
				result="0";

			} catch (Exception e)
			{
				e.printStackTrace();
				result="-1";
			}
			
			return result;
		}

	}
	
	/**
	 * Streams the response into GetURL.SDCARD/image in 10240-byte chunks, starting at offset 0.
	 * Mode "rws" makes each write reach storage synchronously. The bytes go to image + ".part"
	 * and take the name when complete: the list deletes a thumbnail it can't decode, so it must
	 * never see one half written.
	 */
	private void downImageFile(String url, String image) throws Exception
	{
		HttpClient httpConnect = new HttpClient();
		HttpResponse response = httpConnect.GetInputStream(url);

		InputStream inStream = response.getEntity().getContent();

		File file = new File(GetURL.SDCARD, image + ".part");
		RandomAccessFile raf = new RandomAccessFile(file, "rws");
		raf.seek(0);
		int len;
		byte[] buf = new byte[10240];
		try
		{
			while ((len = inStream.read(buf)) != -1)
			{
				raf.write(buf, 0, len);
			}
		} finally
		{
			inStream.close();
			raf.close();
		}
		// An exception while streaming skips this rename, so a failed thumbnail is fetched again
		// on the next run.
		file.renameTo(new File(GetURL.SDCARD, image));
	}

	/**
	 * Same steps as downImageFile, used for full images: the click opens a file that exists, so
	 * it too takes its name only when complete.
	 */
	private void downImageFile2(String url, String path) throws Exception
	{
		HttpClient httpConnect = new HttpClient();
		HttpResponse response = httpConnect.GetInputStream(url);

		InputStream inStream = response.getEntity().getContent();

		File file = new File(GetURL.SDCARD, path + ".part");
		RandomAccessFile raf = new RandomAccessFile(file, "rws");
		raf.seek(0);
		int len;
		byte[] buf = new byte[10240];
		try
		{
			while ((len = inStream.read(buf)) != -1)
			{
				raf.write(buf, 0, len);
			}
		} finally
		{
			inStream.close();
			raf.close();
		}
		file.renameTo(new File(GetURL.SDCARD, path));
	}
	
	
	
	/**
	 * Fetches a thumbnail for each listed panorama not yet on disk, saved under the icon path plus
	 * an "s" suffix, and refreshes the list after each one. It works through the ids listed when
	 * it was made, since a search refills iconArray meanwhile.
	 */
	private final class BriscAsyncTask extends AsyncTask<Object, Object, Object>
	{
		/**
		 * Taken at construction, right after onCreate's loadInfo, so later searches don't change
		 * which thumbnails are fetched.
		 */
		private ArrayList<String> icons = new ArrayList<String>(iconArray);

		@Override
		protected void onProgressUpdate(Object... values)
		{
			super.onProgressUpdate(values);
			Integer in=Integer.valueOf(values[0].toString());
			// Tells the list its data changed, so visible rows are redrawn and can show the
			// thumbnail that just arrived.
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			
		}

		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
		}

		// 后台线程执行任务
		@Override
		protected Object doInBackground(Object... params)
		{
			String result = "-1";

			for (int i = 0; i < icons.size(); i++)
			{

				
					// Thumbnails are stored beside the full image, under the same path plus "s".
					File fPath = new File(GetURL.SDCARD + icons.get(i)+"s");
					if (!fPath.exists())
					{
						String serverPath = server + "/tess/api/ips.php?getimageth=" + icons.get(i)+"&token="+token;
						try
						{

							downImageFile(serverPath, icons.get(i)+"s");
							// Runs onProgressUpdate on the UI thread after each successful
							// download.
							publishProgress(i);
							result="0";
						} catch (Exception e)
						{
							// Caught per item, so one failed thumbnail does not stop the later
							// ones.
							e.printStackTrace();
							result="-1";
						}
					}
				
			}
			// Holds the outcome of the last download attempted, or "-1" when every thumbnail was
			// already on disk; onPostExecute ignores it.
			return result;
		}

	}

}
