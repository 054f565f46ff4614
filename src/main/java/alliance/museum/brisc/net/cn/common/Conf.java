/*
 * Holds constants: an auth code and the SQLite file name DbHelper opens.
 */
package alliance.museum.brisc.net.cn.common;

public abstract class Conf {
	public static final String authcode = "YOUR_AUTH_CODE";	
	public static final String sqlite = "estuary_museum.sqlite";
}
