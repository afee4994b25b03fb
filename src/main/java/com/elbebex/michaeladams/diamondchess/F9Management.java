/*
 * Keeps a list of names ordered by when each was last added, plus a cursor that steps through it
 * in either direction and wraps at both ends; re-adding a name moves it to the end.
 */
package com.elbebex.michaeladams.diamondchess;

import java.util.ArrayList;
import java.util.List;

public class F9Management
{
    
    
private int index=0;
private List<String> list = new ArrayList<String>();


public int getSize()
{
	if (list == null)
		return 0;
	else return list.size();
}
public String getNameReverse(boolean direction)
{
	int mysize=list.size();
	if (mysize==0)
		return "";
	if (direction)
		index=mysize-1; // start from the most recently added name
	else
		index=(index+1)%mysize;
	return list.get(index);
}
public String getName(boolean direction)
{
	int mysize=list.size();
	if (mysize==0)
		return "";
	if (direction)
		index=mysize-1; // start from the most recently added name
	else
		index=(index+mysize-1)%mysize;
	return list.get(index);
}
public void addName(String s)
{
	if (s.equals(""))
		return;
	list.remove(s);
	list.add(s);
	// Resets the cursor to the oldest entry, so with 3 names a following getName(false) wraps from
	// 0 to 2.
	index=0;
}

}
