/*
 * Builds a tile name from one quadrant digit per level after "a" and before a fixed ".jpg?g=131"
 * suffix, and recovers the level from the length.
 */
package fart.zoom.encoders;

import fart.zoom.TileEncoder;

public class MicrosoftQuadtreeEncoder implements TileEncoder
{
	public MicrosoftQuadtreeEncoder(){}

	public String encode( int x, int y, int level )
	{
		if( level==0 ) return "a0.jpg?g=131";

		String code = "a";
		for( int i=level-1; i>=0; --i )
		{
			int c_x = (x>>i)%2;
			int c_y = (y>>i)%2;

			// The x bit is the low bit and the y bit the high bit, so x=1, y=0 gives 1, which is
			// written as "3".
			int c = c_x + c_y*2;
			if( c==0 ) code+="2";
			if( c==1 ) code+="3";
			if( c==2 ) code+="0";
			if( c==3 ) code+="1";
		}
		code += ".jpg?g=131";
		return code;
	}

	public int getLevel( String code )
	{
		return code.length()-11;
	}
}
