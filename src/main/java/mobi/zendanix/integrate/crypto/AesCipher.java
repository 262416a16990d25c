/*
 * Encrypts UTF-8 text with AES under a 16-byte key given as hex, and returns the ciphertext as
 * Base64 without padding or line breaks. Decrypt undoes those steps in reverse order, so both
 * sides need the same key and the same Base64 flags.
 */
package mobi.zendanix.integrate.crypto;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import mobi.zendanix.integrate.util.Hex;

public class AesCipher implements Crypto {

	@Override
	public String encrypt(String key, String content) throws Exception {
		// A null key or null input yields null rather than an exception.
		if (key == null || content == null) {
			return null;
		}
		byte[] raw = Hex.toBytes(key);
		if (raw.length != 16) {
			throw new IllegalArgumentException("key length must be 16.");
		}
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		// The bare "AES" name leaves mode and padding to the provider default, so text encrypted
		// here decrypts only where that default matches.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted,
				Base64.NO_PADDING | Base64.NO_WRAP | Base64.NO_CLOSE);
	}

	@Override
	public String decrypt(String key, String b64string) throws Exception {
		if (key == null || b64string == null) {
			return null;
		}
		byte[] raw = Hex.toBytes(key);
		if (raw.length != 16) {
			throw new IllegalArgumentException("key length must be 16.");
		}

		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher;
		cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] encrypted = Base64.decode(b64string,
				Base64.NO_PADDING | Base64.NO_WRAP | Base64.NO_CLOSE);
		byte[] original = cipher.doFinal(encrypted);
		return new String(original, "UTF-8");
	}
}
