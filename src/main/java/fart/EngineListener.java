/*
 * Callbacks an engine makes per canvas: displayLoading while media is queued, then init on the
 * first ready frame, display after that, and closing on stop.
 */
package fart;

public interface EngineListener {
   public void displayLoading ( Engine a_engine, Canvas drawable );
   public void init           ( Engine a_engine, Canvas drawable );
   public void display        ( Engine a_engine, Canvas drawable );
   public void closing        (                                  );
   
   
}
