/*
 * Frame for editing the ignore list. The constructor fills a new right-hand panel from the keys of
 * windowManager.ignoredNicks, restyles the caller's user panel and drops the own nick from it,
 * then lays out both panels, a name field and image buttons. The arrow and add buttons reach
 * actionPerformed through mouseReleased, the two panels through their own action events. Each
 * change is passed to windowManager and sets ignoredChanged. The OK button and the window's close
 * box both clear applet.ignoreListWindow and dispose the frame.
 */
package pl.wp.czat.applet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import pl.wp.czat.applet.list.PermissionPanel;

/**
 * Window for editing the ignore list: the shared user list on the left, names from
 * windowManager.ignoredNicks on the right.
 */
public final class IgnoreListWindow extends Frame implements ActionListener, MouseListener
{

    private ToggleImageButton moveRightButton;
    private ToggleImageButton moveLeftButton;
    private ToggleImageButton addButton;
    private TextField nameField;
    private ChatApplet applet;
    private ToggleImageButton okButton;
    /**
     * This is the caller's panel itself: the constructor changes its background, removes the own
     * nick from it and registers this window as its listener.
     */
    private PermissionPanel userList;
    private PermissionPanel ignoredList;

    /**
     * One GridBagConstraints object is reused for every component, so each call sets every field;
     * GridBagLayout keeps its own copy when the component is added.
     */
    private static void addToGrid(int x, int y, int width, int height,
                double weigthx, double weighty, int fill, int anchor,
                Component component,Container container, GridBagConstraints constraints) {
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = width;
        constraints.gridheight = height;
        constraints.weightx = weigthx;
        constraints.weighty = weighty;
        constraints.fill = fill;
        constraints.anchor = anchor;
        container.add(component, constraints);
    }

    public IgnoreListWindow(ChatApplet applet2, PermissionPanel permpanelUserList)
    {
        applet = applet2;
        userList = permpanelUserList;
        // A fresh panel owned by this window, filled only from ignoredNicks and from actions here.
        ignoredList = new PermissionPanel(applet2);  // ignored
        Color BACKGROUND = ChatConfig.listBgColor;
        userList.setBackground(BACKGROUND);
        ignoredList.setBackground(BACKGROUND);
        setForeground(ChatConfig.textColor);
        setBackground(ChatConfig.textBgColor);
        // The names are the keys of ignoredNicks, so the panel's initial order follows that
        // table's enumeration.
        Enumeration ignoredNames = applet2.windowManager.ignoredNicks.keys();  // Load ignored entries

        while(ignoredNames.hasMoreElements()) {
        	// Create ignored list
        	ignoredList.addUser((String)ignoredNames.nextElement());
        }

        setIconImage(applet2.imageStore.get("wplogo.gif"));  // Gui init
        setTitle("Ignoruj");
        // When the list has entries, the own nick is taken off it.
        if (userList.getItemCount() > 0) {
            userList.removeUserEntry(applet.chatSession.getNick());
        }
        setLocation(200, 200);
        setLayout(new GridBagLayout());
        Label userListLabel = new Label("Lista użytkowników");
        Label ignoredListLabel = new Label("Osoby ignorowane");
        nameField = new TextField();
        // OK gets only the closing listener, not this window, so it never goes through
        // actionPerformed.
        okButton = new ToggleImageButton(applet2.imageStore.get("ok.gif"),applet2.imageStore.get("ok2.gif"), applet2, false);
        okButton.addMouseListener(new IgnoreWindowReleaseListener(this));
        moveRightButton = new ToggleImageButton(applet2.imageStore.get("prawo.gif"), applet2.imageStore.get("prawo2.gif"), applet2, false);
        moveLeftButton = new ToggleImageButton(applet2.imageStore.get("lewo.gif"), applet2.imageStore.get("lewo2.gif"), applet2, false);
        addButton = new ToggleImageButton(applet2.imageStore.get("dodaj.gif"), applet2.imageStore.get("dodaj2.gif"), applet2, false);
        // These three buttons reach actionPerformed through mouseReleased below.
        moveRightButton.addMouseListener(this);
        addButton.addMouseListener(this);
        moveLeftButton.addMouseListener(this);
        // An action event from either panel works like the arrow that points away from it.
        userList.addActionListener(this);
        ignoredList.addActionListener(this);
        // layout zadany na Gui
        GridBagConstraints g = new GridBagConstraints();
        // Column 0 holds the user panel over rows 1 to 6; column 1 has the two arrows at rows 3
        // and 5, with an empty label between them; columns 2 and 3 hold the name field with the
        // add button, the ignored label and the ignored panel over rows 3 to 6; OK spans row 7.
        // The numeric values are GridBagConstraints constants, for example fill 1 is BOTH, 2 is
        // HORIZONTAL, anchor 17 is WEST and 14 is SOUTHEAST.
        g.insets = new Insets(2, 2, 2, 2);
        addToGrid(0, 0, 1, 1, 0.0D, 0.0D, 0, 17, userListLabel, this, g);
        addToGrid(0, 1, 1, 6, 1.0D, 1.0D, 1, 10, userList, this, g);
        addToGrid(2, 1, 1, 1, 1.0D, 0.0D, 2, 10, nameField, this, g);
        addToGrid(3, 1, 1, 1, 0.0D, 0.0D, 0, 13, addButton, this, g);
        addToGrid(2, 2, 2, 1, 0.0D, 0.0D, 0, 17, ignoredListLabel, this, g);
        addToGrid(1, 3, 1, 1, 0.0D, 0.0D, 0, 11, moveRightButton, this, g);
        addToGrid(2, 3, 2, 4, 1.0D, 1.0D, 1, 10, ignoredList, this, g);
        addToGrid(1, 4, 1, 1, 0.0D, 0.0D, 0, 11, new Label(), this, g);
        addToGrid(1, 5, 1, 1, 0.0D, 0.0D, 0, 11, moveLeftButton, this, g);
        addToGrid(0, 7, 4, 1, 0.0D, 0.0D, 0, 14, okButton, this, g);
        addWindowListener(new IgnoreWindowCloser(this));
        setResizable(false);
        // pack sizes the frame from getPreferredSize, which is fixed at 380 by 400, and
        // setResizable keeps it that size.
        pack();
        setVisible(true);
    }

