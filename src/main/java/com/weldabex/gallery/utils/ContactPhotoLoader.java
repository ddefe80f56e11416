package com.weldabex.gallery.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

/** 列表头像加载，暂停时先显示默认头像，恢复后补上 */
public class ContactPhotoLoader {

	private Context mContext;
	private int mDefaultRes;
	private boolean mPaused;
	/** photo id对应头像，null表示没有头像 */
	private HashMap<Long, Bitmap> mCache = new HashMap<Long, Bitmap>();
	/** 暂停期间待加载的头像 */
	private HashMap<ImageView, Long> mPending = new HashMap<ImageView, Long>();

	public ContactPhotoLoader(Context context, int defaultRes) {
		mContext = context;
		mDefaultRes = defaultRes;
	}

	public void loadPhoto(ImageView view, long photoId) {
		if (mPaused && !mCache.containsKey(photoId)) {
			// The default image covers the recycled view so it never shows another contact's photo
			// while waiting.
			view.setImageResource(mDefaultRes);
			mPending.put(view, photoId);
		} else {
			// Drops an older pending id so resume cannot overwrite this newer photo.
			mPending.remove(view);
			showPhoto(view, photoId);
		}
	}

	public void pause() {
		mPaused = true;
	}

	public void resume() {
		mPaused = false;
		for (Map.Entry<ImageView, Long> entry : mPending.entrySet()) {
			showPhoto(entry.getKey(), entry.getValue());
		}
		mPending.clear();
	}

	public void stop() {
		mPaused = true;
		mPending.clear();
		mCache.clear();
	}

	private void showPhoto(ImageView view, long photoId) {
		// containsKey rather than get, because a null value means already looked up with no photo.
		if (!mCache.containsKey(photoId)) {
			mCache.put(photoId, queryPhoto(photoId));
		}
		Bitmap bitmap = mCache.get(photoId);
		if (bitmap == null) {
			view.setImageResource(mDefaultRes);
		} else {
			view.setImageBitmap(bitmap);
		}
	}

	private Bitmap queryPhoto(long photoId) {
		Bitmap bitmap = null;
		// Ids of zero or below are never queried; they are cached as null and show the default
		// image.
		if (photoId > 0) {
			Cursor cursor = mContext.getContentResolver().query(Data.CONTENT_URI, new String[] { Photo.PHOTO },
					Data._ID + "=?", new String[] { String.valueOf(photoId) }, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					byte[] data = cursor.getBlob(0);
					if (data != null) {
						// Data that cannot be decoded gives null, and so the default image.
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					}
				}
				cursor.close();
			}
		}
		return bitmap;
	}
}
