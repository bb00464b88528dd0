/*
 * A text sprite that is its own CharSequence: the prefix followed by a fixed-width digit buffer.
 * setValue rewrites buf in place and passes this to setText instead of building a new string.
 */
package com.branevel.ballpool.sprite;

public class IntegerSprite extends TextSprite implements CharSequence {

	private char[] buf ;
	private int len ;
	private CharSequence prefix ;
	private int lastValue=-1 ;
	private boolean fillZero = true ;
	private CharSequence lastCS;
	public IntegerSprite(CharSequence prefx, TileTextureFont font, int length)
	{
		super(font);
		prefix = prefx ;
		buf = new char[length] ;
		len = length ;
		setValue(0);
	}
	
	@Override
	public char charAt(int index) {
		return index<prefix.length()?prefix.charAt(index):buf[index-prefix.length()] ;
	}

	public int getValue()
	{
		return lastValue ;
	}
	
	@Override
	public int length() {
		return len+prefix.length();
	}
	
	public void setFillZero(boolean fill)
	{
		if( fillZero!=fill )
		{
			fillZero = fill ;
			// Moving lastValue off by one makes setValue treat the same number as a change, so buf
			// is rebuilt with the new padding.
			lastValue -- ;
			setValue(lastValue+1);
		}
	}
	
	public void setValue( int value )
	{
		if( value!=lastValue )
		{
			lastValue = value ;
			int i = 0 ;
			while( i<len )
			{
				buf[len-1-i] = (char) ('0' + (value%10));
				value /= 10 ;
				// Without zero fill the loop stops after the highest digit. For 42 in width 4, i
				// is 1 here; the line after the loop moves past that digit, and slots 1 and 0
				// become spaces, giving "  42".
				if( !fillZero && value==0 )
				{
					break;
				}
				i ++ ;
			}
			i ++ ;
			while( i<len )
			{
				buf[len-1-i] = ' ' ;
				i ++ ;
			}
			lastCS = this;
			this.setText(this);
		}
		else {
			if(lastCS != this)
			{
				lastCS = this;
				this.setText(this);  
			}
		}
	}
	
	public void setValue( CharSequence str )
	{
		lastCS = str;
		setText(str);
	}
	@Override
	public CharSequence subSequence(int start, int end) {
		throw new UnsupportedOperationException() ;
	}

}
