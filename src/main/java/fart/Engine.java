/*
 * Runs the render loop over one or more GL canvases and drives media loading through a MediaStore.
 * init parses media.xml into the store's load queues. start launches a thread whose run method
 * calls display on every canvas, and each canvas calls back into this class's GLEventListener
 * display. While queued media remain, the first canvas loads one entry every other pass and every
 * canvas shows its listener's loading screen. Once the queues are empty, each canvas polls its
 * input and hands over to its EngineListener. Media becomes data through the given MediaLoader, or
 * through this class's own loader methods when none is given.
 */
package fart;

import fart.gfx.Mesh;
import fart.gfx.Texture;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLEventListener;
import javax.xml.parsers.SAXParserFactory;

public final class Engine implements Runnable, GLEventListener, MediaLoader {

   private final MediaStore        store;
   /**
    * Copy-on-write, so the render thread can iterate it while newCanvas adds canvases from another
    * thread; index 0 is the canvas whose context later canvases share.
    */
   private final List < Canvas >   canvases;
   /**
    * Volatile so that stop, called from another thread, is seen by the loop in run, which then
    * exits after finishing its current pass.
    */
   private volatile boolean        active         = false;
   private final MediaLoader       loader;
   /**
    * Seconds spent drawing all canvases in the last loop pass; for example 16,000,000 ns gives
    * 0.016.
    */
   private       double            delta_time     = 0;
   private       float             avg_fps        = 0;
   /**
    * Loop passes since frame_start; its parity also decides on which passes media is loaded.
    */
   private       int               frames         = 0;
   private       long              frame_start    = 0;
         
   /**
    * Applet mode: the store resolves names it can't find on the classpath against a_base. A null
    * loader makes the engine load media itself.
    */
   public                  Engine ( URL a_base, MediaLoader loader ){
      super();
      canvases      = new CopyOnWriteArrayList< Canvas >();
      store         = new MediaStore ( true, a_base );
      
      if (loader == null) {
         this.loader = this;
      } else {
         this.loader = loader;
      }
   }
   
   /**
    * Non-applet mode: the store has no code base, so names that aren't http URLs are opened as
    * local file paths.
    */
   public                  Engine ( MediaLoader loader ){
      super();
      canvases      = new CopyOnWriteArrayList< Canvas >();
      store         = new MediaStore ( false, null );
      
      if (loader == null) {
         this.loader = this;
      } else {
         this.loader = loader;
      }
   }
   
   public synchronized void newCanvas(
      Container         container,
      GLCapabilities    caps,
      EngineListener    listener
   ) {
      Canvas c = null;
      
      // The first canvas gets a fresh context, and each later one shares the first canvas's
      // context, so GL objects created in one are usable in all.
      if (canvases.size() == 0) {
         c  = new Canvas ( caps, listener );
      } else {
         c  = new Canvas ( caps, canvases.get( 0 ).getContext(), listener );  
      }
      
      c.setSize            ( container.getSize())                              ;
      // Replaces the container's layout so the canvas fills its center.
      container.setLayout  ( new BorderLayout()  )                             ;
      container.add        ( c, BorderLayout.CENTER )                          ;  
                
      canvases.add         ( c )                                               ;
      // Registers the engine as GL listener, so each canvas display() call lands in
      // display(GLAutoDrawable) below.
      c.addGLEventListener ( this )                                            ;

      // Asks for focus so key events reach the canvas's key listener.
      c.                      requestFocusInWindow()                               ;
   }
   
   private Applet applet = null;
   public boolean isApplet(){return applet!=null;}
   public void setApplet(Applet a_app){applet=a_app;}
   public Applet getApplet(){return applet;}   
   
   /**
    * Default format: 8 bits per color and alpha channel, a 16-bit depth buffer, double buffering
    * and 2-sample multisampling.
    */
   public synchronized void newCanvas(
      Container         container,
      EngineListener    listener
   ) {
      GLCapabilities caps = new GLCapabilities ();
                      caps.setRedBits      ( 8 );
                      caps.setGreenBits    ( 8 );
                      caps.setBlueBits     ( 8 );
                      caps.setAlphaBits    ( 8 );
                      caps.setDepthBits    ( 16 );
                      caps.setDoubleBuffered( true );
                      caps.setNumSamples   ( 2 );
                      caps.setSampleBuffers( true );
                       
      
      newCanvas( container, caps, listener );
   }
   
