/*
 * Opens one SQLite database file through Android's SQLiteOpenHelper and keeps the open handle in a
 * field that dropTableSQL and execSQL run statements on. A static method copies that file byte by
 * byte to external storage.
 */
package it.tallenex.aslib.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 
 * Helper per Database SQLITE
 *
 */

public class SQLiteHelper extends SQLiteOpenHelper {


	private static final int DATABASE_VERSION = 1;

	
	public static final String DATABASE_NAME="commments.db";
	

	private SQLiteDatabase _database;
	
	public SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Opening here sets the handle before any statement method runs; without it _database
		// would stay null until someone opened the database.
		getWritableDatabase();
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		 // Runs only when the file is first created; it creates no tables, so callers add them
		 // through execSQL.
		 _database = database;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	public SQLiteDatabase getDatabase(){
		return _database;
	}

	
	public void dropTableSQL(String table){
		_database.execSQL("DROP TABLE IF EXISTS "+table);
	}
	
	public void execSQL(String sql){
		_database.execSQL(sql);
	}
	

	@Override
	public SQLiteDatabase getWritableDatabase() {
		_database=super.getWritableDatabase();
		
		return _database;
	}
	
	public static void copyDataBase(Context context,String databasename) throws IOException
	{
	String dbPath = context.getDatabasePath(databasename).toString();
	File nextFile=new File(dbPath);
	//abrir la bd como entrada
	FileInputStream inputStream=new FileInputStream(nextFile);
	         
	//nombre de la bd que se va a crear
	String outFileName = Environment.getExternalStorageDirectory()+ "/"+databasename;
	         
	//abrir la bd vacia como salida
	OutputStream outputStream=new FileOutputStream(outFileName);
	         
	//transferir bytes entre entrada y salida
	byte[] buffer= new byte[1024];
	         
	int length;
	         
	// read returns -1 at end of stream, which ends the loop; each pass writes only the bytes just
	// read.
	while((length=inputStream.read(buffer))>0)
	{
	outputStream.write(buffer,0,length);
	}
	         
	//cerrar streams
	outputStream.flush();
	outputStream.close();
	inputStream.close();
	}
}
