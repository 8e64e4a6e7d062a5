/*
 * Stores and reads statistics records in one local table, described here by its database name,
 * column list, create text and version. Each static method builds a fresh Brasaria_Statistics_DB
 * from these same definitions and passes it the given Context. Records are added with a flag, read
 * back by flag, have their flag rewritten by id, are deleted by id, or the whole database is
 * removed. The only shared state is mContext, which every call overwrites before using it.
 */
package brasaria.android.statistics;

import android.content.ContentValues;
import android.content.Context;

public class Brasaria_StatisticsDb_Option {
	
	private static  Context mContext;
	
	public static final String SstatisticsInfo_DB_Name="Statistics_Info_v1.db";
	
	public static final String SstatisticsInfo_DB_Table="Statistics_Info_Table";
	
	public static final int SstatisticsInfo_DB_Version=1;
	
	/**
	 * Order matters: index 0 (DK_ID) is the key for updates and deletes, and the last index
	 * (INFOFLAG) is the column that queries filter on and updates rewrite, so a column appended
	 * after INFOFLAG would take over that role.
	 */
	public static final String[] SstatisticsInfo_DB_Field = {"DK_ID", "INFOID","INFOKEY","INFOVAL", "INFOFLAG"};
	
	/**
	 * Pairs a table name with its column definition text; since DK_ID autoincrements, inserts
	 * leave it out.
	 */
	public static final String[][] SstatisticsInfo_DB_Info ={{"Statistics_Info_Table", "DK_ID integer primary key autoincrement,INFOID text,INFOKEY text,INFOVAL text,INFOFLAG text"}
															
	};
	
	public static void addStatisticsInfo(String infoid,String infokey,String infoval,String infoflag,
			Context context){
		mContext=context;
		Brasaria_Statistics_DB AddDb_Right= new Brasaria_Statistics_DB(SstatisticsInfo_DB_Name, SstatisticsInfo_DB_Table, SstatisticsInfo_DB_Field, SstatisticsInfo_DB_Info, SstatisticsInfo_DB_Version);
		ContentValues values=new ContentValues();
		// Index 0 is skipped so the database assigns DK_ID.
		values.put(SstatisticsInfo_DB_Field[1], infoid);
		values.put(SstatisticsInfo_DB_Field[2], infokey);
		values.put(SstatisticsInfo_DB_Field[3], infoval);
		values.put(SstatisticsInfo_DB_Field[4], infoflag);
		AddDb_Right.AddData(mContext, values);
	}

	public static String[][] queryStatisticsInfo(Context context,String infoflag){
		mContext=context;
		Brasaria_Statistics_DB Query_Right=new Brasaria_Statistics_DB(SstatisticsInfo_DB_Name, SstatisticsInfo_DB_Table, SstatisticsInfo_DB_Field, SstatisticsInfo_DB_Info,SstatisticsInfo_DB_Version);
		// Yields null rather than an empty array when no row's flag matches.
		return  Query_Right.GetData(mContext,infoflag);
	}
	

	public static void updataStatisticsInfoMore(Context context,String[] dm,String flag){
		mContext=context;
		Brasaria_Statistics_DB Query_Right=new Brasaria_Statistics_DB(SstatisticsInfo_DB_Name, SstatisticsInfo_DB_Table, SstatisticsInfo_DB_Field, SstatisticsInfo_DB_Info,SstatisticsInfo_DB_Version);
		// Sets INFOFLAG to flag on each row whose DK_ID is in dm; for example, dm {"3","5"} with
		// flag "1" runs two updates.
		Query_Right.UpdateDataMore(mContext,SstatisticsInfo_DB_Field[0],dm,SstatisticsInfo_DB_Field[SstatisticsInfo_DB_Field.length-1],flag);
	}
	
	public static void deleteStatisticsInfoMore(Context context,String[] strIDs) {
		mContext=context;
		Brasaria_Statistics_DB Del_DataTB = new Brasaria_Statistics_DB(SstatisticsInfo_DB_Name, SstatisticsInfo_DB_Table,
				SstatisticsInfo_DB_Field, SstatisticsInfo_DB_Info, SstatisticsInfo_DB_Version);
		Del_DataTB.DeleteData(mContext,SstatisticsInfo_DB_Field[0], strIDs);
	}
	
	public static boolean deleteStatisticsInfo(Context context) {
		mContext=context;
		Brasaria_Statistics_DB Del_DataTB = new Brasaria_Statistics_DB(SstatisticsInfo_DB_Name, SstatisticsInfo_DB_Table,
				SstatisticsInfo_DB_Field, SstatisticsInfo_DB_Info, SstatisticsInfo_DB_Version);
		// Removes the whole database, not just this table's rows.
		return Del_DataTB.DeleteDB(mContext);
	}
}
