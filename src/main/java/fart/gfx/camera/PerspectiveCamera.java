package fart.gfx.camera;

import fart.Canvas;
import fart.math.float32.Frustum;
import fart.math.float32.Matrix;
import fart.math.float32.Ray;
import fart.math.float32.Vector;

import java.awt.Point;
import java.awt.event.KeyEvent;

import javax.media.opengl.GL;
import javax.media.opengl.GLContext;

/**
 * A perspective camera that flies with w, a, s, d and turns while mouse button 1 is dragged.
 */
public class PerspectiveCamera extends Camera
{
	private final Vector position = new Vector();
	private final Vector direction = new Vector( 0, 0, -1 );
	private final Vector up = new Vector( 0, 1, 0 );
	/** the unit direction of the last movement, kept while the camera slows down */
	private final Vector heading = new Vector();
	private final Frustum frustum = new Frustum();
	private float viewport_width, viewport_height, near, far, fov;
	private float acceleration = 50, decceleration = 100, max_velocity = 10, rotation_velocity = 0.5f;
	private float velocity = 0;

	/**
	 * @param fov the vertical field of view in degrees
	 */
	public PerspectiveCamera( float viewport_width, float viewport_height, float near, float far, float fov )
	{
		this.viewport_width = viewport_width;
		this.viewport_height = viewport_height;
		this.near = near;
		this.far = far;
		this.fov = fov;
	}

	public void setPosition( Vector pos ) { position.set( pos ); }
	public void setDirection( Vector dir ) { direction.set( dir ).nor(); }
	public void setUp( Vector up ) { this.up.set( up ).nor(); }
	public void setViewportWidth( float width ) { viewport_width = width; }
	public void setViewportHeight( float height ) { viewport_height = height; }
	public void setAcceleration( float a ) { acceleration = a; }
	public void setDecceleration( float d ) { decceleration = d; }
	public void setMaximumVelocity( float v ) { max_velocity = v; }
	/** @param v degrees turned per pixel the mouse moves */
	public void setRotationVelocity( float v ) { rotation_velocity = v; }
	public float getFar() { return far; }
	/** The view volume as of the last update. */
	public Frustum getFrustum() { return frustum; }
	@Override public Vector getPosition() { return position; }

	private Matrix getProjectionMatrix()
	{
		return new Matrix().setToProjection( near, far, fov, viewport_width / viewport_height );
	}

	private Matrix getViewMatrix()
	{
		return new Matrix().setToLookAt( direction, up ).mul( new Matrix().setToTranslation( position.cpy().mul( -1 ) ) );
	}

	/**
	 * Loads the projection and view matrices into GL and sets the frustum from them.
	 */
	public void update()
	{
		Matrix projection = getProjectionMatrix(), view = getViewMatrix();
		frustum.set( projection.cpy().mul( view ) );
		GL gl = GLContext.getCurrent().getGL();
		gl.glMatrixMode( GL.GL_PROJECTION );
		gl.glLoadMatrixf( projection.toFloatBuffer() );
		gl.glMatrixMode( GL.GL_MODELVIEW );
		gl.glLoadMatrixf( view.toFloatBuffer() );
	}

	/**
	 * Moves and turns by the canvas input over delta_time seconds, then calls update(). A null
	 * canvas counts as no key held, so the camera slows down to a stop.
	 */
	public void update( Canvas canvas, float delta_time )
	{
		Vector right = direction.cpy().crs( up ).nor();
		Vector move = new Vector();
		if( canvas != null )
		{
			if( canvas.isKeyPressed( KeyEvent.VK_W ) )
				move.add( direction );
			if( canvas.isKeyPressed( KeyEvent.VK_S ) )
				move.sub( direction );
			if( canvas.isKeyPressed( KeyEvent.VK_D ) )
				move.add( right );
			if( canvas.isKeyPressed( KeyEvent.VK_A ) )
				move.sub( right );
			if( canvas.isMouseButtonPressed( 1 ) )
			{
				// dragging right turns right and dragging down looks down
				Point d = canvas.getMouseDelta();
				Matrix rotation = new Matrix();
				direction.mul( rotation.setToRotation( right, -d.y * rotation_velocity ) );
				direction.mul( rotation.setToRotation( up, -d.x * rotation_velocity ) ).nor();
			}
		}
		if( move.isZero() )
			velocity = Math.max( velocity - decceleration * delta_time, 0 );
		else
		{
			heading.set( move ).nor();
			velocity = Math.min( velocity + acceleration * delta_time, max_velocity );
		}
		position.add( heading.cpy().mul( velocity * delta_time ) );
		update();
	}

	/**
	 * Unprojects the pixel at the near and the far plane; the ray starts on the near plane and
	 * its direction has unit length.
	 */
	@Override
	public Ray getPickRay( int mouse_x, int mouse_y )
	{
		Matrix inverse = getProjectionMatrix().mul( getViewMatrix() ).inv();
		float x = 2 * mouse_x / viewport_width - 1, y = 1 - 2 * mouse_y / viewport_height;
		Vector start = new Vector( x, y, -1 ).mul( inverse );
		Vector end = new Vector( x, y, 1 ).mul( inverse );
		return new Ray( start, end.sub( start ).nor() );
	}
}
