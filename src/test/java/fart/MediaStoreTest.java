/*
 * Tests MediaStore. One test checks that engine.init queues the entries of the media XML, two
 * textures and four meshes, and that a canvas's displays then load every one of them. The other
 * checks that a mesh entry without a source makes the SAX parse throw, with a message that starts
 * with the entry's line.
 */
package fart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Panel;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

public class MediaStoreTest {

   // needs a display: xvfb-run -a
   @Test
   public void mediaXmlIsQueuedAndLoadedThroughTheEngine() {
      Engine      engine   = new Engine ( null );
      MediaStore  store    = engine.getMediaStore();
      engine.init();
      // These counts, 2 + 4, are why the loop below calls display six times.
      assertEquals( 2, store.l_textures.size() );
      assertEquals( 4, store.l_meshs.size() );

      Panel panel = new Panel();
      engine.newCanvas( panel, new EngineAdapter() );
      // each display loads one entry
      for (int i = 0; i < 6; i ++) {
         ((Canvas)panel.getComponent( 0 )).display();
      }
      assertTrue( store.allLoaded() );
      for (String name : new String[] { "krd", "grani" }) {
         assertTrue( store.getTexture( name ).isLoaded(), name );
      }
      for (String name : new String[] { "complex", "orc", "cube", "sphere" }) {
         assertTrue( store.getMesh( name ).isLoaded(), name );
      }
      // a closing listener disposes outside any draw, with no context current
      store.getTexture( "krd" ).getData().dispose();
   }

   @Test
   public void entryWithoutSourceIsRejectedWithItsLine() {
      // MediaXmlParser serves as the SAX handler. assertThrows accepts any subclass of
      // RuntimeException.
      RuntimeException ex = assertThrows( RuntimeException.class, () ->
         SAXParserFactory.newInstance().newSAXParser().parse(
            new InputSource( new StringReader( "<media>\n<mesh name=\"m\"/>\n</media>" ) ),
            new MediaXmlParser( new MediaStore( false, null ) ) ) );
      assertTrue( ex.getMessage().startsWith( "line 2:" ), ex.getMessage() );
   }
}
