/*
 * Shows three Swing components (a text area, a tree and a button) as SwingGui widgets under an
 * orthographic camera. Each frame display clears to red, draws a green square, then renders the
 * GUI on top. Holding Control stops GUI input and updates the camera with an extra true argument.
 */
package fart.test;

import fart.Canvas;
import fart.Engine;
import fart.EngineListener;
import fart.FartViewer;
import fart.gfx.camera.OrthoCamera;
import fart.gui.SwingGui;

import java.awt.event.KeyEvent;

import javax.media.opengl.GL;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class SwingGuiTest2D implements EngineListener {

	SwingGui gui;
	OrthoCamera cam;
	float angle = 0;

	@Override
	public void closing() {}

	@Override
	public void display(Engine engine, Canvas drawable) {
		drawable.getGL().glClearColor(1, 0, 0, 1);
		drawable.getGL().glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

		// The same input switch as the 3D test: Control gives input to the camera, and otherwise
		// the GUI processes it.
		if (drawable.isKeyPressed(KeyEvent.VK_CONTROL)) {
			gui.setProcessInput(false);
			cam.update(drawable, true);
		} else {
			gui.setProcessInput(true);
			cam.update(drawable);
		}

		// The square is drawn before gui.render, so widgets are painted after it.
		renderFloor(drawable.getGL());

		gui.render(cam);
	}

	/**
	 * Draws a green 100x100 square with one corner at the origin, using 2D vertex coordinates.
	 */
	public void renderFloor(GL gl) {
		gl.glColor3f(0, 1, 0);
		gl.glBegin(GL.GL_QUADS);
		gl.glVertex2f(0, 0);
		gl.glVertex2f(100, 0);
		gl.glVertex2f(100, 100);
		gl.glVertex2f(0, 100);
		gl.glEnd();
	}

	@Override
	public void displayLoading(Engine engine, Canvas drawable) {}

	@Override
	public void init(Engine engine, Canvas drawable) {
		cam = new OrthoCamera(0, 0, 1);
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

		// Only the tree and the button get explicit positions, mirrored at x = 200 and x = -200.
		// The text scroller keeps the position addWidget gives it.
		gui.addWidget(tree_pane, cam).setScenePosition(200, 100, 0);
		gui.addWidget(scroller, cam);
		gui.addWidget(button, cam).setScenePosition(-200, 100, 0);
	}

	public static void main(String[] argv) {
		// Unlike the 3D test, the viewer is started directly on the calling thread rather than
		// through invokeLater.
		FartViewer viewer = new FartViewer(false, new SwingGuiTest2D(), null);
		viewer.init();
		viewer.start();
	}
}
