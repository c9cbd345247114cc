/*
 * Runs an image-map applet: init reads the page parameters into region polygons, per-region URLs,
 * hilight and pressed images with their draw positions, and an optional audio clip, then blocks
 * until every image has loaded. The mouse handlers share two pieces of state, hilightRegion and
 * buttonState, and only change them and request a repaint. update then draws through an offscreen
 * buffer, so the background and at most one region image appear without flicker. start looks up a
 * cooperating HelpApplet on the same page, which mouseMove and mouseExit tell the current region
 * index.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Polygon;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

/**
 * Region of Interest Object.
 *
 * <p>
 * An applet that draws a background image over which polygonal regions are
 * defined.  Moving the mouse over a region shows its hilight image, pressing
 * shows its pressed image, and releasing over the same region opens the URL
 * bound to that region.
 *
 */

public class ROI extends Applet {
    private final byte UNUSED   = -1;

    private final byte IDLE = 0;

    private final byte HILIGHT  = 1;
    private final byte PRESSED  = 2;
    /**
     * Chooses which region image draw shows for hilightRegion: IDLE shows none, HILIGHT the
     * hilight image, PRESSED the pressed image.
     */
    private byte buttonState;

    private final int BACKGROUND_ID = 0;

    private final int IMAGE_ID = 1000;
    private final int HILIGHT_ID = 2000;
    private final int PRESSED_ID = 3000;
    private final int HELP_ID = 4000;

    Image [] regionHilightImage;
    Image [] regionPressedImage;
    Image backgroundImg;

    /* The bound regions descriptions */
    Polygon [] region;
    /**
     * Vertex i of this polygon is the top-left corner of region i's hilight image, not a shape;
     * for "10,20 30,40" region 0 draws at (10,20) and region 1 at (30,40).
     */
    Polygon regionHilightLocation;
    Polygon regionPressedLocation;
    URL [] url;

    /* The cooperating information applet */
    HelpApplet helpApplet;

    AudioClip audio;
    Point imgBackgroundLoc;
    int imageCount;
    int regionCount;
    int which;
    int time;
    int framesPerSecond;
    /**
     * Index of the region under the pointer or last pressed, or -1 for none; set by the mouse
     * handlers and read by draw.
     */
    int hilightRegion = -1;

    Image offscreenImg;
    Graphics offscreenGraphics;
    String targetStr;

    /**
     * Override java.awt.Component.update().  This removes the usual
     * need to fill the entire image with the scene background color.
     */
    public void update(Graphics g) {
        // The buffer is created once, on first paint, at the applet's size at that time, and
        // reused after that.
        if (offscreenImg == null) {
            offscreenImg = createImage(size().width, size().height);
    }
        if (offscreenGraphics == null) {
            offscreenGraphics = offscreenImg.getGraphics();
    }
        draw(offscreenGraphics);
        g.drawImage(offscreenImg, 0, 0, this);
    }

