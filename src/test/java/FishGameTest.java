import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator's headless mode, once for all tests, and plays it with the
 * device's key codes while the game's own loop paints. The play steps run in order from the first
 * start, then the rules, and last the exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FishGameTest {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static FishGame game;

	interface Condition {
		boolean holds();
	}

	@BeforeClass
	public static void startMidlet() {
		new Thread() {
			public void run() {
				Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "320", "240", "gm2010"});
			}
		}.start();
		await("the game canvas is shown", () -> MyMIDlet.instance != null && Display.getDisplay(MyMIDlet.instance).getCurrent() instanceof FishGame);
		game = (FishGame) Display.getDisplay(MyMIDlet.instance).getCurrent();
	}

	static void await(String what, Condition condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting until " + what + " state " + game.state + " paused " + game.paused + " lock " + FishGame.inputLock);
			}
			sleep(5);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for the game loop to start n more frames. */
	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			long start = game.frameStart;
			await("the next frame", () -> game.frameStart != start);
		}
	}

	/** A press the next frame sees once, then a release. */
	static void press(int keyCode) {
		game.keyPressed(keyCode);
		frames(1);
		game.keyReleased(keyCode);
		frames(2);
	}

	static void pressUntil(int keyCode, String what, Condition condition) {
		press(keyCode);
		await(what, condition);
	}

	static void openFromMainMenu(int row, int state) {
		game.state = 3;
		game.menuSel = row;
		pressUntil(FIRE, "main menu row " + row + " opens state " + state, () -> game.state == state);
	}

	static void startPlay() {
		if (game.state != 0) {
			openFromMainMenu(0, 0);
		}
		game.fishSprites.removeAllElements();
		game.hitFishes.removeAllElements();
		game.coinEffects.removeAllElements();
		game.cannonShots.removeAllElements();
	}

	/** A still fish group of one fish. */
	static Fish addFish(int x, int y, int type) {
		FishGroup group = new FishGroup(x, y, type, 0, 0);
		game.fishSprites.addElement(group);
		return (Fish) group.fishes.elementAt(0);
	}

	/** Fires straight up at a fish until one net catches it; returns the caught fish. */
	static Fish catchFishStraightAhead() {
		assertEquals(6, FishGame.cannon.getFrame());
		for (int attempt = 0; attempt < 8; attempt++) {
			game.fishSprites.removeAllElements();
			Fish fish = addFish(FishGame.cannonX, 120, 0);
			frames(6);
			pressUntil(FIRE, "a shot is fired", () -> game.cannonShots.size() > 0);
			await("the net has opened and closed", () -> game.cannonShots.size() == 0);
			if (fish.state == 1) {
				return fish;
			}
		}
		fail("no net caught the fish");
		return null;
	}

	static int[] savedRecord() throws Exception {
		RecordStore store = RecordStore.openRecordStore("game0", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		in.skip(36);
		return new int[] {in.readInt(), in.readInt(), in.readInt()};
	}

	@Test
	public void play01StartShowsTheMusicPromptAndTheLeftSoftKeyTurnsMusicOn() throws Exception {
		assertEquals(-2, game.state);
		assertArrayEquals("a first start saves 0 score and 300 coins", new int[] {0, 300, 0}, savedRecord());
		pressUntil(LEFT_SOFT, "the loading screen", () -> game.state == -1);
		assertTrue(game.soundOn);
	}

	@Test
	public void play02LoadingFillsItsStepsThenAKeyGoesOnAndStartsTheMusic() {
		await("all 15 loading steps", () -> game.loadStep > 15);
		assertTrue(FishGame.cannon != null && FishGame.fishAnims[7] != null && FishGame.bulletAnims[0] != null && FishGame.goldCoinAnim != null);
		frames(2);
		assertEquals(-1, game.state);
		pressUntil(FIRE, "the title screen", () -> game.state == 2);
		assertTrue(game.musicOn);
	}

	@Test
	public void play03TitleSwimsFishAndBubblesThenAKeyOpensTheMainMenu() {
		await("fish swim on the title", () -> game.fishSprites.size() > 0);
		await("a bubble rises", () -> {
			for (int i = 0; i < 50; i++) {
				if (game.bubbleActive[i]) {
					return true;
				}
			}
			return false;
		});
		pressUntil(RIGHT_SOFT, "the main menu", () -> game.state == 3);
	}

	@Test
	public void play04MainMenuMovesAndWrapsAndOpensPlay() {
		assertEquals(0, game.menuSel);
		pressUntil(UP, "the highlight wraps to the last row", () -> game.menuSel == 4);
		pressUntil(DOWN, "the highlight wraps to the first row", () -> game.menuSel == 0);
		pressUntil(DOWN, "the highlight moves down", () -> game.menuSel == 1);
		pressUntil(UP, "the highlight moves up", () -> game.menuSel == 0);
		pressUntil(LEFT_SOFT, "play starts", () -> game.state == 0);
	}

	@Test
	public void play05FiringSpendsCoinsAndACaughtFishPaysCoinsScoreAndTheBar() {
		startPlay();
		await("a fish comes in", () -> game.fishSprites.size() > 0);
		Fish fish = (Fish) ((FishGroup) game.fishSprites.elementAt(0)).fishes.elementAt(0);
		int x = fish.x;
		assertTrue("it comes in from the left or right edge", x < 0 || x > FishGame.screenWidth);
		frames(3);
		assertTrue("it swims across", x < 0 ? fish.x > x : fish.x < x);
		startPlay();
		FishGame.coins = 300;
		game.cannonLevel = 2;
		pressUntil(FIRE, "a shot", () -> game.cannonShots.size() == 1);
		assertEquals(297, FishGame.coins);
		frames(6);
		FishGame.coins = 2;
		press(FIRE);
		frames(2);
		assertEquals("no shot with too few coins", 2, FishGame.coins);
		startPlay();
		addFish(-100, 120, 0);
		Object offScreen = game.fishSprites.lastElement();
		await("a group whose fish have all swum off is dropped", () -> !game.fishSprites.contains(offScreen));

		startPlay();
		FishGame.coins = 300;
		int score = FishGame.score;
		int coinTotal = FishGame.coinTotal;
		Fish caught = catchFishStraightAhead();
		int coinsAfterShots = FishGame.coins;
		await("the catch's coins reach the counter", () -> FishGame.coins == coinsAfterShots + caught.coinValue());
		assertEquals(score + caught.coinValue(), FishGame.score);
		assertEquals(coinTotal + caught.coinValue(), FishGame.coinTotal);
	}

	@Test
	public void play06ArrowsTurnTheCannonAndChangeTheNetLevel() {
		startPlay();
		game.cannonLevel = 0;
		pressUntil(LEFT, "the cannon turns left", () -> FishGame.cannon.getFrame() == 5);
		pressUntil(RIGHT, "the cannon turns right", () -> FishGame.cannon.getFrame() == 6);
		pressUntil(RIGHT, "the cannon turns right", () -> FishGame.cannon.getFrame() == 7);
		pressUntil(LEFT, "the cannon turns back", () -> FishGame.cannon.getFrame() == 6);
		pressUntil(UP, "the net level rises", () -> game.cannonLevel == 1);
		pressUntil(DOWN, "the net level falls", () -> game.cannonLevel == 0);
		press(DOWN);
		assertEquals("level 1 is the lowest", 0, game.cannonLevel);
		game.cannonLevel = 6;
		press(UP);
		assertEquals("level 7 is the highest", 6, game.cannonLevel);
		game.cannonLevel = 0;
	}

	@Test
	public void play07FewerThan100CoinsGet9CoinsEvery400Frames() {
		startPlay();
		FishGame.coins = 99;
		game.topUpTimer = 100;
		await("the 9 coins arrive", () -> FishGame.coins == 108);
		game.topUpTimer = 100;
		frames(40);
		assertEquals("no top-up from 100 coins on", 108, FishGame.coins);
	}

	@Test
	public void play08AFullBarFiresTheSuperCannonOnceAndItCatchesEveryFish() {
		startPlay();
		Fish[] fishes = {addFish(30, 40, 7), addFish(290, 60, 6), addFish(160, 180, 5)};
		FishGame.coinTotal = game.coinGoal;
		await("the banner is up and input unlocked", () -> game.superMode && game.superPhase == 0 && game.phaseTimer == 40 && FishGame.inputLock == 0);
		pressUntil(FIRE, "the super net has been cast", () -> !game.superMode);
		for (int i = 0; i < fishes.length; i++) {
			assertEquals("every fish is caught", 1, fishes[i].state);
		}
		frames(5);
		assertFalse("the full bar fires once", game.superMode);
		assertTrue(FishGame.coinTotal < game.coinGoal);
	}

	@Test
	public void play09WhenTheTimerRunsOutTheWaveComesFromAllFourEdges() {
		startPlay();
		Set directions = new HashSet();
		game.frameDelay = 10;
		try {
			game.gameTimer = 100;
			await("the wave comes from the right, top, left and bottom", () -> {
				for (int i = 0; i < game.fishSprites.size(); i++) {
					directions.add(Integer.valueOf(((FishGroup) game.fishSprites.elementAt(i)).direction));
				}
				return directions.size() == 4;
			});
		} finally {
			game.frameDelay = 50;
		}
		assertTrue(FishGame.bonusWave);
		assertTrue(directions.contains(Integer.valueOf(4)) && directions.contains(Integer.valueOf(0)) && directions.contains(Integer.valueOf(12)) && directions.contains(Integer.valueOf(8)));
	}

	@Test
	public void play10ACatchIsSavedAndTheNextStartLoadsIt() throws Exception {
		FishGame.bonusWave = false;
		game.gameTimer = 600000;
		startPlay();
		FishGame.coins = 300;
		catchFishStraightAhead();
		await("the catch is credited and saved", () -> game.hitFishes.size() == 0 && game.coinEffects.size() == 0 && !game.fishHit);
		int[] saved = {FishGame.score, FishGame.coins, FishGame.coinTotal};
		assertArrayEquals(saved, savedRecord());
		FishGame.score = FishGame.coins = FishGame.coinTotal = 1;
		assertTrue(game.loadGame());
		assertArrayEquals(saved, new int[] {FishGame.score, FishGame.coins, FishGame.coinTotal});
	}

	@Test
	public void play11InGameMenuResumesAndAsksBeforeTheMainMenu() {
		startPlay();
		pressUntil(LEFT_SOFT, "the in-game menu", () -> game.state == 8);
		pressUntil(RIGHT_SOFT, "play resumes", () -> game.state == 0);
		pressUntil(LEFT_SOFT, "the in-game menu", () -> game.state == 8);
		game.optionSel = 0;
		pressUntil(UP, "the last row", () -> game.optionSel == 4);
		pressUntil(FIRE, "the main menu prompt", () -> game.state == 16);
		pressUntil(RIGHT_SOFT, "back in the in-game menu", () -> game.state == 8);
		pressUntil(FIRE, "the main menu prompt", () -> game.state == 16);
		pressUntil(LEFT_SOFT, "the main menu", () -> game.state == 3);
	}

	@Test
	public void play12PauseMutesAndAKeyResumesWithTheSoundAsBefore() throws Exception {
		startPlay();
		game.soundOn = true;
		pressUntil(RIGHT_SOFT, "the pause screen", () -> game.state == 12);
		assertFalse(game.soundOn || game.musicOn);
		pressUntil(FIRE, "play resumes", () -> game.state == 0);
		assertTrue(game.soundOn && game.musicOn);

		game.hideNotify();
		assertEquals(12, game.state);
		assertTrue(game.paused);
		MyMIDlet.instance.startApp();
		assertFalse("a resumed MIDlet runs again", game.paused);
		pressUntil(DOWN, "play resumes", () -> game.state == 0);
		assertTrue(game.soundOn);
	}

	@Test
	public void play13SoundScreenSwitchesTheMusic() {
		openFromMainMenu(1, 4);
		pressUntil(RIGHT_SOFT, "back in the main menu", () -> game.state == 3);
		assertFalse(game.soundOn || game.musicOn);
		openFromMainMenu(1, 4);
		pressUntil(LEFT_SOFT, "back in the main menu", () -> game.state == 3);
		assertTrue(game.soundOn && game.musicOn);
	}

	@Test
	public void play14HelpAndAboutReturnWhereTheyWereOpened() {
		openFromMainMenu(2, 6);
		await("the help page", () -> TextPager.isPageFullyShown());
		pressUntil(RIGHT_SOFT, "back in the main menu", () -> game.state == 3);
		startPlay();
		pressUntil(LEFT_SOFT, "the in-game menu", () -> game.state == 8);
		game.optionSel = 2;
		pressUntil(FIRE, "help", () -> game.state == 6);
		pressUntil(RIGHT_SOFT, "back in the in-game menu", () -> game.state == 8);
		openFromMainMenu(3, 7);
		pressUntil(RIGHT_SOFT, "back in the main menu", () -> game.state == 3);
	}

	@Test
	public void play15CornerTapsActAsTheSoftKeys() {
		startPlay();
		game.pointerPressed(10, FishGame.screenHeight - 10);
		game.pointerReleased(10, FishGame.screenHeight - 10);
		await("the left corner opens the in-game menu", () -> game.state == 8);
		for (int tap = 0; tap < 2; tap++) {
			int state = game.state;
			frames(2);
			game.pointerPressed(FishGame.screenWidth - 10, FishGame.screenHeight - 10);
			game.pointerReleased(FishGame.screenWidth - 10, FishGame.screenHeight - 10);
			await("the right corner acts as the right soft key", () -> game.state == (state == 8 ? 0 : 12));
		}
	}

	@Test
	public void zLastExitAsksThenEndsTheMidlet() {
		openFromMainMenu(4, 11);
		pressUntil(RIGHT_SOFT, "back in the main menu", () -> game.state == 3);
		openFromMainMenu(4, 11);
		game.keyPressed(LEFT_SOFT);
		await("the MIDlet has ended", () -> MIDletBridge.getMIDletContext(MyMIDlet.instance) == null);
	}

	/** The game's private keyToMask. */
	static int mask(int keyCode) throws Exception {
		Method keyToMask = FishGame.class.getDeclaredMethod("keyToMask", int.class);
		keyToMask.setAccessible(true);
		return ((Integer) keyToMask.invoke(null, Integer.valueOf(keyCode))).intValue();
	}

	@Test
	public void ruleKeyLayoutsMapArrowsFireSoftKeysAndDigits() throws Exception {
		try {
			FishGame.keyMode = 1;
			assertEquals(FishGame.maskUp, mask(-1));
			assertEquals(FishGame.maskFire, mask(-5));
			assertEquals(FishGame.maskRightSoft, mask(-7));
			FishGame.keyMode = 2;
			assertEquals(FishGame.maskLeft, mask(-2));
			assertEquals(FishGame.maskDown, mask(-6));
			assertEquals(FishGame.maskFire, mask(-20));
			assertEquals(FishGame.maskLeftSoft, mask(-21));
			FishGame.keyMode = 3;
			assertEquals(FishGame.maskDown, mask(-2));
			assertEquals(FishGame.maskRightSoft, mask(-22));
			assertEquals("a key the layout lacks", 0, mask(-7));
		} finally {
			FishGame.keyMode = 1;
		}
		assertEquals(FishGame.maskNum0, mask(48));
		assertEquals(FishGame.maskNum9, mask(57));
		assertEquals(FishGame.maskStar, mask(42));
		assertEquals(FishGame.maskPound, mask(35));
		assertTrue("digit 2 counts as up", (mask(50) & FishGame.maskUp) != 0);
		assertEquals("an unknown key", 0, mask(99));
	}

	@Test
	public void ruleAPressIsSeenOneFrameAndHeldUntilReleased() {
		game.paused = true;
		sleep(200);
		int state = game.state;
		game.state = 99;
		FishGame.clearInput();
		Graphics g = Image.createImage(320, 240).getGraphics();
		try {
			game.keyPressed(FIRE);
			game.paint(g);
			assertTrue(FishGame.isPressed(FishGame.maskFire) && FishGame.isHeld(FishGame.maskFire));
			game.paint(g);
			assertFalse("a press is seen in one frame only", FishGame.isPressed(FishGame.maskFire));
			assertTrue(FishGame.isHeld(FishGame.maskFire));
			game.keyReleased(FIRE);
			game.paint(g);
			assertFalse(FishGame.isHeld(FishGame.maskFire));

			game.keyPressed(LEFT);
			game.keyReleased(LEFT);
			game.paint(g);
			assertTrue("a tap between two frames is still seen", FishGame.isPressed(FishGame.maskLeft));
			game.paint(g);
			assertFalse("and then let go", FishGame.isHeld(FishGame.maskLeft));
			game.keyPressed(LEFT);
			game.keyReleased(LEFT);
			game.paint(g);
			assertTrue("a second tap is seen too", FishGame.isPressed(FishGame.maskLeft));

			FishGame.clearInputTo(2);
			game.keyPressed(FIRE);
			game.paint(g);
			assertFalse("input is locked", FishGame.isPressed(FishGame.maskFire));
		} finally {
			FishGame.inputLock = 0;
			game.state = state;
			game.paused = false;
		}
	}

	@Test
	public void ruleColumn7AlwaysHitsAndRareFishAreRarelyHit() {
		game.random = new Random(7);
		for (int type = 0; type <= 8; type++) {
			for (int roll = 0; roll < 50; roll++) {
				assertTrue(game.chanceHit(7, type));
			}
		}
		int hits = 0;
		for (int roll = 0; roll < 1000; roll++) {
			if (game.chanceHit(0, 8)) {
				hits++;
			}
		}
		assertTrue("type 8 at level 1 hits about 2 in 100, not " + hits, hits > 5 && hits < 50);
	}

	@Test
	public void ruleTouchingEdgesOverlapAFish() {
		Fish fish = new Fish(100, 100, 0);
		assertTrue(game.overlapsFish(108, 108, 120, 120, fish));
		assertTrue(game.overlapsFish(80, 80, 92, 92, fish));
		assertFalse(game.overlapsFish(109, 90, 120, 110, fish));
		assertFalse(game.overlapsFish(90, 60, 110, 91, fish));
	}

	@Test
	public void ruleTextPagerWrapsLinesAndBreaksPages() {
		String[] lines = TextPager.wrapText("ab\ncd\n\fef", FishGame.font, 200);
		assertArrayEquals(new String[] {"ab", "cd", TextPager.PAGE_BREAK, "ef"}, lines);
		String[][] pages = TextPager.splitIntoPages(lines, 5);
		assertEquals(2, pages.length);
		assertArrayEquals(new String[] {"ef"}, pages[1]);
		assertEquals("a full page starts the next", 3, TextPager.splitIntoPages(new String[] {"1", "2", "3", "4", "5"}, 2).length);

		int width = FishGame.font.stringWidth("好好好");
		String[] wrapped = TextPager.wrapText("好好好好好好好", FishGame.font, width);
		assertArrayEquals(new String[] {"好好好", "好好好", "好"}, wrapped);
		assertArrayEquals("a style code keeps the text before it", new String[] {"abcd", "ef"}, TextPager.wrapText("ab\u0001cd\nef", FishGame.font, 200));
		assertEquals(1, TextPager.getStyleCode());

		TextPager.resetTextState();
		TextPager.setPages("1\n2\n3", 100, FishGame.fontHeight * 2);
		assertTrue(TextPager.hasNextPage());
		assertFalse(TextPager.isPageFullyShown());
		TextPager.showAllLines();
		assertTrue(TextPager.isPageFullyShown());
		assertTrue(TextPager.nextPage());
		assertFalse(TextPager.hasNextPage());
		assertFalse(TextPager.nextPage());
		TextPager.prevPage();
		assertTrue(TextPager.hasNextPage());
		TextPager.resetTextState();
	}

	@Test
	public void ruleAnActionFinishesOnItsLastStepAndLoopsOrStays() throws Exception {
		FrameSet net = new FrameSet();
		net.load("/paodan_0.anim", Image.createImage(50, 40));
		Sprite sprite = new Sprite(net);
		sprite.setFrame(1);
		int frames = 0;
		do {
			sprite.checkFinished();
			frames++;
		} while (!sprite.isFinished() && frames < 100);
		assertEquals("the net's 3 steps of 4 frames", 12, frames);
		assertEquals("looping starts it over", 0, sprite.getSubFrame());
		sprite.checkFinished();
		assertFalse(sprite.isFinished());

		sprite.setFrameIfChanged(1, true, false);
		for (int i = 0; i < 12; i++) {
			sprite.checkFinished();
		}
		assertTrue(sprite.isFinished());
		sprite.checkFinished();
		assertEquals("without looping it stays on its last step", 2, sprite.getSubFrame());
		assertEquals(1, sprite.getResolvedFrame());
	}

	@Test
	public void ruleFishSwimInTheirSixteenDirections() {
		Fish fish = new Fish(100, 100, 0);
		assertEquals(104, fish.getY(0, 4));
		assertEquals(96, fish.getX(4, 4));
		assertEquals(100, fish.getY(8, 4));
		assertEquals(100, fish.getX(12, 4));
		assertEquals("2 is down and left", 98, fish.getX(2, 4));
		assertEquals(102, fish.getY(2, 4));
		assertEquals("14 is down and right", 100, fish.getX(14, 4));
		assertEquals(104, fish.getY(14, 4));
	}
}
