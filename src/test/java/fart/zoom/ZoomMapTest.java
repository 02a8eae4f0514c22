package fart.zoom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fart.Canvas;
import fart.gfx.camera.OrthoCamera;
import fart.zoom.encoders.ZoomEncoder;

import java.util.ArrayList;
import java.util.List;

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
}
