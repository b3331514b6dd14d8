import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads all text resources once, in one fixed order. Each field takes the next entry of "/1.txt",
 * so the reads must follow the file's layout exactly.
 */
public class ResourceLoader {
    public GameCanvas canvas;
    public DataInputStream input;
    public String[] labels;
    public String[][] matrixA;
    public String[][] matrixB;
    public String[][] matrixE;
    public String[][] matrixF;
    public String[] wordsQ;
    public String[] wordsS;
    public String[] wordsE4;
    public String[] wordsC2;
    public String[] wordsJ;
    public String[] wordsF3;
    public String[] wordsU;
    public String[] wordsL;
    public String[] wordsI;
    public String[] wordsA6;
    public String title;
    public String[] wordsG;
    public String header;
    public String[] wordsB;
    public String subtitle;
    public String footer;
    public String[] wordsV;
    public String caption;
    public String[] wordsN;
    public String[] wordsH;
    public String[] wordsD;
    public String[] wordsR;
    public String[] wordsK;
    public String[] matrixM;
    public String[] menuItems;
    public String text31;
    public String[][] table32;
    public String[][] table33;
    public String[] verifyData;
    public static final byte[] keyBytes = new byte[]{(byte) 21, (byte) 69, (byte) 55, (byte) 78, (byte) 60, (byte) 57, (byte) 62};

    public ResourceLoader(GameCanvas midlet) {
        this.canvas = midlet;
        try {
            // Reordering, adding or removing a read shifts every later field onto the wrong entry.
            this.input = new DataInputStream(getClass().getResourceAsStream("/1.txt"));
            this.labels = readList();
            this.matrixA = readTable();
            this.matrixB = readTable();
            this.matrixE = readTable();
            this.matrixF = readTable();
            this.wordsQ = readList();
            this.wordsS = readList();
            this.wordsE4 = readList();
            this.wordsC2 = readList();
            this.wordsJ = readList();
            this.wordsF3 = readList();
            this.wordsU = readList();
            this.wordsL = readList();
            this.wordsI = readList();
            this.wordsA6 = readList();
            // Single strings are taken as they are, with no "$" split.
            this.title = this.input.readUTF();
            this.wordsG = readList();
            this.header = this.input.readUTF();
            this.wordsB = readList();
            this.subtitle = this.input.readUTF();
            this.footer = this.input.readUTF();
            this.wordsV = readList();
            this.caption = this.input.readUTF();
            this.wordsN = readList();
            this.wordsH = readList();
            this.wordsD = readList();
            this.wordsR = readList();
            this.wordsK = readList();
            this.matrixM = readList();
            this.menuItems = readList();
            this.text31 = this.input.readUTF();
            this.table32 = readTable();
            this.table33 = readTable();
            // The verification list comes from a separate resource, read after all entries of
            // "/1.txt".
            this.input.close();
            this.input = new DataInputStream(getClass().getResourceAsStream("/verify.bin"));
            this.verifyData = readList();
            this.input.close();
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
