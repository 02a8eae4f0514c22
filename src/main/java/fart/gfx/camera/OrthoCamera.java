package fart.gfx.camera;

import fart.Canvas;
import fart.math.float32.Ray;
import fart.math.float32.Vector;
import fart.math.float64.Bounds;
import fart.math.float64.Matrix;

import javax.media.opengl.GL;
import javax.media.opengl.GLContext;

/**
 * A 2D camera looking down -z at a view centred on x, y, with scale world units per pixel. Centre
 * and scale are kept in double, so maps far from the origin can be zoomed into closely.
 */
public class OrthoCamera extends Camera
{
	private double x, y, scale;
	private int width = 0, height = 0;
	/** the centre as float, at z = 1000, the near plane of setToOrtho2D */
	private final Vector position = new Vector();
	private final Bounds bounds = new Bounds();
	private final Matrix combined = new Matrix();

	public OrthoCamera( double x, double y, double scale )
	{
		this.x = x;
		this.y = y;
		this.scale = scale;
		position.set( (float)x, (float)y, 1000 );
	}

	public double getScale() { return scale; }
	public void setScale( double scale ) { this.scale = scale; }
	/** The visible rectangle as of the last update. */
	public Bounds getBounds() { return bounds; }
	/** World to clip space as of the last update. */
	public Matrix getCombinedMatrix() { return combined; }
	public double getMouseToWorldX( int mouse_x ) { return x + ( mouse_x - width / 2.0 ) * scale; }
	public double getMouseToWorldY( int mouse_y ) { return y + ( height / 2.0 - mouse_y ) * scale; }

	/**
	 * The centre as float. A value written into it is taken over by the next update.
	 */
	@Override public Vector getPosition() { return position; }

	/**
	 * Takes the viewport size from the canvas and loads the matrices into GL, without input.
	 */
	public void update( Canvas canvas )
	{
		update( canvas, false, true );
	}

	/**
	 * Pans while mouse button 1 is dragged and zooms by the mouse wheel, a factor of 2 a notch,
	 * then loads the matrices into GL if load_matrices is set.
	 */
	public void update( Canvas canvas, boolean load_matrices )
	{
		update( canvas, true, load_matrices );
	}

	private void update( Canvas canvas, boolean input, boolean load_matrices )
	{
		if( position.getX() != (float)x )
			x = position.getX();
		if( position.getY() != (float)y )
			y = position.getY();
		width = canvas.getWidth();
		height = canvas.getHeight();
		if( input )
		{
			// the world point under the mouse follows it; screen y grows downwards
			if( canvas.isMouseButtonPressed( 1 ) )
			{
				x -= canvas.getMouseDelta().x * scale;
				y += canvas.getMouseDelta().y * scale;
			}
			scale *= Math.pow( 2, canvas.getMouseWheel() );
		}
		position.set( (float)x, (float)y, 1000 );
		double w = width / 2.0 * scale, h = height / 2.0 * scale;
		bounds.getMin().set( x - w, y - h, 0 );
		bounds.getMax().set( x + w, y + h, 0 );
		combined.setToOrtho2D( x - w, x + w, y - h, y + h );
		if( load_matrices )
		{
			GL gl = GLContext.getCurrent().getGL();
			gl.glMatrixMode( GL.GL_PROJECTION );
			gl.glLoadMatrixd( combined.val, 0 );
			gl.glMatrixMode( GL.GL_MODELVIEW );
			gl.glLoadIdentity();
		}
	}

	/**
	 * A ray from the near plane down -z through the world point under the pixel.
	 */
	@Override
	public Ray getPickRay( int mouse_x, int mouse_y )
	{
		return new Ray( new Vector( (float)getMouseToWorldX( mouse_x ), (float)getMouseToWorldY( mouse_y ), 1000 ), new Vector( 0, 0, -1 ) );
	}
}
