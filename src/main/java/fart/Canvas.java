package fart;

import fart.gui.OffscreenPanel;

import java.awt.Point;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.HashSet;
import java.util.Set;

import javax.media.opengl.GL;
import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLContext;
import javax.media.opengl.GLEventListener;

public class Canvas extends OffscreenPanel implements ComponentListener, MouseWheelListener, MouseMotionListener, MouseListener, KeyListener {
   
   private final GLCanvas       canvas;
   
   // input devices
   private final HashSet <Integer> keys          = new HashSet< Integer >();
   private         char                    keychar       = '\u0000';
   private         Point                   last_mouse_pos= new Point(0,0);
   private         Point                   mouse_delta   = new Point(0,0);
   private         int                     mouse_wheel   = 0;
   private         Point                   mouse_pos     = new Point(0,0);
   private         int                     mouse_buttons = 0;

   
   // draw loops
   private final   EngineListener        listener;
   private         boolean               initialized = false;
   
   protected Canvas ( 
      GLCapabilities caps, 
      EngineListener listener
   ) {
      canvas   = new GLCanvas( caps );
      
      setForeground( canvas );  
         
      canvas.addMouseListener      ( this );
      canvas.addMouseMotionListener( this );
      canvas.addMouseWheelListener ( this );
      
      addKeyListener               ( this );


      this.                 listener    = listener;
   }
   
   protected Canvas ( 
         GLCapabilities caps, 
         GLContext      context,
         EngineListener listener
   ) {
      canvas   = new GLCanvas( caps, null, context, null );
         
      setForeground( canvas );  
         
      canvas.addMouseListener      ( this );
      canvas.addMouseMotionListener( this );
      canvas.addMouseWheelListener ( this );
      
      addKeyListener               ( this );


      this.                 listener    = listener;
   }
   
   public GLContext          getContext               (         ){ return canvas.getContext();                     }

   public void               addGLEventListener       ( GLEventListener listener ){ canvas.addGLEventListener( listener ); }
   /** Mouse events arrive at the GL canvas, so mouse listeners are added there. */
   @Override
   public void               addMouseListener         ( MouseListener listener ){ canvas.addMouseListener( listener ); }
   

   
   
   public void            display        (         ) { canvas.display(); }
   public GL              getGL          (         ) { return canvas.getGL(); }
   public GLCanvas        getGLCanvas    (         ) { return canvas;          }
   public EngineListener  getListener    (         ) { return listener;        }

   public void            display        ( Engine a_engine ) {
      if (initialized == false) {
         listener.init    ( a_engine, this );
         initialized = true;

      } else {
         listener.display ( a_engine, this );
      }
   }
   
   
    
   // input device response
   @Override public void mouseClicked(MouseEvent e) { }
   @Override public void mouseEntered(MouseEvent e) { }
   @Override public void mouseExited (MouseEvent e) { }

   @Override public void mousePressed (MouseEvent event) {
      mouse_buttons |= 1 << (event.getButton() - 1);
   }

   @Override public void mouseReleased (MouseEvent event) {
      mouse_buttons &= ~(1 << (event.getButton() - 1));
   }
   
   @Override public void mouseDragged( MouseEvent event ) {
      synchronized(mouse_pos) { mouse_pos.setLocation( event.getPoint() ); }
   }

   @Override public void mouseMoved( MouseEvent event) {
      synchronized(mouse_pos) { mouse_pos.setLocation( event.getPoint() ); }
   }

   @Override public void keyPressed (KeyEvent event) {
      synchronized(keys){keys.add( event.getKeyCode() );}
      keychar = event.getKeyChar();
   }
   
   @Override public void keyReleased (KeyEvent event) {
      synchronized(keys){keys.remove( event.getKeyCode() );}
      keychar = (char)0;
   }

   @Override
   public void keyTyped(KeyEvent e) {  }
   
   public boolean                isKeyPressed   ( int key             ) { synchronized(keys){return keys.contains( key ); } } 
   public char                   getKeyChar     ( ) { return keychar; }
   public Set<Integer>           getKeyStates   ( ) { 
      synchronized(keys){return new HashSet< Integer >( keys ); } 
   }

   public boolean                isMouseButtonPressed ( int button ) { 
      synchronized(mouse_pos){return (mouse_buttons & button) != 0; } 
   }
   @Override
   public Point                  getMousePosition     ( ) { 
      synchronized(mouse_pos){return mouse_pos; }  
   }
   public Point                  getMouseDelta        ( ) {
      synchronized(mouse_pos){return mouse_delta; }
   }
   public int                    getMouseWheel        ( ) { int w = mouse_wheel; mouse_wheel = 0; return w;  } 
   
   protected void                poll                 ( ){ 
      synchronized(mouse_pos) {
         mouse_delta.x = mouse_pos.x - last_mouse_pos.x;
         mouse_delta.y = mouse_pos.y - last_mouse_pos.y;
         last_mouse_pos.setLocation( mouse_pos );
      }
   }
   
   /**
    * Mouse Wheel
    */
   @Override
   public void mouseWheelMoved (MouseWheelEvent event)
   {
      mouse_wheel = event.getWheelRotation();
   }
  
}
