/*
 * Holds one named media entry: its kind, its source path or URL, and its data once loaded. The
 * setters are package-private, so only classes in this package fill an entry in.
 */
package fart;

/**
 * A Media object
 */
public final class Media <T> {
   
   enum Type {
      Texture,
      Mesh,
      Image,
      Object
   }
   
   private String name       = null;   // name of media as specified in engine xml media list file
   private String source     = null;   // source of media data
   private T      data       = null;   // the media data
   /**
    * Kind of data; parsed entries get it from their XML element name.
    */
   private Type      type    = null;
   
   
   /**
    * Package-private, so code outside this package can't create entries.
    */
   Media  (                                                       ){ super(); }
   
   public   final String  getName        ( )                      { return name; }
   final    void    setName        ( String a_nam)          { name = a_nam; }
   
   public   final Type    getType        ( )                      { return type;       }
   final    void    setType        ( Type type)             { this.type = type;  }
   
   public   final String  getSource      ( )                      { return source;  }
   final    void    setSource      ( String a_src)          { source = a_src; }
   
   public   final T       getData        ( )                      { return data; }
   final    void    setData        ( T a_data)              { data = a_data;}
   
   /**
    * XML entries must pass this before they are queued; data isn't required.
    */
   public   final boolean isValid        ( )                      {return name != null && source != null && this.type != null; }
   /**
    * Stays false if the loader sets null data, e.g. an image ImageIO can't read.
    */
   public   final boolean isLoaded       ( )                      { return data != null; }
   
   @Override
   public   final String  toString       ( )                      {
      // Each missing field prints as ?, e.g. type=Mesh name=? source=rock.obj.
      String l_res = "";
      
      l_res += "type=";
      l_res += type == null ? "? " : type.toString() + " ";
      
      l_res += "name=";
      if (name == null) {
         l_res += "? ";
      } else {
         l_res += name + " ";
      }

      l_res += "source=";
      if (source == null) {
         l_res += "?";
      } else {
         l_res += source;
      }  
      
      return l_res.trim();
   }
   
}
