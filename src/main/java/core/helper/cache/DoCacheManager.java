/*
 * Two-level bitmap cache. The memory level is an LruCache sized to one eighth of the heap limit.
 * It is backed by a 50 MB DiskLruCache in a "deviceone" folder under the external or internal
 * cache directory. Both levels are keyed by the MD5 hex of the caller's key from hashKeyForLru,
 * and every public method hashes internally, so callers pass raw keys such as URLs. Reads try
 * memory first and then, if asked, disk, copying disk hits into memory; writes go to memory and
 * optionally to disk as PNG bytes. One lazily built instance is shared through getInstance.
 */
package core.helper.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.util.LruCache;

import core.DoServiceContainer;
import core.helper.cache.libcore.io.DiskLruCache;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 缓存管理器.
 * 
 */
public class DoCacheManager {
	private final static String TAG = "DoCacheManager";

	/**
	 * Read when the single instance is built, so the page view factory must already have an app
	 * context before the first getInstance call.
	 */
	private Context appContext = DoServiceContainer.getPageViewFactory().getAppContext().getApplicationContext();	
	
	/**
	 * Budget is counted in bytes through sizeOf, not in entries.
	 */
	private LruCache<String, Bitmap> memoryCache;
	/**
	 * Left null when DiskLruCache.open throws IOException.
	 */
	private DiskLruCache diskCache;
	private String cachePath;

	/**
	 * The JVM initializes this holder class on the first getInstance call, so the manager is built
	 * lazily, once, without explicit locking.
	 */
	private static final class InstanceHolder {
		public static final DoCacheManager instance = new DoCacheManager();
	}
	
