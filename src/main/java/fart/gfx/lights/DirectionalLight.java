package fart.gfx.lights;

import fart.gfx.Color;
import fart.math.float32.Vector;

import javax.media.opengl.GL;
import javax.media.opengl.GLContext;

/** A directional light. Will illuminate all objects from the same direction.
  *
  */
public class DirectionalLight extends Light
{
	private Vector direction = new Vector();
	
	/** Instantiates a new light from a direction vector and a color **/
	public DirectionalLight(Vector direction, Color color)
	{
		super(color);
		// The stored vector is the negated, normalized input. A GL directional light's position
		// points toward the light, not along its rays.
		setDirection(direction.mul(-1));
	}
		
	public void setDirection(Vector direction)
	{		
		this.direction.set(direction).nor();
	}
	
	public Vector getDirection()
	{
		return direction;
	}

	@Override public void enable(int light_id)
	{		
		GL gl = GLContext.getCurrent().getGL();
		gl.glEnable(GL.GL_LIGHT0 + light_id);
		// Zero ambient for this light, so ambient lighting comes only from the light model.
		gl.glLightfv(GL.GL_LIGHT0 + light_id, GL.GL_AMBIENT, new Color(0, 0, 0, 0).toFloatBuffer());
		gl.glLightfv(GL.GL_LIGHT0 + light_id, GL.GL_DIFFUSE, color.toFloatBuffer());
		// w = 0 makes GL treat the position as a direction. It is transformed by the modelview
		// matrix current at this call.
		gl.glLightfv(GL.GL_LIGHT0 + light_id, GL.GL_POSITION, direction.toFloatBuffer4(0));
	}
}
