// Our own small POI engine (no SDK): it stands in for the map servers' POI data behind the AMap and
// Baidu search stand-ins. It reads /pois.tsv from the classpath (stubs/data/pois.tsv: name, address,
// phone, category, city, lat, lng; coordinates in GCJ-02) and answers keyword, radius and nearest queries.
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PoiData {

	/** One row of the data file. */
	public static class Poi {
		public final String id;
		public final String name;
		public final String address;
		public final String phone;
		public final String category;
		public final String city;
		public final double lat;
		public final double lng;

		Poi(String id, String[] f) {
			this.id = id;
			name = f[0];
			address = f[1];
			phone = f[2];
			category = f[3];
			city = f[4];
			lat = Double.parseDouble(f[5]);
			lng = Double.parseDouble(f[6]);
		}
	}

	private static List<Poi> pois;

	private static synchronized List<Poi> all() {
		if (pois == null) {
			List<Poi> list = new ArrayList<Poi>();
			InputStream in = PoiData.class.getResourceAsStream("/pois.tsv");
			if (in == null) {
				throw new IllegalStateException("pois.tsv is not on the classpath");
			}
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				String line = reader.readLine(); // header
				int row = 0;
				while ((line = reader.readLine()) != null) {
					if (line.trim().length() == 0) {
						continue;
					}
					row++;
					list.add(new Poi(String.format(Locale.ROOT, "P%04d", row), line.split("\t", -1)));
				}
				reader.close();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			pois = list;
		}
		return pois;
	}

	/** Keyword match on name, address and category; a null or empty keyword matches every POI. */
	private static boolean matches(Poi poi, String keyword) {
		if (keyword == null || keyword.trim().length() == 0) {
			return true;
		}
		String k = keyword.trim().toLowerCase(Locale.ROOT);
		return poi.name.toLowerCase(Locale.ROOT).contains(k)
				|| poi.address.toLowerCase(Locale.ROOT).contains(k)
				|| poi.category.toLowerCase(Locale.ROOT).contains(k);
	}

	/** "上海" and "上海市" name the same city; a null or empty city means the whole country. */
	private static boolean inCity(Poi poi, String city) {
		if (city == null || city.trim().length() == 0) {
			return true;
		}
		return bare(poi.city).equals(bare(city.trim()));
	}

	private static String bare(String city) {
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}

	/** The POIs in the city that match the keyword, in the data file's order. */
	public static List<Poi> search(String keyword, String city) {
		List<Poi> found = new ArrayList<Poi>();
		for (Poi poi : all()) {
			if (inCity(poi, city) && matches(poi, keyword)) {
				found.add(poi);
			}
		}
		return found;
	}

	/**
	 * The POIs that match the keyword within radius metres of (lat, lng), nearest first when
	 * sortByDistance, else in the data file's order.
	 */
	public static List<Poi> around(String keyword, final double lat, final double lng, double radius,
			boolean sortByDistance) {
		List<Poi> found = new ArrayList<Poi>();
		for (Poi poi : all()) {
			if (matches(poi, keyword) && distance(lat, lng, poi.lat, poi.lng) <= radius) {
				found.add(poi);
			}
		}
		if (sortByDistance) {
			Collections.sort(found, new Comparator<Poi>() {
				@Override
				public int compare(Poi a, Poi b) {
					return Double.compare(distance(lat, lng, a.lat, a.lng), distance(lat, lng, b.lat, b.lng));
				}
			});
		}
		return found;
	}

	/** The POI nearest to (lat, lng), or null when there is no data. */
	public static Poi nearest(double lat, double lng) {
		Poi best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Poi poi : all()) {
			double d = distance(lat, lng, poi.lat, poi.lng);
			if (d < bestDistance) {
				bestDistance = d;
				best = poi;
			}
		}
		return best;
	}

	/** Page pageNum (0-based) of pageSize entries; empty past the end. */
	public static <T> List<T> page(List<T> list, int pageNum, int pageSize) {
		int from = Math.max(0, pageNum) * pageSize;
		if (pageSize <= 0 || from >= list.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + pageSize)));
	}

	/** Number of pages of pageSize entries that total entries fill. */
	public static int pageCount(int total, int pageSize) {
		return pageSize <= 0 ? 0 : (total + pageSize - 1) / pageSize;
	}

	/** Great-circle distance in metres (haversine, mean earth radius). */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000.0 * Math.asin(Math.min(1.0, Math.sqrt(a)));
	}
}
