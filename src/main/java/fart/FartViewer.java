/*
 * Builds a window around a single engine canvas. init sets up the frame, creates the Engine, its
 * canvas and the media queue, then shows the window. start and stop run and halt the render loop,
 * so they need init to have run first, since the engine doesn't exist before it. Closing the
 * window stops the engine and disposes the frame.
 */
package fart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.media.opengl.GLCapabilities;
import javax.swing.JFrame;

public class FartViewer extends JFrame {
                       
      private Engine                    engine            = null;
      /**
       * When true the frame covers the whole screen without decorations and can't be resized.
       */
      private boolean                   full              = false;
      private EngineListener            listener          = null;
      private MediaLoader               loader            = null;
      /**
       * Null means init fills in a default format.
       */
      private GLCapabilities            caps              = null;
      
      public FartViewer(
         boolean          a_full,
         EngineListener   listener,
         MediaLoader      loader
      ) {
         full        = a_full;
         this.       listener    = listener;
         this.       loader      = loader;
      }
      
      public FartViewer(
            boolean          a_full,
            GLCapabilities   caps,
            EngineListener   listener,
            MediaLoader      loader
         ) {
            full        = a_full;
            this.       listener    = listener;
            this.       loader      = loader;
            this.       caps        = caps;
         }
      
      
      public final void init( String a_title ) {
         setTitle          ( a_title                     );
         setIgnoreRepaint  ( true                        );
         setBackground     ( Color.BLACK                 );
         setLayout         ( new BorderLayout()          );
         
         if (full) {
            setSize           ( Toolkit.getDefaultToolkit().getScreenSize()       );
            setResizable      ( false                                             );
            setUndecorated    ( true                                              );
                                                                                    
         } else {                                                                   
            setResizable      ( true                            );
            setLocation       ( 10, 10                          );
            // Adds the frame's current insets to 512 in each direction, aiming at a 512 by 512
            // pixel area inside the border.
            setSize           ( 512+getInsets().left+getInsets().right, 512+getInsets().bottom+getInsets().top                );
         }
         
         addWindowListener   ( new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent a_evt) {
               // Stops the loop and notifies the listeners before the frame goes away.
               engine.stop ();
               setVisible  ( false );
               dispose     (       );
            }
         });
         
         // Default: 8 bits per color and alpha channel, 16-bit depth, 8-bit stencil, double
         // buffered; unlike Engine's two-argument newCanvas, it asks for no multisampling.
         if(caps == null) {
            caps = new GLCapabilities ();
            caps.setRedBits      ( 8 );
            caps.setGreenBits    ( 8 );
            caps.setBlueBits     ( 8 );
            caps.setAlphaBits    ( 8 );
            caps.setDepthBits    ( 16 );
            caps.setStencilBits  ( 8 );
            caps.setDoubleBuffered( true );
         }
         
         
         // Non-applet engine; a null loader makes the engine load media itself.
         engine                  = new Engine      ( loader                );
         engine.                    newCanvas         ( this, caps, listener  );
         
         // Queues media from media.xml before the window is shown; loading itself happens in the
         // render loop after start.
         engine.                    init              (                       );
         setVisible              ( true                  );
      }
      
      public final   void    init      (              ) { init( "KCFX Viewer" ); }
      
      public final   void    start     (              ) { engine.start (); }
      
      public final   void    stop      (              ) { engine.stop    (); }
      
      public final   Engine  getEngine (              ) { return engine;     }
      
}
