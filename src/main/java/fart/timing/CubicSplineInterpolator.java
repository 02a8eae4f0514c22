package fart.timing;

import java.awt.geom.Point2D;

/**
 * Cubic Bezier curve through the control points (x0,y0) .. (x3,y3) in the unit square. As an
 * Interpolator it maps t to the curve's y where its x equals t, so x has to rise from x0 to x3.
 */
public class CubicSplineInterpolator implements Interpolator
{
	private final double x0, y0, x1, y1, x2, y2, x3, y3;

	public CubicSplineInterpolator(double x0, double y0, double x1, double y1, double x2, double y2, double x3, double y3)
	{
		this.x0 = x0;
		this.y0 = y0;
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.x3 = x3;
		this.y3 = y3;
	}

	@Override
	public double interpolate(double t)
	{
		// Bisection on the curve parameter s: 50 halvings narrow [0,1] below double precision.
		double lo = 0, hi = 1;
		for(int i = 0; i < 50; i++)
		{
			double s = (lo + hi) / 2;
			if(bezier(s, x0, x1, x2, x3) < t)
				lo = s;
			else
				hi = s;
		}
		return bezier((lo + hi) / 2, y0, y1, y2, y3);
	}

	/**
	 * The curve point at parameter t; t of 0 and 1 give the end control points.
	 */
	public Point2D interpolatePoint(double t)
	{
		return new Point2D.Double(bezier(t, x0, x1, x2, x3), bezier(t, y0, y1, y2, y3));
	}

	private static double bezier(double s, double p0, double p1, double p2, double p3)
	{
		double r = 1 - s;
		return r * r * r * p0 + 3 * r * r * s * p1 + 3 * r * s * s * p2 + s * s * s * p3;
	}
}
