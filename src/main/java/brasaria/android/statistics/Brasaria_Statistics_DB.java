/*
 * Wraps one table definition and runs inserts, flag-filtered reads, updates and deletes through
 * DK_UseSqlLite. Each operation creates a new helper, opens the database for writing or reading,
 * works, then closes it, so no connection is kept between calls. Exceptions are printed and
 * swallowed, so callers see defaults instead: 0 from inserts, null from reads, and nothing from
 * updates and deletes.
 */
package brasaria.android.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

import brasaria.tools.android.sqlite.DK_UseSqlLite;

public class Brasaria_Statistics_DB {

	/*----------------------------DataBase Define----------------------------*/
	private String DB_Name = "";

	private String Table_Name = "";

	/**
	 * GetData treats the last entry as the flag column.
	 */
	private String[] DB_Field; //{"DK_ID", "EE","YY"}
	
	private String[][] DB_Info; //{{"Table_top_list", "DK_ID integer primary key autoincrement,EE text,YY text"}}
	
	private int  DB_Version;
	

	/**
	 * 数据库初始化
	 * 
	 * @param db_name
	 * @param table_name
	 * @param db_field
	 * @param db_info
	 * @param db_version
	 */
	public Brasaria_Statistics_DB(String db_name, String table_name,
			String[] db_field, String[][] db_info, int db_version) {

		DB_Name = db_name;
		Table_Name = table_name;
		DB_Field = db_field;
		DB_Info = db_info;
		DB_Version = db_version;

	}

	/**
	 * 手机本地数据库存储数据
	 * 
	 * @param context
	 * @param values
	 */
	public long AddData(Context context, ContentValues values) {
		return AddDataToPhone(context, values);

	}

	private long AddDataToPhone(Context context, ContentValues values) {
		// Stays 0 if opening or inserting throws, so callers cannot tell a failure apart from a
		// returned 0.
		long retVal = 0;
		DK_UseSqlLite Useqlite = new DK_UseSqlLite(context);
		try {
			Useqlite.OpenWriteDB(DB_Name, DB_Version, DB_Info);
			retVal = Useqlite.AddDatatoDB(values, Table_Name);
			Useqlite.CloseDB();

		} catch (Exception e) {
			e.printStackTrace();
			// Closing in both branches releases the handle whether or not the insert threw.
			Useqlite.CloseDB();
		}

		return retVal;
	}

