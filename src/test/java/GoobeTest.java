/*
 * Plays the quiz game of web/goobe.html in the applet host, with the game's own threads running:
 * clicks go to GameFrame as real mouse events, at the moment the ship is level with a gap.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Color;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test opens a fresh viewer on the page and leaves by iconifying it, which the viewer takes
 * as leaving the page and so stops the applets. The tests read GameFrame's and Goobe's private
 * fields by reflection through field, and poll them with waitFor until a stage, position or ship
 * image shows up. Only then do they send a click, so each assertion follows a state the game
 * reached by itself. answerEveryQuestion, clickLevelWith and the page lookups (question, answers,
 * correct) are shared by several tests.
 */
class GoobeTest {
	/**
	 * Values of GameFrame's animationStage as stage() reads it; if they stop matching, the waits
	 * never succeed and fail after 30 seconds.
	 */
	static final int BOUNCE = 1, SCROLLOFF = 3, WINSCROLL = 4, WIN = 5;
	/**
	 * The whichShip value of the crashed ship, and the x that the ship holds while it bounces.
	 */
	static final int SHIP_IMAGE_CRUSHED = 5, BOUNCE_XPOS = 10;

	AppletViewer viewer;
	Goobe goobe;
	QuestionFrame questionFrame;
	GameFrame gameFrame;

	@BeforeEach
	void open() throws Exception {
		viewer = AppletViewer.open("web/goobe.html");
		goobe = (Goobe) viewer.getApplet("goobe");
		questionFrame = (QuestionFrame) goobe.getComponent(0);
		gameFrame = (GameFrame) goobe.getComponent(1);
	}

	@AfterEach
	void leave() {
		// The window stays open; iconifying only stops the applets, so this game's threads do not
		// run on into the next test.
		viewer.dispatchEvent(new WindowEvent(viewer, WindowEvent.WINDOW_ICONIFIED));
	}

	@Test
	void startShowsTheAnswersOfTheQuestionAndBouncesTheShip() {
		// The answers are checked once the question frame has stopped and the ship bounces, so
		// both frames show the same question.
		waitFor(() -> !questionFrame.running() && stage() == BOUNCE);
		assertArrayEquals(answers(question()), (String[]) field(gameFrame, "answer"));
		// Touching y 0 and then the bottom edge (height minus ship height) shows that the bounce
		// spans the whole frame.
		waitFor(() -> gameFrame.shipPos.y == 0);
		waitFor(() -> gameFrame.shipPos.y == gameFrame.size().height - shipHeight());
		assertEquals(BOUNCE_XPOS, gameFrame.shipPos.x);
	}

	@Test
	void wrongGapCrashesTheShipThere() {
		waitFor(() -> stage() == BOUNCE);
		int question = question();
		// The next gap round the four is always wrong: a correct index 3 gives (3 + 1) % 4 = 0.
		int wrong = (correct(question) + 1) % 4;
		clickLevelWith(wrong);
		waitFor(() -> ((Byte) field(gameFrame, "whichShip")) == SHIP_IMAGE_CRUSHED);

		Color inactive = StringConversion.string2Color(goobe.getParameter("GAME_INACTIVE_COLOR"));
		Rectangle gap = gap(wrong);
		BufferedImage drawn = new BufferedImage(gameFrame.size().width, gameFrame.size().height, BufferedImage.TYPE_INT_RGB);
		gameFrame.draw(drawn.getGraphics());
		// The middle of the wrong gap, and its entry in msgColor, must both have turned the
		// inactive colour.
		assertEquals(inactive.getRGB(), drawn.getRGB(gap.x + gap.width / 2, gap.y + gap.height / 2));
		assertEquals(inactive, ((Color[]) field(gameFrame, "msgColor"))[wrong]);

		int crashedY = gameFrame.shipPos.y;
		// The crash is over once the ship is back at its bounce x and has moved off the crash
		// height; the question must be unchanged.
		waitFor(() -> gameFrame.shipPos.x == BOUNCE_XPOS && gameFrame.shipPos.y != crashedY);
		assertEquals(question, question());
	}

	@Test
	void rightGapTakesTheShipThroughToAnotherQuestion() {
		waitFor(() -> stage() == BOUNCE);
		int question = question();
		clickLevelWith(correct(question));
		waitFor(() -> stage() == SCROLLOFF);
		// Gap 0's right edge stands for the wall, so the ship's x must be past it.
		assertTrue(gameFrame.shipPos.x > gap(0).x + gap(0).width, "past the wall");
		waitFor(() -> question() != question);
		// -1 would mean that the new text matches no QUESTION_i of the page.
		assertTrue(question() >= 0, "a question of the page");
		waitFor(() -> stage() == BOUNCE);
		assertArrayEquals(answers(question()), (String[]) field(gameFrame, "answer"));
	}

	@Test
	void lastRightAnswerEndsTheGameWithTheWinAnimation() {
		answerEveryQuestion();
		waitFor(() -> stage() == WINSCROLL);
		assertEquals(Arrays.asList("Congratulations!", "Game Over"), Arrays.asList(questionFrame.line));
		waitFor(() -> stage() == WIN);
		// Each win frame shows in whichShip, so a change proves that the win animation runs.
		int shown = (Byte) field(gameFrame, "whichShip");
		waitFor(() -> (Byte) field(gameFrame, "whichShip") != shown);
	}

