/*
 * Shows a Swing scroll pane placed in the 3D scene through a perspective camera and a Swing button
 * drawn as a flat overlay through an orthographic camera. Both widgets go through one SwingGui.
 * The button switches cam_mode. When cam_mode is false the perspective camera is updated with a
 * null drawable; when true it gets the canvas.
 */
package fart.test;

import fart.Canvas;
import fart.Engine;
import fart.EngineListener;
import fart.FartViewer;
import fart.gfx.camera.OrthoCamera;
import fart.gfx.camera.PerspectiveCamera;
import fart.gui.SwingGui;
import fart.math.float32.Vector;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.media.opengl.GL;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class Swing2D3DTest implements EngineListener
{
	OrthoCamera o_cam;
	PerspectiveCamera p_cam;
	SwingGui gui;
	
	boolean cam_mode = false;
	
	

	@Override
	public void closing() 
	{
	}

	@Override
	public void display(Engine engine, Canvas drawable)
	{
		drawable.getGL().glEnable(GL.GL_DEPTH_TEST);
		drawable.getGL().glClearColor(0.2f, 0.2f, 0.2f, 1);
		drawable.getGL().glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
		
		// 3d
		p_cam.setViewportHeight(drawable.getHeight());
		p_cam.setViewportWidth(drawable.getWidth());
		// Keeps the orthographic camera centred on the window, so with an 800 by 600 canvas it
		// sits at (400, 300), which puts the origin at the bottom-left corner. The values use
		// integer division.
		o_cam.getPosition().setX(drawable.getWidth() / 2);
		o_cam.getPosition().setY(drawable.getHeight() / 2);
		
		if (!cam_mode)
			p_cam.update(null, engine.getDeltaTime());
		else
			p_cam.update(drawable, engine.getDeltaTime());
		
		gui.render(p_cam);
		
		
		// Clears only depth between the passes, so the 2D widgets draw over the 3D scene without
		// being hidden by it.
		drawable.getGL().glClear(GL.GL_DEPTH_BUFFER_BIT);
		
		// 2d
		o_cam.update(drawable);
		gui.render(o_cam);
		
	}

	@Override
	public void displayLoading(Engine engine, Canvas drawable) 
	{
	}

	@Override
	public void init(Engine engine, Canvas drawable) 
	{
		p_cam = new PerspectiveCamera(drawable.getWidth(), drawable.getHeight(), 10, 10000, 60);
		p_cam.setPosition(new Vector(0, 0, 400));
		p_cam.setDirection(new Vector(0, 0, -1));
		p_cam.setUp(new Vector(0, 1, 0));
		p_cam.setMaximumVelocity(200);
		p_cam.setAcceleration(100);
		p_cam.setDecceleration(200);
		p_cam.setRotationVelocity(0.5f);
		
		// Starts centred on the initial canvas size; display re-centres it every frame.
		o_cam = new OrthoCamera(drawable.getWidth() / 2, drawable.getHeight() / 2, 1);
		gui = new SwingGui(drawable);
		
		JScrollPane scroller = new JScrollPane();
		JTextArea text = new JTextArea("this is a test text. fuck you bastard, i dispise you, go eat shit gahhhh! this is a test text. fuck you bastard, i dispise you, go eat shit gahhhh!");
		text.setLineWrap(true);
		scroller.add(text);
		scroller.setViewportView(text);
		scroller.setSize(100, 100);
		gui.addWidget(scroller, p_cam);
		
		final JButton button = new JButton("cam mode");
		button.setSize(60, 24);
		button.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// The button text is the only record of the mode, so the label and cam_mode change
				// together.
				if (button.getText().equals("cam mode"))
				{
					cam_mode = true;
					button.setText("gui mode");
				}
				else
				{
					cam_mode = false;
					button.setText("cam mode");
				}
			}
		});
		
		// Positions the button 30 units right and 12 up in the orthographic camera's space.
		gui.addWidget(button, o_cam).setScenePosition(30, 12, 0);
	}

	public static void main(String[] argv)
	{
		FartViewer viewer = new FartViewer(false, new Swing2D3DTest(), null);
		viewer.init();
		viewer.start();
	}
}
