/*
 * Opens CommonActivity on any broadcast it receives. FLAG_ACTIVITY_NEW_TASK is required because a
 * receiver's context is not an Activity.
 */
package alliance.museum.brisc.net.cn.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SwitchReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
         Intent it = new Intent(context, CommonActivity.class);  
         it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
         context.startActivity(it); 
	}
}
