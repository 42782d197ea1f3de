package com.eldato.server;

import java.util.HashMap;
import java.util.Map;

/** Stand-in server (see GameServer): a record with an open data map that areas fill. */
public class Record {
	public final Map<String, Object> data = new HashMap<String, Object>();

	public int getInt(String key, int def) {
		Object v = data.get(key);
		return v instanceof Number ? ((Number) v).intValue() : def;
	}

	public long getLong(String key, long def) {
		Object v = data.get(key);
		return v instanceof Number ? ((Number) v).longValue() : def;
	}

	public String getString(String key, String def) {
		Object v = data.get(key);
		return v == null ? def : v.toString();
	}

	/** The value under key; when there is none, empty is put there and returned. */
	@SuppressWarnings("unchecked")
	public <T> T data(String key, T empty) {
		Object v = data.get(key);
		if (v == null) {
			put(key, empty);
			return empty;
		}
		return (T) v;
	}

	public void put(String key, Object value) {
		data.put(key, value);
	}
}
