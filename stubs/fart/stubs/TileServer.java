package fart.stubs;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/**
 * Stands in for the internet tile servers ZoomTest loads from (OpenStreetMap and Virtual Earth):
 * serves on 127.0.0.1:<port> an opaque 256x256 PNG for every tile path, with the path drawn on it.
 * usage: TileServer <port>
 */
public class TileServer
{
	public static void main( String argv[] ) throws Exception
	{
		HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", Integer.parseInt( argv[0] ) ), 0 );
		server.createContext( "/", exchange ->
		{
			// the tile code, query string included
			String path = exchange.getRequestURI().toString();
			System.out.println( path );

			// TYPE_INT_RGB comes back from ImageIO as a 3-byte image, which TileLoader uploads as GL_BGR
			BufferedImage img = new BufferedImage( 256, 256, BufferedImage.TYPE_INT_RGB );
			Graphics2D g = img.createGraphics();
			g.setColor( new Color( path.hashCode() & 0x7f7f7f ) );
			g.fillRect( 0, 0, 256, 256 );
			g.setColor( Color.WHITE );
			g.drawRect( 0, 0, 255, 255 );
			g.drawString( path, 8, 128 );
			g.dispose();

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write( img, "png", out );
			exchange.getResponseHeaders().set( "Content-Type", "image/png" );
			exchange.sendResponseHeaders( 200, out.size() );
			exchange.getResponseBody().write( out.toByteArray() );
			exchange.close();
		} );
		server.start();
	}
}
