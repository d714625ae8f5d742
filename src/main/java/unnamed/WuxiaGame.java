/*
 * Runs the board-game turn loop for two players: players[0] acts through the keypad, and
 * players[1] is driven by update, which feeds key 53 to handleKey after short countdowns. A turn
 * rolls the die (state 10, then 11, then 12) and walks diceRoll*4 steps of 4 pixels (state 20). It
 * then either holds a contest, when both players share a 16-pixel cell, or calls selectEvent on
 * the tile code under the mover. selectEvent opens a place menu or character room for players[0]
 * and picks an outcome by random roll for players[1]. Outcomes edit baseStats, itemCounts,
 * investment, flags and the shared relationTable, write message, and mostly end in state 30, where
 * any key calls nextTurn. update, paint and handleKey all branch on the static state and menuState
 * codes, and in handleKey a nonzero menuState consumes every key before state is looked at.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most flags are static, so a new instance sees the menuState, mode, relationTable and timer left
 * by the previous one; the constructor resets only state.
 */
public final class WuxiaGame {

    /**
     * Owns the shared player objects, menus, dialogs, save and load, and the screen switch via
     * setState.
     */
    public MainCanvas engine = null;
    /**
     * Index 0 is the keypad player on turn 0 and the one all menuState screens act on; index 1
     * moves on turn 1. Both references are shared with engine.players and swapped on load.
     */
    public CharacterStats[] players = new CharacterStats[2];
    public TileMap map = null;
    /**
     * 10 waiting to roll, 11 dice animation, 12 dice landed, 20 walking, 30 message dialog, 31
     * choice menu from currentMenu, 32 character room, 33 fight animation, 34 list screen from
     * menuItems and menuValues.
     */
    public static byte state = 0;
    /**
     * Tile code of the last landing. For character tiles it doubles as the relationTable row, the
     * headSprite frame and the playerNames pair (title at partnerIndex*2, name at
     * partnerIndex*2+1).
     */
    public static byte partnerIndex = 0;
    /**
     * Set to 1 to 6 on key 53, read by animateDice and moveStep, and cleared to 0 when the walk
     * ends.
     */
    public static int diceRoll = 1;
    /**
     * Overlay code, 0 for none: 41 person menu, 42 system menu, 44 people list, 45 info page, 46
     * item list, 47 to 49 message dialogs.
     */
    public static byte menuState = 0;
    /**
     * Chooses what handleTrade does with a list pick: 51 visits a master, 52 buys an item, any
     * other value does nothing.
     */
    public static byte mode = 50;
    public int diceX = 54;
    public int diceY = 84;
    /**
     * Frame drawn for the die; 0 is shown on the even frames of the roll animation.
     */
    public int diceValue = 1;
    /**
     * 0 for players[0], 1 for players[1]; it indexes players and picks the name at
     * playerNames[turn*2+1].
     */
    public byte turn = 0;
    /**
     * One cursor shared by every menu and list, so each screen switch resets it to 0.
     */
    public int menuIndex = 0;
    public Image roomImage = null;
    public SpriteSheet fightImage = null;
    public SpriteSheet diceSprite = null;
    public SpriteSheet headSprite = null;
    public SpriteSheet[] roleSprites = new SpriteSheet[2];
    public final int[] mapRect = TileMap.tileRegion;
    public static final int[] headRect = {180, 60, 30, 30};
    public final int[] role1Rect = {48, 112, 16, 28};
    public final int[] role2Rect = {48, 112, 16, 28};
    public final int[] diceRect = {105, 16, 15, 16};
    public final int[] fightRect = {120, 40, 40, 40};
    /**
     * Text shown by state 30 and by menuState 47, 48 and 49.
     */
    public static String message = "";
    public static String title1 = "左标题";
    public static String title2 = "右标题";
    /**
     * menuItems and menuValues are parallel arrays drawn by paintTradeMenu; a value of -1 hides
     * that row's number.
     */
    public static String[] menuItems = null;
    public static int[] menuValues = null;
    /**
     * Entry 0 is a heading, never selectable, and the last entry is the leave or cancel choice,
     * which handleKey handles itself instead of handleMenuChoice.
     */
    public static String[] currentMenu = null;
    /**
     * Entry 0 is overwritten with a heading before use. Entries 1 to 3 line up with baseStats
     * indices 1 to 3, which compete and interactWith rely on, and the last entry is matched in
     * handleKey.
     */
    public static String[] actionMenu = {"标题", "比拼内力", "比拼武艺", "比拼轻功", "逃跑"};
    /**
     * attrNames[r] names baseStats[r + 1], as studyTogether uses it.
     */
    public static final String[] attrNames = {"内力", "武艺", "轻功"};
    /**
     * Each place menu is heading, actions, then a last leave entry; handleMenuChoice matches
     * actions by their text, so labels must stay distinct across menus unless they should run the
     * same action.
     */
    public static final String[] forestMenu = {"森林", "漫步", "邀请", "离开"};
    public static final String[] mountainMenu = {"摩天崖", "练习", "护卫", "离开"};
    /**
     * Entry 0 is overwritten with the inn's name by selectEvent and stays that way until the next
     * inn.
     */
    public static final String[] guestMenu = {"客栈", "投资", "出售", "离开"};
    public static final String[] caveMenu = {"洞穴", "探险", "邀请", "离开"};
    public static final String[] dojoMenu = {"武馆", "修行", "救济", "离开"};
    public static final String[] shopMenu = {"商店", "买入", "离开"};
    public static final String[] templeMenu = {"寺庙", "捐赠", "离开"};
    public static final String[] stageMenu = {"擂台", "比赛", "搜索", "离开"};
    /**
     * Has no heading: all five entries are selectable in the room, and handleKey maps index 0 to 4
     * directly to talk, study, gift, fight and leave.
     */
    public static final String[] talkMenu = {"谈话", "学习", "送礼", "战斗", "离开"};
    public static final String[] personMenu = {"人物信息", "查看状态", "使用物品", "继续游戏"};
    public static final String[] systemMenu = {"系统菜单", "存储游戏", "读取游戏", "游戏攻略", "游戏信息", "退出游戏"};
    /**
     * masterNames[i] is relationTable row i + 2 and playerNames pair i + 2.
     */
    public static String[] masterNames = {"方正大师", "清虚道长", "定仪师太", "莫问", "妙手神丐", "慕容遂", "山中老人", "任侠子", "狂霸"};
    /**
     * Read in pairs, title then name; pair 0 belongs to players[0], pair 1 to players[1], pairs 2
     * to 10 to the masters, pair 11 to relationTable's last row.
     */
    public static String[] playerNames = {"主角", "方沧云", "情敌", "方沧海", "少林派", masterNames[0], "武当派", masterNames[1], "峨嵋派", masterNames[2], "华山派",
        masterNames[3], "丐帮", masterNames[4], "慕容家", masterNames[5], "雪山派", masterNames[6], "崆峒派", masterNames[7], "魔教", masterNames[8], "老百姓代表", "百晓生"};
    /**
     * Built by initRelationTable; null until it runs.
     */
    public static int[][] relationTable;
    /**
     * Entries 0 to 10 are outcomes applied directly by randomEncounter; 11 to 13 are opponents
     * that lead to a contest.
     */
    public static final String eventTexts[] = {"喝醉了倒在街头，声望降低1点。", "路见不平拔刀相助，声望增加1点。", "为死伤者祈祷，声望增加1点。", "救回被绑架的孩子，声望增加1点。", "和敌人英勇战斗，声望增加2点。", "和朋友一起喝酒，消费10两。", "接济饥民，花费30两。", "抓到通缉犯，获得谢礼50两。", "打倒山贼，获得财宝50两。", "被刺客袭击，损失30点体力。", "在旅店休息，体力恢复30点。", "刺客", "狂人", "采花贼"};
    public static final String actionTexts[] = {"在通天台打坐练功，内力提高1点。", "在旅店休息了一下，体力完全恢复了。", "在森林中练习身法，轻功提高1点。", "在摩天崖练习腾挪，轻功提高1点。", "保护商队通过摩天崖，声望提高1，消耗10体力。", "独自进洞穴探险，武艺提高1点。", "在武馆潜心修炼。内力提高1点。", "向贫民散发粮食，声望增加1点，消耗10体力。", "在寺庙中捐赠10金，声望提高1点。", "上擂台比武，武艺增加1点。", "没发现什么特别的人物。", "失败,消耗20体力。", "胜利,声望提高1点。", "在客栈投资100两。", "资金不足，不能投资了！", "没有在客栈投资！", "没带礼物，这次就算了！", "体力不支，休息一天！"};
    /**
     * Shares indices with actionTexts for the same actions; the skill version is used when the
     * matching flag is set, and entries without one are empty.
     */
    public static final String skillTexts[] = {"", "", "在森林中练习身法，使用梯云纵，轻功提高2点。", "在摩天崖练习腾挪，使用梯云纵，轻功提高2点。", "", "独自进洞穴探险，使用心眼，武艺提高2点。", "", "拥有侠心，向贫民散发粮食，声望增加2点，消耗10体力。", "拥有侠心，在寺庙中捐赠10金，声望提高2点。", "上擂台比武，使用心眼，武艺增加2点。"};
    /**
     * Parallel to itemNames. Items 0 to 2 are gifts, 3 to 5 restore baseStats[5], 6 to 8 raise
     * baseStats[1] to [3], and 9 raises energy.
     */
    public static final int itemPrices[] = {50, 80, 100, 5, 10, 20, 200, 200, 200, 200};
    public static final String[] itemNames = {"珍珠", "水晶", "夜明珠", "包子", "鸡腿", "烤猪", "易筋经", "独孤剑谱", "轻功秘笈", "天山雪莲"};
    /**
     * hiddenPeople[i] teaches skillNames[i] and sets flags[i] in searchPerson.
     */
    public static final String[] hiddenPeople = {"星宿老祖", "玄武真人", "郭大侠", "岳将军", "九指铁丐", "觉慧禅师"};
    public static final String[] skillNames = {"摄心术", "梯云纵", "侠心", "鹰眼", "降龙功", "心眼"};
    /**
     * Counter for countdown; it runs down from 0 into negatives and is reset to 0 when a countdown
     * fires or a state clears it.
     */
    public static int timer = 0;
    /**
     * Lines for paintInfoMenu: 0 to 3 drawn in the left-aligned column, 4 to 7 centred below.
     */
    public static String[] menuLines = new String[8];
    /**
     * Row index shown on the info page, also used as the headSprite frame.
     */
    public static int selectedFriend = 0;
    /**
     * animFrame counts dice animation calls; animOffset is the die's vertical shift, which returns
     * to 0 when the roll lands.
     */
    public byte animFrame = 0;
    public int animOffset = 0;
    /**
     * Steps taken in the current walk; every 4 steps cover one 16-pixel cell.
     */
    public int stepCount = 0;
    public int baseY = 28;
    /**
     * Progress of the fight animation in paintFight.
     */
    public byte fightFrame = 0;
    /**
     * First list entry offset used by paintTradeMenu.
     */
    public int scrollTop = 0;
    public int offsetX = 8;
    public int offsetY = -10;

