/*
 * Writes the emoticon pack that GifZipLoader reads from the class path (ChatConfig.zipGifName,
 * "gify.zip"): a few blank emoticons, "index" (the grid picture ImageGridWindow shows),
 * rzm.txt (name:width:height) and kolejnosc.txt (columns, rows, then the names in grid order).
 * Entries are STORED, so each local header carries the size GifZipLoader reads them by.
 * Run: java -cp target/test-classes pl.wp.czat.stubs.EmoticonPack src/main/resources/gify.zip
 */
package pl.wp.czat.stubs;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class EmoticonPack {
    static final String[] NAMES = { "smile-normal", "frown-normal", "tongue-normal", "amazed-normal" };
    static final int COLUMNS = 2, ROWS = 2, SIDE = 16;

    public static void main(String[] args) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(args[0]));
        StringBuilder sizes = new StringBuilder(), order = new StringBuilder(COLUMNS + "\n" + ROWS + "\n");
        for (String name : NAMES) {
            put(zip, name + ".gif", WebHost.placeholder(SIDE, SIDE, false));
            sizes.append(name).append(':').append(SIDE).append(':').append(SIDE).append('\n');
            order.append(name).append('\n');
        }
        BufferedImage index = WebHost.blank(COLUMNS * SIDE, ROWS * SIDE);
        Graphics g = index.getGraphics();
        g.setColor(new Color(0xdddddd));
        g.fillRect(0, 0, COLUMNS * SIDE, ROWS * SIDE);
        g.setColor(Color.gray);
        for (int c = 0; c < COLUMNS; c++)
            for (int r = 0; r < ROWS; r++)
                g.drawRect(c * SIDE, r * SIDE, SIDE - 1, SIDE - 1);
        g.dispose();
        put(zip, "index.gif", WebHost.gif(index));
        put(zip, "rzm.txt", sizes.toString().getBytes("ISO-8859-1"));
        put(zip, "kolejnosc.txt", order.toString().getBytes("ISO-8859-1"));
        zip.close();
    }

    static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry e = new ZipEntry(name);
        CRC32 crc = new CRC32();
        crc.update(data);
        e.setMethod(ZipEntry.STORED);
        e.setSize(data.length);
        e.setCompressedSize(data.length);
        e.setCrc(crc.getValue());
        e.setTime(0);
        zip.putNextEntry(e);
        zip.write(data);
        zip.closeEntry();
    }
}
