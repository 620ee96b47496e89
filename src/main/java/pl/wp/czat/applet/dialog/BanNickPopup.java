/*
 * Differs from BanReasonPopup in how it finishes. After the modal dialog closes, it validates with
 * the warning enabled. If the reason is blank, it clears confirmed so that isConfirmed reports
 * false, and it returns null.
 */
package pl.wp.czat.applet.dialog;

import java.awt.Frame;

import pl.wp.czat.applet.ChatApplet;
import pl.wp.czat.applet.BanNickRequest;

/**
 * Same form as BanReasonPopup, but with another button image and a BanNickRequest result.
 */
public final class BanNickPopup extends BanReasonPopup{
	
	public BanNickPopup(ChatApplet applet, Frame frame){
		super(applet, frame);
	}

	@Override
	protected final String[] getButtonImages(){
		return new String[]{"bannick.gif", "bannick2.gif"};
	}

	@Override
	protected final Object getResult(){
		return new BanNickRequest("", "", reasonField.getText(), durations.get(durationChoice.getSelectedItem()));
	}

	@Override
	public final Object showAndGetResult(){
		validate(false);
		super.setVisible(true);
		if(validate(false)){
			return getResult();
		}
		else{
			confirmed = false;
			return null;
		}
	}
}
