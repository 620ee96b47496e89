/*
 * A modal form that asks for a ban reason and a ban length, and returns a BanIpRequest built from
 * the typed text and the chosen length in seconds. The form is built in create, which PopupBox
 * runs during construction. BanReasonKeyListener calls validate on each key release, which keeps
 * the OK button enabled only for a non-blank reason. showAndGetResult blocks until the dialog is
 * hidden, then validates silently and returns the request or null.
 */
package pl.wp.czat.applet.dialog;

import java.awt.Choice;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.util.HashMap;
import java.util.Map;

import pl.wp.czat.applet.ChatApplet;
import pl.wp.czat.applet.BanIpRequest;
import pl.wp.czat.applet.duration.Duration;
import pl.wp.czat.applet.duration.DurationFormatException;

public class BanReasonPopup extends PopupBox{

	public BanReasonPopup(ChatApplet applet, Frame frame) {
		this("Podaj powód bana", "Podaj powód bana:", applet, frame);
	}

	protected TextField reasonField;
	protected Choice durationChoice;
	/**
	 * Maps each label shown in durationChoice to its length in seconds, and getResult looks up the
	 * selected label here.
	 */
	protected Map<String, Integer> durations;

	private BanReasonPopup(String title, String message, ChatApplet applet,
			Frame frame) {
		super(applet, frame, title, message);
	}

	@Override
	protected final void create() {
		// This runs from the PopupBox constructor, so the fields set here must not have
		// initializers in their declarations. An initializer would run after this method returns
		// and overwrite the value.
		super.create();

		// Powod Bana
		reasonField = new TextField(40);
		reasonField.setPreferredSize(new Dimension(80, 16));
		reasonField.setMinimumSize(reasonField.getPreferredSize());

		// Czas trwania Bana
		durationChoice = new Choice();
		durationChoice.setMinimumSize(reasonField.getPreferredSize());
		durations = new HashMap<String, Integer>();

		// Drops the message label that super.create added, so the grid below makes up the whole
		// content.
		contentPanel.removeAll();
		contentPanel.setLayout(new GridBagLayout());

		// If any length string fails to parse, the error is only logged and the choice stays
		// empty, because items are added only after all three entries are stored.
		try {
			durations.put("1 dzień", new Duration("1d").getTotalSeconds());
			durations.put("6 godzin", new Duration("6h").getTotalSeconds());
			durations.put("1 godzina", new Duration("1h").getTotalSeconds());

			// Items appear in the HashMap's iteration order, not in the order of the put calls
			// above.
			for (String elem : durations.keySet()) {
				durationChoice.add(elem);
			}
		} catch (DurationFormatException e) {
			ChatApplet.debugLog("podales niepoprawny czas trwania bana w konfiguracji gui choice.");
		}

		// Labels sit in column 0 and span two cells, and the inputs sit in column 3, which gives
		// two label-and-input rows.
		contentPanel.add(new Label("Powód Bana:"), 
				new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0,
						GridBagConstraints.LINE_END, GridBagConstraints.NONE,
						new Insets(6, 5, 6, 6), 0, 0));
		contentPanel.add(reasonField, 
				new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
						new Insets(6, 6, 6, 6), 0, 0));
		contentPanel.add(new Label("Długość Bana:"), 
				new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
						GridBagConstraints.LINE_END, 0, new Insets(6, 6, 6, 6), 0,
						0));
		contentPanel.add(durationChoice, new GridBagConstraints(3, 1, 1, 1, 1.0,
				1.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));

		reasonField.addKeyListener(new BanReasonKeyListener(this));
	}

	@Override
	protected String[] getButtonImages() {
		return new String[] { "banip.gif", "banip2.gif" };
	}

	@Override
	protected final boolean hasCancelButton() {
		return true;
	}

	@Override
	protected Object getResult() {
		return new BanIpRequest("", "", reasonField.getText(), durations.get(durationChoice.getSelectedItem()));
	}

	@Override
	public Object showAndGetResult() {
		validate(false);
		super.setVisible(true); // metoda modalna
		pack();
		if (validate(true)) {
			return getResult();
		} else {
			return null;
		}
	}
	
	@Override
	protected final boolean validate(boolean dialog) {
		String msg = null;
		super.validate(true);

		// Clearing the warning first means that a warning from an earlier call never lingers once
		// the reason is valid.
		hideError();

		if (reasonField.getText().trim().isEmpty()) {
			/*
			 * Sprawdzamy czy pole z powodem jest puste
			 */
			okButton.setEnabled(false);
			if (!dialog) {
				msg = "Powód Bana nie może być pusty.";
				showError(msg);
			}
			return false;
		}

		okButton.setEnabled(true);

		return true;
	}	
}
