/*
 * Stores per-file upload progress in the SQLite table uploadlog, opened through DBHelper, and
 * rebuilds FileInfo objects from its rows. save flattens a FileInfo's package list and its
 * per-package validity list into two ';'-joined strings in one row. getUploadPackage and
 * getUploadfile split those strings again and pair the entries by index. The finish flag is stored
 * inverted, "0" for finished and "1" for unfinished, and save and getUploadPackage share that
 * mapping. saveList inserts a batch one row at a time, and delete removes rows by absolute path.
 */
package cn.nornemex.msa.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.nornemex.msa.util.FileInfo;
import cn.nornemex.msa.util.GlobalUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传文件信息的数据库同步
 */
public class UploadFileDB {
	/**
	 * Created once per instance; every method gets its database from this helper.
	 */
	private DBHelper dbOpenHelper;
	
	public UploadFileDB(Context context) {
		dbOpenHelper = new DBHelper(context);
	}

	/**
	 * 保存上传文件的信息
	 * @param uploadFile 包含上传文件信息的实体
	 */
	public void save(FileInfo uploadFile) {
		try{
			// A row is written only when there is at least one package, so a null or empty list
			// inserts nothing. getPackagevalid must hold at least as many entries as
			// getPackagelist, because both are read with the same index.
			if(uploadFile.getPackagelist() != null
					&& uploadFile.getPackagelist().size() > 0){
				SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
				String tmpStr = "";
				String tmpValid = "";
				for(int i = 0;i<uploadFile.getPackagelist().size();i++){
					// Each package's bytes become a String in the platform default charset,
					// followed by ';'. For example, packages "ab" and "cd" with validity 1 and 0
					// build "ab;cd;" and "1;0;" before trimming.
					tmpStr += new String(uploadFile.getPackagelist().get(i))+";";
					tmpValid += uploadFile.getPackagevalid().get(i).toString()+";";
				}
				
				// The list is not empty here, so there is always a trailing ';' to cut, which
				// turns "ab;cd;" into "ab;cd".
				tmpStr = tmpStr.substring(0, tmpStr.length()-1);
				tmpValid = tmpValid.substring(0, tmpValid.length()-1);
				// Every value is bound as a string. A finished file is stored as "0" and an
				// unfinished one as "1".
				db.execSQL("insert into uploadlog(filename,filepath"
						+ " ,filesuffix ,filesize,packagetotal,transportnum ,packagelist,packagevalid,filefinish)" +
								" values(?,?,?,?,?,?,?,?,?)", 
						new String[]{ uploadFile.getFilename(),
						 uploadFile.getFilepath(), uploadFile.getFilesuffix(),uploadFile.getFilesize()+"",
						 uploadFile.getPackagetotal()+"", uploadFile.getTransportnum()+"",
						 tmpStr, tmpValid, uploadFile.isFilefinish()?"0":"1"});
			}		
		}catch(SQLException e){
			// SQL errors are printed and swallowed, so the caller cannot tell whether the row was
			// saved.
			e.printStackTrace();
		}
	}

