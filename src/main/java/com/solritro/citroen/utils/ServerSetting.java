package com.solritro.citroen.utils;

/**
 * The one setting that points every server address the code names at another machine: the
 * system property "navi.server" (host:port). Unset, the code's own addresses stay.
 */
public final class ServerSetting {

	public static final String PROPERTY = "navi.server";

	private ServerSetting() {
	}

	/** The url with its scheme, host and port replaced by the setting's, when it is set. */
	public static String url(String url) {
		String server = System.getProperty(PROPERTY);
		if (server == null || server.length() == 0)
			return url;
		return url.replaceFirst("^\\w+://[^/?#]+", "http://" + server);
	}

	/** The setting's host in place of the given one, when it is set. */
	public static String host(String host) {
		String server = System.getProperty(PROPERTY);
		if (server == null || server.length() == 0)
			return host;
		return server.split(":")[0];
	}
}
