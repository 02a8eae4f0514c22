/*
 * Identity interpolation: alpha equals t, so 0.25 gives 0.25.
 */
package fart.timing;

public class LinearInterpolator implements Interpolator
{
	@Override
	public double interpolate(double t)
	{
		return t;
	}
}
