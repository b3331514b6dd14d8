/*
 * Reads the numbered map resource named "<no>.sta" into a grid of FieldType cells. The constructor
 * opens the stream, and load reads a header and then one byte per cell, row by row. getWidth and
 * getHeight report the header values only after load has run, and close releases the stream.
 */
import java.io.DataInputStream;

public class MapLoader {
    private int number;
    private int width;
    private int height;
    private DataInputStream input;

    public MapLoader(int no) {
        this.width = 0;
        this.height = 0;
        this.number = no;
        this.input = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append(no).append(".sta").toString()));
    }

    public FieldType[][] load() {
        // If reading fails before allocation the result is null; if it fails mid-grid, the partly
        // filled array is returned.
        FieldType[][] fieldTypes = null;
        try {
            this.width = this.input.readByte();
            this.height = this.input.readByte();
            // skip two further header bytes
            this.input.readByte();
            this.input.readByte();
            // The grid is indexed [y][x]. Header bytes are signed, so a size above 127 reads
            // negative and allocation fails.
            fieldTypes = new FieldType[this.height][this.width];
            for (int i = 0; i < this.height; i++) {
                for (int j = 0; j < this.width; j++) {
                    fieldTypes[i][j] = new FieldType(this.input.readByte());
                    fieldTypes[i][j].x = (byte) j;
                    fieldTypes[i][j].y = (byte) i;
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("[Map.java]error:").append(e).toString());
        }
        return fieldTypes;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public void close() {
        try {
            if (this.input != null) {
                this.input.close();
            }
        } catch (Exception e) {
        }
    }
}
