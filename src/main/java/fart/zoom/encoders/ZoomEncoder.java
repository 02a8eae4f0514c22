/*
 * Names tiles level_x_y.png, the pattern ImageCutter writes, and parses the level from the text
 * before the first underscore.
 */
package fart.zoom.encoders;

import fart.zoom.TileEncoder;

public class ZoomEncoder implements TileEncoder
{
	public ZoomEncoder(){}

	public String encode( int x, int y, int level )
	{
		return level+"_"+x+"_"+y+".png";
	}

	public int getLevel( String code )
	{
		return Integer.parseInt( code.substring( 0, code.indexOf('_') ) );
	}
}
