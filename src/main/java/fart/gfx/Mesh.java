package fart.gfx;

import fart.math.float32.Bounds;
import fart.math.float32.Matrix;
import fart.math.float32.Vector;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GLContext;

/**
 * A triangle mesh built vertex by vertex: nor and tex set the pending normal and texture
 * coordinates, coord adds a vertex with them. Every three vertices form a triangle. compile
 * uploads it as a display list or as vertex arrays. Texture unit i is GL_TEXTURE0 + i.
 */
public class Mesh
{
	public enum Type { DISPLAY_LIST, VERTEX_ARRAY }

	private final Type type;
	private final boolean has_normals;
	private int num_vertices = 0;
	private float[] coords = new float[0];
	private float[] normals = new float[0];
	private final float[][] tex_coords;
	private final float[] pending_normal = new float[3];
	private final float[][] pending_tex;
	private final Bounds bounds = new Bounds().inf();

	private int list_id = 0;
	private FloatBuffer coord_buffer = null;
	private FloatBuffer normal_buffer = null;
	private FloatBuffer[] tex_buffers = null;

	/** colors is taken for the callers' sake; no caller gives per-vertex colours. */
	public Mesh(Type type, int tex_units, boolean normals, boolean colors)
	{
		this.type = type;
		this.has_normals = normals;
		tex_coords = new float[tex_units][0];
		pending_tex = new float[tex_units][2];
	}

	public Mesh(int tex_units, boolean normals, boolean colors)
	{
		this(Type.DISPLAY_LIST, tex_units, normals, colors);
	}

	public void nor(float x, float y, float z)
	{
		pending_normal[0] = x;
		pending_normal[1] = y;
		pending_normal[2] = z;
	}

	public void tex(int unit, float u, float v)
	{
		pending_tex[unit][0] = u;
		pending_tex[unit][1] = v;
	}

	/** Adds a vertex at x, y, z with the pending normal and texture coordinates. */
	public void coord(float x, float y, float z)
	{
		coords = append(coords, num_vertices * 3, x, y, z);
		if(has_normals)
			normals = append(normals, num_vertices * 3, pending_normal);
		for(int i = 0; i < tex_coords.length; i++)
			tex_coords[i] = append(tex_coords[i], num_vertices * 2, pending_tex[i]);
		num_vertices++;
		bounds.ext(x, y, z);
	}

	/** Writes values at index, growing the array when it is full. */
	private static float[] append(float[] array, int index, float... values)
	{
		if(index + values.length > array.length)
			array = Arrays.copyOf(array, Math.max(16, array.length * 2));
		System.arraycopy(values, 0, array, index, values.length);
		return array;
	}

	/** Changes the texture coordinate of one vertex; a compiled vertex array mesh shows it on the next render. */
	public void texva(int unit, int vertex, float u, float v)
	{
		tex_coords[unit][vertex * 2] = u;
		tex_coords[unit][vertex * 2 + 1] = v;
		if(tex_buffers != null)
			tex_buffers[unit].put(vertex * 2, u).put(vertex * 2 + 1, v);
	}

	/** Uploads the vertices added so far. Needs a current context. */
	public void compile()
	{
		if(type == Type.VERTEX_ARRAY)
		{
			coord_buffer = buffer(coords, num_vertices * 3);
			normal_buffer = has_normals ? buffer(normals, num_vertices * 3) : null;
			tex_buffers = new FloatBuffer[tex_coords.length];
			for(int i = 0; i < tex_coords.length; i++)
				tex_buffers[i] = buffer(tex_coords[i], num_vertices * 2);
			return;
		}
		GL gl = GLContext.getCurrent().getGL();
		list_id = gl.glGenLists(1);
		gl.glNewList(list_id, GL.GL_COMPILE);
		gl.glBegin(GL.GL_TRIANGLES);
		for(int i = 0; i < num_vertices; i++)
		{
			if(has_normals)
				gl.glNormal3f(normals[i * 3], normals[i * 3 + 1], normals[i * 3 + 2]);
			for(int j = 0; j < tex_coords.length; j++)
				gl.glMultiTexCoord2f(GL.GL_TEXTURE0 + j, tex_coords[j][i * 2], tex_coords[j][i * 2 + 1]);
			gl.glVertex3f(coords[i * 3], coords[i * 3 + 1], coords[i * 3 + 2]);
		}
		gl.glEnd();
		gl.glEndList();
	}

