package pl.wp.czat.applet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Attached to all three buttons; it dispatches on the event source. OK unregisters and disposes
 * the window, private opens a private chat, and invite sends an invitation.
 */
final class FriendsButtonListener extends MouseAdapter
{

  FriendsButtonListener(FriendsWindow friendsWindow)
  {
    window = friendsWindow;
  }

  @Override
  public final void mouseReleased(MouseEvent event) {
    Object source;
    if ((source = event.getSource()) == window.okButton) {
      window.unregister();
      window.dispose();
      return;
    } else 
    if (source != window.inviteButton)
    {
      if (source == window.privateButton)
      {
	      String nick = window.friendList.getSelectedName();
	      // A private chat needs a selected friend other than oneself and a non-null encodeText
	      // result.
	      if (nick==null || nick.equals(window.app.chatSession.getNick())) return;
	      if (nick.equals(window.app.chatSession.getNick())) return;
      String channelName;
      if( (channelName=TextCodec.encodeText(nick)) == null) return;
      
      window.app.windowManager.openPrivateWindow( channelName );
      }
    }  else {
    	    String nick = window.friendList.getSelectedName();

    	    // The invite window is keyed by encodePrivateName of the own nickname. It is opened if
    	    // missing before any message goes to it, and brought to the front at the end on every path.
    	    String fakeChName = TextCodec.encodePrivateName(window.app.chatSession.getNick());
    	    
    	    if (!window.app.windowManager.hasChannel(fakeChName)) {
    	      window.app.windowManager.openChannel(fakeChName, true, true, true);
    	    }

    	    if ((nick != null) && (!nick.equals(window.app.chatSession.getNick())))
    	      window.app.chatSession.send(new InviteRequest(TextCodec.encodeText(nick)));
    	    else if (nick == null) {
    	      window.app.windowManager.post(new TargetedEvent(fakeChName, "", "{color=\"red\"}<b>Musisz zaznaczyć użytkownika, którego chcesz zaprosić!", true));
    	    }
    	    else if (nick.equals(window.app.chatSession.getNick())) {
    	      window.app.windowManager.post(new TargetedEvent(fakeChName, "", "{color=\"red\"}<b>Nie możesz zapraszać samego siebie!", true));
    	    }

    	    window.app.windowManager.showWindow(fakeChName);
  }
  
}

private FriendsWindow window;
}