    /**
     * Rows 0 and 1 stand for the two players and stay zero. Rows 2 to 10 are the masters and row
     * 11 the street opponent. Columns 0 to 2 are the opponent's values for baseStats 1 to 3 in
     * contests, column 3 is the affinity toward players[1] and column 4 toward players[0]. Calling
     * it again discards all affinity gains.
     */
    public static final void initRelationTable() {
        int[][] table = new int[12][];
        table[0] = new int[5];
        table[1] = new int[5];
        table[2] = new int[]{250, 100, 200, 30, 70};
        table[3] = new int[]{100, 200, 250, 30, 70};
        table[4] = new int[]{200, 250, 100, 30, 70};
        table[5] = new int[]{100, 50, 200, 60, 40};
        table[6] = new int[]{200, 100, 50, 60, 40};
        table[7] = new int[]{50, 200, 100, 60, 40};
        table[8] = new int[]{200, 250, 100, 80, 20};
        table[9] = new int[]{250, 100, 200, 80, 20};
        table[10] = new int[]{100, 200, 250, 80, 20};
        table[11] = new int[]{50, 50, 50, 0, 0};
        relationTable = table;
    }

    /**
     * Takes the player objects from the engine, loads the sprite sheets, and leaves the game
     * waiting for the first roll. Any load failure is only printed, so a missing image shows up
     * later as a null sprite in paint.
     */
    public WuxiaGame(MainCanvas parent) {
        engine = parent;
        map = new TileMap(128, 128);
        players[0] = engine.players[0];
        players[1] = engine.players[1];
        try {
            if (headSprite == null) {
                headSprite = SpriteSheet.createFromArray(Image.createImage("/res/head.png"), 0, 0, headRect);
            }
            // tileset is static, so it is loaded once and reused by later instances.
            if (TileMap.tileset == null) {
                TileMap.tileset = SpriteSheet.createFromArray(Image.createImage("/res/map.png"), 0, 0, mapRect);
            }
            if (roleSprites[0] == null) {
                Image roleImg = Image.createImage("/res/role1.png");
                roleSprites[0] = SpriteSheet.createFromArray(roleImg, 0, 0, role1Rect);
            }
            if (roleSprites[1] == null) {
                Image roleImg = Image.createImage("/res/role2.png");
                roleSprites[1] = SpriteSheet.createFromArray(roleImg, 0, 0, role2Rect);
            }
            if (diceSprite == null) {
                diceSprite = SpriteSheet.createFromArray(Image.createImage("/res/dice.png"), 0, 0, diceRect);
            }
            System.gc();
        } catch (Exception err) {
            err.printStackTrace();
        }

        // state is static, so this also clears whatever state a previous instance ended in.
        state = 10;
    }

    /**
     * Each call lowers timer by one and fires once timer reaches duration, a negative value. With
     * duration -10 and timer at 0, calls 1 to 9 return false and the tenth returns true and resets
     * timer to 0.
     */
    public static final boolean countdown(int duration) {
        timer--;
        if (timer <= duration) {
            timer = 0;
            return true;
        } else {
            return false;
        }
    }

    // Key codes: -6 and -7 are the device soft keys, 53 is the '5' key.
    public final void update(long tick) {

        // update runs once per tick; only the waiting states count down, so the computer player's
        // moves come from here.
        switch (state) {
            case 10: {
                // This face is for the idle display only. The real roll is diceRoll, drawn when key
                // 53 arrives.
                diceValue = (int) (tick % 6) + 1;

                // Only players[1] auto-rolls, after 10 ticks; players[0] rolls by pressing 5.
                if (turn == 1 && countdown(-10)) {
                    handleKey(53);
                }

                break;
            }
            case 11: {
                // Keeps the next countdown starting from 0 once the animation ends.
                timer = 0;

                animateDice(tick);

                break;
            }
            case 12: {
                // Both players pass this state automatically after 5 ticks, so the landed face
                // stays visible for a moment.
                if (countdown(-5)) {
                    handleKey(53);
                }

                break;
            }
            case 20: {
                timer = 0;
                // Clears the previous dialog text so nothing stale shows if the walk triggers no
                // new message.
                message = "";

                moveStep();

                break;
            }
            case 30: {
                // Only players[1]'s dialogs close themselves after 15 ticks; players[0] must press
                // a key.
                if (turn == 1 && countdown(-15)) {
                    handleKey(53);
                }

                break;
            }
        }
    }

