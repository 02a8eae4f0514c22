/*
 * Stress-tests a quad tree by scattering textured-mesh objects across a square world, drifting and
 * spinning them each frame, and drawing every occupied quad as a translucent box. Each frame,
 * display runs updateObjects, which moves the camera, the objects and then the tree, before
 * renderObjects and the text overlay. Every object lives both in the objects list and in the quad
 * tree, so addObjects and removeObjects must change the two together. Typed keys flip the boolean
 * flags, change the object count or change the tree's level limit, and named timers measure each
 * phase for the overlay.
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
import fart.scene.partition.Quad;
import fart.scene.partition.QuadTree;
import fart.utils.TimerMap;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL;

public class QuadTreeTest implements EngineListener, KeyListener
{
	// cameras
	protected PerspectiveCamera camera = null;
	
	// meshes
	protected Mesh mesh = null;
	
	// objects
	protected List<TestObject> objects = new ArrayList<TestObject>();
	
	// lights
	protected DirectionalLight d_light = null;
	protected PositionalLight p_light = null;
	
	// gui
	protected Font font = null;
	
	//test
	Bounds b = new Bounds();
	
	// settings
	protected float w_width = 4000;
	/**
	 * Only the width is passed to the quad tree; the depth bounds the z range of spawning and
	 * wrapping and sizes the camera.
	 */
	protected float w_depth = 4000;
	/**
	 * Built when the field is initialised, after w_width is set, because fields are initialised in
	 * declaration order; moving it above w_width would pass 0.
	 */
	protected QuadTree quadtree = new QuadTree(new Vector(), w_width, 5, false);
	
	// misc
	protected TimerMap timers = new TimerMap();
	
	
	// bools
	protected boolean render 	= true;
	/**
	 * Each flag is flipped by keyTyped and checked in the next frame's update or render step.
	 */
	protected boolean qt_update = true;
	protected boolean qt_render = true;
	protected boolean update 	= true;
	
	
	@Override
	public void closing() 
	{
	}

	@Override
	public void display(Engine engine, Canvas drawable) 
	{
		// Clears with the light colour every frame, after setup3D set a darker clear colour the
		// frame before, so the frame shows this lighter background.
		GL gl = drawable.getGL();
		gl.glClearColor(0.9f, 0.9f, 0.9f, 1);
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

		// update scene objects
		this.updateObjects(engine, drawable);
		
		// render scene objects
		if (render)
			renderObjects(gl, drawable, engine);
		
		// render 2d stuff
		renderStats(gl, drawable, engine);
		
	}

	@Override
	public void displayLoading(Engine engine, Canvas drawable) 
	{
	}

	@Override
	public void init(Engine engine, Canvas drawable) 
	{
		// init camera
		this.camera = new PerspectiveCamera(drawable.getWidth(), drawable.getHeight(), 1, w_depth * 2, 60);
		// With w_depth 4000 the camera starts at (4000, 1333.3, 5333.3), beyond one corner of the
		// world and looking diagonally back across it. Acceleration, deceleration and top speed
		// scale with the world: 200, 400 and 400.
		this.camera.setPosition(new Vector(w_depth, w_depth / 3, w_depth  + w_depth/3));
		this.camera.setDirection(new Vector(-1, -1, -1));
		this.camera.setUp(new Vector(0, 1, 0));
		this.camera.setAcceleration(w_depth / 20);
		this.camera.setDecceleration(w_depth / 10);
		this.camera.setMaximumVelocity(w_depth / 10);
		
		// load meshes
		Media<Mesh> cube = engine.getMediaStore().getMesh("complex");
		// The shared mesh is centred, normalised and compiled once before addObjects, because
		// every object is built from this mesh.
		cube.getData().center();
		cube.getData().normalize();
		cube.getData().compile();
		this.mesh = cube.getData();
		
		// add some objects
		this.addObjects(1000);
	
		// init the font and the lights
		this.font 		= new Font("Arial", 9, Font.FontStyle.Plain);
		this.d_light  	= new DirectionalLight(new Vector(-1, -1, -1), new Color(1, 0, 0, 1));
		this.p_light 	= new PositionalLight(new Vector(-10, 0, 10), new Color(0, 1, 0 , 1), false);
		
		GL gl = drawable.getGL();
		gl.glEnable(GL.GL_DEPTH_TEST);
		gl.glHint(GL.GL_PERSPECTIVE_CORRECTION_HINT, GL.GL_NICEST);
		gl.glEnable(GL.GL_NORMALIZE);
		gl.glColorMaterial(GL.GL_FRONT_AND_BACK, GL.GL_AMBIENT_AND_DIFFUSE);
		gl.glEnable(GL.GL_COLOR_MATERIAL);
		gl.glClearColor(0.9f, 0.9f, 0.9f, 1);
		gl.glColor4f(1, 1, 1, 1);
		
		AmbientLight a_light = new AmbientLight(new Color(0, 0, 0, 1));
		a_light.enable(0);
		
		// Turns off vertical sync so the fps figure and the timers are not capped by the display's
		// refresh rate.
		gl.setSwapInterval(0);
		
		drawable.addKeyListener(this);
		
		// add some timers
		this.timers.addTimer("object update", 100);
		this.timers.addTimer("object render", 100);
		this.timers.addTimer("qt update", 100);
		this.timers.addTimer("qt render", 100);
	}
	
	protected void addObjects(int num)
	{
		for (int i = 0; i < num; i++)
		{
			TestObject obj = new TestObject(mesh, 1, 1, 1);
			// x and z fall in [2, 4002) and y in [0, 400), so the whole swarm sits near the ground
			// plane.
			obj.setScenePosition(
					(float)Math.random() * w_width + 2,
					(float)Math.random() * w_width / 10,
					(float)Math.random() * w_depth + 2);
			obj.setLocalScaleFromSceneDimensions(2, 2, 2);
			
			this.objects.add(obj);
			// Registers the same instance in the tree so that the tree tracks it while the list
			// drives updating and rendering.
			this.quadtree.addSceneObject(obj);
		}
	}
	
	protected void removeObjects(int num)
	{
		// Clamps the request, so pressing '-' with 30 objects left removes all 30 instead of
		// running past the end of the list.
		if (num > this.objects.size())
			num = this.objects.size();
		
		for (int i = 0; i < num; i++)
		{
			// Takes objects from the tail, so removal from the ArrayList shifts no elements; the
			// tree removal comes first while the reference is still in hand.
			TestObject obj = this.objects.get(this.objects.size() - 1);
			this.quadtree.removeSceneObject(obj);
			this.objects.remove(this.objects.size() - 1);
		}
	}
	

	public void updateObjects(Engine engine, Canvas drawable)
	{
		
		// The viewport is refreshed every frame so that resizing the window keeps the projection's
		// aspect ratio in step.
		this.camera.setViewportWidth(drawable.getWidth());
		this.camera.setViewportHeight(drawable.getHeight());
		camera.update(drawable, engine.getDeltaTime());
		
		this.timers.startTimer("object update");
			if (this.update)
			{
				// update objects
				for (TestObject obj : this.objects)
				{
					// Wraps objects that drift past x 3998 or z 3998 back to 2, with a new random
					// height, so the swarm stays inside the tree's area.
					if (obj.getScenePosition().getX() > w_width - 2)
						obj.setScenePosition(2, (float)Math.random() * w_width / 10, obj.getScenePosition().getZ());
					if (obj.getScenePosition().getZ() > w_depth - 2)
						obj.setScenePosition(obj.getScenePosition().getX(), (float)Math.random() * w_width / 10, 2);
					
					obj.setLocalRotationY(obj.getLocalRotationY() + (200 * engine.getDeltaTime()));
					// The step scales with frame time: at 0.016 s per frame an object moves 0.32
					// units along both x and z.
					obj.getScenePosition().add(20 * engine.getDeltaTime(), 0,  20 * engine.getDeltaTime());
					obj.update();
				}
			}
		this.timers.stopTimer("object update");
		
		this.timers.startTimer("qt update");
			// Runs after the objects have moved, so the tree is rebuilt from this frame's
			// positions.
			if (this.qt_update)
				quadtree.update();
		this.timers.stopTimer("qt update");
	}
	
	public int renderObjects(GL gl, Canvas drawable, Engine engine)
	{
		// setup 3d rendering and lighting
		this.setup3D(gl);
		this.d_light.enable(0);
		this.p_light.enable(1);
		
		// render the objects
		this.timers.startTimer("object render");
			// Counts every object, because nothing here culls them; the result always equals
			// objects.size().
			int rendered_objects = 0;
			for (TestObject obj : this.objects)
			{
				rendered_objects++;
				obj.render(false);
			}
		this.timers.stopTimer("object render");
		
		// render the axis lines
		gl.glDisable(GL.GL_LIGHTING);
		// Draws 200-unit axis lines through the origin with lighting off, so the glColor3f values
		// show as they are.
		Mesh.beginLines();
			gl.glColor3f(1, 0, 0);
			Mesh.coordi(0, 0, -200);
			Mesh.coordi(0, 0, 200);
			
			gl.glColor3f(0, 1, 0);
			Mesh.coordi(200, 0, 0);
			Mesh.coordi(-200, 0, 0);
			
			gl.glColor3f(0, 0, 1);
			Mesh.coordi(0, 200, 0);
			Mesh.coordi(0, -200, 0);
		Mesh.end();
		
		
		
		// render quadtree
		this.timers.startTimer("qt render");
			// Blending is switched on and off around the quad pass, even when qt_render is false,
			// so that the flag does not leave blending enabled.
			gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
			gl.glEnable(GL.GL_BLEND);
			
			if (this.qt_render)
			{
				// render the quads etc
				for (Quad q : this.quadtree.getQuads())
				{
					// Only quads that hold objects are drawn, first as an opaque dark-blue outline
					// and then as a 20%-opaque green solid box.
					if (q.getObjects().size() != 0)
					{
						gl.glColor4f(0, 0, 0.6f, 1);
						Mesh.renderBounds(q.getBounds());
						
						gl.glColor4f(0, 1, 0, 0.2f);
						Mesh.renderBoundsSolid(q.getBounds());
					}
				}
			}
			
			gl.glDisable(GL.GL_BLEND);
		this.timers.stopTimer("qt render");
		
		// return the number of rendered objects
		return rendered_objects;
	}
	
	public void renderStats(GL gl, Canvas drawable, Engine engine)
	{
		// change matrices etc. to 2d context
		this.setup2D(gl, drawable);
		
		gl.glColor3f(1, 0, 0);
		// The text starts at height - 1, which is the top edge, because setup2D puts y = 0 at the
		// bottom of the window. Timer averages in seconds are multiplied by 1000 to get
		// milliseconds, and byte counts are divided by 1024 * 1024 to get megabytes.
		this.font.renderTextNewLine(
				10, drawable.getHeight() - 1,
				"fps: " + engine.getAverageFps() + "\n" +
				"objects: " + this.objects.size() + "\n" +
				"quads: " + this.quadtree.getQuads().size() + "\n" +
				"levels: " + this.quadtree.getMaxLevels() + "\n\n" +
				"press '1' to toggle rendering (" + this.render + ")\n" +
				"press '2' to toggle object updating (" + this.update + ")\n" +
				"press '3' to toggle quadtree rendering (" + this.qt_render + ")\n" +
				"press '4' to toggle quadtree updating (" + this.qt_update + ")\n" +
				"press '5' to toggle adaptive height (" + this.quadtree.usesAdaptiveHeight() + ")\n" +
				"press '+/-' to add/remove objects\n" +
				"press 'n/m' to decrease/increase the quadtree levels\n\n" +
				"object render: " + this.timers.getAverageElapsedSeconds("object render") * 1000 + "msecs\n" +
				"object update: " + this.timers.getAverageElapsedSeconds("object update") * 1000 + "msecs\n" +
				"quadtree render: " + this.timers.getAverageElapsedSeconds("qt render") * 1000 + "msecs\n" +
				"quadtree update: " + this.timers.getAverageElapsedSeconds("qt update") * 1000 + "msecs\n\n" +
				"free memory: " + (Runtime.getRuntime().freeMemory() / (1024.0 * 1024.0)) + " mb\n" +
				"used memory: " + ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024.0 * 1024.0)) + " mb\n" +
				"total memory: " + (Runtime.getRuntime().totalMemory() / (1024.0 * 1024.0)) + " mb");
		gl.glColor3f(1, 1, 1);
	}
	
	public void setup3D(GL gl)
	{
		gl.glEnable(GL.GL_DEPTH_TEST);
		gl.glEnable(GL.GL_LIGHTING);
		gl.glClearColor(0.2f, 0.2f, 0.2f, 1);
	}
	
	/**
	 * Replaces the projection with a pixel-sized orthographic one and resets the model view, with
	 * depth and lighting off, so the overlay draws flat over the scene.
	 */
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
		FartViewer viewer = new FartViewer(false, new QuadTreeTest(), null);
		viewer.init();
		viewer.start();
	}

	@Override
	public void keyPressed(KeyEvent event) 
	{
	}

	@Override
	public void keyReleased(KeyEvent event) 
	{
	}

	@Override
	public void keyTyped(KeyEvent event) 
	{
		// Uses the typed character, so the checks depend on the produced symbol; '+' may need
		// Shift on some layouts.
		if (event.getKeyChar() == '1')
			this.render = !this.render;
		
		if (event.getKeyChar() == '2')
			this.update = !this.update;
		
		if (event.getKeyChar() == '4')
			this.qt_update = !this.qt_update;
		
		if (event.getKeyChar() == '3')
			this.qt_render = !this.qt_render;
		
		if (event.getKeyChar() == '5')
			this.quadtree.setAdaptiveHeight(!this.quadtree.usesAdaptiveHeight());
		
		if (event.getKeyChar() == '+')
			this.addObjects(50);
		
		if (event.getKeyChar() == '-')
			this.removeObjects(50);
		
		// Limits the level count to the range 1 to 12: 'n' at 1 stays at 1, and 'm' at 12 stays at
		// 12.
		if (event.getKeyChar() == 'n')
			this.quadtree.setMaxLevels(Math.max(this.quadtree.getMaxLevels() - 1, 1) );
		
		if (event.getKeyChar() == 'm')
			this.quadtree.setMaxLevels(Math.min(this.quadtree.getMaxLevels() + 1, 12) );
	}

}
