/*
 * Runs an interactive benchmark: a thousand copies of one mesh drift through a 1000-unit box and
 * wrap at its edges while a HashVolume tracks them, and key presses switch stages on or off, add
 * or remove objects, or resize cells. Each frame, display calls updateObjects (camera, object
 * motion, then volume.update), renderObjects (meshes, axis lines, translucent cell boxes) and
 * renderStats (2D text overlay). The objects list and the volume must hold the same objects,
 * because addObjects and removeObjects change both together. The four named timers are created in
 * init and are started and stopped around each stage.
 */
package fart.test;

import fart.Canvas;
import fart.Engine;
import fart.EngineListener;
import fart.FartViewer;
import fart.Media;
import fart.gfx.Color;
import fart.gfx.Font;
import fart.gfx.Mesh;
import fart.gfx.camera.PerspectiveCamera;
import fart.gfx.lights.AmbientLight;
import fart.gfx.lights.DirectionalLight;
import fart.gfx.lights.PositionalLight;
import fart.math.float32.Bounds;
import fart.math.float32.Vector;
import fart.scene.partition.HashVolume;
import fart.scene.partition.VolumeCell;
import fart.utils.TimerMap;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL;

/**
 * Stress scene for HashVolume: moving objects are kept in a hash volume with 64-unit cells, and a
 * key toggles each stage. Each stage is timed so the cost of the grid can be read against the cost
 * of the objects.
 */
public class HashVolumeTest implements EngineListener, KeyListener {
	
	protected PerspectiveCamera camera = null;
	
	protected Mesh mesh = null;
	
	protected List<TestObject> objects = new ArrayList<TestObject>();
	
	protected DirectionalLight d_light = null;
	protected PositionalLight p_light = null;
	
	protected Font font = null;
	
	/**
	 * Extent of the box objects live in, centred on the origin in x and y; the 'm' key also uses
	 * w_width as the largest cell size.
	 */
	protected float w_width = 1000.0f, w_height = 1000.0f, w_depth = 1000.0f;
	
	protected HashVolume volume = new HashVolume(64.0f);
	
	protected TimerMap timers = new TimerMap();
	
	// -- options
	
	protected boolean
	render = true,
	grid_update = true,
	grid_render = true,
	update = true;
	
	/**
	 * Depth is cleared with colour so meshes and cell boxes from the last frame don't occlude this
	 * one.
	 */
	@Override
	public void display(Engine engine, Canvas drawable) {
		GL gl = drawable.getGL();
		gl.glClearColor(0.9f, 0.9f, 0.9f, 1.0f);
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
				
		// Updating runs even when render is off, so update and grid costs can be measured on their
		// own.
		updateObjects(engine, drawable);
		
		if(render)
			renderObjects(gl, drawable, engine);
		
		renderStats(gl, drawable, engine);
	}

	@Override
	public void displayLoading(Engine engine, Canvas drawable) {
		
	}

