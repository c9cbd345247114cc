/*
 * Shows one of a set of numbered help images, chosen from outside through showHelp, over a white
 * background. init loads all REGION_COUNT images and waits on a MediaTracker until they arrive,
 * then shows nothing until a region is picked. Drawing goes through an offscreen buffer to avoid
 * flicker.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

public class HelpApplet extends Applet {
	Image[] regionHelpImage;
    int which,regionCount;
    Image offscreenImg;
    Graphics offscreenGraphics;

    public void update(Graphics g) {
        if (offscreenImg == null) {
            // The buffer is created once, at the applet's size on first paint, and reused
            // afterwards.
            offscreenImg = createImage(size().width, size().height);
        }
        if (offscreenGraphics == null) {
            offscreenGraphics = offscreenImg.getGraphics();
        }
		draw(offscreenGraphics);
		g.drawImage(offscreenImg,0,0,this);
    }

	public void paint(Graphics g) {
		update(g);
	}
	
	public void draw(Graphics g){
        super.paint(g);
        g.setColor(Color.white);

        g.fillRect(0,0,size().width,size().height);

        // which is -1 until showHelp picks a region, leaving only the white fill.
        if(which>=0)
            g.drawImage(regionHelpImage[which],0,0,this);
    }

    public void init () {

        MediaTracker tracker = new MediaTracker(this);
        String help_image =getParameter("REGION_HELP_IMAGE_BASENAME");
        String count = getParameter("REGION_COUNT");

        if ( count!= null )
            regionCount = Integer.parseInt(count);

		if ( help_image !=null )
			regionHelpImage =new Image[regionCount];
		
		for(int i =0; i< regionCount; i++ )
        {
			if ( help_image !=null )
	            {
    	        regionHelpImage[i] = getImage(getDocumentBase(), StringConversion.baseString(help_image) +
        	    Integer.toString(i) + StringConversion.extString(help_image));
	
	            tracker.addImage(regionHelpImage[i],i);
    	        }
		}

        try {
            tracker.waitForAll();
        } catch (InterruptedException e){
            return;
        }

        tracker = null;
        which=-1;
        repaint();
    }

    public void showHelp(int region) {
        // Repaints only when the selection changes, so repeated calls for the same region do no
        // work.
        if(which!=region) {
            which=region;
            repaint();
        }
    }
}
