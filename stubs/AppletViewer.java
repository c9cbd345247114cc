/*
 * Stands in for the browser's applet host, which Java 17 no longer has. It reads the <applet>
 * tags of a page with their <param> tags, creates each applet, gives it a stub and the one
 * context that the page's applets share, calls init, lays the applets out left to right in one
 * window titled with the page, shows it and calls start. Iconifying the window is leaving the
 * page and stops the applets, de-iconifying starts them again, closing it stops and destroys them
 * and exits. showDocument and showStatus print on standard output what a browser would do.
 *
 *	java -cp target/classes AppletViewer web/goobe.html
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer extends Frame implements AppletContext {
	private static final Pattern TAG = Pattern.compile("<(/?applet|param)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");

	private Vector applets = new Vector();		// in page order
	private Vector stubs = new Vector();		// stubs.elementAt(i) serves applets.elementAt(i)
	private Hashtable names = new Hashtable();

	public static void main(String[] args) throws Exception {
		open(args[0]);
	}

	/** Opens the page in a new window and starts its applets. */
	public static AppletViewer open(String path) throws Exception {
		File file = new File(path);
		AppletViewer viewer = new AppletViewer(path);
		viewer.load(new String(Files.readAllBytes(file.toPath())), file.toURI().toURL());
		viewer.pack();
		viewer.show();
		viewer.startApplets();
		return viewer;
	}

	private AppletViewer(String title) {
		super(title);
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	}

	private void load(String html, URL page) throws Exception {
		Matcher tag = TAG.matcher(html);
		Hashtable parameters = null;
		while (tag.find()) {
			Hashtable attributes = new Hashtable();
			Matcher attribute = ATTRIBUTE.matcher(tag.group(2));
			while (attribute.find())
				attributes.put(attribute.group(1).toLowerCase(), attribute.group(2));

			String kind = tag.group(1).toLowerCase();
			if (kind.equals("applet")) {
				String code = (String) attributes.get("code");
				Applet applet = (Applet) Class.forName(code.replaceFirst("\\.class$", "")).newInstance();
				parameters = new Hashtable();
				Stub stub = new Stub(applet, page, parameters);
				applet.setStub(stub);
				applets.addElement(applet);
				stubs.addElement(stub);
				if (attributes.get("name") != null)
					names.put(attributes.get("name"), applet);
				// Applet.resize hands the size on to the stub, which makes it the preferred size.
				applet.resize(Integer.parseInt((String) attributes.get("width")),
					Integer.parseInt((String) attributes.get("height")));
			} else if (kind.equals("/applet")) {
				parameters = null;
			} else if (parameters != null && attributes.get("name") != null) {
				// A browser matches parameter names without regard to case.
				parameters.put(((String) attributes.get("name")).toUpperCase(), attributes.get("value"));
			}
		}
		// Every parameter is read before the first init, and no applet is shown before its init.
		for (int i = 0; i < applets.size(); i++) {
			Applet applet = (Applet) applets.elementAt(i);
			applet.init();
			add(applet);
		}
	}

	private void startApplets() {
		for (int i = 0; i < applets.size(); i++) {
			((Stub) stubs.elementAt(i)).active = true;
			((Applet) applets.elementAt(i)).start();
		}
	}

	private void stopApplets() {
		for (int i = 0; i < applets.size(); i++) {
			((Stub) stubs.elementAt(i)).active = false;
			((Applet) applets.elementAt(i)).stop();
		}
	}

	public boolean handleEvent(Event e) {
		switch (e.id) {
			case Event.WINDOW_ICONIFY :
				stopApplets();
				return true;
			case Event.WINDOW_DEICONIFY :
				startApplets();
				return true;
			case Event.WINDOW_DESTROY :
				stopApplets();
				for (int i = 0; i < applets.size(); i++)
					((Applet) applets.elementAt(i)).destroy();
				System.exit(0);
		}
		return super.handleEvent(e);
	}

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return (Applet) names.get(name);
	}

	public Enumeration getApplets() {
		return applets.elements();
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	public void showDocument(URL url, String target) {
		System.out.println("showDocument " + url + " " + target);
	}

	public void showStatus(String status) {
		System.out.println("showStatus " + status);
	}

	// A page's applets here share no streams.
	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator getStreamKeys() {
		return null;
	}

	/** What one applet learns of its page. */
	private class Stub implements AppletStub {
		private Applet applet;
		private URL page;
		private Hashtable parameters;
		boolean active;

		Stub(Applet applet, URL page, Hashtable parameters) {
			this.applet = applet;
			this.page = page;
			this.parameters = parameters;
		}

		public boolean isActive() {
			return active;
		}

		public URL getDocumentBase() {
			return page;
		}

		public URL getCodeBase() {
			return page;
		}

		public String getParameter(String name) {
			return (String) parameters.get(name.toUpperCase());
		}

		public AppletContext getAppletContext() {
			return AppletViewer.this;
		}

		public void appletResize(int width, int height) {
			applet.setPreferredSize(new Dimension(width, height));
		}
	}
}
