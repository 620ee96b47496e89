package pl.wp.czat.applet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Attached to the private button, with the same source dispatch as the other button listeners. OK
 * closes the window, private opens a chat with the selected friend, and invite sends an
 * invitation.
 */
final class PrivateButtonListener extends MouseAdapter
{

  PrivateButtonListener(FriendsWindow friendsWindow)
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
	      // A null selection, the own nickname, or a null encodeText result opens nothing.
	      if (nick==null || nick.equals(window.app.chatSession.getNick())) return;
	      if (nick.equals(window.app.chatSession.getNick())) return;
      String channelName;
      if( (channelName=TextCodec.encodeText(nick)) == null) return;
      
      window.app.windowManager.openPrivateWindow( channelName );
      }
    }  else {
    	    String nick = window.friendList.getSelectedName();

    	    // The invite window comes from the own nickname via encodePrivateName. It is opened if
    	    // missing, receives the invitation or a red error, and is brought to the front in every case.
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
