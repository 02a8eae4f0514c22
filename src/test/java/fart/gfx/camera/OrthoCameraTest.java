/*
 * Tests OrthoCamera on a 200 by 100 canvas: the pick ray through a pixel, and the mapping of mouse
 * pixels to world coordinates.
 */
package fart.gfx.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fart.Canvas;
import fart.math.float32.Ray;

import javax.media.opengl.GLCapabilities;

import org.junit.jupiter.api.Test;

class OrthoCameraTest
{
	@Test
	void pickRayThroughPixel()
	{
		Canvas canvas = new Canvas( new GLCapabilities(), null ) {};
		canvas.setSize( 200, 100 );
		OrthoCamera cam = new OrthoCamera( 100, 50, 2 );
		cam.update( canvas, false );
		// the top left pixel is half the view, 100 x 50 pixels, left of and above the centre
		Ray ray = cam.getPickRay( 0, 0 );
		assertEquals( -100, ray.getStartPoint().getX() );
		assertEquals( 150, ray.getStartPoint().getY() );
		assertEquals( -1, ray.getDirection().getZ() );
	}

	@Test
	void keepsCentreInDoubleAndTakesOverWrittenPosition()
	{
		Canvas canvas = new Canvas( new GLCapabilities(), null ) {};
		canvas.setSize( 200, 100 );
		OrthoCamera cam = new OrthoCamera( 21602.8467, 0, 1e-7 );
		cam.update( canvas, false );
		// Pixel 200 is 100 pixels right of the centre pixel; at 1e-7 per pixel that is 1e-5. A
		// float near 21602 cannot resolve such a small step, so this passes only if the centre is
		// held in double.
		assertEquals( 21602.8467 + 1e-5, cam.getMouseToWorldX( 200 ), 1e-10 );
		cam.getPosition().setY( 10 );
		cam.update( canvas, false );
		// After Y is set on the position, the next update uses it: the centre pixel gives the
		// unchanged X, and pixel 50 gives the new Y of 10.
		assertEquals( 21602.8467, cam.getMouseToWorldX( 100 ), 1e-10 );
		assertEquals( 10, cam.getMouseToWorldY( 50 ) );
	}
}
