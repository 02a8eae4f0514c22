/*
 * Tests Canvas, with a display needed. The tests check that button state is kept separately for
 * each button, and that mouse listeners added to the Canvas hear events dispatched on its inner GL
 * canvas. They also check that init and display listeners run on the AWT event thread when display
 * is called. Each Canvas is an anonymous subclass built with default capabilities.
 */
package fart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Panel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.media.opengl.GLCapabilities;

import org.junit.jupiter.api.Test;

public class CanvasTest {

   /**
    * Only the event id and button matter to these tests, so time, modifiers and position are all
    * zero.
    */
   private static MouseEvent button( Canvas c, int id, int button ) {
      return new MouseEvent( c, id, 0, 0, 0, 0, 1, false, button );
   }

   // needs a display: xvfb-run -a
   @Test
   public void eachMouseButtonIsHeldOnItsOwn() {
      Canvas c = new Canvas( new GLCapabilities(), null ) { };
      c.mousePressed ( button( c, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3 ) );
      assertFalse( c.isMouseButtonPressed( 1 ) );
      c.mousePressed ( button( c, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1 ) );
      // Releasing button 3 while button 1 is held must leave button 1 pressed, so a release clears
      // only its own button.
      c.mouseReleased( button( c, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3 ) );
      assertTrue( c.isMouseButtonPressed( 1 ) );
   }

   // needs a display: xvfb-run -a
   @Test
   public void mouseListenersOfTheCanvasHearTheGLCanvas() {
      Canvas c = new Canvas( new GLCapabilities(), null ) { };
      int[] clicks = new int[1];
      c.addMouseListener( new MouseAdapter() {
         @Override public void mouseClicked( MouseEvent e ) { clicks[0] ++; }
      } );
      // The click is dispatched to the GL canvas, not to c, so the count of 1 shows the event was
      // passed on to c's listeners.
      c.getGLCanvas().dispatchEvent( new MouseEvent( c.getGLCanvas(), MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON3 ) );
      assertEquals( 1, clicks[0] );
   }

   // needs a display: xvfb-run -a
   @Test
   public void listenersDrawOnTheEventThreadWhenTheRenderThreadDisplays() {
      Engine engine = new Engine( null );
      Panel panel = new Panel();
      // Index 0 records the init listener's thread and index 1 the display listener's; both start
      // false, so a listener that never runs fails the test.
      boolean[] on_event_thread = new boolean[2];
      engine.newCanvas( panel, new EngineAdapter() {
         @Override public void init   ( Engine e, Canvas d ) { on_event_thread[0] = EventQueue.isDispatchThread(); }
         @Override public void display( Engine e, Canvas d ) { on_event_thread[1] = EventQueue.isDispatchThread(); }
      } );
      // The cast relies on newCanvas having added the Canvas as the panel's first component.
      for (int i = 0; i < 2; i ++) {
         ((Canvas)panel.getComponent( 0 )).display();
      }
      assertTrue( on_event_thread[0] && on_event_thread[1] );
   }
}
