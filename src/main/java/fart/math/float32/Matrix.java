/*
 * Holds a 4x4 float transform and builds translation, rotation, scaling, perspective and look-at
 * matrices in place, composes them with mul and inverts them with inv. Each setTo builder first
 * resets to identity through idt, so it replaces the matrix instead of composing onto it. To
 * combine transforms, build them into separate matrices and join them with mul. The tmp array is
 * shared scratch for mul and inv, so two calls running at once on one matrix would overwrite each
 * other's work. toFloatBuffer copies val into one direct buffer, made on first use, for passing to
 * OpenGL.
 */
package fart.math.float32;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A 4x4 matrix stored column-major, as glLoadMatrixf and glMultMatrixf read it: val[col * 4 + row].
 * Mutators change this matrix and return it.
 */
public final class Matrix implements Serializable
{
	private static final long serialVersionUID = -2871263984563019121L;

	/**
	 * Public so that Vector.mul reads it directly; with index col * 4 + row, the translation sits
	 * in 12, 13 and 14, and the w row in 3, 7, 11 and 15.
	 */
	public final float[] val = new float[16];
	/**
	 * Lets mul and inv build the whole result while val is still being read; it is not transient,
	 * so it is serialized along with val.
	 */
	private final float[] tmp = new float[16];
	/**
	 * Transient and made lazily, so a deserialized matrix allocates its own buffer on the next
	 * toFloatBuffer call.
	 */
	private transient FloatBuffer buffer = null;

	/** An identity matrix */
	public Matrix()
	{
		idt();
	}

	public Matrix( Matrix m )
	{
		set( m );
	}

	public Matrix set( Matrix m )
	{
		// Copies all 16 elements, so later changes to m do not reach this matrix.
		System.arraycopy( m.val, 0, val, 0, 16 );
		return this;
	}

	public Matrix cpy()
	{
		return new Matrix( this );
	}

	public Matrix idt()
	{
		// Among 0..15 only 0, 5, 10 and 15 satisfy i % 5 == 0, and these are the diagonal.
		for( int i = 0; i < 16; i++ )
			val[i] = i % 5 == 0 ? 1 : 0;
		return this;
	}

	/**
	 * this = this * m, so m is applied to a point first.
	 */
	public Matrix mul( Matrix m )
	{
		// Element (r, c) is row r of this times column c of m; with this a translation by (1,0,0)
		// and m a scaling by 2, point (1,0,0) becomes (2,0,0) and then (3,0,0). Writing into tmp
		// keeps the reads of val intact, which also lets m be this matrix itself.
		for( int c = 0; c < 4; c++ )
			for( int r = 0; r < 4; r++ )
				tmp[c * 4 + r] = val[r] * m.val[c * 4] + val[4 + r] * m.val[c * 4 + 1] + val[8 + r] * m.val[c * 4 + 2]
						+ val[12 + r] * m.val[c * 4 + 3];
		System.arraycopy( tmp, 0, val, 0, 16 );
		return this;
	}

	public Matrix setToTranslation( Vector v )
	{
		idt();
		// idt comes first so that trn adds to a zero offset; trn alone would add onto any existing
		// translation.
		return trn( v );
	}

	/**
	 * Adds v to the translation part.
	 */
	public Matrix trn( Vector v )
	{
		// Adding to the translation column directly moves along world axes, which is the same as
		// multiplying the translation on the left, not on the right as mul does.
		val[12] += v.getX();
		val[13] += v.getY();
		val[14] += v.getZ();
		return this;
	}

