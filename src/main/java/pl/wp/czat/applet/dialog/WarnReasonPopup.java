/*
 * A modal dialog that asks for a warning reason in one text field and returns the trimmed text, or
 * null when the text is blank. WarnReasonKeyListener calls validate after each key release, which
 * enables OK only for non-blank text and shows the warning otherwise. showAndGetResult validates
 * once before showing, so an empty field opens with OK disabled.
 */
package pl.wp.czat.applet.dialog;

import java.awt.Frame;
import java.awt.TextField;

import pl.wp.czat.applet.ChatApplet;

public final class WarnReasonPopup extends PopupBox{

	private WarnReasonPopup(String title, String message, ChatApplet applet, Frame frame){
		super(applet, frame, title, message);
	}

	public WarnReasonPopup(ChatApplet applet, Frame frame){
		this("Podaj powód ostrzeżenia", "Podaj powód ostrzeżenia:", applet, frame);
	}

	private TextField reasonField;

	@Override
	protected final void create(){
		super.create();
		
		reasonField = new TextField(40);
		reasonField.addKeyListener(new WarnReasonKeyListener(this));
		contentPanel.add(reasonField);
	}	

	@Override
	protected final boolean hasCancelButton(){
		return true;
	}

	@Override
	protected final String[] getButtonImages(){
		return new String[]{"warn.gif", "warn2.gif"};
	}

	@Override
	protected final Object getResult(){
		return reasonField.getText().trim();
	}

	@Override
	public final Object showAndGetResult(){
		validate(false);
		super.setVisible(true); //modal dialog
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
				msg = "Powód ostrzeżenia nie może być pusty.";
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
