package fart.zoom;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fart.Canvas;
import fart.Engine;
import fart.EngineAdapter;
import fart.gfx.camera.OrthoCamera;
import fart.zoom.encoders.ZoomEncoder;

import java.awt.Panel;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GLCapabilities;

import org.junit.jupiter.api.Test;

class ZoomMapTest
{
	@Test
	void levelFromCameraScaleAndVisibleTiles()
	{
		Canvas canvas = new Canvas( new GLCapabilities(), null ) {};
		canvas.setSize( 200, 100 );
		ZoomEncoder enc = new ZoomEncoder();
		// no loader threads: update only names tiles
		ZoomMap map = new ZoomMap( new TileLoader( "", enc, 0 ), enc, 14, 1024, 1024 );

		// one world unit a pixel makes the map 1024 pixels: level 2, 4 x 4 tiles of 256 units
		OrthoCamera cam = new OrthoCamera( 300, 300, 1 );
		cam.update( canvas, false );
		map.update( cam );
		assertEquals( 2, map.getLevel() );
		// the view spans x 200..400 and y 250..350, cells 0 and 1 on both axes
		List<String> codes = new ArrayList<String>();
		for( Tile t : map.getTiles() )
			codes.add( t.getCode() );
		assertEquals( List.of( "2_0_0.png", "2_1_0.png", "2_0_1.png", "2_1_1.png" ), codes );

		// under one pixel the map is hidden and drops its tiles
		cam.setScale( 2000 );
		cam.update( canvas, false );
		map.update( cam );
		assertFalse( map.isVisible() );
		assertTrue( map.getTiles().isEmpty() );
	}

	// needs a display: xvfb-run -a
	@Test
	void tileWithAlphaKeepsItsColours()
	{
		BufferedImage img = new BufferedImage( 256, 256, BufferedImage.TYPE_4BYTE_ABGR );
		img.setRGB( 0, 0, 0x80ff4020 );
		TileLoader loader = new TileLoader( "", new ZoomEncoder(), 0 );
		ByteBuffer texels = ByteBuffer.allocateDirect( 256 * 256 * 4 );
		Panel panel = new Panel();
		new Engine( null ).newCanvas( panel, new EngineAdapter() {
			@Override public void init( Engine e, Canvas c )
			{
				loader.createOGLTexture( "t", img );
				c.getGL().glGetTexImage( GL.GL_TEXTURE_2D, 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, texels );
			}
		} );
		((Canvas)panel.getComponent( 0 )).display();
		// red, green, blue, alpha
		assertArrayEquals( new byte[] { (byte)0xff, 0x40, 0x20, (byte)0x80 },
				new byte[] { texels.get( 0 ), texels.get( 1 ), texels.get( 2 ), texels.get( 3 ) } );
	}
}