	/**
	 * A rotation of the given degrees about axis, counter-clockwise looking down the axis.
	 */
	public Matrix setToRotation( Vector axis, float degrees )
	{
		idt();
		float l = axis.len();
		// A zero-length axis leaves the identity instead of dividing by zero.
		if( l == 0 )
			return this;
		float x = axis.getX() / l, y = axis.getY() / l, z = axis.getZ() / l;
		double rad = Math.toRadians( degrees );
		// This is the Rodrigues form with t = 1 - c. For 90 degrees about (0,0,1), c = 0 and s =
		// 1, so val[0] = 0 and val[1] = 1, and the x axis maps to (0,1,0).
		float c = (float)Math.cos( rad ), s = (float)Math.sin( rad ), t = 1 - c;
		val[0] = t * x * x + c;
		val[1] = t * x * y + s * z;
		val[2] = t * x * z - s * y;
		val[4] = t * x * y - s * z;
		val[5] = t * y * y + c;
		val[6] = t * y * z + s * x;
		val[8] = t * x * z + s * y;
		val[9] = t * y * z - s * x;
		val[10] = t * z * z + c;
		return this;
	}

	public Matrix setToScaling( Vector v )
	{
		idt();
		val[0] = v.getX();
		val[5] = v.getY();
		val[10] = v.getZ();
		return this;
	}

	/**
	 * A perspective projection like gluPerspective, fovy in degrees.
	 */
	public Matrix setToProjection( float near, float far, float fovy, float aspect )
	{
		idt();
		// f is the cotangent of half the vertical angle; a fovy of 90 gives f = 1.
		float f = (float)( 1 / Math.tan( Math.toRadians( fovy ) / 2 ) );
		val[0] = f / aspect;
		val[5] = f;
		// After the divide by w, depth -near maps to -1 and -far to +1. With near 1 and far 3,
		// val[10] = -2 and val[14] = -3, so z = -1 gives -1/1 and z = -3 gives 3/3.
		val[10] = ( far + near ) / ( near - far );
		// This makes w = -z in Vector.mul, and val[15] = 0 removes the identity's 1 from w.
		val[11] = -1;
		val[14] = 2 * far * near / ( near - far );
		val[15] = 0;
		return this;
	}

	/**
	 * A view matrix looking along direction with the given up vector, from the origin.
	 */
	public Matrix setToLookAt( Vector direction, Vector up )
	{
		Vector f = direction.cpy().nor();
		// s is the right vector f x up, and u recomputes up as s x f, so an up that is not
		// perpendicular to direction still gives an orthonormal basis. An up parallel to direction
		// makes s zero, and nor leaves it zero.
		Vector s = f.cpy().crs( up ).nor();
		Vector u = s.cpy().crs( f );
		idt();
		// The basis goes into rows, not columns, so the matrix is the transpose of the camera
		// rotation. It turns world directions into camera space.
		val[0] = s.getX();
		val[4] = s.getY();
		val[8] = s.getZ();
		val[1] = u.getX();
		val[5] = u.getY();
		val[9] = u.getZ();
		// Negated so that the view direction maps to -z, the direction setToProjection treats as
		// in front.
		val[2] = -f.getX();
		val[6] = -f.getY();
		val[10] = -f.getZ();
		return this;
	}