	@Override
	public void init(Engine engine, Canvas drawable) {
		// Near plane 1 and far plane 5000 keep the far end of the 1000-unit box in view.
		camera = new PerspectiveCamera(drawable.getWidth(), drawable.getHeight(), 1.0f, 5000.0f, 60.f);
		camera.setPosition(new Vector(0.0f, 100.0f, 100.0f));
		camera.setDirection(new Vector(0.0f, -1.0f, -1.0f));
		camera.setUp(new Vector(0.0f, 1.0f, 0.0f));
		camera.setAcceleration(50.0f);
		camera.setDecceleration(100.0f);
		camera.setMaximumVelocity(100.0f);
	
		// The mesh is centred, normalized and compiled once, before every TestObject shares it.
		Media<Mesh> cube = engine.getMediaStore().getMesh("complex");
		
		// prepare mesh
		cube.getData().center();
		cube.getData().normalize();
		cube.getData().compile();
		
		// objects
		this.mesh = cube.getData();
		this.addObjects(1000);
		
		this.font = new Font("Arial", 9, Font.FontStyle.Plain);
		
		this.d_light = new DirectionalLight(new Vector(-1.0f, -1.0f, -1.0f), new Color(1.0f, 0.0f, 0.0f, 1.0f));
		this.p_light = new PositionalLight(new Vector(-10.0f, 0.0f, 10.0f), new Color(0.0f, 1.0f, 0.0f, 1.0f), 
				false);
				
		GL gl = drawable.getGL();
		gl.glEnable(GL.GL_DEPTH_TEST);
		gl.glHint(GL.GL_PERSPECTIVE_CORRECTION_HINT, GL.GL_NICEST);
		
		gl.glEnable(GL.GL_NORMALIZE);
		gl.glColorMaterial(GL.GL_FRONT_AND_BACK, GL.GL_AMBIENT_AND_DIFFUSE);
		gl.glEnable(GL.GL_COLOR_MATERIAL);
		
		gl.glClearColor(0.9f, 0.9f, 0.9f, 1.0f);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		new AmbientLight(new Color(0.0f, 0.0f, 0.0f, 1.0f)).enable(0);
		
		// A swap interval of 0 turns off vsync, so the fps figure isn't capped by the display
		// rate.
		gl.setSwapInterval(0);
		
		drawable.addKeyListener(this);
		
		// These names must match the strings passed to startTimer, stopTimer and
		// getAverageElapsedSeconds.
		timers.addTimer("object update", 100);
		timers.addTimer("object render", 100);
		timers.addTimer("grid update", 100);
		timers.addTimer("grid render", 100);
	}
	
	/**
	 * Positions are uniform in x and y over [-500, 500) and in z over (-1010, -10], so objects
	 * start in front of the camera. Each object is scaled to 2 units per side and goes into both
	 * the list and the volume.
	 */
	protected void addObjects(int num) {		
		for(int i=0; i<num; i++) {
			TestObject obj = new TestObject(mesh, 1.0f, 1.0f, 1.0f);
			obj.setScenePosition(((float)Math.random() * w_width) - (w_width / 2.0f), 
					((float)Math.random() * w_height) - (w_height / 2.0f), 
					-((float)Math.random() * w_depth) - 10.0f);
			obj.setLocalScaleFromSceneDimensions(2.0f, 2.0f, 2.0f);
			objects.add(obj);
			volume.addSceneObject(obj);
		}
	}
	
	/**
	 * Clamps num to the list size so '-' on a short list empties it without going out of range.
	 * Objects leave from the end of the list, so the most recently added go first, and each is
	 * removed from the volume before the list.
	 */
	protected void removeObjects(int num) {
		if(num > objects.size())
			num = objects.size();
		
		for(int i=0; i<num; i++) {
			TestObject obj = objects.get(objects.size()-1);
			volume.removeSceneObject(obj);
			objects.remove(objects.size()-1);
		}
	}
	
	public void updateObjects(Engine engine, Canvas drawable) {
		// The viewport is refreshed every frame so the projection follows window resizes.
		camera.setViewportWidth(drawable.getWidth());
		camera.setViewportHeight(drawable.getHeight());
		camera.update(drawable, engine.getDeltaTime());
		
		// The timer runs even when update is off, so a disabled stage reads near zero rather than
		// keeping its old average.
		timers.startTimer("object update");
		if(update) {
			for(TestObject obj : objects) {
				// An axis that passes +500 jumps back to -500. Objects that start deeper than -500
				// in z drift forward until they cross +500 before first wrapping; at 20 units per
				// second, one lap from -500 to +500 takes 50 seconds.
				if(obj.getScenePosition().getX() > (w_width / 2.0f))
					obj.setScenePosition(-(w_width / 2.0f), obj.getScenePosition().getY(), obj.getScenePosition().getZ());
				
				if(obj.getScenePosition().getZ() > (w_depth / 2.0f))
					obj.setScenePosition(obj.getScenePosition().getX(), obj.getScenePosition().getY(), -(w_depth / 2.0f));
				
				if(obj.getScenePosition().getY() > (w_height / 2.0f))
					obj.setScenePosition(obj.getScenePosition().getX(), -(w_height / 2.0f), obj.getScenePosition().getZ());
				
				obj.setLocalRotationY(obj.getLocalRotationY() + (200.0f * engine.getDeltaTime()));
				// The position is changed in place through getScenePosition, and obj.update is
				// called after the move.
				obj.getScenePosition().add(20.0f * engine.getDeltaTime(), 20.0f * engine.getDeltaTime(), 20.0f * engine.getDeltaTime());
				obj.update();
			}
		}
		timers.stopTimer("object update");
		
		timers.startTimer("grid update");
		if(grid_update) {
			// volume.update runs after every object has moved this frame.
			volume.update();
		}
		timers.stopTimer("grid update");
	}
	
