/*
 * Stand-in for JOGL 1.1.1's javax.media.opengl.GL, whose native libraries are served nowhere we
 * reach. It is JOGL 2.6's own implementation of the compatibility profile, so every gl* call and
 * GL_* constant the project uses runs for real on the context it was made for.
 */
package javax.media.opengl;

import jogamp.opengl.GLContextImpl;
import jogamp.opengl.gl4.GL4bcImpl;

public class GL extends GL4bcImpl
{
	/**
	 * Made once per context, while that JOGL 2 context is current.
	 */
	GL( com.jogamp.opengl.GLContext ctx )
	{
		super( ctx.getGL().getGLProfile(), (GLContextImpl)ctx );
	}
}
