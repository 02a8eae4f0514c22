package fart.gfx.lights;

import fart.gfx.Color;

import javax.media.opengl.GL;
import javax.media.opengl.GLContext;

/** A global ambient light. Sets the ambient color of the light model.
  *
  */
public class AmbientLight extends Light
{
	/** Instantiates a new light from a color **/
	public AmbientLight(Color col)
	{
		super(col);
	}

	public void setAmbientColor(Color col)
	{
		color.set(col);
	}

	@Override public void enable(int light_id)
	{		
		GL gl = GLContext.getCurrent().getGL();
		// Sets the ambient term of the global light model rather than a numbered light, so
		// light_id is ignored and no GL light is enabled.
		gl.glLightModelfv(GL.GL_LIGHT_MODEL_AMBIENT, color.toFloatBuffer());
	}
}
