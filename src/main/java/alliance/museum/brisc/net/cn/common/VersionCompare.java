package alliance.museum.brisc.net.cn.common;

public class VersionCompare {
	/**
	 * 
	 * Method: getState
	 * @param str1 本地
	 * @param str2 下载文件
	 * @return
	 */
	public static boolean getState(String str1, String str2) {
		// Returns true only when str2 is newer than str1. Dot-separated parts are compared as
		// integers from the left, so "1.2" vs "1.10" is true; a part str1 lacks counts as 0, so
		// "2.1" vs "2.1.1" is true. Equal versions, "null" and empty return false.
		boolean b = false;
		if (str2.equals("null") || str2.equals(""))
			b = false;
		else {
			String[] str1Array = str1.split("\\.");
			String[] str2Array = str2.split("\\.");
			if (str2Array.length != 0) {
				for (int i = 0; i < str2Array.length; i++) {
					int part1 = i < str1Array.length ? Integer.valueOf(str1Array[i]) : 0;
					if (part1 < Integer.valueOf(str2Array[i])) {
						b = true;
						break;
					} else if (part1 > Integer.valueOf(str2Array[i])) {
						b = false;
						break;
					} else b = false;
				}
			} else {
				if (Integer.valueOf(str1Array[0]) < Integer.valueOf(str2)) {
					b = true;
				} else
					b = false;
			}
		}
		return b;
	}
}
