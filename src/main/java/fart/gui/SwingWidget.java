/*
 * Draws a Swing component as a textured quad in an OpenGL scene and maps rays that hit it back to
 * component pixel coordinates. render rebuilds the quad when the component's size changes,
 * repaints the component into a texture when it is dirty or always_update is set, draws under the
 * scene transform, then renders its children. Both intersect methods work in local space, where
 * the quad is centered on the origin with y pointing up.
 */
package fart.gui;

import com.sun.opengl.util.j2d.TextureRenderer;

import fart.gfx.Mesh;
import fart.math.float32.Intersector;
import fart.math.float32.Ray;
import fart.math.float32.Vector;
import fart.scene.SceneObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;

import javax.media.opengl.GL;
import javax.media.opengl.GLContext;

public class SwingWidget extends SceneObject {
	protected OffscreenComponent comp;
	protected Mesh mesh;
	protected TextureRenderer tex;
	protected int width = 0;
	protected int height = 0;
	protected boolean always_update = false;
	
	protected SwingWidget(OffscreenComponent comp) {
		this.comp = comp;
		width = comp.getComponent().getWidth();
		height = comp.getComponent().getHeight();
		update();
	}
	
	public void setAlwaysUpdate(boolean value) {
		always_update = value;
	}
	
	protected void constructMesh() {
		// width and height hold the size the quad was last built for, so a resize of the component
		// triggers a rebuild.
		if (mesh == null || comp.getComponent().getWidth() != width || comp.getComponent().getHeight() != height) {
			if(mesh != null) {
				mesh.dispose();
			}
			// two triangles covering the component, y growing downwards
			mesh = new Mesh(Mesh.Type.DISPLAY_LIST, 1, false, false);
			mesh.tex(0, 0, 0); mesh.coord(0, 0, 0);
			mesh.tex(0, 1, 0); mesh.coord(comp.getComponent().getWidth(), 0, 0);
			mesh.tex(0, 1, 1); mesh.coord(comp.getComponent().getWidth(), -comp.getComponent().getHeight(), 0);
			mesh.tex(0, 1, 1); mesh.coord(comp.getComponent().getWidth(), -comp.getComponent().getHeight(), 0);
			mesh.tex(0, 0, 1); mesh.coord(0, -comp.getComponent().getHeight(), 0);
			mesh.tex(0, 0, 0); mesh.coord(0, 0, 0);
			mesh.centerInteger();
			mesh.compile();
			width = comp.getComponent().getWidth();
			height = comp.getComponent().getHeight();
			setLocalDimensions(width, height, 0);
			update();
		}
	}
	
	protected void constructTexture() {
		if (tex == null || tex.getWidth() != comp.getComponent().getWidth() 
				|| tex.getHeight() != comp.getComponent().getHeight()) {
			if (tex != null)
				tex.dispose();
			tex = new TextureRenderer(comp.getComponent().getWidth(), comp.getComponent().getHeight(), false, false);
		}
		// The black fill comes before painting, so pixels the component leaves unpainted show
		// black instead of earlier contents.
		if (comp.isDirty() || always_update) {
			Graphics2D g = tex.createGraphics();
			g.setColor(Color.black);
			g.fillRect(0, 0, comp.getComponent().getWidth(), comp.getComponent().getHeight());
			comp.getComponent().paintAll(g);
			g.dispose();
			tex.markDirty(0, 0, comp.getComponent().getWidth(), comp.getComponent().getHeight());
			comp.clearDirty();
		}
	}
	
	public OffscreenComponent getComponent() {
		return comp;
	}
	
	public Point intersect(Ray ray, Vector hit) {
		if (mesh == null)
			return null;
		// The ray is moved into local space by the inverse transform, so it can be tested against
		// the untransformed triangles.
		Ray l_ray = ray.cpy().mul(getSceneTransformMatrix().cpy().inv());
		if (!Intersector.intersectRayTriangles(l_ray, mesh.getTriangles(), hit))
			return null;
		// map the centered local hit to component pixel coordinates
		Point p = new Point((int)hit.getX(), (int)hit.getY());
		// Example with width 200 and height 100: a local hit at (-100, 50) maps to (0, 0), the
		// top-left pixel, and (100, -50) maps to (200, 100).
		p.x += width / 2;
		p.y = -p.y + height / 2;
		// hit is returned to the caller in scene space.
		hit.mul(getSceneTransformMatrix());
		return p;
	}
	
	/**
	 * Like intersect, but on the widget's whole plane, so a ray beside the component gives a point
	 * outside it.
	 */
	public Point intersectPlane(Ray ray) {
		Ray l_ray = ray.cpy().mul(getSceneTransformMatrix().cpy().inv());
		// Solves for the point where the local ray reaches z = 0; the ray must not run parallel to
		// that plane.
		Vector hit = l_ray.getEndPoint(-l_ray.getStartPoint().getZ() / l_ray.getDirection().getZ());
		return new Point((int)hit.getX() + width / 2, -(int)hit.getY() + height / 2);
	}
	
	public void render() {
		if (!comp.getComponent().isVisible())
			return;
		update();
		constructMesh();
		constructTexture();
		GL gl = GLContext.getCurrent().getGL();
		gl.glColor3f(1, 1, 1);
		gl.glPushMatrix();
		gl.glMultMatrixf(getSceneTransformMatrix().toFloatBuffer());
		if ( tex != null) {
			tex.getTexture().enable();
			tex.getTexture().bind();
		} 
		mesh.render();
		if (tex != null)
			tex.getTexture().disable();
		gl.glPopMatrix();
		// Every child is cast to SwingWidget, so any other kind of child throws a
		// ClassCastException here.
		for (SceneObject child : getChildren())
			((SwingWidget)child).render();
	}
	
	public void dispose() {
		if (mesh != null)
			mesh.dispose();
		if (tex != null)
			tex.dispose();
	}
}
