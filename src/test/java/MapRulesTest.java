/*
 * Calls strategy-map methods directly on one GameScreen2 from Phone.newGame, shared by every test
 * through static fields, with the player's faction 0 in city 1. Phone.rolls gives the rolls each
 * call uses, and private fields such as factionPower, candidates and pendingList are read through
 * Phone.field. Several tests put back the cities, generals or current city they change, since
 * later tests read the same map. Two tests check GameCanvas.split and the text loader directly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of the strategy map, on the game the started MIDlet holds (city 1 of faction 0). */
public class MapRulesTest {
    static GameScreen2 map;
    /**
     * eventTexts, the messages that performEvent's results start with.
     */
    static String[] s;

    @BeforeClass
    public static void newGame() {
        map = Phone.newGame();
        s = Phone.game.gameData.eventTexts;
    }

    /**
     * Runs performEvent on the given city after setting the rolls; the second argument is always
     * -3 here.
     */
    static String event(byte city, int... rolls) {
        Phone.rolls(rolls);
        return map.performEvent(city, (byte) -3);
    }

    @Test
    public void performEventChangesOneStatByTheRolledAmount() {
        CityInfo city = map.cities[0];
        int gold = city.gold, food = city.food, farmland = city.agriculture, commerce = city.commerce;
        byte[] power = (byte[]) Phone.field(map, "factionPower");
        // Each case's first roll picks the stat: 0 gold, 1 food, 2 farmland, 3 commerce, 4 the
        // faction's power. The returned text is an event message followed by the amount.
        assertEquals(s[7] + 20, event((byte) 1, 0, 1, 1));
        assertEquals(gold - 20, city.gold);
        assertEquals("a roll of 0 counts as 1", s[6] + 10, event((byte) 1, 0, 1, 3));
        assertEquals(gold - 10, city.gold);
        assertEquals(s[4] + 200, event((byte) 1, 1, 1, 5));
        assertEquals(food + 200, city.food);
        assertEquals("farmland gains above 3 shrink to 1", s[0] + 10, event((byte) 1, 2, 1, 10));
        assertEquals(farmland + 10, city.agriculture);
        assertEquals(s[3] + 30, event((byte) 1, 3, 1, 0));
        assertEquals(commerce - 30, city.commerce);
        // factionPower[0] starts at 21. A gain of 2 makes it 23, then a roll of 10 becomes a loss
        // of 1, leaving 22.
        assertEquals(s[8] + 2, event((byte) 1, 4, 1, 5));
        assertEquals(21 + 2, power[0]);
        assertEquals("power gains above 3 turn into a loss", s[9] + 1, event((byte) 1, 4, 1, 10));
        assertEquals(21 + 1, power[0]);
        // All-zero rolls lead to the free-general event: city 1 has none to offer, city 11 with a
        // last roll of 1 finds none, and with a last roll of 0 general 24 joins the player.
        assertEquals("no free general here", s[11], event((byte) 1, 0, 0, 0, 0));
        assertEquals(s[11], event((byte) 11, 0, 0, 0, 1));
        assertEquals(map.generals[24].name + s[10], event((byte) 11, 0, 0, 0, 0));
        assertEquals(map.playerFaction, map.generals[24].faction);
        // Makes general 24 free again for later tests.
        map.generals[24].faction = -1;
    }

    @Test
    public void aCityWithNoFactionRecruitsNoOne() {
        byte city = map.cityIndex;
        // cityIndex is one-based, so 5 means cities[4]; with that city's faction at -1,
        // recruitGeneral returns null and general 26 stays free.
        map.cityIndex = 5;
        map.cities[4].faction = -1;
        Phone.rolls(0, 0);
        assertNull(map.recruitGeneral());
        assertEquals(-1, map.generals[26].faction);
        map.cities[4].faction = 3;
        map.cityIndex = city;
    }

    @Test
    public void trainingStopsAt800AndCapsAt1000() {
        // 100 soldiers train up to 400 and 750 end at the 1000 cap, while 800 is left as it is.
        map.generals[0].unit.soldiers = 750;
        map.generals[1].unit.soldiers = 800;
        map.generals[4].unit.soldiers = 100;
        Phone.rolls(0, 0, 0);
        map.trainGenerals(new byte[] {0, 1, 4}, 3, 8);
        assertEquals(1000, map.generals[0].unit.soldiers);
        assertEquals(800, map.generals[1].unit.soldiers);
        assertEquals(400, map.generals[4].unit.soldiers);
    }

    @Test
    public void theArmyRankFollowsTheSoldiersOfAffiliatedGenerals() {
        // Ranks step between 0 and 1, between 2000 and 2100, and between 5000 and 5100. assertSame
        // checks that the exact armyRanks element is returned.
        String[] u = Phone.game.gameData.armyRanks;
        UnitType unit = map.generals[3].unit;
        int[] soldiers = {0, 1, 2000, 2100, 5000, 5100};
        int[] rank = {0, 1, 1, 2, 2, 3};
        for (int i = 0; i < soldiers.length; i++) {
            unit.soldiers = soldiers[i];
            assertSame(soldiers[i] + " soldiers", u[rank[i]], map.getArmyRank((byte) 3));
        }
        unit.soldiers = 600;
        // With general 18 at 0 soldiers, the result for 11 is the lowest rank even though general
        // 3 holds 600.
        map.generals[18].unit.soldiers = 0;
        assertSame("the free general's soldiers do not count", u[0], map.getArmyRank((byte) 11));
        map.generals[18].unit.soldiers = 600;
    }

