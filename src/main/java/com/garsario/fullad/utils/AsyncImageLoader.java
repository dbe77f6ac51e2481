/*
 * Loads images by URL in three tiers: an in-memory map of soft references, then a PNG copy under
 * the external-storage download folder, then a network fetch on a pool of five worker threads. A
 * fetched drawable is put in the map and passed to the caller's callback through a Handler on the
 * thread that created the loader. It is then written to disk, where useTheImage can find it later.
 * Disk files are named by the lowercased last path segment of the URL, so two URLs ending in the
 * same name share one file.
 */
package com.garsario.fullad.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.garsario.fullad.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {
	/**
	 * Soft references let the VM reclaim cached drawables under memory pressure; a cleared entry
	 * stays in the map with a null referent.
	 */
	public Map<String, SoftReference<Drawable>> imageCache;
	private ExecutorService executorService;
	private final Handler handler;
	/**
	 * Base folder computed once at construction; images go in its "image" subfolder.
	 */
	private final String path = Environment.getExternalStorageDirectory()
			.getPath() + "/JoyAppstore/downloads";
	public AsyncImageLoader() {
		this.imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
		// At most five downloads run at once; further requests wait in the pool's queue.
		this.executorService = Executors.newFixedThreadPool(5);
		this.handler = new Handler();
	}

	/**
	 * 
	* @Title: getStreamFromURL 
	* @Description: 通过图片地址获取网络图片
	* @param @param url
	* @param @return    
	* @return InputStream     返回类型 
	* @throws
	 */
	public static InputStream getStreamFromURL(String url){
        // Returns null when opening the connection or its stream throws; the exception is only
        // printed.
        InputStream is = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url)
                    .openConnection();
            is = conn.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }
	
	public void LoadImage(String url,ImageButton ib){
		// The image is applied as the background drawable: at once on a cache hit, or later from
		// the callback; on a miss the background stays unchanged until the download finishes.
		if(ib.getImageMatrix()==null)ib.setImageResource(R.drawable.ic_launcher);
		Drawable cacheDrawable = loadDrawable(url, new ImageCallback() {
            public void imageLoaded(Drawable imageDrawable) {
            	ib.setBackgroundDrawable(imageDrawable);
            }
        });
        if (cacheDrawable != null) {
        	ib.setBackgroundDrawable(cacheDrawable);
        }
	}
	public void LoadImage(String url,ImageView iv){
		if(iv.getImageMatrix()==null)iv.setImageResource(R.drawable.ic_launcher);
		Drawable cacheDrawable = loadDrawable(url, new ImageCallback() {
            public void imageLoaded(Drawable imageDrawable) {
            	iv.setBackgroundDrawable(imageDrawable);
            }
        });
        if (cacheDrawable != null) {
        	iv.setBackgroundDrawable(cacheDrawable);
        }
	}
	/**
	 * Returns the drawable synchronously on a memory or disk hit, and null otherwise, in which
	 * case the callback fires later. A disk hit is not added to the memory map. A URL whose map
	 * entry has been cleared skips the disk check and is downloaded again.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);

			if (softReference.get() != null) {
				return softReference.get();
			}
		}else if(useTheImage(imageUrl)!=null)
		{
			return useTheImage(imageUrl);
		}
		
		executorService.submit(new Runnable() {
			public void run() {
				try {
					InputStream is = getStreamFromURL(imageUrl);
					final Drawable drawable = Drawable.createFromStream(
							is,
							null);
					if (is != null) {
						is.close();
					}
					// The map is filled before the callback is posted, so later calls for this URL
					// hit memory.
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					// Posting through the Handler runs the callback on the thread that created
					// this loader instead of the worker.
					handler.post(new Runnable() {
						public void run() {
							callback.imageLoaded(drawable);
						}
					});
					// The disk write runs on the worker after the callback is queued; saveFile
					// swallows its own failures.
					saveFile(drawable,imageUrl);
				} catch (Exception e) {
					// Because the task was passed to submit, this exception is held in the
					// discarded Future; the callback is not called when the fetch fails before it
					// is posted.
					throw new RuntimeException(e);
				}

			}
		});
		return null;
	}
	/**
	 * Blocking fetch on the calling thread that bypasses both caches; any failure surfaces as a
	 * RuntimeException.
	 */
	public Drawable loadImageFromUrl(String url) {
		URL m;
		InputStream i;
		Drawable d;
		try {
			m = new URL(url);
			i = m.openStream();
			d = Drawable.createFromStream(i, null);
			i.close();
		} catch (Exception e) {

			throw new RuntimeException(e);
		}

		return d;
	}
	/**
	 * Expects a BitmapDrawable; any other type, like any I/O error, is caught and nothing is
	 * saved.
	 */
	public void saveFile(Drawable drawable, String url) {

		BufferedOutputStream bos = null;
		try {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// For example, a URL ending in ".../a/Icon.PNG" is saved as "icon.png".
			String imageName = url.substring(url.lastIndexOf("/") + 1, url.length()).toLowerCase();
			File imageFile = new File(path + "/image/" + imageName);
			System.out.println(path + "/image/" + imageName);
			// Folders are created only when storage is mounted; otherwise the write is still
			// attempted and any failure is swallowed.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				File downloadDir = new File(path);
				File imageDir = new File(path + "/image");
				if (!downloadDir.exists()) {
					downloadDir.mkdirs();
				}
				if (!imageDir.exists()) {
					imageDir.mkdirs();
				}
				if (!imageFile.exists()) {
					imageFile.createNewFile();
				}
			}
			bos = new BufferedOutputStream(new FileOutputStream(imageFile));
			// Saved as lossless PNG whatever the source format; the quality value of 100 does not
			// affect PNG output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
			bos.close();

		} catch (Exception e) {
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Looks the file up on disk using the same naming rule as saveFile; returns null when the file
	 * is missing or cannot be decoded.
	 */
	public Drawable useTheImage(String url) {
		String imagePath = path
				+ "/image/"
				+ url.substring(url.lastIndexOf("/") + 1,
						url.length()).toLowerCase();
		Drawable bd = null;
		File imageFile = new File(imagePath);
		if (imageFile.exists()) {
			Bitmap bm = BitmapFactory.decodeFile(imagePath, null);
			if (bm != null && bm.toString().length() > 3) {
				bd = new BitmapDrawable(bm);
			}
		}
		return bd;
	}
	/**
	 * Receives the downloaded drawable on the Handler's thread.
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable);
	}
}
