/*
 * Stand-in for JOGL 1.1.1's javax.media.opengl.GLAutoDrawable: what the listeners ask of the
 * drawable they are called for.
 */
package javax.media.opengl;

public interface GLAutoDrawable
{
	GL getGL();

	int getWidth();

	int getHeight();
}
