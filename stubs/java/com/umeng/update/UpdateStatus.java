// Stands in for the Umeng update SDK's UpdateStatus (not served): the codes of a check's result
// (0 to 3, as SplashScreenActivity reads them) and of the update dialog's buttons (5 to 7).
package com.umeng.update;

public class UpdateStatus {

	public static final int Yes = 0;
	public static final int No = 1;
	public static final int NoneWifi = 2;
	public static final int Timeout = 3;

	public static final int Update = 5;
	public static final int NotNow = 6;
	public static final int Ignore = 7;
}
