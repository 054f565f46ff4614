/*
 * Wraps the default SharedPreferences for the given context in a public field.
 */
package alliance.museum.brisc.net.cn.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class GetPre {
	public SharedPreferences pre;
	public GetPre(Context cxt){
		pre = PreferenceManager.getDefaultSharedPreferences(cxt);
	}
}
