/*
 * Stand-in for JOGL 1.1.1's javax.media.opengl.GLContext over a JOGL 2.6 context. A GLCanvas's
 * context exists before the JOGL 2 context behind it is made, so that another canvas can be told
 * to share it.
 */
package javax.media.opengl;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class GLContext
{
	private static final Map<com.jogamp.opengl.GLContext, GLContext> contexts = Collections
			.synchronizedMap( new WeakHashMap<com.jogamp.opengl.GLContext, GLContext>() );

	/** The canvas that owns this context, or null for a context made elsewhere */
	final GLCanvas canvas;
	private com.jogamp.opengl.GLContext context = null;
	private GL gl = null;

	GLContext( GLCanvas canvas )
	{
		this.canvas = canvas;
	}

	void set( com.jogamp.opengl.GLContext context )
	{
		this.context = context;
		contexts.put( context, this );
	}

	/**
	 * The context current on this thread, or null.
	 */
	public static GLContext getCurrent()
	{
		com.jogamp.opengl.GLContext current = com.jogamp.opengl.GLContext.getCurrent();
		if( current == null )
			return null;
		synchronized( contexts )
		{
			GLContext c = contexts.get( current );
			if( c == null )
				( c = new GLContext( null ) ).set( current );
			return c;
		}
	}

	/**
	 * The GL of this context; the first call must come while it is current.
	 */
	public GL getGL()
	{
		if( gl == null )
			gl = new GL( context );
		return gl;
	}
}
