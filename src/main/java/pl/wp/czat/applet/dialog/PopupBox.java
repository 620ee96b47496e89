/*
 * Base for the applet's modal dialogs: a content panel, a hidden yellow error label and a row of
 * image buttons, stacked vertically. The constructor calls init, which calls the overridable
 * create, getButtonImages and hasCancelButton, so subclasses shape the dialog while it is being
 * built. The OK, Cancel and window-close listeners set confirmed and then hide or dispose the
 * dialog, which releases the blocking setVisible in showAndGetResult. That method then uses
 * validate to choose between getResult and null.
 */
package pl.wp.czat.applet.dialog;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;

import javax.swing.BoxLayout;

import pl.wp.czat.applet.ChatApplet;
import pl.wp.czat.applet.ChatConfig;
import pl.wp.czat.applet.ToggleImageButton;

public class PopupBox extends Dialog{

	/**
	 * Written by the listeners in this package, and true only after OK has been released.
	 */
	protected boolean confirmed = false;
	protected ToggleImageButton okButton;
	private ToggleImageButton cancelButton;
	private String message;
	protected Panel contentPanel;
	private Label errorLabel;
	protected ChatApplet applet;

	private Panel buttonPanel;

	public PopupBox(ChatApplet applet, Frame frame, String title, String message) {
		super(frame, title, true);
		ChatApplet.verboseLog("ENTERING Popupbox.constructor");
		this.message = message;
		this.applet = applet;

		init();
	}

	protected void create(){
		ChatApplet.verboseLog("ENTERING Popupbox.create()");
		Label label = new Label(message);
		contentPanel.add(label);
	}

	/**
	 * An overload separate from AWT's no-argument validate(), which subclasses override. The base
	 * accepts every state.
	 */
	protected boolean validate(boolean b){
		return true;
	}

	protected String[] getButtonImages(){
		return new String[]{"ok.gif", "ok2.gif"};
	}

	private void init(){
		ChatApplet.verboseLog("ENTERING Popupbox.init()");
		setModal(true);
		setLocation(350, 300);
		setBackground(ChatConfig.textBgColor);
		setForeground(ChatConfig.textColor);
		
		contentPanel = new Panel(new FlowLayout());
		addWindowListener(new PopupWindowListener(this));
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		// create runs after contentPanel exists but before it is added, so overrides can fill or
		// replace it. okButton does not exist yet at this point.
		create();
		
		add(contentPanel);
		
		errorLabel = new Label();
		errorLabel.setAlignment(Label.CENTER);
		errorLabel.setBackground(Color.YELLOW);
		errorLabel.setVisible(false);
		add(errorLabel);

		String[] buttonImages = getButtonImages();

		// Index 0 is passed before index 1, so getButtonImages must return at least two names.
		okButton = new ToggleImageButton(applet.imageStore.get(buttonImages[0]), applet.imageStore.get(buttonImages[1]), this, false);
		buttonPanel = new Panel(new GridBagLayout());
		okButton.addMouseListener(new PopupOkListener(this));
		// Without a cancel button, OK spans two columns. With one, Cancel takes column 0, to the
		// left of OK.
		buttonPanel.add(okButton,
			new GridBagConstraints(1, 1, hasCancelButton() ? 1 : 2, 1, 1.0, 1.0, 
				GridBagConstraints.CENTER, GridBagConstraints.NONE, 
				new Insets(8, 6, 8, 6), 0, 0));
		
		if (hasCancelButton()){
			buttonImages = new String[]{"anuluj.gif", "anuluj2.gif"};
			cancelButton = new ToggleImageButton(applet.imageStore.get(buttonImages[0]), applet.imageStore.get(buttonImages[1]), this, false);
			cancelButton.addMouseListener(new PopupCancelListener(this));
			buttonPanel.add(cancelButton, 	
				new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, 
					new Insets(6, 6, 6, 6), 0, 0));
		}

		this.add(buttonPanel);

		setResizable(false);
		this.pack();
	}

	protected Object getResult(){
		return new Boolean(confirmed);
	}

	public final boolean isConfirmed(){
		return confirmed;
	}

	protected boolean hasCancelButton(){
		return false;
	}

	public Object showAndGetResult(){
		// Blocks until a listener hides or disposes the modal dialog.
		super.setVisible(true); //modal
		if(validate(true)){
			return getResult();
		}
		else{
			return null;
		}
	}

	/**
	 * pack resizes the dialog so the label's row appears, and hideError packs again to remove it.
	 */
	public final void showError(String errorMessage){
		errorLabel.setText(errorMessage);
		errorLabel.setVisible(true);
		errorLabel.invalidate();
		this.pack();
	}

	public final void hideError(){
		errorLabel.setVisible(false);
		buttonPanel.invalidate();
		this.pack();
	}

	protected void onConfirm(){}
}
