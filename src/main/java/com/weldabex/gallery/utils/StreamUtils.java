package com.weldabex.gallery.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

	/** 读取assets下文件的文本 */
	public static String getMsgStream(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Bytes are decoded only after the whole file is read, so a multibyte character split
			// across 1 KB reads stays intact.
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			// A missing or unreadable asset becomes an unchecked exception for the caller.
			throw new RuntimeException(e);
		}
	}
}
