/*
 * Shows a small fixed-size frame with a friend list built from the given Hashtable, plus invite,
 * private-chat and OK buttons. Activating a list entry opens a private window for that nick,
 * unless it is the user's own nick. The buttons are handled on mouse release: invite either sends
 * an InviteRequest or posts a red error into the invite window, and private opens a private
 * window. OK and close() both clear the applet's compactFriendsWindow reference through
 * unregister() before disposing the frame.
 */
package pl.wp.czat.applet;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import pl.wp.czat.applet.list.NickList;

/** Window showing only the friend list */

public final class CompactFriendsWindow extends Frame
	implements ActionListener
{

  /**
   * Writes position, span, weights, fill and anchor into the one shared constraints object, then
   * adds the component, so every call must set each field it relies on. The insets set by the
   * caller are never touched and carry over to every component.
   */
  private static void addGridComponent(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty, int fill, int anchor, Component component, Container container, GridBagConstraints constraints)
  {
    constraints.gridx = gridx;
    constraints.gridy = gridy;
    constraints.gridwidth = gridwidth;
    constraints.gridheight = 1;
    constraints.weightx = weightx;
    constraints.weighty = weighty;
    constraints.fill = fill;
    constraints.anchor = anchor;
    container.add(component, constraints);
  }

  /**
   * The window builds its layout, wires its listeners and makes itself visible before the
   * constructor returns. The friends Hashtable goes straight into the NickList.
   */
  public CompactFriendsWindow(ChatApplet applet, Hashtable friends)
  {
    app = applet;

    setForeground(ChatConfig.textColor);
    setBackground(ChatConfig.textBgColor);
    setTitle("Przyjaciele");
    setIconImage(applet.imageStore.get("wplogo.gif"));

    setLocation(200, 200);
    setLayout(new GridBagLayout());


    Label label1 = new Label("Lista przyjaciół");
    
    this.friendList = new NickList( friends );

    okButton = new ToggleImageButton(applet.imageStore.get("ok.gif"), applet.imageStore.get("ok2.gif"), applet, false);
    // Each button gets its own ReleaseForwarder bound to this window, so button clicks act on
    // mouse release rather than through action events.
    okButton.addMouseListener(new ReleaseForwarder(this));

    privateButton = new ToggleImageButton(applet.imageStore.get("prywatnie.gif"), applet.imageStore.get("prywatnie2.gif"), applet, false);
    privateButton.addMouseListener(new ReleaseForwarder(this));

    inviteButton = new ToggleImageButton(applet.imageStore.get("zapros.gif"), applet.imageStore.get("zapros2.gif"), applet, false);
    inviteButton.addMouseListener(new ReleaseForwarder(this));

    // The 2-pixel insets on every side apply to all components because the same constraints object
    // is reused for each of them.
    GridBagConstraints constraints;
    (constraints = new GridBagConstraints()).insets = new Insets(2, 2, 2, 2);

    // Row 0 holds the label across both columns, anchored WEST (17) with no fill. Row 1 holds the
    // list with fill BOTH (1) and weights 1.0, so it takes up all the spare space.
    addGridComponent(0, 0, 2, 1, 0.0, 0.0, 0, 17, label1, this, constraints);
    addGridComponent(0, 1, 2, 1, 1.0, 1.0, 1, 10, friendList, this, constraints);
    
    // Row 2 puts invite and private side by side, one column each. Row 3 centres OK across both
    // columns.
    addGridComponent(0, 2, 1, 1, 1.0, 0.0, 0, 10, inviteButton, this, constraints);
    addGridComponent(1, 2, 1, 1, 1.0, 0.0, 0, 10, privateButton, this, constraints);

    addGridComponent(0, 3, 2, 1, 0.0, 0.0, 0, 10, okButton, this, constraints);
    addWindowListener(new CompactFriendsWindowCloser(this));

    // Only the list reports action events to this window. The buttons are reached through their
    // mouse listeners instead.
    friendList.addActionListener(this);
    setResizable(false);
    // pack() takes the fixed 170x300 from getPreferredSize, and the window cannot be resized
    // afterwards.
    pack();
    setVisible(true);
  }

  public final void actionPerformed(ActionEvent event)
  {
    Object source;

    // The event's action command is used as the nick. The own nick is ignored, so no private
    // window is opened with yourself. A null result from encodeText skips the open.
    if ((source = event.getSource()) == friendList)
    {
	    String nick = event.getActionCommand();
	    
	    
	    if( nick == null || nick==null ||
		nick.equals(app.chatSession.getNick()) ) return;
	    
	    if( nick.equals(app.chatSession.getNick()) ) return;
	    
	    if( (nick = TextCodec.encodeText(nick)) != null )
		    app.windowManager.openPrivateWindow(nick);
    }
  }

  final void unregister()
  {
    // Clears applet.compactFriendsWindow. close() and the OK button both call this before
    // dispose.
    app.compactFriendsWindow = null;
  }

  /**
   * A fixed size, so pack() gives the same frame however long the nick list is.
   */
  @Override
  public final Dimension getPreferredSize()
  {
    return new Dimension(170, 300);
  }

  public final void close()
  {
    unregister();
    dispose();
  
  }
  
  public final void refreshFriends() {
	  if( friendList != null )
		  friendList.refresh();
  }

  // Handles mouse releases on the OK, invite and private buttons
  void buttonReleased(MouseEvent event)
  {
    Object source;
    if ((source = event.getSource()) == okButton) {
      unregister();
      dispose();
      return;
    }
    // The invite window is keyed by encodePrivateName of the own nickname. It is opened if
    // missing, then gets either the invitation or a red error, and is brought to the front.
    if (source == inviteButton) {
      String nick = friendList.getSelectedName();

      String fakeChName = TextCodec.encodePrivateName(app.chatSession.getNick());

      if (!app.windowManager.hasChannel(fakeChName)) {
        app.windowManager.openChannel(fakeChName, true, true, true);
      }

      // These branches exclude one another. A selected nick other than your own sends an
      // InviteRequest with its encoded form. No selection, or your own nick, posts red text into
      // the invite window instead. For example, selecting nothing shows the "must select a user"
      // message.
      if ((nick != null) && (!nick.equals(app.chatSession.getNick())))
        app.chatSession.send(new InviteRequest(TextCodec.encodeText(nick)));
      else if (nick == null) {
        app.windowManager.post(new TargetedEvent(fakeChName, "", "{color=\"red\"}<b>Musisz zaznaczyć użytkownika, którego chcesz zaprosić!", true));
      }
      else if (nick.equals(app.chatSession.getNick())) {
        app.windowManager.post(new TargetedEvent(fakeChName, "", "{color=\"red\"}<b>Nie możesz zapraszać samego siebie!", true));
      }

      app.windowManager.showWindow(fakeChName);
      return;
    }
    String nick;
    String channelName;
    // Private chat needs a selection that is not your own nick and whose encodeText result is
    // non-null. Otherwise nothing happens, and unlike invite no message is shown.
    if (source == privateButton && (nick = friendList.getSelectedName()) != null
        && !nick.equals(app.chatSession.getNick()) && !nick.equals(app.chatSession.getNick())
        && (channelName = TextCodec.encodeText(nick)) != null)
    {
      app.windowManager.openPrivateWindow( channelName );
    }
  }
  
  /**
   * The applet supplies imageStore, chatSession and windowManager. Its compactFriendsWindow field
   * points back at this window until unregister() clears it.
   */
  ChatApplet app;

  ToggleImageButton okButton;
  ToggleImageButton privateButton;
  ToggleImageButton inviteButton;
	
	NickList friendList;
}
