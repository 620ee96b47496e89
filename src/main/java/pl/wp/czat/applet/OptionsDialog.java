/*
 * Builds and shows a fixed-size options window with five panels that a Choice swaps in a
 * CardLayout. Each checkbox or radio pair starts from a ChatApplet field or a static ChatConfig
 * flag. Nothing is written back while the user clicks. The static buttonReleased handler, reached
 * through PanelMouseReleaseHandler, resets the widgets to defaults, copies every widget state into
 * ChatApplet and ChatConfig on OK, or just closes on Anuluj. Every closing path disposes the frame
 * and sets chatApp.optionsDialog to null.
 */
package pl.wp.czat.applet;

import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Locale;

public final class OptionsDialog extends Frame implements ItemListener
{
	/**
	 * Gives the initial widget states and receives them back on OK; its optionsDialog field is
	 * cleared whenever this window closes.
	 */
	ChatApplet chatApp;

	// Przyciski
	ToggleImageButton okButton;
	/**
	 * buttonReleased tells the three buttons apart by comparing the event source with these fields
	 * by identity.
	 */
	ToggleImageButton cancelButton;
	ToggleImageButton defaultButton;
	// Panele
	private Panel cardPanel;

	// Combo wyboru kartoteki
	private Choice tabChoice;

	// Boty
	Checkbox barmanCheck;
	/**
	 * The three bot checkboxes are independent, not grouped, and each one maps straight to a
	 * ChatApplet show flag.
	 */
	Checkbox gatekeeperCheck;
	Checkbox scarecrowCheck;

	// Wyglad
	Checkbox photosCheck;
	/**
	 * Only photosCheck is read on OK; because both share one group, selecting this box makes
	 * photosCheck read false.
	 */
	private Checkbox nicksOnlyCheck;
	Checkbox imagesYesCheck;
	private Checkbox imagesNoCheck;
	Checkbox privateNewWindowCheck;
	/**
	 * Not read on OK; choosing it makes privateNewWindowCheck false, and that value is stored in
	 * ChatConfig.autoOpenPrivWindows.
	 */
	private Checkbox privateChannelWindowCheck;

	// Zaproszena do minichatow
	Checkbox miniChatNoCheck;
	/**
	 * On OK only the Nie box is read, into ChatConfig.noInviteDialogs; this Tak box starts as the
	 * negation of that flag.
	 */
	Checkbox miniChatYesCheck;

	// Wyroznianie tekstu
	Checkbox highlightYesCheck;
	/**
	 * Its state is stored in ChatConfig.nickCaseSensitive, so Tak starts selected when that flag
	 * is false.
	 */
	Checkbox highlightNoCheck;
	// Animacje
	private Checkbox animationsYesCheck;
	/**
	 * Stored in ChatConfig.enableStartupFlag, so a true flag means animations off, and the Tak box
	 * starts as its negation.
	 */
	Checkbox animationsNoCheck;

	// Przyjaciele
	private Checkbox friendsPopupYesCheck;
	/**
	 * Stored in ChatConfig.ignoreTopicFlag; true means no popup when friends appear.
	 */
	Checkbox friendsPopupNoCheck;
	private Checkbox presenceYesCheck;
	/**
	 * Stored in ChatConfig.hideNicksFlag; true means presence information is not shown.
	 */
	Checkbox presenceNoCheck;

	/**
	 * Used both by setSize and by getPreferredSize, so pack keeps the window at 340 by 360.
	 */
	private final Dimension preferredSize = new Dimension(340, 360);

	/**
	 * Holds space-separated highlight words and starts from ChatConfig.pendingNick.
	 */
	TextField highlightWordsField;

	/**
	 * Fills the shared constraints and adds the component. Every component gets weightx 1.0 and
	 * fill NONE; position, span, weighty and anchor come from the arguments. Insets are never
	 * touched here, so the 2-pixel insets set once in the constructor apply to every component.
	 */
	private static void addToLayout(int gridx, int gridy, int gridwidth, int gridheight,
	double weightx, double weighty, int fill, int anchor, Component component,
	Container container, GridBagConstraints constraints)
	{
		constraints.gridx = gridx;
		constraints.gridy = gridy;
		constraints.gridwidth = gridwidth;
		constraints.gridheight = gridheight;
		constraints.weightx = 1.0;
		constraints.weighty = weighty;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = anchor;
		container.add(component, constraints);
	}

