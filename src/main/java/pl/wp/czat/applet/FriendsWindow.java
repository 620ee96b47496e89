/*
 * Lets the user move nicks between the applet's user list (a PermissionPanel passed in) and a
 * friend list built from windowManager.nickLevels. The right, left and add buttons send mouse
 * releases to mouseReleased, which wraps each one into an ActionEvent for actionPerformed;
 * actionPerformed dispatches on the event source. Every change to the friend list is mirrored in
 * windowManager (setNickLevel or removeNickLevel) and sets friendsChanged. Invite, private and OK
 * go to FriendsButtonListener, and OK, like close(), clears app.friendsWindow through unregister()
 * before disposing.
 */
package pl.wp.czat.applet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import pl.wp.czat.applet.list.NickList;
import pl.wp.czat.applet.list.PermissionPanel;

/** Window for moving users between the user list and the friend list */

public final class FriendsWindow extends Frame
	implements ActionListener, MouseListener
{

  /**
   * Overwrites all placement fields of the shared constraints object and adds the component to the
   * given container. The caller's insets remain untouched.
   */
  private static void addGridComponent(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty, int fill, int anchor, Component component, Container container, GridBagConstraints constraints)
  {
    constraints.gridx = gridx;
    constraints.gridy = gridy;
    constraints.gridwidth = gridwidth;
    constraints.gridheight = gridheight;
    constraints.weightx = weightx;
    constraints.weighty = weighty;
    constraints.fill = fill;
    constraints.anchor = anchor;
    container.add(component, constraints);
  }

  public FriendsWindow(ChatApplet applet, PermissionPanel permissionPanel)
  {
    app = applet;
    // The user list is the caller's PermissionPanel itself, so the recolouring and the removal of
    // the own nick below change that panel.
    userList = permissionPanel;	

    friendList = new NickList( app.windowManager.nickLevels );
		
    
    Color listColor = ChatConfig.listBgColor;
    userList.setBackground(listColor);
    friendList.setBackground(listColor);
    setForeground(ChatConfig.textColor);
    setBackground(ChatConfig.textBgColor);
    Image icon = applet.imageStore.get("wplogo.gif");
    setIconImage(icon);

    setTitle("Przyjaciele");

    // The own nick is removed only when the list has entries, so you cannot move yourself into
    // your friends.
    if ( userList.getItemCount()>0 )
    {
	// usun nas z listy uzytkownikow
	userList.removeUserEntry( applet.chatSession.getNick() );
    }

    setLocation(200, 200);
    setLayout(new GridBagLayout());

    Label label1 = new Label("Lista użytkowników");
    Label label2 = new Label("Lista przyjaciół");				
    

    
    inputField = new TextField();
    
    okButton = new ToggleImageButton(applet.imageStore.get("ok.gif"), applet.imageStore.get("ok2.gif"), applet, false);
    // Each of these three buttons gets its own FriendsButtonListener, which dispatches on the
    // event source.
    okButton.addMouseListener(new FriendsButtonListener(this));
		
    privateButton = new ToggleImageButton(applet.imageStore.get("prywatnie.gif"), applet.imageStore.get("prywatnie2.gif"), applet, false);
    privateButton.addMouseListener(new FriendsButtonListener(this));

    inviteButton = new ToggleImageButton(applet.imageStore.get("zapros.gif"), applet.imageStore.get("zapros2.gif"), applet, false);
    inviteButton.addMouseListener(new FriendsButtonListener(this));

    rightButton = new ToggleImageButton(applet.imageStore.get("prawo.gif"), applet.imageStore.get("prawo2.gif"), applet, false);
    leftButton = new ToggleImageButton(applet.imageStore.get("lewo.gif"), applet.imageStore.get("lewo2.gif"), applet, false);
    addButton = new ToggleImageButton(applet.imageStore.get("dodaj.gif"),
																			      applet.imageStore.get("dodaj2.gif"),
																			      applet, false);

    // The arrow and add buttons call mouseReleased on this window, while both lists send action
    // events here directly.
    rightButton.addMouseListener(this);
    addButton.addMouseListener(this);
    leftButton.addMouseListener(this);
    userList.addActionListener(this);
    friendList.addActionListener(this);

    GridBagConstraints constraints;
    (constraints = new GridBagConstraints()).insets = new Insets(2, 2, 2, 2);

    // The bottom panel has its own grid: the legend spans three rows on the left, invite and
    // private sit side by side, and OK is below them. It reuses the same constraints object, so
    // every field is reset on each call.
    Panel panel = new Panel(new GridBagLayout());
    addGridComponent(0, 0, 1, 3, 1.0D, 0.0D, 2, 17, new LegendCanvas(), panel, constraints);
    addGridComponent(1, 0, 1, 1, 0.0D, 0.0D, 0, 13, inviteButton, panel, constraints);
    addGridComponent(2, 0, 1, 1, 0.0D, 0.0D, 0, 13, privateButton, panel, constraints);
    addGridComponent(1, 1, 2, 1, 0.0D, 0.0D, 0, 13, okButton, panel, constraints);

    addGridComponent(0, 0, 1, 1, 0.0D, 0.0D, 0, 17, label1, this, constraints);

    // Column 0 holds the user list across rows 1 to 6. Column 1 holds the right arrow (row 3), an
    // empty spacer Label (row 4) and the left arrow (row 5). Columns 2 and 3 hold the input field
    // with add (row 1), the friends label (row 2) and the friend list (rows 3 to 6).
    addGridComponent(0, 1, 1, 6, 1.0D, 1.0D, 1, 10, userList, this, constraints);

    addGridComponent(2, 1, 1, 1, 1.0D, 0.0D, 2, 10, inputField, this, constraints);
    addGridComponent(3, 1, 1, 1, 0.0D, 0.0D, 0, 13, addButton, this, constraints);


    addGridComponent(2, 2, 2, 1, 0.0D, 0.0D, 0, 17, label2, this, constraints);
    addGridComponent(1, 3, 1, 1, 0.0D, 0.0D, 0, 11, rightButton, this, constraints);

    addGridComponent(2, 3, 2, 4, 1.0D, 1.0D, 1, 10, friendList, this, constraints);

    addGridComponent(1, 4, 1, 1, 0.0D, 0.0D, 0, 11, new Label(), this, constraints);

    addGridComponent(1, 5, 1, 1, 0.0D, 0.0D, 0, 11, leftButton, this, constraints);

    // Row 7 stretches the bottom panel horizontally (fill 2) across all four columns.
    addGridComponent(0, 7, 4, 1, 0.0D, 0.0D, 2, 11, panel, this, constraints);
    addWindowListener(new FriendsWindowCloser(this));

    setResizable(false);
    pack();
    setVisible(true);
  }

  public final void actionPerformed(ActionEvent event)
  {
    Object source;

    // The right arrow and an action on the user list both copy the selected user into the friend
    // list with level 0. With no selection nothing happens.
    if (((source = event.getSource()) == rightButton) || (source == userList))
    {
	    String nick;
	    
	    if( (nick=userList.getSelectedName()) == null) return;
	    
	    app.windowManager.setNickLevel( nick , 0);
	    
	    app.windowManager.friendsChanged=true;
		friendList.addUser( nick, 0 );

    } else 
    if (source == leftButton)
    {
	    // The nick is removed from the list and from windowManager's levels, and friendsChanged is
	    // set so the change is noticed. With no selection nothing changes.
	    String nick = friendList.getSelectedName();
	    if (nick != null) {
		    friendList.removeUser( nick );
		    app.windowManager.removeNickLevel( nick );
		    app.windowManager.friendsChanged=true;
		    
		    
	    }
    } else
    if (source == friendList)
    {
	    String nick = event.getActionCommand();
	    
	    
	    if( nick == null || nick==null ||
		nick.equals(app.chatSession.getNick()) ) return;
	    
	    if( nick.equals(app.chatSession.getNick()) ) return;
	    
	    if( (nick = TextCodec.encodeText(nick)) != null )
		    app.windowManager.openPrivateWindow(nick);
    } else
    if( source == addButton ) {
	    // Any non-empty text, untrimmed, is added as a friend with level 0, and the field is
	    // cleared. Empty input does nothing.
	    String nick = inputField.getText();
	    
	    if (nick.length() > 0) {
			app.windowManager.setNickLevel( nick , 0);
			
			app.windowManager.friendsChanged=true;
			friendList.addUser( nick, 0 );
			inputField.setText("");
	    }
    }
  }

  public final void mouseClicked(MouseEvent event) { }
  public final void mouseEntered(MouseEvent event) { }
  public final void mouseExited(MouseEvent event) { }

  public final void mousePressed(MouseEvent event) { }

  public final void mouseReleased(MouseEvent event)
  {
    // The synthetic event keeps the button as its source but has a null command and the mouse
    // event's ID. actionPerformed looks only at the source, and the button branches read
    // selections or the text field rather than the command.
    actionPerformed(new ActionEvent(event.getSource(), event.getID(), null)); 
  }

  final void unregister()
  {
    // Clears the applet's friendsWindow reference. Both close() and the OK button call this before
    // dispose.
    app.friendsWindow = null;
  }

  @Override
  public final Dimension getPreferredSize()
  {
    // A fixed size: pack() uses it and the window is not resizable.
    return new Dimension(380, 400);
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
  
  ChatApplet app;
  ToggleImageButton okButton;
  ToggleImageButton inviteButton;
  private ToggleImageButton leftButton;
  ToggleImageButton privateButton;
  private ToggleImageButton rightButton;
  private ToggleImageButton addButton;
  private TextField inputField;
  private PermissionPanel userList;
	NickList friendList;
}
