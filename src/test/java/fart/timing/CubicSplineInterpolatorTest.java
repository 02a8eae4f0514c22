package fart.timing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

public class CubicSplineInterpolatorTest
{
	@Test
	public void endsAreTheEndControlPointsAndAlphaIsTheCurvesYAtX()
	{
		CubicSplineInterpolator c = new CubicSplineInterpolator(0, 0.2, 0, 1, 1, 1, 1, 0.7);
		assertEquals(new Point2D.Double(0, 0.2), c.interpolatePoint(0));
		assertEquals(new Point2D.Double(1, 0.7), c.interpolatePoint(1));
		// x is flat at both ends, so it rounds to its end value some 1e-8 before s does
		assertEquals(0.2, c.interpolate(0), 1e-6);
		assertEquals(0.7, c.interpolate(1), 1e-6);
		// x(s) differs from s here, so alpha must come from solving x(s) = t
		Point2D p = c.interpolatePoint(0.3);
		assertEquals(p.getY(), c.interpolate(p.getX()), 1e-9);
	}
}
