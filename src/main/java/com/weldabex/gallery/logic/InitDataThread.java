/*
 * On a background thread, reads lname.txt, parses the trimmed text as JSON into an LnameResult and
 * bulk-inserts it through the shared SQLiteHelper, then logs the returned row count. The helper is
 * opened first and closed in the finally block, so it is still closed when the read, the parse or
 * the insert throws.
 */
package com.weldabex.gallery.logic;

import android.content.Context;

import com.weldabex.gallery.dao.SQLiteHelper;
import com.weldabex.gallery.json.JsonParser;
import com.weldabex.gallery.json.bean.LnameResult;
import com.weldabex.gallery.utils.Log;
import com.weldabex.gallery.utils.StreamUtils;

public class InitDataThread extends Thread {
	private Context mContext;

	public InitDataThread(Context context) {
		this.mContext = context;
	}

	private SQLiteHelper sqlhelp;
	public static String tag = InitDataThread.class.getSimpleName();

	@Override
	public void run() {
		super.run();
		try {
			String lname = null;
			sqlhelp = SQLiteHelper.getInstance(mContext);
			sqlhelp.open();
			lname = StreamUtils.getMsgStream(mContext, "lname.txt");
			LnameResult lvname = JsonParser.getInstance().getLname(
					lname.trim());
			long reNoLname = sqlhelp.BatchInsertLname(lvname);
			Log.info(tag, " 插入数据库的条数=" + reNoLname);
		} finally {
			sqlhelp.close();
		}
	}

}
