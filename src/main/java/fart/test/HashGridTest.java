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
import fart.scene.partition.GridCell;
import fart.scene.partition.HashGrid;
import fart.utils.TimerMap;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL;

public class HashGridTest implements EngineListener, KeyListener {

	protected PerspectiveCamera camera = null;
	protected Mesh mesh = null;
	protected List<TestObject> objects = new ArrayList<TestObject>();
	protected DirectionalLight d_light = null;
	protected PositionalLight p_light = null;
	protected Font font = null;
	/**
	 * Scratch bounds reused for every grid cell drawn, so rendering allocates none.
	 */
	Bounds b = new Bounds();

	/** Width and depth of the world */
	protected float w_width = 2000, w_depth = 2000;

	protected HashGrid grid = new HashGrid(64);
	protected TimerMap timers = new TimerMap();
	protected boolean render = true;
	protected boolean grid_update = true;
	protected boolean grid_render = true;
	protected boolean update = true;

	@Override
	public void closing() {

	}

	@Override
	public void display(Engine engine, Canvas drawable) {
		GL gl = drawable.getGL();
		gl.glClearColor(0.9f, 0.9f, 0.9f, 1f);
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

		// update the objects
		updateObjects(engine, drawable);

		if (render)
			renderObjects(gl, drawable, engine);

		renderStats(gl, drawable, engine);
	}

	@Override
	public void displayLoading(Engine engine, Canvas drawable) {

	}

	@Override
	public void init(Engine engine, Canvas drawable) {
		camera = new PerspectiveCamera(drawable.getWidth(),
				drawable.getHeight(), 1, 5000, 60);
		camera.setPosition(new Vector(0, 100, 100));
		camera.setDirection(new Vector(0, -1, -1));
		camera.setUp(new Vector(0, 1, 0));
		camera.setAcceleration(50);
		camera.setDecceleration(100);
		camera.setMaximumVelocity(100);

		Media<Mesh> cube = engine.getMediaStore().getMesh("complex");
		// Prepared once here; every TestObject shares this mesh.
		cube.getData().center();
		cube.getData().normalize();
		cube.getData().compile();
		mesh = cube.getData();

		// add some objects for testing
		addObjects(1000);

		// create the font we are going to use
		font = new Font("Arial", 9, Font.FontStyle.Plain);

		// create the lights we are going to use
		d_light = new DirectionalLight(new Vector(-1, -1, -1), new Color(1, 0,
				0, 1));
		p_light = new PositionalLight(new Vector(-10, 0, 10), new Color(0, 1,
				0, 1), false);

		// make sure to setup the GLRenderer
		GL gl = drawable.getGL();
		gl.glEnable(GL.GL_DEPTH_TEST);
		gl
				.glHint(GL.GL_PERSPECTIVE_CORRECTION_HINT,
						GL.GL_NICEST);
		gl.glEnable(GL.GL_NORMALIZE);
		gl
				.glColorMaterial(GL.GL_FRONT_AND_BACK,
						GL.GL_AMBIENT_AND_DIFFUSE);
		// With color material enabled, glColor drives ambient and diffuse, so plain colour calls
		// tint lit meshes.
		gl.glEnable(GL.GL_COLOR_MATERIAL);
		gl.glClearColor(0.9f, 0.9f, 0.9f, 1f);
		gl.glColor4f(1f, 1f, 1f, 1f);

		// make sure to set a ambient light for the world
		new AmbientLight(new Color(0, 0, 0, 1)).enable(0);

		// disable the vertical sync on swap-buffers
		gl.setSwapInterval(0);

		// add this test as a key listener
		drawable.addKeyListener(this);

		// add the different timers we are going to use. we use timers to benchmark
		// what portion of the engine takes what portion of the gfx/frame cycle.
		timers.addTimer("object update", 100);
		// Timer names must match the startTimer, stopTimer and average lookups exactly.
		timers.addTimer("object render", 100);
		timers.addTimer("grid update", 100);
		timers.addTimer("grid render", 100);
	}

	/**
	 * Method will add more objects to the world
	 * 
	 * @param num
	 */
	protected void addObjects(int num) {
		for (int i = 0; i < num; i++) {
			// create the object
			TestObject obj = new TestObject(mesh, 1f, 1f, 1f);
			// With the 2000 by 2000 world, x spans -1000 to 1000 and z spans -2010 to -10. The y
			// is fixed at 2.
			obj.setScenePosition((float) Math.random() * w_width - w_width / 2,
					2f, (float) Math.random() * -w_depth - 10);
			obj.setLocalScaleFromSceneDimensions(2, 2, 2);

			// add the object to the world
			objects.add(obj);

			// add the object to the grid to activate it
			grid.addSceneObject(obj);
		}
	}

