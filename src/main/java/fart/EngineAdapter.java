/*
 * Implements every EngineListener callback as a no-op, so a subclass overrides only the callbacks
 * it needs.
 */
package fart;

public class EngineAdapter implements EngineListener {
   @Override public void display       ( Engine a_engine, Canvas drawable ) { }
   @Override public void displayLoading( Engine a_engine, Canvas drawable ) { }
   @Override public void init          ( Engine a_engine, Canvas drawable ) { }
   @Override public void closing       (                                  ) { }
}
