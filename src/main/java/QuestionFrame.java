/*
 * Shows a question, split on '|' into centered lines, and animates it on its own thread: each
 * line's underline slides in from the right, then its letters rise out of the underline one by
 * one. changeQuestion lays out the text, starts the thread and pauses the linked GameFrame. Once
 * draw reaches its final stage, run resets and starts the GameFrame and ends the thread. Animation
 * advances only inside draw, so nothing moves before addNotify allows drawing.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Random;
import java.util.StringTokenizer;

public class QuestionFrame extends Canvas implements Runnable {
	String[] line;

	int lineCount,width,height;

	int[] x;
	int[] y;
	int[] lineWidth;
	private Image offscreenImg;
	private Graphics offscreenGraphics;
	private Image backgroundImg;

	// Animation related variables
	private Thread animate;
	private Random rand = new Random();

	private FontMetrics fm;

	private final int ANIMATION_FRAME_RATE = 30;
	private final byte STEP_SIZE = 40;
	private final byte LETTER_STEP = 20;
	private int animationLine;
	private int offset;
	private int raiseLetter;
	private int letterOffset;

	private boolean safe2draw = false;
	private boolean pleaseStop = false;
	private boolean isActive = false;
	private boolean win = false;

	private final byte START = 0;
	private final byte NEWLINE = 1;
	private final byte LINE = 2;
	private final byte SHUFFLE = 3;
	private final byte STOP = 4;

	private byte animationStage;

	GameFrame gameFrame;

	// No flicker, plz; synchronized as both the animation thread and repaints draw here
	public synchronized void update(Graphics graphics)
	{
		// Creating the offscreen image needs a native peer, which exists only after addNotify sets
		// safe2draw.
		if(!safe2draw)
			return;
		
		if(offscreenImg == null)
		{
			offscreenImg = createImage(width,height);
		}

		if(offscreenGraphics==null)
		{
			offscreenGraphics = offscreenImg.getGraphics();
		}

		draw(offscreenGraphics);

		graphics.drawImage(offscreenImg, 0, 0, this);

	}


	public void paint(Graphics graphics)
	{
		update(graphics);
	}


	// Renders the current frame of the question animation
	public void draw(Graphics graphics)
	{
	    if (backgroundImg != null)
	    {	
			graphics.drawImage(backgroundImg, 0, 0, width, height, this);	
	    }
	    else
	    {
			graphics.clearRect(0,0,width,height);
	    }
	    graphics.setFont(getFont());

	    // To enhance the visibility of the "animation".
	    graphics.setColor(Color.black);
   	    graphics.drawRect(0, 0, width-1, height-1);

	    graphics.setColor(getForeground());
	    if (animate!=null)
	    {
	    	switch(animationStage)
	    	{
	    		// The cases fall through: START rewinds to the first line, NEWLINE puts the
	    		// underline at the right edge, and LINE moves it on the same frame.
	    		case START:
	    			animationLine=0;

	    		case NEWLINE:
					offset=width - x[animationLine];
	    			animationStage = LINE;

	    		case LINE:
	    			// The underline moves 40 pixels a frame and snaps home once less than a step
	    			// remains; width 400 and x 100 start at offset 300, pass 260, 220 ... 20, then
	    			// reach 0 and switch to SHUFFLE.
	    			if(offset < STEP_SIZE)
	    			{
	    				offset = 0;
	    				raiseLetter = 0;
	    				letterOffset = 0;
	    				animationStage = SHUFFLE;
	    			}
	    			else
	    			{
	    				offset -= STEP_SIZE;
	    			}
		    		graphics.drawLine(x[animationLine] + offset, y[animationLine] + fm.getDescent(),
	    				x[animationLine] + offset + lineWidth[animationLine], y[animationLine] + fm.getDescent());
	    			break;

	    		case SHUFFLE:
	    			// Each letter rises 20 pixels a frame until its offset reaches the font
	    			// height; with height 30 it shows at 20 and 40, then the next letter starts
	    			// from 0.
	    			if(letterOffset >= fm.getHeight())
	    			{
	    				// Skip spaces so they are not raised one by one
					do
					{ 
						raiseLetter++;
					} while (raiseLetter < line[animationLine].length() && line[animationLine].charAt(raiseLetter) == ' ');

	    				if(raiseLetter == line[animationLine].length())
					{
		    				animationLine++;
		    				if(animationLine == lineCount)
		    				{
		    					animationStage = STOP;
		    					// Stepping back keeps animationLine a valid index, so STOP
		    					// together with the loop below still draws every line.
		    					animationLine--;
		    				}
		    				else
		    				{
			    				animationStage = NEWLINE;
			    			}
	    					// Breaking before drawing leaves this frame to the loop below, which
	    					// now includes the finished line.
	    					break;
	    				}
	    				letterOffset =0;
	    			}
	    			else
	    			{
	    				letterOffset += LETTER_STEP;
	    			}

		    		graphics.drawString(line[animationLine].substring(0, raiseLetter), x[animationLine],
	   					y[animationLine]);

		    		graphics.drawLine(x[animationLine] + fm.stringWidth(line[animationLine].substring(0,raiseLetter+1)), y[animationLine] + fm.getDescent(),
			    		x[animationLine] + fm.stringWidth(line[animationLine]), y[animationLine] + fm.getDescent());

		    		int xx = x[animationLine] + fm.stringWidth(line[animationLine].substring(0, raiseLetter));
		    		int yy = y[animationLine] + fm.getDescent() - letterOffset;
		    		Graphics cgraphics = graphics.create();
	    			// The clip is one letter wide and letterOffset tall, reaching up from the
	    			// underline, so the letter drawn with its top at yy appears to emerge from the
	    			// line as letterOffset grows.
	    			cgraphics.clipRect(xx, yy, fm.charWidth(line[animationLine].charAt(raiseLetter)), letterOffset);
	    			cgraphics.drawString(line[animationLine].substring(raiseLetter,raiseLetter+1), xx, yy + fm.getAscent());
	    			cgraphics.dispose();
	    			break;

	    		case STOP:
	    			for(int i=0; i<lineCount; i++)
	    			{
			    		graphics.drawString(line[animationLine], x[animationLine], y[animationLine]);
	    			}
				// Setting pleaseStop hands the finish to run, which restarts the GameFrame.
				if(animate!=null)
				    pleaseStop=true;
	    			break;
	    	}

	    	for(int i=0; i < animationLine; i++)
    		{
		    	graphics.drawString(line[i], x[i], y[i]);
	    	}

	    }
	    else
	    {
	    	for(int i=0; i < lineCount; i++)
    		{
		    	graphics.drawString(line[i], x[i], y[i]);
	    	}
	    }
	}

	public void setBackgroundImage(Image backgroundImg)
	{
		this.backgroundImg = backgroundImg;
	}

	public void gameOver()
	{
		win = true;
		changeQuestion("Congratulations!|Game Over");
	}

	public void changeQuestion(String question)
	{
		StringTokenizer tokenizer = new StringTokenizer(question,"|");

		lineCount = tokenizer.countTokens();
		line = new String[lineCount];
		lineWidth = new int[lineCount];
		x = new int[lineCount];
		y = new int[lineCount];
		
		for(int i=0; i<lineCount; i++)
		{
			line[i] = tokenizer.nextToken();
		}

		measure();

		animationStage = START;
		
		// A thread starts only if none is running; a running one simply redraws the new text from
		// START.
		if(animate==null)
		{
			isActive=true;
			start();
			// The GameFrame is paused while a new question animates, except after the final
			// question, where it is told the game is over instead.
			if(gameFrame!=null && !win)
			{
				gameFrame.stop();
			}
			if(win)
			{
			        gameFrame.gameOver();
			}
		}
	}


	public void addNotify()
	{
		super.addNotify();
		safe2draw = true;
		measure();
	}



	public void setFont(Font f)
	{
		super.setFont(f);
		measure();
	}


	public void setGameFrame(GameFrame gameFrame)
	{
		this.gameFrame=gameFrame;
	}


	public Dimension preferredSize()
	{
       	return new Dimension(width,height);
	}


	public Dimension minimumSize()
	{
       	return new Dimension(width,height);
	}


	public void measure()
	{
        Font f = getFont();
        if(f==null)
			return;
        fm = getFontMetrics(f);
        if(fm==null)
			return;
		int h = fm.getHeight();

		// width only grows to the widest line seen and never shrinks for shorter text.
		for(int i=0; i<lineCount;i++)
		{
			lineWidth[i] = fm.stringWidth(line[i]);
			// resize component to widest line
			width = (lineWidth[i]>width) ? lineWidth[i]: width;
		}

		// Some problems reshaping component when height is 0.
		// So, we fake it.
		height = (height == 0 ? h * lineCount: height);

		reshape(0,0,width,height);

		// write text centered on middle of component
		int center = width / 2;
		// middle is the first baseline, centering the block of lines vertically; height 120, h 30,
		// two lines and descent 6 give 60+6-30 = 36, then 66.
		int middle = height / 2 + fm.getDescent() - (h * lineCount) / 2;

		for(int i=0;i<lineCount; i++)
		{
			x[i]= center - lineWidth[i] / 2;
			y[i]= middle;
			middle+= h;
		}
	}


	public void reshape(int x, int y, int width, int height)
	{
        super.reshape(x,y,width,height);
		this.width = width;
		this.height = height;

		// Dropping the buffer makes the next update allocate one at the new size.
		offscreenImg = null;
		offscreenGraphics = null;
	}


	// We want to pass string constructor
	public QuestionFrame(String question)
	{
	    changeQuestion(question);
	}

	// Default constructor
	public QuestionFrame()
	{
	}


	public boolean running()
	{
		return isActive;
	}


	public void start() {
        animate= new Thread(this);
        animate.start();
    }


    public void stop() {
		pleaseStop=false;
		if ( animate != null ) {
		    Thread moribund = animate;
		    // animate is cleared before the thread is stopped so run's loop sees itself replaced;
		    // when run calls stop, the stopped thread is the caller, which ends run there.
		    animate = null;
		    moribund.stop();
		}
    }

    public void run() {
    	Thread me= Thread.currentThread();
		// The loop runs only while this thread is the current animate, so starting a new thread
		// makes an older one exit; sleeping 1000 / 30 = 33 ms gives about 30 frames a second.
		while(animate == me) {
		    try{
		    	Thread.sleep(1000 / ANIMATION_FRAME_RATE);
	       	} catch (InterruptedException e){
	        	return;
	   		}
			if(safe2draw)
			{
				Graphics graphics = getGraphics();
				update(graphics);
				graphics.dispose();
			}
			if(pleaseStop)
			{
				if(gameFrame!=null)
				{
		    			// isActive goes false so Goobe's start no longer resumes this frame once
		    			// the question is done.
		    			isActive=false;
					gameFrame.reset();
					gameFrame.start();
				}
				stop();
			}
	    }
    }
}
