package pl.wp.czat.applet.list;

import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;

import org.junit.Test;

/** The nick list canvas under a second thread. */
public class ListCanvasTest {

    @Test
    public void anotherThreadWaitsWhileAnInsertGrowsTheList() throws Exception {
        final boolean[] armed = new boolean[1], waited = new boolean[1];
        final ListCanvas[] canvas = new ListCanvas[1];
        // The icon's width is asked for while the 51st nick is inserted, after the array has grown;
        // a lookup from a second thread then must wait for the insert to end.
        Image icon = new Image() {
            public int getWidth(ImageObserver o) {
                if (armed[0]) {
                    armed[0] = false;
                    Thread other = new Thread() {
                        public void run() { canvas[0].find("Ala"); }
                    };
                    other.start();
                    try { other.join(500); } catch (InterruptedException e) { }
                    waited[0] = other.isAlive();
                }
                return 10;
            }
            public int getHeight(ImageObserver o) { return 10; }
            public ImageProducer getSource() { return null; }
            public Graphics getGraphics() { return null; }
            public Object getProperty(String name, ImageObserver o) { return null; }
        };
        canvas[0] = new ListCanvas(new Font("Dialog", Font.PLAIN, 12), null, new Image[] { icon }, 1, 0, false);
        for (int i = 0; i < 50; i++)
            canvas[0].insert(new NodeItem("nick" + (100 + i), 0));
        armed[0] = true;
        canvas[0].insert(new NodeItem("Ala", 0));
        assertTrue(waited[0]);
    }
}
