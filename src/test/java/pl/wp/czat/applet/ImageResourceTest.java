/*
 * Reads pictures through the thread's context class loader, which each test points at a freshly
 * built zip in a temporary folder. One test loads a large GIF through ChatApplet.loadResourceImage
 * and compares its pixels with a direct decode of the same bytes. The other runs GifZipLoader on a
 * zip with a size table and checks that the sizes land in attributes and the image in the cache.
 */
package pl.wp.czat.applet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** J9's pictures from the class path: ChatApplet.loadResourceImage (default.gif, the buttons) and the emoticon zip (GifZipLoader). */
public class ImageResourceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The loader in place before the test, put back afterwards because zip() replaces it.
     */
    private final ClassLoader loader = Thread.currentThread().getContextClassLoader();

    @After
    public void restore() {
        Thread.currentThread().setContextClassLoader(loader);
    }

    /** A GIF of random pixels, which packs badly. */
    private static byte[] gif(int side) throws Exception {
        // An indexed image maps each random colour to its palette, and the fixed seed gives the
        // same picture on every run.
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_BYTE_INDEXED);
        Random random = new Random(1);
        for (int y = 0; y < side; y++)
            for (int x = 0; x < side; x++)
                image.setRGB(x, y, random.nextInt());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", out);
        return out.toByteArray();
    }

    private static int[] pixels(Image image, int side) throws Exception {
        // Passing true asks for the pixels in the default RGB form, so two decodes can be compared
        // array to array; the grab waits up to 10000 ms.
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, side, side, true);
        grabber.grabPixels(10000);
        return (int[]) grabber.getPixels();
    }

    /** Entries are DEFLATED, so the sizes follow the data (a data descriptor) and the class path reads them packed. */
    private File zip(String name, Object... entries) throws Exception {
        File file = new File(folder.getRoot(), name);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        // The arguments come in pairs of entry name and entry bytes.
        for (int i = 0; i < entries.length; i += 2) {
            out.putNextEntry(new ZipEntry((String) entries[i]));
            out.write((byte[]) entries[i + 1]);
        }
        out.close();
        // A null parent keeps the application class path out, so resources resolve only from the
        // temporary folder, this zip and the bootstrap loader.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { folder.getRoot().toURI().toURL(), file.toURI().toURL() }, null));
        return file;
    }

    @Test
    public void anImageInAJarIsReadWhole() throws Exception {
        // A 300 × 300 image of random pixels stays large once packed, so it takes many reads to
        // get through.
        byte[] data = gif(300);
        zip("obrazki.jar", "duzy.gif", data);
        Method load = ChatApplet.class.getDeclaredMethod("loadResourceImage", String.class);
        load.setAccessible(true);
        Image image = (Image) load.invoke(null, "duzy.gif");
        // The expected pixels come from the toolkit decoding the same bytes directly.
        assertArrayEquals(pixels(Toolkit.getDefaultToolkit().createImage(data), 300), pixels(image, 300));
    }

    @Test
    public void aZipWithSizesAfterTheDataLoadsItsSizeTableAndImages() throws Exception {
        // The rzm.txt line gives name, width and height; 20 × 18 differs from the 20 × 20 GIF, so
        // the asserted size must come from the table.
        zip("paczka.zip", "rzm.txt", "usmiech:20:18\n".getBytes("ISO-8859-1"), "usmiech.gif", gif(20));
        ChatApplet applet = new ChatApplet();
        Field cache = ChatApplet.class.getDeclaredField("imageCache");
        cache.setAccessible(true);
        // The test gives the applet an empty image cache before the loader fills it.
        cache.set(applet, new Hashtable());
        // join waits until the loader has finished, so the checks below see its results.
        new GifZipLoader(applet, "paczka.zip", false).join();
        assertEquals(new Dimension(20, 18), applet.attributes.get("usmiech"));
        assertNotNull(applet.getCachedImage("usmiech"));
    }
}