    @Test
    public void candidatesAreTheNeighboursOfTheCurrentCity() {
        // true lists cities 11 and 14, and false lists the player's neighbours 2 and 3. Once both
        // of those belong to faction 6, the call returns false and keeps the old list.
        assertTrue(map.collectCandidates(true));
        assertArrayEquals(new byte[] {11, 14}, (byte[]) Phone.field(map, "candidates"));
        assertTrue(map.collectCandidates(false));
        assertArrayEquals(new byte[] {2, 3}, (byte[]) Phone.field(map, "candidates"));
        map.cities[1].faction = 6;
        map.cities[2].faction = 6;
        assertFalse("no neighbour of the player's", map.collectCandidates(false));
        assertArrayEquals("left as it was", new byte[] {2, 3}, (byte[]) Phone.field(map, "candidates"));
        map.cities[1].faction = 0;
        map.cities[2].faction = 0;
    }

    @Test
    public void collectGeneralsTakesFiveAffiliatedAllAffiliatedOrEveryone() {
        byte target = map.targetCity;
        // Target city 6 holds generals 15 to 17; mode 0 lists them, and mode 2 adds free general
        // 25.
        map.targetCity = 6;
        assertTrue(map.collectGenerals((byte) 0));
        assertArrayEquals(new byte[] {15, 16, 17}, map.prepareAndGetList());
        assertTrue(map.collectGenerals((byte) 2));
        assertArrayEquals("with the free general", new byte[] {15, 16, 17, 25}, (byte[]) Phone.field(map, "pendingList"));
        // Moving generals 18 to 23 there makes nine: mode 0 stops at five, mode 1 takes all nine.
        for (int i = 18; i < 24; i++) {
            map.generals[i].cityId = 6;
        }
        assertTrue(map.collectGenerals((byte) 0));
        assertEquals(5, ((byte[]) Phone.field(map, "pendingList")).length);
        assertTrue(map.collectGenerals((byte) 1));
        assertEquals(9, ((byte[]) Phone.field(map, "pendingList")).length);
        // City 8 now has no generals, so mode 2 returns false and keeps the previous list of nine.
        map.targetCity = 8;
        assertFalse(map.collectGenerals((byte) 2));
        assertEquals(9, ((byte[]) Phone.field(map, "pendingList")).length);
        // Home cities of generals 18 to 23, put back so later tests see the starting positions.
        byte[] home = {11, 12, 12, 7, 8, 7};
        for (int i = 18; i < 24; i++) {
            map.generals[i].cityId = home[i - 18];
        }
        map.targetCity = target;
    }

    @Test
    public void theGameEndsWithNoCityOrAllFourteen() {
        String[] q = Phone.game.gameData.mapTexts;
        assertNull(map.buildResultMessage());
        // Saves each city's faction so the end of the test can put them back.
        byte[] owner = new byte[map.cities.length];
        for (int i = 0; i < owner.length; i++) {
            owner[i] = map.cities[i].faction;
        }
        for (int i = 0; i < owner.length; i++) {
            map.cities[i].faction = 3;
        }
        // With every city under faction 3, the loss text starts with mapTexts 48 and 3 and ends
        // naming faction 0 and its ruler. With every city under faction 0, the text ends with
        // mapTexts[51].
        String lost = map.buildResultMessage();
        assertTrue(lost.startsWith(q[48] + 209 + q[3]));
        assertTrue(lost.endsWith(map.factions[0][0] + q[50] + Phone.game.gameData.rulerNames[0] + q[52]));
        for (int i = 0; i < owner.length; i++) {
            map.cities[i].faction = 0;
        }
        assertTrue(map.buildResultMessage().endsWith(q[51]));
        map.cities[13].faction = 2;
        assertNull("13 cities are not all", map.buildResultMessage());
        for (int i = 0; i < owner.length; i++) {
            map.cities[i].faction = owner[i];
        }
    }

    @Test
    public void splitKeepsEmptyPieces() {
        // Empty pieces between or after delimiters are kept, a string without the delimiter stays
        // whole, and a two-character delimiter works.
        assertArrayEquals(new String[] {"a", "b", "", "c"}, GameCanvas.split("a,b,,c", ","));
        assertArrayEquals(new String[] {"a", ""}, GameCanvas.split("a,", ","));
        assertArrayEquals(new String[] {"abc"}, GameCanvas.split("abc", ","));
        assertArrayEquals(new String[] {"a", "b"}, GameCanvas.split("a$$b", "$$"));
    }

    @Test
    public void theLoaderSplitsListsOnDollarsAndTablesOnCommas() throws IOException {
        ResourceLoader data = Phone.game.gameData;
        // Writes two UTF strings and points the loader's input at them. readList splits the first
        // on $; readTable splits the second into rows on commas and each row into cells on $.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("x$y");
        out.writeUTF("a$b,c");
        data.input = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertArrayEquals(new String[] {"x", "y"}, data.readList());
        assertArrayEquals(new String[][] {{"a", "b"}, {"c"}}, data.readTable());
        assertEquals(53, data.mapTexts.length);
        assertEquals(19, data.battleTexts.length);
        assertEquals(4, data.menuItems.length);
        assertEquals(2, data.autumnCommands.length);
        assertEquals(4, data.autumnCommands[1].length);
        assertEquals(7, data.factions.length);
        assertEquals("6", data.factions[6][3]);
        assertNull("dropped after the intro", data.labels);
    }
}
