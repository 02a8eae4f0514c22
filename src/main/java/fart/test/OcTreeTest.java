/*
 * Fills a cube-shaped world of side w_width with moving copies of one mesh, registers each copy
 * with an octree, and each frame moves the objects, updates the octree, draws the objects and the
 * occupied octs, and draws a stats panel. init must run before display because it creates the
 * camera, mesh, lights, font and timers that the per-frame methods use. The four timer names link
 * each per-frame stage to the averages that renderStats shows. Typed keys turn stages on and off,
 * add or remove objects in batches of 50, and move the octree level count between 1 and 8.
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
import fart.scene.partition.OcTree;
import fart.scene.partition.Oct;
import fart.utils.TimerMap;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL;

/**
 * A test for octree performances etc.
 *
 */
public class OcTreeTest implements EngineListener, KeyListener {

    protected PerspectiveCamera camera = null;
    protected Mesh mesh = null;
    protected List<TestObject> objects = new ArrayList<TestObject>();
    protected DirectionalLight d_light = null;
    protected PositionalLight p_light = null;
    protected Font font = null;
    Bounds b = new Bounds();

    /**
     * Field initializers run in declaration order, so w_depth and w_height both copy 4096 from
     * w_width, and the octree below is also built with 4096.
     */
    protected float w_width = 4096;
    protected float w_depth = w_width;
    protected float w_height = w_depth;

    /**
     * The level count starts at the value passed here and is later changed only through
     * setMaxLevels in keyTyped.
     */
    protected OcTree octree = new OcTree( new Vector(), w_width, 6);
    protected TimerMap timers = new TimerMap();

    /**
     * These four flags are flipped by keys '1' to '4' in keyTyped and are read every frame.
     */
    protected boolean render = true;
    protected boolean octree_update = true;
    protected boolean octree_render = true;
    protected boolean update = true;

	@Override
	public void display(Engine engine, Canvas drawable) {
		GL gl = drawable.getGL();
		// Clear Screen And Depth Buffer
		gl.glClearColor(0.9f, 0.9f, 0.9f, 1.0f);
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
		// Updates run whether or not rendering is on, so the update timings stay valid when key
		// '1' hides the scene.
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
		// The near plane is 1 and the far plane is 2 * 4096 = 8192, which covers the whole cube
		// seen from the corner position below.
		camera = new PerspectiveCamera(drawable.getWidth(), drawable.getHeight(), 1, w_depth * 2, 60);
		// The camera sits at (4096, 4096 + 1365.33, 4096 + 1365.33) and looks back toward the
		// origin along (-1, -1, -1).
		camera.setPosition(new Vector(w_depth, w_depth + w_depth / 3, w_depth + w_depth / 3));
		camera.setDirection(new Vector(-1, -1, -1));
		camera.setUp(new Vector(0, 1, 0));
		// Motion scales with the world size: acceleration is 204.8, and deceleration and top speed
		// are both 409.6.
		camera.setAcceleration(w_depth / 20);
		camera.setDecceleration(w_depth / 10);
		camera.setMaximumVelocity(w_depth / 10);
		
		// load the mesh
		Media<Mesh> cube = engine.getMediaStore().getMesh("complex");
		// The shared mesh is centered, normalized and compiled once, before addObjects gives it to
		// every object.
		cube.getData().center();
		cube.getData().normalize();
		cube.getData().compile();
		mesh = cube.getData();
	    
		// add some objects
		addObjects(1000);
		
		font = new Font("Arial", 9, Font.FontStyle.Plain);
        d_light = new DirectionalLight(new Vector(-1, -1, -1), new Color(1, 0, 0, 1));       
        p_light = new PositionalLight(new Vector(-10, 0, 10), new Color(0, 1, 0, 1), false);
        
        GL gl = drawable.getGL();
        
        gl.glEnable(GL.GL_DEPTH_TEST);
        gl.glHint(GL.GL_PERSPECTIVE_CORRECTION_HINT, GL.GL_NICEST);
        gl.glEnable(GL.GL_NORMALIZE);
        gl.glColorMaterial( GL.GL_FRONT_AND_BACK, GL.GL_AMBIENT_AND_DIFFUSE );
        gl.glEnable( GL.GL_COLOR_MATERIAL );
        gl.glClearColor(0.9f, 0.9f, 0.9f, 1.0f);
        gl.glColor4f(1, 1, 1, 1);
        new AmbientLight(new Color(0, 0, 0, 1)).enable(0);

        // disable vsync on opengl
        gl.setSwapInterval(0);
        drawable.addKeyListener(this);
        
        // These timer names must match exactly the strings passed to startTimer, stopTimer and
        // getAverageElapsedSeconds.
        timers.addTimer("object update", 100);
        timers.addTimer("object render", 100);
        timers.addTimer("qt update", 100);
        timers.addTimer("qt render", 100);
	}