    public final void paint(Graphics g) {

        // The room, the state 34 list and the 44, 45 and 46 overlays draw a full screen of their
        // own and skip the map.
        if (state == 32) {
            if (roomImage == null) {
                // The first painted frame after entering the room only loads the image and draws
                // nothing.
                loadRoomImage();
            } else {
                paintRoom(g);
            }
            return;
        }

        if (state == 34) {
            paintTradeMenu(g);
            return;
        }

        if (menuState == 46) {
            paintTradeMenu(g);
            return;
        }

        if (menuState == 44) {
            paintTradeMenu(g);
            return;
        }

        if (menuState == 45) {
            paintInfoMenu(g);
            return;
        }

        // Sprite positions below subtract map.cameraX and cameraY, which are read after the map
        // has been drawn around the current player.
        map.draw(g, players[turn].x, players[turn].y);

        // The player with the larger y is drawn second, so whoever stands lower on screen overlaps
        // the other.
        if (players[1].y > players[0].y) {
            roleSprites[0].drawFrame(g, players[0].frame, players[0].x - map.cameraX + 2, players[0].y - map.cameraY - 20, 0);
            roleSprites[1].drawFrame(g, players[1].frame, players[1].x - map.cameraX, players[1].y - map.cameraY - 20, 0);
        } else {
            roleSprites[1].drawFrame(g, players[1].frame, players[1].x - map.cameraX, players[1].y - map.cameraY - 20, 0);
            roleSprites[0].drawFrame(g, players[0].frame, players[0].x - map.cameraX + 2, players[0].y - map.cameraY - 20, 0);
        }

        // Restores a full-screen clip before the overlays and state drawing below.
        g.setClip(0, 0, 128, 128);

        // These overlays draw on top of the map and end painting.
        if (menuState == 41) {
            engine.clampStats();
            engine.drawMenu(g, menuIndex, personMenu, 10);
            return;
        }

        if (menuState == 42) {
            engine.clearScreen(g);
            engine.drawMenu(g, menuIndex, systemMenu, 10);
            return;
        }

        if (menuState == 47) {
            engine.drawDialog(g, message);
            return;
        }

        if (menuState == 48) {
            engine.drawDialog(g, message);
            return;
        }

        if (menuState == 49) {
            engine.drawDialog(g, message);
            return;
        }

        // Cases 10 and 11 have no break: state 10 adds the soft keys, then 10 and 11 both set the
        // dice clip, and all three draw the die and status bar.
        switch (state) {
            case 10: {
                if (turn == 0) {
                    engine.drawSoftKeys(g, 23);
                }
            }
            case 11: {
                g.setClip(diceX - diceSprite.frameWidth, diceY - diceSprite.frameHeight, 2 * diceSprite.frameWidth, 2 * diceSprite.frameHeight);
            }
            case 12: {
                diceSprite.drawFrame(g, diceValue, diceX, diceY + animOffset, 0);
                paintStatusBar(g);

                break;
            }
            default: {
                // State 30 shows message, 31 the current choice menu, and 33 the fight; states 20,
                // 32 and 34 draw only the map here.
                if (state == 30) {
                    engine.drawDialog(g, message);
                } else {
                    if (state == 31) {
                        engine.drawMenu(g, menuIndex, currentMenu, -1);
                    } else if (state == 33) {
                        if (fightImage == null) {
                            loadFightImage();
                            return;
                        }

                        paintFight(g);
                    }
                }
            }
        }

    }

    /**
     * Keys -6 and -7 open the system and person menus only while players[0] waits to roll with no
     * overlay open.
     */
    public final void handleKey(int keyCode) {

        if (state == 10 && turn == 0 && keyCode == -6 && menuState == 0) {
            menuState = 42;
            return;
        }

        if (state == 10 && turn == 0 && keyCode == -7 && menuState == 0) {
            menuState = 41;
            return;
        }

        // With an overlay open, every key is handled here and never reaches the state switch
        // below.
        if (menuState != 0) {

            if (menuState == 46) {
                // The item list has no heading, so the cursor runs over all of menuItems.
                menuIndex = engine.cycleIndex(keyCode, menuIndex, menuItems.length);

                if (keyCode == -6) {
                    // After using an item, the dialog shows the result; any key then closes
                    // straight back to the map, not to the list.
                    useItem(menuIndex);
                    menuState = 47;
                    return;
                }

                if (keyCode == -7) {
                    menuState = 41;
                    menuIndex = 0;
                    return;
                }
            }

            if (menuState == 47) {
                menuState = 0;
                menuIndex = 0;
                return;
            }

            if (menuState == 44) {
                menuIndex = engine.cycleIndex(keyCode, menuIndex, menuItems.length);

                if (keyCode == -6) {
                    showPlayerInfo(menuIndex);
                    menuState = 45;
                    return;
                }

                if (keyCode == -7) {
                    menuState = 41;
                    menuIndex = 0;
                    return;
                }
            }


            if (menuState == 45) {

                if (keyCode == -7) {
                    menuState = 44;
                    menuIndex = 0;
                    return;
                }
            }

            if (menuState == 41) {
                // personMenu[0] is a heading, so menuIndex 0 to 2 stand for entries 1 to 3.
                menuIndex = engine.cycleIndex(keyCode, menuIndex, personMenu.length - 1);

                if (keyCode == -6) {
                    if (menuIndex == 0) {
                        openPeopleMenu();
                        menuIndex = 0;
                        menuState = 44;
                        return;
                    }

                    if (menuIndex == 1) {
                        this.openItemMenu();
                        menuIndex = 0;
                        menuState = 46;
                        return;
                    }

                    if (menuIndex == 2) {
                        menuState = 0;
                        menuIndex = 0;
                        return;
                    }
                }

                if (keyCode == -7) {
                    menuState = 0;
                    menuIndex = 0;
                    return;
                }
            }


            if (menuState == 48) {
                menuState = 0;
                menuIndex = 0;
                return;
            }

            if (menuState == 49) {
                menuState = 0;
                menuIndex = 0;
                return;
            }

            if (menuState == 42) {

                // Same heading offset: menuIndex 0 to 4 are save, load, two screen switches and
                // exit.
                menuIndex = engine.cycleIndex(keyCode, menuIndex, systemMenu.length - 1);

                if (keyCode == -6) {
                    if (menuIndex == 0) {
                        saveGame();
                        menuIndex = 0;
                        menuState = 48;
                        return;
                    }

                    if (menuIndex == 1) {
                        loadGame();
                        menuIndex = 0;
                        menuState = 49;
                        return;
                    }
                    if (menuIndex == 2) {
                        engine.setState((byte) 2);
                        return;
                    }

                    if (menuIndex == 3) {
                        engine.setState((byte) 1);
                        return;
                    }

                    // releaseAll drops the sprites, so this instance cannot be painted after the
                    // switch.
                    if (menuIndex == 4) {
                        menuState = 0;
                        releaseAll();
                        engine.setState((byte) 0);
                        return;
                    }
                }

                if (keyCode == -7) {
                    menuState = 0;
                    menuIndex = 0;
                    return;
                }
            }

            // Keys that matched nothing in the open overlay are swallowed.
            return;
        }

        switch (state) {
            case 10: {
                // The roll is fixed here, before the animation, and is 1 to 6. animateDice only
                // shows random faces until it lands on diceRoll.
                if (keyCode == 53) {
                    diceRoll = MainCanvas.randomInt(6) + 1;
                    state = 11;
                }
                break;
            }

            case 11: {
                break;
            }
            case 12: {
                // Any key starts the walk early instead of waiting for the countdown.
                state = 20;
                break;
            }
            case 20: {
                break;
            }
            case 30: {
                // Any key closes the dialog and passes the turn.
                nextTurn();
                break;
            }
            case 31: {
                // The heading is skipped, so menuIndex + 1 is the entry's index in currentMenu.
                menuIndex = engine.cycleIndex(keyCode, menuIndex, currentMenu.length - 1);

                if (keyCode == -6) {
                    // Picking the last entry ends the menu with a message. With forestMenu,
                    // menuIndex 2 selects entry 3, the leave entry.
                    if (menuIndex + 1 == currentMenu.length - 1) {
                        // In the fight menu the last entry ends the encounter through showResult,
                        // in the gift list the cancel entry calls cancelGift, and in place menus
                        // the leave entry reports passing by.
                        if (currentMenu[currentMenu.length - 1].equals(actionMenu[actionMenu.length - 1])) {
                            showResult(currentMenu[0], currentMenu[currentMenu.length - 1]);
                        } else {
                            if (currentMenu[currentMenu.length - 1].equals("取消")) {
                                cancelGift();
                            } else {
                                showPass(currentMenu[0]);
                            }
                        }

                        state = 30;
                    } else {
                        // Other entries dispatch by text; handleMenuChoice may set state 34 or 31
                        // instead of 30.
                        handleMenuChoice(menuIndex + 1);
                    }

                    menuIndex = 0;
                }
                break;
            }
            case 32: {
                // talkMenu has no heading, so every entry can be focused.
                menuIndex = engine.cycleIndex(keyCode, menuIndex, talkMenu.length);

                if (keyCode == -6) {
                    // State 30 is set first because giveGift and openFightMenu may overwrite it
                    // with 31.
                    state = 30;
                    clearRoomImage();
                    switch (menuIndex) {
                        case 0: {
                            talk();
                            break;
                        }
                        case 1: {
                            studyTogether();
                            break;
                        }
                        case 2: {
                            giveGift();
                            break;
                        }
                        case 3: {
                            openFightMenu();
                            break;
                        }
                        case 4: {
                            showPass(playerNames[partnerIndex * 2]);
                        }
                    }

                    menuIndex = 0;
                }
                break;
            }
            case 34: {
                // Opening the list leaves menuIndex at 0, and -7 leaves without buying or visiting
                // and ends the turn.
                menuIndex = engine.cycleIndex(keyCode, menuIndex, menuItems.length);

                if (keyCode == -6) {
                    handleTrade(menuIndex);
                    break;
                }

                if (keyCode == -7) {
                    nextTurn();
                }
                break;
            }
        }
    }