	/**
	 * 获取数据: 返回最后一列(flag)等于 flag 的所有记录
	 * 
	 * @param context
	 * @param flag
	 */
	public String[][] GetData(Context context,String flag) {
		
		String[][] retVal = null;

		ArrayList<HashMap<String, String>> Data_ArrayListMap = new ArrayList<HashMap<String, String>>();

		DK_UseSqlLite Useqlite = new DK_UseSqlLite(context);

		try {
			Useqlite.OpenReadDB(DB_Name, DB_Version, DB_Info);
			// All rows are read with no selection, and flag filtering happens in Java below, so
			// cost grows with the whole table.
			Cursor cursor = Useqlite.QueryDB(Table_Name, null, null, null,null, null, null, null);

			if (cursor != null) {

				int number = cursor.getCount();
				cursor.moveToFirst();
				for (int i = 0; i < number; i++) {
					// The stored value is the receiver of equals, so a null flag argument matches
					// no row.
					if(cursor.getString(cursor.getColumnIndex(DB_Field[DB_Field.length-1]))
							.equals(flag)){
						HashMap<String, String> map = new HashMap<String, String>();
						for (int j = 0; j < DB_Field.length; j++) {
							String temp = cursor.getString(cursor
									.getColumnIndex(DB_Field[j]));
							map.put(DB_Field[j], temp);
						}
						Data_ArrayListMap.add(map);
					}
					// Advances for skipped rows too, keeping the cursor in step with i.
					cursor.moveToNext();
				}

				cursor.close();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Placed after the try/catch, so it runs both on success and after an exception.
		Useqlite.CloseDB();

		// Turns the list of maps into rows ordered like DB_Field; two matches over five fields
		// give String[2][5]. No matches leaves retVal null.
		if (Data_ArrayListMap.size() > 0) {
			// These inner arrays are replaced below by temp2.
			retVal = new String[Data_ArrayListMap.size()][DB_Field.length];

			for (int i = 0; i < Data_ArrayListMap.size(); i++) {
				HashMap<String, String> temp = Data_ArrayListMap.get(i);
				String[] temp2 = new String[DB_Field.length];

				for (int j = 0; j < temp2.length; j++) {
					temp2[j] = temp.get(DB_Field[j]);
				}

				retVal[i] = temp2;

			}

		}

		return retVal;

	}

	/**
	 * 更新数据
	 * 
	 * @param context
	 * @param key1
	 * @param value1
	 * @param key2
	 * @param value2
	 */
	public void UpdateData(Context context, String key1, String value1,
			String key2, String value2) {
		UpdateDataToPhone(context, key1, value1, key2, value2);

	}

	private void UpdateDataToPhone(Context context, String key1, String value1,
			String key2, String value2) {

		DK_UseSqlLite Useqlite = new DK_UseSqlLite(context);

		try {
			Useqlite.OpenWriteDB(DB_Name, DB_Version, DB_Info);
			// Both values are wrapped in single quotes as text, and only rows where key1 equals
			// value1 change.
			String strsql = "update " + Table_Name + " set " + key2 + "='"
					+ value2 + "'" + " where " + key1 + "='" + value1 + "'";

			Useqlite.OperateSQL(strsql);

			Useqlite.CloseDB();

		} catch (Exception e) {
			e.printStackTrace();
			Useqlite.CloseDB();
		}

	}

	/**
	 * 更新数据
	 * 
	 * @param context
	 * @param key1
	 * @param value1
	 * @param key2
	 * @param value2
	 */
	public void UpdateDataMore(Context context, String key1, String[] value1,
			String key2, String value2) {
		UpdateDataToPhoneMore(context, key1, value1, key2, value2);

	}

	private void UpdateDataToPhoneMore(Context context, String key1,
			String[] value1, String key2, String value2) {

		DK_UseSqlLite Useqlite = new DK_UseSqlLite(context);

		try {
			Useqlite.OpenWriteDB(DB_Name, DB_Version, DB_Info);

			// An empty array runs no statement but still opens and closes the database; a null
			// array throws here and is caught below.
			int temp = value1.length;
			for (int i = 0; i < temp; i++) {
				// One update per id within a single open; an exception stops the loop, and the
				// remaining ids are not processed.
				String strsql = "update " + Table_Name + " set " + key2 + "='"
						+ value2 + "'" + " where " + key1 + "='" + value1[i]
						+ "'";

				Useqlite.OperateSQL(strsql);
			}

			Useqlite.CloseDB();

		} catch (Exception e) {
			e.printStackTrace();
			Useqlite.CloseDB();
		}

	}

	/**
	 * 更新数据
	 * 
	 * @param context
	 * @param key1
	 * @param value1
	 * @param values
	 */
	public void UpdateDataMore(Context context, String key1, String value1,
			ContentValues values) {
		UpdateDataMoreToPhone(context, key1, value1, values);

	}

	private void UpdateDataMoreToPhone(Context context, String key1,
			String value1, ContentValues values) {

		DK_UseSqlLite Useqlite = new DK_UseSqlLite(context);

		try {
			Useqlite.OpenWriteDB(DB_Name, DB_Version, DB_Info);

			// Column-value updates come from values, and rows are picked by key1 equal to value1.
			Useqlite.UpdateDataFromDB(Table_Name, key1, value1, values);

			Useqlite.CloseDB();

		} catch (Exception e) {
			e.printStackTrace();
			Useqlite.CloseDB();
		}

	}

	/**
	 * 删除数据
	 * 
	 * @param context
	 * @param key1
	 * @param value
	 */
	public void DeleteData(Context context, String key1, String[] value) {
		DeleteDataToPhone(context, key1, value);

	}

	private void DeleteDataToPhone(Context context, String key1, String[] value) {

		DK_UseSqlLite Useqlite = new DK_UseSqlLite(context);

		try {
			Useqlite.OpenWriteDB(DB_Name, DB_Version, DB_Info);

			int temp = value.length;
			for (int i = 0; i < temp; i++) {
				// One delete per value within a single open; an exception skips the remaining
				// values.
				Useqlite.DeleteDataFromDB(Table_Name, key1, value[i]);
			}

			Useqlite.CloseDB();

		} catch (Exception e) {
			e.printStackTrace();
			Useqlite.CloseDB();
		}
	}

	/**
	 * 删除数据库
	 * 
	 * @param context
	 */
	public boolean DeleteDB(Context context) {
		return DeleteDBFromPhone(context);

	}

	private boolean DeleteDBFromPhone(Context context) {
		DK_UseSqlLite Useqlite = new DK_UseSqlLite(context);

		// Does no open or close here; the result is whatever the helper reports.
		return Useqlite.DeleteDB(DB_Name);

	}

}
