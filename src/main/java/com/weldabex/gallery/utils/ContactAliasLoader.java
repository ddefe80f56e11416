package com.weldabex.gallery.utils;

import android.content.Context;
import android.widget.TextView;

import com.weldabex.gallery.dao.SQLiteHelper;

import java.util.HashMap;
import java.util.Map;

/** 列表称谓加载，暂停时不读库，恢复后补上 */
public class ContactAliasLoader {

	private Context mContext;
	private boolean mPaused;
	/** contact id对应称谓，""表示未设置 */
	private HashMap<String, String> mCache = new HashMap<String, String>();
	/** 暂停期间待加载的称谓 */
	private HashMap<TextView, String> mPending = new HashMap<TextView, String>();

	public ContactAliasLoader(Context context) {
		mContext = context;
	}

	public void loaderAlias(TextView view, String contactId) {
		// Cached ids are shown at once even while paused.
		if (mPaused && !mCache.containsKey(contactId)) {
			// Keyed by view, so a recycled view keeps only its latest id.
			mPending.put(view, contactId);
		} else {
			// Drops an older pending id so resume cannot overwrite this newer text.
			mPending.remove(view);
			showAlias(view, contactId);
		}
	}

	public void insertCache(String contactId, String alias) {
		mCache.put(contactId, alias);
	}

	public void pause() {
		mPaused = true;
	}

	public void resume() {
		mPaused = false;
		for (Map.Entry<TextView, String> entry : mPending.entrySet()) {
			showAlias(entry.getKey(), entry.getValue());
		}
		mPending.clear();
	}

	/**
	 * After stop the loader stays paused, so later calls queue until resume.
	 */
	public void stop() {
		mPaused = true;
		mPending.clear();
		mCache.clear();
	}

	private void showAlias(TextView view, String contactId) {
		if (!mCache.containsKey(contactId)) {
			SQLiteHelper helper = SQLiteHelper.getInstance(mContext);
			helper.open();
			String alias = helper.getCnameByContactId(contactId);
			helper.close();
			// An unset alias is cached as "" so it is not looked up again.
			mCache.put(contactId, SQLiteHelper.UNSET_ALIAS.equals(alias) ? "" : alias);
		}
		view.setText(mCache.get(contactId));
	}
}
