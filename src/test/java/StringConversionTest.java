/*
 * The parsing of parameter strings that every applet rests on.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Polygon;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

/**
 * Feeds literal strings to each StringConversion parser and checks what it makes of them,
 * including short or unreadable input.
 */
class StringConversionTest {

	@Test
	void fontTakesNameSizeAndStyleWords() {
		// The name runs up to the digits, the size is the number, and the style words are joined
		// by "|"; an unknown word such as FANCY leaves the font plain.
		Font font = StringConversion.string2Font("Serif12BOLD|ITALIC");
		assertEquals("Serif", font.getName());
		assertEquals(12, font.getSize());
		assertEquals(Font.BOLD | Font.ITALIC, font.getStyle());
		assertEquals(Font.PLAIN, StringConversion.string2Font("Serif12FANCY").getStyle());
	}

	@Test
	void colorFillsMissingComponentsWithZero() {
		assertEquals(new Color(255, 128, 0), StringConversion.string2Color("255,128,0"));
		// Only red is given, so green and blue become 0.
		assertEquals(new Color(255, 0, 0), StringConversion.string2Color("255"));
	}

	@Test
	void polygonTakesOnlyCompletePairs() {
		// The lone 50 has no partner and is dropped; only two points are compared, because
		// Polygon's arrays can be longer than npoints.
		Polygon polygon = StringConversion.string2Polygon("10,20 30,40 50");
		assertEquals(2, polygon.npoints);
		assertArrayEquals(new int[] {10, 30}, Arrays.copyOf(polygon.xpoints, 2));
		assertArrayEquals(new int[] {20, 40}, Arrays.copyOf(polygon.ypoints, 2));
	}

	@Test
	void intIsZeroForTextAndNull() {
		assertEquals(42, StringConversion.string2Int("42"));
		assertEquals(0, StringConversion.string2Int("many"));
		assertEquals(0, StringConversion.string2Int(null));
	}

	@Test
	void dimensionAndPointTakeTwoNumbers() {
		assertEquals(new Dimension(30, 40), StringConversion.string2Dimension("30x40"));
		// A missing height becomes 0.
		assertEquals(new Dimension(7, 0), StringConversion.string2Dimension("7"));
		assertEquals(new Point(10, 20), StringConversion.string2Point("10,20"));
	}

	@Test
	void baseAndExtensionSplitAroundFourCharacters() {
		assertEquals("ship", StringConversion.baseString("ship.gif"));
		assertEquals(".gif", StringConversion.extString("ship.gif"));
	}
}
