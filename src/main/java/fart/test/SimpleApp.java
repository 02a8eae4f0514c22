/*
 * Renders the "complex" mesh from the media store each frame through a perspective camera set up
 * in init, five units back and looking down negative z.
 */
package fart.test;

import fart.Canvas;
import fart.Engine;
import fart.EngineListener;
import fart.gfx.camera.PerspectiveCamera;
import fart.math.float32.Vector;

import javax.media.opengl.GL;

public class SimpleApp implements EngineListener 
{
	protected PerspectiveCamera cam = null;
	
	@Override
	public void closing() 
	{
	}

	@Override
	public void display(Engine engine, Canvas drawable) 
	{
		GL gl = drawable.getGL();
		// Clears only the colour buffer and enables no depth test here.
		gl.glClear(GL.GL_COLOR_BUFFER_BIT);
		this.cam.update(drawable, engine.getDeltaTime());
		engine.getMediaStore().getMesh("complex").getData().render();
	}

	@Override
	public void displayLoading(Engine engine, Canvas drawable) 
	{
	}

	@Override
	public void init(Engine engine, Canvas drawable) 
	{
		this.cam = new PerspectiveCamera(drawable.getWidth(), drawable.getHeight(), 1, 100, 60);
		this.cam.setPosition(new Vector(0, 0, 5));
		this.cam.setDirection(new Vector(0, 0, -1));
	}

}