	private static FloatBuffer buffer(float[] values, int length)
	{
		FloatBuffer b = ByteBuffer.allocateDirect(length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		b.put(values, 0, length).flip();
		return b;
	}

	/** Draws the compiled mesh with the current modelview matrix. */
	public void render()
	{
		GL gl = GLContext.getCurrent().getGL();
		if(type == Type.DISPLAY_LIST)
		{
			gl.glCallList(list_id);
			return;
		}
		gl.glEnableClientState(GL.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL.GL_FLOAT, 0, coord_buffer);
		if(has_normals)
		{
			gl.glEnableClientState(GL.GL_NORMAL_ARRAY);
			gl.glNormalPointer(GL.GL_FLOAT, 0, normal_buffer);
		}
		for(int i = 0; i < tex_buffers.length; i++)
		{
			gl.glClientActiveTexture(GL.GL_TEXTURE0 + i);
			gl.glEnableClientState(GL.GL_TEXTURE_COORD_ARRAY);
			gl.glTexCoordPointer(2, GL.GL_FLOAT, 0, tex_buffers[i]);
		}
		gl.glDrawArrays(GL.GL_TRIANGLES, 0, num_vertices);
		for(int i = 0; i < tex_buffers.length; i++)
		{
			gl.glClientActiveTexture(GL.GL_TEXTURE0 + i);
			gl.glDisableClientState(GL.GL_TEXTURE_COORD_ARRAY);
		}
		gl.glClientActiveTexture(GL.GL_TEXTURE0);
		gl.glDisableClientState(GL.GL_NORMAL_ARRAY);
		gl.glDisableClientState(GL.GL_VERTEX_ARRAY);
	}

	/** Draws the mesh transformed by m. */
	public void render(Matrix m)
	{
		GL gl = GLContext.getCurrent().getGL();
		gl.glPushMatrix();
		gl.glMultMatrixf(m.toFloatBuffer());
		render();
		gl.glPopMatrix();
	}

	/** Draws the mesh moved to pos. */
	public void render(Vector pos)
	{
		GL gl = GLContext.getCurrent().getGL();
		gl.glPushMatrix();
		gl.glTranslatef(pos.getX(), pos.getY(), pos.getZ());
		render();
		gl.glPopMatrix();
	}

	/** Frees the display list or the vertex buffers; compile makes them again. */
	public void dispose()
	{
		if(list_id != 0)
			GLContext.getCurrent().getGL().glDeleteLists(list_id, 1);
		list_id = 0;
		coord_buffer = normal_buffer = null;
		tex_buffers = null;
	}

	/** Moves the mesh so its bounds centre lies at the origin. */
	public void center()
	{
		Vector c = bounds.getCenter();
		move(-c.getX(), -c.getY(), -c.getZ());
	}

	/**
	 * Moves like center, by whole units truncated toward zero: a quad from (0, 0) to (w, -h) moves
	 * by (-(int)(w / 2), (int)(h / 2)), so pixel (px, py) lands at (px - w / 2, h / 2 - py).
	 */
	public void centerInteger()
	{
		Vector c = bounds.getCenter();
		move(-(int)c.getX(), -(int)c.getY(), -(int)c.getZ());
	}

	private void move(float x, float y, float z)
	{
		for(int i = 0; i < num_vertices * 3; i += 3)
		{
			coords[i] += x;
			coords[i + 1] += y;
			coords[i + 2] += z;
		}
		bounds.getMin().add(x, y, z);
		bounds.getMax().add(x, y, z);
	}

	/** Scales the mesh about the origin so its largest side becomes 1. */
	public void normalize()
	{
		Vector d = bounds.getDimensions();
		float s = 1 / Math.max(d.getX(), Math.max(d.getY(), d.getZ()));
		for(int i = 0; i < num_vertices * 3; i++)
			coords[i] *= s;
		bounds.getMin().mul(s);
		bounds.getMax().mul(s);
	}

	public Bounds getBounds()
	{
		return bounds;
	}

	/** The coordinates, 9 floats per triangle, as Intersector.intersectRayTriangles reads them. */
	public float[] getTriangles()
	{
		if(coords.length != num_vertices * 3)
			coords = Arrays.copyOf(coords, num_vertices * 3);
		return coords;
	}

	/**
	 * Reads a Wavefront OBJ: v, vt, vn and f lines, each polygon split into a fan of triangles.
	 * Other lines are skipped. The mesh is not compiled. A null stream or a malformed line prints
	 * a message and gives null.
	 */
	public static Mesh loadFromObj(InputStream in)
	{
		if(in == null)
		{
			System.err.println("loadFromObj: no stream");
			return null;
		}
		List<float[]> v = new ArrayList<float[]>(), vt = new ArrayList<float[]>(), vn = new ArrayList<float[]>();
		// corners of the triangles: indices into v, vt and vn, -1 where the face gives none
		List<int[]> corners = new ArrayList<int[]>();
		int line_number = 0;
		String line = null;
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			while((line = reader.readLine()) != null)
			{
				line_number++;
				String[] t = line.trim().split("\\s+");
				if(t[0].equals("v"))
					v.add(new float[] { Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3]) });
				else if(t[0].equals("vn"))
					vn.add(new float[] { Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3]) });
				else if(t[0].equals("vt"))
					vt.add(new float[] { Float.parseFloat(t[1]), Float.parseFloat(t[2]) });
				else if(t[0].equals("f"))
				{
					if(t.length < 4)
						throw new IllegalArgumentException("fewer than three corners");
					int[][] face = new int[t.length - 1][];
					for(int i = 0; i < face.length; i++)
					{
						String[] s = t[i + 1].split("/");
						face[i] = new int[] { index(s, 0, v), index(s, 1, vt), index(s, 2, vn) };
					}
					for(int i = 2; i < face.length; i++)
						corners.addAll(Arrays.asList(face[0], face[i - 1], face[i]));
				}
			}
		}
		catch(Exception ex)
		{
			System.err.println("loadFromObj: line " + line_number + " '" + line + "': " + ex);
			return null;
		}

		boolean has_tex = false, has_normals = false;
		for(int[] c : corners)
		{
			has_tex |= c[1] >= 0;
			has_normals |= c[2] >= 0;
		}
		Mesh mesh = new Mesh(has_tex ? 1 : 0, has_normals, false);
		for(int[] c : corners)
		{
			if(c[1] >= 0)
				mesh.tex(0, vt.get(c[1])[0], vt.get(c[1])[1]);
			if(c[2] >= 0)
				mesh.nor(vn.get(c[2])[0], vn.get(c[2])[1], vn.get(c[2])[2]);
			float[] p = v.get(c[0]);
			mesh.coord(p[0], p[1], p[2]);
		}
		return mesh;
	}

	/** The 0 based index in part i of a face corner, checked against list; -1 if the part is absent or empty. */
	private static int index(String[] s, int i, List<float[]> list)
	{
		if(i >= s.length || (i > 0 && s[i].isEmpty()))
			return -1;
		int index = Integer.parseInt(s[i]) - 1;
		list.get(index);
		return index;
	}

	public static void beginLines()
	{
		GLContext.getCurrent().getGL().glBegin(GL.GL_LINES);
	}

	public static void coordi(float x, float y, float z)
	{
		GLContext.getCurrent().getGL().glVertex3f(x, y, z);
	}

	public static void coordi(Vector v)
	{
		coordi(v.getX(), v.getY(), v.getZ());
	}

	public static void end()
	{
		GLContext.getCurrent().getGL().glEnd();
	}

	/** Draws the 12 edges of the box as lines. */
	public static void renderBounds(Bounds b)
	{
		GL gl = GLContext.getCurrent().getGL();
		gl.glBegin(GL.GL_LINES);
		for(int i = 0; i < 8; i++)
			for(int a = 1; a < 8; a <<= 1)
				if((i & a) == 0)
				{
					corner(gl, b, i);
					corner(gl, b, i | a);
				}
		gl.glEnd();
	}

	/** Draws the 6 faces of the box as quads. */
	public static void renderBoundsSolid(Bounds b)
	{
		GL gl = GLContext.getCurrent().getGL();
		gl.glBegin(GL.GL_QUADS);
		for(int a = 1; a < 8; a <<= 1)
		{
			// p and q are the bits of the two other axes
			int p = a == 1 ? 2 : 1, q = 7 - a - p;
			for(int s = 0; s <= a; s += a)
			{
				corner(gl, b, s);
				corner(gl, b, s | p);
				corner(gl, b, s | p | q);
				corner(gl, b, s | q);
			}
		}
		gl.glEnd();
	}

	/** Corner i of the box: bit 0 picks max x, bit 1 max y, bit 2 max z. */
	private static void corner(GL gl, Bounds b, int i)
	{
		gl.glVertex3f((i & 1) == 0 ? b.getMin().getX() : b.getMax().getX(), (i & 2) == 0 ? b.getMin().getY() : b.getMax().getY(), (i & 4) == 0 ? b.getMin().getZ() : b.getMax().getZ());
	}
}
