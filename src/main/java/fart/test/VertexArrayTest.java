/*
 * Builds a square from six vertex-array vertices, each carrying two texture coordinate sets, and
 * draws it with two bound textures, two lights and coloured axes. display calls init itself on its
 * first call and draws nothing that frame. After that, each frame sets up the 3D state, draws the
 * axes and the mesh, and passes a growing offset to the mesh's texva.
 */
package fart.test;

import fart.Canvas;
import fart.Engine;
import fart.EngineListener;
import fart.FartViewer;
import fart.gfx.Color;
import fart.gfx.Mesh;
import fart.gfx.camera.PerspectiveCamera;
import fart.gfx.lights.DirectionalLight;
import fart.gfx.lights.PositionalLight;
import fart.math.float32.Vector;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;

public class VertexArrayTest implements EngineListener {

	protected PerspectiveCamera cam = null;
	protected Mesh mesh = null;
	/**
	 * Offset handed to texva each frame, grown by 0.1 afterwards.
	 */
	protected float dir = 0.1f;
	protected DirectionalLight d_light = null;
	protected PositionalLight p_light = null;
	protected boolean initialized = false;
	
	@Override
	public void display(Engine engine, Canvas drawable) {
		// The first call only builds the camera, lights and mesh and returns without drawing.
		// initialized is set here, so later calls draw.
		if (!this.initialized) {
			this.init(engine, drawable);
			this.initialized = true;
			return;
		}
		
		GL gl = drawable.getGL();
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
		
		/// setup 3d scene
		this.setup3D(engine, gl);
		
		/// draw coordinate system
		this.drawCoordinateSystem(gl);
		
		/// render mesh
		gl.glColor3f(1.0f, 1.0f, 1.0f);
		// Textures "grani" and "krd" are bound to units 0 and 1, matching the two texture sets
		// given per vertex in init, and are unbound right after the draw.
		engine.getMediaStore().getTexture("grani").getData().bind(0);
		engine.getMediaStore().getTexture("krd").getData().bind(1);
		this.mesh.render();
		engine.getMediaStore().getTexture("grani").getData().unbind();
		engine.getMediaStore().getTexture("krd").getData().unbind();
		
		// Passes dir before stepping it, so the first drawn frame passes 0.1, the next 0.2, and so
		// on.
		this.mesh.texva(0, 0, this.dir, 0);
		this.dir += 0.1f;
		
		try {
			// Sleeps 10 ms per frame to throttle the loop.
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void displayLoading(Engine engine, Canvas drawable) {}

	@Override
	public void init(Engine engine, Canvas drawable) {
		this.cam = new PerspectiveCamera(drawable.getWidth(), drawable.getHeight(), 0.2f, 100, 90);
		this.cam.setPosition(new Vector(0, 0, 10));
		this.cam.setMaximumVelocity(5);
		
		// A red directional light along (-1, -1, -1) and a green positional light at (-10, 0, 10);
		// setup3D enables them as lights 0 and 1.
		this.d_light = new DirectionalLight(new Vector(-1, -1, -1), new Color(1, 0, 0, 1));
		this.p_light = new PositionalLight(new Vector(-10, 0, 10), new Color(0, 1, 0, 1), false);
		
		// The 2 matches the two texture sets, units 0 and 1, that every vertex supplies.
		this.mesh = new Mesh(Mesh.Type.VERTEX_ARRAY, 2, true, false);
		// Each vertex lists its normal and both texture coordinates, then its position. The six
		// positions form two triangles sharing the (-1,-1) to (1,1) diagonal of a 2x2 square in z
		// = 0 facing +z, with texture coordinates running from 0 to 1 across it.
		this.mesh.nor(0, 0, 1);
		this.mesh.tex(0, 0, 0);
		this.mesh.tex(1, 0, 0);
		this.mesh.coord(-1, -1, 0);
		
		this.mesh.nor(0, 0, 1);
		this.mesh.tex(0, 1, 0);
		this.mesh.tex(1, 1, 0);
		this.mesh.coord(1, -1, 0);
		
		this.mesh.nor(0, 0, 1);
		this.mesh.tex(0, 1, 1);
		this.mesh.tex(1, 1, 1);
		this.mesh.coord(1, 1, 0);
		
		this.mesh.nor(0, 0, 1);
		this.mesh.tex(0, 0, 0);
		this.mesh.tex(1, 0, 0);
		this.mesh.coord(-1, -1, 0);
		
		this.mesh.nor(0, 0, 1);
		this.mesh.tex(0, 1, 1);
		this.mesh.tex(1, 1, 1);
		this.mesh.coord(1, 1, 0);
		
		this.mesh.nor(0, 0, 1);
		this.mesh.tex(0, 0, 1);
		this.mesh.tex(1, 0, 1);
		this.mesh.coord(-1, 1, 0);
		
		// Compiled only after all six vertices are given.
		this.mesh.compile();
	}
	
	public void drawCoordinateSystem(GL gl) {
		// Lighting is off while the axes are drawn so their plain colours show, and it is switched
		// back on afterwards.
		gl.glDisable(GL.GL_LIGHTING);
		Mesh.beginLines();

		// Red runs along z, green along x and blue along y, each from -200 to 200.
		gl.glColor3f(1.0f, 0.0f, 0.0f);
		Mesh.coordi(0, 0, -200);
		Mesh.coordi(0, 0, 200);
		gl.glColor3f(0.0f, 1.0f, 0.0f);
		Mesh.coordi(200, 0, 0);
		Mesh.coordi(-200, 0, 0);
		gl.glColor3f(0.0f, 0.0f, 1.0f);
		Mesh.coordi(0, 200, 0);
		Mesh.coordi(0, -200, 0);

		Mesh.end();
		gl.glEnable(GL.GL_LIGHTING);
	}	
	
	public void setup3D(Engine engine, GL gl) {
		gl.glEnable(GL.GL_DEPTH_TEST);
		gl.glEnable(GL.GL_LIGHTING);
		this.d_light.enable(0);
		this.p_light.enable(1);
		// The clear colour is set after display has already cleared, so it takes effect from the
		// next frame's clear.
		gl.glClearColor(0.2f, 0.2f, 0.2f, 1.0f);
		this.cam.update();
	}
	
	public void setup2D(GL gl, GLAutoDrawable drawable) {
		gl.glDisable(GL.GL_DEPTH_TEST);
		gl.glDisable(GL.GL_LIGHTING);
		gl.glMatrixMode(GL.GL_PROJECTION);
		gl.glLoadIdentity();
		// Orthographic projection with the origin at the lower left, one unit per pixel and depth
		// from -100 to 100.
		gl.glOrtho(0, drawable.getWidth(), 0, drawable.getHeight(), -100, 100);
		gl.glMatrixMode(GL.GL_MODELVIEW);
		gl.glLoadIdentity();
	}
	
	public static void main(String[] argv) {
		FartViewer viewer = new FartViewer(false, new VertexArrayTest(), null);
		viewer.init();
		viewer.start();
	}

	@Override
	public void closing() {}
	
}
