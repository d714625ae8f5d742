/*
 * Drives the game headlessly: launch() starts the MIDlet in MicroEmulator's Headless host, waits
 * out the splash, then stops the canvas thread so that every later frame runs only when a test
 * calls paint, key or frame. State is shared statically: game, MainCanvas.state and tick, and
 * WuxiaGame's menus, message and relationTable, so toTitle resets the menu state before each test.
 * Rolls come from MainCanvas.random, which is replaced by a Random that drains the queued deque
 * first, so rolls() can script outcomes. Helpers stack up: newGame starts play, put places a
 * player by cell, land walks one pip onto a place, and choose picks from the open menu.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayDeque;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

import sample.MIDlet_Main;

/**
 * One test a job of ../shared/JOBS.md, through the MIDlet as MicroEmulator starts it, then the
 * rules those jobs rest on. Keys: -1 up, -2 down, -6 left soft, -7 right soft, 53 the 5 key.
 */
public class GameJobsTest {

	static MainCanvas game;
	/**
	 * Off-screen 128x128 image whose Graphics receives every paint, so drawing code runs with no
	 * display.
	 */
	static Image screen;
	/**
	 * Served in order by the replacement Random before it falls back to real randomness; title()
	 * clears it so leftover rolls cannot leak into the next test.
	 */
	static final ArrayDeque<Integer> queued = new ArrayDeque<Integer>();
	/**
	 * logoMs runs from launch until state -97 is first seen, and noticeMs from then until title
	 * state 0.
	 */
	static long logoMs, noticeMs;