	/**
	 * Each object goes into both the list and the octree, so the two hold the same objects; each
	 * coordinate is random in [2, 4098), for example 0.5 * 4096 + 2 = 2050.
	 */
	protected void addObjects(int num) {
    	for(int i = 0; i < num; i++) {
    		TestObject obj = new TestObject(mesh, 1, 1, 1);
			obj.setScenePosition((float) Math.random()*w_width + 2, (float) Math.random()*w_height + 2, (float) Math.random()*w_depth + 2);
			obj.setLocalScaleFromSceneDimensions(2, 2, 2);
			objects.add(obj);
			
			octree.addSceneObject(obj);
    	}
	}
	
	/**
	 * A request larger than the list is cut down to the list size, so pressing '-' with 30 objects
	 * removes all 30. Objects are taken from the end of the list and removed from the octree
	 * first, while the reference is still held.
	 */
	protected void removeObjects(int num) {
		if(num > objects.size())
			num = objects.size();
		
		for(int i = 0; i < num; i++) {
    		TestObject obj = objects.get(objects.size()-1);
    		
    		octree.removeSceneObject(obj);
    		
    		objects.remove(objects.size()-1);
    	}
	}
	
	public void updateObjects(Engine engine, Canvas drawable) {
		camera.setViewportWidth(drawable.getWidth());
		camera.setViewportHeight(drawable.getHeight());
		camera.update(drawable, engine.getDeltaTime());
		
		// update the position
		timers.startTimer("object update");
		if(update) {
			for(TestObject obj: objects) {
				// Objects wrap back to coordinate 2 when they pass 4094 on x or z or 4095 on y.
				// Because the spawn range reaches 4098, an object spawned at y = 4097 is moved to
				// y = 2 on its first update.
				if(obj.getScenePosition().getX() > w_width - 2)
					obj.setScenePosition(2, obj.getScenePosition().getY(), obj.getScenePosition().getZ());
				if(obj.getScenePosition().getZ() > w_depth - 2)
					obj.setScenePosition(obj.getScenePosition().getX(), obj.getScenePosition().getY(), 2);
				if(obj.getScenePosition().getY() > w_height - 1)
					obj.setScenePosition(obj.getScenePosition().getX(), 2, obj.getScenePosition().getZ());
				
				// The rotation grows by 200 per second of frame time.
				obj.setLocalRotationY(obj.getLocalRotationY() + 200 * engine.getDeltaTime());
				
				// The step is 20 units per second on both x and z, about 0.32 per axis at a 0.016
				// s frame, and is made with add on the vector that getScenePosition returns.
				obj.getScenePosition().add(20 * engine.getDeltaTime(), 0, 20 * engine.getDeltaTime());
				obj.update();
			}
		}
		timers.stopTimer("object update");
		
		timers.startTimer("qt update");
		// The timer still runs when octree updating is off, so its average drops toward zero and
		// shows what the update costs.
		if(octree_update)
			octree.update();
		timers.stopTimer("qt update");
	}
	
	public int renderObjects(GL gl, Canvas drawable, Engine engine) {
		// setup our 3d environment
		setup3D(gl);

		d_light.enable(0);
		p_light.enable(1);

		// render all objects
		timers.startTimer("object render");
		int rendered_objects = 0;
		// No culling is done here, so the count always equals objects.size().
		for(TestObject obj: objects) {
				rendered_objects += 1;
				obj.render(false);
		}
		timers.stopTimer("object render");
		
	    // draw a little coordinate origin
	    gl.glDisable(GL.GL_LIGHTING);
	    Mesh.beginLines();
	    	gl.glColor3f(1.0f, 0.0f, 0.0f);
	    	// Each axis runs from -200 to 200: red along z, green along x, blue along y.
	    	Mesh.coordi(0, 0, -200);
	    	Mesh.coordi(0, 0, 200);
	    	gl.glColor3f(0.0f, 1.0f, 0.0f);
	    	Mesh.coordi(200, 0, 0);
	    	Mesh.coordi(-200, 0, 0);
	    	gl.glColor3f(0.0f, 0.0f, 1.0f);	    	
	    	Mesh.coordi(0, 200, 0);
	    	Mesh.coordi(0, -200, 0);
	    Mesh.end();
	    
	    
	    // draw the non-empty octs
	    timers.startTimer("qt render");
	    // Blending lets the solid fill of each oct, drawn at alpha 0.2, show the objects behind
	    // it.
	    gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL.GL_BLEND);
        
