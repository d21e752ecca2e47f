/*
 * Holds the data for one spinner row: an image resource ID, a label text and a selection flag,
 * each read and replaced through getters and setters. Class_CustomSpinnerAdapter reads the ID and
 * the text when it draws a row.
 */
package com.norratix.cam_capi;

import android.annotation.SuppressLint;

@SuppressLint(
{ "UseSparseArrays", "DefaultLocale" })
public class Class_CustomAdapterRowItem
{
	// Private Members
	private int intImageID;
	private String strText;
	// Starts false, because the constructor sets only the ID and the text.
	private boolean selected;
	
	public Class_CustomAdapterRowItem( int intImageID , String strText )
	{
		this.intImageID = intImageID;
		this.strText = strText;
	}
	
	public int getImageId()
	{
		return intImageID;
	}
	
	public void setImageId( int intImageID )
	{
		this.intImageID = intImageID;
	}
	
	public String getText()
	{
		return strText;
	}
	
	public void setText( String strText )
	{
		this.strText = strText;
	}
	
	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
}
