/*
 * Animates a multiple-choice game on a canvas: a ship bounces on the left, a wall with one gap per
 * answer stands between it and the answers, and a click sends it right into whichever gap matches
 * its height. A thread from start calls calculateFrame and repaint 20 times a second;
 * calculateFrame steps through scroll on, bounce, thrust, scroll off, win scroll and win, moving
 * shipPos, backScroll and answerOffset, which draw renders offscreen. setImages must precede
 * addNotify, which waits for the images, then measures text and lays out the wall. Taking the
 * correct gap scrolls the answers off and posts an ACTION_EVENT to the parent.
 */
import java.applet.AudioClip;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;

/** Lander game canvas: the ship bounces beside a wall and is thrust through
 *  the gap of the chosen answer. Runs its own animation thread.
 */

public class GameFrame extends Canvas implements Runnable {

	private int width;				// width of applet
	private int height;				// height of applet
	private int minWidth;			// min width of applet occupied by all text
	private int minHeight;		// min height of applet occupied by all text

	private static final byte	SHIP_IMAGE_UP = 0;
	private static final byte	SHIP_IMAGE_DOWN = 1;
	private static final byte	SHIP_IMAGE_TOP = 2;
	private static final byte	SHIP_IMAGE_BOTTOM = 3;
	private static final byte	SHIP_IMAGE_THRUST = 4;
	private static final byte	SHIP_IMAGE_CRUSHED = 5;
	private static final byte	SHIP_IMAGE_STEADY = 6;
	/**
	 * setImages registers this many entries of the ship array, so it must hold at least seven
	 * images.
	 */
	static final byte SHIP_IMAGE_COUNT = 7;
	private final byte	ANSWER_XPOS = 125;	// x pos of answers
	private static final byte	ANSWER_COUNT = 4;	// max number of recognized words
	private final byte	WALL_XPOS = 100;	// x location of wall betw answers and ship
	private final byte	WALL_WIDTH = 20;	// width of wall betw answers and ship
	/**
	 * Pixels per frame in BOUNCE; its sign flips at the top and bottom edges, so positive means
	 * moving down.
	 */
	private int	BOUNCE_STEP = -5;	// bounce speed and direction
	private byte whichShip=1;					// image index of current ship image
	private AudioClip	audioThruster;		// rocket thruster noise
	private AudioClip	audioCrash;		// ship hits wall noise
	private final byte	BOUNCE_XPOS = 10;	// x location of ship when in bounce mode
	private final int	GOAL_XPOS = 225;	// x location of ship when in goal mode
	private final byte	THRUST_STEP = 7;	// horizontal speed of ship when thrusting
	Point shipPos;				// location of ship
	private boolean safe2draw = false;	// set once addNotify has run
	private boolean thrustEngaged = false;
	/**
	 * X of the first background copy; it moves left and wraps to 0 once a full image width has
	 * passed.
	 */
	private int backScroll;
	private boolean isActive = false;

	private final byte SCROLLON = 0;
	private final byte BOUNCE = 1;
	private final byte THRUST = 2;
	private final byte SCROLLOFF = 3;
	private final byte WINSCROLL = 4;
	private final byte WIN = 5;
	private final int	BACKGROUND_STEP = 2;	// speed of background scrolling
	private byte animationStage = -1;	// no animation stage yet
	private int imagePause;
	private Image offscreenImg;
	private Image backgroundImg, backgroundWinImg;
	private Image buttonImg;
	private Image[] shipImg = new Image[SHIP_IMAGE_COUNT];
	private Image[] winImg;
	private Graphics offscreenGraphics;
	private int winImgCount;
	private String[] answer = new String[ANSWER_COUNT];
	private int correctAnswer;		// array index of answer[] for correct choice
	private int[] lineWidth = new int[ANSWER_COUNT];	// width of indiv lines.
	private int ANSWER_YPOS;	// Y pos of first answer displayed.
	private int[] answerY = new int[ANSWER_COUNT];	// Y pos of each answer disp.
	/**
	 * Horizontal shift of wall, gaps and answers; reset starts it at width - ANSWER_XPOS so the
	 * text begins at the right edge, and SCROLLON brings it down to 0.
	 */
	private int answerOffset;								// offset of X POS
	/**
	 * Wall pieces above each answer gap plus one below the last; mistake[i] is the gap beside
	 * answer i.
	 */
	private Rectangle[] blocked = new Rectangle[ANSWER_COUNT + 1];	// wall betw answers and ship
	private Rectangle[] mistake = new Rectangle[ANSWER_COUNT];	// space for failure match
	private boolean[] showMistake = new boolean[ANSWER_COUNT];	// failure to dark
	private int WALL_STEP = 10;					// speed of answers
	private Color[] msgColor = new Color[ANSWER_COUNT];
	private Color	hilightColor;		// highlight color for correct answer
	private Color	inactiveColor;		// failure color for wrong answer
	private Thread animate;
	private final int ANIMATION_FRAME_RATE = 20;
	MediaTracker	tracker;
	FontMetrics fm;
	
