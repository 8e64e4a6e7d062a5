package brasaria.android.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import brasaria.tools.android.logs.Logs;

public class Brasaria_SQLiteOpenHelper extends SQLiteOpenHelper
{
	public static final String LOG_TAG = "Brasaria_SQLiteOpenHelper";
  private static final String DATABASE_NAME = "brasaria_sdk.db";
  private static final int DATABASE_VERSION = 3;

	public Brasaria_SQLiteOpenHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public Brasaria_SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}
	
	public void onCreate(SQLiteDatabase db)
	{
		db.beginTransaction();
		try
		{
			StringBuilder sql = new StringBuilder("");
			sql.append("create table if not exists ").append("UserInfo").append("(")
			.append("_id").append(" integer primary key autoincrement,")
			.append("userid").append(" text not null unique,")
			.append("userpwd").append(" text,")
			.append("usertoken").append(" text not null,")
			.append("user_other").append(" text,")
			.append("usertoken_other").append(" text,")
			.append("useremail").append(" text,")
			.append("usertype").append(" integer,")
			.append("userheadurl").append(" text,")
			.append("userlogintype").append(" text,")
			.append("username").append(" text,")
			.append("usernick").append(" text,")
			.append("userphone").append(" text,")
			.append("userautologin").append(" text,")
		  .append("updatetime").append(" text,")
		  .append("userloginflag").append(" integer")
			.append(");");
                        Logs.i("info"," ===     "+sql.toString());
			db.execSQL(sql.toString());
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}
	
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if (oldVersion != newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + "UserInfo");
		}
		onCreate(db);
	}
}
