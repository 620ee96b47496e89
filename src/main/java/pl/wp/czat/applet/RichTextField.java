package pl.wp.czat.applet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

// Text input component with per-character formatting (font, size, style and color).
// Supports a wrapped and an unwrapped display mode, selection with mouse and keyboard,
// nick completion with Tab, copy and paste, and a history of up to MAX_HISTORY previous texts.
// In wrapped mode the component grows in height to fit its content.

final public class RichTextField extends FontCanvas
implements FocusListener, KeyListener, MouseListener, MouseMotionListener
{
    private             FormattedText           buffer;
    private             FormattedText           clipboard;                  // Contents of last copy operation.
    private             FormattedText[]         history;                    // Saved previous contents.
    private             int                     historyPos;                 // Current entry in history list.
    private             int                     historyWrite;               // Entry that receives the next saved text.
    private             int                     historyCount;               // Number of valid entries.
    private     static  final   int             MAX_HISTORY = 10;

    private CursorBlinker painter;                          // Indicates caret position.
    private int caretPos = 0;                               // Absolute insertion point position.
    private int selStart;                                   // Start of selection.
    private int selEnd;                                     // End of selection.

    private int marginX;                                    // Fixed left border.
    private int marginY;                                    // Fixed top border.
    private boolean underlined;                             // Indicates whether currently printed text is underlined.
    private int scrollOffset = 0;                           // Unwrapped mode: index of the first visible character.
    private boolean editable;                               // When false, the component is painted grey and ignores typing.
    private boolean wrapped;                                // Line break mode: true - wrap at word ends, false - no wrap.
    private Dimension preferredSize;                        // Size reported to the layout.
    private boolean sizeChanged = true;                     // Width changed, line layout has to be recomputed.
    private boolean contentDirty = true;                    // Text changed, attribute runs and line layout have to be recomputed.
    /**
     * Set by requestRelayout; the next paint then builds a new CursorBlinker.
     */
    private boolean relayoutNeeded = false;
    private boolean tildePending = false;

    private ChatPane host;
    /**
     * Minimum size; paint never sets a height below baseSize.height.
     */
    private Dimension baseSize;

    // Wrapping info

    private Vector breakPoints = new Vector();                    // Vector<Integer>: Offsets where character attributes change, plus the text length.
    /**
     * Each row vector holds its run starts followed by the row's end offset.
     */
    private Vector lineStarts = new Vector();                     // Vector<Vector<Integer>>: Wrapping information (combine with lineMetrics).

    private Vector lineMetrics = new Vector();                    // Vector<DimensionTracker>: Ascent and descent for current line in lineStarts.
    /**
     * Set only by layoutLines, so in unwrapped mode it stays 0.
     */
    private int contentHeight = 0;                          // Current minimum height. Not necessarily the same as actual height.
    /**
     * Content height the component was last resized for.
     */
    private int lastHeight = 0;
    private final static Color fillColor = TextTags.foregroundColor; // fill color of the text area

    public final void dispose()
    {
        // Listeners are removed first so no further events reach the fields nulled below. The
        // blinker is stopped before its reference is dropped.
        this.removeMouseListener(this);
        this.removeMouseMotionListener(this);
        this.removeKeyListener(this);
        this.removeFocusListener(this);
        plainFont = null;
        boldFont = null;
        italicFont = null;
        boldItalicFont = null;
        painter.stopBlinking();
        painter = null;
        buffer = null;
        clipboard = null;
        history = null;
        host = null;
    }

    // Constructs new text component with a given horizontal size.
    // The initial height is fixed at 23 pixels.

    public RichTextField (int x0, int y0, ChatPane host)
    {
        super();

        // The height 23 is also baseSize, the lowest height paint shrinks the component to.
        setSize (x0, 23);
        baseSize = new Dimension(x0, 23);       // defines minimum size
        preferredSize = new Dimension (baseSize);
        this.host = host;
        editable = true;
        marginX = 5;
        marginY = 3;
        addMouseListener (this);
        addMouseMotionListener (this);
        addKeyListener (this);
        addFocusListener (this);

        // Disables focus traversal keys so that Tab reaches keyPressed.
        // The method is looked up by reflection because older runtimes do not have it.
        try {
            // Any failure of the lookup or the call is ignored, and construction continues.
            Class componentClass = Class.forName("java.awt.Component");
            if (componentClass != null) {
                Method m = componentClass.getMethod("setFocusTraversalKeysEnabled", new Class[] {boolean.class});
                if (m != null) {
                    Object[] vals = { Boolean.FALSE };
                    m.invoke(this, vals);
                }
            }
        } catch (NoSuchMethodException e) {
        } catch (ClassNotFoundException e) {
        } catch (InvocationTargetException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (SecurityException e) {
        }

        buffer = new FormattedText(ChatConfig.textMaxLength, ChatConfig.fontFamilies, TextTags.fontSize);
        history = new FormattedText[MAX_HISTORY];
        history[0] = new FormattedText(ChatConfig.textMaxLength, ChatConfig.fontFamilies, TextTags.fontSize);
        // Entry 0 is the empty entry being edited. historyCount starts at 1 and only grows, and
        // each new slot is filled before it is counted, so history[0] to history[historyCount - 1]
        // are never null.
        historyCount = 1;
        historyPos = 0;
        historyWrite = 0;
    }


    // Switches line wrapping on; the argument is not used.

    public final void setWrapping (boolean set_param)
    {
        // Once switched on, wrapping stays on; nothing in this class sets wrapped back to false.
        if (!wrapped)
        {
            wrapped = true;
            repaint();
        }
    }


    // Marks the line layout for recomputation when the width changes.

    public final void setBounds (int x0, int y0, int x, int y)
    {
        Rectangle oldBounds = getBounds();
        // Only a width change forces new rows; height changes, such as those made by paint, do
        // not.
        if (oldBounds.width != x) sizeChanged = true;
        super.setBounds (x0, y0, x, y);
    }


    // Marks the line layout for recomputation when the width changes.

    public final void setBounds (Rectangle r)
    {
        Rectangle oldBounds = getBounds();
        if (oldBounds.width != r.width) sizeChanged = true;
        super.setBounds (r);
    }


    // Marks the line layout for recomputation when the width changes.

    public final void setSize (int x, int y)
    {
        Dimension oldSize = getSize();
        if (oldSize.width != x) sizeChanged = true;
        super.setSize (x, y);
    }


    // Marks the line layout for recomputation when the width changes.

    public final void setSize (Dimension newSize)
    {
        Dimension oldSize = getSize();
        if (oldSize.width != newSize.width) sizeChanged = true;
        super.setSize (newSize.width, newSize.height);
    }


    // Fills component background according to its size and paints the text over the background.

    public final void paint (Graphics g)
    {
        if (editable == false)
        {
            // Hides the cursor and greys out the whole component.
            painter.setPaused (true);
            painter.eraseCursor();

            Color oldColor = g.getColor();
            g.setColor (Color.gray);
            g.fillRect (0, 0, getSize().width, getSize().height);
            g.setColor (oldColor);
            return;
        }

        // The border is drawn in the current graphics color. The inner area is then filled with
        // fillColor, leaving a one-pixel frame.
        g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
        Color back = g.getColor();
        g.setColor(fillColor);
        g.fillRect(1, 1, getSize().width - 2, getSize().height - 2);
        g.setColor(back);

        if (wrapped)
        {
            // Layout components must be completely up-to-date.

            if (contentDirty)
            {
                // New content invalidates both the runs and the rows. recomputeBreaks must run
                // first because layoutLines reads breakPoints. sizeChanged is cleared as well,
                // since layoutLines uses the current width.
                contentDirty = false;
                sizeChanged = false;
                recomputeBreaks();
                layoutLines();
            }
            else if (sizeChanged)
            {
                // Only the width changed, so the existing runs are reused and just the rows are
                // recomputed.
                sizeChanged = false;
                layoutLines();
            }

            paintWrapped(g);
        }
        else
        {
            paintUnwrapped(g);
        }

        // The cursor blinker is created on the first paint and recreated after requestRelayout,
        // when the old one is stopped.
        // Methods that call painter without a null check depend on a paint having happened first.
        if (painter == null || relayoutNeeded)
        {
            requestFocus();
            if (painter != null)
                painter.stopBlinking();
            Graphics painterGraphics = getGraphics();
            painter = new CursorBlinker (painterGraphics, host.app);
            painter.setColors (getForeground(), getBackground());
            painter.setBounds(getCaretBounds (caretPos));
            painter.start();
            relayoutNeeded = false;
        }

        painter.setBounds(getCaretBounds (caretPos));
        painter.setPaused (false);

        // Adapts the component height to the content height, never going below the base height.
        if (lastHeight != contentHeight)
        {
            preferredSize = getSize();
            // The component grows whenever the content is taller than it, and shrinks only while
            // it is above baseSize. Example: with base 23 and content 40 the height becomes 40. If
            // the content later drops to 20, then 40 > 20 and 40 > 23, so the height is set to 20
            // and raised to 23.
            if (preferredSize.height < contentHeight || (preferredSize.height > contentHeight && preferredSize.height > baseSize.height))
            {
                // lastHeight changes only when a resize happens here, so an unchanged
                // contentHeight skips this block on later paints.
                lastHeight = contentHeight;
                preferredSize.height = contentHeight;
                if (preferredSize.height < baseSize.height)
                    preferredSize.height = baseSize.height;
                setSize(preferredSize);
                // Revalidating the parent lets its layout pick up the new preferred size.
                getParent().validate();
            }
        }
    }


    public final void requestRelayout()
    {
        relayoutNeeded = true;
    }


    public final Dimension getPreferredSize()
    {
        return preferredSize;
    }


    public final Dimension getMinimumSize()
    {
        return preferredSize;
    }


    // Computes the pixel bounds of the text cursor for the given character position.
    // In unwrapped mode the widths of the visible characters before the position are summed up;
    // in wrapped mode the row and the attribute runs computed by layoutLines() are used.

    private final Rectangle getCaretBounds (int pos)
    {
        restoreFonts();
        // Default result is the top-left text position with the current font height. It is
        // returned unchanged when no row or run contains pos.
        Rectangle r = new Rectangle (marginX, marginY, 0, currentMetrics.getAscent() + currentMetrics.getDescent());

        if (! wrapped)
        {
            int x = marginX;
            if (pos > (buffer.length()))
                pos = buffer.length();

            restoreFonts();
            for (int i = 0; i < pos; i++)
            {
                // Update font info whenever attributes change
                boolean hasBold = (buffer.boldAt(i) == 1);
                boolean hasItal = (buffer.italicAt(i) == 1);
                if (hasBold & hasItal)
                {
                    currentMetrics = boldItalicMetrics;
                }
                else if (hasBold)
                {
                    currentMetrics = boldMetrics;
                }
                else if (hasItal)
                {
                    currentMetrics = italicMetrics;
                }
                else
                {
                    currentMetrics = plainMetrics;
                }

                if (i == 0 || buffer.sizeAt(i) != buffer.sizeAt(i-1) ||
                    buffer.fontAt(i) != buffer.fontAt(i-1))
                    setFamily (buffer.fontName(buffer.fontAt(i)), buffer.sizeAt(i));

                // Only characters from scrollOffset on add width, as in paintUnwrapped. Example:
                // scrollOffset 3 and pos 5 sum the widths of characters 3 and 4.
                if (i+1 > scrollOffset)   // skip over scrolled out portion of text
                    x += currentMetrics.charWidth(buffer.charAt(i));
            }

            r.x = x;
            r.y = marginY;
            return r;
        }

        // Find the row containing the position.

        int row = lineStarts.size() - 1;
        Vector starts = null;
        // Rows are searched from the last, so pos lands in the last row whose first offset is not
        // greater than pos. An offset on a row boundary therefore belongs to the following row.
        for (; row >= 0; row--)
        {
            starts = (Vector) lineStarts.elementAt(row);
            int start = ((Integer) starts.elementAt(0)).intValue();
            if (pos >= start)
                break;
        }

        if (row < 0)
            return r;

        // Height is the row's total; y adds the totals of all rows above it.
        r.height = ((DimensionTracker) lineMetrics.elementAt(row)).getTotal();
        while (--row >= 0)
            r.y += ((DimensionTracker) lineMetrics.elementAt(row)).getTotal();

        // Find the attribute run containing the position, then add the widths of the
        // partial run and of all preceding runs in this row.

        int start = -1;
        int i = starts.size() - 1;
        // Because each row vector ends with the row end, a pos at the end of the row matches that
        // last entry and adds a zero-width piece.
        for (; i >= 0; i--)
        {
            start = ((Integer) starts.elementAt(i)).intValue();
            if (pos >= start)
                break;
        }

        if (i < 0)
            return r;

        char[] text = buffer.getChars();

        int size;
        // A size of -1 skips the metrics switch for the partial run, leaving the metrics of the
        // previous call in place.
        if ((size = buffer.sizeAt(start)) != -1)
        {
            boolean newBold = (buffer.boldAt(start) == 1);
            boolean newItal = (buffer.italicAt(start) == 1);
            if (newBold & newItal)
            {
                currentMetrics = boldItalicMetrics;
            }
            else if (newBold)
            {
                currentMetrics = boldMetrics;
            }
            else if (newItal)
            {
                currentMetrics = italicMetrics;
            }
            else
            {
                currentMetrics = plainMetrics;
            }
            setFamily (buffer.fontName(buffer.fontAt(start)), size);
        }

        // First the width from the run start to pos, then the full widths of all earlier runs in
        // the row.
        r.x += currentMetrics.charsWidth(text, start, pos - start);
        int oldStart = start;
        while (--i >= 0)
        {
            start = ((Integer) starts.elementAt(i)).intValue();
            boolean newBold = (buffer.boldAt(start) == 1);
            boolean newItal = (buffer.italicAt(start) == 1);
            if (newBold & newItal)
            {
                currentMetrics = boldItalicMetrics;
            }
            else if (newBold)
            {
                currentMetrics = boldMetrics;
            }
            else if (newItal)
            {
                currentMetrics = italicMetrics;
            }
            else
            {
                currentMetrics = plainMetrics;
            }
            setFamily (buffer.fontName(buffer.fontAt(start)), buffer.sizeAt(start));

            r.x += currentMetrics.charsWidth(text, start, oldStart - start);
            oldStart = start;
        }

        return r;
    }


    // Collects the offsets at which any character attribute changes, followed by the text length.

    private final void recomputeBreaks()
    {
        breakPoints.removeAllElements();
        int length = buffer.length();
        if (length != 0)
        {
            // All previous values start at -1, so the first character always opens a run at offset
            // 0. Example: "abCD" with only "CD" bold gives [0, 2, 4]; the trailing 4 is the length
            // added below.
            int lastColor = -1;
            int lastUnderline = -1;
            int lastBold = -1;
            int lastItal = -1;
            int lastFont = -1;
            int lastSize = -1;
            for (int i = 0; i < length; i++)
            {
                int ital = buffer.italicAt(i);
                int bold = buffer.boldAt(i);
                int underline = buffer.underlineAt(i);
                int color = buffer.colorAt(i);
                int size = buffer.sizeAt(i);
                int font = buffer.fontAt(i);
                if (lastItal != ital || lastBold != bold || lastUnderline != underline ||
                    lastColor != color || lastSize != size || lastFont != font)
                {
                    breakPoints.addElement(new Integer(i));
                }
                lastItal = ital;
                lastBold = bold;
                lastUnderline = underline;
                lastColor = color;
                lastSize = size;
                lastFont = font;
            }
            // The final entry is the text length, so every run ends at the next entry.
            breakPoints.addElement(new Integer(length));
        }
    }


    // Computes the line starts from the attribute runs in breakPoints, breaking at spaces
    // where a run does not fit into the remaining line width.

    private final void layoutLines()
    {
        // Usable width leaves marginX free on both sides.
        int w = getSize().width - marginX - marginX;
        lineStarts.removeAllElements();
        lineMetrics.removeAllElements();
        contentHeight = 0;
        int rowCount = 0, lineWidth = 0, start = 0, end = -1;

        int count0 = breakPoints.size();
        // Empty text has no break points and so no rows. paintWrapped then draws nothing, and
        // contentHeight stays 0.
        if (count0 == 0) return;
        int index = 0;
        restoreFonts();

        char[] text = buffer.getChars();
        start = ((Integer) breakPoints.elementAt(index++)).intValue();

        lineStarts.addElement(new Vector());
        lineMetrics.addElement(new DimensionTracker( this ));

        // Continues while runs remain in breakPoints or the current run still has unplaced
        // characters.
        while ((index < count0) || start < end)
        {
            int len;
            boolean doBreak = false;
            if (start >= end)
            {
                end = ((Integer) breakPoints.elementAt(index++)).intValue();

                boolean newBold = (buffer.boldAt(start) == 1);
                boolean newItal = (buffer.italicAt(start) == 1);
                if (newBold & newItal)
                {
                    currentMetrics = boldItalicMetrics;
                }
                else if (newBold)
                {
                    currentMetrics = boldMetrics;
                }
                else if (newItal)
                {
                    currentMetrics = italicMetrics;
                }
                else
                {
                    currentMetrics = plainMetrics;
                }

                setFamily (buffer.fontName(buffer.fontAt(start)), buffer.sizeAt(start));
            }

            len = end - start;
            int subLen = 0;
            // Shrinks the candidate piece until it fits the rest of the line. It is first cut to
            // the text before the last space in it; when there is no such space past its first
            // character, it loses one character per pass.
            while (len > 0)
            {
                int incWidth = currentMetrics.charsWidth(text, start, len);
                if ((lineWidth + incWidth) <= w)
                {
                    subLen = incWidth;
                    break;
                }

                for (int i = len - 1; i > 0; i--)
                {
                    if (' ' == text[i + start])
                    {
                        len = i + 1;
                        break;
                    }
                }
                len--;
            }

            // Nothing of the run fits the remaining width, so the row is closed without placing
            // characters.
            if (len == 0)
            {
                doBreak = true;
            }
            else
            {
                lineWidth += subLen;
                ((Vector) lineStarts.elementAt(rowCount)).addElement (new Integer(start));
                ((DimensionTracker) lineMetrics.elementAt( rowCount )).updateMax(currentMetrics.getAscent(), currentMetrics.getDescent());
                start += len;
                // Part of the run is left over, so it continues on a new row.
                if (start < end)
                    doBreak = true;
            }

            // Closing a row appends its end offset. Each row vector thus holds its run starts
            // followed by the row end, e.g. [0, 5, 9] for runs starting at 0 and 5 that end at 9.
            // The next row's tracker starts with the current metrics, so it has a height before
            // any run is placed on it.
            if (doBreak)
            {
                ((Vector) lineStarts.elementAt(rowCount)).addElement (new Integer(start));
                int ascent = currentMetrics.getAscent();
                int descent = currentMetrics.getDescent();
                ((DimensionTracker) lineMetrics.elementAt( rowCount )).updateMax(ascent, descent);
                rowCount++;
                lineStarts.addElement( new Vector() );
                lineMetrics.addElement( new DimensionTracker( this, ascent, descent ) );
                lineWidth = 0;
            }
        }

        ((Vector) lineStarts.elementAt(rowCount)).addElement (new Integer(buffer.length()));       // end of last line
        // The height is both margins plus the sum of all row heights. Example: 3 + 3 + 15 + 15 =
        // 36 for two rows of 15 pixels.
        contentHeight = 2 * marginY;
        int i = lineMetrics.size() - 1;
        for (; i >= 0; i--)
            contentHeight += ((DimensionTracker) lineMetrics.elementAt(i)).getTotal();
    }


    // Paints the wrapped text using the layout computed by layoutLines().

    private final void paintWrapped (Graphics g)
    {
        restoreFonts();

        char[] text = buffer.getChars();
        int xStart = marginX;
        int baseline = marginY;

        int rows = lineStarts.size();
        for (int i = 0; i < rows; i++)
        {
            Vector starts = (Vector) lineStarts.elementAt(i);
            DimensionTracker line = (DimensionTracker) lineMetrics.elementAt(i);
            // The baseline drops by the row's largest ascent before drawing and by its largest
            // descent after, so rows of mixed sizes do not overlap.
            baseline += line.getMaxFirst();
            int count = starts.size();
            int xp = xStart;
            int start = ((Integer) starts.elementAt(0)).intValue();
            for (int j = 1; j < count; j++)
            {
                int end = ((Integer) starts.elementAt(j)).intValue();

                boolean newBold = (buffer.boldAt(start) == 1);
                boolean newItal = (buffer.italicAt(start) == 1);
                if (newBold & newItal)
                {
                    currentFont = boldItalicFont;
                    currentMetrics = boldItalicMetrics;
                }
                else if (newBold)
                {
                    currentFont = boldFont;
                    currentMetrics = boldMetrics;
                }
                else if (newItal)
                {
                    currentFont = italicFont;
                    currentMetrics = italicMetrics;
                }
                else
                {
                    currentMetrics = plainMetrics;
                    currentFont = plainFont;
                }

                boolean newUnderline = (buffer.underlineAt(start) == 1);

                setFamily (buffer.fontName(buffer.fontAt(start)), buffer.sizeAt(start));
                // On a dark background every run uses ChatConfig.forcedTextColor instead of its
                // own color.
                g.setColor ((!ChatConfig.isDarkBackground) ? colorByName(TextTags.colorNames[buffer.colorAt(start)]) : ChatConfig.forcedTextColor);
                g.setFont (currentFont);
                int subLen = currentMetrics.charsWidth(text, start, end - start);

                g.drawString(new String(text, start, end - start), xp, baseline);

                int descent = currentMetrics.getDescent();
                if (newUnderline)
                {
                    // The underline sits half the descent below the baseline; paintUnwrapped uses
                    // the same offset.
                    int underlineYPos = baseline + (descent / 2);
                    g.drawLine(xp, underlineYPos, xp + subLen, underlineYPos);
                }

                // Show selected text by XOR painting; the selection ends may be in either order.
                if (selStart != selEnd)
                {
                    int x1 = selStart;
                    int x2;
                    if ((x2 = selEnd) < x1)
                    {
                        x2 = x1;
                        x1 = selEnd;
                    }

                    if ((x1 < end && start <= x2))
                    {
                        if (x1 < start)
                            x1 = start;
                        if (x2 > end)
                            x2 = end;

                        int xE = xp;
                        xE += currentMetrics.charsWidth(text, start, x1 - start);
                        int xE2 = xp;
                        xE2 += currentMetrics.charsWidth(text, start, x2 - start);

                        g.setXORMode (Color.blue);
                        g.fillRect (xE, baseline - line.getTotal() + marginY, xE2 - xE,
                            line.getTotal());
                        g.setPaintMode();
                    }
                }

                xp += subLen;
                start = end;
            }

            baseline += line.getMaxSecond();
        }
    }


    // Paints the content of the component in a single line, starting at scrollOffset.

    private final void paintUnwrapped(Graphics g) {
        int xp = marginX;
        int baseline = marginY;
        StringBuffer textBuf = new StringBuffer();

        restoreFonts();
        underlined = false;
        int boldFlags0 = 0, italFlags0 = 0, underlineFlags0  = 0;
        int boldFlags1 = 0, italFlags1 = 0, underlineFlags1  = 0;
        int color0 = 0, color1 = 0;
        int size0 = 0, size1 = 0;
        int family0 = 0, family1 = 0;
        boolean hasChange;
        // palette[4] is the default text color, the same fallback colorByName returns for unknown
        // names.
        g.setColor((!ChatConfig.isDarkBackground) ? TextTags.colors[4] : ChatConfig.forcedTextColor);
        for (int i = 0; i < buffer.length(); i++) {
            hasChange = false;
            if (i == 0 ) {
                // fetch only once for first char
                boldFlags0 = buffer.boldAt(0);
                italFlags0 = buffer.italicAt(0);
                underlineFlags0 = buffer.underlineAt(0);
                color0 = buffer.colorAt(0);
                size0 = buffer.sizeAt(0);
                family0 = buffer.fontAt(0);
            }
            // store values to compare with those of the next char
            boldFlags1 = boldFlags0;
            italFlags1 = italFlags0;
            underlineFlags1 = underlineFlags0;
            color1 = color0;
            size1 = size0;
            family1 = family0;

            // Each character is compared with the next. The pending run is flushed when any
            // attribute differs or at the last character, using the attributes of the run that
            // ends here.
            if (i < buffer.length() - 1)
            {
                // next char exists
                boldFlags1 = buffer.boldAt(i+1);
                italFlags1 = buffer.italicAt(i+1);
                underlineFlags1 = buffer.underlineAt(i+1);
                color1 = buffer.colorAt(i+1);
                size1 = buffer.sizeAt(i+1);
                family1 = buffer.fontAt(i+1);
                if (boldFlags0 != boldFlags1 ||
                    italFlags0 != italFlags1 ||
                    underlineFlags0 != underlineFlags1 ||
                    color0 != color1 ||
                    size0 != size1 ||
                    family0 != family1
                   )
                {
                    hasChange = true;
                }
            }
            else
            {
                // last char: output the pending text
                hasChange = true;
            }

            if (hasChange) {
                // font and color settings for the run that ends at this char

                boolean newBold = (boldFlags0 == 1);
                boolean newItal = (italFlags0 == 1);
                if (newBold & newItal)
                {
                    currentFont = boldItalicFont;
                    currentMetrics = boldItalicMetrics;
                }
                else if (newBold)
                {
                    currentFont = boldFont;
                    currentMetrics = boldMetrics;
                }
                else if (newItal)
                {
                    currentFont = italicFont;
                    currentMetrics = italicMetrics;
                }
                else
                {
                    currentFont = plainFont;
                    currentMetrics = plainMetrics;
                }

                underlined = (underlineFlags0 == 1);
                setFamily (buffer.fontName(family0), size0);
                g.setColor ((!ChatConfig.isDarkBackground) ? colorByName(TextTags.colorNames[color0]) : ChatConfig.forcedTextColor);
            }
            // Characters left of scrollOffset still advance the attribute tracking but are neither
            // buffered nor drawn.
            if (i>= scrollOffset) {
                char c = buffer.charAt(i);
                textBuf.append(c);
                if (hasChange) {
                    g.setFont(currentFont);
                    int metricsLimit = currentMetrics.getAscent();
                    // Text is placed with its top at marginY, so the baseline is marginY plus the
                    // ascent.
                    g.drawString(textBuf.toString(), xp, baseline + metricsLimit);
                    if (underlined) {
                        int underlineYPos = baseline + metricsLimit + (currentMetrics.getDescent() / 2);
                        g.drawLine(xp, underlineYPos, xp + currentMetrics.stringWidth(textBuf.toString()), underlineYPos);
                    }
                    xp += currentMetrics.stringWidth(textBuf.toString());
                    textBuf.setLength(0);
                }
            }
            boldFlags0 = boldFlags1;
            italFlags0 = italFlags1;
            underlineFlags0 = underlineFlags1;
            color0 = color1;
            size0 = size1;
            family0 = family1;
        }

        // Show selected text by XOR painting over the full height.
        if (selStart != selEnd)
        {
            int x1, x2;

            x1 = getCaretBounds(selStart).x;
            x2 = getCaretBounds(selEnd).x;
            // The ends are swapped so that x2 is the left edge, because the selection can be
            // recorded in either direction.
            if (x1 < x2)
            {
                int tmp = x1;
                x1 = x2;
                x2 = tmp;
            }

            g.setXORMode(Color.blue);
            g.fillRect(x2, 0, x1 - x2, getSize().height);
            g.setPaintMode();
        }
    }


    // Computes the character offset for a mouse click position in wrapped and unwrapped mode.

    private final int offsetAt (Point p)
    {
        if (! wrapped)
        {
            int pos = p.x;
            int xStart = marginX;
            int xPos = xStart;
            // Clicks on or left of the margin map to offset 0.
            if (pos <= xStart)
                return 0;

            int result = 0;
            restoreFonts();

            for (int i = 0; i < buffer.length();)
            {
                if (i == 0 || buffer.sizeAt(i) != buffer.sizeAt(i-1) ||
                    buffer.fontAt(i) != buffer.fontAt(i-1))
                {
                    setFamily (buffer.fontName(buffer.fontAt(i)), buffer.sizeAt(i));
                }

                boolean newBold = (buffer.boldAt(i) == 1);
                boolean newItal = (buffer.italicAt(i) == 1);
                if (newBold & newItal)
                {
                    currentMetrics = boldItalicMetrics;
                }
                else if (newBold)
                {
                    currentMetrics = boldMetrics;
                }
                else if (newItal)
                {
                    currentMetrics = italicMetrics;
                }
                else
                {
                    currentMetrics = plainMetrics;
                }

                if (i>= scrollOffset)
                    xPos += currentMetrics.charWidth(buffer.charAt(i));

                // xPos is now the right edge of character i. The result is i, or i - 1 when that
                // edge lies more than half the width of character i - 1 beyond the click; the
                // first character has none before it, so a click inside it gives 0.
                if (xPos > pos)
                {
                    // use one earlier if the click is nearer to the left character boundary
                    result = i;
                    if (i > 0 && xPos - pos > currentMetrics.charWidth(buffer.charAt(i-1)) / 2)
                        result = i-1;
                    break;
                }

                i++;
            }

            // Clicks right of the last character map to the text length.
            if (xPos <= pos)
                result = buffer.length();

            return result;
        }

        // Locate the row, then the character within this row.

        int xStart = marginX;
        int yStart = marginY;
        int rows = lineMetrics.size();
        if (rows == 0)
            return 0;
        int row = 0;
        for (; row < rows; row++)
        {
            yStart += ((DimensionTracker) lineMetrics.elementAt(row)).getTotal();
            if (p.y < yStart)
                break;
        }
        // Clicks below the last row map to the last row.
        if (row >= rows)
            row = rows - 1;

        int pos = p.x;
        Vector starts = (Vector) lineStarts.elementAt(row);

        int xp = xStart;
        char[] text;

        restoreFonts();
        text = buffer.getChars();

        int start = ((Integer) starts.elementAt(0)).intValue();
        // Clicks left of the margin map to the row start.
        if (pos < xStart)
            return start;

        int count = starts.size();  // = runs + 1;
        for (int i = 1; i < count; i++)
        {
            setFamily (buffer.fontName(buffer.fontAt(start)), buffer.sizeAt(start));

            int end = ((Integer) starts.elementAt(i)).intValue();

            int subWidth = currentMetrics.charsWidth(text, start, end - start);

            if (pos <= xp + subWidth)
            {
                // Search the run from its end for the last character boundary left of the click.

                for (int last = end-1; last > start ; last--)
                {
                    int dx = currentMetrics.charsWidth(text, start, last - start);
                    if (pos > xp + dx)
                        return last;
                }

                return start;
            }
            xp += subWidth;
            start = end;
        }

        // pos lies beyond the end of the line -- return its final position

        return ((Integer) starts.elementAt(count-1)).intValue();
    }


    private final void moveCaret (int dx)
    {
        setCaretPosition (caretPos + dx);
    }


    // Sets the caret to a new position, erasing the cursor at its previous position
    // and drawing it at the new position. Negative positions are ignored.

    private final void setCaretPosition (int pos)
    {
        if (pos < 0)
            return;

        int textLength = buffer.length();

        // Positions past the end are clamped to the text length, so moving right at the end leaves
        // the caret in place.
        if (pos > textLength)
            pos = textLength;

        caretPos = pos;
        // The blinker is paused while its old cursor is erased and moved, so it does not draw at
        // the old bounds in between.
        painter.setPaused (true);
        painter.eraseCursor();
        painter.setBounds(getCaretBounds(caretPos));
        painter.setPaused (false);
    }


    // Saves the text into the history, sends it and clears the field.

    public final void reset()
    {
        // saveHistory runs first, and the buffer is cleared only after sendMessage returns, so the
        // text is still present during that call.
        saveHistory(true);
        host.sendMessage();
        buffer.reset();
        caretPos = 0;
        selEnd = selStart = 0;
        scrollOffset = 0;
        contentDirty = true;
        repaint();
    }


    // Moves the caret to the click position and starts a new (empty) selection there.

    public final void mousePressed (MouseEvent evt)
    {
        requestFocus();

        painter.setPaused (true);
        painter.eraseCursor();

        caretPos = offsetAt(evt.getPoint());
        painter.setBounds(getCaretBounds(caretPos));
        painter.setPaused (false);
        // Starts an empty selection at the caret; dragging then moves selEnd.
        selEnd = caretPos;
        selStart = caretPos;
        repaint();
    }


    public final void mouseClicked (MouseEvent evt)
    {
    }


    // Moves the caret to the release position and orders the selection ends.

    public final void mouseReleased (MouseEvent evt)
    {
        caretPos = offsetAt(evt.getPoint());
        painter.setPaused (true);
        painter.eraseCursor();
        painter.setBounds(getCaretBounds(caretPos));
        // After a mouse gesture selStart <= selEnd holds. Keyboard selection can still leave the
        // ends reversed.
        if (selEnd < selStart)
        {
            int temp = selEnd;
            selEnd = selStart;
            selStart = temp;
        }
        painter.setPaused (false);
    }


    public final void mouseEntered (MouseEvent evt)
    {
    }


    public final void mouseExited (MouseEvent evt)
    {
    }


    // Extends the selection to the drag position and moves the caret there.

    public final void mouseDragged (MouseEvent event)
    {
        Point p = event.getPoint();
        // Only the horizontal position is compared. A drag that keeps the x of the current
        // selection end does nothing, even across rows in wrapped mode.
        if (p.x == getCaretBounds(selEnd).x)
            return;

        selEnd = offsetAt (p);
        caretPos = selEnd;
        painter.setPaused (true);
        painter.eraseCursor();
        painter.setBounds(getCaretBounds(caretPos));
        painter.setPaused (false);
        repaint ();
    }


    public final void mouseMoved(MouseEvent evt)
    {
    }


    // Handles editing, motion, history, completion and shortcut keys.

    public final void keyPressed(KeyEvent event)
    {
        switch (event.getKeyCode())
        {
            case KeyEvent.VK_RIGHT:
                // Any modifier combination other than Shift alone moves the caret without
                // selecting.
                if (event.getModifiers() != InputEvent.SHIFT_MASK)
                {
                    moveCaret (1);
                    if (selStart != selEnd)
                    {
                        // Plain motion collapses an existing selection onto the new caret.
                        selStart = selEnd = caretPos;
                    }
                }
                else
                // Shift extends the selection, starting a new one at the caret if there is none.
                {
                    // A selection begins at the caret; selEnd then follows the caret by one
                    // character per press, staying within the text.
                    if (selEnd == selStart)
                    {
                        selStart = caretPos;
                        selEnd = caretPos;
                    }
                    if (selEnd < buffer.length())
                        selEnd ++;
                    moveCaret (1);
                }
                adjustScroll();
                repaint();
                break;

            case KeyEvent.VK_LEFT:
                if (event.getModifiers() != InputEvent.SHIFT_MASK)
                {
                    moveCaret (-1);
                    if (selStart != selEnd)
                    {
                        selStart = caretPos;
                        selEnd = caretPos;
                    }
                }
                else
                // Shift extends the selection, starting a new one at the caret if there is none.
                {
                    if (selEnd == selStart)
                    {
                        selStart = caretPos;
                        selEnd = caretPos;
                    }
                    if (selEnd > 0)
                        selEnd--;
                    moveCaret (-1);
                }
                adjustScroll();
                repaint();
                break;

            case KeyEvent.VK_HOME:
                // caretPos is set first, and setCaretPosition then redraws the cursor at the new
                // place.
                selStart = selEnd = caretPos = 0;
                setCaretPosition (0);
                adjustScroll();
                repaint();
                break;

            case KeyEvent.VK_END:
                selStart = selEnd = caretPos = buffer.length();
                setCaretPosition (buffer.length());
                adjustScroll();
                repaint();
                break;

            case KeyEvent.VK_UP:
            {
                if (historyCount == 0)
                {
                    return;
                }
                // keep the current text in its history entry before switching
                saveHistory(false);
                historyPos--;
                // Moving above the first entry wraps to the last valid one.
                if (historyPos < 0)
                    historyPos = historyCount - 1;

                buffer = history[historyPos].substring(0, (history[historyPos]).length());
                int textLength = buffer.length();
                selStart = selEnd = caretPos = textLength;
                contentDirty = true;
                repaint();
                break;
            }

            case KeyEvent.VK_DOWN:
            {
                if (historyCount == 0) {
                    return;
                }
                saveHistory(false);
                historyPos++;
                // Moving past the last valid entry wraps to entry 0.
                if (historyPos >= historyCount)
                    historyPos = 0;

                buffer = history[historyPos].substring(0, (history[historyPos]).length());
                int textLength = buffer.length();
                selStart = selEnd = caretPos = textLength;
                contentDirty = true;
                repaint();
                break;
            }

            case KeyEvent.VK_DELETE:
                if ((selStart == selEnd))
                {
                    // At the end of the text Delete does nothing.
                    if (caretPos == buffer.length())
                        return;
                    buffer.deleteAt(caretPos);
                    contentDirty = true;
                    repaint();
                }
                else
                {
                    // Afterwards the caret and the empty selection go to the lower end of the
                    // deleted range.
                    buffer.deleteRange(selStart, selEnd);
                    normalizeSelection();
                    selEnd = selStart;
                    selStart = caretPos = selEnd;
                    contentDirty = true;
                    repaint();
                }

                break;

            case KeyEvent.VK_TAB:
            {
                // Nick completion: appends the characters common to all nicks matching the word
                // before the caret; marks an ambiguous result with '?', a unique one with a space.
                String prefix = buffer.wordBefore(caretPos);
                // No completion happens without a word before the caret or without a user list.
                if (prefix != null && null != host.userList) {
                    Vector matches = host.userList.findUsers(prefix);
                    int n = prefix.length();
                    int matchCount = matches.size();
                    boolean printable = false;
                    try {
                        char firstChar;
                        // Each pass appends the character all matches share at index n. Example:
                        // prefix "an" with "anna" and "annette" gains "n" and stops at index 3,
                        // where 'a' and 'e' differ. A space is the "no common character" mark, so
                        // completion also stops at a space inside the nicks or at the end of the
                        // shortest match.
                        do {
                            firstChar = ' ';
                            // common char at index n of all matches, ' ' if there is none
                            for (int i = matchCount - 1; i >= 0; i--) {
                                String nick = (String) matches.elementAt(i);
                                try {
                                    if (' ' == firstChar) {
                                        firstChar = nick.charAt(n);
                                    } else if (firstChar != nick.charAt(n)) {
                                        firstChar = ' ';
                                        break;
                                    }
                                } catch (StringIndexOutOfBoundsException e) {
                                    firstChar = ' ';
                                    break;
                                } catch (NullPointerException e) {
                                    firstChar = ' ';
                                    break;
                                }
                            }

                            if (' ' != firstChar) {
                                printable = true;
                                buffer.insertStyled(firstChar, caretPos);
                                moveCaret(1);
                            }
                            n++;
                        } while (' ' != firstChar);
                    } catch (ArrayIndexOutOfBoundsException e) {
                    }

                    // With several matches a '?' is written at the caret and selected, so the next
                    // typed character replaces it.
                    if (1 < matchCount) {
                        // multiple possible completions
                        buffer.overwriteChar('?', caretPos);
                        selStart = caretPos;
                        selEnd = caretPos + 1;
                        printable = true;
                    } else if (1 == matchCount) {
                        // A unique match is completed fully and followed by a space. Example:
                        // prefix "an" with only "anna" inserts "na", then the space.
                        buffer.insertStyled(' ', caretPos);
                        moveCaret(1);
                        selEnd = 0;
                        selStart = 0;
                        printable = true;
                    }

                    if (printable) {
                        adjustScroll();
                        contentDirty = true;
                        repaint();
                    }
                }
                // Tab is consumed whether or not a completion happened.
                event.consume();
                return;
            }

            case KeyEvent.VK_ENTER:
                reset();
                return;

            case KeyEvent.VK_C:
                // Only Ctrl alone triggers the shortcut; Ctrl with Shift or Alt does nothing here.
                if (event.getModifiers() == InputEvent.CTRL_MASK) {
                    if (selStart != selEnd) {
                        clipboard = buffer.substring(selStart, selEnd);
                    } else {
                        // Copying without a selection sets the clipboard to null.
                        clipboard = null;
                    }
                }
                break;
            case KeyEvent.VK_V:
                if (event.getModifiers() == InputEvent.CTRL_MASK) {
                    if (selStart != selEnd) {
                        buffer.deleteRange(selStart, selEnd);
                        normalizeSelection();
                        // A selection is deleted first so the pasted text replaces it; the caret
                        // goes to its lower end.
                        caretPos = selEnd = selStart ;
                    }
                    buffer.insertFragment(caretPos, clipboard);
                    adjustScroll();
                    contentDirty = true;
                    repaint();
                }
                break;
            case KeyEvent.VK_B:
                if (event.getModifiers() == InputEvent.CTRL_MASK) {
                    host.toggleBold();
                }
                break;
            case KeyEvent.VK_I:
                if (event.getModifiers() == InputEvent.CTRL_MASK) {
                    host.toggleItalic();
                }
                break;
            case KeyEvent.VK_U:
                if (event.getModifiers() == InputEvent.CTRL_MASK) {
                    host.toggleUnderline();
                }
                break;
            case KeyEvent.VK_BACK_QUOTE:
                // Shift + back quote is turned into a typed tilde.
                if ((event.getModifiers() & InputEvent.SHIFT_MASK) != 0)
                {
                    keyTyped (new KeyEvent (this, KeyEvent.KEY_TYPED, event.getWhen(),
                        event.getModifiers(), 0, '~'));
                    // The synthetic KEY_TYPED above runs while tildePending is still false, so
                    // keyTyped drops it. Setting the flag only afterwards lets the next real '~'
                    // typed event through, exactly once.
                    tildePending = true;
                    event.consume();
                }
                break;
            default:
                // All other keys are consumed in keyPressed.
                event.consume();
        }
    }


    public final void keyReleased(KeyEvent event)
    {
        event.consume();
    }


    // Handles character input: backspace, and insertion of printable characters,
    // replacing the selection if there is one.

    public final void keyTyped(KeyEvent evt)
    {
        if (! editable)
            return;

        char keyChar = evt.getKeyChar();
        // Characters below space other than backspace are dropped here. This covers Enter, Escape,
        // Tab and the null character, which are also tested below.
        if (keyChar < ' ' && keyChar != '\b')
        {
            evt.consume();
            return;
        }

        // a tilde is only accepted when it was generated in keyPressed
        if (keyChar == '~')
        {
            if (tildePending == false) {
                evt.consume();
                return;
            }
            tildePending = false;
        }

        int oldStart = selStart;
        int oldEnd = selEnd;

        // For printable characters the selection is collapsed for now and restored below before
        // being replaced. Backspace deletes the character before the caret regardless of any
        // selection.
        if (! Character.isISOControl(keyChar))
            selStart = selEnd = caretPos;

        if (keyChar == '\r' || keyChar == '\n' || keyChar == '\u001b' || keyChar == '\t')
        {
            evt.consume();
            return;
        }
        else if (keyChar == '\b')
        {
            if (caretPos == 0)
                return;

            buffer.deleteAt(caretPos - 1);
            if (scrollOffset > 0)
                scrollOffset--;
            moveCaret(-1);

            adjustScroll();
            contentDirty = true;
            repaint();
            return;
        }

        if (keyChar == '\0')
        {
            if (ChatConfig.debugFlag) System.err.println("undefined key char " + (int) keyChar);
            evt.consume();
            return;
        }

        // Characters at or above space that are still ISO controls, such as DEL, trigger only a
        // repaint and are not inserted.
        if (Character.isISOControl(keyChar))
        {
             contentDirty = true;
             repaint();
             return;
        }

        selStart = oldStart;
        selEnd = oldEnd;
        // A selection is replaced by the typed character: it is deleted first, and the caret moves
        // to its lower end.
        if (selEnd != selStart)
        {
            buffer.deleteRange(selStart, selEnd);
            normalizeSelection();
            selEnd = selStart;
            selStart = caretPos = selEnd;
        }

        // The caret advances only when insertStyled reports that the character was inserted.
        if (buffer.insertStyled(keyChar, caretPos))
            moveCaret(1);

        adjustScroll();
        contentDirty = true;
        repaint();
    }


    // Marks this window's room as the active one and restarts the cursor blinking.

    public final void focusGained (FocusEvent e)
    {
        // Gaining focus makes this window's room the window manager's active room.
        host.app.windowManager.activeWindow = host.roomInfo;
        if (painter != null)
            painter.setPaused (false);
    }


    // Stops the cursor blinking.

    public final void focusLost (FocusEvent e)
    {
        if (painter != null)
        {
            painter.eraseCursor();
            painter.setPaused (true);
        }
    }


    // Returns the current text.

    public final String getText()
    {
        return buffer.getMarkup();
    }


    // Returns Caret index.

    public final int getCaretPosition()
    {
        return caretPos;
    }


    // Applies the attribute to the whole text and makes it the current one.

    public final void setAllTextColor (int setting)
    {
        // The selection is cleared because the whole text is restyled.
        selEnd = selStart = 0;
        buffer.setColorRange(0, buffer.length(), setting);
        buffer.curColor = setting;
        contentDirty = true;
        repaint();
    }


    // Applies the attribute to the whole text and makes it the current one.

    public final void setAllTextSize (int setting)
    {
        selEnd = selStart = 0;
        buffer.setSizeRange(0, buffer.length(), setting);
        buffer.curSize = setting;
        contentDirty = true;
        repaint();
    }


    // Sets font family for the whole text and makes it the current one.

    public final void setDefaultFont (String fam)
    {
        selEnd = selStart = 0;
        int setting = buffer.indexOfFont(fam);
        buffer.setFontRange(0, buffer.length(), setting);
        buffer.curFont = setting;
        contentDirty = true;
        repaint();
    }


    // A nontrivial selection exists if selStart and selEnd differ.

    private boolean hasSelection()
    {
        if (selEnd != selStart)
            return true;
        else
            return false;
    }


    // Unwrapped mode: keeps the caret visible by moving scrollOffset back to the caret,
    // or forward by two characters when the text before the caret is wider than the field.

    private final void adjustScroll()
    {
        if (wrapped)
            return;

        int x0 = 0;

        // A caret left of the visible part becomes the first visible character.
        if (caretPos < scrollOffset)
        {
            scrollOffset = caretPos;
            return;
        }

        restoreFonts();

        for (int i = 0; i < buffer.length(); i++)
        {
            if (i == 0 || buffer.sizeAt(i) != buffer.sizeAt(i-1) ||
                buffer.fontAt(i) != buffer.fontAt(i-1))
            {
                setFamily (buffer.fontName(buffer.fontAt(i)), buffer.sizeAt(i));
            }

            boolean newBold = (buffer.boldAt(i) == 1);
            boolean newItal = (buffer.italicAt(i) == 1);
            FontMetrics metrics;
            if (newBold & newItal)
            {
                metrics = boldItalicMetrics;
            }
            else if (newBold)
            {
                metrics = boldMetrics;
            }
            else if (newItal)
            {
                metrics = italicMetrics;
            }
            else
            {
                metrics = plainMetrics;
            }

            // Only characters before the caret are measured.
            if (i+1 > caretPos)
                return;

            // Characters from index scrollOffset - 1 on are counted.
            if (i+1 >= scrollOffset)
                x0 += metrics.charWidth(buffer.charAt(i));

            // The available width leaves marginX free on both sides.
            if (x0 > getSize().width - 2 * marginX)
            {
                // Each call advances by two characters at most, so one call can still leave the
                // caret beyond the right edge.
                scrollOffset += 2;
                return;
            }
        }
    }


    // Looks up a color by name, first among the named colors, then in the palette.

    private static Color colorByName(String key)
    {
        // Both tables are searched from index 1. Unknown names fall back to palette[4], the
        // default text color.
        for (int i = 1; i <= TextTags.standardColorCount; i++)
            if (TextTags.standardColorNames[i].equals(key))
                return TextTags.standardColors[i];

        for (int i = 1; i <= TextTags.colorCount; i++)
            if (TextTags.colorNames[i].equals(key))
                return TextTags.colors[i];

        return TextTags.colors[4];
    }


    // Switches off editing; the argument is not used.

    public final void makeReadOnly (boolean set)
    {
        editable = false;
    }


    // Stores the current text in the history. With moveIdx a new entry is started
    // (cyclic over MAX_HISTORY entries), otherwise the current entry is overwritten.

    private final void saveHistory(boolean moveIdx)
    {
        // With moveIdx the text goes into the write slot, and the write slot then advances. The
        // new slot receives a fresh empty entry, and historyPos points at it. Example: with count
        // 1 and write 0 the text is stored at 0, then count becomes 2, write 1, pos 1. Once count
        // reaches MAX_HISTORY, write wraps from 9 to 0 and the oldest entry is overwritten.
        if (moveIdx) {
            history[historyWrite] = buffer.substring(0, buffer.length());
            history[historyWrite].applyMarkupTags();
            if (historyCount < MAX_HISTORY) {
                historyCount++;
                historyWrite = historyCount - 1;
            } else {
                historyWrite++;
                if (historyWrite >= MAX_HISTORY)
                    historyWrite = 0;
            }
            history[historyWrite] = new FormattedText(ChatConfig.textMaxLength, ChatConfig.fontFamilies,
                                                      TextTags.fontSize);
            historyPos = historyWrite;
        } else {
            // Without moveIdx the entry under historyPos is overwritten, so edits to a recalled
            // text replace that entry.
            history[historyPos] = buffer.substring(0, buffer.length());
        }
    }


    // Replaces the text and puts the caret at its end.

    public final void setText (String repl)
    {
        buffer.setText(repl);
        buffer.applyMarkupTags();
        selEnd = selStart = 0;
        caretPos = buffer.length();
        contentDirty = true;
        repaint();
    }


    // Reversal of flipped selection pointers: selStart is the lower value, selEnd the higher.

    final void normalizeSelection()
    {
        int temp = selStart;

        if (selEnd < selStart)
        {
            selStart = selEnd;
            selEnd = temp;
        }
    }


    // Paints without clearing the background first.

    public final void update (Graphics g)
    {
        // The default update clears the component first. paint fills the whole area itself, so
        // calling it directly avoids that extra clear.
        paint(g);
    }


    // Inserts text at the caret, replacing the selection if there is one.

    public final void insertText(String aWish)
    {
        if (selEnd != selStart)
        {
            normalizeSelection();
            buffer.deleteRange(selStart, selEnd);
            selEnd = selStart;
            selStart = caretPos = selEnd;
        }

        buffer.insertChars(aWish.toCharArray(), caretPos);
        // The caret moves by the string length; setCaretPosition clamps it to the text length.
        moveCaret(aWish.length());

        adjustScroll();
        contentDirty = true;
        repaint();
        requestFocus();
    }


    public final void setStyleTags(String text)
    {
        buffer.parseTags(text);
    }


    public final String getPlainText() {
        return buffer.getText();
    }


    public final void trimTrailingSpaces() {
        buffer.trimTrailingSpaces();
    }


    public final void applyMarkupTags() {
        buffer.applyMarkupTags();
    }


    public final String getStyleTags ()
    {
        return buffer.currentTags();
    }

    // Current style flags for newly typed text.
    public final boolean isBold() {
        if (1 == buffer.curBold) {
            return true;
        } else {
            return false;
        }
    }
    public final boolean isItalic() {
        if (1 == buffer.curItalic) {
            return true;
        } else {
            return false;
        }
    }
    public final boolean isUnderline() {
        if (1 == buffer.curUnderline) {
            return true;
        } else {
            return false;
        }
    }

    // Switches boldness on or off for the selection (if any) and for text typed next.

    public final void setBold(boolean set) {
        if (hasSelection()) {
            if (set) {
                buffer.setBoldRange(selStart, selEnd);
            } else {
                buffer.clearBoldRange(selStart, selEnd);
            }
            contentDirty = true;
            repaint();
        }
        // The current flag changes whether or not a selection exists. setFontFamily and setFontSize
        // differ: they change the current value only when there is no selection.
        buffer.curBold = set ? 1 : 0;
        requestFocus();
    }

    // Like setBold, but for italic.
    public final void setItalic(boolean set) {
        if (hasSelection()) {
            if (set) {
                buffer.setItalicRange(selStart, selEnd);
            } else {
                buffer.clearItalicRange(selStart, selEnd);
            }
            contentDirty = true;
            repaint();
        }
        buffer.curItalic = set ? 1 : 0;
        requestFocus();
    }

    // Like setBold, but for underline.
    public final void setUnderline(boolean set) {
        if (hasSelection()) {
            if (set) {
                buffer.setUnderlineRange(selStart, selEnd);
            } else {
                buffer.clearUnderlineRange(selStart, selEnd);
            }
            contentDirty = true;
            repaint();
        }
        buffer.curUnderline = set ? 1 : 0;
        requestFocus();
    }


    // Applies the attribute to the selection (if any) and makes it the current one.

    public final void setColor(int val)
    {
        if (hasSelection())
        {
            buffer.setColorRange(selStart, selEnd, val);
            contentDirty = true;
            repaint();
        }

        // As in setBold, the current value changes with or without a selection.
        buffer.curColor = val;
        requestFocus();
    }


    // Sets the font family of the selection if there is one, otherwise the current font family.

    public final void setFontFamily(String familyName)
    {
        int setting = buffer.indexOfFont(familyName);

        if (hasSelection())
        {
            buffer.setFontRange(selStart, selEnd, setting);
            contentDirty = true;
            repaint();
        }

        else
        {
            // With a selection only the selected text changes; the current font stays as it is.
            buffer.curFont = setting;
        }
        requestFocus();
    }

    public final String getCurrentFontName()
    {
        return buffer.fontName(buffer.curFont);
    }

    // Applies the attribute to the selection if there is one, otherwise makes it the current one.

    public final void setFontSize(int val)
    {
        if (hasSelection())
        {
            buffer.setSizeRange(selStart, selEnd, val);
            contentDirty = true;
            repaint();
        }
        else
        {
            buffer.curSize = val;
        }
        requestFocus();
    }

    public final int getFontSize()
    {
        return buffer.curSize;
    }
}
