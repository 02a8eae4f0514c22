/*
 * Shows the "complex" mesh with an fps overlay on a main canvas and opens extra canvases, each in
 * its own 200 by 200 dialog running a SimpleApp, through Engine.newCanvas. A middle click makes
 * one on the event thread and a right click makes one from a new thread. main adds one canvas
 * before viewer.start and one after, so canvases are created both before and after the engine
 * runs. init must store the engine before any click, because every click path uses it.
 */
package fart.test;

import fart.Canvas;
import fart.Engine;
import fart.EngineListener;
import fart.FartViewer;
import fart.gfx.Font;
import fart.gfx.camera.PerspectiveCamera;
import fart.math.float32.Vector;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.media.opengl.GL;
import javax.swing.JDialog;

public class MultipleCanvasTest extends MouseAdapter implements EngineListener {

	protected Engine engine = null;
	
	protected Canvas canvas = null;
	
	protected PerspectiveCamera cam = null;
	
	protected Font font = null;
	
	@Override
	public void display(Engine engine, Canvas drawable) {
		GL gl = drawable.getGL();
		gl.glClear(GL.GL_COLOR_BUFFER_BIT);
		
		cam.update(drawable, engine.getDeltaTime());
		engine.getMediaStore().getMesh("complex").getData().render();
		
		// After the 3D pass, projection and modelview are reset to an orthographic pixel grid for
		// the text.
		gl.glDisable(GL.GL_DEPTH_TEST);
		gl.glDisable(GL.GL_LIGHTING);
		gl.glMatrixMode(GL.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrtho(0, drawable.getWidth(), 0, drawable.getHeight(), -100, 100);
		gl.glMatrixMode(GL.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		font.renderText(1.0f, drawable.getHeight() - 10, "fps: " + engine.getAverageFps());
	}

	@Override
	public void displayLoading(Engine engine, Canvas drawable) {
		
	}

	@Override
	public void init(Engine engine, Canvas drawable) {
		this.engine = engine;
		this.canvas = drawable;
		canvas.addMouseListener(this);
		
		// The camera sits 5 units out on z looking toward the origin, with near plane 1 and far
		// plane 100.
		this.cam = new PerspectiveCamera(drawable.getWidth(), drawable.getHeight(), 1.0f, 100.0f, 60.0f);
		cam.setPosition(new Vector(0.0f, 0.0f, 5.0f));
		cam.setDirection(new Vector(0.0f, 0.0f, -1.0f));
		
		// The mesh is compiled once here, and display then renders it every frame.
		engine.getMediaStore().getMesh("complex").getData().compile();
		
		this.font = new Font("Arial", 9, Font.FontStyle.Plain);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if(e.getButton() == MouseEvent.BUTTON2) {
			JDialog dialog = new JDialog();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setSize(new Dimension(200, 200));
			dialog.setVisible(true);
			engine.newCanvas(dialog.getContentPane(), new SimpleApp());
		}
				
		// Each right click starts its own thread, so newCanvas is called off the event thread.
		if(e.getButton() == MouseEvent.BUTTON3) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					addCanvas();
				}
			}).start();
		}
	}
	
	public void addCanvas() {
		JDialog dialog = new JDialog();
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setSize(new Dimension(200, 200));
		dialog.setVisible(true);
		engine.newCanvas(dialog.getContentPane(), new SimpleApp());
	}
	
	public static void main(String[] argv) {
		MultipleCanvasTest test = new MultipleCanvasTest();
		FartViewer viewer = new FartViewer(false, test, null);
		viewer.init();
		addCanvas(viewer.getEngine());
		viewer.start();
		addCanvas(viewer.getEngine());
	}

	/**
	 * Takes the engine as a parameter so main can call it without an instance, both before and
	 * after viewer.start.
	 */
	public static void addCanvas(Engine engine) {
		JDialog dialog = new JDialog();
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setSize(new Dimension(200, 200));
		dialog.setVisible(true);
		engine.newCanvas(dialog.getContentPane(), new SimpleApp());
	}

	@Override
	public void closing() {
		
	}

}