	/**
	 * One Bounds is reused for every cell box rather than allocated per cell per frame.
	 */
	Bounds b = new Bounds();
	
	public int renderObjects(GL gl, Canvas drawable, Engine engine) {
		setup3D(gl);
		
		d_light.enable(0);
		p_light.enable(1);
		
		timers.startTimer("object render");
		// There is no culling, so the count always equals objects.size().
		int rendered_objects = 0;
		for(TestObject obj : objects) {
			rendered_objects++;
			obj.render(false);
		}
		timers.stopTimer("object render");
		
		// Lighting is turned off so the axis lines take their plain glColor values: red along z,
		// green along x and blue along y, each 400 units long.
		gl.glDisable(GL.GL_LIGHTING);
		Mesh.beginLines();
			gl.glColor3f(1.0f, 0.0f, 0.0f);
			Mesh.coordi(0.0f, 0.0f, -200.0f);
			Mesh.coordi(0.0f, 0.0f, 200.0f);
			
			gl.glColor3f(0.0f, 1.0f, 0.0f);
			Mesh.coordi(200.0f, 0.0f, 0.0f);
			Mesh.coordi(-200.0f, 0.0f, 0.0f);
			
			gl.glColor3f(0.0f, 0.0f, 1.0f);
			Mesh.coordi(0.0f, 200.0f, 0.0f);
			Mesh.coordi(0.0f, -200.0f, 0.0f);
		Mesh.end();
		
		timers.startTimer("grid render");
		if(grid_render) {
			gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
			gl.glEnable(GL.GL_BLEND);
			for(VolumeCell cell : volume.getVolumeCells()) {
				// A cell's box spans index times cell size up to one cell further; cell (1, -2, 0)
				// at size 64 spans x 64..128, y -128..-64, z 0..64.
				b.getMin().set(cell.getX() * volume.getCellSize(), cell.getY() * volume.getCellSize(), cell.getZ() * volume.getCellSize());
				b.getMax().set((cell.getX() * volume.getCellSize()) + volume.getCellSize(), 
						(cell.getY() * volume.getCellSize()) + volume.getCellSize(), 
						(cell.getZ() * volume.getCellSize()) + volume.getCellSize());
				gl.glColor4f(0.0f, 0.0f, 1.0f, 0.1f);
				Mesh.renderBounds(b);
				gl.glColor4f(0.0f, 0.0f, 0.2f, 0.1f);
				Mesh.renderBoundsSolid(b);
			}
			gl.glDisable(GL.GL_BLEND);
		}
		timers.stopTimer("grid render");
		
		return rendered_objects;
	}
	
