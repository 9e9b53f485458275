package org.vv.business;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The bundled riddle list and card images are stored AES encrypted (ECB, PKCS#5 padding) with
 * this project's own key.
 */
public class FileEncryptUtils {
	private static final byte[] KEY= "vvBabyRiddle2026".getBytes();

	public static Cipher getDecodeAESCipher() throws Exception {
		Cipher cipher= Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		return cipher;
	}
}
