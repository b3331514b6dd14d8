/*
 * Checks single battle methods by calling them directly on one BattleScreen, which
 * BattleTest.attack(2) brings to the player's turn. The @BeforeClass method stores that battle and
 * the map's generals in static fields, so every test shares them. Tests rewrite generals, unit
 * positions, points and state in place, and many end by putting back what later tests read. Unit
 * arrays hold x and y in pixels at 24 per tile, the general's id at index 2 and a removed flag at
 * index 4, as the tests use them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/** The battle's rules, on the battle the started MIDlet holds: Cao Cao and Xiahou Dun against Liu Biao. */
public class BattleRulesTest {
    static BattleScreen battle;
    /**
     * The map's general table, indexed by general id; calcDamage and attack read the objects
     * edited through it, so changes here steer their results.
     */
    static GeneralInfo[] generals;

    @BeforeClass
    public static void attack() {
        battle = BattleTest.attack(2);
        generals = BattleTest.map.generals;
    }

    /**
     * Rewrites general id in place with a new UnitType of the given type and soldiers, plus the
     * given strength and intelligence, and returns it. The byte casts mean values above 127 would
     * wrap to negative numbers.
     */
    static GeneralInfo general(int id, int type, int soldiers, int strength, int intelligence) {
        GeneralInfo g = generals[id];
        g.unit = new UnitType((byte) type, soldiers);
        g.strength = (byte) strength;
        g.intelligence = (byte) intelligence;
        return g;
    }

    /**
     * Runs calcDamage with general 12 as first and 13 as second argument after Phone.rolls(1, 1),
     * and expects {loss of 13, loss of 12}. The test below fixes that order: strengthening 12
     * raises the first entry and strengthening 13 raises the second.
     */
    static void damage(int toDefender, int toAttacker) {
        Phone.rolls(1, 1);
        assertArrayEquals(new byte[] {(byte) toDefender, (byte) toAttacker}, battle.calcDamage((byte) 12, (byte) 13));
    }

    /**
     * Puts a unit on tile column col and row row by writing pixel x to index 0 and pixel y to
     * index 1; column 2, row 1 gives 48, 24.
     */
    static void place(int[] unit, int col, int row) {
        unit[0] = col * 24;
        unit[1] = row * 24;
    }

    @Test
    public void calcDamageWeighsTypeTerrainStrengthAndIntelligence() {
        // Formation 0 adds nothing, so the type-24 pair of 3 and 1 below is the base the terrain
        // loop builds on.
        battle.playerTerrain = 0;
        general(12, 20, 1000, 50, 50);
        // Type 20 with 1000 soldiers against type 22 with 500 gives 4 and 0; against type 24 it
        // gives 3 and 1.
        general(13, 22, 500, 50, 50);
        damage(4, 0);
        general(13, 24, 500, 50, 50);
        damage(3, 1);
        // The expected pair is (300 + bonus) / 100 and (150 + bonus) / 100 with integer division.
        // For t = 1 that is 450 / 100 = 4 and 300 / 100 = 3; t = 2 gives 3 and 2; t = 3 gives 5
        // and 3.
        int[] terrain = {0, 150, 50, 200};
        for (int t = 1; t < 4; t++) {
            battle.playerTerrain = (byte) t;
            damage((300 + terrain[t]) / 100, (150 + terrain[t]) / 100);
        }
        // Back at formation 0 only strength changes: 90 lifts the first loss from 3 to 4, 95 to 5
        // and 99 to 8, so the steps grow near the top.
        battle.playerTerrain = 0;
        general(12, 20, 1000, 90, 50);
        damage(4, 1);
        general(12, 20, 1000, 95, 50);
        damage(5, 1);
        general(12, 20, 1000, 99, 50);
        damage(8, 1);
        general(12, 20, 1000, 50, 50);
        // Strength 99 on general 13 raises the second loss from 1 to 6; intelligence 90 on 13 cuts
        // the first loss to 1, and 95 cuts it to 0.
        general(13, 24, 500, 99, 50);
        damage(3, 6);
        general(13, 24, 500, 50, 90);
        damage(1, 1);
        general(13, 24, 500, 50, 95);
        damage(0, 1);
        // Intelligence 99 on general 12 against 1000 type-24 soldiers leaves 3 and 0.
        general(12, 20, 1000, 50, 99);
        general(13, 24, 1000, 50, 50);
        damage(3, 0);
        general(12, 22, 100, 50, 50);
        general(13, 24, 500, 50, 99);
        // A weak side of 100 type-22 soldiers against intelligence 99, with rolls (1, 3), checks
        // that the first loss does not go below 0.
        Phone.rolls(1, 3);
        assertEquals("floored at 0", 0, battle.calcDamage((byte) 12, (byte) 13)[0]);
    }

