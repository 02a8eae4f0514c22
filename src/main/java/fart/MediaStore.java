/*
 * Keeps every media entry by kind and name, plus a queue of entries still waiting for their data.
 * Entries from the XML parser go through the add methods into both a map, so they can be looked up
 * at once, and a queue. The engine calls loadNext once per loading step until allLoaded reports
 * all four queues empty. The load methods taking a name and a path skip the queue and load
 * straight away on the calling thread. open resolves a name to a stream for both routes.
 */
package fart;

import fart.gfx.Mesh;
import fart.gfx.Texture;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Holds the named media and loads each queued media data 
 * file into the appropriate memory class instance
 */
public final class MediaStore {
   final boolean                       is_applet;           // url depends on if engine started from jnlp or smthng else
   final URL                           code_base;           // web dir

   // hashmaps of media data can be put into scene
   final Map   <String, Media<Texture>>        textures    = new HashMap<String,Media<Texture>>();
   final Map   <String, Media<Mesh>>           meshs       = new HashMap<String,Media<Mesh>>();
   final Map   <String, Media<Object>>         objects     = new HashMap<String,Media<Object>>();
   final Map   <String, Media<BufferedImage>>  images      = new HashMap<String,Media<BufferedImage>>();

   // media data lists to be loaded
   final List  <Media<Texture>>        l_textures  = new ArrayList<Media<Texture>>();
   final List  <Media<Mesh>>           l_meshs     = new ArrayList<Media<Mesh>>();
   final List  <Media<Object>>         l_objects   = new ArrayList<Media<Object>>();
   final List  <Media<BufferedImage>>  l_images    = new ArrayList<Media<BufferedImage>>();
   
   /**
    * Entry most recently taken off a queue by loadNext, whether or not its data loaded; null
    * before the first one.
    */
   Media       last_loaded = null;
   
   MediaStore ( boolean is_applet, URL codebase ) {
      this.                   is_applet   = is_applet;
      code_base  = codebase;
   }

   /**
    * Returns null rather than throwing when the name can't be opened; callers pass that null on to
    * the loader.
    */
   public   final InputStream open (String a_nam) {
      InputStream l_res  = null;

      try {
         // Any name starting with http, including https, is read as an absolute URL through a 1
         // MiB (1,048,576-byte) buffer.
         if (a_nam.startsWith ("http")){
            l_res       = new BufferedInputStream ( new URL ( a_nam ).openStream(), 1024 * 1024);
         } else {
            l_res       = getClass ().getResourceAsStream(a_nam);
            // In applet mode a name missing from the classpath is resolved against code_base;
            // every other case opens a_nam as a local file path.
            if (l_res == null && is_applet == true) {
               l_res    = new BufferedInputStream ( new URL ( code_base, a_nam ).openStream(), 1024 * 1024);
            } else {
               l_res       = new BufferedInputStream ( new FileInputStream( new File( a_nam ) ), 1024 * 1024 );
            }
         }
         
      } catch ( Exception l_exc ) {
      }

      return l_res;
   }
   

   final void init (                                              ) { 
      
   }

   /**
    * Puts the entry in both the queue and the name map, so getTexture finds it before its data has
    * loaded; a repeated name throws before either is changed.
    */
   final void addTexture ( Media<Texture> a_mem                   ) {
      if (textures.containsKey ( a_mem.getName() )) {
         throw new RuntimeException("a texture with the name '" + a_mem.getName () + "' has already been added to this MediaStore");   
      }
      l_textures.add    ( a_mem );
      textures.put      ( a_mem.getName (), a_mem );
   }

   
   /**
    * Same rule as addTexture: a repeated name throws and nothing is added.
    */
   final void addMesh ( Media <Mesh  > a_mem                   ) {
      if (meshs.containsKey ( a_mem.getName() )) {
         throw new RuntimeException("a mesh with the name '" + a_mem.getName () + "' has already been added to this MediaStore");   
      }
      l_meshs.add    ( a_mem );
      meshs.put      ( a_mem.getName (), a_mem );
   }
   
   final void addObject( Media <Object> a_mem                   ) {
      if (objects.containsKey ( a_mem.getName() )) {
         throw new RuntimeException("an object with the name '" + a_mem.getName () + "' has already been aded to this MediaStore");   
      }
      l_objects.add    ( a_mem );
      objects.put      ( a_mem.getName (), a_mem );
   }
   
   final void addImage ( Media <BufferedImage> a_mem                   ) {
      if (images.containsKey ( a_mem.getName() )) {
         throw new RuntimeException("an image with the name '" + a_mem.getName () + "' has already been added to this MediaStore");   
      }
      l_images.add    ( a_mem );
      images.put      ( a_mem.getName (), a_mem );
   }
   
   /**
    * These return the entry whether loaded or not, or null for an unknown name; check isLoaded
    * before using getData.
    */
   public   final synchronized Media<Texture>         getTexture     ( String a_name                    ){ return textures.get( a_name );        }
   public   final synchronized Media<Mesh>            getMesh        ( String a_name                    ){ return meshs.get( a_name);            }
   public   final synchronized Media<Object>          getObject      ( String a_name                    ){ return objects.get( a_name );         }
   public   final synchronized Media<BufferedImage>   getImage       ( String a_name                    ){ return images.get( a_name );          }

