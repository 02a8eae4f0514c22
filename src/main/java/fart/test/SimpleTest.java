/*
 * Draws an orc, a cube and a sphere side by side above a two-textured floor plane with a
 * free-moving camera, then a text overlay. Init loads and compiles the meshes, fetches the
 * textures and builds the plane by hand. Each frame, display sets up 3D state, moves the camera,
 * draws the meshes and then switches to 2D for the text.
 */
package fart.test;

import fart.Canvas;
import fart.Engine;
import fart.EngineListener;
import fart.FartViewer;
import fart.gfx.Color;
import fart.gfx.Font;
import fart.gfx.Mesh;
import fart.gfx.Texture;
import fart.gfx.camera.PerspectiveCamera;
import fart.gfx.lights.AmbientLight;
import fart.math.float32.Matrix;
import fart.math.float32.Vector;

import javax.media.opengl.GL;

public class SimpleTest implements EngineListener 
{
	PerspectiveCamera camera 	= null;
	Mesh orc  = null;
	Mesh cube = null;
	Mesh sphere = null;
	Mesh plane = null;
	Font font        = null;
	
	Texture krd_tex   = null;
	Texture grani_tex = null;
	

	@Override
	public void closing() {
	}

	@Override
	public void displayLoading(Engine engine, Canvas drawable) {
	}

	@Override
	public void init(Engine engine, Canvas drawable) 
	{
		this.camera = new PerspectiveCamera(drawable.getWidth(), drawable.getHeight(),1,1000, 60);
		this.camera.setPosition(new Vector(0, 0, 10));
		this.camera.setDirection(new Vector(0, 0, -1));
		this.camera.setUp(new Vector(0, 1, 0));
		this.camera.setMaximumVelocity(20);
		this.camera.setRotationVelocity(1);
		
		this.orc = engine.getMediaStore().getMesh("orc").getData();
		this.orc.compile();
		
		this.cube = engine.getMediaStore().getMesh("cube").getData();
		this.cube.compile();
		
		this.sphere = engine.getMediaStore().getMesh("sphere").getData();
		this.sphere.compile();
		
		this.krd_tex = engine.getMediaStore().getTexture("krd").getData();
		this.grani_tex = engine.getMediaStore().getTexture("grani").getData();
		
		// create a plane
		this.plane = new Mesh(2, true, false);
			plane.nor(0, 1, 0); plane.tex(0, 0, 1); plane.tex(1, 0, 10); plane.coord(-10, -2,  10);
			plane.nor(0, 1, 0); plane.tex(0, 1, 1); plane.tex(1,10, 10); plane.coord(10, -2,  10);
			plane.nor(0, 1, 0); plane.tex(0, 1, 0); plane.tex(1,10,  0); plane.coord(10, -2, -10);
			
			plane.nor(0, 1, 0); plane.tex(0, 1, 0); plane.tex(1,10, 0); plane.coord(10, -2, -10);
			plane.nor(0, 1, 0); plane.tex(0, 0, 0); plane.tex(1, 0, 0); plane.coord(-10, -2, -10);
			plane.nor(0, 1, 0); plane.tex(0, 0, 1); plane.tex(1, 0, 10); plane.coord(-10, -2,  10);
		plane.compile();
		
		
		this.font 		 = new Font("Arial", 9, Font.FontStyle.Plain);
	}


	@Override
	public void display(Engine engine, Canvas drawable) 
	{
		GL gl = drawable.getGL();
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
		
		this.setup3D(gl);

		this.camera.setViewportWidth(drawable.getWidth());
		this.camera.setViewportHeight(drawable.getHeight());
		this.camera.update(drawable, engine.getDeltaTime());
		
		// A new white ambient light is created and enabled every frame before the meshes are
		// drawn.
		AmbientLight a_light = new AmbientLight(new Color(1, 1, 1, 1));
		a_light.enable(0);
		
		gl.glColor4f(1, 1, 1, 1);
		// The orc is turned 180 degrees about the y axis and shifted to x = -5, the cube uses no
		// transform, and the sphere is placed at x = 5.
		this.orc.render(new Matrix().setToTranslation(new Vector(-5, 0, 0)).mul(new Matrix().setToRotation(new Vector(0, 1, 0), 180)));
		this.cube.render();
		this.sphere.render(new Vector(5, 0, 0));
		
		// The textures are bound only around the plane, so the three meshes drawn above are not
		// textured; unbinding afterwards keeps them off the text pass.
		this.krd_tex.bind(0);
		this.grani_tex.bind(1, GL.GL_LINEAR, GL.GL_LINEAR, GL.GL_REPEAT, GL.GL_REPEAT);
		
		this.plane.render();
		
		this.grani_tex.unbind();
		this.krd_tex.unbind();
		
		
		this.setup2D(gl, drawable);
		this.font.renderTextNewLine(
						10, 
						drawable.getHeight() - 1, 
						"This is a simple test application\n" +
						"use keys w,a,s,d to move the camera\n" +
						"left click and move the mouse to rotate the view\n" +
						"current delta_time: " + engine.getDeltaTime() +
						"\n" +
						"fps: " + engine.getAverageFps());
		
	}
	
	public void setup3D(GL gl)
	{
		gl.glEnable(GL.GL_DEPTH_TEST);
		gl.glHint(GL.GL_PERSPECTIVE_CORRECTION_HINT, GL.GL_NICEST);
		gl.glEnable(GL.GL_LIGHTING);
		gl.glEnable(GL.GL_NORMALIZE);
		gl.glColorMaterial(GL.GL_FRONT_AND_BACK, GL.GL_AMBIENT_AND_DIFFUSE);
		gl.glEnable(GL.GL_COLOR_MATERIAL);
		gl.glClearColor(0.2f, 0.2f, 0.2f, 1);
	}
	
	public void setup2D(GL gl, Canvas drawable)
	{
		gl.glDisable(GL.GL_DEPTH_TEST);
		gl.glDisable(GL.GL_LIGHTING);
		
		gl.glMatrixMode(GL.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrtho(0, drawable.getWidth(), 0, drawable.getHeight(), -100, 100);
		gl.glMatrixMode(GL.GL_MODELVIEW);
		gl.glLoadIdentity();
	}
	
	public static void main(String[] argv)
	{
		FartViewer viewer = new FartViewer(false, new SimpleTest(), null);
		viewer.init();
		viewer.start();
	}

}
