/*
 * Each test logs in Ala, adds a peer Ola and records what the applet sends. The first opens Ala's
 * mini chat from the main view, invites Ola from the friends window and checks the 341 and 473
 * replies in the mini chat window. The second shows that the main view's invite button appears
 * only once someone else is listed in the room, and that it invites the selected nick. The third
 * has Ola send invitations and checks that only one to her own room asks and then joins.
 */
package pl.wp.czat.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GridBagLayout;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import pl.wp.czat.applet.list.ListCanvas;

/**
 * J12: the own mini-chat room, an invitation sent from the friends window and from the main view's invite
 * button, an invitation received.
 */
public class InviteMiniChatTest {
    private AppletSession session;
    private AppletSession.Peer ola;
    /**
     * What the applet sends to the server, recorded from login on; the tests look for a bare
     * channel name among its entries.
     */
    private List<String> sent;

    @Before
    public void login() throws Exception {
        session = new AppletSession("czat2.html");
        session.loginAndWait("Ala");
        ola = new AppletSession.Peer(session, TextCodec.encodeText("Ola"));
        sent = session.recordSent();
    }

    @After
    public void close() throws Exception {
        session.close();
        // Every window is disposed so that frames left by one test cannot satisfy a title lookup
        // in the next.
        for (Window w : Window.getWindows())
            w.dispose();
    }


    @Test
    public void theOwnRoomOpensAndAFriendIsInvitedToIt() throws Exception {
        ChatPane main = session.applet.chatView.chat;
        AppletSession.click(AppletSession.control(main, "ownRoomButton"));
        AppletSession.waitFor("the own room", () -> AppletSession.frame("Ala - mini czat") != null);
        // The own room's channel is #prywatny_ followed by the encoded nick.
        AppletSession.waitFor("its join request", () -> sent.contains("#prywatny_" + TextCodec.encodeText("Ala")));

        // Nobody is ever listed on a channel here, so Ola is invited from the friends window.
        AppletSession.click(AppletSession.control(main, "friendsButton"));
        AppletSession.waitFor("the friends window", () -> AppletSession.showing(FriendsWindow.class) != null);
        FriendsWindow friends = AppletSession.showing(FriendsWindow.class);
        ((TextField) AppletSession.get(friends, "inputField")).setText("Ola");
        AppletSession.click((Component) AppletSession.get(friends, "addButton"));
        final ListCanvas list = AppletSession.find((Container) AppletSession.get(friends, "friendList"), ListCanvas.class).get(0);
        // The friend list holds exactly one entry once Ola has been added.
        AppletSession.waitFor("Ola on the friend list", () -> (Integer) AppletSession.get(list, "count") == 1);
        // A press 3 px below the top of the list falls in its first row, selecting Ola before the
        // invite button is clicked.
        EventQueue.invokeAndWait(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 3, 1, false)));
        AppletSession.click((Component) AppletSession.get(friends, "inviteButton"));

        // Ola's peer receives the INVITE naming her and Ala's own channel.
        assertTrue(ola.expect(" INVITE ").endsWith(" INVITE " + TextCodec.encodeText("Ola") + " :#prywatny_" + TextCodec.encodeText("Ala")));
        // The server's 341 reply to the invitation is printed in the mini chat window.
        AppletSession.waitFor("the 341 line", () -> AppletSession.text(AppletSession.frame("Ala - mini czat")).contains("Wysłano zaproszenie do Ola"));

        String me = TextCodec.encodeText("Ala");
        // A 473 reply for the own channel is shown there as the room being unavailable for now.
        session.serverSends(me, ":irc.stub 473 " + me + " #prywatny_" + me + " :Cannot join channel (+i)");
        AppletSession.waitFor("the busy line", () -> AppletSession.text(AppletSession.frame("Ala - mini czat")).contains("Chwilowo Twój pokój prywatny jest niedostępny"));
    }

    @Test
    public void onceTheOwnRoomIsOpenTheMainViewsInviteButtonShowsWithOthersInTheRoomAndInvites() throws Exception {
        final ChatPane main = session.applet.chatView.chat;
        AppletSession.click(AppletSession.control(main, "ownRoomButton"));
        AppletSession.waitFor("the own room", () -> AppletSession.frame("Ala - mini czat") != null);
        final Component invite = AppletSession.control(main, "inviteButton");
        assertFalse(invite.isShowing());                  // alone in the room: no invite button

        String me = TextCodec.encodeText("Ala");
        // The 353 reply lists Ala and Ola in #kawiarnia and the 366 reply ends the list, which is
        // what makes the invite button appear.
        session.serverSends(me, ":irc.stub 353 " + me + " = #kawiarnia :" + me + " " + TextCodec.encodeText("Ola"));
        session.serverSends(me, ":irc.stub 366 " + me + " #kawiarnia :End of NAMES list");
        AppletSession.waitFor("the invite button", () -> invite.isShowing());
        assertEquals(4, ((GridBagLayout) invite.getParent().getLayout()).getConstraints(invite).gridy);   // createToolbar's row
        final ListCanvas list = AppletSession.find(main.userList, ListCanvas.class).get(0);
        // One row height plus 3 px lands just inside the second row, where the test expects Ola.
        int olaRow = (Integer) AppletSession.get(list, "rowHeight") + 3;
        EventQueue.invokeAndWait(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, olaRow, 1, false)));
        AppletSession.click(invite);
        assertTrue(ola.expect(" INVITE ").endsWith(" INVITE " + TextCodec.encodeText("Ola") + " :#prywatny_" + me));
    }

    @Test
    public void anInvitationToTheInvitersOwnRoomAsksAndJoins() throws Exception {
        String me = TextCodec.encodeText("Ala");
        // Only an invitation to the inviter's own room counts: this one is dropped.
        ola.send("INVITE " + me + " #prywatny_" + TextCodec.encodeText("Ewa"));
        ola.send("INVITE " + me + " #prywatny_" + TextCodec.encodeText("Ola"));
        AppletSession.waitFor("the invitation", () -> AppletSession.frame("Ola- zaproszenie") != null);
        // The invitation to another nick's room opened no window.
        assertFalse(AppletSession.windowTitles().contains("Ewa- zaproszenie"));

        // As written its three buttons are unlabelled (blank literals, WindowManager:1317) and any of them joins.
        final List<Button> buttons = AppletSession.find(AppletSession.frame("Ola- zaproszenie"), Button.class);
        assertEquals(3, buttons.size());
        // The third button is pressed; the test expects any of the three to join.
        EventQueue.invokeAndWait(() -> buttons.get(2).dispatchEvent(new ActionEvent(buttons.get(2), ActionEvent.ACTION_PERFORMED, "")));
        AppletSession.waitFor("Ola's room", () -> AppletSession.frame("Ola - mini czat") != null);
        // Joining asks the server for Ola's own channel.
        AppletSession.waitFor("its join request", () -> sent.contains("#prywatny_" + TextCodec.encodeText("Ola")));
        // The invitation window closes once the room is joined.
        assertFalse(AppletSession.windowTitles().contains("Ola- zaproszenie"));
    }
}
