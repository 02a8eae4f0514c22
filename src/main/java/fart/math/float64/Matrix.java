package fart.math.float64;

/**
 * The double precision twin of fart.math.float32.Matrix, column-major: val[col * 4 + row].
 */
public final class Matrix
{
	public final double[] val = new double[16];

	/** An identity matrix */
	public Matrix()
	{
		for( int i = 0; i < 16; i += 5 )
			val[i] = 1;
	}

	public Matrix( Matrix m )
	{
		System.arraycopy( m.val, 0, val, 0, 16 );
	}

	/**
	 * An orthographic projection like glOrtho with near -1000 and far 1000, deep enough for
	 * widgets at z = 0 and popups at z = 1 in front of them.
	 */
	public Matrix setToOrtho2D( double left, double right, double bottom, double top )
	{
		java.util.Arrays.fill( val, 0 );
		val[0] = 2 / ( right - left );
		val[5] = 2 / ( top - bottom );
		val[10] = -0.001;
		val[12] = -( right + left ) / ( right - left );
		val[13] = -( top + bottom ) / ( top - bottom );
		val[15] = 1;
		return this;
	}
}
