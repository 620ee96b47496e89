/*
 * A modal dialog that asks for a kick reason in a single text field and returns the trimmed text,
 * or null when the text is blank. KickReasonKeyListener calls validate after each key release,
 * which toggles the OK button and the warning label. showAndGetResult validates once before
 * showing, so an empty field starts with OK disabled and the warning visible.
 */
package pl.wp.czat.applet.dialog;

import java.awt.Frame;
import java.awt.TextField;

import pl.wp.czat.applet.ChatApplet;

public final class KickReasonPopup extends PopupBox{

	private KickReasonPopup(String title, String message, ChatApplet applet, Frame frame){
		super(applet, frame, title, message);
	}

	public KickReasonPopup(ChatApplet applet, Frame frame){
		this("Podaj powód kicka", "Podaj powód kicka:", applet, frame);
	}

	private TextField reasonField;

	@Override
	protected final void create(){
		super.create();
		
		reasonField = new TextField(40);
		reasonField.addKeyListener(new KickReasonKeyListener(this));
		contentPanel.add(reasonField);
		pack();
	}	

	@Override
	protected final boolean hasCancelButton(){
		return true;
	}

	@Override
	protected final String[] getButtonImages(){
		return new String[]{"kick.gif", "kick2.gif"};
	}

	@Override
	protected final Object getResult(){
		// The text is trimmed, so a reason typed as "  spam " is returned as "spam".
		return reasonField.getText().trim();
	}

	@Override
	public final Object showAndGetResult(){
		validate(false);
		super.setVisible(true); //modal
		if(validate(true)){
			return getResult();
		}
		else{
			return null;
		}
	}

	@Override
	protected final boolean validate(boolean error){
		String msg = null;
		super.validate(true);
		hideError();

		if(reasonField.getText().trim().isEmpty()){
			okButton.setEnabled(false);
			if(!error){
				msg = "Powód Kicka nie może być pusty.";
				showError(msg);
			}
			return false;
		}
		else{
			okButton.setEnabled(true);
			invalidate();
			return true;
		}
	}
}