    /**
     * Copies the player references into the engine right before its save so the saved data matches
     * this scene.
     */
    public final void saveGame() {
        engine.clampStats();

        engine.players[0] = players[0];
        engine.players[1] = players[1];
        if (engine.saveGame()) {
            message = "存储游戏成功！";
        } else {
            message = "存储游戏失败！";
        }
    }

    /**
     * On success the scene takes the engine's freshly loaded objects; on failure it keeps its own.
     */
    public final void loadGame() {
        if (engine.loadGame()) {
            message = "读取游戏成功！";
            players[0] = engine.players[0];
            players[1] = engine.players[1];
        } else {
            message = "读取游戏失败！";
        }

        engine.clampStats();
    }

    /**
     * menuValues is the live itemCounts array, so the shown counts change as items are used.
     */
    public final void openItemMenu() {
        title1 = "道具";
        title2 = "数量";
        menuItems = itemNames;
        menuValues = players[0].itemCounts;
    }

    /**
     * Applies an item to players[0]; itemIndex is a menu index and must be within itemCounts. Gift
     * items only print a notice and are not consumed here; rewardGift consumes them.
     */
    public final void useItem(int itemIndex) {

        if (players[0].itemCounts[itemIndex] <= 0) {
            message = "没有该道具！";
            return;
        }

        if (itemIndex <= 2) {
            message = "这是要送给武林前辈的！";
        }

        if (itemIndex >= 3 && itemIndex <= 5) {
            // Restores (itemIndex - 2) * 20 of baseStats[5]: item 4 adds 40, capped at energy.
            message = playerNames[1] + "使用" + itemNames[itemIndex] + "，体力增加了" + (itemIndex - 2) * 20 + "点。";
            players[0].baseStats[5] += (itemIndex - 2) * 20;
            if (players[0].baseStats[5] >= players[0].energy) {
                players[0].baseStats[5] = players[0].energy;
            }
            players[0].itemCounts[itemIndex]--;
        }

        // Items 6, 7 and 8 raise baseStats 1, 2 and 3 by 10 with no cap.
        if (itemIndex >= 6 && itemIndex <= 8) {
            message = playerNames[1] + "使用" + itemNames[itemIndex] + "，" + CharacterStats.attributeNames[itemIndex - 5] + "增加了10点。";
            players[0].baseStats[itemIndex - 5] += 10;
            players[0].itemCounts[itemIndex]--;
        }

        if (itemIndex == 9) {

            message = playerNames[1] + "使用" + itemNames[itemIndex] + "，体力上限增加了10点。";
            players[0].energy += 10;

            // energy stops at 130; baseStats[5] is not raised with it.
            if (players[0].energy >= 130) {
                players[0].energy = 130;
            }

            players[0].itemCounts[itemIndex]--;
        }
    }

    /**
     * index follows the people list order, which matches the row and pair numbering: 0 and 1 show
     * a player's six baseStats, 2 and up show a relationTable row.
     */
    public final void showPlayerInfo(int index) {

        selectedFriend = index;

        if (index <= 1) {

            for (int i = 0; i < 6; i++) {
                menuLines[i] = CharacterStats.attributeNames[i] + " : " + players[index].baseStats[i];
            }
        } else {
            // Shows the opponent values for baseStats 1 to 3, then a blank line, then affinity
            // toward players[1] (column 3) and players[0] (column 4).
            for (int i = 0; i < 3; i++) {
                menuLines[i] = CharacterStats.attributeNames[i + 1] + " : " + relationTable[index][i];
            }

            menuLines[3] = "";
            menuLines[4] = playerNames[3] + "好感" + " : " + relationTable[index][3];
            menuLines[5] = playerNames[1] + "好感" + " : " + relationTable[index][4];
        }

        // The last two lines are the pair's title and name from playerNames.
        menuLines[6] = playerNames[index * 2];
        menuLines[7] = playerNames[index * 2 + 1];
    }

    public final void paintInfoMenu(Graphics g) {
        engine.clearScreen(g);

        g.setColor(0xffffff);
        g.setFont(MainCanvas.font);

        // Head frames follow the same numbering as the people list.
        headSprite.drawFrame(g, selectedFriend, 20, 20, Graphics.TOP | Graphics.LEFT);

        g.setClip(0, 0, 128, 128);

        for (int i = 0; i < 4; i++) {
            g.drawString(menuLines[i], 60, 10 + i * (MainCanvas.lineHeight + 2), Graphics.TOP | Graphics.LEFT);
        }

        for (int i = 4; i < 8; i++) {
            g.drawString(menuLines[i], 64, 10 + i * (MainCanvas.lineHeight + 2), Graphics.TOP | Graphics.HCENTER);
        }

        engine.drawSoftKeys(g, 1);
    }

    /**
     * Master friendIndex is relationTable row friendIndex + 2. The roll uses that master's
     * affinity toward players[0], column 4, for either turn, and success raises that same column
     * and costs the current player 10 of baseStats[5].
     */
    public final void visitFriend(int friendIndex) {

        if (MainCanvas.rollPercent(relationTable[friendIndex + 2][relationTable[friendIndex + 2].length - 1])) {
            message = playerNames[turn * 2 + 1] + "与" + masterNames[friendIndex] + "一起游览一番！" + "友好度增加了1点";
            relationTable[friendIndex + 2][relationTable[friendIndex + 2].length - 1]++;
            players[turn].baseStats[5] -= 10;
        } else {
            message = playerNames[turn * 2 + 1] + "邀请" + masterNames[friendIndex] + "一起游览！可惜被拒绝了。";
        }
    }

    /**
     * Spends baseStats[0] on one item of the given index. With 60 money, item 1 (price 80) is
     * refused and item 0 (price 50) leaves 10.
     */
    public final void buyItem(int itemIndex) {
        if( players[turn].baseStats[0] < itemPrices[itemIndex] ) {
            message = "金钱不够了！以后再来买吧！";
        } else {
            message = itemNames[itemIndex] + "增加了1个！";
            players[turn].baseStats[0] -= itemPrices[itemIndex];
            players[turn].itemCounts[itemIndex]++;
        }
        state = 30;
    }

    /**
     * Used for the state 34 list; any mode other than 51 or 52 only returns to the dialog.
     */
    public final void handleTrade(int value) {
        if (mode == 51) {
            visitFriend(value);
        } else {
            if (mode == 52) {
                buyItem(value);
            }
        }

        state = 30;
    }

    /**
     * Passes play to the other player, counts down days and pays interest, or ends the game.
     */
    public final void nextTurn() {

        // Stats are clamped before the day check, so the end screen and the next turn see limited
        // values.
        engine.clampStats();

        // The game ends only after players[1]'s turn. With daysLeft 1, players[0] finishing drops
        // it to 0, and players[1] finishing then ends the game.
        if (CharacterStats.daysLeft <= 0 && turn == 1) {
            releaseAll();
            engine.setState((byte) 20);
            return;
        }

        turn++;
        turn %= 2;
        menuIndex = 0;
        timer = 0;
        state = 10;

        // A new day starts when play passes to players[1], so one day covers one move by each
        // player.
        if (turn == 1) {
            CharacterStats.daysLeft--;
            // Interest is 2% with integer division: an investment of 300 adds 6 to baseStats[0].
            players[0].baseStats[0] += 2 * players[0].investment / 100;
            players[1].baseStats[0] += 2 * players[1].investment / 100;
        }

        // A player at 20 or less of baseStats[5] loses this roll to a rest dialog and is refilled
        // to energy; closing the dialog calls nextTurn again, so the other player moves next.
        if (players[turn].baseStats[5] <= 20) {
            message = playerNames[turn * 2 + 1] + actionTexts[17];
            state = 30;
            players[turn].baseStats[5] = players[turn].energy;
        }
    }