	/** Prepares and draws offscreen image if not yet done and updates display;
	 *  synchronized as both the animation thread and repaints draw here */
	public synchronized void update(Graphics g) {
		if (offscreenImg == null){
			offscreenImg = createImage(width, height);
		}
		if (offscreenGraphics == null) {
			offscreenGraphics = offscreenImg.getGraphics();
		}
		draw(offscreenGraphics);
		// Every frame is drawn offscreen first and then copied whole to the screen.
		g.drawImage(offscreenImg, 0, 0, this);
	}
	
	public void paint(Graphics g) {
		update(g);
	}
 	
	/** Draws background and foreground and moving ship into
	 *  prepared offscreen image.
	 */
	public void draw(Graphics g) {

		if (animate == null)
			return;

		// The background image is drawn twice side by side so it can scroll to the left.
		// While the game is won, the win image follows two background widths over.

		if (backgroundImg != null) {
			g.drawImage(backgroundImg, backScroll, 0, this);
			// A 400-pixel background at backScroll -150 is drawn at -150 and 250, covering the
			// canvas with no seam.
			g.drawImage(backgroundImg, backScroll + backgroundImg.getWidth(this), 0, this);
			// The win image sits two background widths right of backScroll; WINSCROLL stops
			// backScroll at minus two widths, which puts it at x 0.
			if ((animationStage == WIN || animationStage == WINSCROLL) && backgroundWinImg != null)
				g.drawImage(backgroundWinImg, (backScroll + 2 * backgroundImg.getWidth(this)), 0, this);
		}
		else
			g.clearRect(0,0, width, height);

		g.setFont(getFont());
		g.drawRect(0, 0, width -1, height -1);
		switch (animationStage) {
			case BOUNCE :
			case THRUST :
			case SCROLLOFF :
			case SCROLLON :
				g.setColor(inactiveColor);
				for (int i=0; i < ANSWER_COUNT; i++) {
					if (showMistake[i])
						g.fillRect(mistake[i].x + answerOffset, mistake[i].y, 
									mistake[i].width, mistake[i].height);
				}
				g.setColor(Color.black);
				for (int i=0; i < ANSWER_COUNT + 1; i++)
					g.fillRect(blocked[i].x + answerOffset, blocked[i].y, 
								blocked[i].width, blocked[i].height);		
				g.setColor(getForeground());
				for (int i=0; i < ANSWER_COUNT; i++) {
					g.setColor(msgColor[i]);
					g.drawString(answer[i], ANSWER_XPOS + answerOffset, answerY[i]);
				}
				g.drawImage(shipImg[whichShip], shipPos.x, shipPos.y, this);
				break;
			case WINSCROLL :
				g.drawImage(shipImg[whichShip], shipPos.x, shipPos.y, this);
				break;
			case WIN :
				g.drawImage(winImg[whichShip], shipPos.x, shipPos.y, this);
				break;
		}

		// button in the bottom right corner

		if (buttonImg != null)
			g.drawImage(buttonImg, (width - (buttonImg.getWidth(this))), 
						(height - (buttonImg.getHeight(this))), this);
	} 
	
