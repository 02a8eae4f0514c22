/*
 * SAX handler that turns each texture, mesh, object or image element of a media list into a typed
 * Media entry and queues it in the given MediaStore. Each entry's name and source come from its
 * attributes; an entry missing either throws with the current line number, which ends the parse.
 */
package fart;

import fart.gfx.Mesh;
import fart.gfx.Texture;

import java.awt.image.BufferedImage;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MediaXmlParser extends DefaultHandler {
   MediaStore     store             = null;
   /**
    * Supplied by the SAX parser; used only to report the line of an invalid entry.
    */
   Locator        locator           = null;
   
   public MediaXmlParser( MediaStore store ) {
      super();
      
      if (store == null) throw new RuntimeException("no media store set for MediaXmlParser");

      this.store  = store;
   }
   
   @Override
   public void setDocumentLocator ( Locator locator ) { this.locator = locator; }
   
   @Override
   public final void startElement(
      String      a_uri,
      String      a_lname,
      String      a_qname,
      Attributes  a_attribs
   ) throws SAXException {
      super.startElement ( a_uri, a_lname, a_qname, a_attribs );
      
      // Element names are matched on the qualified name ignoring case, so Texture and TEXTURE both
      // count; any other element is ignored.
      if (a_qname.equalsIgnoreCase("texture")) {
         Media<Texture>    tex = new Media<Texture>();
                           tex.setType ( Media.Type.Texture );
         
         parseAttributes    ( tex, a_attribs                 );
         // Validated before being added, so an invalid entry never reaches the store's queue or
         // map.
         checkValidity      ( tex );
         // A name already used for this kind throws from the store.
         store.addTexture   ( tex                            );
      }
      
      if (a_qname.equalsIgnoreCase("mesh")) {
         Media<Mesh> mesh = new Media<Mesh>();
                     mesh.setType(Media.Type.Mesh);
         
         parseAttributes    ( mesh, a_attribs                );
         checkValidity      ( mesh                           );
         store.addMesh      ( mesh                           );
      }
      
      if (a_qname.equalsIgnoreCase("object")) {
         Media<Object>    obj = new Media<Object>();
                          obj.setType(Media.Type.Object);
         
         parseAttributes   ( obj, a_attribs                 );
         checkValidity     ( obj                            );
         store.addObject   ( obj                            );
      }
      
      if (a_qname.equalsIgnoreCase("image")) {
         Media<BufferedImage>    obj = new Media<BufferedImage>();
                                 obj.setType ( Media.Type.Image );
         
         parseAttributes   ( obj, a_attribs                 );
         checkValidity     ( obj                            );
         store.addImage    ( obj                            );
      }
   }
   
   private void parseAttributes(
      Media       media,
      Attributes  attributes
   ) {
      for (int i = 0; i < attributes.getLength(); i ++) {
         // Attribute names are compared ignoring case and others are ignored; if both name and
         // NAME appear, the later one wins.
         String key     = attributes.getQName (i).toLowerCase().trim();
         String value   = attributes.getValue (i);

         if (key.equalsIgnoreCase("name")) {
            media.setName(value);
         }

         if (key.equalsIgnoreCase("source")) {
            media.setSource(value);
         }
      }
   }
   
   private void checkValidity(
         Media media
   ) {
      if (media.isValid() == false) {
         throw new RuntimeException("line " + locator.getLineNumber() + ": " + media + " is invalid");
      }      
   }
}
