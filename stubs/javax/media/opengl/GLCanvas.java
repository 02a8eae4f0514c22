/*
 * Stand-in for JOGL 1.1.1's javax.media.opengl.GLCanvas: a heavyweight AWT canvas that renders
 * through a JOGL 2.6 offscreen drawable kept at its size, then shows the frame on itself. The
 * offscreen frame buffer is single buffered and without multisampling, so that it can be read
 * back right after the listeners draw.
 */
package javax.media.opengl;

import com.jogamp.opengl.GLCapabilitiesChooser;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLException;
import com.jogamp.opengl.GLOffscreenAutoDrawable;
import com.jogamp.opengl.util.awt.AWTGLReadBufferUtil;

import java.awt.Canvas;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings( "serial" )
public class GLCanvas extends Canvas implements GLAutoDrawable
{
	private final com.jogamp.opengl.GLCapabilities caps;
	private final GLCapabilitiesChooser chooser;
	private final GLContext share_with;
	private final GLContext context = new GLContext( this );
	private final List<GLEventListener> listeners = new CopyOnWriteArrayList<GLEventListener>();
	private GLOffscreenAutoDrawable drawable = null;
	private AWTGLReadBufferUtil reader = null;
	private volatile BufferedImage frame = null;

	public GLCanvas( GLCapabilities caps )
	{
		this( caps, null, null, null );
	}

	/**
	 * The device is not used: the frame is drawn off screen and shown wherever the canvas is.
	 */
	public GLCanvas( GLCapabilities caps, GLCapabilitiesChooser chooser, GLContext share_with, GraphicsDevice device )
	{
		this.caps = (com.jogamp.opengl.GLCapabilities)caps.cloneMutable();
		this.caps.setOnscreen( false );
		this.caps.setFBO( true );
		this.caps.setDoubleBuffered( false );
		this.caps.setSampleBuffers( false );
		this.chooser = chooser;
		this.share_with = share_with;
	}

	public GLContext getContext()
	{
		return context;
	}

	@Override
	public GL getGL()
	{
		return context.getGL();
	}

	public void addGLEventListener( GLEventListener listener )
	{
		listeners.add( listener );
	}

	/**
	 * Makes the context current, calls every listener's display with this canvas and shows the
	 * frame. A canvas that shares a context draws once that context exists. As in JOGL 1, this
	 * runs on the AWT event thread: called from another thread, it hands the work on and waits.
	 */
	public void display()
	{
		if( !EventQueue.isDispatchThread() )
		{
			try
			{
				EventQueue.invokeAndWait( this::display );
			}
			catch( InterruptedException | InvocationTargetException e )
			{
				throw new GLException( e );
			}
			return;
		}
		int w = Math.max( 1, getWidth() ), h = Math.max( 1, getHeight() );
		realize( w, h );
		if( drawable.getSurfaceWidth() != w || drawable.getSurfaceHeight() != h )
			drawable.setSurfaceSize( w, h );
		drawable.display();
		Graphics g = isShowing() ? getGraphics() : null;
		if( g != null )
		{
			paint( g );
			g.dispose();
		}
	}

	private synchronized void realize( int w, int h )
	{
		if( drawable != null )
			return;
		drawable = GLDrawableFactory.getFactory( caps.getGLProfile() ).createOffscreenAutoDrawable( null, caps, chooser, w, h );
		if( share_with != null && share_with.canvas != null )
		{
			share_with.canvas.realize( 1, 1 );
			drawable.setSharedAutoDrawable( share_with.canvas.drawable );
		}
		drawable.addGLEventListener( new com.jogamp.opengl.GLEventListener()
		{
			@Override
			public void init( com.jogamp.opengl.GLAutoDrawable auto )
			{
				context.set( auto.getContext() );
				reader = new AWTGLReadBufferUtil( auto.getGLProfile(), false );
				for( GLEventListener l : listeners )
					l.init( GLCanvas.this );
			}

			@Override
			public void display( com.jogamp.opengl.GLAutoDrawable auto )
			{
				auto.getGL().glViewport( 0, 0, auto.getSurfaceWidth(), auto.getSurfaceHeight() );
				for( GLEventListener l : listeners )
					l.display( GLCanvas.this );
				frame = reader.readPixelsToBufferedImage( auto.getGL(), true );
			}

			@Override
			public void reshape( com.jogamp.opengl.GLAutoDrawable auto, int x, int y, int width, int height )
			{
				for( GLEventListener l : listeners )
					l.reshape( GLCanvas.this, x, y, width, height );
			}

			@Override
			public void dispose( com.jogamp.opengl.GLAutoDrawable auto )
			{
			}
		} );
	}

	@Override
	public void paint( Graphics g )
	{
		BufferedImage f = frame;
		if( f != null )
			g.drawImage( f, 0, 0, null );
	}

	@Override
	public void update( Graphics g )
	{
		paint( g );
	}
}