	/**
	 * Sets the answers, scrolls in screen and starts moving up and down
	 * @param correctIndex The index to the correct choice in the answer array
	 */
	public void setAnswers(String[] gameAnswers, int questionIndex, int correctIndex) {

		/* Select answers starting at the displayed answers array location
		 * and advancing until we have the needed amount */

		for (int j = 0; j < ANSWER_COUNT; j++) {
			// Takes a block of four: with questionIndex 2 the answers are gameAnswers[8] to [11],
			// so the array needs at least 4 * (questionIndex + 1) entries, and correctIndex counts
			// within those four.
			answer[j] = gameAnswers[ (ANSWER_COUNT * questionIndex) + j];
		}
		correctAnswer = correctIndex;
		// Measure displayed words
		measure();
		// Ship first scrolls in then starts up and down motion after complete
		animationStage = SCROLLON;
	}

	/**
	 * Needs fm, so measure must have run first; addNotify calls them in that order.
	 */
	public void prePositionText() {

		/* This function positions text following all screen formatting changes for fast run time.
		 * Also prepares rectangle blocks for detecting ship hits, formatting mistake
		 * boxes, and formats wall between answers and ship */

		ANSWER_YPOS = (height /2)  - (fm.getDescent()) - ( fm.getHeight() * ANSWER_COUNT * 2 / 2);
		int y = ANSWER_YPOS;

		int nextBlockY = 0;

		int i;

		for (i = 0; i < ANSWER_COUNT; i++) {
			answerY[i] = y;
			// Each block runs from the bottom of the previous gap to the top of this answer's
			// text, and the gap below it is one line tall, so blocks and gaps tile the wall from
			// top to bottom.
			blocked[i] = new Rectangle(WALL_XPOS, nextBlockY, WALL_WIDTH, (y - fm.getAscent() - nextBlockY));
			mistake[i] = new Rectangle(WALL_XPOS, blocked[i].y + blocked[i].height, WALL_WIDTH, fm.getHeight());
			nextBlockY = fm.getHeight() + y - fm.getAscent();
			y+= fm.getHeight() * 2;
		}

		// After the loop i is ANSWER_COUNT, so the last block runs from the last gap to the bottom
		// edge.
		blocked[i] = new Rectangle(WALL_XPOS, nextBlockY, WALL_WIDTH, (height - nextBlockY));

	}

	/**
 	* Measures the widest answer and stores the minimum and actual size
 	*/

	public void measure() {

		// does not proceed unless we have a font and its metrics
		Font font = getFont();
		if (font == null) return;

		fm = getFontMetrics(font);

		if (fm == null) return;

		int h = fm.getHeight();

		for (int i = 0; i < ANSWER_COUNT; i++) {
			lineWidth[i] = fm.stringWidth(answer[i]);
			// minWidth only ever grows, so it keeps the widest answer from every call.
			minWidth = ( lineWidth[i] > minWidth ) ? lineWidth[i] : minWidth;
		}

		minHeight = h * ANSWER_COUNT * 2;

		width = ( size().width > minWidth ) ? size().width : minWidth;
		height = ( size().height > minHeight ) ? size().height : minHeight;
	}

/**
 * Sets the colors for the highlighted and inactive answers
 */

	public void setSpecialColors(Color hilight, Color inactive) {
		hilightColor = hilight;
		inactiveColor = inactive;
	}

/**
 * Sets the background images to scroll on start up
 */

	public void setBackgroundImages(Image bgImg, Image bgWinImg) {
		backgroundImg = bgImg;
		backgroundWinImg = bgWinImg;
	}

/**
 * Sets the audio clips to be played on thrust and crash
 */

	public void setAudio(AudioClip thruster, AudioClip crash) {
		audioThruster = thruster;
		audioCrash = crash;
	}

/**
 * Constructor:	assigns the displayed text array
 */

	public GameFrame(String[] gameAnswers, int questionIndex, int correctIndex) {
		setAnswers(gameAnswers, questionIndex, correctIndex);
	}

	public void gameOver() {			// starts the winning scroll
		animationStage = WINSCROLL;
		isActive = true;
	}

