/*
 * Builds and shows the operator window: a filter field, a user list and a column of action
 * buttons, one per right the operator holds, laid out in a GridBagLayout. ButtonClickListener and
 * FilterKeyListener read its package-private fields to act on the selected user. setUserList swaps
 * in a new list panel whose height in rows matches the button column, so the button count must be
 * fixed before the list is placed.
 */
package pl.wp.czat.applet;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import pl.wp.czat.applet.list.PermissionPanel;

public final class OperatorOptionsFrame extends Frame implements ActionListener,
		MouseListener {
	/**
	 * Operator's own nick; ButtonClickListener puts it on every kick, warn and ban request.
	 */
	String userNick;
	TextField filterField;
	ChatApplet applet;
	private ToggleImageButton exitButton;
	private ToggleImageButton refreshButton;
	ToggleImageButton banIpButton;
	ToggleImageButton banNickButton;
	ToggleImageButton kickButton;
	ToggleImageButton warnButton;
	private final Label userListLabel;
	private final Label filterLabel;
	/**
	 * First grid row after the action buttons; since they start at row 2, nextRow - 2 is the
	 * button count.
	 */
	private int nextRow;
	PermissionPanel userListPanel;
	/**
	 * One listener shared by all four action buttons, which tells them apart by comparing the
	 * event source with these fields.
	 */
	private MouseListener buttonListener = new ButtonClickListener(this);
	
	OperatorOptionsFrame(ChatApplet applet, PermissionPanel filter,
			UserRights rights, String nick, String proxyIP) {
		super(new StringBuilder("Opcje Operatora - ").append(proxyIP)
			.toString());
		this.applet = applet;
		userNick = nick;
		userListLabel = new Label("Lista u\u017cytkownik\u00f3w");
		filterField = new TextField(20);
		filterLabel = new Label("Filtrowanie");
		exitButton = new ToggleImageButton(applet.imageStore
			.get("wyjdz.gif"), applet.imageStore.get("wyjdz2.gif"),
			this, false);
		refreshButton = new ToggleImageButton(applet.imageStore
			.get("refresh.gif"), applet.imageStore
			.get("refresh2.gif"), this, false);
		setLayout(new GridBagLayout());
		setForeground(ChatConfig.textColor);
		setBackground(ChatConfig.textBgColor);
		filterField.addKeyListener(new FilterKeyListener(this));
		int row = 2;
		nextRow = 2;
		GridBagConstraints constraints;
		// padding keeps the base top inset of 5; the first button added gets 10, and every later
		// one gets 5.
		int padding = (constraints = new GridBagConstraints(2, 2, 1, 1, 0.0,
				0.0, 19, 0, new Insets(5, 5, 5, 10), 0, 0)).insets.top;
		constraints.insets.top = 10;
		// Each right flag that is present adds its button in the next row of column 2; a button
		// whose flag is missing stays null.
		if (rights.hasAllFlags(64)) {
			constraints.gridy = row;
			row++;
			warnButton = new ToggleImageButton(applet.imageStore.get("warn.gif"),
					applet.imageStore.get("warn2.gif"), this,
					false);
			warnButton.addMouseListener(buttonListener);
			warnButton.showTooltip("Ostrze\u017cenie");
			add(warnButton, constraints);
			constraints.insets.top = padding;
		}
		if (rights.hasAllFlags(4)) {
			constraints.gridy = row;
			row++;
			kickButton = new ToggleImageButton(applet.imageStore.get("kick.gif"),
					applet.imageStore.get("kick2.gif"), this,
					false);
			kickButton.addMouseListener(buttonListener);
			kickButton.showTooltip("Kick");
			ChatApplet.verboseLog("dodajemy kick !");
			add(kickButton, constraints);
			constraints.insets.top = padding;
		}
		if (rights.hasAllFlags(128)) {
			constraints.gridy = row;
			row++;
			banNickButton = new ToggleImageButton(applet.imageStore
				.get("bannick.gif"), applet.imageStore
				.get("bannick2.gif"), this, false);
			banNickButton
				.addMouseListener(buttonListener);
			banNickButton.showTooltip("Ban na nick");
			add(banNickButton, constraints);
			constraints.insets.top = padding;
		}
		if (rights.hasAllFlags(256)) {
			constraints.gridy = row;
			row++;
			banIpButton = new ToggleImageButton(applet.imageStore
				.get("banip.gif"), applet.imageStore
				.get("banip2.gif"), this, false);
			banIpButton.addMouseListener(buttonListener);
			banIpButton.showTooltip("Ban na IP");
			add(banIpButton, constraints);
			if (row != 2)
				constraints.insets.top = padding;
		}
		// Example: with all four rights, warn, kick, ban-nick and ban-IP fill rows 2 to 5, row is
		// 6, and exit and refresh sit in row 8.
		nextRow = row;
		exitButton.addMouseListener(new DisposeButtonListener(this));
		exitButton.showTooltip("Wyjd\u017a");
		add(exitButton, new GridBagConstraints(2, nextRow + 2, 1, 1, 0.0, 0.0,
				26, 0, new Insets(10, 5, 5, 10), 0, 0));
		pack();
		setIconImage(applet.imageStore.get("wplogo.gif"));
		setLocation(200, 200);
		GridBagConstraints constraints2;
		(constraints2 = new GridBagConstraints()).insets = new Insets(5, 10, 2,
			2);
		placeComponent(0, 0, 2, 1, 0.0, 0.0, 0, 21, filterLabel, this,
			constraints2);
		constraints2.insets = new Insets(5, 2, 2, 2);
		placeComponent(1, 0, 1, 1, 0.0, 0.0, 2, 21, filterField, this,
			constraints2);
		constraints2.insets = new Insets(5, 10, 0, 5);
		placeComponent(0, 1, 1, 1, 0.0, 0.0, 2, 20, userListLabel, this,
			constraints2);
		constraints2.insets = new Insets(0, 10, 5, 5);
		placeComponent(0, nextRow + 2, 2, 1, 0.0, 0.0, 0, 25, refreshButton,
			this, constraints2);
		// setUserList reads nextRow, so it has to run after the buttons are counted.
		setUserList(filter);
		pack();
		setResizable(true);
		// The window may grow, but it cannot shrink below the size that fits every component after
		// the final pack.
		setMinimumSize(getPreferredSize());
		setVisible(true);
	}
	
	public final ToggleImageButton getRefreshButton() {
		return refreshButton;
	}
	
	public final ToggleImageButton getExitButton() {
		return exitButton;
	}
	
	/**
	 * Writes position, span, weights (the first weight to weightx, the second to weighty), fill
	 * and anchor into the given constraints, then adds the component. Insets are not touched and
	 * carry over from the caller.
	 */
	private static void placeComponent(int xIndex, int yIndex, int width,
			int height, double vertWeight, double horizWeight, int fill,
			int anchor, final Component component, final Container container,
			final GridBagConstraints constraints) {
		constraints.gridx = xIndex;
		constraints.gridy = yIndex;
		constraints.gridwidth = width;
		constraints.gridheight = height;
		constraints.weightx = vertWeight;
		constraints.weighty = horizWeight;
		constraints.fill = fill;
		constraints.anchor = anchor;
		container.add(component, constraints);
	}
	
	public final void actionPerformed(ActionEvent event) {
		event.getSource();
	}
	
	public final void mouseClicked(MouseEvent event) {
	}
	
	public final void mouseEntered(MouseEvent event) {
	}
	
	public final void mouseExited(MouseEvent event) {
	}
	
	public final void mousePressed(MouseEvent event) {
	}
	
	public final void mouseReleased(MouseEvent event) {
		actionPerformed(new ActionEvent(event.getSource(),
			event.getID(), null));
	}
	
	/**
	 * Shows panel.duplicate() instead of the given panel, removing any earlier list first so only
	 * one list stays in the frame.
	 */
	public final void setUserList(PermissionPanel panel) {
		if (userListPanel != null)
			remove(userListPanel);
		userListPanel = panel.duplicate();
		userListPanel.setMinimumSize(new Dimension(288, 135));
		userListPanel.setForeground(ChatConfig.listTextColor);
		userListPanel.setBackground(ChatConfig.listBgColor);
		// The operator's own session nick is taken out of a non-empty list.
		if (userListPanel.getItemCount() > 0)
			userListPanel.removeUserEntry(applet.chatSession.getNick());
		GridBagConstraints constraints;
		(constraints = new GridBagConstraints()).insets = new Insets(10, 10, 0,
			15);
		// The list spans nextRow - 2 rows; with no rights that is 0, which GridBagConstraints
		// reads as REMAINDER.
		placeComponent(0, 2, 2, nextRow - 2, 1.0, 1.0, 1, 23, userListPanel,
			this, constraints);
		pack();
	}
}
