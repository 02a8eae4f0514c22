/*
 * Builds a tile name from one quadrant letter per level after a leading "t", and recovers the
 * level from the name's length.
 */
package fart.zoom.encoders;

import fart.zoom.TileEncoder;

public class GoogleQuadtreeEncoder implements TileEncoder
{
	public GoogleQuadtreeEncoder(){}

	public String encode( int x, int y, int level )
	{
		String code = "t";
		for( int i=level-1; i>=0; --i )
		{
			int c_x = (x>>i)%2;
			int c_y = (y>>i)%2;

			int c = c_x + c_y*2;
			if( c==0 ) code+="t";
			if( c==1 ) code+="s";
			if( c==2 ) code+="q";
			if( c==3 ) code+="r";
		}
		code += ".jpg";
		return code;
	}

	public int getLevel( String code )
	{
		// The "t" and ".jpg" add five characters, so "ts.jpg" is level 1.
		return code.length()-5;
	}
}
