/*
 * Scatters 1000 randomly scaled copies of one mesh in front of the camera and turns them all by
 * one shared angle. While mouse button 1 is held, it casts a ray from the cursor and marks each
 * object the ray hits as picked. display calls pickObjects before renderObjects, and camera.update
 * and obj.update run only in renderObjects, so each pick uses the camera and object state left by
 * the previous frame. Keys turn frustum culling, bounds drawing and the stats panel on and off.
 */
package fart.test;

import fart.Canvas;
import fart.Engine;
import fart.EngineAdapter;
import fart.FartViewer;
import fart.Media;
import fart.gfx.Color;
import fart.gfx.Font;
import fart.gfx.Mesh;
import fart.gfx.camera.PerspectiveCamera;
import fart.gfx.lights.AmbientLight;
import fart.gfx.lights.DirectionalLight;
import fart.gfx.lights.PositionalLight;
import fart.math.float32.Intersector;
import fart.math.float32.Ray;
import fart.math.float32.Vector;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL;

public class PickTest extends EngineAdapter implements KeyListener {
	private List<TestObject> objects = new ArrayList<TestObject>();
	private PerspectiveCamera camera = null;
	/**
	 * The ray starts out with zero vectors and is drawn every frame, even before the first pick.
	 */
	private Ray pick_ray = new Ray(new Vector(), new Vector());
	/**
	 * This holds the time of the last pick in milliseconds and keeps it while the button is up.
	 */
	private float pick_time = 0;
	private Font font = null;
	private float angle = 0;
	private DirectionalLight d_light = null;
    private PositionalLight p_light = null;
    
    private boolean cull = false;
    private boolean stats = true;
    private boolean bounds = false;
	
    @Override
	public void init(Engine engine, Canvas drawable) {
    	drawable.addKeyListener(this);
    	
    	Media<Mesh> cube = engine.getMediaStore().getMesh("complex");
    	cube.getData().center();
    	cube.getData().normalize();
    	cube.getData().compile();
    	
    	float scene_width = 2000;
		float scene_height = 2000;
		float scene_depth = 2000;
    	for(int i = 0; i < 1000; i++) {
    		TestObject obj = new TestObject(cube.getData(), 1, 1, 1);
    		// x and y are random in [-1000, 1000) and z is random in (-2000, 0], so every object
    		// lies in front of the camera at z = 100, which looks along -z.
    		obj.setScenePosition(new Vector((float)Math.random()* scene_width - scene_width / 2, (float)Math.random()*scene_height - scene_height / 2, (float)Math.random()*-scene_depth));
    		// Each dimension is random between 1 and 11.
    		obj.setLocalScaleFromSceneDimensions((float)Math.random()*10+1, (float)Math.random()*10+1, (float)Math.random()*10+1);
    		// update runs here once so each object has scene state before the first display, where
    		// picking runs before renderObjects updates the objects.
    		obj.update();
    		objects.add(obj);
    	}
    	
    	camera = new PerspectiveCamera(drawable.getWidth(), drawable.getHeight(), 10, 2000, 60);
    	camera.setPosition(new Vector(0,0,100));
        camera.setDirection(new Vector(0,0,-1));
        camera.setUp(new Vector(0,1,0));        
        camera.setAcceleration(50);
        camera.setDecceleration(100);
        camera.setMaximumVelocity(40);
		
        font = new Font("Arial", 9, Font.FontStyle.Plain);
        
        d_light = new DirectionalLight(new Vector(-1, -1, -1), new Color(1, 0, 0, 1));       
        p_light = new PositionalLight(new Vector(-10, 0, 10), new Color(0, 1, 0, 1), false);
        
        GL gl = drawable.getGL();
        gl.glEnable(GL.GL_DEPTH_TEST);
        gl.glHint(GL.GL_PERSPECTIVE_CORRECTION_HINT, GL.GL_NICEST);
        gl.glEnable(GL.GL_NORMALIZE);
        gl.glColorMaterial( GL.GL_FRONT_AND_BACK, GL.GL_AMBIENT_AND_DIFFUSE );
        gl.glEnable( GL.GL_COLOR_MATERIAL );
        gl.glClearColor(0.2f, 0.2f, 0.2f, 1.0f);
        gl.glColor4f(1, 1, 1, 1);
        new AmbientLight(new Color(0, 0, 0, 1)).enable(0);
        
        // A swap interval of 0 means the frame rate is not tied to the display refresh.
        gl.setSwapInterval(0);
    }
    
