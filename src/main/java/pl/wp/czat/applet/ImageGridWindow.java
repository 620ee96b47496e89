/*
 * Frame with two uses, chosen by the constructor flag: a picker that shows the index image and
 * turns a point on it into a tag, or a warning that images are still loading, with a close button.
 * In picker mode the constructor copies ChatApplet.imageOrder, the grid size and the index image
 * size into static fields, which selectImage reads later; each new picker overwrites them. For
 * either kind, a close request only hides the frame, and only once the logo image is in the image
 * store; the warning's button disposes it.
 */
package pl.wp.czat.applet;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public final class ImageGridWindow extends Frame implements WindowListener
{

	// grid mode fields
	final private WindowManager parent;
    final private Image indexImage;
    final private ImageCanvas imagePanel;
    final private Checkbox closeCheckbox;
    // warning mode fields
    final private Label loadingLabel;
    final private Button closeButton;
    // shared fields
    private boolean gridMode;

    // static fields
    private static String imageOrder[];
    /**
     * Shared by every instance and set only in picker mode; if any of them is zero, selectImage
     * ignores every point.
     */
    private static int imageWidth;
    private static int imageHeight;
    private static int columns;
    private static int rows;

	/**
	 * This contructor initializes this class.
	 *
	 * @param windowManager the window manager for this window
	 * @param gridMode      if <code>true</code> the grid window is opened
	 */
    public ImageGridWindow(WindowManager windowManager, boolean gridMode)
    {
        this.parent = windowManager; // The creator of this window

        if (gridMode) {
        	// variables initializacja
       		this.loadingLabel = null;
       		this.closeButton = null;

            this.gridMode = gridMode;

            setLayout(new BorderLayout());
            setResizable(false);
            setBackground(ChatConfig.textBgColor);
            setIconImage(windowManager.applet.imageStore.get("wplogo.gif"));
            setTitle("Obrazki");
            indexImage = windowManager.applet.getCachedImage("index");
            imageOrder = ChatApplet.imageOrder; // Here's the ordering
            columns = 0;
            rows = 0;
            try {
            	// Read dimensions of the grid
                columns = Integer.parseInt(imageOrder[0]);
                rows = Integer.parseInt(imageOrder[1]);
            } catch (IndexOutOfBoundsException e) {
                ChatApplet.debugLog("Za malo elementow w pliku z kolejnością gifów");
            } catch (NumberFormatException e) {
            	ChatApplet.debugLog("Błąd w pierwszych 2 liniach w pliku z kolejnością gifów");
            }
            imagePanel = new ImageCanvas(this, indexImage);
            closeCheckbox = new Checkbox("zamknij okno po wybraniu obrazka");
            // On by default, so a pick hides the window unless the user unticks it.
            closeCheckbox.setState(true);
            add("Center", imagePanel);
            add("South", closeCheckbox);
            addWindowListener(this);
            pack();
            setVisible(true);
            imageWidth = 0;
            imageHeight = 0;
            if (indexImage != null) {
            	// Get index image sizes

                imageWidth = indexImage.getWidth(null);
                imageHeight = indexImage.getHeight(null);
                if (imageWidth < 0) {
                    imageWidth = 0;
                }
                if (imageHeight < 0) {
                    imageHeight = 0;
                }
            }
        }
        else {
        	// variables initializacja

            this.indexImage = null;
            this.closeCheckbox = null;
            this.imagePanel = null;

            this.gridMode = gridMode;
            setLayout(new BorderLayout());
            setResizable(false);
            setBackground(ChatConfig.textBgColor);
            setIconImage(windowManager.applet.imageStore.get("wplogo.gif"));
            setTitle("Ostrzeżenie");
            loadingLabel = new Label("Trwa ładowanie obrazków czata...");
            closeButton = new Button("Zamknij");
            closeButton.addMouseListener(new LoadingDismissListener(this));
            add("Center", loadingLabel);
            add("South", closeButton);
            addWindowListener(this);
            pack();
            setVisible(true);
        }
    }

    public final void windowActivated(WindowEvent windowevent)
    {

    }

    public final void windowClosed(WindowEvent windowevent)
    {
    }

    public final void windowClosing(WindowEvent windowevent)
    {
        // Until the logo image is in the store the request is ignored; after that the frame is
        // only hidden, so it can be shown again later.
        if (parent.applet.imageStore.get("wplogo.gif") != null) {
        	// obrazki czata zostaly zaladowany
            setVisible(false);
            try {
                // A null anywhere on the way to the input field throws NullPointerException, which
                // is swallowed so that hiding still completes.
                parent.activeWindow.chat.input.requestFocus();
            }
            catch (NullPointerException e) {
            }
        }
    }

    public final void windowDeactivated(WindowEvent windowevent)
    {
    }

    public final void windowDeiconified(WindowEvent windowevent)
    {
    }

    public final void windowIconified(WindowEvent windowevent)
    {
    }

    public final void windowOpened(WindowEvent windowevent)
    {
    }

    public final void selectImage(int x, int y)
    {
        if (imageOrder == null)
            return;
        if (imageWidth == 0 || imageHeight == 0 || columns == 0 || rows == 0)
            return;

        // Translate the click position into the index of a grid cell

        float columnPos = (float) (x) / ((float) imageWidth / columns);
        float rowPos = (float) (y) / ((float) imageHeight / rows);

        int imageNumber = (int)Math.round(Math.floor(columnPos) + Math.floor(rowPos)*columns);
        // After the two header lines the rest are tags, so a list of length n holds n-2 of them;
        // cells past the last tag are ignored.
        if (imageNumber >= imageOrder.length-2)
            return;
        parent.insertTag(imageOrder[imageNumber+2] );  // +2 as the first two entries specify the dimensions

        // closeCheckbox exists only in picker mode.
        if (closeCheckbox.getState()) {
        	// user chce zamknac okno po wybraniu obrazka
            setVisible(false);
        }
    }

    public final boolean isGridMode()
	{
		return gridMode;
	}

}
