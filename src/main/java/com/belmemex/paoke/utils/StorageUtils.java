package com.belmemex.paoke.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * <p>存储管理的工具类.
 */
public class StorageUtils {
	
	private static final String CACHE_DIR_NAME = "youpao_cache_dir"; 
	
	/**
	 * <p>外部存储是否可用.
	 * <p>在外部存储已挂载时, 返回true.
	 * 
	 * @return 外部存储是否可用
	 */
	public static boolean externalStorageIsAvailable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * <p>在缓存目录中创建一个随机命名的文件.
	 * 文件的缓存目录是<code>clearCache(Context)</code>和
	 * <code>getCacheDir(Context)</code>可以操作的目录.
	 * 
	 * @param context 应用程序上下文
	 * @return 文件
	 * @throws IOException IO异常
	 */
	public static final File createFileFromCache(Context context) throws IOException {
		// getCacheDir creates the directory when needed, so the new file's parent exists.
		File file = getCacheDir(context);
		// A random UUID name keeps repeated calls from reusing one file.
		file = new File(file, UUID.randomUUID().toString());
		file.createNewFile();
		return file;
	}
	
	/**
	 * <p>递归清空特定目录文件,包括子目录的文件.
	 * 
	 * @param file 父目录文件
	 * @throws Exception IO异常
	 */
	private static final void clearCaches(File file) throws Exception {
		// A null argument does nothing.
		if(file != null) {
			if(file.isFile()) {
				try {
					// Only files are deleted; directories, including the root, stay in place and
					// are left empty.
					file.delete();
				} catch(Exception ex) {
					//忽略
				}
			} else {
				File[] subFiles = file.listFiles();
				for(int i=0; i<subFiles.length; i++) {
					clearCaches(subFiles[i]);
				}
			}
		}
	}
	
	/**
	 * <p>清空缓存内容.
	 * 
	 * @param context 上下文环境
	 */
	public static void clearCache(Context context) throws Exception {
		File file = getCacheDir(context);
		clearCaches(file);
	}
	
	/**
	 * <p>获取缓存目录的路径.
	 * <p>优先缓存到外部存储器(如sd卡), 如果不存在外部存储,
	 * 那么存储到应用缓存路径下.
	 * <p>此方法会自动判断外部存储器是否可用.
	 * <p>目录不存在时会自动创建.
	 * 
	 * @param context 上下文环境
	 * @return 文件实体
	 */
	public static File getCacheDir(Context context) {
		File file = null;
		// With external storage mounted, the folder sits directly under the external storage root;
		// otherwise it goes under the app's cache directory.
		if(StorageUtils.externalStorageIsAvailable()) {
			file = Environment.getExternalStorageDirectory();
		} else {
			file = context.getCacheDir();
		}
		file = new File(file, CACHE_DIR_NAME);
		if(!file.exists()) {
			file.mkdirs();
		}
		return file;
	}
}