    /**
     * Plays 12 frames of a rise and fall, then shows diceRoll. animOffset must be 0 when the roll
     * starts, or it never returns to 0 and the roll never ends.
     */
    public final void animateDice(long tick) {

        // Speeds up the frame rate for the roll; it is put back to idleDelay when the die lands.
        engine.frameDelay = 50;

        // Even frames draw face 0 and odd frames a face from tick, which makes the die flicker.
        if (animFrame % 2 == 0) {
            diceValue = 0;
        } else {
            diceValue = (int) (tick % 6) + 1;
        }

        // Frames 0 to 5 lift by 8 to -48, frames 6 to 11 drop back; the 12th call brings
        // animOffset to 0.
        if (animFrame < 6) {
            animOffset -= 8;
        } else {
            animOffset += 8;
        }

        animFrame++;

        if (animOffset == 0) {

            state = 12;
            diceValue = diceRoll;
            engine.frameDelay = engine.idleDelay;

            animFrame = 0;

        }

    }

    /**
     * Each call moves the current player 4 pixels, for diceRoll * 4 calls, so a roll of 3 walks 12
     * steps, 48 pixels, three 16-pixel cells.
     */
    public final void moveStep() {

        if (stepCount < diceRoll * 4) {

            // Frame is direction * 3 plus the step cycled through 0, 1, 2 for the walk animation.
            players[turn].frame = (byte) (players[turn].direction * 3 + (stepCount % 3));

            // direction: 0 up, 1 down, 2 left, 3 right
            switch (players[turn].direction) {
                case 0:
                    players[turn].y -= 4;
                    break;
                case 1:
                    players[turn].y += 4;
                    break;
                case 2:
                    players[turn].x -= 4;
                    break;
                case 3:
                    players[turn].x += 4;
                    break;
            }

            // The position is recorded on players[turn] after every step.
            players[turn].saveSnapshot();

            stepCount++;

            // After each full cell the map picks the next direction from the current position.
            if (stepCount % 4 == 0) {
                players[turn].direction = map.getDirection(players[turn].direction, players[turn].x, players[turn].y);
            }
        } else {
            // The middle frame of the direction is the standing pose.
            players[turn].frame = (byte) (players[turn].direction * 3 + 1);
            stepCount = 0;
            // Clearing diceRoll stops the status of the next idle turn from depending on the old
            // roll.
            diceRoll = 0;
            // Both players in the same cell fight instead of triggering the tile.
            if (sameCell()) {
                loadFightImage();
                state = 33;

                // The contest picks one random baseStats index; players[0] wins ties, and the
                // loser's baseStats[5] drops to 0, which forces a rest at their next turn.
                int fightType = MainCanvas.randomInt(CharacterStats.attributeNames.length);

                if (players[0].baseStats[fightType] >= players[1].baseStats[fightType]) {
                    message = "比试" + CharacterStats.attributeNames[fightType] + "," + playerNames[1] + "获胜！";
                    players[1].baseStats[5] = 0;
                } else {
                    players[0].baseStats[5] = 0;
                    message = "比试" + CharacterStats.attributeNames[fightType] + "," + playerNames[1] + "失败了！";
                }

            } else {
                // The map's collision code for the mover's position becomes the event type.
                selectEvent(map.getCollision(turn, players[turn].x, players[turn].y));
            }
        }
    }

    // Tile codes: 20-23 inns, 30 meditation, 31 forest, 32 cliff, 33 rest,
    // 34 cave, 35 hall, 36 shop, 37 temple, 38 stage, 80 street; others are characters.
    public final void selectEvent(byte eventType) {
        // partnerIndex keeps the tile code for every event, and character rooms rely on it.
        partnerIndex = eventType;
        // players[0] gets a menu or an immediate result; players[1] falls through to the random
        // choices below.
        if (turn == 0) {
            state = 31;

            switch (eventType) {

                case 20: {
                    guestMenu[0] = "悦来客栈";
                    currentMenu = guestMenu;
                    break;
                }

                case 21: {
                    guestMenu[0] = "龙门客栈";
                    currentMenu = guestMenu;
                    break;
                }

                case 22: {
                    guestMenu[0] = "有间客栈";
                    currentMenu = guestMenu;
                    break;
                }

                case 23: {
                    guestMenu[0] = "高升客栈";
                    currentMenu = guestMenu;
                    break;
                }

                // Tiles 30 and 33 act at once with no menu.
                case 30: {
                    state = 30;
                    meditate();
                    break;
                }

                case 31: {
                    currentMenu = forestMenu;
                    break;
                }

                case 32: {
                    currentMenu = mountainMenu;
                    break;
                }

                case 33: {
                    state = 30;
                    restAtInn();
                    break;
                }

                case 34: {
                    currentMenu = caveMenu;
                    break;
                }

                case 35: {
                    currentMenu = dojoMenu;
                    break;
                }

                case 36: {
                    currentMenu = shopMenu;
                    break;
                }

                case 37: {
                    currentMenu = templeMenu;
                    break;
                }

                case 38: {
                    currentMenu = stageMenu;
                    break;
                }

                // randomEncounter sets state itself, to 31 or 30.
                case 80: {
                    randomEncounter();
                    break;
                }

                // Any other code is a character, whose room is drawn from state 32.
                default: {
                    loadRoomImage();
                    state = 32;
                }
            }

            return;
        }

        state = 30;
        // One roll in 0 to 99 decides the computer's action at every tile type.
        int rolledNum = MainCanvas.randomInt(100);

        switch (eventType) {

            case 20:
            case 21:
            case 22:
            case 23: {
                // Rolls of 40 or less run the place's first action, and rolls of 60 or more its
                // second. Rolls 41-59 only pass by.
                if (rolledNum <= 40) {
                    invest();
                } else if (rolledNum >= 60) {
                    sellInvestment();
                } else {
                    showPass(guestMenu[0]);
                }

                break;
            }

            case 30: {
                meditate();
                break;
            }

            case 31: {
                if (rolledNum <= 40) {
                    practiceForest();
                } else if (rolledNum >= 60) {
                    // rolledNum % 9 always lands on one of the nine masters.
                    visitFriend(rolledNum % 9);
                } else {
                    showPass(forestMenu[0]);
                }

                break;
            }

            case 32: {
                if (rolledNum <= 40) {
                    practiceCliff();
                } else if (rolledNum >= 60) {
                    escortCaravan();
                } else {
                    showPass(mountainMenu[0]);
                }

                break;
            }

            case 33: {
                restAtInn();
                break;
            }

            case 34: {
                if (rolledNum <= 40) {
                    exploreCave();
                } else if (rolledNum >= 60) {
                    visitFriend(rolledNum % 9);
                } else {
                    showPass(caveMenu[0]);
                }

                break;
            }

            case 35: {
                if (rolledNum <= 40) {
                    trainAtHall();
                } else if (rolledNum >= 60) {
                    donateFood();
                } else {
                    showPass(dojoMenu[0]);
                }

                break;
            }

            case 36: {
                if (rolledNum <= 40) {
                    // Rolls 0 to 40 try to buy item rolledNum % 10.
                    buyItem(rolledNum % 10);
                } else {
                    showPass(shopMenu[0]);
                }

                break;
            }

            case 37: {
                if (rolledNum <= 40) {
                    donateTemple();
                } else {
                    showPass(templeMenu[0]);
                }

                break;
            }

            case 38: {
                if (rolledNum <= 40) {
                    fightOnStage();
                } else if (rolledNum >= 60) {
                    searchPerson();
                } else {
                    showPass(stageMenu[0]);
                }

                break;
            }

            case 80: {
                // Rolls 0 to 95 meet an encounter, 96 to 99 pass by.
                if (rolledNum <= 95) {
                    randomEncounter();
                } else {
                    showPass("街道");
                }
                break;
            }

            default: {
                // Splits the roll into bands of 16: 0 talk, 1 study, 2 guide, 3 gift, 4 contest, 5
                // and 6 (rolls 80 to 99) pass by.
                int step = rolledNum / 16;

                if (step == 0) {
                    talk();
                }

                if (step == 1) {
                    studyTogether();
                }

                if (step == 2) {
                    guideFriend();
                }

                if (step == 3) {
                    giveGift();
                }

                if (step == 4) {
                    // step is 4 here, so step % 3 + 1 is always 2 and the contest is always on
                    // baseStats[2].
                    interactWith(playerNames[partnerIndex * 2 + 1], step % 3 + 1);
                    return;
                }

                if (step > 4) {
                    showPass(playerNames[partnerIndex * 2]);
                }
            }
        }
    }

