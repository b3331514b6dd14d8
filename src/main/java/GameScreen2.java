import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class GameScreen2 extends GameScreen {
    /**
     * Cursor row or option in whatever list, menu or dialog the current state shows. Most state
     * changes reset it to 0. The intro uses 0 to 2 for the three faction rows, and two-button
     * dialogs use 0 for the left button and 1 for the right.
     */
    private  byte selection;
    
    /**
     * 1-based, so the current city is cities[cityIndex - 1]. It is 0 until the intro's confirm key
     * pre-increments it to 1, and goToCity overwrites it on every change of city.
     */
    public  byte cityIndex; // city selector
    /**
     * Screen row of the cursor arrow in general lists, from 1 to 4; drawGeneralList draws the
     * arrow at y visibleCount * 25. The up and down keys move it along with selection but hold it
     * on the fourth row while the list scrolls.
     */
    public int visibleCount = 1;
    /**
     * Besides choosing a bottom button, it carries the chosen row from state 28 into state 29,
     * where pendingList[subIndex] is the general being persuaded. In state 24, goToCity also uses
     * it to count presses of key 52.
     */
    private byte subIndex;     // submenu index
    /**
     * Tick flags parallel to cityGenerals. loadCityGenerals replaces the array with a new
     * all-false one of the same length, and the tick key refuses a sixth tick.
     */
    private  boolean[] selected;
    /**
     * General ids of the army being prepared. It is built from the ticked rows when state 4 is
     * left, or by startDefence. drawStatusScreen and the soldier keys in states 5 and 6 read it,
     * and getCurrentList hands out this same array.
     */
    private byte[] currentList;
    /**
     * General ids stationed in targetCity, as built by collectGenerals. State 29 persuades
     * pendingList[subIndex], the browse lists draw it, and a resolved siege in state 37 moves
     * every id in it into the captured city.
     */
    private byte[] pendingList;
    /**
     * Length of the last pendingList that collectGenerals built.
     */
    private int listCount;
    /**
     * How many rows were ticked when state 4 built currentList; state 5 wraps its cursor at this
     * count.
     */
    private int selectedCount;
    /**
     * Only loadCityGenerals sums it, so soldier changes made afterwards show in the city panel
     * only after the next rebuild.
     */
    private  int totalSoldiers;  // soldiers of all generals in the current city
    /**
     * Gain from the last confirmed dialog command (agriculture, commerce, soldiers or faction
     * power). It is appended to the result line that render shows in the matching result state.
     */
    private  int bonus;
    /**
     * Commands left for the current player city. goToCity copies it from the city record, each
     * confirmed command takes one, and key 53 sets it to 0. In states 0 to 2 and 23, render moves
     * on to the next city as soon as it is 0 or less.
     */
    public int turns;
    /**
     * Set by render once buildResultMessage returns text; from then on every frame shows state 38.
     */
    private boolean gameOver;
    /**
     * When true, the next load skips loadResources and clears the flag, so that one load keeps the
     * tables already in memory.
     */
    public boolean reloadFlag;
    private byte direction; // 0, 1: exchange direction, 2: idle
    private byte direction2; // 0, 1: transfer direction, 2: idle
    /**
     * gold and food are working copies for the exchange dialog in state 13, written back to the
     * city only when its confirm button is pressed. transferAmount is the gold sent to targetCity
     * during one visit to state 34, and it caps how much can come back.
     */
    public int gold, food, transferAmount;
    /**
     * Timed notices: render shows each one until frame reaches 7, then clears the flag and frame
     * together.
     */
    public boolean showGoldMsg, showTextMsg;
    /**
     * showRefusedMsg works like showGoldMsg but with the other warning text. battleDone is set
     * when a siege meets no player general, so state 37 shows the capture notice and then returns
     * to state 14.
     */
    public boolean showRefusedMsg, battleDone;
    /**
     * showAlert runs the event notice in state 23. showHelp makes the target-pick states list
     * verifyData, and goToCity's key count switches it.
     */
    public boolean showAlert, showHelp;
    /**
     * Starts at 209 and rises by one each time turnPhase wraps from 2 back to 0.
     */
    public short year;
    /**
     * Holds 0, 1 or 2. The value doubles as the state number of that phase's command menu, which
     * is why so many states end with state = turnPhase.
     */
    public byte turnPhase;
    /**
     * Name of the current phase from getSeasonName, drawn after the year in the top header.
     */
    public String turnLabel;
    /**
     * Text of the notice being shown. Event results, persuasion outcomes, recruit notices and
     * capture messages all pass through here.
     */
    public String message;
    /**
     * Army rank of the browsed city from getArmyRank, shown by drawCityInfo.
     */
    public String statusText;
    
    private  GameCanvas game;
    /**
     * The code indexes this array with ids read from the records' own id fields, so each general's
     * id must equal its position here.
     */
    public  GeneralInfo[] generals; // get all generals
    /**
     * City number n is stored at cities[n - 1]; cityIndex, targetCity and the candidate entries
     * all hold these 1-based numbers.
     */
    public  CityInfo[] cities; // get all cities
    /**
     * 1-based number of the city a command acts on. canSiege briefly sets it to the current city
     * so collectGenerals gathers that city's generals, then sets it to the chosen target.
     */
    public byte targetCity;
    /**
     * One row of strings per faction. The code reads [0] as the name used in texts, [3] as the
     * faction number written as text, [5] as a hex colour, and [1] and [2] as intro captions.
     */
    public  String[][] factions;
    public byte playerFaction;
    /**
     * General id chosen in state 31, whose soldiers grow when state 16 is confirmed.
     */
    private byte selectedGeneral;
    /**
     * Highest subIndex for the bottom buttons of the current list state. It is set from the length
     * of that state's button array before the state is entered, so the left and right keys wrap
     * within it.
     */
    private byte maxIndex;
    /**
     * Indexed by faction number. The power command raises the player's value, events move it up or
     * down, drawCityInfo shows it, and persuasion uses it to narrow the roll.
     */
    private byte[] factionPower;
    private byte[] cityGenerals; // get city's generals
    private int availableCount; // get available generals
    /**
     * Entries are 1-based city numbers. In the target-pick states selection indexes this array,
     * and canSiege takes candidates[0] as its target.
     */
    private byte[] candidates; // target cities
    public  int lineGap = 10;
    
    
    /**
     * Starts in state 8, the intro, in year 209 and phase 0. selection 1 puts the faction cursor
     * on the middle row, cityIndex 0 means no city is current yet, and generals and cities stay
     * null until load or loadGame fills them.
     */
    public GameScreen2(GameCanvas gc) {
        this.game = gc;
        this.selection = 1;
        this.turnPhase = 0;
        this.year = 209;
        this.state = 8;
        this.cityIndex = 0;
        this.factions = gc.gameData.factions;
        // This array is a separate copy of ResourceLoader.FACTION_POWER, so faction power changes
        // made here stay out of the shared table.
        this.factionPower = new byte[ResourceLoader.FACTION_POWER.length];
        for (int i = 0; i < this.factionPower.length; ++i) {
            this.factionPower[i] = ResourceLoader.FACTION_POWER[i];
        }
    }
    
    /**
     * Draws one frame for the current state. Several states also move time on here: timed notices
     * count frame and then clear, dialogs return to the phase menu, and the automatic city turn
     * decides its outcome. render is therefore part of the game logic, not only drawing.
     */
    public void render() {
        // Skipped in the intro because cityIndex is still 0 there, and clampStats reads
        // cities[cityIndex - 1].
        if (this.state != 8) {
            this.clampStats();
            this.game.drawImage(0, 0, this.game.mainMenu.mainImage.getWidth(), this.game.mainMenu.mainImage.getHeight(), 0, 0, this.game.mainMenu.mainImage);
        }
        // Once buildResultMessage returns text, gameOver stays true and every later frame is
        // forced into state 38.
        if (!this.gameOver) {
            // Checked every frame until it returns text, since captures and sieges change the city
            // counts it depends on.
            if (this.buildResultMessage() != null) {
                this.gameOver = true;
                this.state = 38;
            }
        }
        else {
            this.state = 38;
        }
        switch (this.state) {
            case 0:
            case 1:
            case 2:
            case 23: {
                // A player city with no turns left hands over to the next city. The pre-increment
                // changes cityIndex before the call. goToCity then resets frame and picks the next
                // state, and at cities.length + 1 it wraps to city 1 and changes phase.
                if (this.turns <= 0) {
                    this.frame = 0;
                    this.goToCity(++this.cityIndex, false, 0);
                    break;
                }
                this.game.drawShadowText(new StringBuffer().append(this.year).append(this.turnLabel).toString(), 1, 0, 90, 15, 16, 4);
                if (this.state != 23) {
                    this.clearRegion(0, 16, 80, 132);
                    this.game.graphics.drawString(new StringBuffer().append(this.game.gameData.mapTexts[10]).append(this.cities[this.cityIndex - 1].name).append(this.game.gameData.mapTexts[11]).toString(), 16, 19, 0);
                    this.game.graphics.drawString(new StringBuffer().append(this.game.gameData.mapTexts[4]).append(this.cities[this.cityIndex - 1].population).toString(), 5, 40, 0);
                    this.game.graphics.drawString(new StringBuffer().append(this.game.gameData.mapTexts[5]).append(this.cities[this.cityIndex - 1].agriculture).toString(), 5, 60, 0);
                    this.game.graphics.drawString(new StringBuffer().append(this.game.gameData.mapTexts[6]).append(this.cities[this.cityIndex - 1].commerce).toString(), 5, 80, 0);
                    // totalSoldiers and availableCount come from the last loadCityGenerals call,
                    // not from the city record.
                    this.game.graphics.drawString(new StringBuffer().append(this.game.gameData.mapTexts[41]).append(this.totalSoldiers).toString(), 5, 100, 0);
                    this.game.graphics.drawString(new StringBuffer().append(this.game.gameData.mapTexts[7]).append(this.availableCount).toString(), 100, 60, 0);
                    this.game.graphics.drawString(new StringBuffer().append(this.game.gameData.mapTexts[8]).append(this.cities[this.cityIndex - 1].gold).toString(), 100, 80, 0);
                    this.game.graphics.drawString(new StringBuffer().append(this.game.gameData.mapTexts[9]).append(this.cities[this.cityIndex - 1].food).toString(), 100, 100, 0);
                    this.game.graphics.setColor(16777215);
                    this.game.graphics.fillRect(0, 160, GameScreen.screenWidth, GameScreen.screenHeight);
                    // One order icon per remaining turn, 7 pixels apart: three turns put them at x
                    // 5, 12 and 19.
                    for (int i = 0; i < this.turns; ++i) {
                        this.game.drawImage(5 + i * 7, 132, this.game.mainMenu.orderImage.getWidth(), this.game.mainMenu.orderImage.getHeight(), 0, 0, this.game.mainMenu.orderImage);
                    }
                }
                else {
                    this.drawTiledBackground(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                    this.game.drawImage(GameScreen.screenWidth / 2 - this.game.mainMenu.interior6Image.getWidth() / 2, GameScreen.screenHeight / 2 - this.game.mainMenu.interior6Image.getHeight() - 15, this.game.mainMenu.interior6Image.getWidth(), this.game.mainMenu.interior6Image.getHeight(), 0, 0, this.game.mainMenu.interior6Image);
                }
                // Each phase shows its own command table; state 23 draws none while its event
                // notice runs.
                if (this.state == 0) {
                    this.drawCommandMenu(this.game.gameData.springCommands);
                }
                else if (this.state == 1) {
                    this.drawCommandMenu(this.game.gameData.summerCommands);
                }
                else if (this.state == 2) {
                    this.drawCommandMenu(this.game.gameData.autumnCommands);
                }
                // The notice stays while frame is below 7. Then the flag and frame are reset
                // together, so the next notice starts from 0.
                if (this.showGoldMsg) {
                    ++this.frame;
                    if (this.frame < 7) {
                        this.drawTextPanel(this.game.gameData.warnings[0], false);
                    }
                    else {
                        this.showGoldMsg = false;
                        this.frame = 0;
                    }
                }
                if (this.showRefusedMsg) {
                    ++this.frame;
                    if (this.frame < 7) {
                        this.drawTextPanel(this.game.gameData.warnings[1], false);
                    }
                    else {
                        this.showRefusedMsg = false;
                        this.frame = 0;
                    }
                }
                // The rest runs only for the event notice in state 23, which starts at frame 0.
                // Frames 1 to 6 show mapTexts[12], frames 7 to 11 show the event result in
                // message, and frame 12 spends the turn and returns to the phase menu.
                if (this.state != 23 || !this.showAlert) {
                    break;
                }
                ++this.frame;
                if (this.frame < 7) {
                    this.drawTextPanel(this.game.gameData.mapTexts[12], true);
                    break;
                }
                if (this.frame < 12) {
                    this.drawTextPanel(this.message, false);
                    break;
                }
                this.showAlert = false;
                --this.turns;
                this.frame = 0;
                this.state = this.turnPhase;
                return;
            }
            // Ticking the army among the city's own generals, with a prompt over the first seven
            // frames.
            case 4: {
                if (this.frame < 7) {
                    this.drawTextPanel(this.game.gameData.mapTexts[19], true);
                }
                this.drawGeneralList(this.cityGenerals, this.game.gameData.tickButtons, true);
                ++this.frame;
                break;
            }
            // drawStatusScreen advances frame itself, so this case does not.
            case 5:
            case 6:
            case 7: {
                this.drawStatusScreen();
                break;
            }
            case 8: {
                this.playIntro();
                break;
            }
            // drawDialog gets 10 as its result state, so the result line appears only after the
            // confirm key has moved state 9 to 10. States 11/12, 16/17, 21/22 and 29/30 pair up
            // the same way.
            case 9:
            case 10: {
                ++this.frame;
                this.game.drawShadowText(new StringBuffer().append(this.year).append(this.turnLabel).toString(), 1, 0, 90, 15, 16, 4);
                this.drawDialog(this.game.gameData.farmlandDialog, new StringBuffer().append(this.cities[this.cityIndex - 1].name).append(this.game.gameData.farmlandResult).append(this.bonus).toString(), 10, this.game.mainMenu.interior3Image);
                break;
            }
            case 11:
            case 12: {
                ++this.frame;
                this.game.drawShadowText(new StringBuffer().append(this.year).append(this.turnLabel).toString(), 1, 0, 90, 15, 16, 4);
                this.drawDialog(this.game.gameData.commerceDialog, new StringBuffer().append(this.cities[this.cityIndex - 1].name).append(this.game.gameData.commerceResult).append(this.bonus).toString(), 12, this.game.mainMenu.interior7Image);
                break;
            }
            case 13: {
                ++this.frame;
                this.game.drawShadowText(new StringBuffer().append(this.year).append(this.turnLabel).toString(), 1, 0, 90, 15, 16, 4);
                this.exchangeGoldFood();
                this.drawExchangePanel();
                break;
            }
            // Automatic turn of a city the player does not hold. Frames 1 to 4 show a notice: the
            // city's turn in state 14, or the recruit notice in state 39. On frame 5, state 14
            // tries recruitGeneral and then, in phase 1, canSiege. If neither fires, or the state
            // is 39, the next city takes its turn.
            case 14:
            case 39: {
                ++this.frame;
                this.game.drawShadowText(new StringBuffer().append(this.year).append(this.turnLabel).toString(), 1, 0, 90, 15, 16, 4);
                this.drawCityMarkers();
                if (this.frame < 5) {
                    if (this.state == 39) {
                        this.game.drawTextBox(this.message, 0, GameScreen.screenHeight - 20, GameScreen.screenWidth, 15);
                        break;
                    }
                    this.game.drawTextBox(new StringBuffer().append(this.cities[this.cityIndex - 1].name).append(this.game.gameData.mapTexts[13]).toString(), 0, GameScreen.screenHeight - 20, GameScreen.screenWidth, 15);
                    break;
                }
                else {
                    if (this.state == 14) {
                        this.message = this.recruitGeneral();
                        if (this.message != null) {
                            this.frame = 0;
                            this.state = 39;
                            return;
                        }
                        if (this.turnPhase == 1 && this.canSiege()) {
                            this.frame = 0;
                            this.state = 37;
                            return;
                        }
                    }
                    this.goToCity((byte)(this.cityIndex + 1), false, 0);
                    break;
                }
            }
            // The target-pick states share one screen: a banner built from the state's text, the
            // map, and the selected candidate. showTextMsg notices reuse frame, so the counter
            // starts over whenever one ends.
            case 15:
            case 24:
            case 27:
            case 32: {
                String s = "";
                if (this.state == 15) {
                    s = this.game.gameData.mapTexts[14];
                }
                else if (this.state == 24) {
                    s = this.game.gameData.mapTexts[16];
                }
                else if (this.state == 27) {
                    s = this.game.gameData.mapTexts[17];
                }
                else if (this.state == 32) {
                    s = this.game.gameData.mapTexts[18];
                }
                this.drawBanner(s);
                // When the notice ends the state returns to the phase menu, so a target that was
                // taken outright, or has no generals, closes the picker.
                if (this.showTextMsg) {
                    if (this.frame < 7) {
                        this.drawTextPanel(this.message, false);
                    }
                    else {
                        this.showTextMsg = false;
                        this.frame = 0;
                        this.state = this.turnPhase;
                    }
                }
                if (this.showHelp) {
                    for (int i = 0; i < this.game.gameData.verifyData.length; ++i) {
                        this.game.graphics.drawString(this.game.gameData.verifyData[i], 10, 10 + 14 * i, 0);
                    }
                }
                ++this.frame;
                break;
            }
            case 16:
            case 17: {
                ++this.frame;
                this.game.drawShadowText(new StringBuffer().append(this.year).append(this.turnLabel).toString(), 1, 0, 90, 15, 16, 4);
                this.drawDialog(this.game.gameData.trainDialog, new StringBuffer().append(this.generals[this.selectedGeneral].name).append(this.game.gameData.trainResult).append(this.bonus).toString(), 17, this.game.mainMenu.interior9Image);
                break;
            }
            case 21:
            case 22: {
                ++this.frame;
                this.game.drawShadowText(new StringBuffer().append(this.year).append(this.turnLabel).toString(), 1, 0, 90, 15, 16, 4);
                this.drawDialog(this.game.gameData.powerDialog, new StringBuffer().append(this.game.gameData.powerResult).append(this.bonus).toString(), 22, this.game.mainMenu.interior2Image);
                break;
            }
            // pendingList is null when the browsed city has no generals, and drawGeneralList then
            // draws only a line naming targetCity.
            case 25: {
                this.drawGeneralList(this.pendingList, this.game.gameData.browseButtons, false);
                ++this.frame;
                break;
            }
            case 26: {
                this.drawCityInfo();
                break;
            }
            case 28: {
                this.drawGeneralList(this.pendingList, this.game.gameData.chooseButtons, false);
                ++this.frame;
                break;
            }
            case 29:
            case 30: {
                ++this.frame;
                this.game.drawShadowText(new StringBuffer().append(this.year).append(this.turnLabel).toString(), 1, 0, 90, 15, 16, 4);
                this.drawDialog(this.game.gameData.persuadeDialog, this.message, 30, this.game.mainMenu.interior4Image);
                break;
            }
            // Picks one of the city's own generals to gain soldiers; the prompt covers the first
            // seven frames.
            case 31: {
                this.drawGeneralList(this.cityGenerals, this.game.gameData.chooseButtons, false);
                if (this.frame < 7) {
                    this.drawTextPanel(this.game.gameData.trainPrompt, true);
                }
                ++this.frame;
                break;
            }
            case 33: {
                this.drawGeneralList(this.cityGenerals, this.game.gameData.tickButtons, true);
                ++this.frame;
                break;
            }
            // transferGold runs before drawing on every frame, so a held key moves 10 gold per
            // frame until onKeyReleased sets direction2 to 2.
            case 34: {
                this.transferGold();
                this.drawTransferPanel();
                ++this.frame;
                break;
            }
            // System menu. The panel height grows by 15 per entry, and the arrow at y 4 + 20 *
            // selection sits beside the row drawn at 2 + 20 * i.
            case 35: {
                ++this.frame;
                this.game.drawShadowText(null, GameScreen.screenWidth - 58, -10, 68, this.game.gameData.systemMenu.length * 15 + 14, 16, 4);
                this.game.drawImage(GameScreen.screenWidth / 2 - 6, 4 + 20 * this.selection, this.game.mainMenu.arrow3Image.getWidth(), this.game.mainMenu.arrow3Image.getHeight(), 0, 0, this.game.mainMenu.arrow3Image);
                for (int i = 0; i < this.game.gameData.systemMenu.length; ++i) {
                    this.game.graphics.drawString(this.game.gameData.systemMenu[i], GameScreen.screenWidth / 2, 2 + 20 * i, 0);
                }
                break;
            }
            // Shown after saving: frames 1 to 20 fill the bar in twentieths, and frame 21 returns
            // to the phase menu.
            case 36: {
                ++this.frame;
                if (this.frame < 21) {
                    this.drawProgressBar(this.frame, 20);
                    break;
                }
                this.frame = 0;
                this.state = this.turnPhase;
                break;
            }
            // Siege of a player city. Until a key resolves it, the notice names candidates[0], the
            // player city canSiege chose. After a capture (battleDone), the capture text shows for
            // six frames and the besieging city's turn restarts in state 14 from frame 0.
            case 37: {
                ++this.frame;
                this.game.drawShadowText(new StringBuffer().append(this.year).append(this.turnLabel).toString(), 1, 0, 90, 15, 16, 4);
                this.drawCityMarkers();
                if (!this.battleDone) {
                    this.drawTextPanel(new StringBuffer().append(this.game.gameData.mapTexts[42]).append(this.cities[this.candidates[0] - 1].name).append(this.game.gameData.mapTexts[43]).toString(), true);
                    this.game.drawTextBox(this.game.gameData.mapTexts[44], 1, GameScreen.screenHeight - 20, GameScreen.screenWidth, 15);
                    break;
                }
                if (this.frame < 7) {
                    this.drawTextPanel(new StringBuffer().append(this.cities[this.targetCity - 1].name).append(" ").append(this.game.gameData.battleTexts[17]).toString(), true);
                    break;
                }
                this.battleDone = false;
                this.frame = 0;
                this.state = 14;
                break;
            }
            // Final screen; the key handler leaves for the main menu once frame passes 5.
            case 38: {
                ++this.frame;
                this.drawMessage(this.buildResultMessage());
                break;
            }
        }
    }
    
    /**
     * Splits s into a title of its first 11 characters and body rows of 8 characters, each centred
     * and 20 pixels apart, so s needs at least 11 characters. A 20-character body runs the loop 20
     * / 8 + 1 = 3 times, for characters 0-8, 8-16 and 16-20. A body whose length is a multiple of
     * 8 ends with an empty row.
     */
    public void drawMessage(final String s) {
        this.game.drawTextBox(null, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        this.game.graphics.setColor(0);
        this.game.graphics.drawString(s.substring(0, 11), GameScreen.screenWidth / 2, 20, 17);
        final String substring = s.substring(11);
        for (int i = 0; i < substring.length() / 8 + 1; ++i) {
            int n = i * 8 + 8;
            if (n > substring.length()) {
                n = substring.length();
            }
            this.game.graphics.drawString(substring.substring(i * 8, n), GameScreen.screenWidth / 2, 44 + i * 20, 17);
        }
        // frame / 3 % 10 is 0 for 3 of every 30 frames, so the bottom prompt blinks off briefly.
        if (this.frame / 3 % 10 != 0) {
            this.game.drawTextBox(this.game.gameData.mapTexts[45], 1, GameScreen.screenHeight - 20, GameScreen.screenWidth, 15);
        }
    }
    
    /**
     * Counts the player's cities. Zero gives one closing text, ending in mapTexts[52], and exactly
     * 14 gives another, ending in mapTexts[51]. Any other count returns null, which render takes
     * as the game going on. Both texts start with mapTexts[48] and the year, which drawMessage
     * splits after 11 characters.
     */
    public String buildResultMessage() {
        int totalfaction = 0;
        String message = null;
        for (int i = 0; i < this.cities.length; ++i) {
            if (this.cities[i].faction == this. playerFaction) {
                ++totalfaction;
            }
        }
        if (totalfaction == 0) {
            message =new StringBuffer().append(this.game.gameData.mapTexts[48]).append(this.year).append(this.game.gameData.mapTexts[3]).append(this.game.gameData.mapTexts[49]).append(this.factions[this. playerFaction][0]).append(this.game.gameData.mapTexts[50]).append(this.game.gameData.rulerNames[this.playerFaction]).append(this.game.gameData.mapTexts[52]).toString();
        }
        else if (totalfaction == 14) {
            message =new StringBuffer().append(this.game.gameData.mapTexts[48]).append(this.year).append(this.game.gameData.mapTexts[3]).append(this.game.gameData.mapTexts[49]).append(this.factions[this.playerFaction][0]).append(this.game.gameData.mapTexts[50]).append(this.game.gameData.rulerNames[this.playerFaction]).append(this.game.gameData.mapTexts[51]).toString();
        }
        return message;
    }
    
    /**
     * Keeps the current city's food and gold in 0..9999 and its agriculture and commerce in
     * 0..999. Other cities are clamped only when they become current.
     */
    public void clampStats() {
        if (this.cities[this.cityIndex - 1].food < 0) {
            this.cities[this.cityIndex - 1].food = 0;
        }
        else if (this.cities[this.cityIndex - 1].food > 9999) {
            this.cities[this.cityIndex - 1].food = 9999;
        }
        if (this.cities[this.cityIndex - 1].gold < 0) {
            this.cities[this.cityIndex - 1].gold = 0;
        }
        else if (this.cities[this.cityIndex - 1].gold > 9999) {
            this.cities[this.cityIndex - 1].gold = 9999;
        }
        if (this.cities[this.cityIndex - 1].agriculture < 0) {
            this.cities[this.cityIndex - 1].agriculture = 0;
        }
        else if (this.cities[this.cityIndex - 1].agriculture > 999) {
            this.cities[this.cityIndex - 1].agriculture = 999;
        }
        if (this.cities[this.cityIndex - 1].commerce < 0) {
            this.cities[this.cityIndex - 1].commerce = 0;
        }
        else if (this.cities[this.cityIndex - 1].commerce > 999) {
            this.cities[this.cityIndex - 1].commerce = 999;
        }
    }
    
    /**
     * Counts cities whose faction is not the player's, including cities with no faction (-1).
     * recruitGeneral and canSiege pass this count as the upper bound of their rolls, so the range
     * of those rolls narrows as the player takes cities.
     */
    public int countEnemyCities() {
        int n = 0;
        for (int i = 0; i < this.cities.length; ++i) {
            if (this.cities[i].faction != this.playerFaction) {
                ++n;
            }
        }
        return n;
    }
    
    /**
     * Runs in an automatic city turn. When randomInt(1, countEnemyCities()) returns 1, the first
     * unaffiliated general whose cityId is this city joins the city's faction and trains by
     * randomInt(0, 8) hundreds. Returns the notice, or null.
     * A city with no faction (-1) has no one to recruit for, so it makes no roll.
     */
    public String recruitGeneral() {
        String string = null;
        if (this.cities[this.cityIndex - 1].faction != -1 && this.game.randomInt(1, this.countEnemyCities()) == 1) {
            for (int i = 0; i < this.generals.length; ++i) {
                if (this.generals[i].cityId == this.cityIndex && this.generals[i].faction == -1) {
                    this.generals[i].faction = this.cities[this.cityIndex - 1].faction;
                    // trainGenerals takes an id array, so the one id is wrapped. The position i is
                    // used as the id, which relies on ids matching positions.
                    final byte[] array = new byte[1];
                    array[0] = (byte)i;
                    this.trainGenerals(array, 0, 8);
                    string = new StringBuffer().append(this.generals[i].name).append(this.game.gameData.mapTexts[46]).append(this.factions[this.generals[i].faction][0]).append(this.game.gameData.mapTexts[47]).toString();
                    break;
                }
            }
        }
        return string;
    }
    
    /**
     * Decides whether the current non-player city lays siege. It needs three things: a neighbour
     * held by the player, found by collectCandidates(false) into candidates; an affiliated general
     * of its own, found by collectGenerals(0) into pendingList and capped at five; and a roll of 0
     * from randomInt(0, countEnemyCities()). targetCity is set first because collectGenerals reads
     * it. Both lists are built before the test, even when the first call fails.
     */
    public boolean canSiege() {
        final boolean collectCandidates = this.collectCandidates(false);
        this.targetCity = this.cityIndex;
        final boolean generals2 = this.collectGenerals((byte)0);
        final boolean b = collectCandidates && generals2 && this.game.randomInt(0, this.countEnemyCities()) == 0;
        if (b) {
            // On success the target is the first player-held neighbour; on failure targetCity
            // stays as this city.
            this.targetCity = this.candidates[0];
        }
        return b;
    }
    
    /**
     * Starts a battle for city cityIndex; this parameter hides the field. The city's affiliated
     * generals form currentList, only the first five when there are six or more, and each gains 0
     * to 3 hundred soldiers before a new BattleScreen starts. The second constructor flag is true
     * only when the whole garrison fits in the list.
     */
    public void startDefence(final byte cityIndex) {
    	boolean visible=false;
        this.loadCityGenerals(cityIndex);
        if (this.cityGenerals.length >= 6) {
            int n = 0;
            this.currentList = new byte[5];
            for (int i = 0; i < this.cityGenerals.length; ++i) {
                this.currentList[i] = this.cityGenerals[i];
                // n counts the copies made, so the loop stops right after the fifth.
                if (++n > 4) {
                    break;
                }
            }
        }
        else {
            this.currentList = this.cityGenerals;
            visible=true;
        }
        this.trainGenerals(this.currentList, 0, 3);
        this.game.battleScreen = new BattleScreen(this.game, false, visible, false);
        this.game.screenManager.start(null, this.game.battleScreen, true);
    }
    
    /**
     * Fills the screen with the dark colour, then draws a 140 by 6 white frame with a dark inside
     * and an orange fill (barWidth - 4) * value / max pixels wide. Value 10 of max 20 fills 68 of
     * the 136 inner pixels. Multiplying before dividing keeps the integer result from collapsing
     * to 0.
     */
    private void drawProgressBar(final int value, final int max) {  
        final int barWidth = 140;  
        final int barHeight = 6;  
        final int startX = (GameScreen.screenWidth - barWidth) / 2;  
        int startY = GameScreen.screenHeight;  
        startY = (startY - barHeight) / 2 + barHeight / 2;  
  
        this.game.graphics.setColor(4 , 31 , 48);     
        this.game.graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);  
         
        this.game.graphics.setColor(255, 255, 255);  
        this.game.graphics.fillRect(startX, startY, barWidth, barHeight);  
   
        this.game.graphics.setColor(4 , 31 , 48);   
        this.game.graphics.fillRect(startX + 1, startY + 1, barWidth - 2, barHeight - 2);  
   
        this.game.graphics.setColor(0xb76134);    
        this.game.graphics.fillRect(startX + 2, startY + 2, (barWidth - 4) * value / max, barHeight - 4);  
    }  
    /**
     * Reads the resource tables only once. Only generals is checked, so cities is taken to be
     * loaded along with it.
     */
    public void loadResources() {
        if (this.generals == null) {
            this.generals = this.loadGenerals("/0.gen");
            this.cities = this.loadCities("/0.city");
        }
    }
    
    /**
     * Draws a full-width band 20 pixels high around mid-screen, then s centred at y 120 in white.
     */
    public void drawTextPanel(final String s, final boolean b) {
        this.game.drawShadowTextWide(null, 0, GameScreen.screenHeight / 2 - 10, GameScreen.screenWidth, 20, 0, 0, -1);
        if (b) {
            if (this.frame % 3 == 2) {
                this.game.graphics.setColor(4689863);
            }
            else {
                this.game.graphics.setColor(1585734);
            }
        }
        else {
            this.game.graphics.setColor(1585734);
        }
        this.game.graphics.setColor(16777215);
        this.game.graphics.drawString(s, GameScreen.screenWidth / 2, 120, 17);
    }
    
    /**
     * Runs every frame in state 34. direction2 1 moves 10 gold from the current city to targetCity
     * while the current city has at least 10. direction2 0 moves 10 back while transferAmount is
     * at least 10, so no more can return than was sent during this visit.
     */
    public void transferGold() {
        if (this.direction2 == 1) {
            if (this.cities[this.cityIndex - 1].gold > 9) {
                this.cities[this.cityIndex - 1].gold -= 10;
                this.cities[this.targetCity - 1].gold += 10;
                this.transferAmount += 10;
            }
        }
        else if (this.direction2 == 0 && this.transferAmount > 9) {
            this.transferAmount -= 10;
            this.cities[this.targetCity - 1].gold -= 10;
            this.cities[this.cityIndex - 1].gold += 10;
        }
    }
    
    /**
     * Runs once per frame while a direction key is held, turning 10 gold into 100 food or back.
     * onKeyReleased sets direction to 2, so nothing moves after release.
     */
    public void exchangeGoldFood() {
        if (this.direction == 0) {
            // The > 9 and > 99 checks make each step whole, so the working values never drop below
            // 0. From gold 25, two steps leave 5 and the third is refused.
            if (this.gold > 9) {
                this.gold -= 10;
                this.food += 100;
            }
        }
        else if (this.direction == 1 && this.food > 99) {
            this.gold += 10;
            this.food -= 100;
        }
    }
    
    /**
     * The upper row shows the current city's gold and the lower row transferAmount. The numbers
     * vanish every fourth frame, and the two arrow glyphs bob one pixel in opposite directions
     * every five frames.
     */
    public void drawTransferPanel() {
        this.clearRegion(29, 18, 118, 119);
        this.game.drawImage(34, 22, this.game.mainMenu.interior8Image.getWidth(), this.game.mainMenu.interior8Image.getHeight(), 0, 0, this.game.mainMenu.interior8Image);
        for (int i = 0; i < 2; ++i) {
            this.game.drawFramedText(null, 32, 73 + i * 32, GameScreen.screenWidth - 64, 19, 1157627903);
        }
        this.game.graphics.drawString(new StringBuffer().append(this.cities[this.cityIndex - 1].name).append(this.game.gameData.mapTexts[8]).toString(), 34, 76, 0);
        this.game.graphics.drawString(new StringBuffer().append(this.game.gameData.mapTexts[20]).append(this.cities[this.targetCity - 1].name).append(this.game.gameData.mapTexts[0]).toString(), 34, 109, 0);
        this.game.graphics.setFont(this.game.largeFont);
        this.game.graphics.drawString(this.game.gameData.mapTexts[21], 82, 91 + this.frame / 5 % 2, 0);
        this.game.graphics.drawString(this.game.gameData.mapTexts[22], 102, 91 - this.frame / 5 % 2, 0);
        if (this.frame % 4 != 3) {
            this.game.graphics.drawString(new StringBuffer().append("  ").append(this.cities[this.cityIndex - 1].gold).append("").toString(), 80, 74, 0);
            this.game.graphics.drawString(new StringBuffer().append("  ").append(this.transferAmount).append("").toString(), 80, 107, 0);
        }
        this.game.graphics.setFont(this.game.smallFont);
        this.game.drawImage(65, 131, this.game.mainMenu.arrow3Image.getWidth(), this.game.mainMenu.arrow3Image.getHeight(), 0, 0, this.game.mainMenu.arrow3Image);
        this.drawLabel(this.game.gameData.mapTexts[24], 70, 130);
        this.game.drawTextBox(this.game.gameData.mapTexts[26], 0, GameScreen.screenHeight - 20, GameScreen.screenWidth, 15);
    }
    
    /**
     * Same layout as the transfer panel, but for the working gold and food and with two buttons.
     * The arrow sits under the button chosen by selection, at x 45 or 97.
     */
    public void drawExchangePanel() {
        this.clearRegion(29, 18, 118, 119);
        this.game.drawImage(34, 22, this.game.mainMenu.interior5Image.getWidth(), this.game.mainMenu.interior5Image.getHeight(), 0, 0, this.game.mainMenu.interior5Image);
        for (int i = 0; i < 2; ++i) {
            this.game.drawFramedText(null, 32, 73 + i * 32, GameScreen.screenWidth - 64, 19, 1157627903);
        }
        this.game.graphics.drawString(this.game.gameData.mapTexts[8], 34, 76, 0);
        this.game.graphics.drawString(this.game.gameData.mapTexts[9], 34, 109, 0);
        this.game.graphics.setFont(this.game.largeFont);
        this.game.graphics.drawString(this.game.gameData.mapTexts[21], 72, 91 + this.frame / 5 % 2, 0);
        this.game.graphics.drawString(this.game.gameData.mapTexts[22], 92, 91 - this.frame / 5 % 2, 0);
        if (this.frame % 4 != 3) {
            this.game.graphics.drawString(new StringBuffer().append(this.gold).append("").toString(), 54, 74, 0);
            this.game.graphics.drawString(new StringBuffer().append(this.food).append("").toString(), 54, 107, 0);
        }
        this.game.graphics.setFont(this.game.smallFont);
        this.game.drawImage(45 + 52 * this.selection, 131, this.game.mainMenu.arrow3Image.getWidth(), this.game.mainMenu.arrow3Image.getHeight(), 0, 0, this.game.mainMenu.arrow3Image);
        this.drawLabel(this.game.gameData.mapTexts[24], 50, 130);
        this.drawLabel(this.game.gameData.mapTexts[27], 102, 130);
        this.game.drawTextBox(this.game.gameData.mapTexts[28], 0, GameScreen.screenHeight - 20, GameScreen.screenWidth, 15);
    }
    
    public void drawDialog(final String[] array, final String s, final int n, final Image image) {
        if (this.frame > 6) {
            this.clearRegion(29, 18, 118, 4 * (20 + array.length * 3) - 18);
            this.game.drawImage(34, 23, image.getWidth(), image.getHeight(), 0, 0, image);
            for (int i = 0; i < array.length; ++i) {
                this.game.graphics.drawString(array[i], 34, 66 + 20 * i, 0);
            }
            this.game.drawImage(45 + 54 * this.selection, 5 * (20 + array.length * 3) - 6, this.game.mainMenu.arrow3Image.getWidth(), this.game.mainMenu.arrow3Image.getHeight(), 0, 0, this.game.mainMenu.arrow3Image);
            this.drawLabel(this.game.gameData.mapTexts[24], 50, 5 * (20 + array.length * 3) - 7);
            this.drawLabel(this.game.gameData.mapTexts[27], 104, 5 * (20 + array.length * 3) - 7);
            // Only in the result state n is s shown at the bottom; after frame 17 the dialog
            // returns to the phase menu.
            if (this.state == n) {
                this.game.drawTextBox(s, 0, GameScreen.screenHeight - 20, GameScreen.screenWidth, 15);
                // Returning here keeps the opening branches below from running on the frame that
                // resets frame to 0.
                if (this.frame > 17) {
                    this.frame = 0;
                    this.state = this.turnPhase;
                    return;
                }
            }
        }
        if (this.frame < 7 && this.frame > 4) {
            this.clearRegion((this.frame - 4) * 10, (this.frame - 4) * 6, 148 - (this.frame - 4) * 10, 4 * (20 + array.length * 3) - (this.frame - 4) * 6);
            this.game.drawImage(34, 23, image.getWidth(), image.getHeight(), 0, 0, image);
            for (int j = 0; j < array.length; ++j) {
                this.game.graphics.drawString(array[j], 34, 66 + 13 * j, 0);
            }
        }
        if (this.frame < 5) {
            this.clearRegion(0, 0, this.frame * 37, this.frame * (20 + array.length * 3));
        }
    }
    
    /**
     * Reads a count byte, then for each general an id byte, a UTF name, four more bytes, and two
     * bytes for the unit: 20 plus the first, and the second times 100. Bytes 2 and 5 give 22 and
     * 500. Java evaluates constructor arguments left to right, so the reads follow the file order.
     */
    public GeneralInfo[] loadGenerals(final String s) { 
        GeneralInfo[] generalArray = null;
        DataInputStream dataInputStream = null; 
        InputStream inputStream = null;  
        try {
             inputStream = this.getClass().getResourceAsStream(s);
            dataInputStream = new DataInputStream(inputStream);  
            byte b =dataInputStream.readByte();
            // The count is a signed byte. A negative count, a missing resource
            // (getResourceAsStream gives null) or a short file lands in the catch, which prints
            // the error. The method then returns null, or an array whose last entries are null.
            generalArray= new GeneralInfo[b];  
            for (int i = 0; i < b; ++i) {
                generalArray[i] = new GeneralInfo(dataInputStream.readByte(), dataInputStream.readUTF(), dataInputStream.readByte(), dataInputStream.readByte(), dataInputStream.readByte(), dataInputStream.readByte(), new UnitType((byte)(20 + dataInputStream.readByte()), dataInputStream.readByte() * 100));
            }
            if (dataInputStream != null) {
                dataInputStream.close();
            }
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("[NewEmperor.java]getAllGeneral error:").append(ex).toString());
        }
        return generalArray;
    }
    
    /**
     * Layout for each city: id byte, UTF name, faction byte, agriculture and x shorts, a short in
     * thousands, turns and gold shorts, a y byte, food and commerce shorts, then a length byte and
     * that many neighborIds bytes.
     */
    public CityInfo[] loadCities(final String s) {
        CityInfo[] cityArray = null;
        DataInputStream dataInputStream = null; 
        InputStream inputStream = null;
        try {
            inputStream = this.getClass().getResourceAsStream(s);
            dataInputStream = new DataInputStream(inputStream);
            byte b = dataInputStream.readByte();
            cityArray= new CityInfo[b];  
            for (int n = 0; n < b; ++n) {
                final byte index = dataInputStream.readByte();
                final String name = dataInputStream.readUTF();
                final byte faction = dataInputStream.readByte();
                final short agriculture = dataInputStream.readShort();
                final short x = dataInputStream.readShort();
                // The stored short is scaled by 1000, so 12 arrives at CityInfo as 12000.
                final int n2 = dataInputStream.readShort() * 1000;
                final short turns = dataInputStream.readShort();
                final short gold = dataInputStream.readShort();
                final byte y = dataInputStream.readByte();
                final short food = dataInputStream.readShort();
                final short commerce = dataInputStream.readShort();
                // The neighbour list has a one-byte length prefix and is then read one byte at a
                // time.
                final byte[] array = new byte[dataInputStream.readByte()];
                for (int i = 0; i < array.length; ++i) {
                    array[i] = dataInputStream.readByte();
                }
                cityArray[n] = new CityInfo(index, name, faction, agriculture, x, n2, turns, gold, y, food, commerce, array);
            }
            if (dataInputStream != null) {
                dataInputStream.close();
            }
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("[NewEmperor.java]getAllCity error:").append(ex).toString());
        }
        return cityArray;
    }
    
    /**
     * Writes year, turnPhase, cityIndex, turns, playerFaction and every factionPower byte. Then
     * for each city it writes faction, agriculture, commerce, gold and food, and for each general
     * faction, cityId and soldiers. No record counts are stored, so the arrays must have the same
     * lengths when loading.
     */
    public void saveGame() {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // loadGame reads these fields back in this order and with these widths, so the two
            // methods must change together.
            dataOutputStream.writeShort(this.year);
            dataOutputStream.writeByte(this.turnPhase);
            dataOutputStream.writeByte(this.cityIndex);
            // turns goes out as one byte: writeByte keeps its low 8 bits, and loadGame reads it
            // back as signed.
            dataOutputStream.writeByte(this.turns);
            dataOutputStream.writeByte(this.playerFaction);
            for (int i = 0; i < this.factionPower.length; ++i) {
                dataOutputStream.writeByte(this.factionPower[i]);
            }
            for (int j = 0; j < this.cities.length; ++j) {
                dataOutputStream.writeByte(this.cities[j].faction);
                dataOutputStream.writeShort(this.cities[j].agriculture);
                dataOutputStream.writeShort(this.cities[j].commerce);
                // gold and food take four bytes each, while agriculture and commerce take two.
                dataOutputStream.writeInt(this.cities[j].gold);
                dataOutputStream.writeInt(this.cities[j].food);
            }
            for (int k = 0; k < this.generals.length; ++k) {
                dataOutputStream.writeByte(this.generals[k].faction);
                dataOutputStream.writeByte(this.generals[k].cityId);
                dataOutputStream.writeInt(this.generals[k].unit.soldiers);
            }
            SaveStore.saveData(byteArrayOutputStream.toByteArray());
            if (byteArrayOutputStream != null) {
                byteArrayOutputStream.close();
            }
            if (dataOutputStream != null) {
                dataOutputStream.close();
            }
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("NewEmperor.java]setSave error:").append(ex).toString());
        }
    }
    
    /**
     * Returns false when SaveStore has no data or any read throws. A failed read leaves the fields
     * read so far holding their new values.
     */
    public boolean loadGame() {
        final byte[] loadData = SaveStore.loadData();
        if (loadData != null) {
            try {
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(loadData);
                final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                this.year = dataInputStream.readShort();
                this.turnPhase = dataInputStream.readByte();
                this.cityIndex = dataInputStream.readByte();
                final byte turns = dataInputStream.readByte();
                this. playerFaction = dataInputStream.readByte();
                // The record carries only fields that change, so the resource tables must exist
                // before the loops below overwrite them.
                if (this.generals == null) {
                    this.generals = this.loadGenerals("/0.gen");
                    this.cities = this.loadCities("/0.city");
                }
                // The constructor sized factionPower from the shared table, and that length sets
                // how many bytes are read here.
                for (int i = 0; i < this.factionPower.length; ++i) {
                    this.factionPower[i] = dataInputStream.readByte();
                }
                for (int j = 0; j < this.cities.length; ++j) {
                    this.cities[j].faction = dataInputStream.readByte();
                    this.cities[j].agriculture = dataInputStream.readShort();
                    this.cities[j].commerce = dataInputStream.readShort();
                    this.cities[j].gold =  dataInputStream.readInt();
                    this.cities[j].food = dataInputStream.readInt();
                }
                for (int k = 0; k < this.generals.length; ++k) {
                    this.generals[k].faction = dataInputStream.readByte();
                    this.generals[k].cityId = dataInputStream.readByte();
                    this.generals[k].unit.soldiers = dataInputStream.readInt();
                }
                // goToCity reloads turns from the city, so the saved turn count must be
                // applied after it; swapping these two lines would lose the saved value.
                this.goToCity(this.cityIndex, false, 0);
                this.turns = turns;
                if (byteArrayInputStream != null) {
                    byteArrayInputStream.close();
                }
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
                return true;
            }
            catch (Exception ex) {
                return false;
            }
        }
        return false;
    }
    
    /**
     * Details of targetCity for state 26. The faction and power lines need a faction, since -1
     * cannot index factions or factionPower. statusText was filled when the browse list was
     * opened.
     */
    public void drawCityInfo() {
        this.drawTiledBackground(0, 121, GameScreen.screenWidth, GameScreen.screenHeight - 121);
        this.clearRegion(0, 0, GameScreen.screenWidth, 121);
        this.game.graphics.drawString(new StringBuffer().append(this.game.gameData.mapTexts[10]).append(this.cities[this.targetCity - 1].name).append(this.game.gameData.mapTexts[11]).toString(), 40, 0, 0);
        if (this.cities[this.targetCity - 1].faction != -1) {
            this.game.graphics.drawString(new StringBuffer().append(this.game.gameData.mapTexts[29]).append(this.factions[this.cities[this.targetCity - 1].faction][0]).toString(), 4, 18, 0);
            this.game.graphics.drawString(new StringBuffer().append(this.game.gameData.mapTexts[30]).append(this.factionPower[this.cities[this.targetCity - 1].faction]).toString(), 4, 40, 0);
        }
        else {
            this.game.graphics.drawString(this.game.gameData.mapTexts[31], 4, 18, 0);
        }
        this.game.graphics.drawString(new StringBuffer().append(this.game.gameData.mapTexts[5]).append(this.cities[this.targetCity - 1].agriculture).toString(), 4, 60, 0);
        this.game.graphics.drawString(new StringBuffer().append(this.game.gameData.mapTexts[6]).append(this.cities[this.targetCity - 1].commerce).toString(), 4, 80, 0);
        this.game.graphics.drawString(new StringBuffer().append(this.game.gameData.mapTexts[8]).append(this.cities[this.targetCity - 1].gold).toString(), 100, 60, 0);
        this.game.graphics.drawString(new StringBuffer().append(this.game.gameData.mapTexts[9]).append(this.cities[this.targetCity - 1].food).toString(), 100, 80, 0);
        this.game.graphics.drawString(new StringBuffer().append(this.game.gameData.mapTexts[41]).append(this.statusText).toString(), 4, 100, 0);
        this.game.graphics.setColor(16777215);
        for (int i = 0; i < this.game.gameData.browseButtons.length; ++i) {
            this.drawLabel(this.game.gameData.browseButtons[i], 13 + 120 * i, 150);
        }
        this.game.drawImage(6 + this.subIndex * 120, 153, this.game.mainMenu.arrow3Image.getWidth(), this.game.mainMenu.arrow3Image.getHeight(), 0, 0, this.game.mainMenu.arrow3Image);
    }
    
    /**
     * Draws general ids from array in up to four rows 25 pixels apart, a bottom button row from
     * array2, and the cursor arrow at visibleCount. A null array draws only a line naming
     * targetCity. With b true, rows show tick state from selected: ticked rows get a frame and an
     * order icon, and unticked ones swap between two sprite frames every two frames.
     */
    public void drawGeneralList(final byte[] array, final String[] array2, final boolean b) {
        this.drawTiledBackground(0, 121, GameScreen.screenWidth, GameScreen.screenHeight - 121);
        this.game.drawImage(130, this.visibleCount * 25, this.game.mainMenu.arrow3Image.getWidth(), this.game.mainMenu.arrow3Image.getHeight(), 0, 0, this.game.mainMenu.arrow3Image);
        this.clearRegion(0, 0, GameScreen.screenWidth, 121);
        // The highlight row stops at 3 for selections past the fourth, matching the scrolled
        // window.
        byte n5 = this.selection;
        if (this.selection > 2) {
            n5 = 3;
        }
        int n6 = 0;
        if (array != null) {
            this.game.graphics.drawString(this.game.gameData.mapTexts[32], 3, 3, 0);
            this.game.drawFramedText(null, 3, 18 + n5 * (12 + 13), GameScreen.screenWidth - 6, 12 + 13, -1157614695);
        }
        else {
            this.game.graphics.drawString(new StringBuffer().append(this.cities[this.targetCity - 1].name).append(this.game.gameData.mapTexts[33]).toString(), 19, 44, 0);
        }
        int n = 0;
        int n2 = 0;
        if (array != null) {
            int n3 = array.length;
            // at most four rows are visible; scroll so the selection stays on screen
            if (n3 > 4) {
                if (this.selection > 3) {
                    n = this.selection - 3;
                    n3 = this.selection + 1;
                    n2 = this.selection - 3;
                }
                else {
                    n = 0;
                    n3 = 4;
                }
            }
            for (int i = n; i < n3; ++i) {
                String substring = this.generals[array[i]].name;
                // Two-character names get spaces between the characters so they line up with
                // longer names.
                if (substring.length() == 2) {
                    substring = new StringBuffer().append(this.generals[array[i]].name.substring(0, 1)).append("   ").append(this.generals[array[i]].name.substring(1)).toString();
                }
                // Generals with no faction are drawn in grey, and the colour goes back to white
                // after each row.
                if (this.generals[array[i]].faction == -1) {
                    this.game.graphics.setColor(10066329);
                }
                String string=new StringBuffer().append (substring).append("     ").append(this.generals[array[i]].strength).append("       ").append(this.generals[array[i]].intelligence).toString(); 
                this.game.graphics.drawString(string, 3, 25 + (i - n2) * (12 + 13), 0);          
                this.game.graphics.setColor(16777215);
                if (b) {
                    if (this.selected[i]) {
                        // Unit sprites are 24-pixel cells in mapImage at column unit.type; the
                        // blink frame uses the next cell.
                        this.game.drawImage(GameScreen.screenWidth - 34, 17 + (i - n2) * (12 + 13), 24, 24, this.generals[array[i]].unit.type * 24, 0, this.game.mainMenu.mapImage);
                        this.game.drawFramedText(null, 3, 18 + (i - n2) * (12 + 13), GameScreen.screenWidth - 6, 12 + 13, 1157627903);
                        this.game.drawImage(GameScreen.screenWidth - 38, 20 + (i - n2) * (12 + 13), this.game.mainMenu.orderImage.getWidth(), this.game.mainMenu.orderImage.getHeight(), 0, 0, this.game.mainMenu.orderImage);
                    }
                    else if (this.frame / 2 % 2 == 0) {
                        this.game.drawImage(GameScreen.screenWidth - 34, 17 + (i - n2) * (12 + 13), 24, 24, this.generals[array[i]].unit.type * 24, 0, this.game.mainMenu.mapImage);
                    }
                    else {
                        this.game.drawImage(GameScreen.screenWidth - 34, 17 + (i - n2) * (12 + 13), 24, 24, (this.generals[array[i]].unit.type + 1) * 24, 0, this.game.mainMenu.mapImage);
                    }
                }
                else {
                    this.game.drawImage(GameScreen.screenWidth - 34, 17 + (i - n2) * (12 + 13), 24, 24, this.generals[array[i]].unit.type * 24, 0, this.game.mainMenu.mapImage);
                    // Outside tick lists, a 15 by 15 patch of background covers part of an
                    // unaffiliated general's sprite.
                    if (this.generals[array[i]].faction == -1) {
                        this.drawTiledBackground(GameScreen.screenWidth - 35, 18 + (i - n2) * (12 + 13), 15, 15);
                    }
                }
            }
        }
        this.game.graphics.setColor(16777215);
        int n7 = 60;
        // Two buttons are spaced 120 apart and any other count 60; the arrow below uses the same
        // spacing.
        if (array2.length == 2) {
            n7 = 120;
        }
        for (int j = 0; j < array2.length; ++j) {
            this.drawLabel(array2[j], 13 + n7 * j, 150);
        }
        this.game.drawImage(6 + this.subIndex * n7, 153, this.game.mainMenu.arrow3Image.getWidth(), this.game.mainMenu.arrow3Image.getHeight(), 0, 0, this.game.mainMenu.arrow3Image);
    }
    
    /**
     * Shows currentList with each general's name, unit type name and soldiers in rows 19 pixels
     * apart, plus the city's gold and food at the top. State 6 is the soldier-adjust mode: the
     * selected count and the gold and food blink, and the side caption switches to mapTexts[34].
     * State 7 adds a two-option confirm box. frame is advanced here rather than in render.
     */
    public void drawStatusScreen() {
        ++this.frame;
        this.game.drawShadowText(null, -10, -10, GameScreen.screenWidth / 2 + 75, 25, 16, 16);
        this.game.graphics.drawString(this.game.gameData.mapTexts[8], 3, 1, 0);
        this.game.graphics.drawString(this.game.gameData.mapTexts[9], 63, 1, 0);
        if (this.state == 6) {
            if (this.frame % 4 != 3) {
                this.game.graphics.drawString(new StringBuffer().append(this.cities[this.cityIndex - 1].gold).append("").toString(), 24, 2, 0);
                this.game.graphics.drawString(new StringBuffer().append(this.cities[this.cityIndex - 1].food).append("").toString(), 84, 2, 0);
            }
        }
        else {
            this.game.graphics.drawString(new StringBuffer().append(this.cities[this.cityIndex - 1].gold).append("").toString(), 24, 2, 0);
            this.game.graphics.drawString(new StringBuffer().append(this.cities[this.cityIndex - 1].food).append("").toString(), 84, 2, 0);
        }
        this.clearRegion(0, 18, GameScreen.screenWidth / 2 + 65, 80);
        this.game.drawShadowText(null, GameScreen.screenWidth / 2 + 69, -10, GameScreen.screenWidth / 2 - 39, 109, 16, 16);
        this.game.graphics.setColor(0);
        if (this.state == 6) {
            // Draws one character per row down the side. mapTexts[34] needs at least 7 characters
            // and mapTexts[35] at least 4.
            this.game.graphics.drawString(this.game.gameData.mapTexts[34].substring(0, 1), 159, 1, 0);
            this.game.graphics.drawString(this.game.gameData.mapTexts[34].substring(1, 2), 159, 20, 0);
            this.game.graphics.drawString(this.game.gameData.mapTexts[34].substring(2, 3), 159, 40, 0);
            this.game.graphics.drawString(this.game.gameData.mapTexts[34].substring(3, 4), 159, 60, 0);
            this.game.graphics.drawString(this.game.gameData.mapTexts[34].substring(4, 5), 159, 80, 0);
            this.game.graphics.drawString(this.game.gameData.mapTexts[34].substring(5, 6), 159, 100, 0);
            this.game.graphics.drawString(this.game.gameData.mapTexts[34].substring(6, 7), 159, 120, 0);
        }
        else {
            this.game.graphics.drawString(this.game.gameData.mapTexts[35].substring(0, 1), 159, 20, 0);
            this.game.graphics.drawString(this.game.gameData.mapTexts[35].substring(1, 2), 159, 40, 0);
            this.game.graphics.drawString(this.game.gameData.mapTexts[35].substring(2, 3), 159, 60, 0);
            this.game.graphics.drawString(this.game.gameData.mapTexts[35].substring(3, 4), 159, 80, 0);
        }
        // Outside state 6, a frame marks the selected row.
        if (this.state != 6) {
            this.game.drawFramedText(null, 3, 20 + this.selection * (12 + 7), GameScreen.screenWidth / 2 + 65, 12 + 7, 1157627903);
        }
        for (int i = 0; i < this.currentList.length; ++i) {
            String substring = this.generals[this.currentList[i]].name;
            if (substring.length() == 2) {
                substring = new StringBuffer().append(this.generals[this.currentList[i]].name.substring(0, 1)).append("    ").append(this.generals[this.currentList[i]].name.substring(1)).toString();
            }
            this.game.graphics.drawString(substring, 3, 21 + i * (12 + 7), 0);
            this.game.graphics.drawString(this.getUnitTypeName(this.generals[this.currentList[i]].unit.type), 93, 21 + i * (12 + 7), 0);
            if (this.selection == i && this.state == 6) {
                if (this.frame % 4 != 3) {
                    // Counts are right-aligned at x 89 at 6 pixels per digit: 500 starts at 89 -
                    // 18 = 71.
                    this.game.graphics.drawString(new StringBuffer().append("").append(this.generals[this.currentList[i]].unit.soldiers).toString(), 89 - new StringBuffer().append("").append(this.generals[this.currentList[i]].unit.soldiers).toString().length() * 6, 22 + i * (12 + 7), 0);
                }
            }
            else {
                this.game.graphics.drawString(new StringBuffer().append("").append(this.generals[this.currentList[i]].unit.soldiers).toString(), 89 - new StringBuffer().append("").append(this.generals[this.currentList[i]].unit.soldiers).toString().length() * 6, 22 + i * (12 + 7), 0);
            }
        }
        this.game.graphics.setColor(16777215);
        this.drawLabel(this.game.gameData.mapTexts[23], 13, 150);
        this.drawLabel(this.game.gameData.mapTexts[36], 73, 150);
        this.drawLabel(this.game.gameData.mapTexts[25], 133, 150);
        if (this.state == 7) {
            this.game.drawShadowText(null, 73, 139, 33, 29, 2, 2);
            this.game.graphics.setColor(0);
            this.game.graphics.fillRect(73, 139, 40, 50);
            this.game.graphics.setColor(16777215);
            this.game.graphics.drawString(this.game.gameData.mapTexts[24], 80, 141, 0);
            this.game.graphics.drawString(this.game.gameData.mapTexts[27], 80, 160, 0);
            this.game.drawImage(74, 143 + this.subIndex * 13, this.game.mainMenu.arrow3Image.getWidth(), this.game.mainMenu.arrow3Image.getHeight(), 0, 0, this.game.mainMenu.arrow3Image);
        }
        else {
            this.game.drawImage(6 + this.subIndex * 60, 153, this.game.mainMenu.arrow3Image.getWidth(), this.game.mainMenu.arrow3Image.getHeight(), 0, 0, this.game.mainMenu.arrow3Image);
        }
    }
    
    /**
     * Maps type codes 20, 22 and 24 to the three unitTypeNames entries; any other code gives an
     * empty string.
     */
    public String getUnitTypeName(final byte b) {
        String s = "";
        switch (b) {
            case 20: {
                s = this.game.gameData.unitTypeNames[0];
                break;
            }
            case 22: {
                s = this.game.gameData.unitTypeNames[1];
                break;
            }
            case 24: {
                s = this.game.gameData.unitTypeNames[2];
                break;
            }
        }
        return s;
    }
    
    /**
     * Applies a random event to city b and returns its text. b2 sets the lower end of the amount
     * roll n = randomInt(b2, b2 + 10), and a roll of 0 becomes 1 so the amount is never zero. b4
     * == 0 gives the general event; otherwise b3 picks gold, food, agriculture, commerce or
     * faction power.
     */
    public String performEvent(final byte b, final byte b2) {
        String string = "";
        final byte b3 = (byte)this.game.randomInt(0, 4);
        final byte b4 = (byte)this.game.randomInt(0, 3);
        short n = (short)this.game.randomInt(b2, b2 + 10);
        final byte b5 = (byte)this.game.randomInt(0, 1);
        String s = "";
        if (n == 0) {
            n = 1;
        }
        if (b4 == 0) {
            // A general is looked for only when the city has affiliated generals and b5 is 0. The
            // first unaffiliated one stationed in b joins the player, and the lists are rebuilt.
            // Every other outcome gives eventTexts[11].
            if (this.availableCount > 0 && b5 == 0) {
                byte b6 = 0;
                for (int i = 0; i < this.generals.length; ++i) {
                    if (this.generals[i].cityId == b && this.generals[i].faction == -1) {
                        this.generals[i].faction = this.playerFaction;
                        this.loadCityGenerals(this.cityIndex);
                        string = new StringBuffer().append(this.generals[i].name).append(this.game.gameData.eventTexts[10]).toString();
                        b6 = 1;
                        break;
                    }
                }
                if (b6 == 0) {
                    string = this.game.gameData.eventTexts[11];
                }
            }
            else {
                string = this.game.gameData.eventTexts[11];
            }
        }
        else {
            switch (b3) {
                case 0: {
                    // A roll of -2 becomes -20 gold and picks the loss text eventTexts[7]. The
                    // message ends in Math.abs(n), so 20.
                    n *= 10;
                    this.cities[b - 1].gold += n;
                    if (n > 0) {
                        s = this.game.gameData.eventTexts[6];
                        break;
                    }
                    s = this.game.gameData.eventTexts[7];
                    break;
                }
                case 1: {
                    // Food moves in hundreds: a roll of 4 adds 400.
                    n *= 100;
                    this.cities[b - 1].food += n;
                    if (n > 0) {
                        s = this.game.gameData.eventTexts[4];
                        break;
                    }
                    s = this.game.gameData.eventTexts[5];
                    break;
                }
                case 2: {
                    // For agriculture and commerce, rolls above 3 shrink to 1. Gains are therefore
                    // at most 30, while losses keep their full size.
                    if (n > 3) {
                        n = 1;
                    }
                    n *= 10;
                    this.cities[b - 1].agriculture += n;
                    if (n > 0) {
                        s = this.game.gameData.eventTexts[0];
                        break;
                    }
                    s = this.game.gameData.eventTexts[1];
                    break;
                }
                case 3: {
                    if (n > 3) {
                        n = 1;
                    }
                    n *= 10;
                    this.cities[b - 1].commerce += n;
                    if (n > 0) {
                        s = this.game.gameData.eventTexts[2];
                        break;
                    }
                    s = this.game.gameData.eventTexts[3];
                    break;
                }
                case 4: {
                    // A roll above 3 or a faction power above 90 becomes a loss of 1; other rolls,
                    // negative ones included, apply as they are. The city's faction indexes
                    // factionPower, so b must be a city with a faction.
                    if(this.factionPower[this.cities[b - 1].faction] > 90 || n > 3) {
                    	n=-1;
                    }
                
                    this.factionPower[this.cities[b - 1].faction] += n;
                    if(n>0)
                    {
                    	s = this.game.gameData.eventTexts[8];
                    } else {
                    	s = this.game.gameData.eventTexts[9];
                    }
                    break;
                }
            }
            // The sign already picked the text, so only the size is appended.
            string = new StringBuffer().append(s).append(Math.abs(n)).toString();
        }
        return string;
    }
    
    /**
     * Draws a button from a left and a right 14 by 15 image overlapping by one pixel, with s one
     * pixel in from the top left.
     */
    public void drawLabel(final String s, final int n, final int n2) {
        this.game.drawImage(n, n2, 14, 15, 0, 0, this.game.mainMenu.buttonLeftImage);
        this.game.drawImage(n + 13, n2, 14, 15, 0, 0, this.game.mainMenu.buttonRightImage);
        this.game.graphics.drawString(s, n + 1, n2 + 1, 0);
    }
    
    /**
     * Draws a 2 by 4 grid of commands, 41 pixels apart across and 19 down from y 162. Each entry's
     * first character is drawn dark at two offsets and then light on top, giving it a shadow; the
     * rest goes 9 pixels to the right in the dark colour. Every entry needs at least one
     * character, and array needs at least 2 rows of 4.
     */
    public void drawCommandMenu(final String[][] array) {
        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < 4; ++j) {
                this.game.graphics.setFont(this.game.smallFont);
                this.game.graphics.setColor(1118481);
                this.game.graphics.drawString(array[i][j].substring(0, 1), 7 + 41 * j + 3, 162 + 19 * i + 1, 0);
                this.game.graphics.drawString(array[i][j].substring(0, 1), 7 + 41 * j + 2, 162 + 19 * i + 2, 0);
                this.game.graphics.drawString(array[i][j].substring(1), 7 + 41 * j + 1 + 9, 162 + 19 * i + 1, 0);
                this.game.graphics.setColor(16711422);
                this.game.graphics.drawString(array[i][j].substring(0, 1), 7 + 41 * j + 2, 162 + 19 * i + 1, 0);
            }
        }
    }
    
    /**
     * Fills candidates with the cities whose id appears in the current city's neighborIds. With b
     * true it takes those not held by the player, otherwise those held by the player. Returns
     * false and leaves candidates unchanged when nothing matches.
     */
    public boolean collectCandidates(final boolean b) {
        int n = 0;
        for (int i = 0; i < this.cities[this.cityIndex - 1].neighborIds.length; ++i) {
            for (int j = 0; j < this.cities.length; ++j) {
                if (this.cities[j].id == this.cities[this.cityIndex - 1].neighborIds[i]) {
                    if (b) {
                        if (this.cities[j].faction != this.playerFaction) {
                            ++n;
                        }
                    }
                    else if (this.cities[j].faction == this.playerFaction) {
                        ++n;
                    }
                }
            }
        }
        // Two passes: the first counts matches to size the array exactly, and the second fills it
        // in the same neighbour order.
        if (n > 0) {
            this.candidates = new byte[n];
            n=0;
            for (int k = 0; k < this.cities[this.cityIndex - 1].neighborIds.length; ++k) {
                for (int l = 0; l < this.cities.length; ++l) {
                    if (this.cities[l].id == this.cities[this.cityIndex - 1].neighborIds[k]) {
                        if (b) {
                            if (this.cities[l].faction != this.playerFaction) {
                                // This branch stores the city's id and the other stores l + 1.
                                // Both name the same city only when each id equals its position
                                // plus one.
                                this.candidates[n] = this.cities[l].id;
                                ++n;
                                break;
                            }
                        }
                        else if (this.cities[l].faction == this.playerFaction) {
                            this.candidates[n] = (byte)(l + 1);
                            ++n;
                            break;
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }
    
    /**
     * mapTexts[37] needs at least 5 characters, and s is inserted after its first three.
     */
    public void drawBanner(final String s) {
        this.game.drawShadowText(new StringBuffer().append(this.game.gameData.mapTexts[37].substring(0, 3)).append(s).append(this.game.gameData.mapTexts[37].substring(3, 5)).toString(), 0, GameScreen.screenHeight - 20, GameScreen.screenWidth - 30, 14, 16, 4);
        this.drawCityMarkers();
        this.game.graphics.setColor(1118481);
        // The selected candidate's name is drawn four times in dark at one-pixel offsets around (x
        // - 9, y - 15) and once in light on top, making an outline. The arrow below bobs one pixel
        // every five frames.
        this.game.graphics.drawString(this.cities[this.candidates[this.selection] - 1].name, this.cities[this.candidates[this.selection] - 1].x - 8, this.cities[this.candidates[this.selection] - 1].y - 15, 0);
        this.game.graphics.drawString(this.cities[this.candidates[this.selection] - 1].name, this.cities[this.candidates[this.selection] - 1].x - 10, this.cities[this.candidates[this.selection] - 1].y - 15, 0);
        this.game.graphics.drawString(this.cities[this.candidates[this.selection] - 1].name, this.cities[this.candidates[this.selection] - 1].x - 9, this.cities[this.candidates[this.selection] - 1].y - 14, 0);
        this.game.graphics.drawString(this.cities[this.candidates[this.selection] - 1].name, this.cities[this.candidates[this.selection] - 1].x - 9, this.cities[this.candidates[this.selection] - 1].y - 16, 0);
        this.game.graphics.setColor(15658734);
        this.game.graphics.drawString(this.cities[this.candidates[this.selection] - 1].name, this.cities[this.candidates[this.selection] - 1].x - 9, this.cities[this.candidates[this.selection] - 1].y - 15, 0);
        this.game.drawImage(this.cities[this.candidates[this.selection] - 1].x + 7 + this.frame / 5 % 2, this.cities[this.candidates[this.selection] - 1].y + 7 + this.frame / 5 % 2, this.game.mainMenu.arrowImage.getWidth(), this.game.mainMenu.arrowImage.getHeight(), 0, 0, this.game.mainMenu.arrowImage);
    }
    
    /**
     * Each city gets a 6 by 6 outline. When it has a faction, the square is first filled with that
     * faction's colour, parsed from the hex text in factions[...][5]. The current city's inner
     * square flashes white for 2 of every 6 frames.
     */
    public void drawCityMarkers() {
        for (int i = 0; i < this.cities.length; ++i) {
            if (this.cities[i].faction != -1) {
                this.game.graphics.setColor(Integer.parseInt(this.factions[this.cities[i].faction][5], 16));
                this.game.graphics.fillRect(this.cities[i].x, this.cities[i].y, 6, 6);
            }
            this.game.graphics.setColor(4473924);
            this.game.graphics.drawRect(this.cities[i].x, this.cities[i].y, 6, 6);
        }
        if (this.frame / 2 % 3 == 0) {
            this.game.graphics.setColor(16777215);
            this.game.graphics.fillRect(this.cities[this.cityIndex - 1].x + 1, this.cities[this.cityIndex - 1].y + 1, 5, 5);
        }
    }
    
    /**
     * Tiles gridImage from (n, n2) with n3 / tileWidth + 1 columns and n4 / tileHeight + 1 rows,
     * so it may spill past the right and bottom of the area. Width 176 with 16-pixel tiles draws
     * 12 columns.
     */
    public void drawTiledBackground(final int n, final int n2, final int n3, final int n4) {
        for (int i = 0; i < n4 / this.game.mainMenu.gridImage.getHeight() + 1; ++i) {
            for (int j = 0; j < n3 / this.game.mainMenu.gridImage.getWidth() + 1; ++j) {
                this.game.drawImage(n + this.game.mainMenu.gridImage.getWidth() * j, n2 + this.game.mainMenu.gridImage.getHeight() * i, this.game.mainMenu.gridImage.getWidth(), this.game.mainMenu.gridImage.getHeight(), 0, 0, this.game.mainMenu.gridImage);
            }
        }
    }
    
    /**
     * Intro for state 8. mainImage is revealed from the centre with width frame * 16, and frame
     * rises twice per call, so the width grows by 32 each call. From frame 6 the intro text shows.
     * Once frame passes 28, the faction choice is drawn: the highlight band at y selection * 69,
     * the chosen faction's cities flashing, and its name and two captions.
     */
    public void playIntro() {
        final int n = GameScreen.screenWidth / 2;
        if (this.frame == 0) {
            this.game.graphics.setColor(0);
            this.game.graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }
        this.game.drawImage(n - this.frame * 8, 0, this.frame * 16, this.game.mainMenu.mainImage.getHeight(), n - this.frame * 8, 0, this.game.mainMenu.mainImage);
        ++this.frame;
        if (this.frame > 5) {
            if (this.frame % 3 == 2) {
                this.game.graphics.setColor(16777215);
            }
            else {
                this.game.graphics.setColor(14606046);
            }
            this.game.graphics.setFont(this.game.smallFont);
            this.drawTextPanel(this.game.gameData.mapTexts[38], true);
        }
        ++this.frame;
        if (this.frame > 28) {
            this.game.drawImage(0, 0, this.game.mainMenu.mainImage.getWidth(), this.game.mainMenu.mainImage.getHeight(), 0, 0, this.game.mainMenu.mainImage);
            this.game.drawImage(0, 0, this.game.mainMenu.flagImage.getWidth(), this.game.mainMenu.flagImage.getHeight(), 0, 0, this.game.mainMenu.flagImage);
            this.game.drawTextBox(null, 0, this.selection * 69, GameScreen.screenWidth, GameScreen.screenHeight / 3);
            // selection 0 shows faction row 1, selection 1 row 0, and selection 2 row 2; the
            // confirm key in state 8 uses the same mapping.
            int n2 = 2;
            if (this.selection == 0) {
                n2 = 1;
            }
            else if (this.selection == 1) {
                n2 = 0;
            }
            for (int i = 0; i < this.cities.length; ++i) {
                // factions[n2][3] holds the faction number as text and is parsed again for every
                // city.
                if (this.cities[i].faction == Byte.parseByte(this.factions[n2][3])) {
                    this.game.graphics.setColor(Integer.parseInt(this.factions[n2][5], 16));
                    this.game.graphics.fillRect(this.cities[i].x, this.cities[i].y, 6, 6);
                    this.game.graphics.setColor(4473924);
                    this.game.graphics.drawRect(this.cities[i].x, this.cities[i].y, 6, 6);
                    if (this.frame / 5 % 3 == 0) {
                        this.game.graphics.setColor(16777215);
                        this.game.graphics.fillRect(this.cities[i].x + 1, this.cities[i].y + 1, 5, 5);
                    }
                }
            }
            this.game.graphics.setColor(16711680);
            this.game.graphics.drawString(new StringBuffer().append(this.game.gameData.mapTexts[29]).append(this.factions[n2][0]).toString(), 60, this.selection * 69 + 12, 0);
            this.game.drawImage(56, this.selection * 69 + 30, this.game.mainMenu.cityImage.getWidth(), this.game.mainMenu.cityImage.getHeight(), 0, 0, this.game.mainMenu.cityImage);
            this.game.graphics.drawString(new StringBuffer().append(this.game.gameData.mapTexts[39]).append(this.factions[n2][1]).toString(), 54 + this.game.mainMenu.cityImage.getWidth() + 6, this.selection * 69 + 32, 0);
            this.game.drawImage(54 + this.game.mainMenu.cityImage.getWidth() + 32, this.selection * 69 + 30, this.game.mainMenu.generalImage.getWidth(), this.game.mainMenu.generalImage.getHeight(), 0, 0, this.game.mainMenu.generalImage);
            this.game.graphics.drawString(new StringBuffer().append(this.game.gameData.mapTexts[39]).append(this.factions[n2][2]).toString(), 54 + this.game.mainMenu.cityImage.getWidth() + 50, this.selection * 69 + 32, 0);
        }
    }
    
    /**
     * With b2 false, makes city b current: frame is reset, and b equal to cities.length + 1 wraps
     * to city 1 and moves turnPhase on. With b2 true it only handles the key count for state 24;
     * onKeyPressed calls it that way after every key.
     */
    public void goToCity(byte b, final boolean b2, final int n) {
        if (!b2) {
            this.frame = 0;
            // With n cities, b = n + 1 means every city has had its turn in this phase.
            if (b == this.cities.length + 1) {
                b = 1;
                switch (this.turnPhase) {
                    case 0: {
                        ++this.turnPhase;
                        break;
                    }
                    case 1: {
                        // Moving from phase 1 to phase 2 adds each city's agriculture to its food.
                        for (int i = 0; i < this.cities.length; ++i) {
                            this.cities[i].food += this.cities[i].agriculture;
                        }
                        ++this.turnPhase;
                        break;
                    }
                    // Moving from phase 2 back to 0 starts a new year and adds each city's
                    // commerce to its gold.
                    case 2: {
                        this.turnPhase = 0;
                        ++this.year;
                        for (int j = 0; j < this.cities.length; ++j) {
                            this.cities[j].gold += this.cities[j].commerce;
                        }
                        break;
                    }
                }
                // turnLabel changes only on a phase change; other moves keep the same label.
                this.turnLabel = this.getSeasonName(this.turnPhase);
            }
            this.cityIndex = b;
            // A player city opens the command menu of the current phase (states 0, 1 and 2 equal
            // turnPhase), with turns taken from the city. Any other city goes to state 14 for its
            // automatic turn.
            if (this.cities[b - 1].faction == this.playerFaction) {
                this.turns = this.cities[b - 1].turns;
                this.loadCityGenerals(b);
                this.state = this.turnPhase;
            }
            else {
                this.state = 14;
            }
        }
        else if (this.state == 24 && n == 52) {
            // Counts presses of key 52 in state 24 in subIndex. The 44th press sets showHelp and
            // restarts the count, and any other press of 52 clears showHelp. Other keys and states
            // change nothing here.
            ++this.subIndex;
            if (this.subIndex == 44) {
                this.subIndex = 0;
                this.showHelp = true;
            }
            else {
                this.showHelp = false;
            }
        }
    }
    
    public void clearRegion(final int n, final int n2, final int n3, final int n4) {}
    
    /**
     * Builds pendingList from the generals stationed in targetCity. Mode 2 takes every one, with
     * or without a faction; other modes take only affiliated ones, and mode 0 also stops at five.
     * Returns false, leaving pendingList as it was, when none match.
     */
    public boolean collectGenerals(final byte b) {
        this.listCount = 0;
        for (int i = 0; i < this.generals.length; ++i) {
            if (this.generals[i].cityId == this.targetCity) {
                if (b != 2 && this.generals[i].faction != -1) {
                    ++this.listCount;
                }
                else if (b == 2) {
                    ++this.listCount;
                }
            }
        }
        // The count is capped to match the early stop in the fill loop, so the array has no empty
        // tail.
        if (b == 0 && this.listCount > 5) {
            this.listCount = 5;
        }
        if (this.listCount > 0) {
            this.pendingList = new byte[this.listCount];
            int n=0;
            for (int j = 0; j < this.generals.length; ++j) {
                if (this.generals[j].cityId == this.targetCity) {
                    if (b != 2 && this.generals[j].faction != -1) {
                        this.pendingList[n] = this.generals[j].id;
                        ++n;
                        if (b == 0 && n == 5) {
                            break;
                        }
                    }
                    else if (b == 2) {
                        this.pendingList[n] = this.generals[j].id;
                        ++n;
                    }
                }
            }
            return true;
        }
        return false;
    }
    
    /**
     * Gives each general in pendingList 0 to 3 hundred soldiers through trainGenerals, then
     * returns the list itself.
     */
    public byte[] prepareAndGetList() {
        this.trainGenerals(this.pendingList, 0, 3);
        return this.pendingList;
    }
    
    /**
     * Only generals below 800 soldiers gain. The gain is randomInt(n, n2) hundreds, and the total
     * is capped at 1000. A general at 700 rolling 5 reaches 1200 and is cut to 1000; one at 800
     * gains nothing.
     */
    public void trainGenerals(final byte[] array, final int n, final int n2) {
        for (int i = 0; i < array.length; ++i) {
            if (this.generals[array[i]].unit.soldiers < 800) {
                this.generals[array[i]].unit.soldiers += this.game.randomInt(n, n2) * 100;
                if (this.generals[array[i]].unit.soldiers > 1000) {
                    this.generals[array[i]].unit.soldiers = 1000;
                }
            }
        }
    }
    
    /**
     * Returns the field itself, so a caller's changes to the array show up here.
     */
    public byte[] getCurrentList() {
        return this.currentList;
    }
    
    /**
     * Sums the soldiers of affiliated generals in city b. The first matching branch wins, so 0
     * gives armyRanks[0], 1 to 2099 gives [1], 2100 to 5099 gives [2], and 5100 and up gives [3].
     */
    public String getArmyRank(final byte b) {
        int n = 0;
        String s = "";
        for (int i = 0; i < this.generals.length; ++i) {
            if (this.generals[i].cityId == b && this.generals[i].faction != -1) {
                n += this.generals[i].unit.soldiers;
            }
        }
        // A negative total matches no branch and returns the empty string.
        if (n == 0) {
            s = this.game.gameData.armyRanks[0];
        }
        else if (n > 0 && n < 2100) {
            s = this.game.gameData.armyRanks[1];
        }
        else if (n > 2000 && n < 5100) {
            s = this.game.gameData.armyRanks[2];
        }
        else if (n > 5000) {
            s = this.game.gameData.armyRanks[3];
        }
        return s;
    }
    
    /**
     * Rebuilds availableCount, totalSoldiers and cityGenerals from the affiliated generals in city b,
     * plus a fresh all-false selected array. Any ticks made in the list are lost.
     */
    public void loadCityGenerals(final byte b) {
        this.availableCount = 0;
        this.totalSoldiers = 0;
        for (int i = 0; i < this.generals.length; ++i) {
            if (this.generals[i].cityId == b && this.generals[i].faction != -1) {
                ++this.availableCount;
                this.totalSoldiers+=this.generals[i].unit.soldiers;
            }
        }
        // The second pass fills the array in generals order, with ids rather than positions.
        this.cityGenerals = new byte[this.availableCount];
        this.selected = new boolean[this.cityGenerals.length];
        int j=0;
        for (int k = 0; k < this.generals.length; ++k) {
            if (this.generals[k].cityId == b && this.generals[k].faction != -1) {
                this.cityGenerals[j] = this.generals[k].id;
                ++j;
            }
        }
    }
    
    /**
     * True while city b holds five or fewer affiliated generals; a sixth makes it false. The
     * answer is passed to BattleScreen when the player confirms an army.
     */
    public boolean hasRoom(final byte b) {
    	int count=0;
        for (int i = 0; i < this.generals.length; ++i) {
            if (this.generals[i].cityId == b && this.generals[i].faction != -1) {
                ++count;
            }
        }
        
        if(count > 5)
        {
        	return false;
        }
        
        return true;
    }
    
    /**
     * Phases 0 to 2 map to seasonNames[0..2]; anything else gives an empty label.
     */
    public String getSeasonName(final int n) {
        String s = "";
        switch (n) {
            case 0: {
                s = this.game.gameData.seasonNames[0];
                break;
            }
            case 1: {
                s = this.game.gameData.seasonNames[1];
                break;
            }
            case 2: {
                s = this.game.gameData.seasonNames[2];
                break;
            }
        }
        return s;
    }
    
    /**
     * Clears both warning notices; showTextMsg and showAlert are left alone.
     */
    public void clearFlags() {
        this.showGoldMsg = false;
        this.showRefusedMsg = false;
    }
    
    /**
     * Prepares the screen. It drops the battle screen reference, loads the tables unless
     * reloadFlag asks to skip once, restarts frame and refreshes turnLabel.
     */
    public void load() {
        if (this.game.battleScreen != null) {
            this.game.battleScreen = null;
        }
        if (!this.reloadFlag) {
            this.loadResources();
        }
        else {
            this.reloadFlag = false;
        }
        this.frame = 0;
        this.turnLabel = this.getSeasonName(this.turnPhase);
    }
    
    /**
     * Clears the shared image cache and turnLabel; load sets turnLabel again.
     */
    public void unload() {
        if (this. game != null) {
            this. game.clearImageCache();
        }
        this.turnLabel = null;
    }
    
    /**
     * Handles one key for the current state. After the switch it always calls goToCity(cityIndex,
     * true, n) for the state 24 key count, except when state 38 returns early after leaving for
     * the main menu. States that take no keys, such as the dialog result states, reach only that
     * call.
     */
    public void onKeyPressed(final int n) {
        switch (this.state) {
            case 0:
            case 1:
            case 2: {
                // Any key closes the short gold and refusal notices.
                this.clearFlags();
                switch (n) {
                    // Either key opens the system menu (state 35) with its cursor on the first
                    // entry.
                    case -21:
                    case 56: {
                        this.selection = 0;
                        this.frame = 0;
                        this.state = 35;
                        break;
                    }
                    // Key 49 runs a different command per phase. Phase 0 opens state 9 (100 gold
                    // for agriculture) only with more than 99 gold, so gold cannot go negative.
                    // Phase 1 opens state 31 to pick a general who gains soldiers, if the city has
                    // any. Phase 2 opens state 21 (150 gold for faction power) only with more than
                    // 149 gold.
                    case 49: {
                        switch (this.state) {
                            case 0: {
                                if (this.cities[this.cityIndex - 1].gold > 99) {
                                    this.selection = 0;
                                    this.frame = 0;
                                    this.state = 9;
                                }
                                else {
                                    this.showGoldMsg = true;
                                    this.state = this.turnPhase;
                                }
                                break;
                            }
                            case 1: {
                                if (this.availableCount > 0) {
                                    this.maxIndex = (byte)(this.game.gameData.chooseButtons.length - 1);
                                    this.selection = 0;
                                    this.visibleCount = 1;
                                    this.subIndex = 0;
                                    this.frame = 0;
                                    this.state = 31;
                                }
                                else {
                                    this.showRefusedMsg = true;
                                    this.state = this.turnPhase;
                                }
                                break;
                            }
                            case 2: {
                                if (this.cities[this.cityIndex - 1].gold > 149) {
                                    this.selection = 0;
                                    this.frame = 0;
                                    this.state = 21;
                                }
                                else {
                                    this.showGoldMsg = true;
                                    this.state = this.turnPhase;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    // Phase 0 opens state 11 (200 gold for commerce) with more than 199 gold.
                    // Phase 1 opens state 15 to pick a neighbour not held by the player as the
                    // army's target; it needs generals and such a neighbour. Phase 2 opens state
                    // 27 to pick such a neighbour to persuade from; it needs more than 499 gold,
                    // and without a neighbour it also shows the gold notice.
                    case 50: {
                        switch (this.state) {
                            case 0: {
                                if (this.cities[this.cityIndex - 1].gold > 199) {
                                    this.selection = 0;
                                    this.frame = 0;
                                    this.state = 11;
                                }
                                else {
                                    this.showGoldMsg = true;
                                    this.state = this.turnPhase;
                                }
                                break;
                            }
                            case 1: {
                                if (this.availableCount > 0) {
                                    if (this.collectCandidates(true)) {
                                        this.selection = 0;
                                        this.frame = 0;
                                        this.state = 15;
                                    }
                                    else {
                                        this.showRefusedMsg = true;
                                        this.state = this.turnPhase;
                                    }
                                }
                                else {
                                    this.showRefusedMsg = true;
                                    this.state = this.turnPhase;
                                }
                                break;
                            }
                            case 2: {
                                if (this.cities[this.cityIndex - 1].gold > 499) {
                                    if (this.collectCandidates(true)) {
                                        this.selection = 0;
                                        this.frame = 0;
                                        this.state = 27;
                                    }
                                    else {
                                        this.showGoldMsg = true;
                                        this.state = this.turnPhase;
                                    }
                                }
                                else {
                                    this.showGoldMsg = true;
                                    this.state = this.turnPhase;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    // Phase 0 opens the gold and food exchange. Phases 1 and 2 pick a player-held
                    // neighbour to move generals and gold to, showing the gold notice when there
                    // is none.
                    case 51: {
                        switch (this.state) {
                            case 0: {
                                this.selection = 0;
                                this.direction = 2;
                                // Working copies: exchangeGoldFood changes only these, not the
                                // city's gold and food.
                                this.gold = this.cities[this.cityIndex - 1].gold;
                                this.food = this.cities[this.cityIndex - 1].food;
                                this.state = 13;
                                break;
                            }
                            case 1:
                            case 2: {
                                this.selection = 0;
                                if (this.collectCandidates(false)) {
                                    this.state = 32;
                                }
                                else {
                                    this.showGoldMsg = true;
                                    this.state = this.turnPhase;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    // Same commands as keys 49 to 51, in a different order per phase: phase 0
                    // moves to a neighbour, phase 1 exchanges, and phase 2 picks a general for
                    // soldiers.
                    case 52: {
                        switch (this.state) {
                            case 0: {
                                this.selection = 0;
                                if (this.collectCandidates(false)) {
                                    this.state = 32;
                                    break;
                                }
                                this.showGoldMsg = true;                             
                                this.state = this.turnPhase;
                                break;
                            }
                            case 1: {
                                this.selection = 0;
                                this.direction = 2;
                                this.gold = this.cities[this.cityIndex - 1].gold;
                                this.food = this.cities[this.cityIndex - 1].food;
                                this.state = 13;
                                break;
                            }
                            case 2: {
                                if (this.availableCount > 0) {
                                    this.maxIndex = (byte)(this.game.gameData.chooseButtons.length - 1);
                                    this.selection = 0;
                                    this.visibleCount = 1;
                                    this.subIndex = 0;
                                    this.frame = 0;
                                    this.state = 31;
                                }
                                else {
                                    this.showRefusedMsg = true;
                                    this.state = this.turnPhase;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    // Ends the city's turn; render sees turns at 0 and moves to the next city on
                    // the next frame.
                    case 53: {
                        this.turns = 0;
                        this.state = this.turnPhase;
                        break;
                    }
                    // Browses every city: candidates gets all city ids in order, and no turn is
                    // spent.
                    case 54: {
                        this.frame = 0;
                        this.candidates = new byte[this.cities.length];
                        for (int i = 0; i < this.candidates.length; ++i) {
                            this.candidates[i] = this.cities[i].id;
                        }
                        this.state = 24;
                        break;
                    }
                    // Runs an event on the current city with -3 as the roll's lower end; the turn
                    // is spent when the state 23 notice ends in render.
                    case 55: {
                        this.frame = 0;
                        this.message = this.performEvent(this.cityIndex, (byte)(-3));
                        this.showAlert = true;
                        this.state = 23;
                        break;
                    }
                }
                break;
            }
            case 4:
            case 25:
            case 26:
            case 28:
            case 31:
            case 33: {
                switch (n) {
                    // Back key: state 4 returns to its target picker (15), 33 to 32, 25 and 26 to
                    // the browse map, and 28 and 31 to the phase menu.
                    case -22: {
                        this.selection = 0;
                        this.subIndex = 0;
                        if (this.state == 4) {
                            this.state = 15;
                            break;
                        }
                        if (this.state == 33) {
                            this.state = 32;
                            break;
                        }
                        if (this.state == 25 || this.state == 26) {
                            this.state = 24;
                            break;
                        }
                        if (this.state == 28 || this.state == 31) {
                            this.state = this.turnPhase;
                            break;
                        }
                        break;
                    }
                    // Confirm acts on the bottom button under subIndex: 0 works on the selected
                    // row, 1 completes the list, and 2 goes back.
                    case -21:
                    case -20:
                    case 53: {
                        switch (this.subIndex) {
                            case 0: {
                                switch (this.state) {
                                    case 33:
                                    case 4: {
                                        // A ticked row can always be unticked; a new tick is
                                        // allowed only while fewer than five rows are ticked.
                                        if (this.selected[this.selection]) {
                                            this.selected[this.selection] = false;
                                            break;
                                        }
                                        int groupCount = 0;
                                        for (int j = 0; j < this.selected.length; ++j) {
                                            if (this.selected[j]) {
                                                ++groupCount;
                                            }
                                        }
                                        if (groupCount < 5) {
                                            this.selected[this.selection] = true;
                                            break;
                                        }
                                        break;
                                    }
                                    case 25: {
                                        this.subIndex = 0;
                                        this.state = 26;
                                        break;
                                    }
                                    case 26: {
                                        this.selection = 0;
                                        this.visibleCount = 1;
                                        this.subIndex = 0;
                                        this.state = 25;
                                        break;
                                    }
                                    case 28: {
                                        this.subIndex = this.selection;
                                        this.selection = 0;
                                        this.frame = 0;
                                        this.state = 29;
                                        break;
                                    }
                                    case 31: {
                                        this.selectedGeneral = this.cityGenerals[this.selection];
                                        this.selection = 0;
                                        this.frame = 0;
                                        this.state = 16;
                                        break;
                                    }
                                }
                                break;
                            }
                            case 1: {
                                this.frame = 0;
                                this.selection = 0;
                                this.subIndex = 0;
                                switch (this.state) {
                                    case 4: {
                                        // currentList takes the ticked ids in list order, and the
                                        // army screen opens in state 5. With nothing ticked, the
                                        // state stays 4.
                                        int selected = 0;
                                        this.selectedCount = 0;
                                        for (int k = 0; k < this.cityGenerals.length; ++k) {
                                            if (this.selected[k]) {
                                                selected = 1;
                                                ++this.selectedCount;
                                            }
                                        }
                                        if (selected != 0) {
                                            this.currentList = new byte[this.selectedCount];
                                            int n2 = 0;
                                            for (int l = 0; l < this.cityGenerals.length; ++l) {
                                                if (this.selected[l]) {
                                                    this.currentList[n2] = this.cityGenerals[l];
                                                    ++n2;
                                                }
                                            }
                                            this.state = 5;
                                            break;
                                        }
                                        break;
                                    }
                                    case 25:
                                    case 26: {
                                        this.state = 24;
                                        break;
                                    }
                                    case 28:
                                    case 31: {
                                        this.state = this.turnPhase;
                                        break;
                                    }
                                    // Each ticked general moves to targetCity at once, then the
                                    // gold transfer opens with transferAmount at 0.
                                    case 33: {
                                        for (int n3 = 0; n3 < this.cityGenerals.length; ++n3) {
                                            if (this.selected[n3]) {
                                               this.generals[this.cityGenerals[n3]].cityId = this.targetCity;
                                            }
                                        }
                                        this.transferAmount = 0;
                                        this.state = 34;
                                        break;
                                    }
                                }
                                break;
                            }
                            // Third button: back to the target picker. Only states 4 and 33 have
                            // one here.
                            case 2: {
                                this.selection = 0;
                                this.subIndex = 0;
                                if (this.state == 4) {
                                    this.state = 15;
                                    break;
                                }
                                if (this.state == 33) {
                                    this.state = 32;
                                    break;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    // Cursor down. Lists built from pendingList and lists built from cityGenerals
                    // (states 4, 31 and 33) keep separate bounds. visibleCount follows down to the
                    // fourth row on screen, and selection stops at the last entry instead of
                    // wrapping.
                    case -6:
                    case 56: {
                        if (this.state != 4 && this.state != 31 && this.state != 33) {
                            if (this.pendingList != null && this.visibleCount < this.pendingList.length && this.visibleCount < 4) {
                                ++this.visibleCount;
                            }
                            if (this.pendingList != null && this.selection != this.pendingList.length - 1) {
                                ++this.selection;
                                break;
                            }
                            break;
                        }
                        else
                        {
                            if(this.visibleCount<this.cityGenerals.length && this.visibleCount < 4){
                                    visibleCount++;
                                   
                            }
                                        
                            if(this.selection == cityGenerals.length - 1){
                             break;
                            }
                                        
                          	selection++;
                        }
                        break;
                    }
                    // The bottom buttons wrap between 0 and maxIndex.
                    case -5:
                    case 54: {
                        if (this.subIndex == this.maxIndex) {
                            this.subIndex = 0;
                            break;
                        }
                        ++this.subIndex;
                        break;
                    }
                    case -2:
                    case 52: {
                        if (this.subIndex == 0) {
                            this.subIndex = this.maxIndex;
                            break;
                        }
                        --this.subIndex;
                        break;
                    }
                    case -1:
                    case 50: {
                        // visibleCount moves back only while selection is below 4, so the arrow
                        // stays on the bottom row while a scrolled list scrolls back.
                        if (this.visibleCount > 1 && this.selection<4) {
                            this.visibleCount--;
                        }
                        if (this.selection == 0) {
                            if (this.state != 4 && this.state != 31 && this.state != 33 && this.pendingList != null) {}
                            break;
                        }
                        --this.selection;
                        break;
                    }
                }
                
                break;
            }
            // Army screen: state 5 picks a general, and state 6 adjusts that general's soldiers.
            case 5:
            case 6: {
                switch (n) {
                    case -22: {
                        this.selection = 0;
                        this.visibleCount = 1;
                        this.subIndex = 0;
                        this.state = 4;
                        break;
                    }
                    // Button 0 toggles between picking (5) and adjusting (6). Button 1 builds the
                    // BattleScreen for targetCity and asks for confirmation in state 7. Button 2
                    // returns to the tick list.
                    case -21:
                    case -20:
                    case 53: {
                        switch (this.subIndex) {
                            case 0: {
                                this.frame = 0;
                                if (this.state == 5) {
                                    this.state = 6;
                                    break;
                                }
                                this.state = 5;
                                break;
                            }
                            case 1: {
                                this.subIndex = 0;
                                this.game.battleScreen = new BattleScreen(this.game, this.hasRoom(this.targetCity), false, true);
                                this.state = 7;
                                break;
                            }
                            case 2: {
                                this.selection = 0;
                                this.visibleCount = 1;
                                this.subIndex = 0;
                                this.state = 4;
                                break;
                            }
                        }
                        break;
                    }
                    case -6:
                    case 56: {
                        // In state 5 the cursor wraps over the selectedCount rows.
                        if (this.state == 5) {
                            if (this.selection == this.selectedCount - 1) {
                                this.selection = 0;
                                break;
                            }
                            ++this.selection;
                            break;
                        }
                        else {
                            // dismiss 100 soldiers and refund their cost
                            int soldiers = generals[currentList[selection]].unit.soldiers;
                            byte goldCost = generals[currentList[selection]].unit.goldCost;
                            byte foodCost = generals[currentList[selection]].unit.foodCost;
                            // soldiers > 100 keeps at least 100 in the unit: 300 drops to 200, and
                            // the city gets goldCost and foodCost back.
                            if (soldiers > 100) {
                                soldiers -= 100;
                                generals[currentList[selection]].unit.soldiers = soldiers;
                                cities[cityIndex - 1].gold += goldCost;
                                cities[cityIndex - 1].food += foodCost;
                            }
                            break;
                        }
                    }
                    case -5:
                    case 54: {
                        if (this.subIndex == 2) {
                            this.subIndex = 0;
                            break;
                        }
                        ++this.subIndex;
                        break;
                    }
                    case -2:
                    case 52: {
                        if (this.subIndex == 0) {
                            this.subIndex = 2;
                            break;
                        }
                        --this.subIndex;
                        break;
                    }
                    case -1:
                    case 50: {
                        if (this.state == 5) {
                            if (this.selection == 0) {
                                this.selection = (byte)(this.selectedCount - 1);
                                break;
                            }
                            --this.selection;
                            break;
                        }
                        else {
                            // recruit 100 soldiers if the city can pay for them
                            int soldiers2 = generals[currentList[selection]].unit.soldiers;
                            byte goldCost2 = generals[currentList[selection]].unit.goldCost;
                            byte foodCost2 = generals[currentList[selection]].unit.foodCost;
                            // The unit may grow only while below 1000 and while the city holds the
                            // full cost in gold and food. With counts in steps of 100, 900 can
                            // reach 1000 but no more.
                            if (soldiers2 < 1000 && cities[cityIndex - 1].gold >= goldCost2 && cities[cityIndex - 1].food >= foodCost2) {
                                soldiers2+=100;
                                generals[currentList[selection]].unit.soldiers = soldiers2;
                                cities[cityIndex - 1].gold -= goldCost2;
                                cities[cityIndex - 1].food -= foodCost2;
                            }
                            break;
                        }
                    }
                }
                break;
            }
            // Confirm box: option 0 spends a turn and starts the BattleScreen built in state 5 or
            // 6, and option 1 goes back to state 5.
            case 7: {
                switch (n) {
                    case -21:
                    case -20:
                    case 53: {
                        switch (this.subIndex) {
                            case 0: {
                                this.frame = 0;
                                this.selection = 0;
                                this.subIndex = 0;
                                --this.turns;
                                this.game.screenManager.start(null, this.game.battleScreen, true);
                                break;
                            }
                            case 1: {
                                this.selection = 0;
                                this.subIndex = 0;
                                this.state = 5;
                                break;
                            }
                        }
                        break;
                    }
                    case -6:
                    case 56: {
                        if (this.subIndex == 1) {
                            this.subIndex = 0;
                            break;
                        }
                        ++this.subIndex;
                        break;
                    }
                    case -1:
                    case 50: {
                        if (this.subIndex == 0) {
                            this.subIndex = 1;
                            break;
                        }
                        --this.subIndex;
                        break;
                    }
                }
                break;
            }
            case 8: {
                // Keys count only once the faction choice is on screen, after frame 28.
                if (this.frame > 28) {
                    switch (n) {
                        case -21:
                        case -20:
                        case 53: {
                            // Maps the highlighted row to a faction row as playIntro does, takes
                            // its faction number, and starts the first round at city 1.
                            int n4 = 2;
                            if (this.selection == 0) {
                                n4 = 1;
                            }
                            else if (this.selection == 1) {
                                n4 = 0;
                            }
                            this.playerFaction = Byte.parseByte(this.factions[n4][3]);
                            this.frame = 0;
                            this.selection = 0;
                            this.goToCity(++this.cityIndex, false, 0);
                            break;
                        }
                        case -6:
                        case 56: {
                            // The cursor cycles over the three rows 0 to 2.
                            if (this.selection > 1) {
                                this.selection = 0;
                                break;
                            }
                            ++this.selection;
                            break;
                        }
                        case -1:
                        case 50: {
                            if (this.selection < 1) {
                                this.selection = 2;
                                break;
                            }
                            --this.selection;
                            break;
                        }
                    }
                }
                break;
            }
            // Two-button dialogs: selection 0 confirms the command, and 1 cancels to the phase
            // menu without spending a turn.
            case 9:
            case 11:
            case 13:
            case 16:
            case 21:
            case 29: {
                switch (n) {
                    case -21:
                    case -20:
                    case 53: {
                        switch (this.selection) {
                            case 0: {
                                this.selection = 0;
                                // frame 7 skips the opening animation so the result line shows on
                                // the full panel. Every confirmed command spends one turn.
                                this.frame = 7;
                                --this.turns;
                                if (this.state == 9) {
                                    // bonus is (10 + randomInt(0, 10)) * 4, so a roll of 5 gives
                                    // 60 agriculture for 100 gold. The commerce branch below uses
                                    // the same formula.
                                    this.bonus = (10 + this.game.randomInt(0, 10)) * 4;
                                    this.cities[this.cityIndex - 1].gold -= 100;
                                    this.cities[this.cityIndex - 1].agriculture += this.bonus;
                                    this.state = 10;
                                    break;
                                }
                                if (this.state == 11) {
                                    this.bonus = (10 + this.game.randomInt(0, 10)) * 4;
                                    this.cities[this.cityIndex - 1].gold -= 200;
                                    this.cities[this.cityIndex - 1].commerce += this.bonus;
                                    this.state = 12;
                                    break;
                                }
                                if (this.state == 13) {
                                    // Only here do the exchange's working values replace the
                                    // city's gold and food.
                                    this.cities[this.cityIndex - 1].gold = this.gold;
                                    this.cities[this.cityIndex - 1].food = this.food;
                                    this.state = this.turnPhase;
                                    break;
                                }
                                if (this.state == 16) {
                                    // A roll of 7 gives 700, but a general at 600 gets only 400,
                                    // so the unit reaches exactly 1000.
                                    this.bonus = this.game.randomInt(0, 9) * 100;
                                    if (this.generals[this.selectedGeneral].unit.soldiers + this.bonus > 1000) {
                                        this.bonus = 1000 - this.generals[this.selectedGeneral].unit.soldiers;
                                    }
                                    this.generals[this.selectedGeneral].unit.soldiers += this.bonus;
                                    this.state = 17;
                                    break;
                                }
                                if (this.state == 21) {
                                    // The 150 gold is taken in every case. Power rises only while
                                    // it is below 95; otherwise bonus shows 0.
                                    this.cities[this.cityIndex - 1].gold -= 150;
                                    this.bonus = this.game.randomInt(1, 5);
                                    if (this.factionPower[this.playerFaction] < 95) {
                                        this.factionPower[this.playerFaction] += this.bonus;
                                    }
                                    else {
                                        this.bonus = 0;
                                    }
                                    this.state = 22;
                                    break;
                                }
                                if (this.state == 29) {
                                    // The 500 gold is taken before the roll. A general with no
                                    // faction joins when randomInt(0, 1) is 0; one with a faction
                                    // joins when randomInt(0, 100 - power) is 0, so at power 80
                                    // the roll runs 0 to 20. A general who joins moves into the
                                    // current city.
                                    this.cities[this.cityIndex - 1].gold -= 500;
                                    boolean b = false;
                                    if (this.generals[this.pendingList[this.subIndex]].faction == -1) {
                                        if (this.game.randomInt(0, 1) == 0) {
                                            b = true;
                                        }
                                    }
                                    else if (this.game.randomInt(0, 100 - this.factionPower[this.playerFaction]) == 0) {
                                        b = true;
                                    }
                                    if (b) {
                                        this.generals[this.pendingList[this.subIndex]].faction = this.playerFaction;
                                        this.generals[this.pendingList[this.subIndex]].cityId = this.cities[this.cityIndex - 1].id;
                                        this.loadCityGenerals(this.cityIndex);
                                        this.message = new StringBuffer().append(this.generals[this.pendingList[this.subIndex]].name).append(this.game.gameData.persuadeResults[0]).toString();
                                    }
                                    else {
                                        this.message = new StringBuffer().append(this.generals[this.pendingList[this.subIndex]].name).append(this.game.gameData.persuadeResults[1]).toString();
                                    }
                                    this.state = 30;
                                    break;
                                }
                                break;
                            }
                            case 1: {
                                this.selection = 0;
                                this.frame = 0;
                                this.state = this.turnPhase;
                                break;
                            }
                        }
                        break;
                    }
                    // In the exchange, these keys and -1/50 below set a direction that
                    // exchangeGoldFood applies every frame until release: 0 turns gold into food,
                    // and 1 turns food back into gold.
                    case -6:
                    case 56: {
                        if (this.state == 13) {
                            this.direction = 0;
                            break;
                        }
                        break;
                    }
                    // Left and right toggle selection between the two buttons.
                    case -5:
                    case 54: {
                        if (this.selection == 1) {
                            this.selection = 0;
                            break;
                        }
                        ++this.selection;
                        break;
                    }
                    case -2:
                    case 52: {
                        if (this.selection == 0) {
                            this.selection = 1;
                            break;
                        }
                        --this.selection;
                        break;
                    }
                    case -1:
                    case 50: {
                        if (this.state == 13) {
                            this.direction = 1;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 15:
            case 24:
            case 27:
            case 32: {
                switch (n) {
                    // Back cancels to the phase menu, and no turn is spent.
                    case -22: {
                        this.frame = 0;
                        this.state = this.turnPhase;
                        break;
                    }
                    case -21:
                    case -20:
                    case 53: {
                        // The highlighted candidate becomes targetCity, and each state then takes
                        // its next step.
                        this.targetCity = this.candidates[this.selection];
                        this.selection = 0;
                        this.visibleCount = 1;
                        this.subIndex = 0;
                        this.frame = 0;
                        if (this.state == 15) {
                            // If the target has affiliated generals (up to five in pendingList),
                            // the player ticks an army in state 4. With none, the city is taken at
                            // once for one turn and the notice shows, after which render returns
                            // to the phase menu.
                            if (this.collectGenerals((byte)0)) {
                                this.loadCityGenerals(this.cityIndex);
                                this.maxIndex = (byte)(this.game.gameData.tickButtons.length - 1);
                                this.state = 4;
                            }
                            else {
                                --this.turns;
                                this.message = new StringBuffer().append(this.game.gameData.mapTexts[40]).append(this.cities[this.targetCity - 1].name).toString();
                                this.cities[this.targetCity - 1].faction = this.playerFaction;
                                this.showTextMsg = true;
                                this.state = 15;
                            }
                        }
                        else if (this.state == 24) {
                            // Browsing: the army rank is fixed now, and pendingList becomes null
                            // for a city with no generals, so the list draws empty.
                            this.statusText = this.getArmyRank(this.targetCity);
                            if (!this.collectGenerals((byte)2)) {
                                this.pendingList = null;
                            }
                            this.maxIndex = (byte)(this.game.gameData.browseButtons.length - 1);
                            this.state = 25;
                        }
                        else if (this.state == 27) {
                            // Persuasion needs a general stationed there, with or without a
                            // faction; otherwise a notice names the city.
                            if (this.collectGenerals((byte)2)) {
                                this.maxIndex = (byte)(this.game.gameData.chooseButtons.length - 1);
                                this.state = 28;
                            }
                            else {
                                this.message = new StringBuffer().append(this.cities[this.targetCity - 1].name).append(this.game.gameData.persuadeResults[2]).toString();
                                this.showTextMsg = true;
                                this.state = 27;
                            }
                        }
                        else if (this.state == 32) {
                            // The move spends a turn; with no generals to move, it goes straight
                            // to the gold transfer.
                            this.loadCityGenerals(this.cityIndex);
                            --this.turns;
                        
                            if (this.availableCount > 0) {
                                this.maxIndex = (byte)(this.game.gameData.tickButtons.length - 1);
                                this.state = 33;
                            }
                            else {
                                this.transferAmount = 0;
                                this.state = 34;
                            }
                        }
                        break;
                    }
                    case -6:
                    case -5:
                    case 54:
                    case 56: {
                        // All four keys cycle through candidates, wrapping at both ends.
                        if (this.selection == this.candidates.length - 1) {
                            this.selection = 0;
                            break;
                        }
                        ++this.selection;
                        break;
                    }
                    case -2:
                    case -1:
                    case 50:
                    case 52: {
                        if (this.selection == 0) {
                            this.selection = (byte)(this.candidates.length - 1);
                            break;
                        }
                        --this.selection;
                        break;
                    }
                }
                break;
            }
            case 34: {
                switch (n) {
                    case -21:
                    case -20:
                    case 53: {
                        // Confirm ends the transfer; the gold has already moved frame by frame.
                        this.frame = 0;
                        this.state = this.turnPhase;
                        break;
                    }
                    case -6:
                    case 56: {
                        this.direction2 = 1;
                        break;
                    }
                    case -1:
                    case 50: {
                        this.direction2 = 0;
                        break;
                    }
                }
                break;
            }
            case 35: {
                switch (n) {
                    case -21:
                    case -20:
                    case 53: {
                        // Entry 0 resumes, entry 1 saves and shows the progress bar in state 36,
                        // and entry 2 leaves for the main menu.
                        switch (this.selection) {
                            case 0: {
                                this.frame = 0;
                                this.selection = 0;
                                this.state = this.turnPhase;
                                break;
                            }
                            case 1: {
                                this.frame = 0;
                                this.selection = 0;
                                this.saveGame();
                                this.state = 36;
                                break;
                            }
                            case 2: {
                                this.game.screenManager.start(this, this.game.mainMenu, true);
                                break;
                            }
                        }
                        break;
                    }
                    case -6:
                    case 56: {
                        if (this.selection == this.game.gameData.systemMenu.length - 1) {
                            this.selection = 0;
                            break;
                        }
                        ++this.selection;
                        break;
                    }
                    case -1:
                    case 50: {
                        if (this.selection == 0) {
                            this.selection = (byte)(this.game.gameData.systemMenu.length - 1);
                            break;
                        }
                        --this.selection;
                        break;
                    }
                }
                break;
            }
            case 37: {
                // Any key resolves the siege, and n5 becomes 1 if a player general stands in
                // targetCity. With none, the besieging generals in pendingList move in, the city
                // takes the besieging city's faction, and render shows the capture. Otherwise
                // startDefence runs a battle there.
                int n5 = 0;
                for (int n6 = 0; n6 < this.generals.length; ++n6) {
                    if (this.generals[n6].cityId == this.targetCity && this.generals[n6].faction == this.playerFaction) {
                        ++n5;
                       break;
                    }
                }
                if (n5 == 0) {
                    for (int n7 = 0; n7 < this.pendingList.length; ++n7) {
                        this.generals[this.pendingList[n7]].cityId = this.targetCity;
                    }
                    this.cities[this.targetCity - 1].faction = this.cities[this.cityIndex - 1].faction;
                    this.frame = 0;
                    this.battleDone = true;
                    this.state = 37;
                }
                else {
                    this.startDefence(this.targetCity);
                }
                break;
            }
            case 38: {
                // Keys are ignored for the first five frames, so the final screen is not skipped
                // at once.
                if (this.frame > 5) {
                    this.game.screenManager.start(this, this.game.mainMenu, true);
                    return;
                }
                break;
            }
        }
        // Runs after every handled key; with b2 true, goToCity only updates the state 24 key
        // count.
        goToCity(cityIndex, true, n);
    }
    
    /**
     * Releasing any key stops a held exchange in state 13 or a held transfer in state 34.
     */
    public void onKeyReleased(final int n) {
        if (this.state == 13) {
            this.direction = 2;
        }
        if (this.state == 34) {
            this.direction2 = 2;
        }
    }
}
