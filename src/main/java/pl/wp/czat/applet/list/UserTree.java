/*
 * Shows folders and the nicks inside them in a TreeCanvas under a hidden, expanded root folder
 * with id 0. Folders are registered by id in a table, so a parent must be added before its
 * children and before its nicks. Selecting a folder for the first time sends an ActionEvent with
 * id 2001 and the folder label, and selecting a nick sends id 2002 with the nick.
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
import java.text.Collator;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import pl.wp.czat.applet.ChatApplet;
import pl.wp.czat.applet.ChatConfig;

/**
 * Hierarchical <em>Folder -&gt; User</em> entries list.
 */
public final class UserTree extends ScrollPane implements ItemListener {
    private Image[] folderIcons = new Image[2];
    private Color[] folderColors = new Color[2];
    /**
     * Maps Integer folder ids to their FolderNode; the root is stored under 0.
     */
    private Hashtable nodes;
    ActionListener listener;
    private static Font font = null;
    private TreeCanvas tree;
    static {
        Collator.getInstance(new Locale("pl", "POLAND"));
        font = new Font(ChatConfig.dialogFontName, 0, ChatConfig.defaultFontSize);
    }

    /**
     * Requires context to provide access to folder icons.
     */
    public UserTree(final ChatApplet applet) {
        super();
        FolderNode root = new FolderNode(this, 0, null, this, null);
        nodes = new Hashtable(20);
        nodes.put(new Integer(0), root);
        // The root row is hidden and left expanded so its children can be seen.
        root.hidden = true;
        root.collapsed = false;
        // Index 0 is the closed-folder icon and 1 the open one; both states use the same text
        // colour.
        folderIcons[0] = applet.imageStore.get("folder_closed.gif");
        folderIcons[1] = applet.imageStore.get("folder_open.gif");
        folderColors[0] = ChatConfig.listTextColor;
        folderColors[1] = ChatConfig.listTextColor;
        tree = new TreeCanvas(font, folderColors, folderIcons, 0, root, ChatConfig.showNickFlag);
        tree.addItemListener(this);
        super.add(tree);
        getVAdjustable().setUnitIncrement(getFontMetrics(font).getHeight());
    }

    private final FolderNode findFolder(int id) {
        FolderNode r = (FolderNode)nodes.get(new Integer(id));
        // An unknown id throws, so addFolder and addUsers fail for a parent that was never added.
        if (r == null) throw new RuntimeException("Brak podkategorii");
        return r;
    }

    public static void initStatics() { // empty; calling it runs the static initializer
    }

    public final void addFolder(int parentId, int id, String name) {
        Integer key = new Integer(id);
        // A repeated id is ignored, keeping the first folder's name and parent.
        if (null != nodes.get(key)) return;
        FolderNode parent = findFolder(parentId);
        FolderNode f = new FolderNode(this, id, name, this, tree);
        nodes.put(key, f);
        tree.insertNode(parent, f);
    }

    public final void addUsers(int folderId, Vector names) {
        // The folder is looked up before the empty check, so an unknown id throws even for an
        // empty vector.
        FolderNode folder = findFolder(folderId);
        final int count = names.size();
        if (count == 0) return;
        UserLeaf[] users = new UserLeaf[count];
        for (int i = count - 1; i >= 0; i--) {
            String userName = (String) names.elementAt(i);
            users[i] = new UserLeaf(this, userName);
            // The folder's own table is keyed by label, so a repeated nick replaces the earlier
            // leaf there.
            folder.addLeaf(users[i]);
        }
        tree.setNodeItems(folder, users, true);
    }

    public final void itemStateChanged(ItemEvent e) {
        // With no listener the method returns before the folder check, so a folder stays unloaded
        // until a listener is registered.
        if (listener == null) return;
        Object node = e.getItem();
        if (node == null) return;
        final int flag = e.getID();
        if (flag != ItemEvent.SELECTED) return;
        if (node instanceof FolderNode) {
            FolderNode folder = (FolderNode) node;
            // A folder reports at most once: unloaded is cleared after its 2001 event, so later
            // selections of it stay silent.
            if (!folder.unloaded) return;
            // The folder's owner is this tree, so the event comes from here, like the 2002 one.
            if (folder.owner.listener != null) {
                folder.owner.listener.actionPerformed(new ActionEvent(folder.owner, 2001, folder.label));
            }
            folder.unloaded = false;
        } else if (node instanceof UserLeaf) {
            listener.actionPerformed(new ActionEvent(this, 2002, ((UserLeaf) node).label));
        }
    }

    public final synchronized void addActionListener(ActionListener l) {
        listener = AWTEventMulticaster.add(listener, l);
    }

    public final void removeActionListener(ActionListener l) {
        listener = AWTEventMulticaster.remove(listener, l);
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
}
