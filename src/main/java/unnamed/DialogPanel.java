package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 对话场景
 */
public final class DialogPanel {

	public MainCanvas gameScreen;
	public Image roomImage = null;
	public Image endImage = null;
	public SpriteSheet sprites = null;
	public final int headRect[] = WuxiaGame.headRect;
	public int votes = 0;
	public int state = 0;
	public int speakers[] = new int[30];
	public String lines[] = new String[30];
	public String candidates[] = new String[2];
	public int fadeStep = 0;

	public DialogPanel(MainCanvas gameScreen) {
		this.gameScreen = gameScreen;
		try {
			roomImage = Image.createImage("/res/room.png");
			endImage = Image.createImage("/res/end.png");
			if(sprites == null) {
				sprites = SpriteSheet.createFromArray(Image.createImage("/res/head.png"), 0, 0, headRect);
			}
			System.gc();
		} catch(Exception exception) {}
		// voteOf and voteByReputation return 0 or 1 as indexes into this pair.
		candidates[0] = WuxiaGame.playerNames[1];
		candidates[1] = WuxiaGame.playerNames[3];
		speakers[0] = 0;
		lines[0] = "大哥……收手吧。";
		speakers[1] = 1;
		lines[1] = "别傻了。我当上武林盟主，就可以随心所欲了！";
		speakers[2] = 0;
		lines[2] = "我不能把诗诗姑娘让给你。你到底在策划什么？";
		speakers[3] = 1;
		lines[3] = "你不会理解的……";
		speakers[4] = 2;
		lines[4] = "现在开始推选武林盟主！请各位选择人选吧！";
		speakers[5] = 2;
		speakers[6] = 3;
		speakers[7] = 4;
		speakers[8] = 5;
		speakers[9] = 6;
		speakers[10] = 7;
		speakers[11] = 8;
		speakers[12] = 9;
		speakers[13] = 10;
		speakers[14] = 11;
		speakers[15] = 0;
		speakers[16] = 1;
		// Each voteOf call both picks the name and counts it. Nine voteOf calls plus
		// voteByReputation give ten votes, and all must run before the tally check below.
		lines[5] = "我提议" + candidates[voteOf(2)] + "少侠。";
		lines[6] = "老道愿意支持" + candidates[voteOf(3)] + "贤侄。";
		lines[7] = "峨嵋派在此推举" + candidates[voteOf(4)] + "少侠。";
		lines[8] = candidates[voteOf(5)] + "贤侄可当此任。";
		lines[9] = "我说，" + candidates[voteOf(6)] + "肯定可以干好的！";
		lines[10] = "我和" + candidates[voteOf(7)] + "公子相交颇深，自认他可当此任。";
		lines[11] = candidates[voteOf(8)] + "的话，雪山愿全力支持。";
		lines[12] = "我相信" + candidates[voteOf(9)] + "是武林盟主的绝好候选。";
		lines[13] = "老子推举" + candidates[voteOf(10)] + "!有哪个不服吗？";
		lines[14] = candidates[voteByReputation()] + "在江湖颇有声望，当可当此大任。";
		// 得到五票以上则当选
		if(votes >= 5) {
			lines[15] = "多谢各位前辈支持！诗诗……你等我！";
			lines[16] = "难道说……是我所追求的东西错了吗？";
		} else {
			lines[15] = "可恶……我的能力不足吗？武林……会怎样呢？";
			lines[16] = "哈哈哈！天上天下，惟我独尊！";
		}
	}

	/**
	 * A tie between columns 4 and 3 goes to candidate 1. Every call changes votes, so calling this
	 * outside the constructor skews the tally.
	 */
	public final int voteOf(int i) {
		if(WuxiaGame.relationTable[i][4] > WuxiaGame.relationTable[i][3]) {
			votes++;
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * baseStats[4] is 声望 in the attributeNames order. A tie goes to candidate 1 and does not add
	 * to votes.
	 */
	public final int voteByReputation() {
		if(gameScreen.players[0].baseStats[4] > gameScreen.players[1].baseStats[4]) {
			votes++;
			return 0;
		} else {
			return 1;
		}
	}

	public final void render(Graphics g) {
		// Anchor 36 is BOTTOM|LEFT, so the room image's bottom edge sits at y 128.
		g.drawImage(roomImage, 0, 128, 36);
		// States 0–16 index the speakers and lines entries. Anything past 16 plays the closing
		// transition.
		if(state <= 16) {
			drawDialog(g, state);
		} else {
			drawTransition(g);
		}
	}

	public final void advance(int i) {
		// The argument is ignored; past 16, further calls only keep state in the transition
		// branch.
		state++;
	}

	public final void drawDialog(Graphics g, int i) {
		drawSpeech(g, speakers[i], lines[i]);
	}

	public final void drawSpeech(Graphics g, int i, String s) {
		int i1;
		int k = i1 = 0;
		g.setColor(0x0fffff);
		g.setFont(MainCanvas.font);
		// Speaker 0's head is drawn at the left (BOTTOM|LEFT) and any other at x 122
		// (BOTTOM|RIGHT); i is then reused as the text line counter.
		if(i == 0) {
			sprites.drawFrame(g, i, 6, 94, 36);
		} else {
			sprites.drawFrame(g, i, 122, 94, 40);
		}
		g.setClip(0, 64, 128, 64);
		// 按宽度自动换行
		for(i = i1; k <= s.length(); k++) {
			String s2 = s.substring(i1, k);
			int l = MainCanvas.font.stringWidth(s2);
			if(l > 120) {
				String s3 = s.substring(i1, k - 1);
				k = i1 = k - 1;
				g.drawString(s3, 4, 100 + i * MainCanvas.lineHeight, 20);
				i++;
			}
		}
		// The loop leaves k at length+1, so this draws the remainder from i1 to the end.
		g.drawString(s.substring(i1, k - 1), 4, 100 + i * MainCanvas.lineHeight, 20);
	}

	public final void drawTransition(Graphics g) {
		try {
			// Steps 0–15: sixteen black bands 16 px apart each grow one pixel per frame, so they
			// meet and cover the screen at step 15, with an 80 ms pause each frame.
			if(fadeStep < 16) {
				g.setColor(0x000000);
				for(int i = 0; i < 16; i++) {
					g.fillRect(0, i * 16, 128, fadeStep + 1);
				}
				Thread.sleep(80L);
				fadeStep++;
			} else if(fadeStep < 32) {
				Thread.sleep(200L);
				g.setColor(0x000000);
				g.fillRect(0, 0, 128, 128);
				g.drawImage(endImage, 64, 44, 3);
				fadeStep++;
			} else {
				release();
			}
		} catch(Exception exception) { }
	}

	public final void release() {
		roomImage = null;
		sprites = null;
		// Dropping the canvas's reference lets this panel and its images be collected by the gc
		// call below.
		gameScreen.dialogScene = null;
		gameScreen.setState((byte) 0);
		Runtime.getRuntime().gc();
	}
}
