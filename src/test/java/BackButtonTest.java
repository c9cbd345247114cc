/*
 * The back button of web/back.html in the applet host. The test plays the pages of a site,
 * which push their URLs as each is shown; mouse events go to the button through the AWT.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BackButtonTest {
	BackButton back;

	@BeforeEach
	void open() throws Exception {
		back = (BackButton) AppletViewer.open("web/back.html").getApplet("back");
		for (String page : new String[] {"a.html", "b.html", "c.html"})
			back.pushURL(new URL(back.getDocumentBase(), page));
	}

	@Test
	void clickShowsThePageBeforeTheCurrentOne() throws Exception {
		assertEquals("showStatus " + back.getParameter("DESCRIPTION") + "\n", printed(MouseEvent.MOUSE_ENTERED));
		assertEquals(color("HIGHLIGHTED"), drawn());
		printed(MouseEvent.MOUSE_PRESSED);
		assertEquals(color("PRESSED"), drawn());
		assertEquals("showDocument " + new URL(back.getDocumentBase(), "b.html") + " " + back.getParameter("FRAME") + "\n",
			printed(MouseEvent.MOUSE_RELEASED));
	}

	@Test
	void clickWithOnlyTheFirstPageLeftOpensNothing() {
		printed(MouseEvent.MOUSE_PRESSED);
		printed(MouseEvent.MOUSE_RELEASED);
		printed(MouseEvent.MOUSE_PRESSED);
		assertEquals("showStatus Cannot backup any further.\n", printed(MouseEvent.MOUSE_RELEASED));
	}

	@Test
	void releaseAfterLeavingTheButtonOpensNothing() {
		printed(MouseEvent.MOUSE_PRESSED);
		printed(MouseEvent.MOUSE_EXITED);
		assertEquals("", printed(MouseEvent.MOUSE_RELEASED));
	}

	@Test
	void initWaitsForTheIdleImage() {
		Image idle = back.getImage(back.getDocumentBase(), back.getParameter("IDLE"));
		idle.flush();
		back.init();
		assertTrue((back.checkImage(idle, back) & ImageObserver.ALLBITS) != 0);
	}

	@Test
	void initPassesAnAnimatedIdleImageOnceItHasAFrame() throws Exception {
		Path page = Files.createTempFile("back", ".html");
		Files.writeString(page, "<applet code=\"BackButton.class\" width=\"80\" height=\"30\"><param name=\"IDLE\" value=\""
			+ getClass().getResource("/animated.gif") + "\"></applet>");
		// The second init finds the image already loaded, its frames going round.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			AppletViewer.open(page.toString()).dispose();
			AppletViewer.open(page.toString()).dispose();
		});
		Files.delete(page);
	}

	/** What the viewer prints while the button handles the event. */
	String printed(int id) {
		return Printed.by(() -> back.dispatchEvent(new MouseEvent(back, id, System.currentTimeMillis(), 0, 40, 15, 1, false)));
	}

	int color(String imageParameter) throws Exception {
		return ImageIO.read(new URL(back.getDocumentBase(), back.getParameter(imageParameter))).getRGB(0, 0);
	}

	/** The colour that the button paints, once its image has loaded. */
	int drawn() throws Exception {
		BufferedImage drawn = new BufferedImage(back.size().width, back.size().height, BufferedImage.TYPE_INT_RGB);
		for (int tries = 0; tries < 100 && drawn.getRGB(1, 1) == 0xff000000; tries++) {
			back.paint(drawn.getGraphics());
			Thread.sleep(10);
		}
		return drawn.getRGB(1, 1);
	}
}