    @Override
	public void display(Engine engine, Canvas drawable) {
    	GL gl = drawable.getGL();
    	
		// Clear Screen And Depth Buffer
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

		// pick objects as specified by the engine input system
		int picked_objects = pickObjects(drawable);
		
		// set up our 3d environment and render objects
		int rendered_objects = renderObjects(gl, drawable, engine);
		
		// set up our 2d environment
		setup2D(gl, drawable);
		
		// render some stats
		gl.glColor3f(1.0f, 0.0f, 0.0f);
		if(stats) {
			font.renderTextNewLine(10, (drawable.getHeight() -1),
					"This is a simple culling test application\n" +
					"use keys w,a,s,d to move the camera\n" +
					"left click and move the mouse to rotate the view\n" +
					"press 'c' to toggle culling\n" +
					"press 'b' to toggle the bounds\n" +
					"press 'i' to toggle the stats\n\n" +
					"current delta_time: " + engine.getDeltaTime() + "\n" +
					"culling: " + cull + "\n" +
					"objects: " + objects.size() + "\n" +
					"rendered objects: " + rendered_objects + "\n" +
					"picked objects: " + picked_objects + "\n" + 
					"last pick time: " + pick_time + " msecs\n" +
					"fps: " + (1 / engine.getDeltaTime()));
		}
		gl.glColor3f(1.0f, 1.0f, 1.0f);
    }
    
    public int pickObjects(Canvas drawable) {
    	int picked_objects = 0;
    	
    	// pick all objects hit by the ray under the mouse cursor, up to the far plane
    	if(drawable.isMouseButtonPressed(1)) { // MouseEvent.BUTTON1
			long start = System.nanoTime();
			pick_ray = camera.getPickRay(drawable.getMousePosition().x, drawable.getMousePosition().y);
			// The direction is stretched by the far distance, 2000. The bounds test and the line
			// drawn from getEndPoint(1) both use the stretched ray.
			pick_ray.getDirection().mul(camera.getFar());
			Vector intersection = new Vector();
			for(TestObject obj: objects) {
				if(Intersector.intersectRayBoundsFast(pick_ray, obj.getSceneBounds())) {
					// transform the ray into the models space / the inverse matrix has
					// to be cached when rendering dynamic objects! 
					Ray obj_ray = pick_ray.cpy().mul(obj.getSceneTransformMatrix().cpy().inv());
					obj_ray.getDirection().nor();

					if(Intersector.intersectRayTriangles(obj_ray, obj.getMesh().getTriangles(), intersection)) {
						// Every object is set to picked or not picked on each pick, so the flags
						// show only the latest ray.
						obj.setPicked(true);
						picked_objects += 1;
					} else {
						obj.setPicked(false);
					}
				} else {
					obj.setPicked(false);
				}
				
			}
			// Nanoseconds are divided by 1,000,000 to get milliseconds; 2,500,000 ns becomes 2.5.
			pick_time = (System.nanoTime() - start) / 1000000f;
		}
		
		return picked_objects;
    }
    
	public int renderObjects(GL gl, Canvas drawable, Engine engine) {
		// setup our 3d environment
		setup3D(gl);
		
		// update the camera (let the input system interact if possible)
    	camera.setViewportWidth(drawable.getWidth());
    	camera.setViewportHeight(drawable.getHeight());
        camera.update(drawable, engine.getDeltaTime());
        
        // just enable the lights
        d_light.enable(0);
        p_light.enable(1);
        
        // increase the angle of the objects for static rotation
        angle += 45 * engine.getDeltaTime();
        if(angle > 360)
        	angle = 0;
		
        // finally render all visible objects
		int rendered_objects = 0;
		for(TestObject obj: objects) {
			obj.setLocalRotationY(angle);
			obj.update(); // cache the matrix for collision testing
			// With culling on, only objects whose scene bounds pass the frustum test are drawn and
			// counted. The bounds flag is passed to render in both branches.
			if(cull) {
				if(camera.getFrustum().boundsInFrustum(obj.getSceneBounds())) {
					rendered_objects += 1;
					obj.render(bounds);
				}
			} else {
				rendered_objects += 1;
				obj.render(bounds);
			}
		}
		
		// disable lighting and render the pick ray
	    gl.glDisable(GL.GL_LIGHTING);
	    Mesh.beginLines();
	    Mesh.coordi( pick_ray.getStartPoint() );
	    Mesh.coordi( pick_ray.getEndPoint(1) );
	    Mesh.end();
	    
	    // return the rendered objects
	    return rendered_objects;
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
        gl.glOrtho(0, drawable.getWidth(), 0, drawable.getHeight(), -100, 100);
        gl.glMatrixMode(GL.GL_MODELVIEW);
        gl.glLoadIdentity();
	}
	
	public static void main(String[] argv) {
		FartViewer viewer = new FartViewer(false, new PickTest(), null);
		viewer.init();
		viewer.start();
	}
	
	@Override
	public void keyPressed(KeyEvent e) {
		
	}

	@Override
	public void keyReleased(KeyEvent e) {
		
		
	}

	@Override
	public void keyTyped(KeyEvent e) {
		// 'c' turns culling on and off, 'i' shows or hides the stats panel, and 'b' turns bounds
		// drawing on and off.
		if(e.getKeyChar() == 'c')
			cull = !cull;
		
		if(e.getKeyChar() == 'i')
			stats = !stats;
		
		if(e.getKeyChar() == 'b')
			bounds = !bounds;
	}
}
