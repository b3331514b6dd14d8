/*
 * Drives whole battles through key presses and checks the resulting BattleScreen and map. attack
 * builds a new game in phase 1, sends one or two generals from city 1 against city 11, and waits
 * for the player's turn. Most tests start from it and then steer the battle with keys, moved units
 * or set rolls. The map is kept in the static field map, so later steps and BattleRulesTest can
 * read its generals and cities. City ids are one-based while the cities array is zero-based, so
 * city 11 is cities[10].
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/** The battle, reached from the player's attack on city 11 and from an AI siege of city 2. */
public class BattleTest {
    static GameScreen2 map;

    /** Phase 1, city 1: attack city 11 with the first one or two generals and confirm. */
    static BattleScreen attack(int generals) {
        map = Phone.newGameInPhase(1);
        // K2 opens the attack, the first SELECT picks city 11 and the second ticks the first
        // general; DOWN, SELECT adds the second general.
        Phone.press(Phone.K2, Phone.SELECT, Phone.SELECT);
        if (generals == 2) {
            Phone.press(Phone.DOWN, Phone.SELECT);
        }
        Phone.press(Phone.RIGHT, Phone.SELECT, Phone.RIGHT, Phone.SELECT);
        assertEquals(7, map.state);
        // The battle object is taken before the confirming SELECT so the wait can compare the
        // current screen with it.
        BattleScreen battle = Phone.game.battleScreen;
        Phone.press(Phone.SELECT);
        Phone.waitUntil("the battle", () -> Phone.game.currentScreen == battle);
        waitForPlayersTurn(battle);
        return battle;
    }

    static void waitForPlayersTurn(BattleScreen battle) {
        // State 1 with playerTurn set is the player's turn on the battle map; the enemy's turn
        // leaves playerTurn false.
        Phone.waitUntil("the player's turn", () -> battle.state == 1 && battle.playerTurn);
    }

    /** Moves the first unit next to the first enemy, on its right, and attacks in a formation. */
    static void attackFromTheLeft(BattleScreen battle, int formationKeys) {
        // Puts enemy 0 one tile, 24 pixels, right of player unit 0 on the same row, so holding
        // RIGHT walks into it.
        battle.enemyUnits[0][0] = battle.playerUnits[0][0] + 24;
        battle.enemyUnits[0][1] = battle.playerUnits[0][1];
        Phone.press(Phone.SELECT);
        // SELECT starts a move with unit 0, and walking into the enemy opens the formation choice,
        // state 9.
        Phone.holdUntil(Phone.RIGHT, "the formation choice", () -> battle.state == 9);
        // Each LEFT steps back one formation; one press from the first wraps to the last, index 3,
        // which is stored in playerTerrain.
        for (int i = 0; i < formationKeys; i++) {
            Phone.press(Phone.LEFT);
        }
        Phone.press(Phone.SELECT);
    }

    @Test
    public void theTargetsMapLoadsAndThePlayersTurnBeginsWithSixPointsAUnit() {
        BattleScreen battle = attack(2);
        // The map is 16 rows and 16 × 24 = 384 pixels wide. Unit 0 carries general 0 at column 1,
        // unit 1 stands one tile below it, and the single enemy is general 18 at column 14. Two
        // units get 6 points each, 12 in all.
        assertEquals(16, battle.tiles.length);
        assertEquals(16 * 24, battle.mapWidth);
        assertEquals(2, battle.playerUnits.length);
        assertEquals(0, battle.playerUnits[0][2]);
        assertEquals(24, battle.playerUnits[0][0]);
        assertEquals(battle.playerUnits[0][1] + 24, battle.playerUnits[1][1]);
        assertEquals(1, battle.enemyUnits.length);
        assertEquals(18, battle.enemyUnits[0][2]);
        assertEquals(14 * 24, battle.enemyUnits[0][0]);
        assertEquals(12, battle.actionPoints);
        assertEquals(1, battle.turnCount);
        assertEquals(battle.playerUnits[0][0], battle.cursorX);
        assertEquals(battle.playerUnits[0][1], battle.cursorY);
    }

    @Test
    public void aUnitMovesForItsTilesCostAndOccupiedTilesBlock() {
        BattleScreen battle = attack(2);
        int[] unit = battle.playerUnits[0];
        int y = unit[1];
        // SELECT starts a move (state 3). Holding DOWN switches to state 4, but the unit stays
        // because unit 1 occupies the tile below, and no points are spent.
        Phone.press(Phone.SELECT);
        assertEquals(3, battle.state);
        Phone.hold(Phone.DOWN, 400);
        assertEquals(4, battle.state);
        assertEquals("the second unit stands below", y, unit[1]);
        assertEquals(12, battle.actionPoints);
        // One step right to column 2 costs the length of the tile at row y / 24, column 2.
        Phone.holdUntil(Phone.RIGHT, "a step", () -> unit[0] == 48);
        assertEquals(12 - battle.tiles[y / 24][2].length, battle.actionPoints);
        assertEquals(48, battle.cursorX);
        Phone.press(Phone.BACK);
        assertEquals(1, battle.state);
    }

