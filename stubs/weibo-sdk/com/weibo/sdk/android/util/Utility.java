// Stand-in for the microblog SDK's URL helpers (stubs/weibo-sdk).
package com.weibo.sdk.android.util;

import android.net.Uri;
import android.os.Bundle;

import com.weibo.sdk.android.WeiboParameters;

public class Utility {

	/** The parameters as a URL-encoded query, without the leading "?". */
	public static String encodeUrl(WeiboParameters parameters) {
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < parameters.size(); i++) {
			if (i > 0) {
				query.append('&');
			}
			query.append(Uri.encode(parameters.getKey(i))).append('=').append(Uri.encode(parameters.getValue(i)));
		}
		return query.toString();
	}

	/** The query and fragment parameters of a URL, decoded; the fragment's win where both have one. */
	public static Bundle parseUrl(String url) {
		Uri uri = Uri.parse(url);
		Bundle values = decode(uri.getEncodedQuery());
		values.putAll(decode(uri.getEncodedFragment()));
		return values;
	}

	private static Bundle decode(String query) {
		Bundle values = new Bundle();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					values.putString(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
				}
			}
		}
		return values;
	}
}
