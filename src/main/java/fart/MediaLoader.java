/*
 * Turns an opened stream into the data of a Media entry, one method per media kind; the stream may
 * be null when opening failed, and the MediaStore methods that call these close it afterwards.
 */
package fart;

import fart.gfx.Mesh;
import fart.gfx.Texture;

import java.awt.image.BufferedImage;
import java.io.InputStream;

public interface MediaLoader {
   public void loadTexture  ( Media < Texture   > a_mem, InputStream a_stream );
   public void loadMesh     ( Media < Mesh      > a_mem, InputStream a_stream );
   public void loadObject   ( Media < Object    > a_mem, InputStream a_stream );
   public void loadImage    ( Media < BufferedImage > a_mem, InputStream a_stream );
   
}
