/*
 * Compares two dotted version numbers split into parts and reports whether the server one is
 * higher. Missing parts count as zero, and any non-numeric part makes the answer false.
 */
package cn.beltalia.util;

public class VersionUtil {
	/**
	 * 判定是否有新版本
	 * @param curVersion 当前版本号各段
	 * @param netVersion 服务器版本号各段
	 * @return 服务器版本较新时为true
	 */
	public static boolean isNewVersion(String[] curVersion,String[] netVersion){
		boolean isNewVersion =  false;
		if(curVersion==null||netVersion==null){
			return isNewVersion;
		}
		// Both arrays get the longer length, with unfilled slots left at zero. For example, "1.2"
		// against "1.2.1" compares {1,2,0} with {1,2,1} and returns true.
		int[] curVersionName = new int[Math.max(curVersion.length, netVersion.length)];
		int[] netVersionName = new int[Math.max(curVersion.length, netVersion.length)];
		try{
			for (int i = 0; i < curVersion.length; i++) {
				curVersionName[i] = Integer.valueOf(curVersion[i]);
			}
			for (int i = 0; i < netVersion.length; i++) {
				netVersionName[i] = Integer.valueOf(netVersion[i]);
			}
			// The first differing part decides. Comparing "1.2" with "1.10" gives 2 < 10, so true;
			// equal versions end the loop and return false.
			for (int i = 0; i < curVersionName.length; i++) {
				if(i<netVersionName.length){
					if(curVersionName[i] < netVersionName[i]){
						return true;
					}else if(curVersionName[i] > netVersionName[i]){
						return false;
					}
				}
			}
		}catch(Exception e){
			// 版本号格式不正确时视为没有新版本
		}
		return isNewVersion;
	}
}
