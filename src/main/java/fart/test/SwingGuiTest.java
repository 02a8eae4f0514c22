/*
 * Places Swing components in a 3D scene as SwingGui widgets and renders them every frame from a
 * perspective camera. init builds the camera, the SwingGui and the components: a text area, a
 * tree, a button, check boxes and radio buttons, a list, an image, a slider, a spinner, a split
 * pane, a combo box and 100 extra text areas. It adds each component with addWidget and places
 * most of them in scene space. display clears the frame and uses the Control key to send input
 * either to the camera or to the GUI. It then spins the combo box widget and renders the GUI.
 * display depends on gui, cam and combo_widget, which only init assigns, so init must run first.
 */
package fart.test;

import fart.Canvas;
import fart.Engine;
import fart.EngineListener;
import fart.FartViewer;
import fart.gfx.camera.PerspectiveCamera;
import fart.gui.SwingGui;
import fart.gui.SwingWidget;
import fart.math.float32.Vector;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.media.opengl.GL;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

public class SwingGuiTest implements EngineListener {

	SwingGui gui;
	PerspectiveCamera cam;
	float angle = 0;

	/**
	 * Collects the 100 randomly placed text-area widgets created in init.
	 */
	ArrayList<SwingWidget> widgets = new ArrayList<SwingWidget>();

	/**
	 * Null until init assigns it; display dereferences it every frame.
	 */
	SwingWidget combo_widget = null;

	@Override
	public void closing() {}

