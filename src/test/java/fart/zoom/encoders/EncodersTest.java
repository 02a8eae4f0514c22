/*
 * Each tile encoder turns one cell into a fixed expected code, and the level read back from that
 * code must be the level encoded.
 */
package fart.zoom.encoders;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fart.zoom.TileEncoder;

import org.junit.jupiter.api.Test;

class EncodersTest
{
	@Test
	void codeOfCellAndBackToItsLevel()
	{
		check( new GoogleQuadtreeEncoder(), "tqs.jpg" );
		check( new MicrosoftQuadtreeEncoder(), "a03.jpg?g=131" );
		check( new OpenStreetMapEncoder(), "2/1/1.png" );
		check( new ZoomEncoder(), "2_1_2.png" );
	}

	// cell x=1, y=2 at level 2
	void check( TileEncoder enc, String code )
	{
		assertEquals( code, enc.encode( 1, 2, 2 ) );
		assertEquals( 2, enc.getLevel( code ) );
	}
}
