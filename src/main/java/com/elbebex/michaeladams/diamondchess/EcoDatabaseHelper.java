package com.elbebex.michaeladams.diamondchess;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Same copy-from-assets scheme as the opening book, for the ECO database.
 */
public class EcoDatabaseHelper extends SQLiteOpenHelper {
 
	//The Android's default system path of your application database.
	public static final String DATABASE_PATH = "/data/data/com.elbebex.michaeladams.diamondchess/databases/";
 
    private static final String DATABASE_NAME = "testecodatabase10.db.sqlite";
    
    public static final int DATABASE_VERSION = 1;

    private SQLiteDatabase myDataBase;
 
    private final Context myContext;
    
/**
     * Constructor
     * Takes and keeps a reference of the passed context in order to 
     * access to the application assets and resources.
     * @param context
     */
    
    public EcoDatabaseHelper(Context context) {     
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.myContext = context;
    }
 
	/**
     * Creates a empty database on the system and rewrites it 
     * with your own database.    
     * */

public void createDatabase() throws IOException{
    // Existence of the file alone decides whether the copy is skipped.
    boolean dbExist = checkDataBase();     
	if(dbExist){
	  //do nothing - database already exist
	    return;
	}else{
     // By calling this method and empty database will be created into the default system path
     // of your application so we are gonna be able to overwrite that database with our database.
        this.getReadableDatabase();
 
     try {
        // Closes the helper's handle on the freshly created empty file before overwriting it.
        close();
        copyDataBase();
     } catch (IOException e) {
        throw new Error("Error copying database");
     }
	}
}
/**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */

private boolean checkDataBase(){   
boolean checkDB = false;   
try{
	  String myPath = DATABASE_PATH + DATABASE_NAME;
	  checkDB = new File(myPath).exists();
	  return checkDB;      
	  }catch(SQLiteException e){
	  //database does't exist yet.   
	  }
	return checkDB;
    
 }
 
/**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream.
     * */

private void copyDataBase() throws IOException{    
    //Open your local db as the input stream
    // Both streams are closed however the copy ends, and a half-written file is removed, so the
    // next createDatabase copies it again.
    try (OutputStream myOutput = new FileOutputStream(DATABASE_PATH + DATABASE_NAME);
         InputStream myInput = myContext.getAssets().open(DATABASE_NAME)) {
    // transfer bytes from the input file to the output file
    byte[] buffer = new byte[1024];
    int length;
    while ((length = myInput.read(buffer))>0){
    	myOutput.write(buffer, 0, length);    
    }
    myOutput.flush();
    } catch (IOException e) {
        db_delete();
        throw e;
    }
    

 }
public void db_delete()
{
    File file = new File(DATABASE_PATH + DATABASE_NAME);
    if(file.exists()) {
        file.delete();
        System.out.println("delete database file.");
    }
}

public void openDatabase() throws SQLException{    
     //Open the database
    
    String myPath = DATABASE_PATH + DATABASE_NAME;
    myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

}

public synchronized void closeDataBase() throws SQLException {    
        if(myDataBase != null)
            myDataBase.close();
        super.close();
}


@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Deletes the file only. createDatabase then recopies it because the file is missing.
    if (newVersion > oldVersion) {
	Log.v("Database Upgrade", "Database version higher than old.");
	db_delete();
    }
    
}



/**
 * The result depends on state. It returns "none" when the database isn't open, and "" when there
 * are no rows or on SQLException. Otherwise it returns columns 1 and 2 of the last row, joined by
 * a space. m is appended to the table name "ECO", so it must form an existing table name.
 */
public String fetchEco(String m)
{
    String eco="";
    if (myDataBase == null)
	return "none";
try { 
    
    String str=("MOVE"+m).substring(0, 6);
    String sql = "SELECT * FROM ECO"+m;
    
    Cursor cursor = myDataBase.rawQuery(sql, null); 
    if (cursor==null) {
	return "";
    }
    
    if (cursor.getCount() == 0) {
	cursor.close();
	return "";
    }
    
    cursor.moveToFirst();
    // eco is overwritten on each row, so the last row wins.
    do {
	String x=cursor.getString(0);
	eco=cursor.getString(1)+" "+cursor.getString(2);
    } while(cursor.moveToNext());
    cursor.close();
    
} catch (SQLException sqle) { 
    }
    return eco;
}

@Override
public void onCreate(SQLiteDatabase db) {
}
}