	private DoCacheManager(){
		// Example: a 256 MB heap limit gives a memory cache budget of 32 MB.
		final int MAX_MEMORY = (int) Runtime.getRuntime().maxMemory();
	    final int MEMORY_CACHE_SIZE = MAX_MEMORY / 8;
		Log.i(TAG, "the max memory cache size:" + MEMORY_CACHE_SIZE);

		memoryCache = new LruCache<String, Bitmap>(MEMORY_CACHE_SIZE){
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Bytes per row times rows; a 100x100 ARGB_8888 bitmap costs 400 * 100 = 40,000
				// bytes.
				return value.getRowBytes() * value.getHeight();
			}
		};
		try {
	        // 获取SD卡缓存目录
	        String cachePath;
	        // External cache is used when storage is mounted or cannot be removed; otherwise the
	        // internal cache directory is used.
	        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
	                || !Environment.isExternalStorageRemovable()) {
	            cachePath = appContext.getExternalCacheDir().getPath();
	        } else {
	            cachePath = appContext.getCacheDir().getPath();
	        }
	        File dir = new File(cachePath + File.separator + "deviceone");
	        if(!dir.exists())
	        	dir.mkdirs();
	        this.cachePath = dir.getPath();
	        //存储空间上限为50M
			diskCache = DiskLruCache.open(dir, getAppVersionCode(), 1, 50 * 1024 * 1024);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Falls back to 1 when the package lookup fails.
	 */
	private int getAppVersionCode(){
		int versionCode = 1;
		try {
			PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * Returns an empty array if compression throws. Android ignores the quality argument for PNG,
	 * so the output is lossless regardless of the 80.
	 */
	private static byte[] encodeBitmap(Bitmap bitmap) {
		byte[] newBitmap = new byte[0];
		
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
			newBitmap = baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if (baos!=null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return newBitmap;         
	}
	
	/**
	 * 获取单例.
	 * @return　cacheManager单例. 
	 */
	public static DoCacheManager getInstance() {
		return InstanceHolder.instance;
	}
	
	/**
	 * Null bitmaps are ignored. The existence check may itself copy a disk hit into memory.
	 * Nothing is written when the key is already present, so an existing entry is never replaced.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap,boolean hasDisk){
		if (bitmap == null)
			return;
		
		if (getBitmapFromMemoryCache(key,hasDisk) == null) {
			memoryCache.put(hashKeyForLru(key), bitmap);
			if(hasDisk){
				addToDiskLruCache(key, encodeBitmap(bitmap));
			}
		}
	}
	
	/**
	 * Skipped silently when edit returns null. On an IOException the edit is aborted and rethrown
	 * to the outer handler, which only logs. The journal flush in the finally block runs whether
	 * or not the write succeeded.
	 */
	public void addToDiskLruCache(String key, byte[] bitmap){
		DiskLruCache.Editor editor = null;
		BufferedOutputStream out = null;
		try {
			try {
				editor = diskCache.edit(hashKeyForLru(key));
		        if (editor != null) {
		            OutputStream outputStream = editor.newOutputStream(0);
		            out = new BufferedOutputStream(outputStream);
		            out.write(bitmap, 0, bitmap.length);
		            out.flush();
		            editor.commit();
		        }
			} catch (IOException e) {
				editor.abort();
				throw e;
			}finally{
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				diskCache.flush();
			}
		} catch (Exception e) {
			Log.e(TAG, "write disk cache error occurred!");
			e.printStackTrace();
		}
	}
	
	/**
	 * Memory is cleared first; the disk result is ignored.
	 */
	public void clearAll(){
		this.clearMemoryCache();
		this.deleteDiskCache();
	}
	
	public void clearMemoryCache(){
		memoryCache.evictAll();
	}
	
	/**
	 * Returns true only when the directory deletion completes without IOException.
	 */
	public boolean deleteDiskCache(){
		try {
			diskCache.deleteCacheDirectoryFile();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "clear disk cache error occurred!");
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * A memory hit returns at once without touching disk. With hasDisk, a disk entry is decoded
	 * and stored in memory so the next call hits memory. Undecodable bytes make BitmapFactory
	 * return null, which is passed back.
	 */
	public Bitmap getBitmapFromMemoryCache(String key,boolean hasDisk){
		Bitmap bitmap = memoryCache.get(hashKeyForLru(key));
		if(bitmap!=null)
			return bitmap;
		if (hasDisk) {
			InputStream in = getDiskLruCache(key);
			bitmap = in == null ? null : BitmapFactory.decodeStream(in);
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bitmap!=null) {
				memoryCache.put(hashKeyForLru(key), bitmap);
			}
		}
		return bitmap;
	}
	
	public String getCachePath() {
		return cachePath;
	}

	public int getCacheSize() {
		// Disk size is narrowed to int.
		return (int) diskCache.size();
	}
	
	/**
	 * 根据URL从磁盘缓存获取InputStream对象.
	 * @param imageUrl
	 * @return inputstream对象
	 */
	public InputStream getDiskLruCache(String imageUrl) {
		InputStream inputStream = null;
		try {
			DiskLruCache.Snapshot snapShot = diskCache.get(hashKeyForLru(imageUrl));
			if (snapShot != null) {
				inputStream = snapShot.getInputStream(0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}
	
	/**
	 * 对key进行MD5转换，得到16进制字符串.
	 * @param key
	 * @return 转换结果
	 */
	public String hashKeyForLru(String key) {
		String cacheKey;
		try {
			final MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(key.getBytes());
			byte[] bytes = mDigest.digest();
			StringBuilder hexBuilder = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				String hex = Integer.toHexString(0xFF & bytes[i]);
				if (hex.length() == 1) {
					hexBuilder.append('0');
				}
				hexBuilder.append(hex);
			}
			cacheKey = hexBuilder.toString();
		} catch (NoSuchAlgorithmException e) {
			cacheKey = String.valueOf(key.hashCode());
		}
		return cacheKey;
	}

	/**
	 * Removes the hashed key from both levels; an IOException from disk comes after the memory
	 * removal has already happened.
	 */
	public void remove(String path){
		try {
			String key = hashKeyForLru(path);
			memoryCache.remove(key);
			diskCache.remove(key);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
