package fart;

import java.applet.Applet;

/**
 * Applet that hosts one engine canvas; media that is not on the classpath is fetched relative to
 * the code base.
 */
@SuppressWarnings( "serial" )
public class FartApplet extends Applet {

      private       Engine            engine            = null;
      private final EngineListener    listener;
      private final MediaLoader       loader;

      public FartApplet(
         EngineListener   listener,
         MediaLoader      loader
      ) {
         this.       listener    = listener;
         this.       loader      = loader;
      }

      /**
       * Builds the engine with the code base, puts its canvas on this applet and queues media from
       * media.xml. Rendering begins only with start.
       */
      @Override
      public void init  (              ) {
         engine                  = new Engine      ( getCodeBase(), loader );
         engine.                    setApplet         ( this                  );
         engine.                    newCanvas         ( this, listener        );
         engine.                    init              (                       );
      }

      @Override
      public void start (              ) { engine.start (); }

      @Override
      public void stop  (              ) { engine.stop  (); }
}
