/*
 * Callback that receives an alpha, the elapsed seconds and the normalized time t.
 */
package fart.timing;

public interface InterpolationListener
{
	void interpolate(double alpha, double elapsed_time, double t);
}
