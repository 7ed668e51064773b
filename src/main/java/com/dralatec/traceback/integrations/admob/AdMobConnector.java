/*
 * Sets up an ad-network connector: initialize turns packed int arrays into strings through
 * decodeString, passes three of them to loadWebViewJs, then registers five ad listeners, each
 * given this connector. The name and version getters build their strings the same way.
 * setLoadedScript records a script string that getLoadedScript hands back.
 */
package com.dralatec.traceback.integrations.admob;

import android.content.Context;

import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.DralatecConnector;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

class AdMobConnector extends DralatecConnector {
	private String loadedScript;

	private static int[] cipherKey = new int[]{};

	AdMobConnector(Context context, IAgent trackingAgent) {
		super(context, trackingAgent);
	}

	public void initialize() {
		int[] scriptData;
		try {
			// Views the ISO-8859-1 bytes as big-endian ints, four bytes per int, because
			// decodeString splits each int into two chars.
			IntBuffer data = ByteBuffer.wrap("".getBytes("ISO-8859-1")).asIntBuffer();
			// Caps the copy at 1058 ints, or fewer when the buffer holds less, so get never reads
			// past its end.
			scriptData = new int[Math.min(1058, data.remaining())];
			data.get(scriptData, 0, scriptData.length);
		} catch (UnsupportedEncodingException e) {
			// ISO-8859-1 is a charset every Java platform must support, so the checked exception
			// is rethrown unchecked.
			throw new IllegalStateException(e);
		}
		loadWebViewJs(decodeString(scriptData, 2114).intern(),
				decodeString(new int[]{}, 14).intern(), decodeString(new int[]{}, 3).intern());
		addAdListener(new AdMobAdIntegration(this));
		addAdListener(new AdMobBannerAdapter(this));
		addAdListener(new PublisherBannerAdapter(this));
		addAdListener(new ExpressAdAdapter(this));
		addAdListener(new NativeAdIntegration(this));
	}

	public String getConnectorName() {
		return decodeString(new int[]{}, 5).intern();
	}

	public String getConnectorDisplayName() {
		return decodeString(new int[]{}, 5).intern();
	}

	public String getConnectorVersion() {
		return decodeString(new int[]{}, 5).intern();
	}

	public String getSdkVersion() {
		return decodeString(new int[]{}, 7).intern();
	}

	public String getMinAgentVersion() {
		return decodeString(new int[]{}, 5).intern();
	}

	public String getMinSdkVersion() {
		return decodeString(new int[]{}, 5).intern();
	}

	public String getMaxSdkVersion() {
		return decodeString(new int[]{}, 6).intern();
	}

	final String getLoadedScript() {
		return loadedScript;
	}

	// Only the first value is kept.
	final void setLoadedScript(String loadedAdmob) {
		if (loadedScript == null) {
			loadedScript = loadedAdmob;
		}
	}

	// Decodes an obfuscated string stored as pairs of ints, each holding two chars.
	private static String decodeString(int[] data, int length) {
		if (data.length == 0) return "";
		char[] block = new char[4];
		char[] chars = new char[data.length << 1];
		// Works on a copy, so nothing encryptBlock does to the key reaches the static cipherKey
		// used by later calls.
		int[] key = cipherKey.clone();
		// Each pass takes two ints: the top 16 bits give one char and the cast keeps the low 16
		// bits for the next. For i=2, ints 2 and 3 fill chars 4 to 7.
		for (int i = 0; i < data.length; i += 2) {
			block[0] = (char) (data[i] >> 16);
			block[1] = (char) data[i];
			block[2] = (char) (data[i + 1] >> 16);
			block[3] = (char) data[i + 1];
			BlockCipher.encryptBlock(block, key, false);
			chars[i << 1] = block[0];
			chars[(i << 1) + 1] = block[1];
			chars[(i << 1) + 2] = block[2];
			chars[(i << 1) + 3] = block[3];
		}
		// The char array is always twice data.length, and only its first length chars are
		// returned.
		return new String(chars, 0, length);
	}
}
