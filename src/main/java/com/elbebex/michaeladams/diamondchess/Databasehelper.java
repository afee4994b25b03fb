package com.elbebex.michaeladams.diamondchess;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.ArrayList;

/**
 * Copies the prebuilt opening book from assets into the app's databases folder and fills the moves
 * view from it. Each row of the view takes five text cells.
 */
public class Databasehelper extends SQLiteOpenHelper {
 
	//The Android's default system path of your application database.
	public static final String DATABASE_PATH = "/data/data/com.elbebex.michaeladams.diamondchess/databases/";
 
    private static final String DATABASE_NAME = "iosopeningbook21.db";
    
    public static final int DATABASE_VERSION = 1;
    
    public CustomList movesView = null;
    ArrayList<AMoveClass> moves_array = new ArrayList<AMoveClass>();

    private SQLiteDatabase myDataBase;
 
    private final Context myContext;
    
    Connection connection=null;
/**
     * Constructor
     * Takes and keeps a reference of the passed context in order to 
     * access to the application assets and resources.
    * @param context     */
    
    public Databasehelper(Context context) {     
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.myContext = context;
    }
 
/**
    * Creates a empty database on the system and rewrites it 
    * with your own database.    

    * It does not in fact create a blank database - since there is
    * already one in assets the function will always create a database in th app
    */

public void createDatabase() throws IOException{
    // Only the file's presence is checked. An existing file is never re-copied, so a changed asset
    // reaches the device only if the old file is deleted first.
    boolean dbExist = checkDataBase();     
   if(dbExist){
     return;
    }

    else{
     // By calling this method and empty database will be created into the default system path
     // of your application so we are gonna be able to overwrite that database with our database.
        this.getReadableDatabase();

     try {
        // Releases the helper's handle on the empty file that getReadableDatabase created, before
        // that file is overwritten.
        close();
        copyDataBase();
     } 
     catch (IOException e) {
        // Copy failures come out as an Error, not an IOException, so a caller's catch of
        // IOException won't see them.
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
    }
    catch(SQLiteException e){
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

public boolean isDatabaseOpened=false;
public void openDatabase() throws SQLException{    
     //Open the database
    
    String myPath = DATABASE_PATH + DATABASE_NAME;
    myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    isDatabaseOpened=true;
}

public synchronized void closeDataBase() throws SQLException {    
        if(myDataBase != null)
            myDataBase.close();
        super.close();
}


@Override
public void onCreate(SQLiteDatabase db) {}

@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Only the file is removed. The next createDatabase call finds it missing and copies it again
    // from assets.
    if (newVersion > oldVersion)
	db_delete();
}


String  lastKey="";
int lastHashMoveTop=-1;
public void fetchMoves(String m, int hashMoveTop)
{
    if (myDataBase == null)
	return;
try { 
    String move_numberStr="";
    int move_number=0;
    lastKey=m;
    lastHashMoveTop=hashMoveTop;
    
    // hashMoveTop counts half-moves. For example, 4 gives "3 " (white to move) and 5 gives "3.."
    // (black to move).
    move_number=1+(hashMoveTop/2);
    move_numberStr=""+move_number;
    
    if (hashMoveTop%2 == 1)
	move_numberStr=move_numberStr+"..";
    else {
	move_numberStr=move_numberStr+" ";
    }

    // Cleared before the query, so an empty result leaves only the header.
    if (movesView != null) {
	movesView.text.clear();
	movesView.from.clear();
        movesView.to.clear();
    }    
    
    m="MOVE"+m;
    String sql = "";
    Cursor cursor = null;
    
    // The table suffix is "MOVE" plus the first two characters of m. For example, "ab12" reads
    // table bookmovesMOVEab. m needs at least two characters, otherwise substring throws, and only
    // SQLException is caught here.
    String tableSuffix=m.substring(0, 6);
    // Rows are ranked best-first for the side being scored. White to move, or scoreBookAsWhite,
    // sorts by WIN. Otherwise rows sort by LOSS. DRAW breaks ties.
    if (hashMoveTop%2 == 0 || MainActivity.mySettings.scoreBookAsWhite)
	sql = "select * from bookmoves" + tableSuffix + " where hash = ?  ORDER BY CAST(WIN AS INTEGER) DESC, CAST(DRAW AS INTEGER) DESC" ;  // fetch query
    else
	sql = "select * from bookmoves" + tableSuffix + " where hash = ?  ORDER BY CAST(LOSS AS INTEGER) DESC, CAST(DRAW AS INTEGER) DESC" ;  // fetch query
    
    // The bound hash value includes the "MOVE" prefix.
    cursor = myDataBase.rawQuery(sql, new String[] { m }); 
    if (cursor==null) {
	addMovesViewHeader();
	return;
    }
    
    if (cursor.getCount() == 0) {
	cursor.close();
	addMovesViewHeader();
	return;
    }
    
    cursor.moveToFirst();
    moves_array.clear();
    
    do {
	    
        AMoveClass amc=new AMoveClass();
        // Columns as read here are 1 from, 2 to, 3 move text, 4 win, 5 loss and 6 draw.
        amc.move=move_numberStr+cursor.getString(3);
        amc.movefrom=cursor.getInt(1);
        amc.moveto=cursor.getInt(2);
        if (movesView != null) {
        	movesView.from.add(amc.movefrom);
        	movesView.to.add(amc.moveto);
        }

        int w, d, l;
         // When black is scored, the win and loss columns swap, so "win" always means the scored
         // side.
         if (hashMoveTop%2 == 0 || MainActivity.mySettings.scoreBookAsWhite) {
            amc.win=condenseThousands(""+cursor.getInt(4), move_numberStr);
    	    w = cursor.getInt(4);
            amc.draw=condenseThousands(""+cursor.getInt(6), move_numberStr);
    	    d = cursor.getInt(6);
            amc.loss=condenseThousands(""+cursor.getInt(5), move_numberStr);
    	    l = cursor.getInt(5);
         } else {
            amc.win=condenseThousands(""+cursor.getInt(5), move_numberStr);
    	    w = cursor.getInt(5);
            amc.draw=condenseThousands(""+cursor.getInt(6), move_numberStr);
    	    d = cursor.getInt(6);
            amc.loss=condenseThousands(""+cursor.getInt(4), move_numberStr);
    	    l = cursor.getInt(4);
        }
	try {
	    // Percent is (w + d/2) / total * 100. For example, w=6, d=2, l=2 gives 70.0. A total of 0
	    // gives NaN, not an exception. A failure leaves percent as "".
	    float total=Float.parseFloat(""+w)+Float.parseFloat(""+d)+Float.parseFloat(""+l);
	    float percent=Float.parseFloat(""+w)+(Float.parseFloat(""+d)*0.5f);
	    percent=(percent/total)*100.0f;
	    amc.percent=String.format("%.1f", percent);
	} catch (Exception e) {
		;
	}
        moves_array.add(amc);
    } while(cursor.moveToNext());
    // The header goes in before the data cells, so it fills the first five text entries.
    addMovesViewHeader();
    for (int i=0; i < moves_array.size(); i++) {
        AMoveClass amc=moves_array.get(i);
        movesView.text.add(amc.move);
        movesView.text.add(amc.win);
        movesView.text.add(amc.draw);
        movesView.text.add(amc.loss);
        movesView.text.add(amc.percent);
    }    
    cursor.close();
} catch (SQLException sqle) { 
    }
	
 // Runs even after a swallowed SQLException, so the view shows whatever was cleared or added.
 if (movesView != null)
	movesView.notifyDataSetChanged();
	
}
void addMovesViewHeader()
{
    if (movesView != null) {
        movesView.text.add("Move");
        movesView.text.add("Win");
        movesView.text.add("Draw");
        movesView.text.add("Loss");
        movesView.text.add("%");
    }
}
/**
 * Builds one padded text line for row i of moves_array. Every column is padded to its widest
 * value.
 */
String getCellText(int i)
{
    
    AMoveClass amc=moves_array.get(i);
    String line;
    
    if (amc.move.startsWith("1..") || amc.move.startsWith("2..") || amc.move.startsWith("3..")) {
        line=justifyMove(amc.move);
        line=line+" W";
        line=line+justifyWin(amc.win);
        line=line+" D";
        line=line+justifyDraw(amc.draw);
        line=line+" L";
        line=line+justifyLoss(amc.loss);
    } else { 
        line=justifyMove(amc.move);
        line=line+" W ";
        line=line+justifyWin(amc.win);
        line=line+" D ";
        line=line+justifyDraw(amc.draw);
        line=line+" L ";
        line=line+justifyLoss(amc.loss);
    }
    if (amc.percent.equals("1.00")) {
           line=line+"  1.0";
    } else if (amc.percent.length() > 2) {
        line=line+"  "+amc.percent;
    } else
    	line=line+" "+amc.percent;
        
    return line;
}
/**
 * Pads with trailing spaces to the longest win string in moves_array. Longer strings and an empty
 * array leave s unchanged.
 */
String justifyWin(String s)
{
    int longest_string=0;
    for (int i=0; i < moves_array.size(); i++) {
        AMoveClass amc=moves_array.get(i);
        if (amc.win.length() > longest_string)
            longest_string=amc.win.length();
    }
    if (s.length() < longest_string) {
        for (int i=s.length(); i<longest_string; i++)
            s=s+" ";
    }
    return s;
}
String justifyDraw(String s)
{
    int longest_string=0;
    for (int i=0; i < moves_array.size(); i++) {
        AMoveClass amc=moves_array.get(i);
        if (amc.draw.length() > longest_string)
            longest_string=amc.draw.length();
    }
    if (s.length() < longest_string) {
        for (int i=s.length(); i<longest_string; i++)
            s=s+" ";
    }
    return s;
}
String justifyLoss(String s)
{
    int longest_string=0;
    for (int i=0; i < moves_array.size(); i++) {
        AMoveClass amc=moves_array.get(i);
        if (amc.loss.length() > longest_string)
            longest_string=amc.loss.length();
    }
    if (s.length() < longest_string) {
        for (int i=s.length(); i<longest_string; i++)
            s=s+" ";
    }
    return s;
}
String justifyMove(String s)
{
    int longest_string=0;
    for (int i=0; i < moves_array.size(); i++) {
        AMoveClass amc=moves_array.get(i);
        if (amc.move.length() > longest_string)
            longest_string=amc.move.length();
    }
    if (s.length() < longest_string) {
        for (int i=s.length(); i<longest_string; i++)
            s=s+" ";
    }
    return s;
}
/**
 * Shortens counts for display. 1000–9999 keeps one decimal (1234 becomes "1.2k"). 10000–99999
 * keeps whole thousands (45678 becomes "45k"). Other values, and unparseable text, come back as
 * given.
 */
String condenseThousands(String input, String moveNum)
{
    int k=0;
    try {
	k=Integer.parseInt(input);
    } catch (Exception e) {
    }
    if (k > 9999 && k < 100000)
	return ""+(k/1000)+"k";
    if (k > 999 && k < 10000) {
	float f;
	// Integer division happens before the float assignment, so the value truncates rather than
	// rounds. 1299 becomes 12, which gives "1.2k".
	f=k/100; // truncate to hundreds
	f/=10;
	return String.format("%.1f", f) + "k";
    }
    return input;
}

/**
 * One book move with its display strings. The counts default to "0" and percent to "".
 */
class AMoveClass {
    int movefrom=0;
    int moveto=0;
    String move="";
    String win="0";
    String loss="0";
    String draw="0";
    String percent="";

}
}