    /**
     * Moving right keeps the name in userList; moving left does not add it back. Every change sets
     * windowManager.ignoredChanged.
     */
    public final void actionPerformed(ActionEvent actionevent)  // Handler dla przyciskow i list
    {
    Object _source;
    String _text;
        if ((_source = actionevent.getSource()) == moveRightButton || _source == userList) {
        	// przerzucenie do listy ignorowanych
            _text = userList.getSelectedName();
            // With nothing selected the move does nothing.
            if (_text != null) {
            	// przesuwamy kogos z listy userList do ignoredList
                applet.windowManager.ignoreNick(_text);
                applet.windowManager.ignoredChanged = true;
                ignoredList.addUser(_text);
            }
        } else
        if (_source == moveLeftButton || _source == ignoredList) {
        	// przywrocenie na liste normalnych
            _text = ignoredList.getSelectedName();
            if (_text != null) {
                ignoredList.removeUserEntry(_text);
                applet.windowManager.removeIgnored(_text);
                applet.windowManager.ignoredChanged = true;
            }
        } else
        if (_source == addButton) {
            _text = nameField.getText();
            // Only an empty field is skipped; the text is used as typed, without trimming.
            if (_text.length() > 0) {
                applet.windowManager.ignoreNick(_text);
                applet.windowManager.ignoredChanged = true;
                ignoredList.addUser(_text);
                nameField.setText("");
            }
        }
        return;
    }

    public final void mouseClicked(MouseEvent mouseevent)
    {
    }

    public final void mouseEntered(MouseEvent mouseevent)
    {
    }

    public final void mouseExited(MouseEvent mouseevent)
    {
    }

    public final void mousePressed(MouseEvent mouseevent)
    {
    }

    public final void mouseReleased(MouseEvent mouseevent)
    {
        // The release is repackaged with its source, and actionPerformed looks only at the source,
        // so the event id and the null command do not matter. AWT delivers the release to the
        // component that got the press, so releasing outside the button still acts.
        actionPerformed(new ActionEvent(mouseevent.getSource(), mouseevent.getID(), null));
    }

    /**
     * Clears applet.ignoreListWindow; runs both on close and on OK.
     */
    final void detach()
    {
        applet.ignoreListWindow = null;
    }

    public final Dimension getPreferredSize() {
        // Fixed size, independent of the components, which pack then applies to the frame.
        return new Dimension(380, 400);
    }

    /**
     * Called by IgnoreWindowCloser: the applet's reference is cleared before the frame is
     * disposed.
     */
    public final void close() {
        detach();
        dispose();
    }
}
