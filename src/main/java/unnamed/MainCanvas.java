/*
 * Drives a fixed 128x128 game screen through one state machine held in the static byte state. A
 * background thread repaints, advances tick and steps the startup states, while paint and
 * keyPressed branch on the same value. Startup runs -99, -98 and -97 (logo, then message box) into
 * the title menu 0. States 1 and 2 page through help and guide text, 10 hands painting, keys and
 * updates to a WuxiaGame, and 20 to a DialogPanel. setState builds those scene objects on entry,
 * and saveGame/loadGame move both players, the day counter and part of WuxiaGame.relationTable
 * through one record store.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import sample.MIDlet_Main;

public final class MainCanvas extends FullCanvas
  implements Runnable
{
  /**
   * Three pages of seven lines; the page count 3 passed in paint and keyPressed must equal this
   * outer length or cycleIndex can select a missing page.
   */
  public final String[][] helpTexts = {
    { "　　游戏中左软键确定", "，呼出系统菜单，右软", "键返回，查看人物状态", "。数字5键投掷骰子。", "", "　　武林第一美女林诗", "诗，只有真正的英雄才" }, 
    { "配得上！少年侠客方沧", "云对她一见钟情，决心", "当上武林盟主，抱得美", "人归。但他很快发现武", "林中有人意图不轨，借", "机在武林挑起争乱。对", "方竟然是自己的大哥方" }, 
    { "沧海！方沧云能够挫败", "敌人阴谋，唤回兄长，", "夺得佳人吗？", "客服电话：", "(010)55501234", "Email：", "Service@support.example" }
    };

  /**
   * Four pages of seven lines, matched by the count 4 used in paint and keyPressed.
   */
  public final String[][] guideTexts = {
    { "游戏攻略：", "　　游戏中玩家首先要", "提升各门派的友好度，", "以获得评选时他们的支", "持。其次，武林声望的", "高低也会影响到最终的", "结局。" }, 
    { "　　玩家可以从商店中", "购买物品恢复体力，增", "加友好度或增加能力值。", "玩家可以通过对客栈投", "资来获取金钱，投资越", "多，回报越大。各个客", "栈是相通的，在一家投" }, 
    { "资等于同时投了其它家。", "　　游戏中在竞技场可", "以遇见传说中的高人，", "并且从他们那里学到一", "些十分实用的技能。游", "戏中有一些随机事件，", "处理得当的话可以会提" }, 
    { "高声望或友好度。", "　　游戏中玩家可以向", "各帮派的掌门人请教以", "提高主角属性，提高在", "游戏中办事的效率。", "", "" } };
  public String[] menuItems;
  /**
   * Static, so the run loop, paint and keyPressed all read one value; starting at -99 makes the
   * first frames show the logo.
   */
  public static byte state = -99;
  /**
   * Target of the back key in help and guide; it is set to 0 by any title-screen key and to 10
   * after every in-game key, so help reached from play returns to play.
   */
  public static byte returnState = 0;
  public int idleDelay;
  /**
   * Sleep used by run after each frame: 5000 ms while the startup screens show, then idleDelay (50
   * ms).
   */
  public int frameDelay;
  /**
   * While true, keyPressed drops every key.
   */
  public boolean inputLocked;
  public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  /**
   * Row pitch for all text layout: font height plus one pixel of spacing.
   */
  public static final int lineHeight = 1 + font.getHeight();
  public CharacterStats[] players;
  public WuxiaGame gameScene;
  public DialogPanel dialogScene;
  public Thread thread;
  /**
   * Read by createFromArray as a 22x7 region cut into 11x7 frames, giving frames 0 and 1 for the
   * title arrows.
   */
  public final int[] arrowRegion = { 22, 7, 11, 7 };
  public SpriteSheet arrowSprite;
  public Image coverImage;
  public Image logoImage;
  public Image messageBoxImage;
  /**
   * Bumped once per run iteration and passed to WuxiaGame.update.
   */
  public static long tick = 0L;
  public int menuIndex;
  public static Random random = new Random();
  /**
   * Current help or guide page; reset to 0 when leaving either screen so the next visit starts on
   * page one.
   */
  public int pageIndex;

  static {
    font.stringWidth("aa");
  }

  public MainCanvas() {
    this.menuItems = new String[] { "开始游戏", "读取进度", "游戏帮助", "游戏攻略", "退出游戏" };
    this.idleDelay = 50;
    this.frameDelay = 5000;

    this.inputLocked = false;

    this.players = null;

    this.gameScene = null;
    this.dialogScene = null;
    this.menuIndex = 0;

    this.pageIndex = 0;
    try
    {
      // The logo must be loaded before the thread starts, because the first paint (state -99)
      // draws it.
      this.logoImage = Image.createImage("/res/cmcc.png");
      this.messageBoxImage = Image.createImage("/res/mbox.png");
      this.coverImage = Image.createImage("/res/cover.png");

      if (this.arrowSprite == null) {
        this.arrowSprite = SpriteSheet.createFromArray(Image.createImage("/res/arrow.png"), 0, 0, this.arrowRegion);
      }
      System.gc();
      // Builds players before any key can reach saveGame or loadGame, which dereference players[0]
      // and players[1].
      resetGame();
    }
    catch (Exception localException)
    {
    }
    this.thread = new Thread(this);
    // Started last, after every field it reads has been assigned.
    this.thread.setPriority(Thread.MAX_PRIORITY);
    this.thread.start();
  }

  /**
   * Each iteration requests a repaint, bumps tick, then advances state: -99 to -98 to -97 each
   * hold for one 5000 ms sleep, and -97 enters the title menu and switches to the 50 ms idle
   * delay. repaint only queues a request, so the paint may see the state set later in the same
   * iteration.
   */
  public final void run()
  {
    try {
      while (true) {
        repaint();
        tick += 1L;
        switch (state) {
        case -99:
          state = -98;
          this.frameDelay = 5000;
          break;
        case -98:
          state = -97;
          this.frameDelay = 5000;
          break;
        case -97:
          setState((byte)0);
          this.frameDelay = this.idleDelay;
          break;
        case 10:
          if (this.gameScene != null)
            this.gameScene.update(tick);
          break;
        default:
          break;
        }
        // Any exception escaping the loop ends it, and the thread with it.
        Thread.sleep(this.frameDelay);
      }
    }
    catch (Exception localException) {
    }
  }

  /**
   * Anchor 3 is HCENTER|VCENTER, so splash images are centred at (64,64) on a white screen.
   */
  public final void paint(Graphics g) {
    switch (state) {
    case -99:
    case -98:
      g.setColor(16777215);
      g.fillRect(0, 0, 128, 128);
      g.drawImage(this.logoImage, 64, 64, 3);
      break;
    case -97:
      g.setColor(16777215);
      g.fillRect(0, 0, 128, 128);
      g.drawImage(this.messageBoxImage, 64, 64, 3);
      break;
    case 0:
      drawTitleScreen(g);
      break;
    case 1:
      drawPagedText(g, this.helpTexts[this.pageIndex], 3);
      break;
    case 2:
      drawPagedText(g, this.guideTexts[this.pageIndex], 4);
      break;
    case 10:
      // Relies on setState(10) having created gameScene.
      this.gameScene.paint(g);
      break;
    case 20:
      this.dialogScene.render(g);
      break;
    default:
      break;
    }
  }

  /**
   * Record layout: short daysLeft; for each player, flags as booleans, itemCounts and baseStats as
   * ints, direction as a byte, then x, y, investment and energy as ints; then columns 3 and 4 of
   * relationTable rows 2..10 (18 ints). Array lengths are not stored, so loadGame must see the
   * same lengths and the same order.
   */
  public final boolean saveGame() {
    // The whole record is built in memory first, so a failed write returns before the old save is
    // deleted.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(out);
    try {
      dos.writeShort(CharacterStats.daysLeft);

      for (int i = 0; i < this.players[0].flags.length; i++) {
        dos.writeBoolean(this.players[0].flags[i]);
      }
      for (int i = 0; i < this.players[0].itemCounts.length; i++) {
        dos.writeInt(this.players[0].itemCounts[i]);
      }
      for (int i = 0; i < this.players[0].baseStats.length; i++) {
        dos.writeInt(this.players[0].baseStats[i]);
      }

      dos.writeByte(this.players[0].direction);
      dos.writeInt(this.players[0].x);
      dos.writeInt(this.players[0].y);
      dos.writeInt(this.players[0].investment);
      dos.writeInt(this.players[0].energy);

      for (int i = 0; i < this.players[1].flags.length; i++) {
        dos.writeBoolean(this.players[1].flags[i]);
      }
      for (int i = 0; i < this.players[1].itemCounts.length; i++) {
        dos.writeInt(this.players[1].itemCounts[i]);
      }
      for (int i = 0; i < this.players[1].baseStats.length; i++) {
        dos.writeInt(this.players[1].baseStats[i]);
      }

      dos.writeByte(this.players[1].direction);
      dos.writeInt(this.players[1].x);
      dos.writeInt(this.players[1].y);
      dos.writeInt(this.players[1].investment);
      dos.writeInt(this.players[1].energy);

      for (int i = 2; i <= 10; i++) {
        dos.writeInt(WuxiaGame.relationTable[i][3]);
        dos.writeInt(WuxiaGame.relationTable[i][4]);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      return false;
    }

    RecordStore rs = null;
    try {
      // Deleting the store first leaves exactly one record, which loadGame reads as the first
      // enumerated; a missing store on the first save is expected and ignored.
      RecordStore.deleteRecordStore("status");
    }
    catch (RecordStoreNotFoundException recordstorenotfoundexception)
    {
    }
    catch (Exception e) {
      return false;
    }
    try
    {
      rs = RecordStore.openRecordStore("status", true);
      rs.addRecord(out.toByteArray(), 0, out.toByteArray().length);
      rs.closeRecordStore();
    }
    catch (Exception rse)
    {
      // A failed add leaves the store open.
      try { if (rs != null) rs.closeRecordStore(); } catch (Exception e) { }
      return false;
    }
    return true;
  }

  /**
   * Opens the "status" store without creating it, reads its first record and overwrites the
   * existing players in place, field by field in saveGame's order. players must already exist with
   * the same array lengths as at save time. Fields read before a failure stay overwritten, which
   * is why keyPressed calls resetGame when this returns false.
   */
  public final boolean loadGame()
  {
    RecordStore rs = null;
    RecordEnumeration re = null;

    DataInputStream dis = null;
    ByteArrayInputStream in = null;
    byte[] data = null;
    try {
      rs = RecordStore.openRecordStore("status", false);
      re = rs.enumerateRecords(null, null, false);
      // Throws if the store is empty, so data stays null and the catch closes the store.
      data = re.nextRecord();
      re.destroy();
      rs.closeRecordStore();
      in = new ByteArrayInputStream(data);
      dis = new DataInputStream(in);

      // Stored as a short, so values outside the short range do not survive a save.
      CharacterStats.daysLeft = dis.readShort();

      for (int i = 0; i < this.players[0].flags.length; i++) {
        this.players[0].flags[i] = dis.readBoolean();
      }
      for (int i = 0; i < this.players[0].itemCounts.length; i++) {
        this.players[0].itemCounts[i] = dis.readInt();
      }
      for (int i = 0; i < this.players[0].baseStats.length; i++) {
        this.players[0].baseStats[i] = dis.readInt();
      }

      this.players[0].direction = dis.readByte();
      this.players[0].x = dis.readInt();
      this.players[0].y = dis.readInt();
      this.players[0].investment = dis.readInt();
      this.players[0].energy = dis.readInt();

      for (int i = 0; i < this.players[1].flags.length; i++) {
        this.players[1].flags[i] = dis.readBoolean();
      }
      for (int i = 0; i < this.players[1].itemCounts.length; i++) {
        this.players[1].itemCounts[i] = dis.readInt();
      }
      for (int i = 0; i < this.players[1].baseStats.length; i++) {
        this.players[1].baseStats[i] = dis.readInt();
      }

      this.players[1].direction = dis.readByte();
      this.players[1].x = dis.readInt();
      this.players[1].y = dis.readInt();
      this.players[1].investment = dis.readInt();
      this.players[1].energy = dis.readInt();

      for (int i = 2; i <= 10; i++) {
        WuxiaGame.relationTable[i][3] = dis.readInt();
        WuxiaGame.relationTable[i][4] = dis.readInt();
      }

      return true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // An empty store or a failed read throws before the store is closed above.
      if (data == null && rs != null) {
        if (re != null) re.destroy();
        try { rs.closeRecordStore(); } catch (Exception ce) { }
      }
      return false;
    }
  }

  /**
   * Keeps baseStats[0] in 0..99999, caps [1] to [4] at 999 with no lower bound, and holds [5]
   * between 0 and energy, so energy is the ceiling for [5]. Example: energy 80 and [5] at 95 gives
   * 80; a negative energy pulls [5] down to energy and then up to 0.
   */
  public final void clampStats()
  {
    if (this.players[0].baseStats[0] >= 99999) this.players[0].baseStats[0] = 99999;
    if (this.players[0].baseStats[0] <= 0) {
      this.players[0].baseStats[0] = 0;
    }
    if (this.players[0].baseStats[1] >= 999) this.players[0].baseStats[1] = 999;
    if (this.players[0].baseStats[2] >= 999) this.players[0].baseStats[2] = 999;
    if (this.players[0].baseStats[3] >= 999) this.players[0].baseStats[3] = 999;
    if (this.players[0].baseStats[4] >= 999) this.players[0].baseStats[4] = 999;
    if (this.players[0].baseStats[5] >= this.players[0].energy) this.players[0].baseStats[5] = this.players[0].energy;
    if (this.players[0].baseStats[5] <= 0) {
      this.players[0].baseStats[5] = 0;
    }
    if (this.players[1].baseStats[0] >= 99999) this.players[1].baseStats[0] = 99999;
    if (this.players[1].baseStats[0] <= 0) {
      this.players[1].baseStats[0] = 0;
    }
    if (this.players[1].baseStats[1] >= 999) this.players[1].baseStats[1] = 999;
    if (this.players[1].baseStats[2] >= 999) this.players[1].baseStats[2] = 999;
    if (this.players[1].baseStats[3] >= 999) this.players[1].baseStats[3] = 999;
    if (this.players[1].baseStats[4] >= 999) this.players[1].baseStats[4] = 999;
    if (this.players[1].baseStats[5] >= this.players[1].energy) this.players[1].baseStats[5] = this.players[1].energy;
    if (this.players[1].baseStats[5] <= 0)
      this.players[1].baseStats[5] = 0;
  }

  /**
   * Rebuilds all game data for a new game: 365 days left, a fresh relation table and two new
   * CharacterStats.
   */
  public final void resetGame()
  {
    this.players = null;
    CharacterStats.daysLeft = 365;
    WuxiaGame.initRelationTable();
    this.players = new CharacterStats[2];
    this.players[0] = new CharacterStats((byte)1, 16, 64);
    this.players[1] = new CharacterStats((byte)1, 64, 48);
  }

  /**
   * Key -6 confirms a title choice and -7 leaves help or guide; every other key is offered to
   * cycleIndex or to the active scene.
   */
  public final void keyPressed(int keyCode) {
    if (this.inputLocked) return;
    switch (state) {
    case 0:
      returnState = 0;
      // Runs for every key before the confirm check, so keys -1 and -2 move the selection and -6
      // acts on the current one.
      this.menuIndex = cycleIndex(keyCode, this.menuIndex, this.menuItems.length);
      if (keyCode == -6) {
        switch (this.menuIndex) {
        case 0:
          resetGame();
          setState((byte)10);
          break;
        case 1:
          // A failed load starts a new game instead, which opens on the failure message.
          if (!loadGame()) {
            resetGame();
            WuxiaGame.message = "读取游戏失败！";
            WuxiaGame.menuState = 49;
          }
          setState((byte)10);
          break;
        case 2:
          setState((byte)1);
          break;
        case 3:
          setState((byte)2);
          break;
        case 4:
          MIDlet_Main.quit();
        }

      }

      // Any key on the title screen frees the two startup images, which no later state draws.
      this.logoImage = null;
      this.messageBoxImage = null;
      System.gc();
      return;
    case 1:
      // Help and guide share the same paging and back handling, differing only in page count.
      this.pageIndex = cycleIndex(keyCode, this.pageIndex, 3);
      if (keyCode == -7) {
        setState(returnState);
        this.pageIndex = 0;
        return;
      }
      break;
    case 2:
      this.pageIndex = cycleIndex(keyCode, this.pageIndex, 4);
      if (keyCode == -7) {
        setState(returnState);
        this.pageIndex = 0;
      }
      break;
    case 10:
      this.gameScene.handleKey(keyCode);
      // Set after the key is handled, so a state change made inside handleKey still records play
      // as the place to return to.
      returnState = 10;
      break;
    case 20:
      this.dialogScene.advance(keyCode); } 
  }

  /**
   * Entering 0 reloads the cover image and arrow sprite if entering 10 had freed them. Entering 10
   * frees both and builds a new WuxiaGame on every entry; entering 20 likewise builds a new
   * DialogPanel. The state is assigned first, so the new scene's constructor already sees the new
   * state.
   */
  public final void setState(byte val) { state = val;
    switch (state) {
    case 0:
      try {
        if (this.coverImage == null) {
          this.coverImage = Image.createImage("/res/cover.png");
        }
        // If the arrow sprite still exists, this break skips the rest of the block, including
        // System.gc.
        if (this.arrowSprite != null) break;
        this.arrowSprite = SpriteSheet.createFromArray(Image.createImage("/res/arrow.png"), 0, 0, this.arrowRegion);

        System.gc();
      } catch (Exception localException1) {
      }
      break;
    case 10:
      this.coverImage = null;
      this.arrowSprite = null;
      System.gc();

      this.gameScene = null;
      this.gameScene = new WuxiaGame(this);
      break;
    case 20:
      this.dialogScene = null;
      this.dialogScene = new DialogPanel(this); }
  }

  /**
   * The text starts 6 pixels right of and 8 pixels below the panel's corner, inside its 4-pixel
   * border.
   */
  public final void drawDialog(Graphics g, String msg)
  {
    drawPanel(g, 10, 40, 108, 60);
    drawWrappedText(g, msg, 16, 48);
  }

  /**
   * Greedy wrap at 100 pixels: the substring grows one character at a time, and once it is too
   * wide everything but the last character is drawn and the next line starts at that character.
   * Anchor 20 is TOP|LEFT. The leftover text is drawn after the loop; an empty message draws an
   * empty string.
   */
  public final void drawWrappedText(Graphics g, String msg, int x, int y) {
    g.setColor(0);
    g.setFont(font);
    int line = 0;
    int begin = 0;
    int end = 1;
    String target = null;
    while (end <= msg.length()) {
      target = msg.substring(begin, end);
      if (font.stringWidth(target) > 100) {
        target = msg.substring(begin, end - 1);
        begin = end - 1; end = begin;
        g.drawString(target, x, y + line * lineHeight, 20);
        line++;
      }
      else {
        end++;
      }
    }g.drawString(msg.substring(begin, end - 1), x, y + line * lineHeight, 20);
  }

  /**
   * Vertically centred panel one row taller than entries; entries[0] is a red heading and the rest
   * are black rows below it. selIndex counts from the first non-heading row, so selIndex 0 boxes
   * entries[1], and -1 draws no box. Example with four entries and lineHeight 13: height 65, menuY
   * 31, textY 38.
   */
  public final void drawMenu(Graphics g, int selIndex, String[] entries, int mode)
  {
    int menuHeight = (entries.length + 1) * lineHeight;
    int menuY = (128 - menuHeight) / 2;
    int textY = menuY + lineHeight / 2 + 1;
    drawPanel(g, 13, menuY, 101, menuHeight);
    g.setColor(16711680);
    g.drawString(entries[0], 64, textY, 17);
    if (selIndex != -1) {
      g.drawRect(18, -2 + (selIndex + 1) * lineHeight + textY, 91, lineHeight);
    }
    g.setColor(0);
    for (int j = 1; j < entries.length; j++) {
      g.drawString(entries[j], 64, j * lineHeight + textY, 17);
    }

    drawSoftKeys(g, mode);
  }

  /**
   * Black 28x14 boxes in the bottom corners with red labels: 0 confirm left, 1 back right, 2
   * system left, 3 info right, 10 confirm and back, 23 or 32 system and info. Anchors 36 and 40
   * are BOTTOM|LEFT and BOTTOM|RIGHT. The two-label cases leave the clip set to the bottom 20
   * rows.
   */
  public final void drawSoftKeys(Graphics g, int type) {
    g.setFont(font);
    switch (type) {
    case 0:
      g.setColor(0);
      g.fillRect(0, 114, 28, 14);
      g.setColor(16711680);
      g.drawString("确定", 2, 126, 36);
      break;
    case 1:
      g.setColor(0);
      g.fillRect(100, 114, 28, 14);
      g.setColor(16711680);
      g.drawString("返回", 126, 126, 40);
      break;
    case 2:
      g.setColor(0);
      g.fillRect(0, 114, 28, 14);
      g.setColor(16711680);
      g.drawString("系统", 2, 126, 36);
      break;
    case 3:
      g.setColor(0);
      g.fillRect(100, 114, 28, 14);
      g.setColor(16711680);
      g.drawString("信息", 126, 126, 40);
      break;
    case 23:
    case 32:
      g.setClip(0, 108, 128, 20);
      g.setColor(0);
      g.fillRect(0, 114, 28, 14);
      g.fillRect(100, 114, 28, 14);
      g.setColor(16711680);
      g.drawString("系统", 2, 126, 36);
      g.drawString("信息", 126, 126, 40);
      break;
    case 10:
      g.setClip(0, 108, 128, 20);
      g.setColor(0);
      g.fillRect(0, 114, 28, 14);
      g.fillRect(100, 114, 28, 14);
      g.setColor(16711680);
      g.drawString("确定", 2, 126, 36);
      g.drawString("返回", 126, 126, 40);
    }
  }

  /**
   * Shows only the selected menu item above the bottom edge, with arrow frame 1 above it and frame
   * 0 below it; anchor 33 is BOTTOM|HCENTER.
   */
  public final void drawTitleScreen(Graphics g) {
    g.setColor(16777215);
    g.setFont(font);
    g.drawImage(this.coverImage, 0, 0, 20);
    g.drawString(this.menuItems[this.menuIndex], 64, 118, 33);
    this.arrowSprite.drawFrame(g, 1, 64, 106, 33);
    this.arrowSprite.drawFrame(g, 0, 64, 127, 33);
  }

  /**
   * Three nested fills, each inset 2 pixels, leaving black colour and the shared font set for the
   * text drawn next.
   */
  public final void drawPanel(Graphics g, int px, int py, int pw, int ph)
  {
    g.setColor(2105507);
    g.fillRect(px, py, pw, ph);

    g.setColor(5937903);
    g.fillRect(2 + px, 2 + py, pw - 4, ph - 4);

    g.setColor(15184623);
    g.fillRect(4 + px, 4 + py, pw - 8, ph - 8);

    g.setColor(0);
    g.setFont(font);
  }

  /**
   * Key -1 steps back and -2 forward, wrapping; count is added before the modulo so the result is
   * never negative. Example with count 5: index 0 and key -1 gives (-1+5)%5 = 4. Any other key
   * leaves an in-range index unchanged. count must be positive.
   */
  public final int cycleIndex(int keyCode, int index, int count)
  {
    if (keyCode == -1) { index--; index += count; }
    if (keyCode == -2) index++;

    index %= count;
    return index;
  }

  /**
   * Remainder of the absolute value of Random.nextInt, usually 0..range-1.
   */
  public static final int randomInt(int range) {
    return nextRandom() % range;
  }

  public static final int nextRandom() {
    int value = random.nextInt();
    if (value < 0) value = -value;

    return value;
  }

  /**
   * Example: rollPercent(30) is true when randomInt(100) falls in 0..29.
   */
  public static final boolean rollPercent(int probability) {
    return randomInt(100) < probability;
  }

  /**
   * Odds are probability against factor: rollChance(1, 3) draws from 0..3 and is true only for 0,
   * one time in four.
   */
  public static final boolean rollChance(int probability, int factor) {
    return randomInt(factor + probability) < probability;
  }

  public final void clearScreen(Graphics g) {
    g.setColor(8947712);
    g.fillRect(0, 0, 128, 128);
  }

  public final void drawPagedText(Graphics g, String[] text, int pageCount) {
    clearScreen(g);

    g.setColor(0);
    g.setFont(font);

    for (int i = 0; i < text.length; i++) {
      // Rows are one pixel further apart than lineHeight, starting at y=10.
      g.drawString(text[i], 4, 10 + i * (lineHeight + 1), 20);
    }

    drawSoftKeys(g, 1);

    // The page counter takes the bottom-left corner, where drawSoftKeys(…, 1) leaves no label.
    g.drawString("第" + (this.pageIndex + 1) + "/" + pageCount + "页", 4, 126, 36);
  }
}
