package fart.gfx.camera;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import fart.math.float32.Ray;
import fart.math.float32.Vector;

import org.junit.jupiter.api.Test;

class PerspectiveCameraTest
{
	static void assertVector( float x, float y, float z, Vector v )
	{
		assertArrayEquals( new float[] { x, y, z }, new float[] { v.getX(), v.getY(), v.getZ() }, 1e-4f );
	}

	@Test
	void pickRayThroughCentreAndCorner()
	{
		// 90 degrees up and down, twice as wide: the near plane at 1 spans 2 up and 4 across
		PerspectiveCamera cam = new PerspectiveCamera( 200, 100, 1, 100, 90 );
		cam.setPosition( new Vector( 1, 2, 3 ) );
		cam.setDirection( new Vector( 5, 0, 0 ) );
		cam.setUp( new Vector( 0, 1, 0 ) );
		Ray centre = cam.getPickRay( 100, 50 );
		assertVector( 2, 2, 3, centre.getStartPoint() );
		assertVector( 1, 0, 0, centre.getDirection() );
		// the top left pixel: 1 ahead, 2 left (-z when looking along x) and 1 up
		float l = (float)Math.sqrt( 6 );
		assertVector( 1 / l, 1 / l, -2 / l, cam.getPickRay( 0, 0 ).getDirection() );
	}
}
