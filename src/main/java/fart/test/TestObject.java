/*
 * Draws a Mesh with this object's scene transform. The constructor takes the local size from the
 * mesh bounds and then sets the scale from the requested scene size. setPicked switches lighting
 * off for the mesh draw, and render can also outline the scene bounds.
 */
package fart.test;

import fart.gfx.Mesh;
import fart.math.float32.Vector;
import fart.scene.SceneObject;

import javax.media.opengl.GL;
import javax.media.opengl.GLContext;

/**
 * Scene object that draws one mesh with its scene transform and can also outline its scene
 * bounds.
 * \ingroup Tests
 */
public class TestObject extends SceneObject {

	private static final long serialVersionUID = 5521819701811157609L;

	private Mesh mesh = null;

	/**
	 * When true, render draws the mesh with lighting disabled.
	 */
	private boolean picked = false;
	
	public TestObject(Mesh mesh, float width, float height, float depth) {
		this.mesh = mesh;
		Vector local_dimensions = mesh.getBounds().getDimensions();
		// The local dimensions are set from the mesh bounds first, because the scale call is given
		// only the target scene size.
		this.setLocalDimensions(local_dimensions.getX(), local_dimensions.getY(), local_dimensions.getZ());
		this.setLocalScaleFromSceneDimensions(width, height, depth);
		this.update();
	}
	
	public void setPicked(boolean picked) {
		this.picked = picked;
	}
	
	public void render(boolean bounds) {
		// Takes the GL of whichever context is current, so render must run on a thread where a
		// context is current.
		GL gl = GLContext.getCurrent().getGL();
		gl.glPushMatrix();
		// The transform is pushed and popped around the mesh only, so the bounds below are drawn
		// in the untransformed frame using scene bounds.
		gl.glMultMatrixf(this.getSceneTransformMatrix().toFloatBuffer());
		if (this.picked) {
			gl.glDisable(GL.GL_LIGHTING);
		}
		this.mesh.render();
		gl.glPopMatrix();
		
		if (bounds) {
			// 0xcc / 255 is about 0.8 per channel, a light grey.
			gl.glColor3f(0xcc / 255.0f, 0xcc / 255.0f, 0xcc / 255.0f);
			Mesh.renderBounds(this.getSceneBounds());
		}
		// Lighting is re-enabled and the colour reset to white on every call, whatever the state
		// was before, undoing the picked case.
		gl.glEnable(GL.GL_LIGHTING);
		gl.glColor3f(1.0f, 1.0f, 1.0f);
	}

	public Mesh getMesh() {
		return this.mesh;
	}
	
}
