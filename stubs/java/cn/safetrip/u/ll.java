// Stands in for cn.safetrip.u.ll, the coordinate converter of the Baidu side: d turns Baidu (BD-09)
// coordinates into the map's (GCJ-02) and e turns them back, both as {latE6, lngE6}, with the
// published BD-09 <-> GCJ-02 formula.
package cn.safetrip.u;

public class ll {

	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/** BD-09 (latE6, lngE6) to GCJ-02 {latE6, lngE6}. */
	public static int[] d(int latE6, int lngE6) {
		double x = lngE6 / 1E6 - 0.0065;
		double y = latE6 / 1E6 - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new int[] { (int) Math.round(z * Math.sin(theta) * 1E6), (int) Math.round(z * Math.cos(theta) * 1E6) };
	}

	/** GCJ-02 (latE6, lngE6) to BD-09 {latE6, lngE6}. */
	public static int[] e(int latE6, int lngE6) {
		double x = lngE6 / 1E6;
		double y = latE6 / 1E6;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		return new int[] { (int) Math.round((z * Math.sin(theta) + 0.006) * 1E6),
				(int) Math.round((z * Math.cos(theta) + 0.0065) * 1E6) };
	}
}