   /**
    * Reads media.xml through the store and queues each entry it declares; any failure to open or
    * parse it is caught here, leaving whatever entries were queued before the failure.
    */
   public synchronized void init (                               ) { 
      try {
         SAXParserFactory factory = SAXParserFactory.newInstance();
         // external entities are never resolved
         factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
         factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
         factory.newSAXParser().parse( 
               store.open ( "media.xml" ),                            
               new MediaXmlParser   ( store  )           
            );
               
      } catch ( Exception ex ) {
      }
   }
   
   /**
    * The loop runs on a new thread; active becomes true only once that thread enters run.
    */
   public synchronized void start (                               ) { 
      if (active == false) {
         new Thread( this ).start();
      }
   }
   
   /**
    * The loop ends after its current pass, and each canvas's listener is told through closing.
    */
   public synchronized void stop  (                               ) { 
      active = false;
      
      for( Canvas c : canvases) {
         c.getListener().closing();
      }
   }
   
   @Override
   public void run (                                              ) {
      active = true;
                   
      while( active ) {
         long  start = System.nanoTime();
         
         // Canvases are displayed in list order, so canvas 0, which also loads media, goes first
         // in each pass.
         for(int i = 0; i < canvases.size(); i ++ ) {
            canvases.get( i ).display();
         }
         
         this.delta_time = (System.nanoTime()-start)/1000000000f;
         frames ++;
                  
         // Once more than one second has passed since frame_start, avg_fps takes the pass count of
         // that window, e.g. 60 passes in 1.02 s give 60, and counting restarts.
         if (System.nanoTime()-frame_start > 1000000000 ) {
            avg_fps        = frames;
            frames         = 0;
            frame_start    = System.nanoTime();
         }
      }
   }

   @Override                                          
   public void display       ( GLAutoDrawable drawable ) {
      // Finds the Canvas that wraps the drawable JOGL is calling back for.
      Canvas cv   = null;
      
      for( Canvas c : canvases) {
         if (c.getGLCanvas() == drawable) {
            cv = c;
            break;
         }
      }
      
      if (  store.allLoaded() == false ) {
         // Only the first canvas loads, and only on passes where frames is even, so one queued
         // entry is loaded every other pass; this runs inside the GL callback, where the first
         // canvas's context is current.
         if (frames % 2 == 0 && cv == canvases.get( 0 )) {
            store.loadNext ( loader );
         }
         cv.getListener ().displayLoading( this, cv );
         
      } else {
         // Updates the mouse delta since the last pass before the listener's init or display runs.
         cv.poll();
         cv.display( this );
      }
   }
   
   @Override
   public void displayChanged(GLAutoDrawable drawable, boolean mode_changed, boolean device_changed) { }

   @Override
   public void init(GLAutoDrawable drawable) {  }

   @Override
   public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) { }
   
   public synchronized float         getAverageFps           ( ){ return avg_fps;                  }
   public synchronized float         getDeltaTime            ( ){ return (float)delta_time;        }
   public synchronized MediaStore    getMediaStore           ( ){ return store;                    }
   public synchronized MediaLoader   getLoader               ( ){ return loader;                    }
   

   @Override
   public void loadTexture ( Media<Texture> a_mem, InputStream a_stream ) {
      a_mem.setData  ( Texture.loadTexture ( a_stream ) );
   }
   @Override
   public void loadMesh ( Media<Mesh> a_mem, InputStream a_stream ) {
      a_mem.setData  ( Mesh.loadFromObj ( a_stream ) );
   }
   
   /**
    * Objects are left without data, yet loadNext still removes them from the queue.
    */
   @Override
   public void loadObject ( Media < Object > a_mem, InputStream a_stream ) { }
   
   @Override
   public void loadImage ( Media < BufferedImage > a_mem, InputStream a_stream ) {
      BufferedImage img = null;
      
      try { 
         img = ImageIO.read ( a_stream );

      } catch (Exception l_exc ) {l_exc.printStackTrace ();}
      
      // If reading fails or no reader fits, img stays null (ImageIO.read returns null then), so
      // the entry stays unloaded.
      a_mem.setData ( img );
   }
}
