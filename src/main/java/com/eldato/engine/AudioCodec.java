package com.eldato.engine;

/**
 * Voice clips travel as 16-bit little-endian mono PCM. decode turns the bytes back into samples.
 */
public final class AudioCodec {

	private AudioCodec() {
	}

	/** The samples of a clip, or null when the data is empty or has an odd length. */
	public static short[] decode(byte[] data) {
		if (data == null || data.length == 0 || (data.length & 1) != 0) {
			return null;
		}
		short[] out = new short[data.length / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
		}
		return out;
	}
}