	/**
	 * Method will remove objects from the world
	 * 
	 * @param num
	 */

	protected void removeObjects(int num) {
		// Clamped so that asking for more than exist removes all of them without an index error.
		if (num > objects.size())
			num = objects.size();

		for (int i = 0; i < num; i++) {
			// get the object
			TestObject obj = objects.get(objects.size() - 1);

			// remove from the grid.
			grid.removeSceneObject(obj);

			// remove from the world
			objects.remove(objects.size() - 1);
		}
	}

	/**
	 * Method called to update objects
	 * 
	 * @param engine
	 * @param drawable
	 */
	public void updateObjects(Engine engine, Canvas drawable) {
		camera.setViewportWidth(drawable.getWidth());
		camera.setViewportHeight(drawable.getHeight());
		camera.update(drawable, engine.getDeltaTime());

		// update all the objects in the world
		timers.startTimer("object update");
		if (update) {
			// Objects drift +x and +z at 20 units per unit of delta time. Past +1000 on either
			// axis they jump to -1000, so they keep cycling through the world.
			for (TestObject obj : objects) {
				// flip the object on the x-axis position
				if (obj.getScenePosition().getX() > w_width / 2)
					obj.setScenePosition(-w_width / 2, 2f, obj.getScenePosition()
							.getZ());

				// flip the object on the z-axis position
				if (obj.getScenePosition().getZ() > w_depth / 2)
					obj.setScenePosition(obj.getScenePosition().getX(), 2f,
							-w_depth / 2);

				// rotate the object
				obj.setLocalRotationY(obj.getLocalRotationY()
						+ (200 * engine.getDeltaTime()));

				// move the object forward
				obj.getScenePosition().add(20 * engine.getDeltaTime(), 0,
						20 * engine.getDeltaTime());

				// update the object and it's sceneobjects
				obj.update();
			}
		}
		timers.stopTimer("object update");

		timers.startTimer("grid update");
		// Runs after all objects have moved, so the grid reflects this frame's positions. It is
		// timed apart from the object update.
		if (grid_update) {
			// update the grid
			grid.update();
		}
		timers.stopTimer("grid update");
	}

	/**
	 * Method called to render objects
	 * 
	 * @param gl
	 * @param drawable
	 * @param engine
	 * @return the number of objects rendered
	 */
	public int renderObjects(GL gl, Canvas drawable, Engine engine) {
		// setup the 3d state
		setup3D(gl);

		// enable the lights at positions 0 and 1
		d_light.enable(0);
		p_light.enable(1);

		// render all the objects in the world
		timers.startTimer("object render");

		// the number of objects rendered
		int rendered_objects = 0;
		for (TestObject obj : objects) {
			// Every object is drawn and counted; no culling is done here.
			rendered_objects++;

			// render the object
			obj.render(false);
		}
		timers.stopTimer("object render");

		// render the scene axes. we do not want to have lighting on for this
		// scene
		gl.glDisable(GL.GL_LIGHTING);

		// render the orientation
		Mesh.beginLines();

		// z-axis
		gl.glColor3f(1, 0, 0);
		Mesh.coordi(0, 0, -200);
		Mesh.coordi(0, 0, 200);

		// x-axis
		gl.glColor3f(0, 1, 0);
		Mesh.coordi(200, 0, 0);
		Mesh.coordi(-200, 0, 0);

		// y-axis
		gl.glColor3f(0, 0, 1);
		Mesh.coordi(0, 200, 0);
		Mesh.coordi(0, -200, 0);

		Mesh.end();

		// render the bounds for all grid cells
		timers.startTimer("grid render");
		if (grid_render) {
			for (GridCell cell : grid.getGridCells()) {

				// Cell bounds run from index * cell size to the next multiple, flat at y 0. For
				// example, cell x 3 with size 64 spans 192 to 256.
				b.getMin().set(cell.getX() * grid.getCellSize(), 0, cell.getZ() * grid.getCellSize());
				b.getMax().set(cell.getX() * grid.getCellSize() + grid.getCellSize(), 0, cell.getZ() * grid.getCellSize() + grid.getCellSize());
				// render the cell bounds
				gl.glColor4f(0, 0, 0.6f, 1f);
				Mesh.renderBounds(b);

				// render the solid bounds of the cell
				gl.glColor4f(0, 0, 0.2f, 1f);
				Mesh.renderBoundsSolid(b);
			}
		}
		timers.stopTimer("grid render");

		return rendered_objects;
	}

