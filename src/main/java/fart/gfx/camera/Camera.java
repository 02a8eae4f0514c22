package fart.gfx.camera;

import fart.math.float32.Ray;
import fart.math.float32.Vector;

/**
 * The common base of the cameras, as the GUI picks widgets through it.
 */
public abstract class Camera
{
	/**
	 * The ray through the given pixel, in AWT coordinates with y growing downwards.
	 */
	public abstract Ray getPickRay( int mouse_x, int mouse_y );

	/**
	 * The camera position; the GUI measures the distance to a hit from it.
	 */
	public abstract Vector getPosition();
}