	    if(octree_render) {
		    for(Oct q: octree.getOcts()) {
		    	// Only octs that hold objects are drawn, first as an opaque dark blue outline and
		    	// then as a translucent green box.
		    	if(q.getObjects().size() != 0) {
		    		gl.glColor4f(0, 0, 0.6f, 1);
		    		Mesh.renderBounds(q.getBounds());
		    		
		    		gl.glColor4f(0, 1, 0, 0.2f);
		    		Mesh.renderBoundsSolid(q.getBounds());
		    	}
		    }
	    }
        gl.glDisable(GL.GL_BLEND);
		timers.stopTimer("qt render");
	    
		return rendered_objects;
	}
	
	public void renderStats(GL gl, Canvas drawable, Engine engine) {
		setup2D(gl, drawable);
		
		gl.glColor3f(1.0f, 0.0f, 0.0f);
		// The text starts one pixel below the top edge, because setup2D puts y = 0 at the bottom.
		// Memory values are bytes divided by 1048576, giving MiB.
		font.renderTextNewLine(10, (drawable.getHeight() -1),
				"fps: " + engine.getAverageFps() + "\n" +
				"objects: " + objects.size() + "\n" +
				"octs: " + octree.getOcts().size() + "\n" +
				"levels: " + octree.getMaxLevels() + "\n" +
				"\n" +
				"press '1' to toggle rendering (" + (render) + ")\n" +
				"press '2' to toggle object updating (" +  update + ")\n" +
				"press '3' to toggle ocdtree rendering (" +  octree_render + ")\n" +
				"press '4' to toggle octree updating (" + octree_update + ")\n" +
				"press '+/-' to add/remove objects\n" +
				"press 'n/m' to decrease/increase the octree levels\n\n" +
				"object render: " + (timers.getAverageElapsedSeconds("object render") * 1000) + "msecs\n" +
				"object update: " + (timers.getAverageElapsedSeconds("object update") * 1000) + "msecs\n" +
				"octree render: " + (timers.getAverageElapsedSeconds("qt render") * 1000) + "msecs\n" +
				"octree update: " + (timers.getAverageElapsedSeconds("qt update") * 1000) + "msecs\n\n" +
				"free memory: " + (Runtime.getRuntime().freeMemory() / (1024.0*1024.0)) + " mb\n" +
				"used memory: " + ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024.0*1024.0)) + " mb\n" +
				"total memory: " + (Runtime.getRuntime().totalMemory() / (1024.0*1024.0)) + " mb" +
				""
				);
		
		// The color is reset to white so the red stats color does not carry over into the next
		// frame.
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
        
        // 2D mode
        gl.glMatrixMode(GL.GL_PROJECTION);
        gl.glLoadIdentity();
        // The orthographic projection maps one unit to one pixel, with the origin at the
        // bottom-left corner.
        gl.glOrtho(0, drawable.getWidth(), 0, drawable.getHeight(), -100, 100);
        gl.glMatrixMode(GL.GL_MODELVIEW);
        gl.glLoadIdentity();
	}
	
	public static void main(String[] argv) {
		FartViewer viewer = new FartViewer(false, new OcTreeTest(), null);
		viewer.init();
		viewer.start();
	}

	////////////////// KeyListener /////////////////////////////
	@Override
	public void keyPressed(KeyEvent e) {
		
	}

	@Override
	public void keyReleased(KeyEvent e) {
		
	}

	@Override
	public void keyTyped(KeyEvent e) {
		if(e.getKeyChar() == '1')
			render = !render;
		
		if(e.getKeyChar() == '2')
			update = !update;
		
		if(e.getKeyChar() == '4')
			octree_update = !octree_update;
		
		if(e.getKeyChar() == '3')
			octree_render = !octree_render;
		
		if(e.getKeyChar() == '+')
			addObjects(50);
		
		if(e.getKeyChar() == '-')
			removeObjects(50);
		
		// 'n' lowers the level count but never below 1, and 'm' raises it but never above 8; from
		// 8, 'm' leaves it at 8.
		if(e.getKeyChar() == 'n')
			octree.setMaxLevels(Math.max(octree.getMaxLevels()-1, 1));
		
		if(e.getKeyChar() == 'm')
			octree.setMaxLevels(Math.min(octree.getMaxLevels()+1, 8));
	}

	@Override
	public void closing() {
		
	}
}