	/**
	 * Sets the images for the ships, button and win animation.
	 */
	public void setImages(Image[] shipImg, Image[] winImg, int winImgCount, Image buttonImg) {
		this.shipImg = shipImg;
		this.winImg = winImg;
		this.winImgCount = winImgCount;
		this.buttonImg = buttonImg;

		int i;
		tracker = new MediaTracker (this);
		// Ship images get tracker IDs 0 to 6; after the loop i is 7, the button's ID.
		for (i = 0; i < SHIP_IMAGE_COUNT; i++)
			tracker.addImage(this.shipImg[i], i);
		tracker.addImage(this.buttonImg, i);
	}

/**
 * Positions the ship, waits for the images and lays out the text.
 */

	public void addNotify() {
		super.addNotify();
		safe2draw = true;
		shipPos = new Point(BOUNCE_XPOS, (height / 2) - (shipImg[SHIP_IMAGE_UP].getHeight(this) / 2) );
	// wait until all tracked images are loaded
		try {
			// Blocks until every tracked image has loaded, so setImages must precede addNotify; an
			// interrupt just ends the wait.
			tracker.waitForAll();
        }  catch (InterruptedException e) {}
		tracker = null;
		measure();
		prePositionText();
	}

/**
 * Preferred size of applet
 */

	public Dimension preferredSize() {
		return new Dimension(minWidth, minHeight);
	}

   public Dimension minimumSize() {
		return new Dimension(minWidth, minHeight);
	}

	public void reshape(int x, int y, int width, int height) {
		super.reshape(x, y, width, height);
		this.width = width;
		this.height = height;
		// Dropping the buffer makes update rebuild it at the new size, and the wall is laid out
		// again for the new height.
		offscreenImg = null;
		offscreenGraphics = null;
		prePositionText();
	}

	public void reset() {
		isActive = true;
		// A positive offset is kept; otherwise the answers go just past the right edge, e.g. width
		// 400 gives 275 so the text starts at x 400.
		answerOffset = ( answerOffset > 0 ) ? answerOffset : width - ANSWER_XPOS;
		// initialize the mistakes and colors
		for (int i = 0; i < ANSWER_COUNT; i++) {
			showMistake[i] = false;
			msgColor[i] = getForeground();
		}
	}

	public void start() {
		animate = new Thread(this);  //  create a new thread
   	animate.setPriority(Thread.MAX_PRIORITY);
		animate.start();  // (which calls the run() method below)
	}

	public void  stop() {
		if(animate != null) {
			Thread moribund = animate;
			animate = null;
			moribund.stop();
		}
	}

	/** Return true if this Runnable is still looping */
	public boolean running() { return isActive; }

	/** Does everything in one scroll animation frame except draw:
     *  - moves ship or background into next position depending on current animation
     *    stage
     *  - determines whether ship crushes, bounces, or is thrusted
	 *	- shows failure if answers crash
     *  Ignores events that are user-triggered which are handled through mouseUp()
     */

