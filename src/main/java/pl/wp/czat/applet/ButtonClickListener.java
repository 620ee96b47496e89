/*
 * Handles mouse releases on the operator frame's action buttons. It encodes the name selected in
 * the frame's user list and shows a notice if that gives null or an empty string. Otherwise it
 * matches the source against the frame's kick, warn, ban-IP and ban-nick buttons and opens the
 * matching reason popup. It sends a request through the applet's chat session only when that popup
 * was confirmed.
 */
package pl.wp.czat.applet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import pl.wp.czat.applet.dialog.BanNickPopup;
import pl.wp.czat.applet.dialog.BanReasonPopup;
import pl.wp.czat.applet.dialog.KickReasonPopup;
import pl.wp.czat.applet.dialog.PopupBox;
import pl.wp.czat.applet.dialog.WarnReasonPopup;

final class ButtonClickListener extends MouseAdapter {
	private OperatorOptionsFrame frame;
	
	ButtonClickListener(OperatorOptionsFrame frame) {
		super();
		this.frame = frame;
	}
	
	public final void mouseReleased(MouseEvent event) {
		// The source is cast to ToggleImageButton, so registering this listener on any other
		// component type throws ClassCastException.
		ToggleImageButton button = (ToggleImageButton) event
			.getSource();
		final String encodedNick;
		if ((encodedNick = TextCodec.encodeText(frame.userListPanel
				.getSelectedName())) == null
				|| "".equalsIgnoreCase(encodedNick))
			new PopupBox(frame.applet, frame, "Nie wybrano u\u017cytkownika",
				"Aby dokona\u0107 akcji musisz wybra\u0107 u\u017cytkownika z listy.")
				.showAndGetResult();
		else if (button == frame.kickButton) {
			PopupBox kickPopup;
			String kickReason = (String) (kickPopup = new KickReasonPopup(
				frame.applet, frame)).showAndGetResult();
			if (kickPopup.isConfirmed())
				frame.applet.chatSession
					.send(new KickRequest(frame.userNick,
						encodedNick, kickReason));
		} else if (button == frame.warnButton) {
			PopupBox warnPopup;
			String warnReason = (String) (warnPopup = new WarnReasonPopup(
				frame.applet, frame)).showAndGetResult();
			if (warnPopup.isConfirmed())
				frame.applet.chatSession
					.send(new WarnRequest(frame.userNick,
						encodedNick, warnReason));
		} else if (button == frame.banIpButton) {
			PopupBox banIpPopup;
			// The ban popups return a ready request object, not reason text; the target's encoded
			// nick and the operator's nick are filled in only after confirmation.
			BanIpRequest banIpMessage = (BanIpRequest) (banIpPopup = new BanReasonPopup(
				frame.applet, frame)).showAndGetResult();
			if (banIpPopup.isConfirmed()) {
				banIpMessage.setText(encodedNick);
				banIpMessage.setNick(frame.userNick);
				frame.applet.chatSession.send(banIpMessage);
			}
		} else if (button == frame.banNickButton)
			if (TextCodec.isAPrefixed(encodedNick))
				new PopupBox(frame.applet, frame,
					"Nie mog\u0119 zbanowa\u0107 !",
					"Istnieje mo\u017cliwo\u015b\u0107 banowania jedynie nick\u00f3w sta\u0142ych.")
					.showAndGetResult();
			else {
				PopupBox banNickPopup;
				BanNickRequest banNickMessage = (BanNickRequest) (banNickPopup = new BanNickPopup(
					frame.applet, frame)).showAndGetResult();
				if (banNickPopup.isConfirmed()) {
					banNickMessage.setText(encodedNick);
					banNickMessage.setNick(frame.userNick);
					frame.applet.chatSession.send(banNickMessage);
				}
			}
	}
}
