/*
 * Writes tile names as level/x/y.png with y counted from the bottom row, and parses the level from
 * the text before the first slash.
 */
package fart.zoom.encoders;

import fart.zoom.TileEncoder;

public class OpenStreetMapEncoder implements TileEncoder
{
	public OpenStreetMapEncoder(){}

	public String encode( int x, int y, int level )
	{
		return level+"/"+x+"/"+(getLevelTilesPerRow(level)-y-1)+".png";
	}

	protected int getLevelTilesPerRow( int level )
	{
		// sqrt(4^level) is 2^level, so level 2 gives 4 tiles per row and y=0 becomes row 3.
		return (int)Math.sqrt( Math.pow( 4,level ) );
	}

	public int getLevel( String code )
	{
		return Integer.parseInt( code.substring( 0, code.indexOf('/') ) );
	}
}
