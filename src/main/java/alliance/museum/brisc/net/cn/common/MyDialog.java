/*
 * Builds the app's alert dialogs (a plain message, a feedback-upload confirmation, the "more"
 * menu, a language chooser and an exit confirmation) and offers a helper that switches the
 * resource locale. The upload path runs uploadDialog, then BriscAsyncTask, then setJsonArray, then
 * HttpClient.uploadStatue. A ProgressDialog is shown before the request and hidden after it, and a
 * toast appears when the result is "0". The menu, language and exit dialogs share the default
 * SharedPreferences keys "update", "language" and "finish". Several handlers cast the Context to
 * Activity, so callers pass an Activity.
 */
package alliance.museum.brisc.net.cn.common;

import alliance.museum.brisc.net.cn.R;
import alliance.museum.brisc.net.cn.download.HttpClient;
import alliance.museum.brisc.net.cn.ui.AboutActivity;
import alliance.museum.brisc.net.cn.ui.AllianceActivity;
import alliance.museum.brisc.net.cn.ui.HomeActivity;
import alliance.museum.brisc.net.cn.ui.SealListActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDialog {
	/**
	 * Feedback text composed by uploadDialog's OK handler and handed to BriscAsyncTask.
	 */
	private String message;
	private JSONArray jsonArray;
	private HttpClient httpConnect;
	/**
	 * When sign is true, the confirm button finishes the activity; in that case context must be an
	 * Activity because of the cast.
	 */
	public static AlertDialog getDialog(final Context context,String message,final boolean sign){
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(MyCustom.getStr(context, R.string.information));
		builder.setMessage(message);
		builder.setNegativeButton(MyCustom.getStr(context, R.string.chn_sure), new DialogInterface.OnClickListener() {
		
			public void onClick(DialogInterface dialog, int which) {
				if (sign==true) {
					((Activity)context).finish();

				}
			}
		});
		return builder.create();
	}
	
	/**
	 * If any of contact, phone, num or time is empty, the dialog asks for the missing information
	 * and shows only an OK button, whose handler then does nothing. Otherwise it asks for
	 * confirmation and offers both OK and Cancel.
	 */
	public Dialog uploadDialog(final Context context,final SQLiteDatabase db,final ProgressDialog pd,final int screenWidth,
			final String server,final String created,final String token,final String contact
			,final String phone,final String num,final String time){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);  
		builder.setIcon(android.R.drawable.ic_dialog_info);  
		builder.setTitle(MyCustom.getStr(context, R.string.information));
		
		if ( contact.equals("")||phone.equals("")||num.equals("")||time.equals("")) {
			builder.setMessage(MyCustom.getStr(context, R.string.infomation_not_str));
		}else {
			builder.setMessage(MyCustom.getStr(context, R.string.dialog_upload));

		}
		builder.setPositiveButton(MyCustom.getStr(context, R.string.btn_ok), new DialogInterface.OnClickListener() {  

		public void onClick(DialogInterface dialog, int whichButton) {  
				if ( !contact.equals("")&&!phone.equals("")&&!num.equals("")&&!time.equals("")) {
					// For example, contact "A", phone "123", num "5" and time "10:00" give
					// "contacts:A :telephone:123 :visitNum:5 :visitTime:10:00".
					message="contacts:"+contact+" :telephone:"+phone+" :visitNum:"+num+" :visitTime:"+time;
					System.out.println("message:"+message);
					// A new task is created on each confirmation, because an AsyncTask instance
					// can execute only once.
					BriscAsyncTask task=new BriscAsyncTask(context, db, pd, screenWidth, server, message, created, token);
					task.execute();
				}
		}  
		});  
				// The Cancel button is added only when all fields are filled; its empty listener
				// just lets the dialog close.
				if ( !contact.equals("")&&!phone.equals("")&&!num.equals("")&&!time.equals("")) {
					builder.setNegativeButton(MyCustom.getStr(context, R.string.chn_cancel),new DialogInterface.OnClickListener() {  
						public void onClick(DialogInterface dialog, int whichButton) {  
						} 
					});
		}
		return builder.create(); 
	}
	
	public static class BriscAsyncTask extends AsyncTask<Object, Object, Object>{
		private Context context;
		private String message,server,created,token;
		private SQLiteDatabase db;
		private ProgressDialog pd;
		private int screenWidth;
		private GetPre getPre;
		public BriscAsyncTask(Context context,SQLiteDatabase db,ProgressDialog pd,int screenWidth,
				String server,String message,String created,String token){
			this.context=context;
			this.db=db;
			this.pd=pd;
			this.screenWidth=screenWidth;
			this.server=server;
			this.message=message;
			this.created=created;
			this.token=token;
			System.out.println("server="+server);
		}
		@Override
		public void onCancelled() {
			super.onCancelled();
		}
		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			// publishProgress posts to onProgressUpdate, which is where pd is hidden.
			publishProgress();
			// result is the string returned by setJsonArray; only "0" is treated as success, and
			// any other value shows no message.
			if (result.equals("0")) {
				Toast.makeText(context, MyCustom.getStr(context, R.string.upload_success),Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if (pd!=null) {
				pd.show();
				// The window width is a fixed fraction of screenWidth, truncated to an int, and
				// the height wraps the content.
				pd.getWindow().setLayout((int)(screenWidth*0.6481481481481481), ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}

		@Override
		public void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			if (pd!=null) {
				// hide() keeps the dialog attached, so the same pd can be shown again by a later
				// task.
				pd.hide();
			}	
		}

		@Override
		public Object doInBackground(Object... params) {
			// Runs off the main thread, and the network request happens here.
			return setJsonArray(created, message, server, token);
		}
		
	}
	
	/**
	 * Wraps a single {"created", "message"} object in a JSON array and passes it to
	 * HttpClient.uploadStatue with the action name "submitfeedback".
	 */
	public static String setJsonArray(String created,String message,String urlServer,String token){
		
		JSONObject jsonObject=new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {
			jsonObject.put("created",created);
			jsonObject.put("message", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonArray.put(jsonObject);
		
		// This return value becomes the task result, which onPostExecute compares with "0".
		return new HttpClient().uploadStatue(urlServer, jsonArray, token,"submitfeedback");
	}
	

	/**
	 * Finishes the activity and plays the fade/hold transition.
	 */
	private void exit(Context context){
		((Activity)context).finish();
		((Activity)context).overridePendingTransition(R.anim.fade, R.anim.hold);
	}
	/**
	 * 对话框方法类：印章，关于，升级，选择语言，结束
	 * 
	 * @param context
	 * @return
	 */
	public static Dialog onCreateDialog(final Context context) {
		final SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(context);
		// A non-empty "update" value such as "new" makes the update item read "<label> (new)".
		String str=preferences.getString("update", "");
		if (!str.equals("")) {
			str=" ("+str+")";
		}
		String[] item = { context.getResources().getString(R.string.more_seal),
				context.getResources().getString(R.string.more_about),
				context.getResources().getString(R.string.more_update)+str,
				context.getResources().getString(R.string.more_language),
				context.getResources().getString(R.string.more_finish) };
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setItems(item, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = null;
						// which is the tapped index in item, so the case numbers must follow the
						// array order: 0 is the seal list, 1 about, 2 update, 3 language, 4 exit.
						switch (which) {
						case 0:
							intent = new Intent(context, SealListActivity.class);
							break;
						case 1:
							intent = new Intent(context, AboutActivity.class);
							break;
						// Finishes the current activity and starts AllianceActivity. CLEAR_TOP
						// removes any activities above an existing AllianceActivity in the task.
						case 2:
							intent = new Intent();
							intent.setClass(context, AllianceActivity.class);
							intent
									.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							((Activity) context).finish();
							break;
						case 3:
							// A stored "zh" pre-selects index 0 (Chinese); any other value,
							// including an unset one, pre-selects index 1 (English).
							int checkedItem=0;
							if (preferences.getString("language", "").equals("zh")) {
								checkedItem=0;
							}
							else {
								checkedItem=1;
							}
							
							String[] items=new String[]{
									context.getResources().getString(R.string.dialog_chn),
									context.getResources().getString(R.string.dialog_en),
							};
							languageDialog(context, preferences, checkedItem, items).show();
							
							break;
						case 4:
							MyDialog.dialog(R.string.dialog_exit, context, preferences).show();
							break;
						}
						// Only cases 0 to 2 set an intent; cases 3 and 4 open another dialog
						// instead.
						if (intent != null) {
							context.startActivity(intent);
							((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}
					}
				}).create();
		
		return dialog;

	}
/**
 * 	选择语言对话框
 * 	
 * @param context
 * @param prefs
 * @param checkedItem
 * @param items
 * @return
 */
	public static AlertDialog languageDialog(final Context context,
			final SharedPreferences prefs, final int checkedItem, final String[] items) {
		// Tapping the already checked item only dismisses the dialog. Any other choice stores the
		// language code and restarts HomeActivity. This method never calls switchLanguage itself.
		AlertDialog dialog = new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_info).
		setTitle(R.string.dialog_single_choice).setSingleChoiceItems(
				items,checkedItem, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (whichButton!=checkedItem) {
							// Logs items[0] whichever item was tapped.
							Log.i("lang", items[0]);
							
							// Index 0 stores "zh" and any other index stores "en", which mirrors
							// the checkedItem choice in onCreateDialog.
							if (whichButton==0) {
								
								// commit() writes synchronously, so the code is saved before
								// HomeActivity is started.
								prefs.edit().putString("language", "zh").commit();
							}
							else {
								prefs.edit().putString("language", "en").commit();
							}	
							Intent intent=new Intent();
							intent.setClass(context, HomeActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(intent);
							((Activity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}
						// Dismisses in both branches, so the dialog closes on the first tap.
						dialog.dismiss();
					}
				}).create();
		return dialog;
	}
/**
 * 	更改语言方法
 * 
 * @param locale
 * @param context
 */
	public static void switchLanguage(Locale locale,Context context){
		// Changes the locale on the resources' current Configuration object and reapplies it with
		// the same display metrics. Strings loaded from these Resources afterwards use the new
		// locale, while text already shown in views stays as it was.
		Resources resources=context.getResources();
		Configuration config=resources.getConfiguration();
		DisplayMetrics dm=resources.getDisplayMetrics();
		config.locale=locale;
		resources.updateConfiguration(config, dm);

	}
/**
 * 	结束对话框方法
 * 
 * @param message
 * @param context
 * @param prefs
 * @return
 */
	private static Dialog dialog(int message,final Context context,final SharedPreferences prefs){
		
		// message is a string resource id that is resolved through MyCustom.getStr.
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(MyCustom.getStr(context, R.string.information));
		builder.setMessage(MyCustom.getStr(context, message));
		builder.setPositiveButton(MyCustom.getStr(context, R.string.btn_ok),new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int whichButton) {  
				Intent intent=new Intent();
				intent.setClass(context, HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// "finish" is committed before startActivity, so it is stored by the time
				// HomeActivity starts.
				prefs.edit().putBoolean("finish", true).commit();
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				
			}  
		});  
		// The empty listener only lets the dialog dismiss, without changing any preference.
		builder.setNegativeButton(MyCustom.getStr(context, R.string.dialog_cancel),new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int whichButton) {  
				
			} 
		});
		return builder.create();
	}
}
