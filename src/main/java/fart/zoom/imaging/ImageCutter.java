/*
 * Splits one image into a pyramid of 256x256 PNG tiles, one set per level, running from a single
 * tile for the whole image down to full resolution. cut reads the image and sizes a square grid
 * whose side is a power of 4 tiles, padded past the image edge. It then calls createLevel once per
 * level. cut fills base_img, base_dir and verbose, which createLevel and print read, so it must
 * run first.
 */
package fart.zoom.imaging;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class ImageCutter
{
	BufferedImage base_img = null;
	File base_dir = null;
	boolean verbose = false;

	public void cut( InputStream stream, String directory, boolean verbose ) throws Exception
	{
		this.verbose = verbose;

		base_dir = new File( directory );

		if( ! base_dir.exists() )
		{
			print("creating output folder '" + directory + "'");
			base_dir.mkdir();
		}

		print("loading base image [~"+(stream.available()/1024/1024) + "mb]");
		base_img = ImageIO.read( stream );

		print("image dimensions: [" + base_img.getWidth() + ":" + base_img.getHeight() +"]");

		// Ceiling division: a width of 600 gives 2 full tiles plus 1 partial one, so 3 columns.
		int num_cols = ((base_img.getWidth()/256)+(base_img.getWidth()%256>0?1:0));
		int num_rows = ((base_img.getHeight()/256)+(base_img.getHeight()%256>0?1:0));
		int num_tiles = getPow4( num_cols>num_rows?num_cols:num_rows );
		int num_levels = getLog2( num_tiles );

		print("image tiles: [" + num_cols + ":" + num_rows + "]");
		print("quadtree tiles: [" + num_tiles + ":" + num_tiles +"]");
		print("quadtree levels: [" + num_levels + "]");
		print("quadtree pixels: [" + num_tiles*256 + "]");
		// 4^levels/3 counts the tiles over all levels, so 3 levels give 64/3 = 21 = 1+4+16.
		print("total tiles: " + (int)Math.pow(4,num_levels)/3);

		print("creating levels");
		for( int i=0; i<num_levels; ++i ) createLevel( i, num_tiles*256, num_levels );
	}

	protected void createLevel( int level, int base_pixels, int max_levels ) throws IOException
	{
		int num_tiles = getLevelTilesPerRow( level );

		print("level ["+level+"]");
		print("tiles per row/column ["+num_tiles+"]");
		print("total tiles ["+(num_tiles*num_tiles)+"]");

		int src_tile_size = base_pixels/num_tiles;
		// One ARGB buffer is reused for every tile. Clearing it to transparent keeps the padding
		// beyond the image transparent and stops the previous tile showing through.
		BufferedImage tile = new BufferedImage( 256, 256, BufferedImage.TYPE_INT_ARGB );

		// The loops stop at the first tile that starts past the image, so tiles made only of
		// padding are never written.
		for( int y=0; (y*src_tile_size)<base_img.getHeight(); ++y )
		for( int x=0; (x*src_tile_size)<(base_img.getWidth()); ++x )
		{
			Graphics2D g = tile.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );

			g.setBackground( new Color(0,0,0,0) );
			g.clearRect( 0, 0, 256, 256 );

			print("tile ["+level+":"+x+":"+y+"] src: ["+(x*src_tile_size)+":"+(y*src_tile_size)+"], pixels: ["+src_tile_size+"]");

			// Scales a src_tile_size square down to 256 pixels, so a 1024-pixel base at level 1
			// gives 512-pixel squares drawn at half scale.
			g.drawImage( base_img, 0, 0, 256, 256, x*src_tile_size, y*src_tile_size, (x*src_tile_size)+src_tile_size, (y*src_tile_size)+src_tile_size, null );
			g.dispose();

			// tile rows are numbered from the bottom
			ImageIO.write( tile, "png", new File(base_dir.getPath() + "/" + level + "_" + x + "_" + (num_tiles-1-y) + ".png") );
		}
	}

	protected int getLevelTilesPerRow( int level )
	{
		return (int)Math.sqrt( Math.pow( 4,level ) );
	}

	protected int getPow4( int num )
	{
		int i=1;
		// Multiplies by 4 until it reaches num, so 3 gives 4 and 5 gives 16, and a num of 1 or
		// less gives 1.
		for( ; i<num; i<<=2 );
		return i;
	}

	protected int getLog2( int num )
	{
		int i=1, log=1;
		// Counts the doublings plus one, so 4 gives 3 levels with 1, 2 and 4 tiles per row.
		for( ; i<num; i<<=1, log++ );
		return log;
	}

	public void print( String text )
	{
		if( verbose ) System.out.println( text );
	}

	public static void main( String argv[] ) throws FileNotFoundException, Exception
	{
		if( argv.length != 2 )
		{
			System.out.println("usage: ImageCutter <image_file> <output_directory>");
			return;
		}
		new ImageCutter().cut( new FileInputStream(argv[0]), argv[1], true );
	}
}
