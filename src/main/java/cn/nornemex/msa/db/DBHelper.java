/*
 * Creates and seeds the local SQLite database named msa, and wraps common reads and writes on it.
 * On first creation, SQLiteOpenHelper calls onCreate. onCreate builds every table, then fills
 * quickfunc from the navigation list, systemsetting with one row, and department from the
 * department.txt asset. The query, insert, update and delete wrappers use the db field when it is
 * set. Otherwise they use the helper's own readable or writable connection. Cursors returned here
 * must be closed by the caller.
 */
package cn.nornemex.msa.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Recorded in the database after onCreate. A higher value on a later open makes
	 * SQLiteOpenHelper call onUpgrade instead of onCreate.
	 */
	static final int DBVersion = 1;
	static final String DB_NAME = "msa";
	/**
	 * Nothing in this class assigns db. While it is null, the wrappers that test it fall through
	 * to getReadableDatabase() or getWritableDatabase().
	 */
	SQLiteDatabase db;
	/**
	 * Kept so initData can open the department.txt asset during creation.
	 */
	Context _context = null;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DBVersion);
		_context = context;
	}

	private DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		_context = context;
	}

	/**
	 * SQLiteOpenHelper runs this inside its creation transaction, so tables and seed rows commit
	 * together. If anything throws here, creation is rolled back and attempted again on the next
	 * open.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		initDatabase(db);
	}
	
	/**
	 * 执行SQL语句
	 * @param sql 要执行的SQL语句
	 */
	public void execSQL(String sql) {
		// Runs one statement with no bind arguments and no result on the writable connection. SQL
		// errors reach the caller as exceptions.
		this.getWritableDatabase().execSQL(sql);
	}

	/**
	 * Works only on the database handed in by onCreate, because calling getWritableDatabase() here
	 * would re-enter the helper while it is still opening. SQLite does not enforce varchar
	 * lengths, so remark and the other text columns accept longer values than declared.
	 */
	private void initDatabase(SQLiteDatabase db) {
		// 快捷功能表
		db.execSQL("create table quickfunc("
				+ "qfid integer primary key autoincrement,"
				+ "id integer ,"
				+ "pid integer,"
				+ "title    varchar(50),"
				+ "img integer,"
				+ "isEnabled integer," 
				+ "url varchar(500),"
				+ "qftype integer," // 快捷方式类型0:导航;1:我的联系人;2:学习园地;3:配置中心
				+ "clickcount integer" 
				+ ")");
		
		// 证法取证
		db.execSQL("create table zfqz("
				+ "zid integer primary key autoincrement,"
				+ "uuid varchar(100),"
				+ "djh varchar(100),"
				+ "phone varchar(100),"
				+ "cn varchar(200),"
				+ "en varchar(200),"
				+ "zxh varchar(50),"
				+ "createdt    date," 
				+ "orgid     int,"// 上传单位
				+ "orgname     varchar(50)," 
				+ "zftype   integer,"// 证件类型
				+ "zftypename     varchar(50)," 
				+ "fileupstate   integer,"// 附件上传状态，0：正常，1：上传失败，2：已上传
				+ "formupstate   integer,"// 表单上传状态，0：正常，1：上传失败，2：已上传
				+ "remark varchar(5000000)" // 备注信息
				+ ")");
		
		// 证法取证文件上传附件表
		db.execSQL("create table zfqzfile("
				+ "fid integer primary key autoincrement,"
				+ "uuid varchar(100),"//文件uuid
				+ "formuuid varchar(100),"//表单uuid
				+ "zid     int,"// 取证ID
				+ "fpath varchar(200)," 
				+ "fprepath varchar(200)," 
				+ "fname varchar(200)," 
				+ "fext varchar(50)," 
				+ "createdt    date," 
				+ "fileupstate   integer"// 附件上传状态，0：正常，1：上传失败，2：已上传
				+ ")");
		
		// 我的地址簿
		db.execSQL("create table myaddress("
				+ "id integer primary key autoincrement," 
				+ "oid integer," // 导航树结点的id值
				+ "parentid integer,"// 导航树结点的父id值
				+ "oname    varchar(50)," // 导航树结点的文字名称值
				+ "orgname    varchar(50)," 
				+ "priority int," 
				+ "title varchar(50)," // 单位下人员的文字名称值
				+ "email varchar(50),"
				+ "phone varchar(50)," 
				+ "mobile varchar(50)," 
				+ "othermobile varchar(50)," 
				+ "company varchar(255)," 
				+ "faxnumber varchar(50)," 
				+ "address varchar(255)," 
				+ "otherphone varchar(50)," 
				+ "bp varchar(50)," 
				+ "userid integer,"
				+ "isdelete integer,"
				+ "unit varchar(50),"//单位名称
				+ "dept varchar(50),"//部门名称
				+ "duty varchar(50),"//职务
				+ "departid varchar(50),"//部门id
				+ "iscollect integer,"//是否是收藏0:不是;1:是
				+ "sortkey     varchar(10)"//通讯录中拼音（首字母）
				+ ")"
				);
		
		// 我的通讯录
		db.execSQL("create table contracts("
				+ "id integer primary key autoincrement," 
				+ "oid integer," // 导航树结点的id值
				+ "parentid integer,"// 导航树结点的父id值
				+ "category varchar(50)," // 手机:M;bp机:BP;传真:F;电话:P;嵌入式电话:OP;Email:E;Memo:C; 为空:全部
				+ "oname    varchar(50)," // 导航树结点的文字名称值
				+ "orgname    varchar(50)," 
				+ "priority int," 
				+ "title varchar(50)," // 单位下人员的文字名称值
				+ "email varchar(50),"
				+ "phone varchar(50)," 
				+ "mobile varchar(50)," 
				+ "othermobile varchar(50)," 
				+ "company varchar(255)," 
				+ "faxnumber varchar(50)," 
				+ "address varchar(255)," 
				+ "otherphone varchar(50)," 
				+ "description varchar(255)," // 说明
				+ "bp varchar(50)," 
				+ "userid integer,"
				+ "isdelete integer,"
				+ "unit varchar(50),"//单位名称
				+ "dept varchar(50),"//部门名称
				+ "duty varchar(50),"//职务
				+ "departid varchar(50)"//部门id
				+ ")"
				);
		
		// 树形结构表
		db.execSQL("create table orginfo("
				+ "id integer primary key autoincrement,"
				+ "oid integer ," // 导航树结点的id值
				+ "parentid integer,"// 导航树结点的父id值
				+ "oname    varchar(50)," // 导航树结点的文字名称值
				+ "priority integer" // 优先级，即排序类型
				+ ")");
		
		// 部门表
		db.execSQL("create table department("
				+ "dmid integer primary key autoincrement,"
				+ "id integer ,"// 部门id值
				+ "name varchar(100)," // 部门名称值
				+ "description    varchar(200)," // 部门描述值
				+ "chief varchar(50)," // 部门领导id值
				+ "parentid integer,"// 父部门id值
				+ "level    integer," // 部门层级
				+ "deptno   integer," // 排序id值			
				+ "priority integer" // 优先级，即排序类型
				+ ")");
		
		// 登录用户信息表
		db.execSQL("create table userinfo("
				+ "id integer primary key autoincrement,"
				+ "user_id integer ,"// 用户id
				+ "user_name varchar(100)," // 用户名称值
				+ "user_pwd    varchar(100)," // 用户密码
				+ "user_name_display varchar(100)," // 用户显示名称
				+ "department integer,"// 用户所属部门id
				+ "orgname varchar(100)," // 用户所属单位
				+ "imsi    varchar(50)," // 用户IMSI信息
				+ "policeno   varchar(50)," // 警号
				+ "position varchar(100)," // 职务
				+ "user_mobile    varchar(50)," // 手机号码	
				+ "iscol   integer," // 是否收藏过	
				+ "gender  integer" // 用户性别
				+ ")");
		// 系统设置表
		db.execSQL("create table systemsetting("
				+ "id integer primary key autoincrement,"
				+ "username varchar(100)," 
				+ "telnum varchar(20)," 
				+ "password varchar(100)" 
				+ ")");
		
		// 通讯录中组列表
		db.execSQL("create table usergroup("
				+ "id integer primary key autoincrement,"              
				+ "groupname varchar(100)," 
				+ "remark varchar(100)," 
				+ "sortkey     varchar(10)" 
				+ ")");
		
		// 通讯录中组关联用户列表
		db.execSQL("create table usergrouplink("
				+ "id integer primary key autoincrement,"              
				+ "groupid varchar(100)," 
				+ "userid varchar(100)" 
				+ ")");
		
		// 新闻表
		db.execSQL("create table news("
				+ "id integer primary key autoincrement,"              
				+ "newsid varchar(100)," 
				+ "newstype varchar(100)" 
				+ ")");
		
		// Seeding must come after the table creation above, because its inserts need quickfunc,
		// systemsetting and department to exist.
		initData(db);
	}

	public void initData(SQLiteDatabase db) {
		// 添加导航数据、
		List<NavigationListItem> nls = new NavigationList().getNavigationList();
		// Only the second level is stored. Each top-level item is read just for its children and
		// is not inserted itself, and an item whose child list is null or empty adds no rows.
		for (NavigationListItem navItem : nls) {
			List<NavigationListItem> tmplist = navItem.getItems();
			if (tmplist != null && tmplist.size() > 0) {
				for (NavigationListItem nli : tmplist) {
					ContentValues values = new ContentValues();
					values.put("id", nli.getId());
					values.put("pid", nli.getPid());
					values.put("title", nli.getTitle());
					values.put("img", nli.getImg());
					// SQLite has no boolean type, so the flag is stored as 1 for true and 0 for
					// false.
					values.put("isEnabled", nli.isEnabled() ? 1 : 0);
					values.put("url",nli.getUrl());
					// Every seeded shortcut starts with type 0 and a zero click count.
					values.put("qftype",0);
					values.put("clickcount",0);
					db.insert("quickfunc", null, values);// 增加快捷方式表记录
				}
			}
		}

		// One settings row is seeded. username is not put, so that column starts as NULL.
		ContentValues vals = new ContentValues();
		vals.put("telnum", "13800000000");
		vals.put("password", "123456");
		db.insert("systemsetting", null, vals);// 增加系统设置表记录
	
		String[][] ss = { { "48", "0", "长江海事局" }, { "49", "0", "武汉海事局" },
				{ "50", "0", "培训中心" }, { "51", "0", "信息中心" },
				{ "52", "49", "局机关" }, { "53", "49", "沌口海事处" },
				{ "54", "49", "港区海事处" }, { "55", "49", "金口海事处" },
				{ "56", "49", "青山海事处" }, { "57", "49", "咸宁海事处" },
				{ "58", "49", "新滩海事处" }, { "59", "49", "信息中心" },
				{ "60", "49", "阳逻海事处" } };
		
		//增加部门表记录，从txt文件读取
		String department = "";
		try {
			InputStream is = _context.getAssets().open("department.txt");         
			// available() is taken as the whole asset length, and a single read() fills the
			// buffer. This relies on the asset stream reporting its full size and delivering it in
			// one read.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();            
			// Decoded as GB2312, so the asset must be saved in that encoding for the Chinese names
			// to come out intact.
			department = new String(buffer,"GB2312");
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		// Records are separated by '|' and fields by ','. Each record needs at least eight fields
		// in the order id, name, description, chief, parentid, level, deptno, priority. For
		// example, "3,Office,,7,1,2,10,1" gives id 3, an empty description, parentid 1 and level
		// 2. A comma inside a name shifts every later field. split drops trailing empty strings,
		// so a record ending in an empty field has fewer than eight parts.
		String[] dept = department.split("\\|");
		for(int i=0;i<dept.length;i++){
			String[] temparr = dept[i].split(",");
			ContentValues values = new ContentValues();
			// The fields go in as text, and SQLite's integer affinity stores numeric text such as
			// "3" in integer columns as integers.
			values.put("id", temparr[0]);
			values.put("name", temparr[1]);
			values.put("description",temparr[2]);
			values.put("chief",temparr[3]);
			values.put("parentid",temparr[4]);
			values.put("level",temparr[5]);
			values.put("deptno",temparr[6]);
			values.put("priority",temparr[7]);
			db.insert("department", null, values);
		}
	}

	public Cursor getList(String sql) {
		// Runs caller-built SQL with no bind arguments, so any values must already be written
		// literally into the string.
		return this.getReadableDatabase().rawQuery(sql, null);
	}
	
	@Override
	public void close(){
		// Obtains the writable connection through the helper, opening it first if needed, and
		// closes it.
		this.getWritableDatabase().close();
	}

	/**
	 * Empty, so an upgrade only records the new version and leaves every table and row as it was.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public Cursor query(String tablename) {
		Cursor cursor = null;
		try {
			// Any failure, such as an unknown table name, is swallowed and yields null, so callers
			// must check for null before using the cursor.
			cursor = this.getReadableDatabase().query(tablename, null, null, null, null, null, null);
		} catch (Exception e) {
		}
	
		return cursor;
	}
	
	public Cursor querytable(String tablename) {
		Cursor cursor = null;
		try {
			// Both branches issue the same full-table query on the readable connection. The result
			// therefore matches query(String), including null on any exception.
			if (db == null) {
				cursor = this.getReadableDatabase().query(tablename, null, null, null, null, null, null);
			} else {
				cursor = this.getReadableDatabase().query(tablename, null, null, null, null, null, null);
			}
		} catch (Exception e) {
		}		
		return cursor;
	}
	
	/**
	 * 查找记录
	 * @param tablename
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @return cursor :结果集
	 */
	public Cursor query(String tablename,String[] columns, String selection,String[] selectionArgs, 
			String groupBy, String having, String orderBy){
		Cursor cursor = null;
		// Unlike query(String), exceptions here reach the caller. With db unset, the writable
		// connection is used even though this only reads.
		if (db != null) {
			cursor = db.query(tablename, columns, selection, selectionArgs, groupBy, having, orderBy);
		} else {
			cursor = this.getWritableDatabase().query(tablename, columns, selection, selectionArgs, groupBy, having, orderBy);			
		}		
		return cursor;		
	}
	
	public Cursor rawQuery(String sql){
		Cursor cursor = null;
		// Behaves like getList, but is routed through db when it is set and otherwise through the
		// writable connection.
		if (db != null) {
			cursor = db.rawQuery(sql, null);
		} else {
			cursor = this.getWritableDatabase().rawQuery(sql, null);			
		}	
		return cursor;
	}

	/**
	 * 插入记录
	 * @param tablename
	 * @param nullColumnHack
	 * @param values
	 * @return long 记录行ID
	 */
	public long insert(String tablename, String nullColumnHack, ContentValues values) {
		long result = 0;
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails. Either branch
		// replaces the initial 0.
		if (db != null) {
			result = db.insert(tablename, nullColumnHack, values);
		} else {
			result = this.getWritableDatabase().insert(tablename, nullColumnHack, values);
		}
		return result;
	}

	/**
	 *更新记录
	 * @param tablename
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return result 受影响的行数
	 */
	public int update(String tablename, ContentValues values, String whereClause, String [] whereArgs) {
		int result = 0;
		// Errors are caught and give 0 only when db is set. Through the helper's own connection
		// they propagate to the caller.
		if (db != null) {
			try {
				result = db.update(tablename, values, whereClause, whereArgs);				
			} catch (Exception e) {
				 e.printStackTrace();				
			}			
		} else {
			result = this.getWritableDatabase().update(tablename, values, whereClause, whereArgs);
		}
		return result;
	}
	
	/**
	 * 删除记录
	 * @param tablename
	 * @param whereClause
	 * @param whereArgs
	 */
	public void delete(String tablename, String whereClause, String [] whereArgs) {
		// A null whereClause deletes every row. The count of deleted rows is discarded.
		if (db != null) {
			db.delete(tablename, whereClause, whereArgs);				
		} else {
			this.getWritableDatabase().delete(tablename, whereClause, whereArgs);
		}
	}
	
	/**
	 * 快速删除表记录
	 * @param tablename:表名
	 */
	public void delete(String tablename){
		// Passes no where clause, so every row is removed while the table and its schema stay.
		if (db != null) {
			db.delete(tablename, null, null);				
		} else {
			this.getWritableDatabase().delete(tablename, null, null);
		}
	}
	
}
