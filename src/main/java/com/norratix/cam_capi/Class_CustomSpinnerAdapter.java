/*
 * Draws each spinner row from a Class_CustomAdapterRowItem: a label in the app's black color and
 * medium text size, with the item's raw-resource picture, if it has one, scaled to the list image
 * size and placed left of the text. getView and getDropDownView both route to getCustomView, so
 * the closed spinner and its open list look the same. The list given to the constructor goes to
 * ArrayAdapter and is also kept in items.
 */
package com.norratix.cam_capi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

@SuppressLint(
{ "UseSparseArrays", "DefaultLocale" })
public class Class_CustomSpinnerAdapter extends ArrayAdapter<Class_CustomAdapterRowItem>
{
	Context context;
	List<Class_CustomAdapterRowItem> items;
	
	public Class_CustomSpinnerAdapter( Context Current_Context , int ResourceID , List<Class_CustomAdapterRowItem> RowItems )
	{
		super(Current_Context, ResourceID, RowItems);
		this.context = Current_Context;
		this.items = RowItems;
		// With notify-on-change on, each add, insert, remove, clear or sort made through this
		// adapter refreshes the spinner without a separate notifyDataSetChanged call. Changes made
		// directly to the list do not trigger a refresh.
		this.setNotifyOnChange( true );
	}
	
	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}
	
	public View getView( int position, View convertView, ViewGroup parent )
	{
		return getCustomView( position, convertView, parent);
	}
	
	@SuppressLint("NewApi")
	public View getCustomView( int position, View convertView, ViewGroup parent )
	{
		Class_CustomAdapterRowItem _Class_CustomAdapterRowItem = getItem( position );
		
		LayoutInflater _LayoutInflater = ( LayoutInflater )context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );		
		// A new row is inflated on every call and convertView is not used, so each row is built
		// from scratch, including its bitmap decode.
		View _RowView = _LayoutInflater.inflate( R.layout.spinnerlayout, parent, false );
		
		// The row's scrollbars show at once and never fade out.
		_RowView.setScrollBarFadeDuration(0);
		_RowView.setScrollbarFadingEnabled(false);
		
		TextView _TextView = ( TextView )_RowView.findViewById( R.id.spTextView );
		_TextView.setText( _Class_CustomAdapterRowItem.getText() );
		_TextView.setTextColor( context.getResources().getColor( R.color.color_black ) );
		_TextView.setTextSize( TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension( R.dimen.text_size_medium ) );
		
		// An image ID of 0 means the row has no picture and shows only text.
		if( _Class_CustomAdapterRowItem.getImageId() != 0 )
		{
			InputStream _InputStream = context.getResources().openRawResource( _Class_CustomAdapterRowItem.getImageId() );
		
			// The ID must name a raw resource that holds a decodable image; decodeStream returns
			// null otherwise, and setDensity below then throws.
			Bitmap bitmap = BitmapFactory.decodeStream( _InputStream );
			try
			{
				_InputStream.close();
			}
			catch( IOException e )
			{
				e.printStackTrace();
			}
			// DENSITY_NONE stops Android from rescaling the bitmap for the screen density, so only
			// the explicit scaling below sets its size.
			bitmap.setDensity( Bitmap.DENSITY_NONE );
		
			// getDimension returns pixels as a float, and the cast drops the fraction; for
			// example, 48.7 px becomes 48.
			Integer intImageSize_Width = ( int )context.getResources().getDimension( R.dimen.list_imagesize_width );
			Integer intImageSize_Height = ( int )context.getResources().getDimension( R.dimen.list_imagesize_height );
			Drawable _Drawable = new BitmapDrawable( context.getResources(), Bitmap.createScaledBitmap( bitmap , intImageSize_Width , intImageSize_Height, true ) );
			// The picture goes left of the label at its scaled size, and the top, right and bottom
			// slots stay empty.
			_TextView.setCompoundDrawablesWithIntrinsicBounds( _Drawable, null, null, null );
		}
		return _RowView;		
	}
}
