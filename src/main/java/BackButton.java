/*
 * Applet acting as a back button: callers push page URLs with pushURL, and a press then release
 * over the button pops the current page and shows the one beneath it. Mouse handlers set
 * buttonState, paint draws the image for that state, and init reads images, click sound, status
 * text and target frame from applet parameters.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;
import java.util.EmptyStackException;
import java.util.Stack;

/**
 * This class provides a back button that keeps track of the pages pushed
 * to it and, when clicked, discards the current page and shows the one
 * before it.
 */
public class BackButton extends Applet {
	
	private final byte IDLE = 0;
	private final byte HIGHLIGHT = 1;
	private final byte PRESSED = 2;
	private final byte COMMIT = 3;
	private Image idleImage, highlightImage, pressedImage;
	private AudioClip clickSound;
	private String statusMessage, frame;
	private byte buttonState;
	
	// pages pushed through pushURL
	private Stack backStack = new Stack();
	
	public void paint(Graphics g) {
		switch (buttonState) {
			case IDLE : 
				g.drawImage(idleImage, 0, 0, null); 
				break;	
			case HIGHLIGHT : 
				g.drawImage(highlightImage, 0, 0, null); 
				break;
			case PRESSED : 
				g.drawImage(pressedImage,0, 0, null); 
				break;
			case COMMIT : 
				// Commit draws no image: it plays the click, falls back to highlighted and
				// repaints to show that image.
				if (clickSound != null)
					clickSound.play(); 
				buttonState = HIGHLIGHT;
				repaint();
				break;
		} // end switch 
	} // end paint
	
	public void pushURL(URL url) {
		backStack.push(url);
		System.err.println(url.toExternalForm());
	}
	
	public boolean mouseUp(Event evt, int x, int y) { 
		// A release after mouseExit finds the state idle and does nothing.
		if (buttonState == PRESSED) {
			buttonState = COMMIT;
			try {
				// The first pop drops the current page and the second gives the page to show: with
				// [A, B, C], B is shown in the named frame and [A] remains. With only the current
				// page pushed, nothing is popped, so it stays for the pages pushed after it.
				if (backStack.size() < 2)
					throw new EmptyStackException();
				backStack.pop();
				URL url = (URL) backStack.pop();
				getAppletContext().showDocument(url, frame);
			} catch (Exception e) {
				if (e instanceof EmptyStackException)
					showStatus("Cannot backup any further.");
			}
			repaint();
		}
		return true;
	} // end mouseUp
	
	public boolean mouseDown(Event evt, int x, int y) { 
		buttonState = PRESSED;
		repaint();
		return true;
	} // end mouseDown

	public boolean mouseEnter(Event evt, int x, int y) { 
		buttonState = HIGHLIGHT;
		if (statusMessage != null)
			showStatus(statusMessage);
		repaint();
		return true;
	} // end mouseEnter

	public boolean mouseExit(Event evt, int x, int y) { 
		buttonState = IDLE;
		repaint();
		return true;
	} // end mouseExit

	/** This method loads the images and audio. */
	public void init() {
		String idleImgName = getParameter("IDLE");
		String highlightImgName = getParameter("HIGHLIGHTED");
		String pressedImgName = getParameter("PRESSED");
		String clickAudioName = getParameter("CLICK");
		statusMessage = getParameter("DESCRIPTION");
		frame = getParameter("FRAME");
		
		// load images and audio if given
		if (idleImgName != null) {
			idleImage = getImage(getDocumentBase(), idleImgName);
			prepareImage(idleImage, this);
		}
		if (highlightImgName != null) {
			highlightImage = getImage(getDocumentBase(), highlightImgName);
			prepareImage(highlightImage, this);
		}
		if (pressedImgName != null) {
			pressedImage = getImage(getDocumentBase(), pressedImgName);
			prepareImage(pressedImage, this);
		}
		if (clickAudioName != null) {
			try {
				// A failure leaves clickSound null, which paint checks before playing.
				clickSound = getAudioClip(new URL(getDocumentBase(), 
																					clickAudioName));
			} catch (Exception e) {}
		}
		// Waits until the idle image is whole, has its first frame if animated, or has failed.
		while ((((checkImage(idleImage, this) & (ALLBITS | FRAMEBITS | ERROR | ABORT)) == 0))){};
		repaint();
	} // end init	
}
