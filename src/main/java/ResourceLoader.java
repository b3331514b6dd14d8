/*
 * Loads the game's display text from the /1.txt resource at construction, then a list from
 * /verify.bin. Each entry is one string read with readUTF. readList splits an entry on "$", while
 * readTable splits it on "," into rows and then splits each row on "$". The stream carries no
 * keys, so the fields must be read in exactly the order they were written. Adding, dropping or
 * reordering one read shifts every later field.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class ResourceLoader {
    public GameCanvas canvas;
    public DataInputStream input;
    public String[] labels;
    public String[][] springCommands;
    public String[][] summerCommands;
    public String[][] autumnCommands;
    public String[][] factions;
    public String[] mapTexts;
    public String[] eventTexts;
    public String[] chooseButtons;
    public String[] systemMenu;
    public String[] tickButtons;
    public String[] browseButtons;
    public String[] armyRanks;
    public String[] seasonNames;
    public String[] unitTypeNames;
    public String[] persuadeResults;
    public String farmlandResult;
    public String[] warnings;
    public String commerceResult;
    public String[] rulerNames;
    public String trainResult;
    public String powerResult;
    public String[] commerceDialog;
    public String trainPrompt;
    public String[] trainDialog;
    public String[] persuadeDialog;
    public String[] farmlandDialog;
    public String[] battleTexts;
    public String[] loadErrors;
    public String[] powerDialog;
    public String[] menuItems;
    public String text31;
    public String[][] table32;
    public String[][] table33;
    public String[] verifyData;
    public static final byte[] FACTION_POWER = new byte[]{21, 69, 55, 78, 60, 57, 62};

    public ResourceLoader(GameCanvas midlet) {
        this.canvas = midlet;
        // Any exception stops loading at that point, so fields not yet reached stay null and only
        // a message is printed.
        try {
            this.input = new DataInputStream(getClass().getResourceAsStream("/1.txt"));
            this.labels = readList();
            this.springCommands = readTable();
            this.summerCommands = readTable();
            this.autumnCommands = readTable();
            this.factions = readTable();
            this.mapTexts = readList();
            this.eventTexts = readList();
            this.chooseButtons = readList();
            this.systemMenu = readList();
            this.tickButtons = readList();
            this.browseButtons = readList();
            this.armyRanks = readList();
            this.seasonNames = readList();
            this.unitTypeNames = readList();
            this.persuadeResults = readList();
            // Some entries are read as single strings without splitting, and they must line up
            // with single-string entries in the resource.
            this.farmlandResult = this.input.readUTF();
            this.warnings = readList();
            this.commerceResult = this.input.readUTF();
            this.rulerNames = readList();
            this.trainResult = this.input.readUTF();
            this.powerResult = this.input.readUTF();
            this.commerceDialog = readList();
            this.trainPrompt = this.input.readUTF();
            this.trainDialog = readList();
            this.persuadeDialog = readList();
            this.farmlandDialog = readList();
            this.battleTexts = readList();
            this.loadErrors = readList();
            this.powerDialog = readList();
            this.menuItems = readList();
            this.text31 = this.input.readUTF();
            this.table32 = readTable();
            this.table33 = readTable();
            this.input.close();
            // Reassigning input makes readList read from the second resource; verifyData is its
            // only entry.
            this.input = new DataInputStream(getClass().getResourceAsStream("/verify.bin"));
            this.verifyData = readList();
            this.input.close();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("error").append(e).toString());
        }
    }

    public String[] readList() throws IOException {
        // readUTF's two-byte length prefix limits each entry, and so each whole list, to 65535
        // encoded bytes.
        return GameCanvas.split(this.input.readUTF(), "$");
    }

    public String[][] readTable() throws IOException {
        String[] strs = GameCanvas.split(this.input.readUTF(), ",");
        // Each row gets its own length from its "$" split, so rows may differ in size.
        String[][] s = new String[strs.length][];
        for (int i = 0; i < s.length; i++) {
            s[i] = GameCanvas.split(strs[i], "$");
        }
        return s;
    }
}