	/**
	 * Render some simple stats to the screen
	 * 
	 * @param gl
	 * @param drawable
	 * @param engine
	 */
	public void renderStats(GL gl, Canvas drawable, Engine engine) {
		// setup 2d mode
		setup2D(gl, drawable);

		// render some stats
		gl.glColor3f(1, 0, 0);

		// The projection from setup2D puts the origin at the bottom left, so y = height - 1 starts
		// the text at the top. The sets and cells figures count objects ever created by the grid's
		// pools.
		font
				.renderTextNewLine(10, drawable.getHeight() - 1, "fps: "
						+ engine.getAverageFps() + "\n" + "objects: "
						+ objects.size() + "\n" + "hashkeys: "
						+ grid.getGridCells().size() + "\n" + "sets: "
						+ grid.getSetPool().getInstantiatedObjects() + "\n"
						+ "cells: " + grid.getCellPool().getInstantiatedObjects() + "\n"
						+ "cell size: " + grid.getCellSize() + "\n" + "\n" +

						"press '1' to toggle rendering (" + render + ")\n" +
						"press '2' to toggle object updating (" + update
						+ ")\n" + "press '3' to toggle ocdtree rendering ("
						+ this.grid_render + ")\n"
						+ "press '4' to toggle octree updating ("
						+ grid_update + ")\n"
						+ "press '+/-' to add/remove objects\n"
						+ "press 'n/m' to decrease/increase the cell size\n\n"

						+ "object render: "
						+ (timers.getAverageElapsedSeconds("object render") * 1000)
						+ "msecs\n"
						+ "object update: "
						+ (timers.getAverageElapsedSeconds("object update") * 1000)
						+ "msecs\n"
						+ "grid render: "
						+ (timers.getAverageElapsedSeconds("grid render") * 1000)
						+ "msecs\n"
						+ "grid update: "
						+ (timers.getAverageElapsedSeconds("grid update") * 1000)
						+ "msecs\n\n" +

						"free memory: "
						+ (Runtime.getRuntime().freeMemory() / 1048576.0)
						+ " mb\n" + "used memory: "
						+ ((Runtime.getRuntime().totalMemory() - Runtime
								.getRuntime().freeMemory()) / 1048576.0)
						+ " mb\n" + "total memory: "
						+ (Runtime.getRuntime().totalMemory() / 1048576.0)
						+ " mb");

		// Leaves white as the current colour. Objects are drawn next frame without setting one,
		// and color material makes it their ambient and diffuse colour.
		gl.glColor3f(1, 1, 1);
	}

	/**
	 * Sets up the 3D graphics pipeline
	 * 
	 * @param gl
	 */
	public void setup3D(GL gl) {
		// turn-on
		gl.glEnable(GL.GL_DEPTH_TEST);
		gl.glEnable(GL.GL_LIGHTING);
		gl.glClearColor(0.2f, 0.2f, 0.2f, 1f);
	}

	/**
	 * Sets up the 2D graphics pipeline
	 * 
	 * @param gl
	 * @param drawable
	 */
	public void setup2D(GL gl, Canvas drawable) {
		// turn-off
		gl.glDisable(GL.GL_DEPTH_TEST);
		gl.glDisable(GL.GL_LIGHTING);

		// projection
		gl.glMatrixMode(GL.GL_PROJECTION);
		gl.glLoadIdentity();
		// Origin at the bottom left, one unit per pixel.
		gl.glOrtho(0, drawable.getWidth(), 0, drawable.getHeight(), -100, 100);

		// model-view
		gl.glMatrixMode(GL.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	/**
	 * Main entry method to test the HashGridTest.
	 * 
	 * @param argv
	 */
	public static void main(String argv[]) {
		FartViewer viewer = new FartViewer(false, new HashGridTest(), null);
		viewer.init();
		viewer.start();
	}

	/*
	 * Methods to implement key-listening
	 */
	@Override
	public void keyPressed(KeyEvent e) {

	}

	@Override
	public void keyReleased(KeyEvent e) {

	}

	@Override
	public void keyTyped(KeyEvent e) {
		if (e.getKeyChar() == '1')
			render = !render;

		if (e.getKeyChar() == '4')
			grid_update = !grid_update;

		if (e.getKeyChar() == '2')
			update = !update;

		if (e.getKeyChar() == '3')
			grid_render = !grid_render;

		if (e.getKeyChar() == '+')
			addObjects(50);

		if (e.getKeyChar() == '-')
			removeObjects(50);

		// n halves the cell size down to a floor of 2. m doubles it up to the world width, so 64
		// doubles up to 1024 and then caps at 2000.
		if (e.getKeyChar() == 'n')
			grid.setCellSize(Math.max(grid.getCellSize() / 2f, 2f));

		if (e.getKeyChar() == 'm')
			grid.setCellSize(Math.min(grid.getCellSize() * 2f, w_width));
	}

}
