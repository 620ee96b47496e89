/*
 * Draws the palette colors as a centred grid of 20-pixel squares, five per row, and maps a mouse
 * position back to a palette index for the chat input. paint stores the grid origin and row count
 * that selectColor reads, so a click before the first paint, while rows is still 0, selects
 * nothing. Palette index 0 is never drawn or chosen.
 */
package pl.wp.czat.applet;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

final class ColorGridCanvas
    extends Canvas {
    ChatPane owner;
    ColorPickerDialog dialog;
    int gridX = 10;
    int gridY = 10;
    int rows = 0;

    public ColorGridCanvas(ChatPane chatWindow, ColorPickerDialog paletteDialog) {
        owner = chatWindow;
        dialog = paletteDialog;
        chatWindow.input.normalizeSelection();
        addMouseListener(new MouseReleaseAdapter(this));
    }

    public final void paint(Graphics g) {
        Dimension size = getSize();
        // Centres the 100-pixel-wide grid, so a 200-pixel width gives gridX 50; a narrower canvas
        // pins the grid to the left edge.
        gridX = (size.width - 100) / 2;
        if (gridX < 0)
            gridX = 0;
        // Always 5 rows of 20 pixels, so the grid is 100 pixels tall.
        rows = (int) Math.ceil(5.0D);
        gridY = (size.height - 20 * rows) / 2;
        if (gridY < 0)
            gridY = 0;
        g.setColor(ChatConfig.textBgColor);
        g.fillRect(0, 0, size.width, size.height);
        int x = 0;
        int y = 0;
        int i = 1;
        // Starts at index 1 and wraps to the next row after every fifth square.
        for (; i < ChatConfig.colorPalette.length; i++) {
            g.setColor(ChatConfig.colorPalette[i]);
            g.fillRect(gridX + x++ * 20, gridY + y * 20, 20, 20);
            if (5 <= x) {
                x -= 5;
                y++;
            }
        }

    }

    public final Dimension getPreferredSize() {
        return new Dimension(100, 100);
    }

    // Picks the palette color under the released mouse button and closes the dialog.
    void selectColor(MouseEvent event) {
        // Maps back with the paint layout: a release at (gridX + 45, gridY + 25) gives column 2,
        // row 1 and palette index 1 * 5 + 2 + 1 = 8.
        int column = (event.getX() - gridX) / 20;
        int row = (event.getY() - gridY) / 20;
        owner.input.normalizeSelection();
        // Outside the grid, or past the end of the palette, nothing happens and the dialog stays
        // open.
        if (column >= 0 && 5 > column && row >= 0 && rows > row) {
            int colorIndex = row * 5 + column + 1;
            if (ChatConfig.colorPalette.length > colorIndex) {
                ChatApplet.verboseLog("Mam wybrany kolor nr=" + colorIndex + " [" + column + ", "
                        + row + "]");
                owner.input.setColor(colorIndex);
                owner.app.colorDialog = null;
                dialog.dispose();
            }
        }
    }
}