   /**
    * Loads one queued entry per call: all textures first, then meshes, objects and images, each
    * oldest first. The stream is closed here afterwards, also when the loader throws.
    */
   final    void loadNext        ( MediaLoader a_loader              ) {
      InputStream      stream = null;

      try {
         if        ( l_textures.size () != 0 ) {
            stream = open              ( l_textures.get( 0 ).getSource()    );
            a_loader.loadTexture       ( l_textures.get( 0 ), stream        );
            // The entry leaves the queue only after the loader returns; if the loader throws, it
            // stays at the head and the next call tries it again.
            last_loaded = l_textures.remove( 0 );
         
         } else if ( l_meshs.size    () != 0 ) {
            stream = open              ( l_meshs.get( 0    ).getSource()    );
            a_loader.loadMesh          ( l_meshs.get( 0    ), stream        );
            last_loaded = l_meshs.remove( 0 );
         
         } else if ( l_objects.size () != 0 ) {
            stream = open              ( l_objects.get( 0  ).getSource()    );
            a_loader.loadObject        ( l_objects.get( 0  ), stream        );
            last_loaded = l_objects.remove( 0 );
         
         } else if ( l_images.size  () != 0 ) {
            stream = open              ( l_images.get( 0   ).getSource()    );
            a_loader.loadImage         ( l_images.get( 0   ), stream        );
            last_loaded = l_images.remove( 0 );
         
         }
      } finally {
         // stream is null when open failed or every queue was empty, so there is nothing to close.
         if (stream != null) {
            try { 
               stream.close(); 
            } catch (Exception ex) {  }
         }
      }
   }
   
   /**
    * Loads at once on the calling thread, bypassing the queue; a repeated name throws. Any
    * failure, including one from the loader, shows a dialog naming the path and the working
    * directory, and the entry is stored even then, possibly with no data.
    */
   public   synchronized 
         void  loadTexture   ( String a_name, String a_path, MediaLoader a_loader               ) {
      if (textures.containsKey(a_name)) {
         throw new RuntimeException("a texture with the name '" + a_name + "' has already been added to this MediaStore");
      }
      
      Media<Texture> tex        = new Media<Texture>();
                     tex.       setName        ( a_name                  );
                     tex.       setSource      ( a_path                  );

      // try-with-resources accepts the null that open may return and then skips close.
      try ( InputStream stream = open ( a_path ) ) {
         a_loader.loadTexture  ( tex,  stream     );
      } catch (Exception ex) {
         JOptionPane.showMessageDialog( null, "couldn't load image '" + a_path + "', " + System.getProperty( "user.dir" ) ); 
      }
                     
      textures.put   ( a_name, tex             );   
   }
   
   public   synchronized 
         void  loadMesh      ( String a_name, String a_path, MediaLoader a_loader               ) {
      if (meshs.containsKey(a_name)) {
         throw new RuntimeException("a mesh with the name '" + a_name + "' has already been added to this MediaStore");
      }
      
      Media<Mesh> mesh        = new Media<Mesh>();
                  mesh.       setName        ( a_name                  );
                  mesh.       setSource      ( a_path                  );
      
      try ( InputStream stream = open ( a_path ) ) {
         a_loader.   loadMesh  ( mesh, stream  );
      } catch (IOException ex) { } // from close
      meshs.put   ( mesh.getName(), mesh            );   
   }
   
   /**
    * Behaves as loadMesh: a loader exception propagates and leaves the map unchanged; with the
    * engine's own loader, an unreadable image is still stored, with null data.
    */
   public   synchronized 
         void  loadImage      ( String a_name, String a_path, MediaLoader a_loader               ) {
      if (images.containsKey(a_name)) {
         throw new RuntimeException("an image with the name '" + a_name + "' has already been added to this MediaStore");
      }
      
      Media<BufferedImage> image = new Media<BufferedImage>();
                           image.       setName        ( a_name                  );
                           image.       setSource      ( a_path                  );
      
      try ( InputStream stream = open ( a_path ) ) {
            a_loader.      loadImage  ( image, stream  );
      } catch (IOException ex) { } // from close
      images.put     ( a_name, image            );   
   }
   
   
   /**
    * These remove only the name map entry; an entry still queued stays queued and is loaded later.
    */
   public   synchronized void  removeMesh   ( String a_name                  ){ meshs.remove ( a_name     );}
   public   synchronized void  removeImage  ( String a_name                  ){ images.remove( a_name     );}
   public   synchronized void  removeTexture( String a_name                  ){ textures.remove( a_name   );}
   
   /**
    * Checks only that the queues are empty, not that each entry got data, so failed loads still
    * count as done.
    */
   final    boolean allLoaded   (                                         ) { 
      return l_textures.size() == 0 &&
             l_meshs.size()    == 0 &&
             l_objects.size()  == 0 &&
             l_images.size()   == 0;
    }
            
   /**
    * Counts mapped entries, loaded or queued, while getMediaToLoadCount counts queued ones; e.g.
    * with 10 mapped and 3 queued, 7 mapped entries are no longer waiting, provided none was
    * removed while queued.
    */
   public   final synchronized int         getMediaCount           ( ){ return textures.size()+meshs.size()+objects.size()+images.size();}
   public   final synchronized int         getMediaToLoadCount     ( ){ return  l_textures.size()+ l_meshs.size()+ l_objects.size()+ l_images.size(); }
   public   final synchronized Media       getLastLoadedMedia      ( ){ return last_loaded; }

}
