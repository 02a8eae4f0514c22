/*
 * Turns a normalized time t into an alpha value for listeners.
 */
package fart.timing;

public interface Interpolator
{
	public double interpolate(double t);
}