    /**
     * Lists the two players, then the nine masters in relationTable row order, so list index
     * equals row index for showPlayerInfo.
     */
    public final void openPeopleMenu() {
        engine.clampStats();

        title1 = "武林人物";
        title2 = "友好度";

        String[] names = new String[masterNames.length + 2];
        int[] scores = new int[names.length];

        names[0] = playerNames[1];
        names[1] = playerNames[3];

        // -1 tells paintTradeMenu to leave the players' value column blank.
        scores[0] = -1;
        scores[1] = -1;

        for (int i = 2; i < names.length; i++) {
            names[i] = masterNames[i - 2];
        }

        for (int i = 2; i < scores.length; i++) {
            // Masters show column 4, their affinity toward players[0].
            scores[i] = relationTable[i][relationTable[i].length - 1];
        }

        menuItems = names;
        menuValues = scores;
    }

    /**
     * The score list is a fresh copy taken now and is not updated by later visits.
     */
    public final void openRelationMenu() {
        mode = 51;
        title1 = "武林前辈";
        title2 = "友好度";
        menuItems = masterNames;
        int[] scores = new int[masterNames.length];

        for (int i = 0; i < masterNames.length; i++) {
            scores[i] = relationTable[i + 2][relationTable[i + 2].length - 1];
        }

        menuValues = scores;
    }

    /**
     * menuValues shares itemPrices, so the list shows prices.
     */
    public final void openShopMenu() {
        mode = 52;
        title1 = "商品";
        title2 = "买入价";
        menuItems = itemNames;
        menuValues = itemPrices;
    }


    /**
     * Raises the partner's affinity column for the current player, 4 on turn 0 and 3 on turn 1.
     * Skill flag 0 doubles the gain to 2 at a cost of 10 of baseStats[5].
     */
    public final void talk() {
        if (players[turn].flags[0]) {
            message = playerNames[turn * 2 + 1] + "使用摄心术" + "与" + playerNames[partnerIndex * 2 + 1] + "愉快的交谈着，友好度提高2点。";
            relationTable[partnerIndex][relationTable[partnerIndex].length - 1 - turn] += 2;
            players[turn].baseStats[5] -= 10;
        } else {
            message = playerNames[turn * 2 + 1] + "与" + playerNames[partnerIndex * 2 + 1] + "愉快的交谈着，友好度提高1点。";
            relationTable[partnerIndex][relationTable[partnerIndex].length - 1 - turn]++;
        }
    }

    /**
     * Raises one of baseStats 1 to 3 by 1; rnd 0 names attrNames[0] and raises baseStats[1].
     */
    public final void studyTogether() {

        int rnd = MainCanvas.randomInt(3);
        message = playerNames[turn * 2 + 1] + "向" + playerNames[partnerIndex * 2 + 1] + "学习" + attrNames[rnd] + "," + attrNames[rnd] + "提高1点。";
        players[turn].baseStats[rnd + 1]++;
    }

    /**
     * The roll only picks the attribute named in the text; the effect is always +1 affinity.
     */
    public final void guideFriend() {

        int rnd = MainCanvas.randomInt(3);
        message = playerNames[turn * 2 + 1] + "指导" + playerNames[partnerIndex * 2 + 1] + attrNames[rnd] + "," + playerNames[partnerIndex * 2 + 1] + "的友好度提高1点。";
        relationTable[partnerIndex][relationTable[partnerIndex].length - 1 - turn]++;
    }

    /**
     * On turn 0 the player picks from the gift menu; on turn 1 the first gift on the list is given
     * directly.
     */
    public final void giveGift() {
        if (buildGiftList() == null) {
            message = actionTexts[16];
            return;
        }

        // Built a second time because the first call was only the null check.
        currentMenu = buildGiftList();

        if (turn == 0) {
            state = 31;
        } else {
            // players[1] gives the first gift in the list, entry 1.
            handleMenuChoice(1);
        }
    }

    /**
     * State 31 shows actionMenu; entries 1 to 3 run compete, and the last entry is handled in
     * handleKey.
     */
    public final void openFightMenu() {
        actionMenu[0] = "战斗";
        currentMenu = actionMenu;
        state = 31;
    }

    /**
     * index is the item index 0 to 2, and the gain is (index + 1) * 2 + 2: 4, 6 or 8 affinity for
     * gifts 0, 1 and 2.
     */
    public final void rewardGift(int index) {
        message = playerNames[turn * 2 + 1] + "与" + playerNames[partnerIndex * 2 + 1] + "好感度增加" + ((index + 1) * 2 + 2) + "点。";
        relationTable[partnerIndex][relationTable[partnerIndex].length - 1 - turn] += (index + 1) * 2 + 2;
        players[turn].itemCounts[index]--;
    }

    public final void cancelGift() {
        message = playerNames[turn * 2 + 1] + "取消送礼了！";
    }

    public final void showPass(String name) {
        message = playerNames[turn * 2 + 1] + "路过" + name;
    }

    /**
     * Builds the text from the menu heading and the chosen last entry.
     */
    public final void showResult(String name, String value) {
        message = playerNames[turn * 2 + 1] + name + value + "了！";
    }

    public final void meditate() {
        message = playerNames[turn * 2 + 1] + actionTexts[0];
        players[turn].baseStats[1]++;
    }

    /**
     * With skill flag 1 the gain doubles to 2 and the stamina cost to 20; the money cost stays 10.
     * practiceCliff follows the same rule.
     */
    public final void practiceForest() {
        if (players[turn].flags[1]) {
            message = playerNames[turn * 2 + 1] + skillTexts[2];
            players[turn].baseStats[3] += 2;
            players[turn].baseStats[0] -= 10;
            players[turn].baseStats[5] -= 20;
            return;
        }

        message = playerNames[turn * 2 + 1] + actionTexts[2];
        players[turn].baseStats[3]++;
        players[turn].baseStats[0] -= 10;
        players[turn].baseStats[5] -= 10;
    }

    public final void restAtInn() {
        message = playerNames[turn * 2 + 1] + actionTexts[1];
        players[turn].baseStats[5] = players[turn].energy;
    }

    public final void practiceCliff() {
        if (players[turn].flags[1]) {
            message = playerNames[turn * 2 + 1] + skillTexts[3];
            players[turn].baseStats[3] += 2;
            players[turn].baseStats[0] -= 10;
            players[turn].baseStats[5] -= 20;
            return;
        }

        message = playerNames[turn * 2 + 1] + actionTexts[3];
        players[turn].baseStats[3]++;
        players[turn].baseStats[0] -= 10;
        players[turn].baseStats[5] -= 10;
    }

    /**
     * Always costs 10 money and 10 of baseStats[5] for +1 of baseStats[4].
     */
    public final void escortCaravan() {
        message = playerNames[turn * 2 + 1] + actionTexts[4];
        players[turn].baseStats[4]++;
        players[turn].baseStats[0] -= 10;
        players[turn].baseStats[5] -= 10;
    }

    /**
     * Investing moves silver into investment 100 at a time. nextTurn pays 2% of investment each
     * round, and sellInvestment returns investment whole.
     */
    public final void invest() {
        if (players[turn].baseStats[0] >= 100) {
            message = playerNames[turn * 2 + 1] + actionTexts[13];
            players[turn].baseStats[0] -= 100;
            players[turn].investment += 100;
        } else {
            message = actionTexts[14];
        }
    }

    /**
     * Returns the whole investment to baseStats[0] and zeroes it, which also stops its interest.
     */
    public final void sellInvestment() {
        if (players[turn].investment <= 0) {
            message = actionTexts[15];
        } else {
            message = "出售在客栈的投资,获得" + players[turn].investment + "两。";
            players[turn].baseStats[0] += players[turn].investment;
            players[turn].investment = 0;
        }
    }