    @Test
    public void anAttackTakesSoldiersFromBothSidesInTheBattleScene() {
        BattleScreen battle = attack(2);
        UnitType ours = map.generals[0].unit, theirs = map.generals[18].unit;
        int soldiers = ours.soldiers, enemySoldiers = theirs.soldiers;
        // One LEFT picks formation 3; in the battle scene, state 7, the 12 points are down to 7,
        // and each side has lost 100 soldiers per point in damageDealt.
        attackFromTheLeft(battle, 1);
        assertEquals("left from the first formation wraps to the last", 3, battle.playerTerrain);
        Phone.waitUntil("the battle scene", () -> battle.state == 7);
        assertEquals(7, battle.actionPoints);
        assertEquals(soldiers - ours.soldiers, 100 * battle.damageDealt[0]);
        assertEquals(enemySoldiers - theirs.soldiers, 100 * battle.damageDealt[1]);
        assertTrue(battle.damageDealt[1] > 0);
        Phone.waitUntil("back on the map", () -> battle.state == 1);
    }

    @Test
    public void theEnemyWalksUpAndAttacksThenThePlayersTurnReturns() {
        BattleScreen battle = attack(2);
        // The enemy starts two tiles right of unit 0. DOWN, SELECT in the menu ends the turn; the
        // enemy walks (state 8) and attacks (state 7) from the tile next to unit 0.
        battle.enemyUnits[0][0] = battle.playerUnits[0][0] + 48;
        battle.enemyUnits[0][1] = battle.playerUnits[0][1];
        Phone.battleMenu(battle);
        Phone.press(Phone.DOWN, Phone.SELECT);
        Phone.waitUntil("the enemy's move", () -> battle.state == 8);
        Phone.waitUntil("the battle scene", () -> battle.state == 7);
        assertEquals(battle.playerUnits[0][0] + 24, battle.enemyUnits[0][0]);
        waitForPlayersTurn(battle);
        // The new player turn is numbered 2 and has 12 points again.
        assertEquals(2, battle.turnCount);
        assertEquals(12, battle.actionPoints);
    }

    @Test
    public void theMenuGoesBackAndRetreatEndsTheBattleWithAGeneralCaught() {
        BattleScreen battle = attack(2);
        Phone.battleMenu(battle);
        Phone.press(Phone.SELECT);
        assertEquals(1, battle.state);
        Phone.press(Phone.SELECT, Phone.UP);
        assertEquals(3, battle.menuIndex);
        Phone.press(Phone.UP);
        // Rolls (1, 0) before choosing the retreat catch general 1, as in BattleRulesTest; the
        // retreat shows state 13 with pendingTarget 1.
        Phone.rolls(1, 0);
        Phone.press(Phone.SELECT);
        assertEquals(13, battle.state);
        Phone.game.random = new Random(1);
        assertEquals(1, battle.pendingTarget);
        assertEquals(-1, map.generals[1].faction);
        // Back on the map in state 1, city 11 still belongs to faction 5.
        Phone.waitUntil("the map", () -> Phone.game.currentScreen == map);
        assertEquals(1, map.state);
        assertEquals(5, map.cities[10].faction);
    }

    @Test
    public void beatingTheLastDefenderTakesTheCity() {
        BattleScreen battle = attack(2);
        // At 100 soldiers general 18 fills a single slot, so one damaging hit removes it.
        map.generals[18].unit.soldiers = 100;
        attackFromTheLeft(battle, 0);
        Phone.waitUntil("the defender removed", () -> battle.enemyUnits[0][4] == 1);
        assertEquals(-1, map.generals[18].faction);
        Phone.waitUntil("the map", () -> Phone.game.currentScreen == map);
        // Taking the city moves both generals to city 11, now under the player's faction.
        assertEquals(map.playerFaction, map.cities[10].faction);
        assertEquals(11, map.generals[0].cityId);
        assertEquals(11, map.generals[1].cityId);
        assertEquals(1, map.state);
        Phone.waitForMenu(map);
        assertEquals(1, ((byte[]) Phone.field(map, "cityGenerals")).length);
    }

    @Test
    public void losingTheLastAttackerLeavesTheCity() {
        BattleScreen battle = attack(1);
        // 100 soldiers against 1000 makes the lone general the one removed; city 11 stays with
        // faction 5 and general 0 loses its faction.
        map.generals[0].unit.soldiers = 100;
        map.generals[18].unit.soldiers = 1000;
        attackFromTheLeft(battle, 1);
        Phone.waitUntil("the attacker removed", () -> battle.playerUnits[0][4] == 1);
        Phone.waitUntil("the map", () -> Phone.game.currentScreen == map);
        assertEquals(5, map.cities[10].faction);
        assertEquals(-1, map.generals[0].faction);
        assertEquals(1, map.state);
    }

    @Test
    public void aDefendedCityLostInAnAiSiegeChangesHands() {
        // An AI siege of city 2 comes from TurnFlowTest; after K5 the battle screen appears, and
        // the seeded Random keeps its rolls the same on each run.
        map = TurnFlowTest.siegeOfCity2(true);
        Phone.press(Phone.K5);
        Phone.game.random = new Random(1);
        Phone.waitUntil("the battle", () -> Phone.game.currentScreen == Phone.game.battleScreen);
        BattleScreen battle = Phone.game.battleScreen;
        // The player defends with general 2 against general 12. DOWN, DOWN, SELECT chooses the
        // retreat, which in a defence loses general 2.
        assertEquals(2, battle.playerUnits[0][2]);
        assertEquals(12, battle.enemyUnits[0][2]);
        waitForPlayersTurn(battle);
        Phone.battleMenu(battle);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        assertEquals(-1, map.generals[2].faction);
        Phone.waitUntil("the map", () -> Phone.game.currentScreen == map);
        // City 2 passes to faction 3, general 12 moves in, and the map resumes in state 14.
        assertEquals(3, map.cities[1].faction);
        assertEquals(2, map.generals[12].cityId);
        assertEquals(14, map.state);
    }
}
