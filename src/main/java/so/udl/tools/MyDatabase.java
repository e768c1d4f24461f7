/*
 * Keeps articles in one SQLite table and reaches them through a singleton. create_db makes the
 * table. Every other method opens the database, runs one statement or query, and closes it again,
 * all through the shared static db handle. An article is inserted with its summary fields first,
 * and set_detail fills in remark, editor and content later. Reads return rows as maps keyed by
 * column name.
 */
package so.udl.tools;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDatabase {

	public static final String PACKAGE_NAME = "so.udl.guorener";
	public static final String DB_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath() 
			+ "/" + PACKAGE_NAME ; 
	public static final String DB_NAME = "myArticles.db3";
	static SQLiteDatabase db;
	
	static MyDatabase myDatabase = null;
	
	public static MyDatabase getInstance(){
		if(myDatabase == null){
			myDatabase = new MyDatabase();
		}
		return myDatabase;
	}
	
	/**
	 * The other methods expect articletable to exist, so this must run first on a new database. It
	 * does nothing when the table is already there.
	 */
	public void create_db(){
		db = SQLiteDatabase.openOrCreateDatabase(DB_PATH + "/" + DB_NAME, null);
		String create_article_table = "create table if not exists articletable(aid integer primary key,date valchar(20),author valchar(20),title valchar(100),descr valchar(200),pic valchar(200),descr_author valchar(200),img_desc valchar(200),imgdesc_author valchar(200),remark valchar(200),editor valchar(100),content valchar(10000))";
		db.execSQL(create_article_table);
		db.close();
	}
	
	public void opendb(){
		db = SQLiteDatabase.openOrCreateDatabase(DB_PATH + "/" + DB_NAME, null);
	}
	
	public void closedb(){
		db.close();
	}
	
	/**
	 * remark, editor and content start as '0'. That one-character content fails the length test in
	 * getArticles, so the article stays hidden until set_detail stores longer content. A duplicate
	 * aid breaks the primary key, and execSQL throws SQLException.
	 */
	public void article_insert(String aid,String date,String author,String title,String descr,String pic,String descr_author,String img_desc,String imgdesc_author){
		opendb();
		String add_item = "insert into articletable values(?,?,?,?,?,?,?,?,?,'0','0','0')";
		db.execSQL(add_item, new Object[]{aid, date, author, title, descr, pic, descr_author, img_desc, imgdesc_author});
		closedb();
	}
	
	/**
	 * If no row has this aid, nothing changes and no error is raised.
	 */
	public void set_detail(String aid,String remark,String editor,String content){
		opendb();
		ContentValues cv = new ContentValues();
		cv.put("remark", remark);
		cv.put("editor", editor);
		cv.put("content", content);
		String[] args = {aid};
		db.update("articletable", cv, "aid=?", args);
		closedb();
	}
	
	public List<Map<String, Object>> getArticles(){
		opendb();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		// date is text, so rows sort character by character; for example, '10' comes before '9'.
		String selectSQL = "select * from articletable order by date asc";
		Cursor myCursor = db.rawQuery(selectSQL, null);
		while(myCursor.moveToNext()){
			// Indexes follow the create statement: 0 aid through 8 imgdesc_author, then 9 remark,
			// 10 editor and 11 content. content is used only for the test below.
			int aid = myCursor.getInt(0);
			String date = myCursor.getString(1);
			String author = myCursor.getString(2);
			String title = myCursor.getString(3);
			String descr = myCursor.getString(4);
			String pic = myCursor.getString(5);
			String descr_author = myCursor.getString(6);
			String img_desc = myCursor.getString(7);
			String imgdesc_author = myCursor.getString(8);
			String content=myCursor.getString(11);
			map = new HashMap<String, Object>();
			map.put("aid", aid);
			map.put("date", date);
			map.put("author", author);
			map.put("title", title);
			map.put("descr", descr);
			map.put("pic", pic);
			map.put("descr_author", descr_author);
			map.put("img_desc", img_desc);
			map.put("imgdesc_author", imgdesc_author);
			// only articles whose detail content has been stored
			if(content!=null && content.length()>10){
				list.add(map);
			}
		}
		myCursor.close();
		closedb();
		return list;
	}
	
	/**
	 * Lists every row, including summary-only rows, as its aid plus hasContent. hasContent uses
	 * the same more-than-ten-characters test as getArticles.
	 */
	public List<Map<String, Object>> getIdArticles(){
		opendb();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		String selectSQL = "select * from articletable";
		Cursor myCursor = db.rawQuery(selectSQL, null);
		while(myCursor.moveToNext()){
			int aid = myCursor.getInt(0);
			String content=myCursor.getString(11);
			boolean hasContent=false;
			if(content!=null && content.length()>10){
				hasContent=true;
			}
			map = new HashMap<String, Object>();
			map.put("aid", aid);
			map.put("hasContent", hasContent);
			list.add(map);
		}
		myCursor.close();
		closedb();
		return list;
	}
	
	/**
	 * aid is the primary key, so at most one row matches, and the map is empty if none does. The
	 * map's aid is the string passed in, not an Integer.
	 */
	public Map<String, Object> getDetailByAid(String aid){
		opendb();
		Map<String, Object> map = new HashMap<String, Object>();
		String selectSQL = "select * from articletable where aid=?" ;
		Cursor myCursor=db.rawQuery(selectSQL, new String[]{aid});
		while(myCursor.moveToNext()){
			String date = myCursor.getString(1);
			String author = myCursor.getString(2);
			String title = myCursor.getString(3);
			String descr = myCursor.getString(4);
			String pic = myCursor.getString(5);
			String descr_author = myCursor.getString(6);
			String img_desc = myCursor.getString(7);
			String imgdesc_author = myCursor.getString(8);
			String remark = myCursor.getString(9);
			String editor = myCursor.getString(10);
			String content=myCursor.getString(11);
			map.put("aid", aid);
			map.put("date", date);
			map.put("author", author);
			map.put("title", title);
			map.put("descr", descr);
			map.put("pic", pic);
			map.put("descr_author", descr_author);
			map.put("img_desc", img_desc);
			map.put("imgdesc_author", imgdesc_author);
			map.put("remark", remark);
			map.put("editor", editor);
			map.put("content", content);
		}
		myCursor.close();
		closedb();
		return map;
	}

}