    @Test
    public void attackCapsTheShownLossesAndRemovesAUnitAtZero() {
        // The seeded Random makes the rolls repeat between runs. General 18 holds 100 soldiers, a
        // single 100-soldier slot, so one hit from general 0 at strength 96 removes it.
        Phone.game.random = new Random(2);
        battle.playerTurn = true;
        battle.targetIndex = 0;
        general(0, 24, 1000, 96, 50);
        general(18, 20, 100, 50, 50);
        battle.attack((byte) 0, (byte) 18);
        // killed holds the removed general's id per side, -1 for none; index 1 is the defending
        // side and index 0 the attacking side.
        assertEquals(18, battle.killed[1]);
        assertEquals(-1, battle.killed[0]);
        assertEquals("capped at the defender's one slot", 1, battle.damageDealt[1]);
        assertEquals("reset", 100, generals[18].unit.soldiers);
        assertEquals(-1, generals[18].faction);
        // The attacking general pays 100 soldiers per point in damageDealt[0].
        assertEquals(1000 - 100 * battle.damageDealt[0], generals[0].unit.soldiers);
        // Gives general 18 back faction 5, the faction of city 11's defender that later tests
        // expect.
        generals[18].faction = 5;
    }

    @Test
    public void neighbourTilesHoldMoveCostsOwnUnitsAndEnemies() {
        // Unit 0 is on the cursor tile (2, 2), unit 1 is above it and the enemy is to its right.
        // The expected array reads up, down, left, right: -1 for an own unit, -2 for an enemy,
        // otherwise the length of tiles[row][column] as the cost.
        place(battle.playerUnits[0], 2, 2);
        place(battle.playerUnits[1], 2, 1);
        place(battle.enemyUnits[0], 3, 2);
        battle.cursorX = 48;
        battle.cursorY = 48;
        battle.computeNeighborTiles();
        assertArrayEquals(new int[] {-1, battle.tiles[3][2].length, battle.tiles[2][1].length, -2}, battle.neighborTiles);
        // Unit 1 moves away so the corner check at (0, 0) sees no units; past the top and left
        // edges the cursor tile's own cost is used.
        place(battle.playerUnits[1], 5, 5);
        battle.cursorX = 0;
        battle.cursorY = 0;
        battle.computeNeighborTiles();
        assertArrayEquals("the map edge gives the tile's own cost",
                new int[] {battle.tiles[0][0].length, battle.tiles[1][0].length, battle.tiles[0][0].length, battle.tiles[0][1].length},
                battle.neighborTiles);
        // At (15, 15), the last tile of the 16 by 16 map, the down and right entries also fall
        // back to the tile's own cost.
        battle.cursorX = 15 * 24;
        battle.cursorY = 15 * 24;
        battle.computeNeighborTiles();
        assertEquals(battle.tiles[15][15].length, battle.neighborTiles[1]);
        assertEquals(battle.tiles[15][15].length, battle.neighborTiles[3]);
        // Zeroes neighborTiles so no later test reads the values left here.
        for (int i = 0; i < 4; i++) {
            battle.neighborTiles[i] = 0;
        }
    }

    @Test
    public void aMapWiderThanTallKeepsItsRowsAndItsRightEdge() {
        // A separate BattleScreen on map 99, which loads as 2 rows of 3 columns, so row and column
        // indexes have different ranges.
        BattleScreen wide = new BattleScreen(Phone.game, false, false, false);
        wide.tiles = new MapLoader(99).load();
        assertEquals(2, wide.tiles.length);
        assertEquals(3, wide.tiles[0].length);
        assertEquals(6, wide.tiles[0][2].type);
        // With no units on either side, only tile costs fill the 4-entry neighborTiles.
        wide.playerUnits = new int[0][];
        wide.enemyUnits = new int[0][];
        wide.neighborTiles = new int[4];
        // Column 2, row 0 is on the right edge, so entry 3 takes the cost of tiles[0][2]. From
        // column 1, row 1 the right neighbour tiles[1][2] also reads 4, a column index past the
        // last row index.
        wide.cursorX = 48;
        wide.cursorY = 0;
        wide.computeNeighborTiles();
        assertEquals("the right edge gives the tile's own cost", 4, wide.neighborTiles[3]);
        wide.cursorX = 24;
        wide.cursorY = 24;
        wide.computeNeighborTiles();
        assertEquals(4, wide.neighborTiles[3]);
    }