    /**
     * Skill flag 5 doubles the baseStats[2] gain and the stamina cost, as in fightOnStage.
     */
    public final void exploreCave() {
        if (players[turn].flags[5]) {
            message = playerNames[turn * 2 + 1] + skillTexts[5];
            players[turn].baseStats[2] += 2;
            players[turn].baseStats[0] -= 10;
            players[turn].baseStats[5] -= 20;
            return;
        }

        message = playerNames[turn * 2 + 1] + actionTexts[5];
        players[turn].baseStats[2]++;
        players[turn].baseStats[0] -= 10;
        players[turn].baseStats[5] -= 10;
    }

    public final void trainAtHall() {
        message = playerNames[turn * 2 + 1] + actionTexts[6];
        players[turn].baseStats[1]++;
    }

    /**
     * Skill flag 2 gives +2 of baseStats[4] for 20 stamina instead of +1 for 10; donateTemple uses
     * the same flag and amounts.
     */
    public final void donateFood() {
        if (players[turn].flags[2]) {
            message = playerNames[turn * 2 + 1] + skillTexts[7];
            players[turn].baseStats[4] += 2;
            players[turn].baseStats[0] -= 10;
            players[turn].baseStats[5] -= 20;
            return;
        }

        message = playerNames[turn * 2 + 1] + actionTexts[7];
        players[turn].baseStats[4]++;
        players[turn].baseStats[0] -= 10;
        players[turn].baseStats[5] -= 10;
    }

    public final void donateTemple() {
        if (players[turn].flags[2]) {
            message = playerNames[turn * 2 + 1] + skillTexts[8];
            players[turn].baseStats[4] += 2;
            players[turn].baseStats[0] -= 10;
            players[turn].baseStats[5] -= 20;
        } else {
            message = playerNames[turn * 2 + 1] + actionTexts[8];
            players[turn].baseStats[4]++;
            players[turn].baseStats[0] -= 10;
            players[turn].baseStats[5] -= 10;
        }
    }

    public final void fightOnStage() {
        if (players[turn].flags[5]) {
            message = playerNames[turn * 2 + 1] + skillTexts[9];
            players[turn].baseStats[2] += 2;
            players[turn].baseStats[0] -= 10;
            players[turn].baseStats[5] -= 20;
            return;
        }

        message = playerNames[turn * 2 + 1] + actionTexts[9];
        players[turn].baseStats[2]++;
        players[turn].baseStats[0] -= 10;
        players[turn].baseStats[5] -= 10;
    }

    /**
     * The search always costs 10 money and 10 of baseStats[5], found or not.
     */
    public final void searchPerson() {
        message = actionTexts[10];
        int rndIndex;
        // Rolls 0 to 23 find someone; rndIndex % 6 picks the person, skill and flag together, so
        // roll 13 gives index 1.
        if ((rndIndex = MainCanvas.randomInt(100)) < 24) {
            rndIndex = rndIndex % 6;
            message = "发现" + hiddenPeople[rndIndex] + "," + playerNames[turn * 2 + 1] + "向他学会了" + skillNames[rndIndex];
            players[turn].flags[rndIndex] = true;
        }

        players[turn].baseStats[0] -= 10;
        players[turn].baseStats[5] -= 10;
    }

    /**
     * attrIndex must be 1 to 3: it reads baseStats[attrIndex] against the partner's column
     * attrIndex - 1. A win adds 1 to baseStats[4], a loss costs 20 of baseStats[5].
     */
    public final void compete(int attrIndex) {

        if (MainCanvas.rollChance(players[turn].baseStats[attrIndex], relationTable[partnerIndex][attrIndex - 1])) {
            message = actionMenu[attrIndex] + playerNames[turn * 2 + 1] + actionTexts[12];
            players[turn].baseStats[4]++;
        } else {
            message = actionMenu[attrIndex] + playerNames[turn * 2 + 1] + actionTexts[11];
            players[turn].baseStats[5] -= 20;
        }
    }

    /**
     * Runs the same contest as compete, with name in the message.
     */
    public final void interactWith(String name, int attrIndex) {
        if (MainCanvas.rollChance(players[turn].baseStats[attrIndex], relationTable[partnerIndex][attrIndex - 1])) {
            message = playerNames[turn * 2 + 1] + "与" + name + actionMenu[attrIndex] + actionTexts[12];
            players[turn].baseStats[4]++;
        } else {
            message = playerNames[turn * 2 + 1] + "与" + name + actionMenu[attrIndex] + actionTexts[11];
            players[turn].baseStats[5] -= 20;
        }
    }

    /**
     * val is an index into currentMenu, with 0 the heading. The action is found by comparing the
     * entry's text against the place menus in order, and the first match wins, so forest and cave
     * share the invite branch.
     */
    public final void handleMenuChoice(int val) {
        // State 30 is set before dispatch; the invite and shop branches replace it with 34.
        if (currentMenu == null || val > currentMenu.length) {
            return;
        } else {
            state = 30;
        }

        if (currentMenu[val].equals(forestMenu[1])) {
            practiceForest();
            return;
        }

        if (currentMenu[val].equals(forestMenu[2])) {
            openRelationMenu();
            state = 34;
            return;
        }

        if (currentMenu[val].equals(mountainMenu[1])) {
            practiceCliff();
            return;
        }

        if (currentMenu[val].equals(mountainMenu[2])) {
            escortCaravan();
            return;
        }

        if (currentMenu[val].equals(guestMenu[1])) {
            invest();
            return;
        }

        if (currentMenu[val].equals(guestMenu[2])) {
            sellInvestment();
            return;
        }

        if (currentMenu[val].equals(caveMenu[1])) {
            exploreCave();
            return;
        }

        if (currentMenu[val].equals(caveMenu[2])) {
            openRelationMenu();
            state = 34;
            return;
        }

        if (currentMenu[val].equals(dojoMenu[1])) {
            trainAtHall();
            return;
        }

        if (currentMenu[val].equals(dojoMenu[2])) {
            donateFood();
            return;
        }

        if (currentMenu[val].equals(shopMenu[1])) {
            openShopMenu();
            state = 34;
            return;
        }

        if (currentMenu[val].equals(templeMenu[1])) {
            donateTemple();
            return;
        }

        if (currentMenu[val].equals(stageMenu[1])) {
            fightOnStage();
            return;
        }

        if (currentMenu[val].equals(stageMenu[2])) {
            searchPerson();
            return;

        }

        // In the fight menu, entries 1 to 3 match actionMenu at the same index and pass that index
        // on as the attribute.
        if (currentMenu[val].equals(actionMenu[val])) {
            compete(val);
            return;
        }

        // Gift entries are mapped back to item indices 0 to 2 by name for rewardGift.
        for (int i = 0; i < 3; i++) {
            if (currentMenu[val].equals(itemNames[i])) {
                rewardGift(i);
                return;
            }
        }
    }

