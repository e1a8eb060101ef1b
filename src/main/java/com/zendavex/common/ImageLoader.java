/*
 * Loads bitmaps from the network, from a file path or from the app's assets on a pool of nine
 * worker threads, then delivers them through mHandler, either into an ImageView or to a callback.
 * A map of soft references keyed by path serves as the memory cache, and an entry whose reference
 * is null marks a load in progress or a bitmap that was collected. A task that meets such a marker
 * polls again every five seconds. Network images are also saved as JPEG files named by an MD5 of
 * the address, and getBitmap reads these files before going online. mViewPaths lets a recycled
 * view ignore results meant for a path it no longer shows.
 */
package com.zendavex.common;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader
{	
	private final String TAG = "ImageLoader";
	/**
	 * Folder on external storage where getBitmapFromURL writes downloads and where getBitmap looks
	 * for them first.
	 */
	private final File FILE_DIR = new File(
			Environment.getExternalStorageDirectory(), "Portal/IMG");
	/**
	 * Only controls whether caught failures are logged; loading behaves the same either way.
	 */
	public boolean Debug = true;

	private static ImageLoader mImageLoader;
	/**
	 * Besides holding loaded bitmaps, an entry with a null reference tells loadImage(Task) that a
	 * load for that path has already started.
	 */
	private Map<String, SoftReference<Bitmap>> mImageCache;
	/** The image each view was given last, so that an earlier load for a recycled view is dropped */
	private static Map<ImageView, String> mViewPaths = new WeakHashMap<ImageView, String>();
	private ExecutorService mPool;
	private AssetManager mAssetManager;

	public interface LoadImageCallBack
	{
		void showImage(Bitmap bm);
	}

	public enum LoadType
	{
		INTERNET,
		LOCAL,
		ASSET
	}

	private ImageLoader()
	{
		mImageCache = new HashMap<String, SoftReference<Bitmap>>();
		// At most nine loads run at once; any further tasks wait in the executor's queue.
		mPool = Executors.newFixedThreadPool(9);
	}

	/**
	 * Creates the shared instance on the first call; mHandler stores finished bitmaps into
	 * whichever instance mImageLoader holds when each result arrives.
	 */
	public static ImageLoader getInstance()
	{
		if (mImageLoader == null)
		{
			mImageLoader = new ImageLoader();
		}

		return mImageLoader;
	}

	/**
	 * 异步加载网络图片到指定ImageView
	 * 
	 * @param imageView
	 * @param path
	 * @param resId
	 */
	public void loadImageAsyn(ImageView imageView, String path, int resId)
	{
		try
		{
			// Recorded before the load starts, so that isViewWaiting compares each finished task
			// against the latest path given to this view, and a newer call for the same view makes
			// older results be ignored.
			mViewPaths.put(imageView, path);
			loadImage(new Task(path, imageView, resId, LoadType.INTERNET, null));

		} catch (Exception e)
		{
			if (Debug)
				Log.e(TAG, e.toString());
		}
	}

	/**
	 * 异步加载网络图片
	 * 
	 * @param path
	 * @param callback
	 */
	public void loadImageFromInternetAsyn(String path, LoadImageCallBack callback)
	{
		try
		{

			loadImage(new Task(path, null, 0, LoadType.INTERNET, callback));

		} catch (Exception e)
		{
			if (Debug)
				Log.e(TAG, e.toString());
		}
	}

	/**
	 * 异步加载本地图片
	 * 
	 * @param path
	 * @param callback
	 */
	public void loadImageFromLocalAsyn(String path, LoadImageCallBack callback)
	{
		try
		{

			loadImage(new Task(path, null, 0, LoadType.LOCAL, callback));

		} catch (Exception e)
		{
			if (Debug)
				Log.e(TAG, e.toString());
		}
	}

	/**
	 * 异步加载Asset图片
	 * 
	 * @param path
	 * @param callback
	 * @param assetManager
	 */
	public void loadImageFromAssetAsyn(String path, LoadImageCallBack callback,
			AssetManager assetManager)
	{
		try
		{
			// Stored on the shared instance and read later by a worker thread in getBitmap, so a
			// later call with another manager also changes the manager that pending asset tasks
			// use.
			mAssetManager = assetManager;

			loadImage(new Task(path, null, 0, LoadType.ASSET, callback));

		} catch (Exception e)
		{
			if (Debug)
				Log.e(TAG, e.toString());
		}
	}

	/**
	 * 同步加载图片
	 * 
	 * @param path
	 * @param isAsyn
	 * @return
	 */
	public Bitmap loadImage(String path, boolean isAsyn)
	{
		// Always treats the path as a network image. With isAsyn false it returns the cached
		// bitmap, or else reads the disk file or the network on the calling thread. With isAsyn
		// true it only starts a background load that has no view or callback, so it returns null
		// unless the bitmap was already in memory.
		Bitmap bitmap = null;
		Task task = new Task(path, null, 0, LoadType.INTERNET, null);

		try
		{

			if (mImageCache.containsKey(task.path))
			{

				SoftReference<Bitmap> rf = mImageCache.get(task.path);
				bitmap = rf.get();

				if (bitmap == null)
				{
					// A null reference means the bitmap was collected or a load is pending;
					// removing the entry makes the next step start a fresh load instead of waiting
					// on the marker.
					mImageCache.remove(task.path);

					if (!isAsyn)
					{
						bitmap = getBitmap(task);
					} else
					{
						// Re-enters after the entry is gone, so this call takes the not-cached
						// branch and queues a background load.
						loadImage(path, true);
					}
				}

			} else
			{
				if (!isAsyn)
				{
					bitmap = getBitmap(task);
				} else
				{
					loadImage(task);
				}
			}

		} catch (Exception e)
		{
			if (Debug)
				Log.w(TAG, e.toString());
		}

		return bitmap;
	}

	/**
	 * 异步加载图片
	 * 
	 * @param task
	 * @throws Exception
	 */
	private void loadImage(final Task task) throws Exception
	{
		if (mImageCache.containsKey(task.path))
		{

			SoftReference<Bitmap> rf = mImageCache.get(task.path);
			Bitmap bitmap = rf.get();

			// A null bitmap together with someone to notify means another load for this path is
			// running, so the task checks again later instead of starting a duplicate load.
			if (bitmap == null && (task.imageView != null || task.callback != null))
			{
				// 图片正在加载中，每隔5秒重试，超过10次后清除缓存重新加载
				new Handler().postDelayed(new Thread()
				{

					@Override
					public void run()
					{
						super.run();
						try
						{
							// count limits the polling: after ten retries, about fifty seconds,
							// the marker is dropped so that the next call starts its own load.
							if (task.count < 10)
							{
								task.count++;
								loadImage(task);
							} else
							{
								mImageCache.remove(task.path);
								loadImage(task);
							}
						} catch (Exception e)
						{
							if (Debug)
								Log.e(TAG, "获取图片异常！------" + e.toString());
						}
					}

				}, 5000);

			} else
			{
				// Here the callback gets the bitmap only when no waiting view took it, unlike in
				// mHandler, which serves both.
				if (task.isViewWaiting())
				{

					task.imageView.setImageBitmap(bitmap);

				} else if (task.callback != null)
				{

					task.callback.showImage(bitmap);

				}
			}

		} else
		{
			if (task.imageView != null)
			{
				task.imageView.setImageResource(task.resId);
			}

			// This marker is placed before the worker starts, so further requests for the same
			// path poll instead of downloading again.
			mImageCache.put(task.path, new SoftReference<Bitmap>(null));

			mPool.execute(new Thread()
			{

				@Override
				public void run()
				{

					try
					{
						// A failure leaves task.bitmap null, but the message is still sent so that
						// the handler can restore the placeholder.
						task.bitmap = getBitmap(task);
					} catch (Exception e)
					{
						if (Debug)
							Log.w(TAG, e.toString());
					}

					Message msg = mHandler.obtainMessage();
					msg.obj = task;
					msg.sendToTarget();
				}

			});
		}

	}

	/**
	 * 获取图片，优先从本地读取，如果本地为空，则从网络读取，并保存到本地
	 * 
	 * @param task
	 * @return
	 * @throws Exception
	 */
	private Bitmap getBitmap(Task task) throws Exception
	{

		Bitmap bitmap = null;
		File imageFile = null;

		// 判断图片来源
		switch (task.type)
		{
		case INTERNET:
			// ASSET has no file, so imageFile stays null for it.
			imageFile = new File(FILE_DIR, getCacheFileName(task.path));
			break;

		case LOCAL:
			imageFile = new File(task.path);
			break;
		}

		// For LOCAL, a missing file skips reading and the method returns null, because only
		// INTERNET goes on to the download.
		if (task.type == LoadType.ASSET || imageFile != null && imageFile.exists())
		{
			// 读取本地图片
			try
			{
				// 读取流解码成图片
				if (task.type == LoadType.ASSET)
				{
					InputStream is = mAssetManager.open(task.path);

					bitmap = BitmapFactory.decodeStream(is, null, null);
					is.close();

				} else
				{
					FileInputStream fis = new FileInputStream(imageFile);
					bitmap = BitmapFactory.decodeStream(fis);
					fis.close();
				}

			} catch (Exception e)
			{
				throw new Exception("读取图片失败！------" + e.toString());
			}
		}

		// Also reached when a file exists but decodes to null, in which case the image is fetched
		// again and the file is overwritten.
		if (bitmap == null && task.type == LoadType.INTERNET)
		{

			bitmap = getBitmapFromURL(task.path);

		}

		return bitmap;
	}

	/**
	 * 从网络获取图片，并保存到本地，本地保存文件以地址字符串命名
	 * 
	 * @param path
	 * @return bitmap
	 * @throws Exception
	 */
	private Bitmap getBitmapFromURL(String path) throws Exception
	{

		Bitmap itemBitmap = null;
		InputStream in = null;

		try
		{
			// 加载图片
			if (Debug)
				Log.i("LOADURL", path);

			// 联网加载图片
			try
			{
				URL url = new URL(path);
				URLConnection con = url.openConnection();
				// Only the connect timeout is set, in milliseconds.
				con.setConnectTimeout(3000);
				con.connect();
				in = con.getInputStream();

				// 流解码成图片
				itemBitmap = BitmapFactory.decodeStream(in);

				// 保存到本地
				storeInSD(itemBitmap, path);

			} catch (Exception e)
			{
				// Any failure, including a failed save to disk, is rethrown as one exception, and
				// the finally block still closes the stream.
				throw new Exception("联网获取图片失败！------" + e.toString());
			}

		} finally
		{
			if (in != null)
				try
				{
					in.close();
				} catch (IOException e)
				{
				}
		}

		return itemBitmap;
	}

	/**
	 * 保存位图文件到手机SD卡的图片缓存文件夹下
	 * 
	 * @bitmap 需要保存的位图对象
	 * @url 图片链接字符串
	 */
	private void storeInSD(Bitmap bitmap, String url) throws Exception
	{

		if (!FILE_DIR.exists())
		{

			FILE_DIR.mkdirs();

		}

		// 图片名转码
		File imageFile = new File(FILE_DIR, getCacheFileName(url));
		try
		{
			// Returns false if the file already exists; the output stream truncates it either way,
			// so a new download replaces the old copy.
			imageFile.createNewFile();// 创建文件
			FileOutputStream fos = new FileOutputStream(imageFile);// 获取该文件的输出流

			bitmap.compress(CompressFormat.JPEG, 50, fos); // 利用BitMap的compress方法把位图以JPEG的格式并且50%的质量压
															// 缩到输出流
			fos.flush();
			fos.close();

		} catch (Exception e)
		{

			throw new Exception("保存图片失败！------" + e.toString());

		}

	}

	/**
	 * 加载完成后在主线程显示图片并写入缓存
	 */
	private static Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{

			// The Handler was created without an explicit looper, so this runs on the thread that
			// created it, and all view and callback updates happen there.
			Task task = (Task) msg.obj;

			if (task.bitmap != null)
			{

				if (task.isViewWaiting())
				{
					task.imageView.setImageBitmap(task.bitmap);
				}
				if (task.callback != null)
				{
					task.callback.showImage(task.bitmap);
				}

				// Only a successful load replaces the null marker. After a failure the marker
				// stays, so later requests for this path keep polling until the retry limit clears
				// it.
				mImageLoader.mImageCache.put(task.path,
						new SoftReference<Bitmap>(task.bitmap));

			} else
			{
				// On failure the placeholder is shown again.
				if (task.isViewWaiting())
					task.imageView.setImageResource(task.resId);
			}
		}

	};

	/**
	 * 任务对象，包含每一个加载任务的图片的所有信息
	 */
	private class Task
	{

		String path;
		LoadType type;
		ImageView imageView;
		int resId;
		Bitmap bitmap;
		LoadImageCallBack callback;
		int count;

		public Task(String path, ImageView imageView, int resId, LoadType type,
				LoadImageCallBack callback)
		{
			this.path = path;
			this.imageView = imageView;
			this.resId = resId;
			this.callback = callback;
			this.type = type;
		}

		/** Whether the task has a view that still waits for this image, and was given no other since */
		boolean isViewWaiting()
		{
			// Objects.equals also counts two null paths as equal.
			return imageView != null && Objects.equals(path, mViewPaths.get(imageView));
		}

	}

	/**
	 * 编码图片名
	 * 
	 * @param path
	 * @return
	 */
	private String getCacheFileName(String path)
	{

		// A null path is returned unchanged.
		if (path != null)
		{
			// 替换掉特殊字符
			path = path.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");
			path = md5s(path);// 进行MD5加密
		}
		return path;
	}

	/**
	 * MD5加密
	 * 
	 * @param plainText
	 * @return
	 */
	private static String md5s(String plainText)
	{
		String result = null;
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());
			byte b[] = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++)
			{
				// Java bytes are signed, so adding 256 maps -1 to 255. Values below 16 get a
				// leading zero, so each byte gives exactly two hex digits, 32 for the whole
				// digest.
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			result = buf.toString();

		} catch (NoSuchAlgorithmException e)
		{
			// In this case result stays null.
			e.printStackTrace();
		}
		return result;
	}

	public void gc()
	{
		// shutdown rejects new tasks but lets queued ones finish. The replacement instance starts
		// with an empty cache, and results from the old tasks are still stored into it because
		// mHandler reads mImageLoader when each result arrives.
		mPool.shutdown();
		mImageLoader = new ImageLoader();
	}
}