	/**
	 * 删除上传文件的信息
	 * @param uploadFile 上传的文件
	 */
	public void delete(File uploadFile) {
		// Only rows whose filepath equals this file's absolute path are removed.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("delete from uploadlog where filepath=?", 
				new String[]{uploadFile.getAbsolutePath()} );		
	}

	/**
	 * 按完成状态获取上传文件的分包信息
	 * @param isfinish 是否已完成
	 */
	public List<FileInfo> getUploadPackage(boolean isfinish) {
		// Returns the rows whose stored flag matches isfinish under the same inverted mapping that
		// save uses. The database is closed in finally after the query.
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();	
		List<FileInfo> list = null;
		try
		{
			String finishtype = isfinish?"0":"1";
			list = new ArrayList<FileInfo>();
			Cursor cursor = db.rawQuery("select * from uploadlog where filefinish = ?", 
					new String[]{finishtype});
			while(cursor.moveToNext())
			{
				FileInfo fi = new FileInfo();
				String strname = cursor.getString(cursor.getColumnIndex("filename"));
				String strpath = cursor.getString(cursor.getColumnIndex("filepath"));
				String strsubffix = cursor.getString(cursor.getColumnIndex("filesuffix"));
				Integer strsize = cursor.getInt(cursor.getColumnIndex("filesize"));
				
				Integer inttotal = cursor.getInt(cursor.getColumnIndex("packagetotal"));
				Integer inttrans = cursor.getInt(cursor.getColumnIndex("transportnum"));
				String packagelist = cursor.getString(cursor.getColumnIndex("packagelist"));
				String validlist = cursor.getString(cursor.getColumnIndex("packagevalid"));
				
				// The flag comes from the argument, not from the row, which is consistent because
				// the query filtered on it.
				fi.setFilefinish(isfinish);
				fi.setFilename(strname);
				fi.setFilepath(strpath);
				fi.setFilesuffix(strsubffix);
				fi.setFilesize(strsize.intValue());
				fi.setTransportnum(inttrans);
				fi.setPackagetotal(inttotal);
				
				String[] strPackList = packagelist.split(";");
				String[] strValidList = validlist.split(";");
				
				List<byte[]> bt = new ArrayList<byte[]>();
				ArrayList<Integer> validList = new ArrayList<Integer>();
				// Packages and validity values are paired by position. Every validity entry must
				// parse as an int, and there must be at least as many as packages.
				for(int i = 0;i<strPackList.length;i++)
				{
					bt.add(strPackList[i].getBytes());
					validList.add(Integer.parseInt(strValidList[i]));
				}
				fi.setPackagelist(bt);
				fi.setPackagevalid(validList);
				
				list.add(fi);
			}
			cursor.close();
		}
		catch(NumberFormatException e)
		{
			// Only parse failures are caught. Rows added before the failing row stay in the
			// returned list.
			GlobalUtil.Log("----上传文件信息查询出错-----", e.getMessage());
		}
		finally {
			db.close();
		}	
		return list;
	}
	/**
	 * 按查询参数获取上传文件的分包信息
	 * @param strs 完成状态查询参数
	 */
	public List<FileInfo> getUploadfile(String[] strs) {
		// strs is bound as the query's only argument, so it must hold exactly one value compared
		// against filefinish ("0" finished, "1" unfinished per save).
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();	
		List<FileInfo> list = null;
		try
		{
			list = new ArrayList<FileInfo>();
			Cursor cursor = db.rawQuery("select * from uploadlog where filefinish = ?", 
					strs);
			while(cursor.moveToNext())
			{
				FileInfo fi = new FileInfo();
				String strname = cursor.getString(cursor.getColumnIndex("filename"));
				String strpath = cursor.getString(cursor.getColumnIndex("filepath"));
				String strsubffix = cursor.getString(cursor.getColumnIndex("filesuffix"));
				Integer strsize = cursor.getInt(cursor.getColumnIndex("filesize"));
				
				Integer inttotal = cursor.getInt(cursor.getColumnIndex("packagetotal"));
				Integer inttrans = cursor.getInt(cursor.getColumnIndex("transportnum"));
				String packagelist = cursor.getString(cursor.getColumnIndex("packagelist"));
				String validlist = cursor.getString(cursor.getColumnIndex("packagevalid"));
				
				// Every returned FileInfo is marked unfinished, whatever value strs selected.
				fi.setFilefinish(false);
				fi.setFilename(strname);
				fi.setFilepath(strpath);
				fi.setFilesuffix(strsubffix);
				fi.setFilesize(strsize.intValue());
				fi.setTransportnum(inttrans);
				fi.setPackagetotal(inttotal);
				
				String[] strPackList = packagelist.split(";");
				String[] strValidList = validlist.split(";");
				
				List<byte[]> bt = new ArrayList<byte[]>();
				ArrayList<Integer> validList = new ArrayList<Integer>();
				for(int i = 0;i<strPackList.length;i++)
				{
					bt.add(strPackList[i].getBytes());
					validList.add(Integer.parseInt(strValidList[i]));
				}
				fi.setPackagelist(bt);
				fi.setPackagevalid(validList);
				
				list.add(fi);
			}
			cursor.close();
		}
		catch(NumberFormatException e)
		{
			GlobalUtil.Log("----上传文件信息查询出错-----", e.getMessage());
		}
		finally {
			db.close();
		}	
		return list;
	}
	/**
	 * 批量保存上传文件的信息
	 * @param list 上传文件信息实体列表
	 */
	public void saveList(List<FileInfo> list){
		// A null or empty list does nothing. Each entry goes through save on its own, so an entry
		// with no packages is skipped without affecting the others.
		if(list!=null&&list.size()>0){
			for(int i=0;i<list.size();i++){
				FileInfo entity=list.get(i);
				this.save(entity);
			}
		}
	}

}