	public void calculateFrame () {

		// pause all animation while a pause is pending
		if (imagePause > 0) {
			// A crash sets 10 frames, half a second at 20 frames per second.
			imagePause--;
			return;
		}

		// mouseUp only sets the flag; the switch to THRUST and the thruster sound happen here on
		// the animation thread.
		if (thrustEngaged) {
			  animationStage = THRUST;
			  if (audioThruster != null)
				  audioThruster.play();
			  thrustEngaged = false;		// thrusting has begun
		}
		/* First we must find out if the answers are scrolling in or are already on screen.
		 * If they are already on the screen then they may be scrolled off. Otherwise, we
		 * are in BOUNCE mode and may finish game in either THRUST or BOUNCE frames.
		 */
		switch (animationStage) {
		 case SCROLLON :
			// From 275 the offset falls by 10 each frame to 5, below WALL_STEP, after 27 frames;
			// it is then snapped to 0 and bouncing begins.
			answerOffset -= WALL_STEP;
			backScroll -= BACKGROUND_STEP;
			if (backgroundImg != null && backScroll <= -backgroundImg.getWidth(this))
				backScroll = 0;
			if (answerOffset < WALL_STEP){
				answerOffset = 0;
				animationStage = BOUNCE;
			}
			whichShip = SHIP_IMAGE_THRUST;		// use thruster image
			return;
		 case BOUNCE :		// moving up and down stage
			shipPos.y += BOUNCE_STEP;
			shipPos.x = BOUNCE_XPOS;
      		// With height 300, a 20-pixel image and a step of 5, a y above 275 is clamped to 280,
      		// flush with the bottom, and the step turns negative.
      		if (shipPos.y > (height - BOUNCE_STEP - shipImg[SHIP_IMAGE_DOWN].getHeight(this))) {
         		BOUNCE_STEP = -BOUNCE_STEP;
				shipPos.y = height - shipImg[SHIP_IMAGE_DOWN].getHeight(this);
				whichShip = SHIP_IMAGE_BOTTOM;		/* hit bottom wall: readjust ship */
				return;
				}
			else if (shipPos.y < -BOUNCE_STEP) {
         		BOUNCE_STEP = -BOUNCE_STEP;
				shipPos.y = 0;
				whichShip = SHIP_IMAGE_TOP;		// hit top wall: readjust ship
				return;
				}
			else if (BOUNCE_STEP > 0){
				whichShip = 0;			// moving downward
				return;
				}
			else {
				whichShip = 1;				// moving upward
				return;
				}
		 case SCROLLOFF :
			answerOffset -= WALL_STEP;
			shipPos.x -= THRUST_STEP;
			backScroll -= BACKGROUND_STEP;
			// The correct answer blinks between yellow and black each frame while the answers
			// leave.
			if (msgColor[correctAnswer] == Color.yellow)
				msgColor[correctAnswer] = Color.black;
			else
				msgColor[correctAnswer] = Color.yellow;
			if (backgroundImg != null && backScroll <= -backgroundImg.getWidth(this))
				backScroll = 0;
			// From 225 the ship falls by 7 to 15 after 30 frames, which is below 17, so it is
			// snapped to 10.
			if (shipPos.x < (BOUNCE_XPOS + THRUST_STEP))
				shipPos.x = BOUNCE_XPOS; 	/* avoid position slippage */
			// Once the answers are fully past the left edge the offset is held there; the round
			// ends only when the ship is also back at BOUNCE_XPOS, clearing isActive and posting
			// an ACTION_EVENT to the parent.
			if (answerOffset < -(minWidth + ANSWER_XPOS) ) {
				answerOffset = -(minWidth + ANSWER_XPOS);
				Graphics g = getGraphics();
				update(g);
				g.dispose();
				if (shipPos.x == BOUNCE_XPOS) {
					isActive = false;
					getParent().postEvent(new Event(this, Event.ACTION_EVENT, null));
				}
			}
			whichShip = SHIP_IMAGE_STEADY;	// use ship image that says "steady"
			return;
		 case THRUST :
			 /* Look at the wall blocks and the answer gaps to see
			  * whether the ship hit something.
			  */
			int shipWidth = shipImg[SHIP_IMAGE_THRUST].getWidth(this);
			int shipHeight = shipImg[SHIP_IMAGE_THRUST].getHeight(this);
			shipPos.x += THRUST_STEP;
			// Collision tests start once the ship's front is within one step of the wall; a
			// 30-pixel ship leaving x 10 first passes at x 66, where 66 + 30 >= 93.
			if ((shipPos.x + shipWidth) >= WALL_XPOS - THRUST_STEP) {
			  boolean inZone = false;
			  byte k;
			  for (k = 0; k < ANSWER_COUNT + 1; k++ ) {
				// Probes one pixel right of each block's left edge at the ship's vertical centre;
				// since the loop breaks on a hit, this sets inZone to whether block k contains the
				// probe.
				inZone = ( !inZone && !blocked[k].inside(blocked[k].x + 1,
											shipPos.y + shipHeight / 2) ) ? false : true;
				if (inZone)
				  break;
			  }
			  if (!inZone) {	// not in the wall: check the answer gaps
				boolean inMistake = false;
				k = 0;
				while (!inMistake && k < ANSWER_COUNT ) {
				  inMistake = ( !inMistake && !mistake[k].inside(mistake[k].x + 1, 
											shipPos.y + shipHeight / 2) ) ? false : true;
	  			  if (inMistake)
				      break;
				  k++;
	  			}
				// Entering a wrong gap greys and fills it and counts as a crash; the correct gap
				// lets the ship through.
				if (inMistake && (k != correctAnswer) ) {
				  showMistake[k] = true;
				  msgColor[k] = inactiveColor;
				  inZone = true;
				}
			  }
			  // A crash shows the crushed image flush against the wall's left side, returns to
			  // BOUNCE and stops the thruster before playing the crash.
			  if (inZone) {
				/* the ship hit the wall or a wrong answer */
				shipWidth = shipImg[SHIP_IMAGE_CRUSHED].getWidth(this);
				whichShip = SHIP_IMAGE_CRUSHED;
				shipPos.x = WALL_XPOS - shipWidth;
				animationStage = BOUNCE;
				imagePause = 10;			/* pause on the crushed ship */
				if (audioThruster != null)
					audioThruster.stop();
				if (audioCrash != null)
					audioCrash.play();
				return;
				}
			  else {
				// While the ship passes through the correct gap, that answer alternates between
				// the highlight and foreground colors.
				if ( msgColor[correctAnswer] == hilightColor )
				  msgColor[correctAnswer] = getForeground();
				else
				  msgColor[correctAnswer] = hilightColor;
			  }
			}
			// Past 218 the ship is snapped to 225 and the answers start scrolling off.
			if (shipPos.x > GOAL_XPOS - THRUST_STEP) {
				/* goal reached: scroll the answers off */
				shipPos.x = GOAL_XPOS;
				animationStage = SCROLLOFF;
				}
			whichShip = SHIP_IMAGE_THRUST;
			return;
		 case WIN :
			// The frame advances only when no pause is left, then 3 are set; with the skipped
			// frames it moves every fourth frame, 5 times a second.
			if (imagePause == 0) {
				whichShip++;
				if (whichShip == winImgCount)
					whichShip = 0;
				imagePause = 3;
				}
			return;
		 case WINSCROLL :
			// The ship moves right 7 pixels a frame and 1 pixel a frame toward the vertical
			// centre, using half the steady image's width as its offset, while the background
			// moves at twice its play speed.
			shipPos.x += THRUST_STEP;
			if ( (shipPos.y + (shipImg[SHIP_IMAGE_STEADY].getWidth(this) / 2) ) > (height /2) )
				shipPos.y-- ;
			if ( (shipPos.y + (shipImg[SHIP_IMAGE_STEADY].getWidth(this) / 2) ) < (height /2) )
				shipPos.y++ ;
			backScroll -= 2 * BACKGROUND_STEP; 
			boolean backgroundWinDone = false;
			// Without a background image there is nothing to scroll out of the way.
			if (backgroundImg == null || backScroll <= - 2 * backgroundImg.getWidth(this)) {
				// end scrolling background window with win image in middle
				if (backgroundImg != null)
					backScroll = -2 * backgroundImg.getWidth(this);
				backgroundWinDone = true;				// win image in, background out
			}
			boolean finished = false;
			int winPositionX = ( width / 2 ) - ( shipImg[SHIP_IMAGE_STEADY].getWidth(this) / 2 );
			if (shipPos.x >= winPositionX - THRUST_STEP) {
				shipPos.x = winPositionX;
				finished = true;
			}
			// start the win animation once ship and background are in place
			if (finished && backgroundWinDone) {
				// WIN starts only once both the ship and the win background are in place.
				animationStage = WIN;
				whichShip = 0;
				return;
			}
		}
	} // end calc'n frame

	public void run() {

		Thread me = Thread.currentThread();

         /* This method is called when the thread runs  */

		while (animate == me) {
  			try { Thread.sleep(1000 / ANIMATION_FRAME_RATE); }

			catch (InterruptedException e) { break; }
			// call the action routine ANIMATION_FRAME_RATE times per second.
   			calculateFrame();
			repaint();  // re-paint the background and foreground
   		 }
	}

	/** Responds to user click by thrusting the ship toward the answers */
	public boolean mouseUp(Event evt, int x, int y) {
		// Clicks count only while bouncing; the flag is consumed by the next calculateFrame.
		if (animationStage == BOUNCE)
			thrustEngaged = true;
		return true;
	}
}
