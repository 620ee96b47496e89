/*
 * Shows nicks in a ListCanvas coloured by access level and keeps it in step with a shared
 * name-to-level table. refresh adds nicks missing from the canvas and re-adds those whose level
 * changed; nicks absent from the table are left in place. Selecting a nick in the canvas becomes
 * an ActionEvent with id 1000 carrying its text, sent to the registered listeners.
 */
package pl.wp.czat.applet.list;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;

import pl.wp.czat.applet.ChatConfig;

/**
 * Linear list of active nicks with indication of access level.
 */
public final class NickList extends ScrollPane implements ItemListener {
    private ActionListener listener;
    private ListCanvas tree;
    private static Font font = null;
    /**
     * Indexed by NamedUser colorIndex: 0 for bit 2, 1 for bit 4, 2 for everyone else.
     */
    private Color[] levelColors = new Color[3];
    /**
     * The caller's table itself is kept, so later changes to it show up on the next refresh.
     */
    private Hashtable expectedLevels;
    private static Color groupColor = new Color(0, 120, 0);
    static { font = new Font(ChatConfig.serifFontName, 0, ChatConfig.defaultFontSize); }

    public NickList(Hashtable levels) {
        super();
        levelColors[0] = NickList.groupColor;
        levelColors[1] = Color.red;
        levelColors[2] = ChatConfig.listTextColor;
        tree = new ListCanvas(font, levelColors, null, 1, 0, ChatConfig.showNickFlag);
        tree.addItemListener(this);
        super.add(tree);
        expectedLevels = levels;
        refresh();
        // One scroll step moves by one line of the list font.
        getVAdjustable().setUnitIncrement(getFontMetrics(font).getHeight());
    }

    public final synchronized void addUser(String name, int access) {
        NamedUser u = new NamedUser(this, name, access);
        tree.insert(u);
    }

    /**
     * Returns -1 for a nick not in the canvas, which refresh uses to tell new nicks from changed
     * ones.
     */
    private synchronized int getUserLevel(String name) {
        NamedUser l = (NamedUser)tree.find(name);
        if (l != null) return l.access;
        else return -1;
    }

    public final synchronized void removeUser(final String name) {
        tree.removeByText(name);
    }

    public final synchronized void refresh() {
        String name;
        int expectedAccess, actualAccess;
        for (Enumeration e = expectedLevels.keys(); e.hasMoreElements();) {
            name = (String) e.nextElement();
            expectedAccess = ((Integer) expectedLevels.get(name)).intValue();
            if ((actualAccess = getUserLevel(name)) < 0) {
                addUser(name, expectedAccess);
            } else if (expectedAccess != actualAccess) {
                // Removing before adding again builds a fresh NamedUser, so its colour follows the
                // new access bits.
                removeUser(name);
                addUser(name, expectedAccess);
            }
        }
        // Layout is redone and repainted once, after all changes.
        invalidate();
        validate();
        repaint();
    }

    public final synchronized void addActionListener(ActionListener actionListener) {
        listener = AWTEventMulticaster.add(listener, actionListener);
    }

    public final void itemStateChanged(ItemEvent itemEvent) {
        Object string = itemEvent.getItem();
        if (string == null) return;
        final int flag = itemEvent.getID();
        // Only selection events are forwarded, and the item is cast to String, so the canvas has
        // to report nick text.
        if (flag != ItemEvent.SELECTED) return;
        if (listener != null) listener.actionPerformed(new ActionEvent(this, 1000, (String) string));
    }

    public final String getSelectedName() {
        return tree.getSelectedText();
    }

    @Override
    public final Dimension getMaximumSize() {
        // Width is fixed at 200 pixels; only the height comes from the pane.
        return new Dimension(200, super.getMaximumSize().height);
    }

    @Override
    public final Dimension getPreferredSize() {
        return new Dimension(200, super.getPreferredSize().height);
    }

    @Override
    public final Dimension getMinimumSize() {
        return new Dimension(50, super.getMinimumSize().height);
    }
}
