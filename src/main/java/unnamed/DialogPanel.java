package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 对话场景
 */
public final class DialogPanel {

	public MainCanvas gameScreen;
	public Image image = null;
	public Image image2 = null;
	public SpriteSheet sprites = null;
	public final int moduleData[] = { 180, 60, 30, 30 };
	public int favor = 0;
	public int state = 0;
	public int tongzhi[] = new int[30];
	public String string[] = new String[30];
	public String candidates[] = new String[2];
	public int orderAlpha = 0;

	public DialogPanel(MainCanvas gameScreen) {
		this.gameScreen = gameScreen;
		try {
			image = Image.createImage("/res/room.png");
			image2 = Image.createImage("/res/end.png");
			if(sprites == null) {
				sprites = SpriteSheet.createFromArray(Image.createImage("/res/head.png"), 0, 0, moduleData);
			}
			System.gc();
		} catch(Exception exception) {}
		// Candidate 0 and candidate 1 are the two names every vote line below chooses between.
		candidates[0] = WuxiaGame.playerNames[1];
		candidates[1] = WuxiaGame.playerNames[3];
		tongzhi[0] = 0;
		string[0] = "大哥……收手吧。";
		tongzhi[1] = 1;
		string[1] = "别傻了。我当上武林盟主，就可以随心所欲了！";
		tongzhi[2] = 0;
		string[2] = "我不能把诗诗姑娘让给你。你到底在策划什么？";
		tongzhi[3] = 1;
		string[3] = "你不会理解的……";
		tongzhi[4] = 2;
		string[4] = "现在开始推选武林盟主！请各位选择人选吧！";
		tongzhi[5] = 2;
		tongzhi[6] = 3;
		tongzhi[7] = 4;
		tongzhi[8] = 5;
		tongzhi[9] = 6;
		tongzhi[10] = 7;
		tongzhi[11] = 8;
		tongzhi[12] = 9;
		tongzhi[13] = 10;
		tongzhi[14] = 11;
		tongzhi[15] = 0;
		tongzhi[16] = 1;
		string[5] = (new StringBuffer()).append("我提议").append(candidates[checkAbility(2)]).append("少侠。").toString();
		string[6] = (new StringBuffer()).append("老道愿意支持").append(candidates[checkAbility(3)]).append("贤侄。").toString();
		string[7] = (new StringBuffer()).append("峨嵋派在此推举").append(candidates[checkAbility(4)]).append("少侠。").toString();
		string[8] = (new StringBuffer()).append(candidates[checkAbility(5)]).append("贤侄可当此任。").toString();
		string[9] = (new StringBuffer()).append("我说，").append(candidates[checkAbility(6)]).append("肯定可以干好的！").toString();
		string[10] = (new StringBuffer()).append("我和").append(candidates[checkAbility(7)]).append("公子相交颇深，自认他可当此任。").toString();
		string[11] = (new StringBuffer()).append(candidates[checkAbility(8)]).append("的话，雪山愿全力支持。").toString();
		string[12] = (new StringBuffer()).append("我相信").append(candidates[checkAbility(9)]).append("是武林盟主的绝好候选。").toString();
		string[13] = (new StringBuffer()).append("老子推举").append(candidates[checkAbility(10)]).append("!有哪个不服吗？").toString();
		string[14] = (new StringBuffer()).append(candidates[checkLeader()]).append("在江湖颇有声望，当可当此大任。").toString();
		// 得到五票以上则当选
		if(favor >= 5) {
			string[15] = "多谢各位前辈支持！诗诗……你等我！";
			string[16] = "难道说……是我所追求的东西错了吗？";
		} else {
			string[15] = "可恶……我的能力不足吗？武林……会怎样呢？";
			string[16] = "哈哈哈！天上天下，惟我独尊！";
		}
	}

	/**
	 * A tie between columns 4 and 3 goes to candidate 1. Every call changes favor, so calling this
	 * outside the constructor skews the tally.
	 */
	public final int checkAbility(int i) {
		if(WuxiaGame.relationTable[i][4] > WuxiaGame.relationTable[i][3]) {
			favor++;
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * baseStats[4] is 声望 in the attributeNames order. A tie goes to candidate 1 and does not add
	 * to favor.
	 */
	public final int checkLeader() {
		if(gameScreen.players[0].baseStats[4] > gameScreen.players[1].baseStats[4]) {
			favor++;
			return 0;
		} else {
			return 1;
		}
	}

	public final void render(Graphics g) {
		// Anchor 36 is BOTTOM|LEFT, so the room image sits on the bottom edge at y 128.
		g.drawImage(image, 0, 128, 36);
		// States 0–16 index the tongzhi and string entries. Anything past 16 plays the closing
		// transition.
		if(state <= 16) {
			drawDialog(g, state);
		} else {
			drawTransition(g);
		}
	}

	/**
	 * The argument is ignored; each call moves one line on.
	 */
	public final void advance(int i) {
		state++;
	}

	public final void drawDialog(Graphics g, int i) {
		drawSpeech(g, tongzhi[i], string[i]);
	}

	/**
	 * The value i is first used as the portrait frame, then reused as the wrapped-line counter.
	 */
	public final void drawSpeech(Graphics g, int i, String s) {
		int i1;
		int k = i1 = 0;
		g.setColor(0x0fffff);
		g.setFont(MainCanvas.font);
		if(i == 0) {
			sprites.drawFrame(g, i, 6, 94, 36);
		} else {
			sprites.drawFrame(g, i, 122, 94, 40);
		}
		// The clip limits drawing to the lower half of a 128-pixel screen and is left set after
		// return.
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
		// After the loop k is length+1, so this draws the remainder. An empty string draws
		// nothing.
		g.drawString(s.substring(i1, k - 1), 4, 100 + i * MainCanvas.lineHeight, 20);
	}

	public final void drawTransition(Graphics g) {
		try {
			// Each frame thickens sixteen 16-px bands by one pixel. After 16 frames the bands
			// reach 16 px and the screen is black.
			if(orderAlpha < 16) {
				g.setColor(0x000000);
				for(int i = 0; i < 16; i++) {
					g.fillRect(0, i * 16, 128, orderAlpha + 1);
				}
				Thread.sleep(80L);
				orderAlpha++;
			} else if(orderAlpha < 32) {
				// Shows the end image, centred with anchor 3, for 16 frames of 200 ms, about 3.2
				// s.
				Thread.sleep(200L);
				g.setColor(0x000000);
				g.fillRect(0, 0, 128, 128);
				g.drawImage(image2, 64, 44, 3);
				orderAlpha++;
			} else {
				release();
			}
		} catch(Exception exception) { }
	}

	public final void release() {
		image = null;
		sprites = null;
		gameScreen.menuScene = null;
		gameScreen.setState((byte) 0);
		Runtime.getRuntime().gc();
	}
}
