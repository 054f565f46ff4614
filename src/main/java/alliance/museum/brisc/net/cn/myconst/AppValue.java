/*
 * Mutable app-wide default coordinates: latitude 31, longitude 121.
 */
package alliance.museum.brisc.net.cn.myconst;

public class AppValue
{
	public static double Latitude=31;// 纬度
	public static double Longitude=121;// 经度  
	
}