    /**
     * Override java.awt.Component.paint()
     */
    public void paint(Graphics g) {
        update(g);
    }

/**
     * The main drawing method.  The background image and the hilight or
     * pressed image of the current region are drawn.
     * @param g The graphics context of the drawing sandbox.
     */
    public void draw(Graphics g) {
        // Lets the container paint its own content first, so the background and region images are
        // drawn on top of it.
        super.paint(g);

        if (backgroundImg != null) {
            g.drawImage(backgroundImg, imgBackgroundLoc.x,
                imgBackgroundLoc.y, this);
        }

        // hilightRegion indexes the image arrays and the vertices of the location polygon
        // together, so region i needs an image and a location vertex at the same index i.
        if (hilightRegion != -1) {
            switch(buttonState) {
                case HILIGHT:
                    if (regionHilightImage != null && regionHilightLocation != null) {
                        // The i-th vertex gives the top-left corner; with
                        // REGION_HILIGHT_IMAGE_LOCATIONS "5,5 40,5" and hilightRegion 1 the image
                        // is drawn at (40,5).
                        Point hilightLoc = new Point(
                        regionHilightLocation.xpoints[hilightRegion],
                        regionHilightLocation.ypoints[hilightRegion]);
                        g.drawImage(regionHilightImage[hilightRegion],
                            hilightLoc.x, hilightLoc.y, this);
        }
                break;
        case PRESSED:
                    if (regionPressedImage != null && regionPressedLocation != null) {
                        Point pressedLoc = new Point(
                        regionPressedLocation.xpoints[hilightRegion],
                        regionPressedLocation.ypoints[hilightRegion]);
                        g.drawImage(regionPressedImage[hilightRegion],
                            pressedLoc.x, pressedLoc.y, this);
                    }
                break;
    }
    }
    }

/**
     * Get the images and their parameters, pre-load the image(s).
     * <OL>
     * <LI>
     * Create the object tracker that will block the command thread until all
     * images have completed downloading.
     * <LI>
     * Get the parameter that defines the background image, if it exists:
     *     get the image and add it to the tracker,
     *     set the image offset location.
     * <LI>
     * Get the region count parameter to allocate for the bounding region
     * polygon and URL descriptions, and if this count exists:
     *     get the count, allocate polygons, allocate URL array.
     * <LI>
     * For all regions
     *     get the region description,
     *       store the region polygon defining the region,
     *     get the hilight and pressed image locations, if they exist,
     *     get the URL location, if it exists,
     *     get the hilight and pressed images, if their basenames exist.
     * <LI>
     * Get the audio clip, if it exists.
     * <LI>
     * Now that all initialization has been done, wait for all images to be
     * loaded, then play the audio clip.
     * </OL>
     */
    public void init() {
    // Every image requested below is added to this tracker, so the single waitForAll at the end
    // covers the background, hilight and pressed images.
    MediaTracker tracker = new MediaTracker(this);
    String backgroundImageParameter = getParameter("BACKGROUND_IMAGE");
    String imageLocation = getParameter("BACKGROUND_IMAGE_LOCATION");
    if (backgroundImageParameter != null) {
            backgroundImg = getImage(getDocumentBase(), backgroundImageParameter);
            tracker.addImage(backgroundImg, BACKGROUND_ID);
    }

    if (imageLocation != null) {
            // The location string holds two numbers, e.g. "20,30" places the background's top-left
            // corner at (20,30); without it the image sits at the origin.
            imgBackgroundLoc = StringConversion.string2Point(imageLocation);
        } else {
            imgBackgroundLoc = new Point(0, 0);
        }

    //
        // Read the parameter strings.
    String regionCountParameter = getParameter("REGION_COUNT");
    String hilightImageParameter = getParameter("REGION_HILIGHT_IMAGE_BASENAME");
    String pressedImageParameter = getParameter("REGION_PRESSED_IMAGE_BASENAME");
    String imageHilightLocationParameter = getParameter(
            "REGION_HILIGHT_IMAGE_LOCATIONS");
    String imagePressedLocationParameter = getParameter(
            "REGION_PRESSED_IMAGE_LOCATIONS");
    targetStr = getParameter("TARGET");
    if (targetStr == null) {
            // showDocument gets this target name; without a TARGET parameter the linked page
            // replaces the current one.
            targetStr = "_self";
    }

    //
        // If a region count exists, allocate for the polygons and the URLs.
    if (regionCountParameter != null) {
        // A non-numeric REGION_COUNT makes parseInt throw NumberFormatException; without the
        // parameter regionCount stays 0, every array below has length zero and the loop does not
        // run.
        regionCount   = Integer.parseInt(regionCountParameter);
            region        = new Polygon[regionCount];
            url           = new URL[regionCount];
        }

    // If a hilight image basename exists, allocate for the hilight images.
    if (hilightImageParameter != null) {
            // Allocated only after regionCount is known, so the image arrays always match the
            // polygon and URL arrays in length.
            regionHilightImage = new Image[regionCount];
    }

    // If a pressed image basename exists, allocate for the pressed images.
    if (pressedImageParameter != null) {
            regionPressedImage = new Image[regionCount];
        }

    // Store each of the region polygons, the URLs, and the representative
    // images.
        for (int regionIndex = 0; regionIndex < regionCount; regionIndex++) {
        String regionIndexString = Integer.toString(regionIndex);

        // Get the shape parameter.
        String polygonParameter = getParameter("REGION_" + regionIndexString);

        // Get the URL parameter.
        String urlParameter =
                getParameter("REGION_" + regionIndexString + "_URL");

        // Store the shape if a value has been found.
            if (polygonParameter != null) {
               region[regionIndex] = StringConversion.string2Polygon(polygonParameter);
        }

        if (imageHilightLocationParameter != null) {
               // The location string is the same for every region, so each pass builds the same
               // polygon again and the last one is kept.
               regionHilightLocation =
                StringConversion.string2Polygon(imageHilightLocationParameter);
        }

        if (imagePressedLocationParameter != null) {
               regionPressedLocation =
                StringConversion.string2Polygon(imagePressedLocationParameter);
        }

        // Prepare the URL if a URL parameter value has been provided.
            if (urlParameter != null) {
        try {
                    url[regionIndex] = new URL(getDocumentBase(),urlParameter);
                } catch (MalformedURLException e) {
            }
        } else {
                // A region without its own URL links back to the page that holds the applet.
                url[regionIndex] = getDocumentBase();
        }

        // Store the hilight image of this region if a basename has been
        // provided.
            if (hilightImageParameter != null) {
            // The file name puts the region index before the 4-character extension: basename
            // "hi.gif" with region 2 becomes "hi2.gif".
            regionHilightImage[regionIndex] = getImage(getDocumentBase(),
                StringConversion.baseString(hilightImageParameter) +
                Integer.toString(regionIndex) +
                StringConversion.extString(hilightImageParameter));
            // Tracker IDs are 2000 plus the region index, so hilight images can be told apart from
            // pressed ones (3000 plus index) in the same tracker.
            tracker.addImage(regionHilightImage[regionIndex],
                HILIGHT_ID+regionIndex);
        }

        // Store the pressed image of this region if a basename has been
        // provided.
            if (pressedImageParameter != null) {
            regionPressedImage[regionIndex] = getImage(getDocumentBase(),
                StringConversion.baseString(pressedImageParameter) +
                Integer.toString(regionIndex) +
                StringConversion.extString(pressedImageParameter));
            tracker.addImage(regionPressedImage[regionIndex],
                PRESSED_ID+regionIndex);
        }
        }

        String audioParameter = getParameter("AUDIO_FILE");
    String playOnceParameter = getParameter("PLAY_ONCE");
    if (audioParameter != null) {
            audio = getAudioClip(getDocumentBase(), audioParameter);
    }

        // Wait for all of the images to be loaded before leaving init.
    try {
            // Blocks init until every tracked image has finished loading or failed, so the first
            // paint already has all images.
            tracker.waitForAll();
    } catch (InterruptedException e) {
            // An interrupted wait leaves init at once, so the audio clip is then not played.
            return;
        }
    if (audio != null) {
            audio.play();
    }
    }

