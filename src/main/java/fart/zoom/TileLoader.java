/*
 * Turns tile codes into OpenGL textures in two stages. Worker threads started by the constructor
 * download images into images, and the GL thread converts them into mipmapped textures in
 * textures. Tile.draw calls enableTexture each frame; it binds a ready texture, converts at most
 * one waiting image per updateCache call, or queues the code in requests, and run takes the
 * highest-level queued code and loads it. updateCache, given the maps being shown, trims textures,
 * images and requests to the tiles those maps hold. requests and images are concurrent because
 * workers and the drawing side both touch them, while run and loadImage never use textures or the
 * staging buffers.
 */
package fart.zoom;

import fart.gfx.Texture;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.imageio.ImageIO;
import javax.media.opengl.GL;
import javax.media.opengl.GLContext;
import javax.media.opengl.glu.GLU;

public class TileLoader implements Runnable {
    
    /**
     * Staging buffers for one 256×256 tile at 4 or 3 bytes per pixel, reused by convertImageData
     * for every upload.
     */
    protected ByteBuffer                      buffer_4b        = ByteBuffer.allocateDirect(256 * 256 * 4);
    protected ByteBuffer                      buffer_3b        = ByteBuffer.allocateDirect(256 * 256 * 3);
    protected BufferedImage                   img              = new BufferedImage(256, 256, BufferedImage.TYPE_4BYTE_ABGR);
    
    /**
     * Prefix joined directly with a tile code to form the image URL.
     */
    protected String                          base             = "";
    protected HashMap<String, Texture>        textures         = new HashMap<String, Texture>();
    protected ConcurrentHashMap<String, BufferedImage> images = new ConcurrentHashMap<String, BufferedImage>();
    protected HashMap<String, Integer>        image_tags       = new HashMap<String, Integer>();
    protected ConcurrentLinkedQueue<String>   requests         = new ConcurrentLinkedQueue<String>();
    
    protected boolean                         local            = false;
    /**
     * Volatile so every worker loop sees dispose clearing it.
     */
    protected volatile boolean                active           = false;
    
    protected TileEncoder                     encoder          = null;
    protected Set<Tile>                       tile_set         = new HashSet<Tile>();
    
    /**
     * Textures created since the last updateCache; enableTexture converts an image only while this
     * is 0.
     */
    protected int                             last_enabled_textures = 0;
    
    public TileLoader(String base_address, TileEncoder encoder) {
        this .base = base_address;
        
        if (this .base.toLowerCase().startsWith("file://"))
            local = true;
            
        this .encoder = encoder;
        this .active = true;
        
        // Each thread runs this object's run loop and shares its queues; base and encoder are
        // assigned before they start.
        for (int i = 0; i < (local ? 1 : 4); i++)
            new Thread(this ).start();
            
    }
    
    public TileLoader(String base_address, TileEncoder encoder, int num_threads) {
        this .base = base_address;
        
        if (this .base.toLowerCase().startsWith("file://"))
            local = true;
            
        this .encoder = encoder;
        this .active = true;
        
        for (int i = 0; i < num_threads; i++)
            new Thread(this ).start();
            
    }
    
    /**
     * Returns true only when a texture already exists and is bound to unit 0; both other branches
     * return false, so Tile.draw skips the tile this frame.
     */
    public boolean enableTexture(String code) {
        if (textures.containsKey(code)) {
            textures.get(code).bind(0, GL.GL_LINEAR_MIPMAP_LINEAR, GL.GL_LINEAR, GL.GL_CLAMP_TO_EDGE,
                    GL.GL_CLAMP_TO_EDGE);
            return true;
            
        }
        else if (images.containsKey(code)) {
            // Only one image becomes a texture until updateCache resets the counter, so mipmap
            // builds are spread across frames; the image is dropped once uploaded.
            if (last_enabled_textures < 1) {
                createOGLTexture(code, images.get(code));
                images.remove(code);
                last_enabled_textures++;
            }
        }
        else {
            // The check keeps repeated draw calls from queueing the same code twice.
            if (!requests.contains(code))
                requestImage(code);
        }
        return false;
    }
    
    /**
     * Workers stop after their current pass once the flag is cleared; the textures are released
     * here.
     */
    public void dispose() {
        active = false;
        for (Texture tex : textures.values())
            tex.dispose();
    }
    
    public void updateCache(ZoomMap ... maps) {
        // A code counts as needed when any tile of any given map holds it.
        tile_set.clear();
        for (ZoomMap m : maps)
            tile_set.addAll(m.getTiles());
            
        Iterator<Map.Entry<String, Texture>> iter = textures.entrySet().iterator();
        
        while (iter.hasNext()) {
            Map.Entry<String, Texture> item = iter.next();
            boolean found = false;
            
            for (Tile t : tile_set) {
                if (t.getCode().equals(item.getKey())) {
                    found = true;
                    break;
                }
            }
            // The break ends the scan after the first unused texture, so at most one is disposed
            // per call and the rest follow on later calls.
            if (!found) {
                item.getValue().dispose();
                iter.remove();
                break;
            }
            
        }
        
        Iterator<Map.Entry<String, BufferedImage>> iter_img = images.entrySet().iterator();
        
        while (iter_img.hasNext()) {
            Map.Entry<String, BufferedImage> img = iter_img.next();
            
            // Images whose texture already exists are dropped without ending the scan.
            if (textures.containsKey(img.getKey())) {
                iter_img.remove();
                continue;
            }
            
            boolean found = false;
            
            for (Tile t : tile_set) {
                if (t.getCode().equals(img.getKey())) {
                    found = true;
                    break;
                }
            }
            // As with textures, at most one unneeded image is dropped per call.
            if (!found) {
                iter_img.remove();
                break;
            }
        }
        
        // ConcurrentLinkedQueue allows removal while iterating; every request not needed by a
        // shown tile is dropped, so workers skip tiles that left the view.
        for (String request : requests) {
            boolean found = false;
            for (Tile t : tile_set) {
                if (t.getCode().equals(request)) {
                    found = true;
                    break;
                }
            }
            if (!found)
                requests.remove(request);
        }
        
        // Reopens the budget checked in enableTexture; without calls to updateCache no further
        // images become textures after the first.
        last_enabled_textures = 0;
        
    }
    
