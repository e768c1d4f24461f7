/*
 * Downloads images from URLs to files in app storage on one background thread, then returns
 * decoded, downsampled bitmaps through callbacks on a Handler's thread. Callers queue requests
 * with downloadWithCache or downloadWithoutCache. A URL that already has a stored path goes to
 * queue_cache, and any other URL goes to queue. run serves queue_cache first and downloads only
 * while queue_cache is empty. When both are empty it waits on the thread's own monitor, which the
 * add methods notify. Each finished item goes as a Message to one of two Handlers, which decode
 * the file and call update with firstTime true after a download and false for a cached hit.
 */
package so.udl.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageDownloadThread extends Thread{

	/**
	 * A single request: the URL, an optional callback, and imagePath, which run fills in before
	 * the item is posted to a handler.
	 */
	public static class ImageDownloadItem{
		public String imageUrl;
		public ImageDownloadCallback callback;
		public String imagePath;
	}

	public interface ImageDownloadCallback {
		void update(Bitmap bitmap, String imageUrl, boolean firstTime);
	}
	
	
	
	private static ImageDownloadThread imageDownloadThread = null;
	
	/**
	 * Maps an image URL to its local file path. A URL whose download failed is not stored.
	 */
	private Map<String, String> cache = Collections.synchronizedMap(new HashMap<String, String>());

	/**
	 * Requests that need a download. run serves them in order, and only while queue_cache is
	 * empty.
	 */
	private List<ImageDownloadItem> queue = Collections.synchronizedList(new ArrayList<ImageDownloadItem>());

	/**
	 * Requests whose URL already has a stored path. run serves these first and only looks the path
	 * up.
	 */
	private List<ImageDownloadItem> queue_cache = Collections.synchronizedList(new ArrayList<ImageDownloadItem>());

	private ImageDownloadThread() {
	}

	/**
	 * Creates and starts the worker on the first call. The Handler fields are built during
	 * construction, so callbacks run on the Looper of whichever thread makes that first call.
	 */
	public static ImageDownloadThread getInstance() {
		if (imageDownloadThread == null) {
			imageDownloadThread = new ImageDownloadThread();
			imageDownloadThread.start();
		}
		return imageDownloadThread;
	}
	
	/**
	 * Swaps in empty collections, which drops queued requests and forgets every stored path. Files
	 * already on storage stay, and downloadImage reuses them.
	 */
	public void init(){
		cache = Collections.synchronizedMap(new HashMap<String, String>());
		queue = Collections.synchronizedList(new ArrayList<ImageDownloadItem>());
		queue_cache = Collections.synchronizedList(new ArrayList<ImageDownloadItem>());
	}
	
	public boolean isDownload(String imageUrl){
		return cache.containsKey(imageUrl);
	}
	
	/**
	 * A bitmap arrives only through the callback. The return value is null in every case.
	 */
	public Bitmap downloadWithCache(ImageDownloadItem item) {
		if (cache.containsKey(item.imageUrl)) {
			try {
				addCacheItem(item);
			} catch (NullPointerException e) {
				addDownloadItem(item);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		} else {
			addDownloadItem(item);
		}
		
		return null;
	}
	
	public boolean hasItem(String imgurl){
		return cache.containsKey(imgurl);
	}

	public void delete(String imgurl) {
		synchronized(imgurl){
			
		}
	}

	/**
	 * Forgets stored paths only. Because the files stay, a later download of the same URL finds
	 * its file and skips the network.
	 */
	public void clear() {
		cache.clear();
	}

	public void downloadWithoutCache(ImageDownloadItem item) {
		addDownloadItem(item);
	}

	/**
	 * Holds the same monitor that run waits on, so notify wakes the worker. contains compares with
	 * equals, which ImageDownloadItem doesn't override, so only the same object is skipped; a new
	 * item with an equal URL is queued again.
	 */
	private synchronized void addDownloadItem(ImageDownloadItem item) {
		if (!queue.contains(item)) {
			queue.add(item);
			notify();
		}
	}
	
	private synchronized void addCacheItem(ImageDownloadItem item) {
		if (!queue_cache.contains(item)) {
			queue_cache.add(item);
			notify();
		}
	}
	
	private Handler handler_first_time = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			ImageDownloadItem item = (ImageDownloadItem) msg.obj;
			try{
				// decode bounds first, then downsample to roughly 200px wide
				BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inJustDecodeBounds = true;
		        BitmapFactory.decodeFile(item.imagePath, options);
		        // For example, a 1000px-wide image gives cut 5. An image under 200px wide gives 0,
		        // which is raised to 1 so the image is decoded at full size.
		        int cut = options.outWidth / 200;
		        if(cut <= 0) cut = 1;
		        options.inJustDecodeBounds = false;
		        options.inSampleSize = cut;
		        Bitmap bitmap_smaller = BitmapFactory.decodeFile(item.imagePath, options);
				item.callback.update(bitmap_smaller, item.imageUrl, true);
			}catch(OutOfMemoryError e){
				e.printStackTrace();
			}
			
		}
	};

	
	/**
	 * Decodes the same way as handler_first_time, but reports firstTime false because the image
	 * came from cache.
	 */
	private Handler handler_cache = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			ImageDownloadItem item = (ImageDownloadItem) msg.obj;
			try{
				BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inJustDecodeBounds = true;
		        BitmapFactory.decodeFile(item.imagePath, options);
		        int cut = options.outWidth / 200;
		        if(cut <= 0) cut = 1;
		        options.inJustDecodeBounds = false;
		        options.inSampleSize = cut;
		        Bitmap bitmap_smaller = BitmapFactory.decodeFile(item.imagePath, options);
				item.callback.update(bitmap_smaller, item.imageUrl, false);
			}catch(OutOfMemoryError e){
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public void run() {
		while (true) {
			// A request whose URL has left the cache since it was queued, or that has no callback,
			// is dropped here.
			while (queue_cache.size() > 0) {
				ImageDownloadItem item = queue_cache.remove(0);
				String imagePath = cache.get(item.imageUrl);
				if (imagePath != null && item.callback != null) {
					item.imagePath = imagePath;
					Message msg = handler_cache.obtainMessage();
					msg.obj = item;
					handler_cache.sendMessage(msg);
				}
			}
			// The queue_cache check ends this loop as soon as a cached request arrives, so that
			// request is served before the next download.
			while (queue.size() > 0 && queue_cache.size() <= 0) {
				ImageDownloadItem item = queue.remove(0);
				String imagePath = downloadImage(item.imageUrl);
				// Only a downloaded path is stored, so a URL whose download failed is tried again.
				if (imagePath != null) {
					cache.put(item.imageUrl, imagePath);
				}
				// The message is posted even when the download failed, and then imagePath is null.
				if (item.callback != null) {
					item.imagePath = imagePath;
					Message msg = handler_first_time.obtainMessage();
					msg.obj = item;
					handler_first_time.sendMessage(msg);
				}
			}
			if(queue_cache.size() == 0){
				try {
					synchronized(this){
						// Checked again under the lock the add methods hold, so a request added
						// after the loops above is not missed.
						if(queue_cache.size() == 0 && queue.size() == 0){
							this.wait();
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the absolute path of the file for imageUrl, or null on any failure. It fetches over
	 * HTTP only when that file doesn't exist yet.
	 */
	private String downloadImage(String imageUrl) {
		try {
			
			File dir = new File("/data/data/so.udl.guorener/imgs");
            if (!dir.exists()) {
            	dir.mkdirs();
            }
            
            String suffix = "";
    		int dotIndex = imageUrl.lastIndexOf(".");
    		if(dotIndex > imageUrl.lastIndexOf("/")){
    			suffix = imageUrl.substring(dotIndex);
    		}
    		
            // The name is the hex MD5 of the URL plus the suffix, so a given URL always maps to
            // the same file.
            File file = new File(dir,toMd5(imageUrl.getBytes())+suffix);
            if(!file.exists()){
                HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
                conn.setConnectTimeout(3500);
                conn.setRequestMethod("GET");
                FileOutputStream outStream = new FileOutputStream(file);
                InputStream inStream = null;
                try {
                    if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
                    	inStream = conn.getInputStream();
                        byte[] buffer = new byte[1024];
                        int len;
                        while( (len=inStream.read(buffer)) != -1){
                             outStream.write(buffer, 0, len);
                        }
                    }else{
                    	// Any status other than 200 ends in the catches below: the file is deleted and
                    	// the method returns null.
                    	throw new Exception("文件下载失败！");
                    }
                } catch (Exception e) {
                	// An empty or cut-off file would be taken for the image next time.
                	file.delete();
                	throw e;
                } finally {
                    outStream.close();
                    if (inStream != null) {
                    	inStream.close();
                    }
                    conn.disconnect();
                }
            }
            return file.getAbsolutePath();
		} catch (Exception e) {}
		return null;
	}

	private static String toMd5(byte[] bytes) {
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(bytes);
			return toHexString(algorithm.digest(), "");
		} catch (NoSuchAlgorithmException nsae) {
			throw new RuntimeException(nsae);
		}
	}

	private static String toHexString(byte[] bytes, String separator) {
		StringBuilder hexString = new StringBuilder();
		// 0xFF & b turns a signed byte into 0..255, so a byte of -1 prints as ff rather than a
		// negative number.
		for (byte b : bytes) {
			// Two digits a byte, so two URLs can't share a file name.
			hexString.append(String.format("%02x", 0xFF & b)).append(separator);
		}
		return hexString.toString();
	}

}
