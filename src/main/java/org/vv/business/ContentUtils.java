package org.vv.business;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ContentUtils {
	/**
	 * Returns the UTF-8 text of a raw resource, or what was read of it before an IOException.
	 */
	public String readTextFile(Context context, int res) {
		ByteArrayOutputStream out= new ByteArrayOutputStream();
		try (InputStream in= context.getResources().openRawResource(res)) {
			byte[] buf= new byte[4096];
			int n;
			while ((n= in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
