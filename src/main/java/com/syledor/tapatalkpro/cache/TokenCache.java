package com.syledor.tapatalkpro.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.FunctionConfig;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;

public final class TokenCache {


    /**
	 * cacheExpiry value can be set from server FunctionConfig request. We will
	 * cache it and the value can be reused until the app is killed
	 */
	private static long cacheExpiry = 0;

	/**
	 * Get sso token for a client
	 * <p>
	 * We will check sso token expiry and return an empty string if it is out of date
	 * 
	 * @param forumId
	 *            The client id
	 * @return sso_token if it is still valid or empty string
	 */
	public static String getToken(int forumId) {
		// putToken never stores ids of zero or below, so they never have a token.
		if (forumId <= 0)
			return "";

		String id = String.valueOf(forumId);
		SharedPreferences preferences = getPrefs();
		String s = preferences.getString(id, "");
		// The stored value is "<millis>,<token>". Splitting at the first comma keeps a token that
		// contains commas whole.
		int comma = s.indexOf(",");
		if (comma < 0)
			return "";

		String firstPart = s.substring(0, comma);
		String token = s.substring(comma + 1);

		long time;
		try {
			// A non-numeric time prefix counts as no token.
			time = Long.valueOf(firstPart);
		} catch (NumberFormatException e) {
			return "";
		}

		long now = System.currentTimeMillis();
		long times = now - time;
		long cacheExpiryValue;

		// Only a positive expiry is kept. If the config gives 0 days, cacheExpiry stays 0, every
		// token older than 0 ms is rejected, and the config is read again next call. With no
		// config, the 6-day default is used but not kept.
		if (cacheExpiry > 0) {
			cacheExpiryValue = cacheExpiry;
		} else {
			FunctionConfig functionConfig = FunctionConfig.getFunctionConfig(TapatalkApp.getInstance());
			if (functionConfig == null) {
				// default expiry: 6 days
				cacheExpiryValue = 518400000L;
			} else {
				// 86400000 ms is one day, so 3 days gives 259200000 ms.
				cacheExpiryValue = 86400000L * functionConfig.getSsoTokenExpireDay();
				cacheExpiry = cacheExpiryValue;
			}
		}

		// A token exactly at the expiry age is still returned.
		if (times > cacheExpiryValue)
			return "";

		return token;
	}

	/**
	 * Clear all id-token pair we saved.
	 * 
	 */
	public static void clearTokens() {
		SharedPreferences preferences = getPrefs();
		preferences.edit().clear().apply();
	}

	/**
	 * Store a id-token pair within a timestamp of current time. In each pair, the value is
	 * composed with following pieces:
	 * <p>
	 * Timestamp of current time & sso_token
	 * 
	 * @param forumId
	 *            The client forumId
	 * @param ssoToken
	 *            The related sso_token
	 */
	public static void putToken(int forumId, String ssoToken) {
		if (forumId <= 0)
			return;

		String id = String.valueOf(forumId);
		SharedPreferences preferences = getPrefs();
		SharedPreferences.Editor editor = preferences.edit();
		// The old pair is removed first, so an empty ssoToken deletes the stored token rather than
		// leaving it.
		if (preferences.contains(id))
			editor.remove(id);
		if (!StringUtils.isEmpty(ssoToken))
			editor.putString(id, System.currentTimeMillis() + "," + ssoToken);

		editor.apply();
	}

	public static void putTokenFromString(String forumId, String token) {
		if (StringUtils.isEmpty(forumId))
			return;

		int f;
		try {
			// Non-numeric ids are ignored here, and putToken drops numeric ids of zero or below.
			f = Integer.valueOf(forumId);
		} catch (NumberFormatException e) {
			return;
		}

		putToken(f, token);
	}


	/**
	 * Store array token within a timestamp of current time.
	 * 
	 * @param tokens
	 *            ArrayList of Pair<Integer server_id, String sso_token>
	 */
	public static void putTokens(ArrayList<Pair<Integer, String>> tokens) {
		// All pairs share one timestamp and one apply. Unlike putToken, this stores ids of zero or
		// below too.
		if (tokens.size() == 0)
			return;

		String id;

		SharedPreferences preferences = getPrefs();
		SharedPreferences.Editor editor = preferences.edit();
		long time = System.currentTimeMillis();
		String token;

		for (Pair<Integer, String> pair : tokens) {
			id = String.valueOf(pair.first);
			token = pair.second;

			if (preferences.contains(id))
				editor.remove(id);
			if (!StringUtils.isEmpty(token))
				editor.putString(id, time + "," + token);

		}

		editor.apply();
	}

	private static SharedPreferences getPrefs() {
		return TapatalkApp.getInstance().getSharedPreferences("com.syledor.tapatalkpro.dynamictoken", Context.MODE_PRIVATE);
	}
}
