package com.eldato.bbs;

/**
 * Names the cache file of a downloaded image after its url.
 */
final class FileNameHelper {
	private FileNameHelper() {
	}

	/**
	 * Every character that is not a letter, a digit, '.' or '-' becomes '_', so
	 * "http://h/a/b.png" gives "http___h_a_b.png".
	 */
	static String toFileName(String url) {
		StringBuilder sb = new StringBuilder(url.length());
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '-')
				sb.append(c);
			else
				sb.append('_');
		}
		return sb.toString();
	}
}
