/*
 * Configures one fixed-function OpenGL light slot as a point light with black ambient, the stored
 * diffuse color and the stored position with w = 1. Positions passed in are copied into the
 * light's own vector.
 */
package fart.gfx.lights;

import fart.gfx.Color;
import fart.math.float32.Vector;

import javax.media.opengl.GL;
import javax.media.opengl.GLContext;

public class PositionalLight extends Light
{
	private Vector position = new Vector();
	private boolean camera_relativ = false;
	
	public PositionalLight(Vector position, Color color, boolean camera_relativ)
	{
		super(color);
		this.camera_relativ = camera_relativ;
		setPosition(position);
	}
		
	public void setPosition(Vector position)
	{		
		this.position.set(position);
	}
	
	public Vector getPosition()
	{
		return position;
	}
	
	@Override public void enable(int light_id)
	{		
		GL gl = GLContext.getCurrent().getGL();
		gl.glEnable(GL.GL_LIGHT0 + light_id);
        gl.glLightfv(GL.GL_LIGHT0 + light_id, GL.GL_AMBIENT, new Color(0, 0, 0, 0).toFloatBuffer());
		gl.glLightfv(GL.GL_LIGHT0 + light_id, GL.GL_DIFFUSE, color.toFloatBuffer());
		// When the light is camera-relative, the modelview is set to identity around the position
		// call, so GL reads the position as eye coordinates and the light moves with the camera;
		// otherwise the current modelview transforms it.
		if(camera_relativ)
		{
	        gl.glPushMatrix();
	        gl.glLoadIdentity();
		}
        gl.glLightfv(GL.GL_LIGHT0 + light_id, GL.GL_POSITION, position.toFloatBuffer4(1));
		if(camera_relativ)
			gl.glPopMatrix();
	}
}