	/**
	 * Builds the five card panels first, then sets up the frame, the Choice, the card stack and
	 * the three image buttons. The constructor ends by showing the window, so creating the object
	 * opens the dialog.
	 */
	public OptionsDialog(ChatApplet chatApp)
	{
		this.chatApp = chatApp;

		Font chatFont1 = new Font("Times New Roman", Font.BOLD, 14);
		Font chatFont2 = new Font("Times New Roman", Font.BOLD, 11);

		GridBagConstraints constraints = new GridBagConstraints();
		// One constraints object is reused for every addToLayout call, so these insets hold for
		// all panels and for the frame itself.
		constraints.insets = new Insets(2, 2, 2, 2);

		// Bot options card: a heading label and three checkboxes in column 0. Row 1 is left empty.
		Panel panel = new Panel(new GridBagLayout());

		Label label;
		label = new Label("Chcesz widzie\u0107 komunikaty:");
		label.setFont(chatFont2);

		barmanCheck = new Checkbox();
		barmanCheck.setLabel("Barmana");
		barmanCheck.setState(chatApp.showBarman);
		gatekeeperCheck = new Checkbox();
		gatekeeperCheck.setLabel("Bramkarza");
		gatekeeperCheck.setState(chatApp.showGatekeeper);
		scarecrowCheck = new Checkbox();
		scarecrowCheck.setLabel("Straszaka");
		scarecrowCheck.setState(chatApp.showScarecrow);

		addToLayout(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTH, label, panel, constraints);
		addToLayout(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTH, barmanCheck, panel, constraints);
		addToLayout(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTH, gatekeeperCheck, panel, constraints);
		addToLayout(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTH, scarecrowCheck, panel, constraints);

		Panel appearancePanel = new Panel(new GridBagLayout());

		Label photosLabel = new Label("Chcesz widzie\u0107 fotki rozm\u00f3wc\u00f3w, czy tylko ich nicki?");
		photosLabel.setFont(chatFont2);
		CheckboxGroup photosRadioGroup = new CheckboxGroup();
		// The pair shares one CheckboxGroup, so exactly one box is selected; the second box gets
		// the negated flag. The same pattern is used for each radio pair below.
		photosCheck = new Checkbox("Fotki", photosRadioGroup, chatApp.showPictures);
		nicksOnlyCheck = new Checkbox("Tylko nicki", photosRadioGroup, !chatApp.showPictures);

		Label imagesLabel = new Label("Chcesz widzie\u0107 obrazki?");
		imagesLabel.setFont(chatFont2);
		CheckboxGroup imagesRadioGroup = new CheckboxGroup();
		imagesYesCheck = new Checkbox("Tak", imagesRadioGroup, chatApp.showEmoticons);
		imagesNoCheck = new Checkbox("Nie", imagesRadioGroup, !chatApp.showEmoticons);

		Label privatesLabel = new Label("Chcesz widzie\u0107 privy:");
		privatesLabel.setFont(chatFont2);
		CheckboxGroup privateRadioGroup = new CheckboxGroup();
		privateNewWindowCheck = new Checkbox("W nowym oknie", privateRadioGroup,
			ChatConfig.autoOpenPrivWindows);
		privateChannelWindowCheck = new Checkbox("W oknie kana\u0142u", privateRadioGroup,
			!ChatConfig.autoOpenPrivWindows);

		Label animationsLabel = new Label("Animacje w\u0142\u0105czone (wolniejsza praca apletu):");
		animationsLabel.setFont(chatFont2);
		CheckboxGroup animationsRadioGroup = new CheckboxGroup();
		// The flag is inverted here: when enableStartupFlag is true, Nie starts selected.
		animationsYesCheck = new Checkbox("Tak", animationsRadioGroup,
			!ChatConfig.enableStartupFlag);
		animationsNoCheck = new Checkbox("Nie", animationsRadioGroup,
			ChatConfig.enableStartupFlag);

		// Each heading spans two columns and two rows; the Tak/Nie pair below it sits in columns 0
		// and 1, anchored toward each other (NORTHEAST and NORTHWEST).
		addToLayout(0, 0, 2, 2, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTH, photosLabel, appearancePanel, constraints);
		addToLayout(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTHEAST, photosCheck, appearancePanel, constraints);
		addToLayout(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTHWEST, nicksOnlyCheck, appearancePanel, constraints);
		addToLayout(0, 3, 2, 2, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTH, imagesLabel, appearancePanel, constraints);
		addToLayout(0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTHEAST, imagesYesCheck, appearancePanel, constraints);
		addToLayout(1, 5, 1, 1, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTHWEST, imagesNoCheck, appearancePanel, constraints);
		addToLayout(0, 6, 2, 2, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTH, privatesLabel, appearancePanel, constraints);
		addToLayout(0, 8, 1, 1, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTHEAST, privateNewWindowCheck, appearancePanel, constraints);
		addToLayout(1, 8, 1, 1, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTHWEST, privateChannelWindowCheck, appearancePanel, constraints);
		addToLayout(0, 9, 2, 2, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTH, animationsLabel, appearancePanel, constraints);
		addToLayout(0, 11, 1, 1, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTHEAST, animationsYesCheck, appearancePanel, constraints);
		addToLayout(1, 11, 1, 1, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTHWEST, animationsNoCheck, appearancePanel, constraints);

		Panel invitesPanel = new Panel(new GridBagLayout());

		Label invitesLabel = new Label("Chcesz otrzymywa\u0107 zaproszenia do mini czat\u00f3w?");
		invitesLabel.setFont(chatFont2);
		CheckboxGroup invitesRadioGroup = new CheckboxGroup();
		miniChatYesCheck = new Checkbox("Tak", invitesRadioGroup, !ChatConfig.noInviteDialogs);
		miniChatNoCheck = new Checkbox("Nie", invitesRadioGroup, ChatConfig.noInviteDialogs);

		addToLayout(0, 0, 2, 2, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTH, invitesLabel, invitesPanel, constraints);
		addToLayout(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTHEAST, miniChatYesCheck, invitesPanel, constraints);
		addToLayout(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTHWEST, miniChatNoCheck, invitesPanel, constraints);

		Panel highlightPanel = new Panel(new GridBagLayout());

		Label highlightLabel_1 = new Label("Wiadomo\u015bci zawieraj\u0105ce wyrazy (oddzielane spacjami):");
		highlightWordsField = new TextField(20);
		// The field is seeded from pendingNick; on OK its text is written back there and also
		// split into ChatConfig.channelList.
		highlightWordsField.setText(ChatConfig.pendingNick);
		Label highlightLabel_2 = new Label("maj\u0105 by\u0107 wyr\u00f3\u017cniane");
		highlightLabel_1.setFont(chatFont2);
		highlightLabel_2.setFont(chatFont2);
		CheckboxGroup highlightRadioGroup = new CheckboxGroup();
		// Tak starts selected when nickCaseSensitive is false, which mirrors how the Nie state is
		// stored on OK.
		highlightYesCheck = new Checkbox("Tak", highlightRadioGroup, !ChatConfig.nickCaseSensitive);
		highlightNoCheck = new Checkbox("Nie", highlightRadioGroup, ChatConfig.nickCaseSensitive);

		addToLayout(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTH, highlightLabel_1, highlightPanel, constraints);
		addToLayout(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTH, highlightWordsField, highlightPanel, constraints);
		addToLayout(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTH, highlightLabel_2, highlightPanel, constraints);
		addToLayout(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTHEAST, highlightYesCheck, highlightPanel, constraints);
		addToLayout(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTHWEST, highlightNoCheck, highlightPanel, constraints);

		Panel friendsPanel = new Panel(new GridBagLayout());

		Label friendsPopupLabel = new Label("Chcesz by wyskakiwa\u0142o okienko gdy pojawi\u0105 si\u0119 przyjaciele?");
		friendsPopupLabel.setFont(chatFont2);
		CheckboxGroup friendsPopupRadioGroup = new CheckboxGroup();
		friendsPopupYesCheck = new Checkbox("Tak", friendsPopupRadioGroup,
			!ChatConfig.ignoreTopicFlag);
		friendsPopupNoCheck = new Checkbox("Nie", friendsPopupRadioGroup,
			ChatConfig.ignoreTopicFlag);

		Label presenceLabel = new Label("Chcesz widzie\u0107 w oknie informacje o obecno\u015bci przyjaci\u00f3\u0142?");
		presenceLabel.setFont(chatFont2);
		CheckboxGroup presenceRadioGroup = new CheckboxGroup();
		presenceYesCheck = new Checkbox("Tak", presenceRadioGroup, !ChatConfig.hideNicksFlag);
		presenceNoCheck = new Checkbox("Nie", presenceRadioGroup, ChatConfig.hideNicksFlag);

		addToLayout(0, 0, 2, 2, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTH, friendsPopupLabel, friendsPanel, constraints);
		addToLayout(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTHEAST, friendsPopupYesCheck, friendsPanel, constraints);
		addToLayout(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTHWEST, friendsPopupNoCheck, friendsPanel, constraints);
		addToLayout(0, 3, 2, 2, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTH, presenceLabel, friendsPanel, constraints);
		addToLayout(0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTHEAST, presenceYesCheck, friendsPanel, constraints);
		addToLayout(1, 5, 1, 1, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTHWEST, presenceNoCheck, friendsPanel, constraints);

		// Polish locale, colours from ChatConfig and the wplogo.gif icon from the applet's image
		// store are set before any content is added.
		setLocale(new Locale("pl", "PL"));
		setSize(preferredSize);
		// Must come before any addToLayout call on this frame. A Frame starts with BorderLayout,
		// which does not accept GridBagConstraints.
		setLayout(new GridBagLayout());
		setResizable(false);
		setForeground(ChatConfig.textColor);
		setBackground(ChatConfig.textBgColor);
		setIconImage(chatApp.imageStore.get("wplogo.gif"));
		setTitle("Opcje");

		Label l = new Label("Opcje czata");
		l.setFont(chatFont1);

		// Each item text must equal a card name given to cardPanel.add, because itemStateChanged
		// shows the card by the selected item's text.
		tabChoice = new Choice();
		tabChoice.addItem("Opcje bot\u00f3w");
		tabChoice.addItem("Opcje wy\u015bwietlania");
		tabChoice.addItem("Opcje mini czat\u00f3w");
		tabChoice.addItem("Opcje wyr\u00f3\u017cniania tekstu");
		tabChoice.addItem("Opcje przyjaci\u00f3\u0142");
		tabChoice.addItemListener(this);

		// CardLayout first shows the card added first (bots), which matches the Choice's initially
		// selected first item.
		cardPanel = new Panel();
		cardPanel.setLayout(new CardLayout());
		cardPanel.add(panel, "Opcje bot\u00f3w");
		cardPanel.add(appearancePanel, "Opcje wy\u015bwietlania");
		cardPanel.add(invitesPanel, "Opcje mini czat\u00f3w");
		cardPanel.add(highlightPanel, "Opcje wyr\u00f3\u017cniania tekstu");
		cardPanel.add(friendsPanel, "Opcje przyjaci\u00f3\u0142");

		// OK uses the same image for both states; Anuluj and Domyslnie get a second image. All
		// three route mouse releases to buttonReleased with this dialog.
		okButton = new ToggleImageButton(chatApp.imageStore.get("ok.gif"),
			chatApp.imageStore.get("ok.gif"), chatApp, false);
		// Each button goes through PanelMouseReleaseHandler, which calls buttonReleased.
		okButton.addMouseListener(new PanelMouseReleaseHandler(this));
		cancelButton = new ToggleImageButton(chatApp.imageStore.get("anuluj.gif"),
			chatApp.imageStore.get("anuluj2.gif"), chatApp, false);
		cancelButton.addMouseListener(new PanelMouseReleaseHandler(this));
		defaultButton = new ToggleImageButton(chatApp.imageStore.get("domyslnie.gif"),
			chatApp.imageStore.get("domyslnie2.gif"), chatApp, false);
		defaultButton.addMouseListener(new PanelMouseReleaseHandler(this));
		addToLayout(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTH, l, this, constraints);
		addToLayout(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTH, tabChoice, this, constraints);
		// weighty 0.0 for the card row, unlike every other row, so extra vertical space does not
		// go to it.
		addToLayout(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTH, cardPanel, this, constraints);
		addToLayout(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.EAST, okButton, this, constraints);
		addToLayout(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.WEST, cancelButton, this, constraints);
		addToLayout(0, 4, 2, 1, 1.0, 1.0, GridBagConstraints.NONE,
			GridBagConstraints.NORTH, defaultButton, this, constraints);
		addWindowListener(new WindowCloseHandler(this));
		setLocation(200, 200);
		// pack sizes the frame from getPreferredSize, and the window then becomes visible.
		pack();
		setVisible(true);
	}

