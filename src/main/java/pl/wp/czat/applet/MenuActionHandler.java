/*
 * Handles the user-list popup menu by comparing the clicked item's label text. Ignore and friend
 * put the selected nick on the matching list and raise the window manager's changed flag, and
 * options opens the pane's options. Invite works through a private window keyed by the user's own
 * encoded nick, opened if absent. It sends an invite for the selected nick, or posts a red warning
 * when nothing is selected or the user picked themself, then shows that window.
 */
package pl.wp.czat.applet;

import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MenuActionHandler implements ActionListener {
	private ChatApplet app;
	private ChatPane chatWindow;


	public MenuActionHandler(ChatApplet applet, ChatPane w) {
		this.app = applet;
		this.chatWindow = w;
	}

	public final void actionPerformed(ActionEvent e) {
		// Dispatch depends on the exact label strings, so renaming a menu item silently disables
		// its branch.
		String label = ((MenuItem) e.getSource()).getLabel();

		if ("Ignoruj!".equals(label)) {
			String name = chatWindow.userList.getSelectedName();
			if (name != null) {
				app.windowManager.ignoreNick(name);
				// Raised only when a name was actually selected.
				app.windowManager.ignoredChanged = true;
			}
		} else if ("Przyjaciel".equals(label)) {

			String name = chatWindow.userList.getSelectedName();
			if (name != null) {
				app.windowManager.allowNick(name);
				app.windowManager.friendsChanged = true;
			}

		} else if ("Opcje".equals(label)) {

			chatWindow.openOptions();

		} else if ("Zaproś".equals(label)) {

			String name = chatWindow.userList.getSelectedName();
			// The window key is the user's own nick encoded as a private name, not the invited
			// nick.
			String person = TextCodec.encodePrivateName(app.chatSession.getNick());

			if (!app.windowManager.hasChannel(person)) {
				app.windowManager.openChannel(person, true, true, true);
			}
			// The three branches cover every case: another user is invited, no selection gets one
			// warning, selecting oneself gets the other.
			if (name != null && !name.equals(app.chatSession.getNick())) {
				app.chatSession.send(new InviteRequest(TextCodec.encodeText(name)));
			} else if (name == null) {
				app.windowManager.post(new TargetedEvent(person, "", "{color=\"red\"}<b>Musisz zaznaczyć użytkownika, którego chcesz zaprosić!", true));
			} else if (name.equals(app.chatSession.getNick())) {
				app.windowManager.post(new TargetedEvent(person, "", "{color=\"red\"}<b>Nie możesz zapraszać samego siebie!", true));
			}

			// Runs in every invite case, so the warning or the window always comes to the front.
			app.windowManager.showWindow(person);
		}
	}

}