    @Test
    public void theEnemyGoesForTheWeakerUnitItCanReach() {
        // Enemy 0 stands at (10, 2) with 6 points; player unit 0 is three tiles to its left and
        // unit 1 three tiles below.
        battle.enemyIndex = 0;
        battle.actionPoints = 6;
        place(battle.enemyUnits[0], 10, 2);
        place(battle.playerUnits[0], 7, 2);
        place(battle.playerUnits[1], 10, 5);
        generals[0].unit.soldiers = 500;
        generals[1].unit.soldiers = 300;
        // The path lists pixel positions from the enemy's own tile, x 240, to the target's tile, x
        // 168, one entry per tile.
        assertTrue(battle.canReachTarget(0));
        assertArrayEquals(new int[][] {{240, 48}, {216, 48}, {192, 48}, {168, 48}}, battle.path);
        // With a roll of 4 both units count as reachable, and the one with 300 soldiers is
        // preferred over the one with 500.
        Phone.rolls(4);
        assertEquals(1, battle.chooseEnemyTarget());
        generals[1].unit.soldiers = 500;
        Phone.rolls(4);
        assertEquals("a tie goes to the second", 1, battle.chooseEnemyTarget());
        Phone.rolls(0);
        assertEquals("out of range", -1, battle.chooseEnemyTarget());
        // Unit 1 at (9, 2) now stands between the enemy and unit 0, so unit 0 cannot be reached
        // and only unit 1 is picked.
        place(battle.playerUnits[1], 9, 2);
        assertFalse("blocked on the way", battle.canReachTarget(0));
        Phone.rolls(4);
        assertEquals("only the reachable one", 1, battle.chooseEnemyTarget());
    }

    /** Calls nextPhase, reads the state it chose and puts the player's turn back. */
    static int nextPhase() {
        battle.frame = 0;
        battle.nextPhase();
        int state = battle.state;
        // State 1 and playerTurn true are what the other tests expect between calls.
        battle.state = 1;
        battle.playerTurn = true;
        return state;
    }

    @Test
    public void nextPhaseChecksTheLossFirstThenTheWinThenThePoints() {
        // Index 4 set to 1 marks a unit removed. With every unit on both sides gone, the loss is
        // reported first: state 12 with lastResult false.
        battle.playerUnits[0][4] = 1;
        battle.playerUnits[1][4] = 1;
        battle.enemyUnits[0][4] = 1;
        assertEquals(12, nextPhase());
        assertFalse(battle.lastResult);
        // One player unit alive and the enemy gone gives the win: state 12 with lastResult true.
        battle.playerUnits[1][4] = 0;
        assertEquals(12, nextPhase());
        assertTrue(battle.lastResult);
        // Both sides alive with 3 points left keeps the player's turn in state 1 and moves the
        // selection past removed unit 0 to unit 1.
        battle.enemyUnits[0][4] = 0;
        battle.actionPoints = 3;
        battle.playerIndex = 0;
        assertEquals(1, nextPhase());
        assertEquals("the first living unit is selected", 1, battle.playerIndex);
        // Unit 0 is alive again but has no points left, so the turn passes to the enemy: state 0
        // with playerTurn false.
        battle.playerUnits[0][4] = 0;
        battle.actionPoints = 0;
        battle.playerTurn = true;
        battle.frame = 0;
        battle.nextPhase();
        assertFalse(battle.playerTurn);
        assertEquals(0, battle.state);
        // Puts back the player's turn and the full 12 points for the other tests.
        battle.state = 1;
        battle.playerTurn = true;
        battle.actionPoints = 12;
    }

    @Test
    public void retreatingMayLoseAGeneralInTheAttackAndLosesAllInADefence() {
        // With rolls (1, 0), pickTarget catches general 1 (faction -1) and returns its id, and
        // general 0 keeps 100 of its 700 soldiers.
        generals[0].unit.soldiers = 700;
        Phone.rolls(1, 0);
        assertEquals(1, battle.pickTarget());
        assertEquals(-1, generals[1].faction);
        assertEquals(100, generals[0].unit.soldiers);
        generals[1].faction = 0;
        // Rolls (1, 1) catch no one, so -1 comes back and general 1 keeps faction 0.
        Phone.rolls(1, 1);
        assertEquals(-1, battle.pickTarget());
        assertEquals(0, generals[1].faction);
        // With unit 1 removed only one unit is left, and even rolls (0, 0) catch no one.
        battle.playerUnits[1][4] = 1;
        Phone.rolls(0, 0);
        assertEquals("no capture with one unit left", -1, battle.pickTarget());
        battle.playerUnits[1][4] = 0;
        // With playerPhase false, the defending case, -1 is returned, yet both generals lose their
        // faction.
        battle.playerPhase = false;
        assertEquals(-1, battle.pickTarget());
        battle.playerPhase = true;
        assertEquals(-1, generals[0].faction);
        assertEquals(-1, generals[1].faction);
        // Hands both generals back to faction 0 for later tests.
        generals[0].faction = 0;
        generals[1].faction = 0;
    }
}