	/**
	 * Returns the same fixed Dimension as setSize, so layout passes cannot grow the frame.
	 */
	@Override
	public final Dimension getPreferredSize()
	{
		return preferredSize;
	}

	/**
	 * Clears the applet's reference before disposing; the OK and Anuluj paths in buttonReleased do
	 * the same two steps in the opposite order.
	 */
	public final void close()
	{
		chatApp.optionsDialog = null;
		dispose();
	}

	/**
	 * Only the tab Choice is registered, so other item events are ignored; the selected item's
	 * text picks the card.
	 */
	public final void itemStateChanged(ItemEvent event)
	{
		if(event.getSource() == tabChoice)
		{
			CardLayout cl = (CardLayout)(cardPanel.getLayout());
			cl.show(cardPanel, tabChoice.getSelectedItem());
		}
	}

	// Obsluga przyciskow OK, Anuluj i Domyslnie
	static void buttonReleased(OptionsDialog dialog, MouseEvent e)
	{

		// Domyslnie only sets widgets and returns. Nothing reaches ChatApplet or ChatConfig until
		// OK is pressed. Setting one box of a group to true deselects its partner.
		if(e.getSource() == dialog.defaultButton)
		{
			dialog.gatekeeperCheck.setState(true);
			dialog.barmanCheck.setState(true);
			dialog.scarecrowCheck.setState(true);
			dialog.photosCheck.setState(true);
			dialog.imagesYesCheck.setState(true);
			dialog.privateNewWindowCheck.setState(true);
			dialog.miniChatYesCheck.setState(true);
			dialog.highlightYesCheck.setState(true);
			// The highlight field defaults to the session nick without a leading tilde: "~ala"
			// becomes "ala", and "ala" stays as it is.
			String pendingNickWithTilde = dialog.chatApp.chatSession.getNick();
			if(pendingNickWithTilde.charAt(0) == '~')
				pendingNickWithTilde = pendingNickWithTilde.substring(1);
			dialog.highlightWordsField.setText(pendingNickWithTilde);
			// The defaults select Nie for animations, friend popups and presence, so OK then
			// stores true in enableStartupFlag, ignoreTopicFlag and hideNicksFlag.
			dialog.animationsNoCheck.setState(true);
			dialog.friendsPopupNoCheck.setState(true);
			dialog.presenceNoCheck.setState(true);
			return;
		}

		// Copies every widget into applet fields or ChatConfig statics. For the grouped Tak/Nie
		// pairs, one box per pair is read and the other is implied.
		if(e.getSource() == dialog.okButton)
		{
			dialog.chatApp.showGatekeeper = dialog.gatekeeperCheck.getState();
			dialog.chatApp.showBarman = dialog.barmanCheck.getState();
			dialog.chatApp.showScarecrow = dialog.scarecrowCheck.getState();

			dialog.chatApp.showPictures = dialog.photosCheck.getState();
			dialog.chatApp.showEmoticons = dialog.imagesYesCheck.getState();
			ChatConfig.autoOpenPrivWindows = dialog.privateNewWindowCheck.getState();
			ChatConfig.noInviteDialogs = dialog.miniChatNoCheck.getState();
			ChatConfig.nickCaseSensitive = dialog.highlightNoCheck.getState();
			// highlightWordsChanged is raised only when the words actually changed. Pressing OK with the
			// same text leaves it as it was.
			String text = dialog.highlightWordsField.getText();
			// Example: if pendingNick is "ala kot" and the field still says "ala kot", neither the
			// field nor highlightWordsChanged changes; "ala" would set both.
			if(!ChatConfig.pendingNick.equals(text))
			{
				ChatConfig.pendingNick = text;
				ChatConfig.highlightWordsChanged = true;
			}
			// Recomputed on every OK, even when the words did not change, from the upper-cased
			// text split on spaces.
			ChatConfig.channelList = PolishTextUtils.splitTokens(ChatConfig.pendingNick.toUpperCase(), " ");
			ChatConfig.enableStartupFlag = dialog.animationsNoCheck.getState();
			ChatConfig.ignoreTopicFlag = dialog.friendsPopupNoCheck.getState();
			ChatConfig.hideNicksFlag = dialog.presenceNoCheck.getState();
			// This branch does not return, but the source cannot also equal cancelButton, so the
			// check below falls through harmlessly.
			dialog.dispose();
			dialog.chatApp.optionsDialog = null;
		}

		// Anuluj discards every widget change; only the window is closed and the applet's
		// reference is cleared.
		if(e.getSource() == dialog.cancelButton)
		{
			dialog.dispose();
			dialog.chatApp.optionsDialog = null;
		}
	}
}
