/*
 * Tests SwingGui, with a display needed for both tests. In the first, a drag that starts on a
 * widget keeps reaching that widget in its own coordinates after the pointer leaves it. In the
 * second, a popup whose invoker is outside the gui gets an offscreen component when shown, and
 * loses it when hidden.
 */
package fart.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import fart.Canvas;
import fart.Engine;
import fart.EngineAdapter;
import fart.gfx.camera.OrthoCamera;

import java.awt.EventQueue;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.Test;

class SwingGuiTest
{
	// needs a display: xvfb-run -a
	@Test
	void dragLeavingThePressedWidgetGoesOnAlongItsPlane() throws Exception
	{
		JPanel target = new JPanel();
		target.setSize( 100, 100 );
		// Starts at (-1, -1), so a drag that never reaches the widget fails the comparison.
		Point dragged = new Point( -1, -1 );
		target.addMouseMotionListener( new MouseAdapter() {
			@Override public void mouseDragged( MouseEvent e ) { dragged.setLocation( e.getPoint() ); }
		} );
		Panel panel = new Panel();
		panel.setSize( 200, 200 );
		new Engine( null ).newCanvas( panel, new EngineAdapter() {
			OrthoCamera cam = new OrthoCamera( 0, 0, 1 );
			SwingGui gui;
			@Override public void init( Engine e, Canvas c ) { gui = new SwingGui( c ); gui.addWidget( target, cam ); }
			@Override public void display( Engine e, Canvas c ) { cam.update( c ); gui.render( cam ); }
		} );
		Canvas canvas = (Canvas)panel.getComponent( 0 );
		canvas.display();
		canvas.display();

		// the widget covers 50..150 of the canvas; the drag ends 30 to its right, over nothing
		post( canvas, MouseEvent.MOUSE_PRESSED, 100, 100 );
		post( canvas, MouseEvent.MOUSE_DRAGGED, 180, 100 );
		// The events were posted to the system queue, so waiting on an empty runnable lets both be
		// dispatched before the check.
		EventQueue.invokeAndWait( () -> { } );
		// The press at canvas x 100 lands at widget x 50, and the drag moves 80 further, so the
		// widget sees 50 + 80 = 130. That is past its 100 pixel width, and y stays at 50.
		assertEquals( new Point( 130, 50 ), dragged );
	}

	static void post( Canvas canvas, int id, int x, int y )
	{
		// The events come from the GL canvas, and BUTTON1_DOWN_MASK marks button 1 as held, as a
		// drag event needs.
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent( new MouseEvent( canvas.getGLCanvas(), id, 0,
				InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1 ) );
	}

	// needs a display: xvfb-run -a
	@Test
	void popupOfAComponentOutsideTheGuiOpensAndCloses()
	{
		OffscreenPanel panel = new OffscreenPanel();
		SwingGui gui = new SwingGui( panel );
		JPopupMenu popup = new JPopupMenu();
		popup.add( "item" );
		// The invoker is a panel that was never added to the gui, which is the case under test.
		popup.setInvoker( new JPanel() );
		gui.handlePopup( popup );
		popup.setVisible( true );
		assertNotNull( panel.getOffscreenComponent( popup ) );
		popup.setVisible( false );
		assertNull( panel.getOffscreenComponent( popup ) );
	}
}
