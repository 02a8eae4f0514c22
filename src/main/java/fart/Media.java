package fart;

/**
 * A Media object
 */
public final class Media <T> {
   
   /**
    * Selects which store map and which loader method an entry belongs to.
    */
   enum Type {
      Texture,
      Mesh,
      Image,
      Object
   }
   
   private String final_name = null;   // name of media as specified in engine xml media list file
   private String final_src  = null;   // source of media data
   private T      final_data = null;   // the media data
   private Type      type    = null;
   
   
   Media  (                                                       ){ super(); }
   
   /**
    * The setters are package-private, so only this package fills entries.
    */
   public   final String  getName        ( )                      { return final_name; }
   final    void    setName        ( String a_nam)          { final_name = a_nam; }
   
   public   final Type    getType        ( )                      { return type;       }
   final    void    setType        ( Type type)             { this.type = type;  }
   
   public   final String  getSource      ( )                      { return final_src;  }
   final    void    setSource      ( String a_src)          { final_src = a_src; }
   
   public   final T       getData        ( )                      { return final_data; }
   final    void    setData        ( T a_src)               { final_data = a_src;}
   
   /**
    * Only name, source and type are required here. A loader fills in the data later.
    */
   public   final boolean isValid        ( )                      {return final_name != null && final_src != null && this.type != null; }
   /**
    * Loaded means the data is non-null, so a load that yields null leaves this false.
    */
   public   final boolean isLoaded       ( )                      { return final_data != null; }
   
   @Override
   public   final String  toString       ( )                      {
      String l_res = "";
      
      l_res += "type=";
      l_res += type == null ? "? " : type.toString() + " ";
      
      l_res += "name=";
      if (final_name == null) {
         l_res += "? ";
      } else {
         l_res += final_name + " ";
      }

      l_res += "source=";
      if (final_src == null) {
         l_res += "?";
      } else {
         l_res += final_src;
      }  
      
      return l_res.trim();
   }
   
}
