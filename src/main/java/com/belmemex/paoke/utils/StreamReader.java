/*
 * Reads an InputStream until end of stream into memory and returns either the raw bytes or a
 * decoded string. Neither method closes the stream, so the caller stays in charge of it.
 */
package com.belmemex.paoke.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流读取工具类.
 */
public final class StreamReader {

	private static final int BUF_SIZE = 8*1024;
	private static final String CHARSET = "UTF-8";
	
	/**
	 * <p>将流中的内容读取出来， 转换成指定类型编码的字符串.
	 * 
	 * @param is 待读取内容的输入流
	 * @param charset 想转换成的编码
	 * @return 转换成字符串后的内容
	 * @throws IOException 数据无法读取
	 */
	public static final String readString(InputStream is, String charset) throws IOException {
		if(null == is) {
			throw new NullPointerException("需要读取的流不能为null");
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[BUF_SIZE];
		int len = 0;
		// Only len bytes go to the buffer, because a read can fill part of buf; the loop ends when
		// read returns -1.
		while((len = is.read(buf)) != -1) {
			baos.write(buf, 0, len);
		}
		// A null charset falls back to UTF-8; an unknown charset name raises
		// UnsupportedEncodingException, which is an IOException.
		return new String(baos.toByteArray(), null == charset ? CHARSET : charset);
	}
	
	public static final byte[] readByte(InputStream is) throws IOException {
		if(null == is) {
			throw new NullPointerException("需要读取的流不能为null");
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[BUF_SIZE];
		int len = 0;
		while((len = is.read(buf)) != -1) {
			baos.write(buf, 0, len);
		}
		return baos.toByteArray();
	}
}
