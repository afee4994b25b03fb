/*
 * Shows a full-screen dialog that lists one directory's readable subfolders and .pgn files, and
 * lets the user walk the tree until a file is picked. The constructor builds the dialog and lists
 * defaultPath at once. Tapping a row resolves its name against currentPath through getChosenFile,
 * then either relists that folder with refresh or hands the file to the listener and closes. Set
 * the listener before showDialog; an extension set later only affects listings made after it.
 */
package com.elbebex.michaeladams.diamondchess;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

/**
 * Not an activity, not a context root chooser through directory dialog box
 * 
 * @see FileChooser#setFileListener(FileSelectedListener)
 * 
 */
public class FileChooser {
	private static final String PARENT_DIR = "..";
	private final Activity activity;
	private ListView list;
	private Dialog dialog;
	/**
	 * Directory currently listed. refresh sets it even when it then lists nothing, and
	 * getChosenFile reads it to resolve tapped names.
	 */
	private File currentPath;
	public File defaultPath;
	private FileSelectedListener fileListener;
	private String extension;
	/**
	 * When true, refresh copies each listed directory into defaultPath, so the caller can read
	 * where the user last browsed.
	 */
	public boolean saveLastPath=false;

	/**
	 * Interface for the dialog box
	 * 
	 */
	public interface FileSelectedListener {
		public void fileSelected(File file);
	}

	/**
	 * @param activity
	 * default path = look at this directory first on the list
	 */
	public FileChooser(Activity activity, File defaultPath, boolean saveLastPath) {
		
		Environment.getExternalStorageDirectory();
		this.extension = null;
		this.activity = activity;
		this.defaultPath = defaultPath;
		this.saveLastPath = saveLastPath;

		dialog = new Dialog(activity);
		list = new ListView(activity);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int which,
					long id) {
				String fileChosen = (String) list.getItemAtPosition(which);
				File chosenFile = getChosenFile(fileChosen);
				// A directory, including "..", is listed in place of the current one. Only a file
				// reaches the listener and closes the dialog.
				if (chosenFile.isDirectory()) {
					refresh(chosenFile);
				} else {
					if (fileListener != null) {
						fileListener.fileSelected(chosenFile);
					}
					dialog.dismiss();
				}
			}
		});
		dialog.setContentView(list);
		
	    
	    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	
		
		refresh(this.defaultPath);
	}

	public void setExtension(String extension) {
		// Stored lowercased because the file filter compares it against the lowercased file name,
		// so "PGN" and "pgn" match alike.
		this.extension = (extension == null) ? null : extension.toLowerCase();
	}

	public FileChooser setFileListener(FileSelectedListener fileListener) {
		this.fileListener = fileListener;
		return this;

	}

	/**
	 * Show file dialog
	 */
	public void showDialog() {
		dialog.show();
	}

	/**
	 * Lists the readable directories and .pgn files of the given directory.
	 * @param file
	 */
	private void refresh(File file) {
		this.currentPath = file;
		if (file.exists()) {
			 File[] dirs = file.listFiles(new FileFilter() {
				public boolean accept(File file) {
					return (file.isDirectory() && file.canRead());
				}
			});
			File[] files = file.listFiles(new FileFilter() {
				public boolean accept(File file) {
					if (!file.isDirectory()) {
						if (!file.canRead()) {
							return false;
						} else if (extension == null) { // no extension filter
							return true;
						} else { // match extension
							return file.getName().toLowerCase()
									.endsWith(extension);
						}
					} else {
						return false;
					}
				}
			});
			// If the directory can't be listed, the dialog keeps showing its previous rows.
			if (files == null)
				return;
			
	           int i = 0;
	           String fileExtension = "";
	            // Counted first so the array can be sized exactly: only names ending in .pgn, in
	            // any case, become rows, whatever the extension filter let through.
	            int pgn_found=0;

	            for (File item : files) {

	                i = item.getPath().lastIndexOf('.');
	                fileExtension = "";
	                if (i > 0 && i+1 < item.getPath().length()) {
	                    fileExtension = item.getPath().substring(i+1);
	                }
	                if (fileExtension.toLowerCase().equals("pgn"))
	                	pgn_found++;
	            }
			
			
			// convert to an array
			String[] fileList;
			// A filesystem root gets no ".." row. Example: a folder with 2 subfolders and files
			// a.pgn, b.PGN and c.txt gives 5 slots: "..", both folders, then both .pgn files.
			if (file.getParentFile() == null) {
				fileList = new String[dirs.length + pgn_found];
				i=0;
			}
			else {
				fileList = new String[dirs.length + pgn_found + 1]; // added .. to top of list
				fileList[0]=PARENT_DIR; // point '..' to parent directory
				i=1;
			}

			// Each array is sorted by path, so folders come first in name order, then files.
			Arrays.sort(dirs); 
			Arrays.sort(files);

			for (File dir : dirs) {
				fileList[i]=dir.getName();
				i++;
			}
			
		      
				for (File pgnfile : files) {
		               fileExtension = "";

		                int dot = pgnfile.getPath().lastIndexOf('.');
		                if (dot > 0 && dot+1 < pgnfile.getPath().length()) {
		                    fileExtension = pgnfile.getPath().substring(dot+1);
		                }
		                // Same test as the counting pass, so exactly pgn_found names are written
		                // and the array fills to its end.
		                if (fileExtension.toLowerCase().equals("pgn"))
		                {
		                	fileList[i]=pgnfile.getName();
		               	 i++;
		                }
				}

			if (saveLastPath)
				defaultPath = file;
			dialog.setTitle(currentPath.getPath());
			
			list.setAdapter(new ArrayAdapter<String>(
                    activity,
                    android.R.layout.simple_list_item_1,
                    fileList) {
                    // Rows are kept to one line so long names don't wrap.
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView textview = (TextView) view;
                        textview.setSingleLine(true);

                        return view;
                    }});

		}
	}

	/**
	 * Convert a relative filename into an actual File object.
	 */
	private File getChosenFile(String fileChosen) {
		// ".." at the external storage directory returns that same folder, so tapping it just
		// relists it; anywhere else it goes to the parent.
		if (fileChosen.equals(PARENT_DIR)) {
			if (currentPath.toString().equals(Environment.getExternalStorageDirectory().toString()))
					return currentPath; // root, do nothing!
			return currentPath.getParentFile();
		} else {
			return new File(currentPath, fileChosen);
		}
	}
}