	public void renderStats(GL gl, Canvas drawable, Engine engine) {
		setup2D(gl, drawable);
		gl.glColor3f(1.0f, 0.0f, 0.0f);
		// Timer averages are in seconds and are multiplied by 1000 for milliseconds; memory
		// figures are bytes divided by 1048576 for megabytes. "hashkeys" counts the cells
		// currently in the volume, and "cells" counts objects instantiated by its cell pool.
		font.renderTextNewLine(10.0f, drawable.getHeight() - 1, "fps: " + engine.getAverageFps() + "\n"
				+ "objects: " + this.objects.size() + "\n"
				+ "hashkeys: " + this.volume.getVolumeCells().size() + "\n"
				+ "cells: " + this.volume.getCellPool().getInstantiatedObjects() + "\n"
				+ "cell size: " + this.volume.getCellSize() + "\n"
				+ "\n"
				+ "press '1' to toggle rendering (" + render + ")\n"
				+ "press '2' to toggle object updating (" + update + ")\n"
				+ "press '3' to toggle ocdtree rendering (" + grid_render + ")\n"
				+ "press '4' to toggle octree updating (" + grid_update + ")\n"
				+ "press '+/-' to add/remove objects\n"
				+ "press 'n/m' to decrease/increase the cell size\n"
				+ "\n"
				+ "object render: " + (timers.getAverageElapsedSeconds("object render") * 1000) + "msecs\n"
				+ "object update: " + (timers.getAverageElapsedSeconds("object update") * 1000) + "msecs\n"
				+ "grid render: " + (timers.getAverageElapsedSeconds("grid render") * 1000) + "msecs\n"
				+ "grid update: " + (timers.getAverageElapsedSeconds("grid update") * 1000) + "msecs\n"
				+ "\n"
				+ "free memory: " + (Runtime.getRuntime().freeMemory() / 1048576.0) + " mb\n"
				+ "used memory: " + ((Runtime.getRuntime().totalMemory() 
						- Runtime.getRuntime().freeMemory()) / 1048576.0) + " mb\n"
				+ "total memory: " + (Runtime.getRuntime().totalMemory() / 1048576.0) + " mb"
				);		
		gl.glColor3f(1.0f, 1.0f, 1.0f);
	}
	
	public void setup3D(GL gl) {
		gl.glEnable(GL.GL_DEPTH_TEST);
		gl.glEnable(GL.GL_LIGHTING);
		gl.glClearColor(0.2f, 0.2f, 0.2f, 1.0f);
	}

	public void setup2D(GL gl, Canvas drawable) {
		gl.glDisable(GL.GL_DEPTH_TEST);
		gl.glDisable(GL.GL_LIGHTING);
		gl.glMatrixMode(GL.GL_PROJECTION);
		gl.glLoadIdentity();
		// The origin is at the bottom left with y pointing up, so drawable.getHeight() - 1 in
		// renderStats is the top pixel row.
		gl.glOrtho(0, drawable.getWidth(), 0, drawable.getHeight(), -100, 100);
		gl.glMatrixMode(GL.GL_MODELVIEW);
		gl.glLoadIdentity();
	}
	
	public static void main(String[] argv) {
		FartViewer viewer = new FartViewer(false, new HashVolumeTest(), null);
		viewer.init();
		viewer.start();
	}

	@Override
	public void closing() {
		
	}

	@Override
	public void keyPressed(KeyEvent e) {
			
	}

	@Override
	public void keyReleased(KeyEvent e) {

	}

	@Override
	public void keyTyped(KeyEvent e) {
		if(e.getKeyChar() == '1') render = !render;
		if(e.getKeyChar() == '4') grid_update = !grid_update;
		if(e.getKeyChar() == '2') update = !update;
		if(e.getKeyChar() == '3') grid_render = !grid_render;
		if(e.getKeyChar() == '+') addObjects(50);
		if(e.getKeyChar() == '-') removeObjects(50);
		// Halving stops at 2 and doubling stops at w_width: from 64, 'm' gives 128, 256, 512, then
		// min(1024, 1000) = 1000.
		if(e.getKeyChar() == 'n') volume.setCellSize(Math.max(volume.getCellSize() / 2, 2.0f));
		if(e.getKeyChar() == 'm') volume.setCellSize(Math.min(volume.getCellSize() * 2, w_width));
	}
	
}