	@Override
	public void display(Engine engine, Canvas drawable) {
		drawable.getGL().glClearColor(0.2f, 0.2f, 0.2f, 1);
		drawable.getGL().glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

		// While Control is held, GUI input processing is switched off and the camera is updated
		// with the canvas. Otherwise the GUI takes input and the camera gets null instead of the
		// canvas.
		if (drawable.isKeyPressed(KeyEvent.VK_CONTROL)) {
			gui.setProcessInput(false);
			cam.update(drawable, engine.getDeltaTime());
		} else {
			gui.setProcessInput(true);
			// The viewport size is copied from the canvas only in this branch, so resizes are
			// picked up while Control is released.
			cam.setViewportHeight(drawable.getHeight());
			cam.setViewportWidth(drawable.getWidth());
			cam.update(null, engine.getDeltaTime());
		}

		// Adds a fixed 0.3 per frame rather than scaling by delta time, so the spin speed follows
		// the frame rate.
		combo_widget.setLocalRotationY(combo_widget.getLocalRotationY() + 0.3f);
		combo_widget.setLocalRotationX(combo_widget.getLocalRotationX() + 0.3f);

		gui.render(cam);

		// Sleeps 3 ms per frame to throttle the loop; an interruption is only printed.
		try {
			Thread.sleep(3);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws a green 200x200 quad in the plane y = -100, spanning -100 to 100 in x and z.
	 */
	public void renderFloor(GL gl) {
		gl.glColor3f(0, 1, 0);
		gl.glBegin(GL.GL_QUADS);
		gl.glVertex3f(-100, -100, -100);
		gl.glVertex3f(100, -100, -100);
		gl.glVertex3f(100, -100, 100);
		gl.glVertex3f(-100, -100, 100);
		gl.glEnd();
	}

	@Override
	public void displayLoading(Engine engine, Canvas drawable) {}

	@Override
	public void init(Engine engine, Canvas drawable) {
		// Camera is sized to the canvas, sits 400 units along +z and looks down -z with +y up, so
		// widgets at negative z lie in front of it.
		cam = new PerspectiveCamera(drawable.getWidth(), drawable.getHeight(), 10, 10000, 60);
		cam.setPosition(new Vector(0, 0, 400));
		cam.setDirection(new Vector(0, 0, -1));
		cam.setUp(new Vector(0, 1, 0));
		cam.setMaximumVelocity(200);
		cam.setAcceleration(100);
		cam.setDecceleration(200);
		cam.setRotationVelocity(0.5f);
		gui = new SwingGui(drawable);

		JScrollPane scroller = new JScrollPane();
		JTextArea text = new JTextArea("this is a test text. fuck you bastard, i dispise you, go eat shit gahhhh! this is a test text. fuck you bastard, i dispise you, go eat shit gahhhh!");
		text.setLineWrap(true);
		scroller.add(text);
		scroller.setViewportView(text);
		scroller.setSize(100, 100);

		///// tree test
		JScrollPane tree_pane = new JScrollPane();
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		// Builds 10 children under the root, each with 10 leaves. The leaves reuse the parent
		// index without a space, so every leaf under "node 3" is labelled "node3".
		for (int i = 0; i < 10; i++) {
			DefaultMutableTreeNode n = new DefaultMutableTreeNode("node " + i);
			for (int j = 0; j < 10; j++) {
				n.add(new DefaultMutableTreeNode("node" + i));
			}
			root.add(n);
		}
		JTree tree = new JTree(root);
		tree_pane.add(tree);
		tree_pane.setViewportView(tree);
		tree_pane.setSize(200, 200);

		/// button
		JButton button = new JButton("button");
		button.setSize(200, 50);

		/// radios and checkboxes
		JPanel p = new JPanel();
		// All six check boxes and radio buttons share one ButtonGroup, so selecting any of them,
		// check boxes included, deselects the other five.
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < 3; i++) {
			JCheckBox cb = new JCheckBox("opt #" + i);
			group.add(cb);
			p.add(cb);
		}
		for (int i = 0; i < 3; i++) {
			JRadioButton cb = new JRadioButton("opt #" + i);
			group.add(cb);
			p.add(cb);
		}
		p.setSize(150, 100);

		//// list
		DefaultListModel list_model = new DefaultListModel();
		for (int i = 0; i < 6; i++) {
			list_model.addElement("item #" + i);
		}
		JList list = new JList(list_model);
		list.setSize(100, 150);

		// img scroller
		BufferedImage img = new BufferedImage(1024, 1024, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.red);
		for (int i = 0; i < 100; i++) {
			g.setColor(new Color((float)Math.random(), (float)Math.random(), (float)Math.random(), 1));
			g.fillRect((int)(Math.random() * 1024), (int)(Math.random() * 1024), (int)(Math.random() * 100), (int)(Math.random() * 100));
		}
		g.dispose();
		JScrollPane img_scroll = new JScrollPane();
		JLabel pic = new JLabel();
		pic.setSize(1024, 1024);
		pic.setIcon(new ImageIcon(img));
		img_scroll.setViewportView(pic);
		// The 1024-pixel label sits in a 200x200 pane, so most of the image is reached only by
		// scrolling.
		img_scroll.setSize(200, 200);

		// slider
		JSlider slider = new JSlider();
		slider.setMinimum(0);
		slider.setMaximum(100);
		slider.setSize(200, 40);

		JSpinner spinner = new JSpinner();
		spinner.setSize(70, 20);

		JSplitPane splitpane = new JSplitPane();
		splitpane.setDividerLocation(100);
		splitpane.setSize(200, 200);
		JButton my_button = new JButton("left button");
		my_button.setMinimumSize(new Dimension(20, 20));
		JButton my_button2 = new JButton("right button");
		my_button2.setMinimumSize(new Dimension(20, 20));
		splitpane.setLeftComponent(my_button);
		splitpane.setRightComponent(my_button2);


		// Each position is random()*1000 - random()*500 for x and y, a range of (-500, 1000). z is
		// -200 - random()*1000, a range of (-1200, -200]. For example, draws of 0.5 and 0.2 give x
		// = 500 - 100 = 400.
		for (int i = 0; i < 100; i++) {
			JScrollPane scr = new JScrollPane();
			JTextArea txt = new JTextArea("this is a test text. fuck you bastard, i dispise you, go eat shit gahhhh! this is a test text. fuck you bastard, i dispise you, go eat shit gahhhh!");
			txt.setLineWrap(true);
			scr.add(txt);
			scr.setViewportView(txt);
			scr.setSize(100, 100);
			SwingWidget w = gui.addWidget(scr, cam);
			w.setScenePosition(new Vector((float)Math.random() * 1000 - (float)Math.random() * 500, (float)Math.random() * 1000 - (float)Math.random() * 500, -200 - (float)Math.random() * 1000));
			widgets.add(w);
		}

		JComboBox cbox = new JComboBox();
		cbox.setSize(70, 20);
		cbox.addItem("cow");
		cbox.addItem("bird");
		cbox.addItem("milk");
		cbox.addItem("something entirely different");
		// In Swing this makes the popup a lightweight component inside the same window hierarchy
		// rather than a separate heavyweight window.
		cbox.setLightWeightPopupEnabled(true);

		// No setScenePosition call follows, so this pane keeps the position addWidget gives it.
		gui.addWidget(scroller, cam);
		gui.addWidget(tree_pane, cam).setScenePosition(-200, 100, -50);
		gui.addWidget(button, cam).setScenePosition(200, 100, -50);
		gui.addWidget(p, cam).setScenePosition(200, -100, -50);
		gui.addWidget(list, cam).setScenePosition(-200, -100, -50);
		gui.addWidget(img_scroll, cam).setScenePosition(0, 100, -100);
		gui.addWidget(slider, cam).setScenePosition(0, -150, 10);
		gui.addWidget(spinner, cam).setScenePosition(-200, -200, 0);
		gui.addWidget(splitpane, cam).setScenePosition(200, -200, 0);
		// Kept in a field because display rotates this widget every frame.
		combo_widget = gui.addWidget(cbox, cam);
		combo_widget.setScenePosition(-200, 100, 20);

		// Depth testing is enabled once here; display clears the depth buffer each frame.
		drawable.getGL().glEnable(GL.GL_DEPTH_TEST);
	}

	public static void main(String[] argv) {
		// The viewer is created and started on the Swing event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				FartViewer viewer = new FartViewer(false, new SwingGuiTest(), null);
				viewer.init();
				viewer.start();
			}
		});
	}
}