	/**
	 * Inverts this matrix in place. A singular matrix is left unchanged.
	 */
	public Matrix inv()
	{
		// Each o entry is a cofactor of the transposed matrix, the adjugate. All 16 are built in
		// tmp before val is overwritten.
		float[] m = val, o = tmp;
		o[0] = m[5] * m[10] * m[15] - m[5] * m[11] * m[14] - m[9] * m[6] * m[15] + m[9] * m[7] * m[14] + m[13] * m[6] * m[11] - m[13] * m[7] * m[10];
		o[4] = -m[4] * m[10] * m[15] + m[4] * m[11] * m[14] + m[8] * m[6] * m[15] - m[8] * m[7] * m[14] - m[12] * m[6] * m[11] + m[12] * m[7] * m[10];
		o[8] = m[4] * m[9] * m[15] - m[4] * m[11] * m[13] - m[8] * m[5] * m[15] + m[8] * m[7] * m[13] + m[12] * m[5] * m[11] - m[12] * m[7] * m[9];
		o[12] = -m[4] * m[9] * m[14] + m[4] * m[10] * m[13] + m[8] * m[5] * m[14] - m[8] * m[6] * m[13] - m[12] * m[5] * m[10] + m[12] * m[6] * m[9];
		o[1] = -m[1] * m[10] * m[15] + m[1] * m[11] * m[14] + m[9] * m[2] * m[15] - m[9] * m[3] * m[14] - m[13] * m[2] * m[11] + m[13] * m[3] * m[10];
		o[5] = m[0] * m[10] * m[15] - m[0] * m[11] * m[14] - m[8] * m[2] * m[15] + m[8] * m[3] * m[14] + m[12] * m[2] * m[11] - m[12] * m[3] * m[10];
		o[9] = -m[0] * m[9] * m[15] + m[0] * m[11] * m[13] + m[8] * m[1] * m[15] - m[8] * m[3] * m[13] - m[12] * m[1] * m[11] + m[12] * m[3] * m[9];
		o[13] = m[0] * m[9] * m[14] - m[0] * m[10] * m[13] - m[8] * m[1] * m[14] + m[8] * m[2] * m[13] + m[12] * m[1] * m[10] - m[12] * m[2] * m[9];
		o[2] = m[1] * m[6] * m[15] - m[1] * m[7] * m[14] - m[5] * m[2] * m[15] + m[5] * m[3] * m[14] + m[13] * m[2] * m[7] - m[13] * m[3] * m[6];
		o[6] = -m[0] * m[6] * m[15] + m[0] * m[7] * m[14] + m[4] * m[2] * m[15] - m[4] * m[3] * m[14] - m[12] * m[2] * m[7] + m[12] * m[3] * m[6];
		o[10] = m[0] * m[5] * m[15] - m[0] * m[7] * m[13] - m[4] * m[1] * m[15] + m[4] * m[3] * m[13] + m[12] * m[1] * m[7] - m[12] * m[3] * m[5];
		o[14] = -m[0] * m[5] * m[14] + m[0] * m[6] * m[13] + m[4] * m[1] * m[14] - m[4] * m[2] * m[13] - m[12] * m[1] * m[6] + m[12] * m[2] * m[5];
		o[3] = -m[1] * m[6] * m[11] + m[1] * m[7] * m[10] + m[5] * m[2] * m[11] - m[5] * m[3] * m[10] - m[9] * m[2] * m[7] + m[9] * m[3] * m[6];
		o[7] = m[0] * m[6] * m[11] - m[0] * m[7] * m[10] - m[4] * m[2] * m[11] + m[4] * m[3] * m[10] + m[8] * m[2] * m[7] - m[8] * m[3] * m[6];
		o[11] = -m[0] * m[5] * m[11] + m[0] * m[7] * m[9] + m[4] * m[1] * m[11] - m[4] * m[3] * m[9] - m[8] * m[1] * m[7] + m[8] * m[3] * m[5];
		o[15] = m[0] * m[5] * m[10] - m[0] * m[6] * m[9] - m[4] * m[1] * m[10] + m[4] * m[2] * m[9] + m[8] * m[1] * m[6] - m[8] * m[2] * m[5];
		// The determinant is the first column of m times the matching adjugate entries.
		float det = m[0] * o[0] + m[1] * o[4] + m[2] * o[8] + m[3] * o[12];
		// Only an exact zero is caught; a nearly singular matrix is still divided.
		if( det == 0 )
			return this;
		for( int i = 0; i < 16; i++ )
			m[i] = o[i] / det;
		return this;
	}

	/**
	 * The values in a direct buffer owned by this matrix, rewritten on every call.
	 */
	public FloatBuffer toFloatBuffer()
	{
		// 64 bytes hold 16 floats in native byte order, which is the order OpenGL reads direct
		// buffers in.
		if( buffer == null )
			buffer = ByteBuffer.allocateDirect( 64 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
		// After clear, put and flip, position is 0 and limit is 16. The same buffer comes back
		// every time, so a kept reference shows the values of the latest call.
		buffer.clear();
		buffer.put( val ).flip();
		return buffer;
	}
}
