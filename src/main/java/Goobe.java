/*
 * Runs a quiz game as an applet: init reads every setting, image, sound and question from applet
 * parameters, shuffles the question order, and stacks a QuestionFrame above a GameFrame. Both
 * frames work from the same shuffled question index. QuestionFrame is linked to GameFrame so that
 * the two can pass control back and forth. Each action event from GameFrame moves to the next
 * shuffled question or, after the last one, ends the game. The applet's start and stop loop or
 * halt the ambience clip and resume or halt each frame that reports it is running.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Random;

public class Goobe extends Applet {
	// Question specifics
	private QuestionFrame questionFrame;
	private Dimension questionFrameSize;
	private String question[];
	private int questionCount;
	private int whichQuestion;
	/**
	 * Shuffled order of question indices; pick[whichQuestion] is the question on screen, so
	 * whichQuestion counts progress rather than naming a question.
	 */
	private int[] pick;
	private Font questionFont;
	private Image questionBackgroundImg;
	private Color questionFontColor = Color.white;

	// Answer specifics
	private String[] answer;
	private int[] correctAnswer;
	
	// Audio specifics
	private AudioClip audioAmbience;
	private AudioClip audioThrusters;
	private AudioClip audioCrash;

	// GameFrame specifics
	private GameFrame gameFrame;
	private GameFrame gameFrameSize;

	private Image[] shipImg;
	private Image[] winImg;
	private int winImgCount;
	
	private Image gameBackgroundImg;
	private Image gameBackgroundWinImg;
	private Image gameButtonImg;

	private Font gameFont;
	private Color gameFontColor = Color.white;
	private Color gameHilightColor = Color.yellow;
	private Color gameInactiveColor = Color.darkGray;

	// No flicker, plz
	public void update(Graphics graphics)
	{
		// Calling paint directly skips the default background clear, so the applet is not wiped
		// before each repaint.
		paint(graphics);
	}


	// Let's get the palace prepared
	public void init() {
		int i, j;

		String questionBackgroundImageString;
		String gameBackgroundImageString;
		String gameBackgroundWinImageString;
		String shipBasename;
		String winBasename;
		String winCount;
		String gameButtonImageString;
		String ambienceString;
		String thrustersString;
		String crashString;

		// Some layout trick
		setLayout(new BorderLayout());

		questionBackgroundImageString = getParameter("QUESTION_BACKGROUND_IMAGE");
		gameBackgroundImageString = getParameter("GAME_BACKGROUND_IMAGE");
		gameBackgroundWinImageString = getParameter("GAME_BACKGROUND_WIN_IMAGE");
		shipBasename = getParameter("GAME_SHIP_IMAGE_BASENAME");
		winBasename = getParameter("GAME_WIN_IMAGE_BASENAME");
		winCount = getParameter("GAME_WIN_IMAGE_COUNT");
		gameButtonImageString = getParameter("GAME_BUTTON_IMAGE");
		ambienceString = getParameter("GAME_AUDIO_AMBIENCE");
		thrustersString = getParameter("GAME_AUDIO_THRUSTERS");
		crashString = getParameter("GAME_AUDIO_CRASH");

		if(questionBackgroundImageString!=null)
			questionBackgroundImg = getImage(getDocumentBase(), questionBackgroundImageString);

		if(gameBackgroundImageString!=null)
			gameBackgroundImg = getImage(getDocumentBase(), gameBackgroundImageString);

		if(gameBackgroundWinImageString!=null)
			gameBackgroundWinImg = getImage(getDocumentBase(), gameBackgroundWinImageString);

		if(gameButtonImageString!=null)
			gameButtonImg = getImage(getDocumentBase(), gameButtonImageString);

	    if(shipBasename != null)
    	{
	    	// The ship always has seven frames, 0 to 6; each name is StringConversion.baseString
	    	// of the basename, then the index, then StringConversion.extString of it.
	    	shipImg = new Image[GameFrame.SHIP_IMAGE_COUNT];
	    	for(j=0; j<GameFrame.SHIP_IMAGE_COUNT; j++)
	    	{
    			shipImg[j] = getImage(getDocumentBase(),StringConversion.baseString(shipBasename) +
	   				Integer.toString(j) + StringConversion.extString(shipBasename));
	    	}
    	}

		// Array of winImages
	    if(winBasename != null && winCount!=null)
    	{
    		// Both the basename and the count must be given; otherwise winImg stays null and
    		// winImgCount stays 0.
    		winImgCount = StringConversion.string2Int(winCount);
			winImg = new Image[winImgCount];
	    	for(j=0; j<winImgCount; j++)
	    	{
    			winImg[j] = getImage(getDocumentBase(),StringConversion.baseString(winBasename) +
	   				Integer.toString(j) + StringConversion.extString(winBasename));
	    	}
    	}
		
		// Creating AudioClips
		if(ambienceString!=null)
			audioAmbience = getAudioClip(getDocumentBase(), ambienceString);
		
		if(thrustersString!=null)
			audioThrusters = getAudioClip(getDocumentBase(), thrustersString);

		if(crashString!=null)
			audioCrash = getAudioClip(getDocumentBase(), crashString);

		// Reading questions and corresponding answers
		String questionFontString, questionFrameSizeString, questionCountString, questionFontColorString;

		questionFontString = getParameter("QUESTION_FONT");
		questionFrameSizeString = getParameter("QUESTION_FRAME_SIZE");
		questionCountString = getParameter("QUESTION_COUNT");
		questionFontColorString = getParameter("QUESTION_FONT_COLOR");

		// Setting up various stuff...
		if(questionFrameSizeString!=null)
		{
			// The question strip keeps the full applet width and takes a percentage of its height,
			// multiplied before dividing to keep integer precision: height 300 with "40" gives
			// 300*40/100 = 120, and with no parameter the default third gives 100.
			questionFrameSize = new Dimension(this.size().width,
				this.size().height * StringConversion.string2Int(questionFrameSizeString) / 100);
		}
		else
		{
			questionFrameSize = new Dimension(this.size().width, this.size().height / 3);
		}
		if(questionFontString!=null)
		{
			questionFont = StringConversion.string2Font(questionFontString);
		}
		else
		{
			questionFont = new Font("TimesRoman", Font.BOLD + Font.ITALIC, 32);
		}
		if(questionCountString!=null)
		{
			questionCount = StringConversion.string2Int(questionCountString);
		}
		else
		{
			questionCount = 0;
		}

		if(questionCount != 0)
		{
			question = new String[questionCount];
			// Answers are stored flat, four per question: choice j of question i sits at 4*i + j,
			// so choice C of question 2 is at index 10.
			answer = new String[4 * questionCount];
			correctAnswer = new int[questionCount];

	    	for(i=0; i<questionCount; i++)
    		{
    	   		question[i] = getParameter("QUESTION_" + Integer.toString(i));
		    	for(j=0; j<4; j++)
				{
	    	       	answer[4*i + j] = getParameter("ANSWER_" + Integer.toString(i)
	    	       		+ "_" + (char)('A' + j));
				}
    	       	// The first letter of the answer parameter minus 'A' gives the choice index, so
    	       	// "C" becomes 2.
    	       	correctAnswer[i] = getParameter("QUESTION_" + Integer.toString(i) + "_ANSWER").charAt(0) - 'A';
			} //for

			if(questionFontColorString !=null)
				questionFontColor = StringConversion.string2Color(questionFontColorString);

			// The shuffle must come before the frame is built, since the first question shown is
			// question[pick[0]].
			mixQuestions();
			questionFrame = new QuestionFrame(question[pick[whichQuestion]]);
			questionFrame.setBackgroundImage(questionBackgroundImg);
			questionFrame.setFont(questionFont);
			questionFrame.setForeground(questionFontColor);
			questionFrame.resize(questionFrameSize);
			add("North", questionFrame);
		} // if questionCount != 0

		String gameFontString, gameFontColorString, gameHilightColorString, gameInactiveColorString;

		gameFontString=getParameter("GAME_FONT");
		gameFontColorString=getParameter("GAME_FONT_COLOR");
		gameHilightColorString=getParameter("GAME_HILIGHT_COLOR");
		gameInactiveColorString=getParameter("GAME_INACTIVE_COLOR");


		if(gameFontString!=null)
		{
			gameFont = StringConversion.string2Font(gameFontString);
		}
		else
		{
			gameFont = new Font("TimesRoman", Font.BOLD, 24);
		}

		if(gameFontColorString!=null)
			gameFontColor = StringConversion.string2Color(gameFontColorString);
		
		if(gameHilightColorString!=null)
			gameHilightColor = StringConversion.string2Color(gameHilightColorString);

		if(gameInactiveColorString!=null)
			gameInactiveColor = StringConversion.string2Color(gameInactiveColorString);

		// Without questions there are no answers to play, so the applet stays empty.
		if(questionCount == 0)
			return;

		// GameFrame receives the whole answer array, the picked question index and that question's
		// correct choice, the same values action later passes to setAnswers.
		gameFrame = new GameFrame(answer, pick[whichQuestion], correctAnswer[pick[whichQuestion]]);
		gameFrame.setFont(gameFont);
		gameFrame.setForeground(gameFontColor);
		gameFrame.setSpecialColors(gameHilightColor, gameInactiveColor);
		gameFrame.setImages(shipImg, winImg, winImgCount, gameButtonImg);
		gameFrame.setAudio(audioThrusters, audioCrash);
		gameFrame.setBackgroundImages(gameBackgroundImg, gameBackgroundWinImg);
		add("Center", gameFrame);

		// Gameflow control!
		questionFrame.setGameFrame(gameFrame);
	}


	// Shuffle the order in which the questions are asked
	public void mixQuestions() {
		int i, j, slot, k;
		pick = new int[questionCount];
		Random rand = new Random();
		j=0;

		for(i=0; i<questionCount; i++)
			pick[i] = i;

		// Each pass takes a random entry from slots 0 to i, shifts the later ones left and puts
		// it in slot i; with four questions, [0,1,2,3] with slot=1 at i=3 gives [0,2,3,1], then
		// slot=0 at i=2 gives [2,3,0,1].
		for(i=questionCount-1; i>0; i--)
		{
			// The remainder lies between -i and i, so Math.abs yields a slot from 0 to i.
			slot = Math.abs(rand.nextInt() % (i+1) );
			j = pick[slot];
				
			for(k=slot; k < i; k++)
				pick[k] = pick[k+1];

			pick[i]=j;
		}

	}


	// Event handling
	public boolean action(Event e, Object arg)
	{
		// Only GameFrame actions advance the quiz, and every event is reported as handled because
		// true is always returned.
		if((e.target) instanceof GameFrame)
		{
			// whichQuestion starts at 0, so with 5 questions the first four actions advance and
			// the fifth ends the game.
			if(whichQuestion < questionCount-1)
			{
				whichQuestion++;
				((GameFrame) (e.target)).setAnswers(answer, pick[whichQuestion], correctAnswer[pick[whichQuestion]]);
				questionFrame.changeQuestion(question[pick[whichQuestion]]);
			}
			else
			{
				// After the last question the ambience stops and QuestionFrame shows its closing
				// text, which in turn tells GameFrame the game is over.
				if(audioAmbience!=null)
					audioAmbience.stop();
				questionFrame.gameOver();
			}
		}

		return true;
	}


	public void start()
	{
		// Make some nice ambience
		if(audioAmbience!=null)
			audioAmbience.loop();

		// Let ThreadKeepers save us
		if(questionFrame!=null && questionFrame.running())
		{
			questionFrame.start();
		}
		if(gameFrame!=null && gameFrame.running())
		{
			gameFrame.start();
		}
	}


	public void stop()
	{
		// Kill AudioClip
		if(audioAmbience!=null)
			audioAmbience.stop();
		
		// Let ThreadKillers kill everything
		if(questionFrame!=null && questionFrame.running())
		{
			questionFrame.stop();
		}
		if(gameFrame!=null && gameFrame.running())
		{
			gameFrame.stop();
		}
	}
}
