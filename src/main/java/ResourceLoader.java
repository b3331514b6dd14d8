import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads all text resources once, in one fixed order. Each field takes the next entry of "/1.txt",
 * so the reads must follow the file's layout exactly.
 */
public class ResourceLoader {
    public GameCanvas canvas;
    public DataInputStream input;
    public String[] texts1;
    public String[][] table2;
    public String[][] table3;
    public String[][] table4;
    public String[][] table5;
    public String[] texts6;
    public String[] texts7;
    public String[] texts8;
    public String[] texts9;
    public String[] texts10;
    public String[] texts11;
    public String[] texts12;
    public String[] texts13;
    public String[] texts14;
    public String[] texts15;
    public String text16;
    public String[] texts17;
    public String text18;
    public String[] texts19;
    public String text20;
    public String text21;
    public String[] texts22;
    public String text23;
    public String[] texts24;
    public String[] texts25;
    public String[] texts26;
    public String[] texts27;
    public String[] texts28;
    public String[] texts29;
    public String[] texts30;
    public String text31;
    public String[][] table32;
    public String[][] table33;
    public String[] verifyTexts;
    public static final byte[] CONSTANT_BYTES = new byte[]{(byte) 21, (byte) 69, (byte) 55, (byte) 78, (byte) 60, (byte) 57, (byte) 62};

    public ResourceLoader(GameCanvas midlet) {
        this.canvas = midlet;
        try {
            // Reordering, adding or removing a read shifts every later field onto the wrong entry.
            this.input = new DataInputStream(getClass().getResourceAsStream("/1.txt"));
            this.texts1 = readList();
            this.table2 = readTable();
            this.table3 = readTable();
            this.table4 = readTable();
            this.table5 = readTable();
            this.texts6 = readList();
            this.texts7 = readList();
            this.texts8 = readList();
            this.texts9 = readList();
            this.texts10 = readList();
            this.texts11 = readList();
            this.texts12 = readList();
            this.texts13 = readList();
            this.texts14 = readList();
            this.texts15 = readList();
            // Single strings are taken as they are, with no "$" split.
            this.text16 = this.input.readUTF();
            this.texts17 = readList();
            this.text18 = this.input.readUTF();
            this.texts19 = readList();
            this.text20 = this.input.readUTF();
            this.text21 = this.input.readUTF();
            this.texts22 = readList();
            this.text23 = this.input.readUTF();
            this.texts24 = readList();
            this.texts25 = readList();
            this.texts26 = readList();
            this.texts27 = readList();
            this.texts28 = readList();
            this.texts29 = readList();
            this.texts30 = readList();
            this.text31 = this.input.readUTF();
            this.table32 = readTable();
            this.table33 = readTable();
            // The verification list comes from a separate resource, read after all entries of
            // "/1.txt".
            this.input = new DataInputStream(getClass().getResourceAsStream("/verify.bin"));
            this.verifyTexts = readList();
        } catch (Exception e) {
            // A failure leaves the field being read and all later fields null, and construction
            // still completes.
            System.out.println(new StringBuffer().append("error").append(e).toString());
        }
    }

    /**
     * One UTF entry becomes a list, split on "$".
     */
    public String[] readList() throws IOException {
        return GameCanvas.split(this.input.readUTF(), "$");
    }

    /**
     * Rows are separated by "," and cells by "$". For example, "a$b,c" gives {{"a","b"},{"c"}}.
     */
    public String[][] readTable() throws IOException {
        String[] strs = GameCanvas.split(this.input.readUTF(), ",");
        String[][] s = new String[strs.length][];
        for (int i = 0; i < s.length; i++) {
            s[i] = GameCanvas.split(strs[i], "$");
        }
        return s;
    }
}
