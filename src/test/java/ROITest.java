/*
 * The image map of web/roi.html in the applet host, with HelpApplet beside it: mouse events go
 * to ROI through the AWT, and what the two applets draw is read back from images.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ROITest {
	static ROI roi;
	static HelpApplet help;

	@BeforeAll
	static void open() throws Exception {
		AppletViewer viewer = AppletViewer.open("web/roi.html");
		roi = (ROI) viewer.getApplet("roi");
		help = (HelpApplet) viewer.getApplet("help");
	}

	@Test
	void hoverShowsTheRegionsHilightAndHelp() throws Exception {
		for (int k = 0; k < 3; k++) {
			mouse(MouseEvent.MOUSE_MOVED, middle(k));
			assertEquals(color("REGION_HILIGHT_IMAGE_BASENAME", k, roi), drawnByRoi(roi.regionHilightLocation, k));
			assertEquals(color("REGION_HELP_IMAGE_BASENAME", k, help), drawnByHelp());
		}
		mouse(MouseEvent.MOUSE_EXITED, new Point(0, 0));
		assertEquals(ImageIO.read(new URL(roi.getDocumentBase(), roi.getParameter("BACKGROUND_IMAGE"))).getRGB(0, 0),
			drawnByRoi(roi.regionHilightLocation, 2));
		assertEquals(Color.white.getRGB(), drawnByHelp());
	}

	@Test
	void moveOutOfTheRegionsClearsTheHelp() {
		mouse(MouseEvent.MOUSE_MOVED, middle(1));
		mouse(MouseEvent.MOUSE_MOVED, new Point(100, 95));
		assertEquals(Color.white.getRGB(), drawnByHelp());
	}

	@Test
	void releaseInThePressedRegionOpensItsUrl() throws Exception {
		String target = roi.getParameter("TARGET") + "\n";
		mouse(MouseEvent.MOUSE_PRESSED, middle(1));
		assertEquals(color("REGION_PRESSED_IMAGE_BASENAME", 1, roi), drawnByRoi(roi.regionPressedLocation, 1));
		assertEquals("showDocument " + new URL(roi.getDocumentBase(), roi.getParameter("REGION_1_URL")) + " " + target,
			printed(MouseEvent.MOUSE_RELEASED, middle(1)));

		// REGION_2 has no URL of its own and links to the page itself.
		mouse(MouseEvent.MOUSE_PRESSED, middle(2));
		assertEquals("showDocument " + roi.getDocumentBase() + " " + target, printed(MouseEvent.MOUSE_RELEASED, middle(2)));
	}

	@Test
	void releaseOverAnotherRegionOrOutsideOpensNothing() throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, middle(0));
		assertEquals("", printed(MouseEvent.MOUSE_RELEASED, middle(1)));
		mouse(MouseEvent.MOUSE_PRESSED, middle(0));
		assertEquals("", printed(MouseEvent.MOUSE_RELEASED, new Point(100, 95)));
	}

	static Point middle(int region) {
		Rectangle bounds = roi.region[region].getBounds();
		return new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
	}

	static void mouse(int id, Point at) {
		roi.dispatchEvent(new MouseEvent(roi, id, System.currentTimeMillis(), 0, at.x, at.y, 1, false));
	}

	/** What the viewer prints while ROI handles the event. */
	static String printed(int id, Point at) {
		return Printed.by(() -> mouse(id, at));
	}

	/** The colour of the k-th image named by the basename parameter. */
	static int color(String basenameParameter, int k, Applet applet) throws Exception {
		String basename = applet.getParameter(basenameParameter);
		return ImageIO.read(new URL(applet.getDocumentBase(), StringConversion.baseString(basename) + k
			+ StringConversion.extString(basename))).getRGB(0, 0);
	}

	/** The colour that ROI draws just inside the k-th vertex of the locations. */
	static int drawnByRoi(Polygon locations, int k) {
		BufferedImage drawn = new BufferedImage(roi.size().width, roi.size().height, BufferedImage.TYPE_INT_RGB);
		roi.draw(drawn.getGraphics());
		return drawn.getRGB(locations.xpoints[k] + 1, locations.ypoints[k] + 1);
	}

	static int drawnByHelp() {
		BufferedImage drawn = new BufferedImage(help.size().width, help.size().height, BufferedImage.TYPE_INT_RGB);
		help.draw(drawn.getGraphics());
		return drawn.getRGB(1, 1);
	}
}
