/*
 * Shows nicks in a ListCanvas with five kinds of colour and icon, taken from each PermissionItem's
 * kind, and keeps a second table from nick to item for those holding rights. Methods that change
 * rights take the item out of the canvas, change it and insert it again, then add it to or drop it
 * from the table to match. Selecting a nick sends an ActionEvent with id 1000 carrying the nick,
 * and mouse presses on the canvas reach this panel's own mouse listeners.
 */
package pl.wp.czat.applet.list;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import pl.wp.czat.applet.ChatApplet;
import pl.wp.czat.applet.ChatConfig;
import pl.wp.czat.applet.NickInfo;
import pl.wp.czat.applet.UserRights;

/**
 * List of nicks with their rights. Nicks holding any right are also
 * kept in a separate table of privileged users.
 */
public final class PermissionPanel extends ScrollPane implements ItemListener {
    /**
     * Both arrays are indexed by PermissionItem kind, 0 to 4.
     */
    private Color[] colors;
    private Image[] icons;
    private ChatApplet owner;
    private ActionListener listener;
    private ListCanvas tree = null;
    private Hashtable grantedUsers = null;
    private static Font font = null;
    static { font = new Font(ChatConfig.serifFontName, 0, ChatConfig.defaultFontSize); }

    /**
     * Requires context to access color scheme and image store.
     */
    public PermissionPanel(final ChatApplet owner) {
        super();
        this.owner = owner;
        // Kinds 0 and 2 share the priority colour; kinds 3 and 4, plain and '~' nicks, get no
        // icon.
        colors = new Color[5];
        icons = new Image[5];
        colors[0] = ChatConfig.priorityNickColor;
        colors[3] = ChatConfig.registeredNickColor;
        colors[4] = ChatConfig.anonNickColor;
        colors[2] = ChatConfig.priorityNickColor;
        colors[1] = ChatConfig.moderatorNickColor;
        icons[0] = owner.imageStore.get("czarna.gif");
        icons[3] = null;
        icons[4] = null;
        icons[2] = owner.imageStore.get("nwstacja.gif");
        icons[1] = owner.imageStore.get("czerwona.gif");
        tree = new ListCanvas(font, colors, icons, 5, 0, ChatConfig.showNickFlag);
        // Holds only nicks with rights, keyed by nick; refreshList rebuilds the canvas from it.
        grantedUsers = new Hashtable(3, 1.0f);
        super.add(tree);
        tree.addItemListener(this);
        // The nicks' clicks land on tree: presses and releases go on to this panel's own mouse
        // listeners (the nick menu of ChatPane), in this panel's coordinates.
        tree.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) { forwardMouse(e); }
            public void mouseReleased(MouseEvent e) { forwardMouse(e); }
        });
        getVAdjustable().setUnitIncrement(getFontMetrics(font).getHeight());
    }

    private void forwardMouse(MouseEvent e) {
        // A new event with this panel as its source is built, so listeners see the panel and not
        // the canvas.
        processMouseEvent(new MouseEvent(this, e.getID(), e.getWhen(), e.getModifiers(), e.getX() + tree.getX(),
                e.getY() + tree.getY(), e.getClickCount(), e.isPopupTrigger(), e.getButton()));
    }

    /**
     * Only the canvas contents are copied; the copy's table of privileged nicks starts empty.
     */
    public final PermissionPanel duplicate() {
        PermissionPanel p = new PermissionPanel(owner);
        p.tree.copyFrom(tree);
        return p;
    }

    public final synchronized void addActionListener(ActionListener actionListener) {
        listener = AWTEventMulticaster.add(listener, actionListener);
    }

    public final void removeActionListener(final ActionListener actionListener) {
        listener = AWTEventMulticaster.remove(listener, actionListener);
    }

    public final void addUser(String user) {
        // A nick with no rights gets kind 3, or 4 when it starts with '~'.
        PermissionItem u = new PermissionItem(this, user, null);
        tree.insert(u);
    }

    public final void addUsers(Vector users) {
        final int count = users.size();
        // An empty vector returns before the canvas is touched.
        if (count == 0) return;
        PermissionItem[] items = new PermissionItem[count];
        // items[i] matches users[i], so the array keeps the input order.
        for (int i = count - 1; i >= 0; i--) {
            NickInfo info = (NickInfo) users.elementAt(i);
            String user = info.cleanNick;
            // Only nickType 1 gets a rights object, holding just the hidden flag.
            UserRights rights = (info.nickType == 1)
                                    ? new UserRights(true)
                                    : null;
            if (rights != null) {
                PermissionItem item = (PermissionItem) grantedUsers.get(user);
                // An item already in the table is reused with its current rights, and the fresh
                // rights object is dropped.
                if (item == null) {
                    items[i] = new PermissionItem(this, user, rights);
                } else {
                    items[i] = item;
                }
                grantedUsers.put(user, items[i]);
                if (ChatConfig.debugMode) System.out.println("Dodaje uprawnionego: " + items[i]);
            } else {
                // Other nicks get a plain item and leave the privileged table.
                items[i] = new PermissionItem(this, user, rights);
                grantedUsers.remove(user);
            }
        }
        tree.setItems(items, true);
    }

    public final void setPermission(String username, boolean newRights) {
        // Revoking drops the nick from the table and inserts a plain item for it.
        if (!newRights) {
            grantedUsers.remove(username);
            addUser(username);
        } else {
            UserRights rights = new UserRights(newRights);
            PermissionItem user = (PermissionItem) grantedUsers.get(username);
            // Granting reuses the table's item when there is one, so its rights are not replaced.
            if (user == null) {
                user = new PermissionItem(this, username, rights);
                grantedUsers.put(username, user);
                if (ChatConfig.debugMode) System.out.println("Dodaje uprawnionego: " + user);
            }
            tree.insert(user);
        }
    }

    public final void updatePermission(String user, boolean hidden) {
        try {
            // When the nick is missing this is null, and calling setHidden on it throws a
            // NullPointerException that is caught below and ignored.
            PermissionItem item = (PermissionItem) tree.removeByText(user);
            // Taking the item out and inserting it again hands it back to the canvas with its new
            // kind.
            if ( !hidden ) {
                item.setHidden(hidden);
                tree.insert(item);
                // Unhiding takes the nick out of the privileged table.
                grantedUsers.remove(user);
                if (ChatConfig.debugMode) System.out.println("Usuwam uprawnionego: " + user);
                return;
            }
            if (null == grantedUsers.get(user)) {
                item.setHidden(hidden);
                tree.insert(item);
                grantedUsers.put(user, item);
                if (ChatConfig.debugMode) System.out.println("Dodaje uprawnionego: " + item);
            } else {
                tree.insert(item);
            }
        } catch (NullPointerException e) { }
    }

    public final void setRights(String user, UserRights rights) {
        try {
            PermissionItem item = (PermissionItem) tree.removeByText(user);
            item.setRights(rights);
            tree.insert(item);
            // The table follows the new rights: no right at all removes the nick, and anything
            // else stores the item under it.
            if (rights == null || !rights.hasAnyRight()) {
                grantedUsers.remove(user);
                if (ChatConfig.debugMode) System.out.println("Usuwam uprawnionego: " + user);
                return;
            }
            grantedUsers.put(user, item);
            if (ChatConfig.debugMode) System.out.println("Zmieniam prawa: " + item);
        } catch (NullPointerException e) { }
    }

    public final int getRights(String user) {
        PermissionItem item = (PermissionItem) tree.find(user);
        if (ChatConfig.debugMode) System.out.println("dajUprawnienia: " + user + "->" + item);
        // 0 means the nick is missing or holds no rights; otherwise the rights' flags are
        // returned.
        if (item == null) return 0;
        return (item.rights == null) ? 0 : item.rights.getFlags();
    }

    public final boolean containsUser(String username) {
        return tree.contains(username);
    }

    public final Vector findUsers(String startsBy) {
        Vector found = new Vector();
        // A throwaway item carries the prefix for the canvas's prefix search.
        PermissionItem searchedItem = new PermissionItem(this, startsBy, null);
        tree.collectPrefixMatches(searchedItem, found);
        return found;
    }

    /**
     * Finds and selects nick matching prefix.
     */
    public final void selectUser(final String startsBy) {
        Vector found = new Vector();
        PermissionItem searchedItem = new PermissionItem(this, startsBy, null);
        tree.collectPrefixMatches(searchedItem, found);
        ChatApplet.verboseLog("search string is : " + startsBy);
        ChatApplet.verboseLog("matched search results : " + found.toString());
        // Only the first match is selected, through a fresh item holding its name.
        if (found.size() > 0) {
            PermissionItem matched = new PermissionItem(this, (String) found.get(0), null);
            tree.selectItem(matched);
        }
    }

    public final void removeUserEntry(String user) {
        grantedUsers.remove(user);
        tree.removeByText(user);
    }

    /**
     * Overrides Container.removeAll to empty the list and the table; the canvas itself stays
     * inside the pane.
     */
    @Override
    public final void removeAll() {
        grantedUsers.clear();
        tree.clear();
    }

    /**
     * Rebuilds the list from the privileged nicks.
     */
    public final void refreshList() {
        // Clearing first means nicks without rights disappear until they are added again.
        tree.clear();

        Enumeration e = grantedUsers.elements();
        while (e.hasMoreElements()) {
            PermissionItem item = (PermissionItem) e.nextElement();
            if (item == null) continue;
            tree.insert(item);
            if (ChatConfig.debugMode) System.out.println("Wstawiam do listy uprawnionego: " + item);
        }
    }

    public final String getSelectedName() {
        return tree.getSelectedText();
    }

    public final int getItemCount() {
        return tree.itemCount();
    }

    @Override
    public final Dimension getMinimumSize() {
        return new Dimension(150, 0);
    }

    @Override
    public final Dimension getPreferredSize() {
        return new Dimension(150, 0);
    }

    @Override
    public final Dimension getMaximumSize() {
        return new Dimension(150, 0);
    }

    /**
     * Handles item events of the list.
     */
    public final void itemStateChanged(final ItemEvent e) {
        Object username = e.getItem();
        if (username == null) return;
        e.getStateChange();
        int flag = e.getID();
        // The canvas reports selection through the event id, so only events whose id is
        // ItemEvent.SELECTED are passed on, as an ActionEvent with id 1000 and the nick.
        if (flag == ItemEvent.ITEM_STATE_CHANGED) return;
        if (flag == ItemEvent.SELECTED) {
            if (listener != null) listener.actionPerformed(new ActionEvent(this, 1000, (String) username));
        }
    }

    @Override
    public final String toString() {
        return "LU[" + tree + "]";
    }
}