	/** Starts the MIDlet in the host, times the splash, then stops the canvas thread. */
	@BeforeClass
	public static void launch() throws Exception {
		System.setProperty("java.awt.headless", "true");
		// An in-memory record store keeps job16's saves off disk. The system class loader means
		// the MIDlet_Main and MainCanvas statics read here are the ones the running MIDlet uses.
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "sample.MIDlet_Main"});
		game = MIDlet_Main.gameScreen;
		screen = Image.createImage(128, 128);
		long start = System.currentTimeMillis(), notice = 0;
		// Polls every 20 ms, painting alongside the canvas thread; the 30 s cap fails the launch
		// if the title never comes.
		while (MainCanvas.state != 0) {
			assertTrue("no title", System.currentTimeMillis() - start < 30000);
			if (MainCanvas.state == -97 && notice == 0) notice = System.currentTimeMillis();
			paint();
			Thread.sleep(20);
		}
		logoMs = notice - start;
		noticeMs = System.currentTimeMillis() - notice;
		// With the thread stopped, ticks advance only through frame(), so the frame counts that
		// until() returns are exact.
		game.thread.interrupt();
		game.thread.join(5000);
		// Queued values come first, so a test can name its rolls; the rest are random.
		MainCanvas.random = new Random() {
			public int nextInt() {
				Integer v = queued.poll();
				// For example, rolls(2, 1) makes the next two nextInt calls return 2 and then 1.
				return v != null ? v : super.nextInt();
			}
		};
	}

	@Before
	public void toTitle() {
		title();
	}

	/**
	 * Closes any in-game menu and puts the title cursor back on the first entry, 开始游戏.
	 */
	static void title() {
		queued.clear();
		WuxiaGame.menuState = 0;
		game.menuIndex = 0;
		game.setState((byte) 0);
	}

	static void paint() {
		game.paint(screen.getGraphics());
	}

	static void key(int... codes) {
		for (int code : codes) {
			game.keyPressed(code);
			paint();
		}
	}

	/** One pass of the canvas loop. */
	static void frame() {
		paint();
		MainCanvas.tick++;
		if (MainCanvas.state == 10) game.gameScene.update(MainCanvas.tick);
	}

	/**
	 * Returns the number of frames run before done held and fails at 500; job06 relies on this
	 * count, expecting exactly 12 frames from pressing 5 to state 12.
	 */
	static int until(BooleanSupplier done) {
		int frames = 0;
		while (!done.getAsBoolean()) {
			assertTrue("stuck", ++frames < 500);
			frame();
		}
		return frames;
	}

	/**
	 * Appends to the queue, so several calls follow one another in order.
	 */
	static void rolls(int... values) {
		for (int v : values) queued.add(v);
	}

	/**
	 * Picking the first title entry with the left soft key starts play in state 10.
	 */
	static WuxiaGame newGame() {
		title();
		key(-6);
		assertEquals(10, MainCanvas.state);
		return game.gameScene;
	}

	/**
	 * Cells are 16 pixels, so cell (1, 4) is pixel (16, 64).
	 */
	static void put(int player, int x, int y, int dir) {
		game.players[player].x = x * 16;
		game.players[player].y = y * 16;
		game.players[player].direction = (byte) dir;
	}

	static void walk() {
		key(53);
		// 11, 12 and 20 are the rolling, dice-shown and walking states seen in job06; the loop
		// returns once the landing has been handled.
		until(() -> WuxiaGame.state != 11 && WuxiaGame.state != 12 && WuxiaGame.state != 20);
	}

	/** A new game whose player walks one pip from cell (x, y) in direction dir; then the given rolls. */
	static WuxiaGame land(int x, int y, int dir, int... then) {
		WuxiaGame w = newGame();
		put(0, x, y, dir);
		// In job06 a queued 2 gives diceValue 3, so a queued 0 gives one pip; the values in then
		// feed the place's own rolls.
		rolls(0);
		rolls(then);
		walk();
		return w;
	}

	/** Moves down to entry index of the open menu and picks it. */
	static void choose(int index) {
		for (int i = 0; i < index; i++) key(-2);
		key(-6);
	}

	/**
	 * Returns the live array, so tests can write stats straight into the player. Index 0 is money
	 * (job14 shows "金钱 : 2000") and index 5 is stamina.
	 */
	static int[] stats() {
		return game.players[0].baseStats;
	}

	@Test
	public void job01LaunchShowsLogoNoticeThenTitle() {
		assertTrue("logo " + logoMs, logoMs >= 3000);
		// The splash shows the logo for at least 3 s, then the notice for 4 to 8 s.
		assertTrue("notice " + noticeMs, noticeMs >= 4000 && noticeMs < 8000);
		paint();
		assertEquals("开始游戏", game.menuItems[game.menuIndex]);
	}

	@Test
	public void job02TitleMenuWrapsAndPicks() {
		key(-1);
		assertEquals("退出游戏", game.menuItems[game.menuIndex]);
		// From the last entry, three down presses wrap to index 0 and stop on index 2, the help
		// entry.
		key(-2, -2, -2);
		assertEquals("游戏帮助", game.menuItems[game.menuIndex]);
		key(-6);
		assertEquals(1, MainCanvas.state);
	}

	@Test
	public void job03HelpHasThreePages() {
		// Up on page 0 wraps to page 2 and down from page 2 wraps back to page 0; the right soft
		// key returns to the title.
		key(-2, -2, -6, -1);
		assertEquals(2, game.pageIndex);
		key(-2);
		assertEquals(0, game.pageIndex);
		key(-7);
		assertEquals(0, MainCanvas.state);
	}

	@Test
	public void job04GuideHasFourPages() {
		// Two up presses wrap to the second-to-last entry, the guide. Leaving it resets pageIndex
		// to 0.
		key(-1, -1, -6, -1);
		assertEquals(2, MainCanvas.state);
		assertEquals(3, game.pageIndex);
		key(-7);
		assertEquals(0, MainCanvas.state);
		assertEquals(0, game.pageIndex);
	}

	@Test
	public void job06NewGameRollsFliesAndWalksFourStepsAPip() {
		WuxiaGame w = newGame();
		assertEquals(365, CharacterStats.daysLeft);
		// Three pips from (1,4) down reach the fork at (1,7), which takes its second way, right.
		rolls(2, 1);
		key(53);
		assertEquals(11, WuxiaGame.state);
		assertEquals(12, until(() -> WuxiaGame.state == 12));
		assertEquals(3, w.diceValue);
		until(() -> WuxiaGame.state == 20);
		// Each frame moves the player 4 px, so a 16 px cell takes 4 frames: 3 pips give 12 steps,
		// and y goes from 64 (cell 4) to 112 (cell 7).
		int steps = 0, y = game.players[0].y;
		while (WuxiaGame.state == 20) {
			frame();
			if (game.players[0].y != y) {
				assertEquals(y + 4, game.players[0].y);
				y += 4;
				steps++;
			}
		}
		assertEquals(12, steps);
		assertEquals(112, y);
		assertEquals(3, game.players[0].direction);
	}

	@Test
	public void job07RivalRollsWalksActsAndDayPasses() {
		land(1, 4, 1);
		assertSame(WuxiaGame.shopMenu, WuxiaGame.currentMenu);
		choose(1);
		assertEquals("方沧云路过商店", WuxiaGame.message);
		game.players[0].investment = 500;
		put(1, 3, 10, 1);
		// 0 gives the rival one pip, and 10 is its inn roll.
		rolls(0, 10);
		key(53);
		// Pressing 5 passes the day at once. The player's money goes from 2000 to 2010 with the
		// investment of 500 set above.
		assertEquals(364, CharacterStats.daysLeft);
		assertEquals(2010, stats()[0]);
		assertEquals(10, until(() -> WuxiaGame.state == 11));
		until(() -> WuxiaGame.state == 30);
		// A roll of 40 or less at the inn invests, and its message stays.
		assertEquals("方沧海在客栈投资100两。", WuxiaGame.message);
		// The rival's investment of 100 leaves it 1900.
		assertEquals(1900, game.players[1].baseStats[0]);
		assertEquals(100, game.players[1].investment);
		assertEquals(15, until(() -> game.gameScene.turn == 0));
		assertEquals(10, WuxiaGame.state);
	}

	@Test
	public void job08PlacesRunTheirActions() {
		land(15, 5, 0);
		assertEquals("悦来客栈", WuxiaGame.currentMenu[0]);
		choose(0);
		assertEquals(1900, stats()[0]);
		assertEquals(100, game.players[0].investment);
		land(11, 15, 3);
		choose(0);
		assertEquals(21, stats()[3]);
		assertEquals(90, stats()[5]);
		land(14, 12, 0);
		choose(1);
		assertEquals(51, stats()[4]);
		land(1, 7, 1);
		assertSame(WuxiaGame.caveMenu, WuxiaGame.currentMenu);
		choose(0);
		assertEquals(21, stats()[2]);
		land(6, 13, 1);
		choose(0);
		assertEquals(21, stats()[1]);
		land(7, 15, 3);
		choose(0);
		assertEquals(51, stats()[4]);
		assertEquals(1990, stats()[0]);
		// The extra roll 5 is used by the second choice, which finds 觉慧禅师 and sets flags[5].
		land(14, 15, 0, 5);
		choose(1);
		assertTrue(WuxiaGame.message.startsWith("发现觉慧禅师"));
		assertTrue(game.players[0].flags[5]);
		land(8, 15, 3);
		// This cell applies its effect with no menu, going straight to state 30.
		assertEquals(30, WuxiaGame.state);
		assertEquals(21, stats()[1]);
		land(1, 8, 1);
		assertEquals("方沧云在旅店休息了一下，体力完全恢复了。", WuxiaGame.message);
		land(6, 13, 1);
		choose(2);
		assertEquals("方沧云路过武馆", WuxiaGame.message);
	}

	@Test
	public void job09ShopSellsAndRefusesWithoutSilver() {
		land(1, 4, 1);
		choose(0);
		assertEquals(34, WuxiaGame.state);
		assertSame(WuxiaGame.itemPrices, WuxiaGame.menuValues);
		// Up wraps to the last item, index 9, which costs 200: money goes from 2000 to 1800.
		key(-1, -6);
		assertEquals("天山雪莲增加了1个！", WuxiaGame.message);
		assertEquals(1800, stats()[0]);
		assertEquals(1, game.players[0].itemCounts[9]);
		land(1, 4, 1);
		// 49 is below the price of item 0, so the purchase is refused and nothing changes.
		stats()[0] = 49;
		choose(0);
		key(-6);
		assertEquals("金钱不够了！以后再来买吧！", WuxiaGame.message);
		assertEquals(49, stats()[0]);
		assertEquals(0, game.players[0].itemCounts[0]);
	}

	@Test
	public void job10InviteSucceedsByFavourPercent() {
		land(10, 15, 3);
		choose(1);
		assertEquals(34, WuxiaGame.state);
		assertEquals(70, WuxiaGame.menuValues[0]);
		// The invite succeeds only when the roll is below the favour of 70: 69 raises favour to 71
		// and costs 10 stamina, while 70 is refused and leaves favour at 70.
		rolls(69);
		key(-6);
		assertEquals(71, WuxiaGame.relationTable[2][4]);
		assertEquals(90, stats()[5]);
		land(10, 15, 3);
		choose(1);
		rolls(70);
		key(-6);
		assertEquals("方沧云邀请方正大师一起游览！可惜被拒绝了。", WuxiaGame.message);
		assertEquals(70, WuxiaGame.relationTable[2][4]);
	}

	@Test
	public void job11StreetEventsAndFoes() {
		// The roll after the pip picks the street event: 7 shows eventTexts[7] and adds 50 money,
		// 11 meets an assassin, and 13 meets a foe the player flees.
		land(1, 5, 1, 7);
		assertEquals(WuxiaGame.eventTexts[7], WuxiaGame.message);
		assertEquals(2050, stats()[0]);
		land(1, 5, 1, 11);
		assertEquals(31, WuxiaGame.state);
		assertEquals("遇见刺客", WuxiaGame.currentMenu[0]);
		// Decides the contest: winning raises reputation, index 4, from 50 to 51.
		rolls(0);
		choose(0);
		assertEquals("比拼内力方沧云胜利,声望提高1点。", WuxiaGame.message);
		assertEquals(51, stats()[4]);
		land(1, 5, 1, 13);
		choose(3);
		assertEquals("方沧云遇见采花贼逃跑了！", WuxiaGame.message);
	}

	@Test
	public void job12MasterCellTalkStudyGiftFight() {
		land(3, 12, 1);
		assertEquals(32, WuxiaGame.state);
		paint();
		choose(0);
		assertEquals(21, WuxiaGame.relationTable[10][4]);
		land(3, 12, 1, 1);
		choose(1);
		assertEquals(21, stats()[2]);
		land(3, 12, 1);
		choose(2);
		assertEquals("没带礼物，这次就算了！", WuxiaGame.message);
		land(3, 12, 1);
		// The gift menu lists only gifts that are held; giving the pearl raises favour to 28 and
		// uses it up.
		game.players[0].itemCounts[2] = 1;
		choose(2);
		assertArrayEquals(new String[] {"礼物列表", "夜明珠", "取消"}, WuxiaGame.currentMenu);
		choose(0);
		assertEquals(28, WuxiaGame.relationTable[10][4]);
		assertEquals(0, game.players[0].itemCounts[2]);
		land(3, 12, 1);
		choose(3);
		assertSame(WuxiaGame.actionMenu, WuxiaGame.currentMenu);
		assertEquals("战斗", WuxiaGame.currentMenu[0]);
		land(3, 12, 1);
		choose(4);
		assertEquals("方沧云路过魔教", WuxiaGame.message);
	}

	@Test
	public void job13LandingOnRivalFightsAndLoserDrops() {
		newGame();
		put(1, 1, 5, 1);
		put(0, 1, 4, 1);
		// 0 gives one pip, which lands on the rival's cell and starts the contest of state 33, and
		// 4 goes to the contest. With neither reputation changed the player wins; the loser's
		// stamina drops to 0. With the rival at 51, the player loses instead.
		rolls(0, 4);
		walk();
		assertEquals(33, WuxiaGame.state);
		until(() -> WuxiaGame.state == 30);
		assertEquals("比试声望,方沧云获胜！", WuxiaGame.message);
		assertEquals(0, game.players[1].baseStats[5]);
		newGame();
		game.players[1].baseStats[4] = 51;
		put(1, 1, 5, 1);
		put(0, 1, 4, 1);
		rolls(0, 4);
		walk();
		until(() -> WuxiaGame.state == 30);
		assertEquals(0, stats()[5]);
		assertEquals(100, game.players[1].baseStats[5]);
	}

	@Test
	public void job14PersonMenuShowsStatus() {
		newGame();
		key(-7);
		assertEquals(41, WuxiaGame.menuState);
		key(-6);
		assertEquals(44, WuxiaGame.menuState);
		assertEquals(11, WuxiaGame.menuItems.length);
		key(-6);
		assertEquals(45, WuxiaGame.menuState);
		assertEquals("金钱 : 2000", WuxiaGame.menuLines[0]);
		// The right soft key backs out to the list, two downs move to the relations entry, and the
		// left soft key shows it.
		key(-7, -2, -2, -6);
		assertEquals("方沧云好感 : 70", WuxiaGame.menuLines[5]);
		assertEquals("方正大师", WuxiaGame.menuLines[7]);
		key(-7, -7);
		assertEquals(41, WuxiaGame.menuState);
		choose(2);
		assertEquals(0, WuxiaGame.menuState);
	}

	static String use(int item) {
		// The right soft key opens the person menu, down moves to items, and the left soft key
		// opens the item list (menuState 46). Pressing 5 dismisses the message.
		key(-7, -2, -6);
		assertEquals(46, WuxiaGame.menuState);
		for (int i = 0; i < item; i++) key(-2);
		key(-6);
		String said = WuxiaGame.message;
		key(53);
		assertEquals(0, WuxiaGame.menuState);
		return said;
	}

	@Test
	public void job15ItemsRestoreRaiseAndRefuse() {
		newGame();
		int[] held = game.players[0].itemCounts;
		held[0] = 1;
		held[5] = 1;
		held[6] = 1;
		held[9] = 5;
		stats()[5] = 50;
		// Stamina goes 50 + 60 = 110 and is capped at 100.
		assertEquals("方沧云使用烤猪，体力增加了60点。", use(5));
		assertEquals(100, stats()[5]);
		use(6);
		assertEquals(30, stats()[1]);
		// Four uses of item 9 bring energy to 130.
		for (int i = 0; i < 4; i++) use(9);
		assertEquals(130, game.players[0].energy);
		// Gift items are refused in use and kept.
		assertEquals("这是要送给武林前辈的！", use(0));
		assertEquals(1, held[0]);
		assertEquals("没有该道具！", use(6));
		assertEquals(30, stats()[1]);
	}

	@Test
	public void job16SaveAndLoadTheRecordStore() throws Exception {
		newGame();
		stats()[0] = 1234;
		game.players[1].flags[3] = true;
		WuxiaGame.relationTable[7][3] = 99;
		CharacterStats.daysLeft = 200;
		// The first entry of the game menu, then its first sub-entry, saves; after that, fields
		// are altered so the load below has something to restore.
		key(-6, -6);
		assertEquals("存储游戏成功！", WuxiaGame.message);
		key(53);
		stats()[0] = 1;
		game.players[1].flags[3] = false;
		WuxiaGame.relationTable[7][3] = 0;
		key(-6, -2, -6);
		assertEquals("读取游戏成功！", WuxiaGame.message);
		assertEquals(1234, stats()[0]);
		assertTrue(game.players[1].flags[3]);
		assertEquals(99, WuxiaGame.relationTable[7][3]);
		// Loading also restores the static daysLeft and relationTable.
		assertEquals(200, CharacterStats.daysLeft);
		key(53);
		stats()[0] = 1;
		// The game menu's last entry quits to the title, and the title's second entry loads the
		// save into a new game.
		key(-6, -1, -6, -2, -6);
		assertEquals(10, MainCanvas.state);
		assertEquals(1234, stats()[0]);
		// With the "status" store gone, loading reports failure.
		RecordStore.deleteRecordStore("status");
		key(-6, -2, -6);
		assertEquals("读取游戏失败！", WuxiaGame.message);
	}

	@Test
	public void job17GuideAndHelpFromTheGameReturnToIt() {
		newGame();
		CharacterStats me = game.players[0];
		key(-6, -2, -2, -6);
		assertEquals(2, MainCanvas.state);
		key(-7);
		assertEquals(10, MainCanvas.state);
		// The same player object shows the game scene was kept, not rebuilt.
		assertSame(me, game.gameScene.players[0]);
		key(-2, -2, -2, -6);
		assertEquals(1, MainCanvas.state);
		key(-7);
		assertEquals(10, MainCanvas.state);
	}

	@Test
	public void job18QuitFromTheGameToTitle() {
		newGame();
		key(-6, -1, -6);
		assertEquals(0, MainCanvas.state);
		// Quitting drops the game scene, so the next newGame starts fresh.
		assertNull(game.gameScene);
	}

	@Test
	public void job19TiredRivalLosesItsTurn() {
		land(1, 4, 1);
		choose(1);
		// A rival with 21 stamina still takes its turn; at 20 it rests a day, refills to 100 and
		// hands the turn back after 15 frames.
		game.players[1].baseStats[5] = 21;
		key(53);
		assertEquals(10, WuxiaGame.state);
		land(1, 4, 1);
		choose(1);
		game.players[1].baseStats[5] = 20;
		key(53);
		assertEquals("方沧海体力不支，休息一天！", WuxiaGame.message);
		assertEquals(100, game.players[1].baseStats[5]);
		assertEquals(15, until(() -> game.gameScene.turn == 0));
	}

	@Test
	public void job20ElectionEndsAndReturnsToTitle() {
		land(1, 4, 1);
		choose(1);
		// One day left, so the rival's turn ends the game and opens the election dialog, state 20.
		CharacterStats.daysLeft = 1;
		WuxiaGame.relationTable[5][4] = 61;
		WuxiaGame.relationTable[6][4] = 61;
		put(1, 3, 10, 1);
		rolls(0, 50);
		key(53);
		until(() -> MainCanvas.state == 20);
		assertEquals(5, game.dialogScene.votes);
		assertEquals("多谢各位前辈支持！诗诗……你等我！", game.dialogScene.lines[15]);
		// Seventeen presses of 5 step through the dialog lines before it returns to the title.
		for (int i = 0; i < 17; i++) key(53);
		until(() -> MainCanvas.state == 0);
		paint();
	}

	@Test
	public void rivalRollRunsOneActionOrPasses() {
		WuxiaGame w = newGame();
		// With turn 1, selectEvent runs the rival's action at that place, so each queued value
		// picks one outcome.
		w.turn = 1;
		// 50 at the inn only passes, leaving money at 2000, while 60 tries to withdraw with
		// nothing invested.
		rolls(50);
		w.selectEvent((byte) 23);
		assertEquals("方沧海路过" + WuxiaGame.guestMenu[0], WuxiaGame.message);
		assertEquals(2000, game.players[1].baseStats[0]);
		rolls(60);
		w.selectEvent((byte) 23);
		assertEquals("没有在客栈投资！", WuxiaGame.message);
		rolls(0);
		// 0 at place 4 is a talk, raising favour to 31. 48 is the gift roll, and 90 passes.
		w.selectEvent((byte) 4);
		assertEquals(31, WuxiaGame.relationTable[4][3]);
		assertTrue(WuxiaGame.message.startsWith("方沧海与定仪师太愉快的交谈着"));
		// The rival's gift roll goes by the rival's own gifts, not the player's.
		game.players[0].itemCounts[0] = 1;
		rolls(48);
		w.selectEvent((byte) 4);
		assertEquals("没带礼物，这次就算了！", WuxiaGame.message);
		assertEquals(0, game.players[1].itemCounts[1]);
		game.players[1].itemCounts[2] = 1;
		rolls(48);
		w.selectEvent((byte) 4);
		assertEquals(0, game.players[1].itemCounts[2]);
		rolls(90);
		w.selectEvent((byte) 4);
		assertEquals("方沧海路过峨嵋派", WuxiaGame.message);
	}

	@Test
	public void votesGoByFavourTiesToRivalAndLastByReputation() {
		newGame();
		// With starting favours the vote is 3. A favour of 60 still does not win a vote (job20
		// counts 61), and a reputation of 51 takes the last vote for 4, which still loses.
		assertEquals(3, new DialogPanel(game).votes);
		WuxiaGame.relationTable[5][4] = 60;
		assertEquals(3, new DialogPanel(game).votes);
		stats()[4] = 51;
		DialogPanel four = new DialogPanel(game);
		assertEquals(4, four.votes);
		assertEquals("可恶……我的能力不足吗？武林……会怎样呢？", four.lines[15]);
	}

	@Test
	public void clampKeepsStatsInRange() {
		newGame();
		stats()[0] = -5;
		stats()[2] = 1000;
		stats()[5] = 120;
		game.players[1].baseStats[5] = -3;
		// Money floors at 0, index 2 caps at 999, and stamina stays within 0 to 100 for both
		// players.
		game.clampStats();
		assertEquals(0, stats()[0]);
		assertEquals(999, stats()[2]);
		assertEquals(100, stats()[5]);
		assertEquals(0, game.players[1].baseStats[5]);
	}

	@Test
	public void spriteRegionMustFitAndDivide() {
		Image art = game.arrowSprite.image;
		// An array of 22, 7, 11 gives null. Frames 11 px wide split 22 px, so frame 1 starts at
		// 11; a width of 10 does not divide 22 and throws.
		assertNull(SpriteSheet.createFromArray(art, 0, 0, new int[] {22, 7, 11}));
		assertEquals(11, SpriteSheet.createFrames(art, 0, 0, 22, 7, 11, 7).offsetX[1]);
		try {
			SpriteSheet.createFrames(art, 0, 0, 22, 7, 10, 7);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