	@Test
	void gameWithoutBackgroundSoundsOrButtonPlaysToTheWin() {
		// What Goobe hands on when the page names no such image or sound.
		gameFrame.setBackgroundImages(null, null);
		// With no sounds or button image, the win must still be reached and drawn without an
		// exception.
		gameFrame.setAudio(null, null);
		gameFrame.setImages((Image[]) field(gameFrame, "shipImg"), (Image[]) field(gameFrame, "winImg"),
			(Integer) field(gameFrame, "winImgCount"), null);
		waitFor(() -> stage() == BOUNCE);
		clickLevelWith((correct(question()) + 1) % 4);
		waitFor(() -> ((Byte) field(gameFrame, "whichShip")) == SHIP_IMAGE_CRUSHED);
		answerEveryQuestion();
		waitFor(() -> stage() == WIN);
		gameFrame.draw(new BufferedImage(gameFrame.size().width, gameFrame.size().height, BufferedImage.TYPE_INT_RGB).getGraphics());
	}

	@Test
	void pageWithoutQuestionsOpensEmpty() throws Exception {
		Path page = Files.createTempFile("goobe", ".html");
		Files.writeString(page, "<applet code=\"Goobe.class\" name=\"goobe\" width=\"400\" height=\"400\"></applet>");
		AppletViewer empty = AppletViewer.open(page.toString());
		// No QuestionFrame or GameFrame is added when the page names no questions.
		assertEquals(0, ((Goobe) empty.getApplet("goobe")).getComponentCount());
		empty.dispose();
		Files.delete(page);
	}

	@Test
	void leavingThePageHaltsTheAnimationUntilComingBack() throws Exception {
		waitFor(() -> stage() == BOUNCE);
		viewer.dispatchEvent(new WindowEvent(viewer, WindowEvent.WINDOW_ICONIFIED));
		// The pause lets a step that is under way finish, so the 500 ms that follow must see no
		// movement at all.
		Thread.sleep(200);
		int y = gameFrame.shipPos.y;
		Thread.sleep(500);
		assertEquals(y, gameFrame.shipPos.y);
		viewer.dispatchEvent(new WindowEvent(viewer, WindowEvent.WINDOW_DEICONIFIED));
		waitFor(() -> gameFrame.shipPos.y != y);
	}

	@Test
	void mixQuestionsAsksEachQuestionOnce() {
		// The mix is random, so it runs many rounds; each sorted pick must be exactly 0, 1, 2,
		// with no question repeated or left out.
		for (int i = 0; i < 200; i++) {
			goobe.mixQuestions();
			int[] pick = ((int[]) field(goobe, "pick")).clone();
			Arrays.sort(pick);
			assertArrayEquals(new int[] {0, 1, 2}, pick);
		}
	}

	/** Takes the ship through the right gap of every question left. */
	void answerEveryQuestion() {
		int count = Integer.parseInt(goobe.getParameter("QUESTION_COUNT"));
		for (int asked = 0; asked < count; asked++) {
			waitFor(() -> stage() == BOUNCE);
			clickLevelWith(correct(question()));
			// Waiting for SCROLLOFF keeps the next BOUNCE wait from matching the stage as it was
			// before the click took effect.
			waitFor(() -> stage() == SCROLLOFF);
		}
	}

	/** The index on the page of the question that QuestionFrame shows, or -1. */
	int question() {
		// The lines joined by "|" take the form of a QUESTION_i parameter; the search stops at the
		// first index that the page lacks.
		String shown = String.join("|", questionFrame.line);
		for (int i = 0; goobe.getParameter("QUESTION_" + i) != null; i++)
			if (shown.equals(goobe.getParameter("QUESTION_" + i)))
				return i;
		return -1;
	}

	String[] answers(int question) {
		String[] answers = new String[4];
		for (int j = 0; j < 4; j++)
			answers[j] = goobe.getParameter("ANSWER_" + question + "_" + (char) ('A' + j));
		return answers;
	}

	int correct(int question) {
		// The answer letter is turned into a gap index: "C" gives 2.
		return goobe.getParameter("QUESTION_" + question + "_ANSWER").charAt(0) - 'A';
	}

	int stage() {
		return (Byte) field(gameFrame, "animationStage");
	}

	int shipHeight() {
		// getHeight(null) is -1 while the image is still loading.
		return ((Image[]) field(gameFrame, "shipImg"))[0].getHeight(null);
	}

	Rectangle gap(int answer) {
		return ((Rectangle[]) field(gameFrame, "mistake"))[answer];
	}

	/** Clicks while the ship's middle is inside the gap by more than one bounce step. */
	void clickLevelWith(int answer) {
		Rectangle gap = gap(answer);
		waitFor(() -> {
			int middle = gameFrame.shipPos.y + shipHeight() / 2;
			// A 6-pixel margin at each end: for a gap at y 100 of height 50, the ship's middle
			// must lie in 106 to 143.
			return stage() == BOUNCE && middle >= gap.y + 6 && middle < gap.y + gap.height - 6;
		});
		// The click point is fixed; which gap it picks follows from where the ship is at that
		// moment.
		gameFrame.dispatchEvent(new MouseEvent(gameFrame, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 50, 50, 1, false));
	}

	static void waitFor(BooleanSupplier condition) {
		// A 30-second deadline, checked every 2 ms.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				fail(e);
			}
		}
	}

	static Object field(Object owner, String name) {
		try {
			// getDeclaredField finds only fields declared by the owner's own class, not inherited
			// ones.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			// Wrapping the exception lets the waitFor lambdas call field without declaring
			// exceptions.
			throw new AssertionError(e);
		}
	}
}