    protected void requestImage(String code) {
        requests.add(code);
    }
    
    /**
     * Runs on worker threads and only writes to images.
     */
    protected void loadImage(String code) {
        
        try {
            URL url = new URL(base + code);
            URLConnection con = url.openConnection();
            con.setRequestProperty("connection", "Keep-Alive");
            con.setConnectTimeout(2000);
            BufferedImage img;
            try (InputStream is = con.getInputStream()) {
                img = ImageIO.read(is);
            }
            
            // Any failure, including ImageIO.read returning null, which ConcurrentHashMap.put
            // rejects, is printed and leaves the code absent, so a later enableTexture queues it
            // again.
            images.put(code, img);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Needs a current GL context on the calling thread; returns the single name glGenTextures
     * writes into the buffer.
     */
    protected int createTextureID() {
        IntBuffer tmp = IntBuffer.allocate(1);
        GLContext.getCurrent().getGL().glGenTextures(1, tmp);
        return tmp.get(0);
    }
    
    /**
     * Reached from enableTexture, so a GL context is current; mipmaps go to the texture bound
     * below, and the Texture is stored under code only after the upload.
     */
    protected void createOGLTexture(String code, BufferedImage image) {
        GL gl = GLContext.getCurrent().getGL();
        
        int srcPixelFormat = 0;
        
        // create the texture ID for this texture
        int textureID = createTextureID();
        Texture texture = new Texture(textureID);
        
        // bind this texture
        gl.glBindTexture(GL.GL_TEXTURE_2D, textureID);
        
        // convert gray, binary and indexed images to 3-byte BGR
        if (image.getType() == BufferedImage.TYPE_BYTE_GRAY ||
                image.getType() == BufferedImage.TYPE_BYTE_BINARY || image.getType() == BufferedImage.TYPE_BYTE_INDEXED) {
            // The redraw uses a fixed 256×256 size, matching the staging buffers and the 256×256
            // mipmap build.
            BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_3BYTE_BGR);
            Graphics g = img.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
            image = img;
        }
        
        // get the pixel format
        if (image.getColorModel().hasAlpha()) {
            // GL_RGBA pairs with the byte reversal in convertImageData; GL_BGR matches the B, G, R
            // byte order of TYPE_3BYTE_BGR, which is copied unchanged.
            srcPixelFormat = GL.GL_RGBA;
        }
        else {
            srcPixelFormat = GL.GL_BGR;
        }
        
        ByteBuffer textureBuffer = convertImageData(image);
        
        // construct a mipmaped texture
        GLU glu = new GLU();
        // The internal format is RGBA for both source formats.
        glu.gluBuild2DMipmaps(GL.GL_TEXTURE_2D, GL.GL_RGBA, 256, 256, srcPixelFormat, GL.GL_UNSIGNED_BYTE, textureBuffer);
        
        textures.put(code, texture);
    }
    
    /**
     * The raster must be byte-backed for the cast to succeed; the returned buffer is shared, so
     * its contents hold only until the next call.
     */
    private ByteBuffer convertImageData(BufferedImage img) {
        // copy the raw pixel bytes into the direct buffer matching the pixel size
        byte[] data = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
        
        if (img.getColorModel().hasAlpha()) {
            buffer_4b.order(ByteOrder.nativeOrder());
            // the raster holds alpha, blue, green, red; GL_RGBA takes them the other way round
            for (int i = 0; i < data.length; i += 4)
                buffer_4b.put(data[i + 3]).put(data[i + 2]).put(data[i + 1]).put(data[i]);
            buffer_4b.flip();
            return buffer_4b;
        }
        else {
            buffer_3b.order(ByteOrder.nativeOrder());
            buffer_3b.put(data, 0, data.length);
            buffer_3b.flip();
            return buffer_3b;
        }
    }
    
    public int loadedTextures() {
        return textures.size();
    }
    
    public int loadedImages() {
        return images.size();
    }
    
    @Override
    public void run() {
        // Each pass is wrapped so an exception in one pass does not end the thread; the 10 ms
        // sleep also runs when the queue is empty.
        while (active) {
            
            try {
                // pick the pending request with the highest level
                String code = null;
                // Each worker scans the queue on its own; on equal levels the earlier request is
                // kept.
                for (String request : requests) {
                    if (code == null)
                        code = request;
                    else if (encoder.getLevel(code) < encoder.getLevel(request))
                        code = request;
                }
                
                // When nothing is queued, code is null and ConcurrentLinkedQueue.remove(null) just
                // returns false.
                requests.remove(code);
                
                if (code != null)
                    loadImage(code);
                    
                try {
                    Thread.sleep(10);
                }
                catch (InterruptedException e) {
                }
            }
            catch (Exception ex) {
                
            }
        }
    }
    
}
