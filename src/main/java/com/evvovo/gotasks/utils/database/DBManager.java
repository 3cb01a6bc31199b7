/*
 * Shares one open database across callers by counting. openDb opens it only when the count is
 * zero, then increments; CloseDb decrements and closes it at zero. If getWritableDatabase fails,
 * openDb falls back to a read-only open.
 */
package com.evvovo.gotasks.utils.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {
	
	private static DBHelper helper;
	private static SQLiteDatabase db;
	private static DBManager mMnanagerInstance=null;
	private static int mCount=0;


	private DBManager(Context context){
		helper=DBHelper.getInstance(context);
	}

	public synchronized static DBManager getIntance(Context context){
		if (mMnanagerInstance==null){
			mMnanagerInstance = new DBManager(context);
		}
		return mMnanagerInstance;
	}

	/**
	 * 打开并返回数据库 getWritableDatabase() /getReadableDatabase()
	 */
	public synchronized SQLiteDatabase openDb(){
		if (mCount <=0){
			try {
				db=helper.getWritableDatabase();
			}catch (Exception e){
				db=helper.getReadableDatabase();
			}
		}
		mCount++;
		return db;
	}

	/**
	 * 计数器法关闭数据库
	 */
	public synchronized void CloseDb(SQLiteDatabase db){

		mCount--;
		// Example: two openDb calls give a count of 2; the first CloseDb leaves 1 and keeps the
		// database open.
		if (mCount<=0){
			db.close();
		}
	}

	
}