    /**
     * Draws only for players[0]: a bar pair and the days left.
     */
    public final void paintStatusBar(Graphics g) {
        if (turn == 1) {
            return;
        }
        
        g.setClip(0, 0, 128, 16);
        g.setColor(0xd3d3d3);
        g.fillRect(0, 0, 128, 16);

        g.setColor(0xffff00);
        // The yellow frame is energy / 2 + 2 wide and the red fill baseStats[5] / 2: energy 100
        // and stamina 60 give 52 and 30 pixels.
        g.fillRect(58, 5, players[0].energy / 2 + 2, 5);

        g.setColor(0xff0000);
        g.fillRect(59, 6, players[0].baseStats[5] / 2, 3);

        g.setColor(0xff0000);
        g.setFont(MainCanvas.font);
        g.drawString("剩" + CharacterStats.daysLeft + "天", 4, 3, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Drops the room image so it can be collected; paint reloads it if state 32 is entered again.
     */
    public final void clearRoomImage() {
        roomImage = null;
        Runtime.getRuntime().gc();
    }

    /**
     * A failed load leaves roomImage null, and paint then keeps retrying each frame.
     */
    public final void loadRoomImage() {

        try {
            if (roomImage == null) {
                roomImage = Image.createImage("/res/room.png");
            }
        } catch (Exception err) {
        }

    }

    public final void paintRoom(Graphics g) {

        g.drawImage(roomImage, 0, 128, Graphics.BOTTOM | Graphics.LEFT);

        paintMenuList(g, menuIndex, talkMenu);
    }

    /**
     * The focus box moves by one lineHeight per index from baseY; below the list the partner's
     * title, name and head frame come from partnerIndex.
     */
    public final void paintMenuList(Graphics g, int focus, String[] items) {

        g.setColor(0xff0000);
        g.drawRect(0, baseY + focus * (MainCanvas.lineHeight), 26, MainCanvas.lineHeight);

        g.setColor(0x0);
        g.setFont(MainCanvas.font);
        for (int i = 0; i < items.length; i++) {
            g.drawString(items[i], 2, baseY + 1 + i * (MainCanvas.lineHeight), Graphics.TOP | Graphics.LEFT);
        }

        g.setColor(0xfffff0);
        g.drawString(playerNames[partnerIndex * 2], 80, 110, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString(playerNames[partnerIndex * 2 + 1], 80, 126, Graphics.BOTTOM | Graphics.HCENTER);

        headSprite.drawFrame(g, partnerIndex, 2, 126, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Compares 16-pixel cells by integer division: x of 40 and 47 are both cell 2.
     */
    public final boolean sameCell() {
        if ( players[0].y / 16 == players[1].y / 16 && players[0].x / 16 == players[1].x / 16) {
            return true;
        }

        return false;
    }

    public final void releaseFightImage() {
        fightImage = null;
        System.gc();
    }

    /**
     * Load failures leave fightImage null; paint then calls this again before drawing.
     */
    public final void loadFightImage() {
        try {
            if (fightImage == null) {
                fightImage = SpriteSheet.createFromArray(Image.createImage("/res/fight2.png"), 0, 0, fightRect);
            }

            System.gc();
        } catch (Exception err) {
            return;
        }

    }

    /**
     * Frames 0 and 1 draw nothing, frames 2 to 11 slide frame fightFrame % 3 right by 12 pixels
     * per step, and frame 12 ends the fight in state 30.
     */
    public final void paintFight(Graphics g) {

        switch (fightFrame) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11: {
                fightImage.drawFrame(g, fightFrame % 3, (fightFrame - 2) * 12, 64, 3);
                break;
            }
            case 12: {

                fightFrame = 0;
                state = 30;
                releaseFightImage();
            }
        }

        // Runs after the reset too, so a later fight starts at frame 1.
        fightFrame++;

    }

    /**
     * Picks one of the 14 eventTexts entries. Entries 0 to 10 change the current player's stats
     * and end in state 30; 11 to 13 start a contest against relationTable's last row.
     */
    public final void randomEncounter() {
        int rolledNum = MainCanvas.randomInt(eventTexts.length);
        message = eventTexts[rolledNum];
        state = 30;

        switch (rolledNum) {

            case 0: {
                players[turn].baseStats[4]--;
                return;
            }

            case 1: {
                players[turn].baseStats[4]++;
                return;
            }

            case 2: {
                players[turn].baseStats[4]++;
                return;
            }

            case 3: {
                players[turn].baseStats[4]++;
                return;
            }

            case 4: {
                players[turn].baseStats[4] += 2;
                return;
            }

            case 5: {
                players[turn].baseStats[0] -= 10;
                return;
            }

            case 6: {
                players[turn].baseStats[0] -= 30;
                return;
            }

            case 7: {
                players[turn].baseStats[0] += 50;
                return;
            }

            case 8: {
                players[turn].baseStats[0] += 50;
                return;
            }

            case 9: {
                players[turn].baseStats[5] -= 30;
                return;
            }

            case 10: {
                players[turn].baseStats[5] += 30;
                return;
            }
        }

        // Row 11 holds 50 for every contest attribute.
        partnerIndex = (byte) (relationTable.length - 1);
        actionMenu[0] = "遇见" + eventTexts[rolledNum];
        currentMenu = actionMenu;
        if (turn == 0) {
            state = 31;
        } else {
            // players[1] fights at once on attribute (rolledNum % 3) + 1: entry 11 uses 3, 12 uses
            // 1, 13 uses 2.
            interactWith(eventTexts[rolledNum], (rolledNum % 3) + 1);
        }
    }

    /**
     * Returns null when the player on turn holds no gift items (items 0-2). Otherwise the list is
     * the heading, the held gifts in item order, then "取消", which handleKey treats as the last
     * entry. Holding 珍珠 and 夜明珠 gives four entries.
     */
    public final String[] buildGiftList() {
        String[] gifts = null;
        int availCount = 0;
        for (int i = 0; i < 3; i++) {
            if (players[turn].itemCounts[i] > 0) {
                availCount++;
            }
        }

        if (availCount > 0) {

            gifts = new String[availCount + 2];
            gifts[0] = "礼物列表";
            int idx = 1;
            for (int i = 0; i < 3; i++) {
                if (players[turn].itemCounts[i] > 0) {
                    gifts[idx] = itemNames[i];
                    idx++;
                }
            }

            gifts[gifts.length - 1] = "取消";
        }

        return gifts;
    }

    /**
     * Draws menuItems and menuValues in a 5-row window that follows menuIndex, plus players[0]'s
     * money.
     */
    public final void paintTradeMenu(Graphics g) {

        // Nothing is drawn until a list has been set up.
        if (menuItems == null) {
            return;
        }

        g.setClip(0, 0, 128, 128);
        engine.clearScreen(g);

        g.setColor(0x000000);
        g.setFont(MainCanvas.font);

        g.drawString("现有银子" + players[0].baseStats[0] + "两", 64, 22 + 7 * MainCanvas.lineHeight + offsetY + 3, Graphics.BOTTOM | Graphics.HCENTER);

        g.drawString(title1, 4 + offsetX, 24 + offsetY, Graphics.TOP | Graphics.LEFT);
        g.drawString(title2, 74 + offsetX, 24 + offsetY, Graphics.TOP | Graphics.LEFT);

        // Moves the window start up when the cursor goes above it.
        if (menuIndex < scrollTop) {
            scrollTop = menuIndex;
        } else {
            if (scrollTop < menuIndex - menuItems.length - 1) {
                scrollTop = menuIndex - menuItems.length - 1;
            }
        }

        g.setClip(4 + offsetX, 38 + offsetY, 101, 5 * MainCanvas.lineHeight + 1);

        g.setColor(0);
        g.drawRect(4 + offsetX, 38 + offsetY, 100, 5 * MainCanvas.lineHeight);

        // baseIndex keeps the cursor on the fourth visible row, or the fifth for the last entry.
        // For 10 entries, menuIndex 6 gives baseIndex 3 (row 3); menuIndex 9 gives 5 (row 4);
        // menuIndex 2 gives 0 (row 2).
        int displayIndex = menuIndex - scrollTop;
        int baseIndex = displayIndex - 3;

        if (displayIndex >= menuItems.length - 1) {
            baseIndex = displayIndex - 4;
        }

        if (baseIndex < 0) {
            baseIndex = 0;
        }

        // rows are shifted up by baseIndex so the focused entry stays inside the clip
        for (int i = 0; i < menuItems.length; i++) {
            // Rows outside 0 to 4 fall outside the clip and are not seen; the entry drawn on each
            // row is menuItems[scrollTop + i].
            int row = i - baseIndex;
            g.drawLine(4 + offsetX, 38 + row * MainCanvas.lineHeight + offsetY, 102 + offsetX, 38 + row * MainCanvas.lineHeight + offsetY);
            g.drawString(menuItems[scrollTop + row + baseIndex], 8 + offsetX, 40 + row * MainCanvas.lineHeight + offsetY, Graphics.TOP | Graphics.LEFT);

            if (menuValues[scrollTop + row + baseIndex] != -1) {
                g.drawString("" + menuValues[scrollTop + row + baseIndex], 98 + offsetX, 40 + row * MainCanvas.lineHeight + offsetY, Graphics.TOP | Graphics.RIGHT);
            }
        }

        // The red box marks the cursor's visible row.
        int currIdx = displayIndex - baseIndex;
        g.setColor(0xff0000);
        g.drawRect(4 + offsetX, 39 + currIdx * MainCanvas.lineHeight + offsetY, 100, MainCanvas.lineHeight);

        engine.drawSoftKeys(g, 10);
    }

    /**
     * Drops all sprite sheets and the engine's reference to this scene before a screen switch;
     * paint dereferences these fields, so the instance must not be painted afterwards.
     */
    public final void releaseAll() {

        roomImage = null;
        headSprite = null;
        fightImage = null;
        diceSprite = null;
        roleSprites = null;
        engine.gameScene = null;
        System.gc();
    }
}
