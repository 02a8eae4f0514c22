package fart.zoom.imaging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageCutterTest
{
	@Test
	void cutsLevelTilesWithRowsFromTheBottom( @TempDir File dir ) throws Exception
	{
		// 257 x 257 pixels: 2 x 2 image tiles, so 3 levels of 1, 2 and 4 tiles per row
		BufferedImage img = new BufferedImage( 257, 257, BufferedImage.TYPE_INT_RGB );
		img.setRGB( 256, 256, 0xff0000 );
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write( img, "png", out );

		new ImageCutter().cut( new ByteArrayInputStream( out.toByteArray() ), dir.getPath(), false );

		String names[] = dir.list();
		Arrays.sort( names );
		assertEquals( List.of( "0_0_0.png", "1_0_1.png", "2_0_2.png", "2_0_3.png", "2_1_2.png", "2_1_3.png" ), Arrays.asList( names ) );
		// the last pixel column and row start the second tile column and the second row from the top
		assertEquals( 0xffff0000, ImageIO.read( new File( dir, "2_1_2.png" ) ).getRGB( 0, 0 ) );
	}
}