    /**
     * Handle the mouse down event.
     * @param evt The event passed in to the mouseDown method.
     * @param x The X-coordinate as an integer.
     * @param y The Y-coordinate as an integer.
     */
    public boolean mouseDown(Event evt, int x, int y) {
        // The assignment happens whether or not a region is hit, so a press outside all regions
        // clears hilightRegion to -1.
        if ((hilightRegion = locateRegion(x, y)) != -1) {
            buttonState = PRESSED;
            repaint();
        }
        return true;
    }

    /**
     * Handle the mouse up event.
     * @param evt The event passed in to the mouseUp method.
     * @param x The X-coordinate as an integer.
     * @param y The Y-coordinate as an integer.
     */
    public boolean mouseUp(Event evt, int x, int y) {
        int pressedRegion;
        // Releasing always ends the pressed look, and hilightRegion is reset to -1 below, so after
        // a release no region image is drawn.
        buttonState = IDLE;
        // Keeps the region recorded at press time so it can be compared with the region under the
        // release point.
        pressedRegion = hilightRegion;
        // A link opens only when press and release fall in the same region; releasing in another
        // region or outside all of them just cancels.
        if (((hilightRegion = locateRegion(x, y)) != -1) &&
                     (hilightRegion == pressedRegion))  {
            getAppletContext().showDocument(url[hilightRegion],targetStr);
    }
        hilightRegion = -1;
        repaint();
        return true;
    }

    /**
     * Find the region that the mouse currently points to.
     * @param x The X-coordinate as an integer.
     * @param y The Y-coordinate as an integer.
     */
    private int locateRegion(int x, int y) {
        // Regions are tested in index order and the first polygon containing the point wins, so a
        // lower index takes priority where polygons overlap.
        int regionIndex;
        for (regionIndex = 0; regionIndex < regionCount; regionIndex++) {
            // A region whose shape parameter is missing has no polygon and is never hit.
            if (region[regionIndex] != null && region[regionIndex].inside(x, y)) {
                return regionIndex;
            }
        }
        return -1;
    }


    public boolean mouseMove(Event evt, int x, int y) {
        // The help applet is told the new region index before the repaint, so help text and
        // hilight change together; outside all regions both are cleared.
        if ((hilightRegion = locateRegion(x, y)) != -1) {
            buttonState = HILIGHT;
        }
        if (helpApplet != null) {
            helpApplet.showHelp(hilightRegion);
        }
        repaint();
        return true;
    }

    public boolean mouseExit(Event evt, int x, int y) {
        // Leaving the applet clears both the hilight and the help text; showHelp receives -1 to
        // mean no region.
        buttonState = IDLE;
        hilightRegion = -1;
        if (helpApplet != null) {
            helpApplet.showHelp(hilightRegion);
    }
        repaint();
        return true;
    }

    /**
     * Runs on each start, after init, scanning every applet on the page; the last applet whose
     * class name is exactly "HelpApplet" is kept as the help partner.
     */
    public void start() {
    Enumeration e;

        e = getAppletContext().getApplets();
        while (e.hasMoreElements()) {
        Object applet = e.nextElement();
            if (applet.getClass().getName().compareTo("HelpApplet") == 0) {
               helpApplet = (HelpApplet)applet;
            }
        }
    }
}
