/*
 * Shows a top-level AWT window in one of two layouts: a multi-line message with an OK button and
 * an optional link button, or a masked password field with OK and Cancel buttons. Each constructor
 * creates its buttons and registers the window as their listener. It then calls layoutComponents,
 * which chooses the button panel from linkButton and hasPasswordField, so both must be set first.
 * The window is packed and shown before the constructor returns. Callers then attach their own OK
 * handling through addOkListener and read the entry through getPassword.
 */
package pl.wp.czat.applet;

import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

public final class PasswordDialog extends Frame implements ActionListener
{
	private Button okButton = null, linkButton = null;
	/**
	 * Only the password constructor creates this field, so it stays null in message dialogs and
	 * getPassword returns null there.
	 */
	TextField passwordField = null;
	Button cancelButton = null;
	private AppletContext context = null;
	private String url;
	private LabelCanvas textArea = null;
	private boolean hasPasswordField = false;

	public PasswordDialog(ChatApplet p_parent, String title, String [] message, String buttonText, 
		String linkLabel, String linkUrl, Color bgColor)
	{
		super(title);
		if (p_parent != null)
		{
			// Without a parent the context stays null, so the link button only closes the window.
			context = p_parent.getAppletContext();
			setIconImage(p_parent.imageStore.get("wplogo.gif"));
		}
		url = linkUrl;

		/* Pozycja dialogu. */
		setLocation(350, 300);

		/* Tło. */
		setBackground(bgColor);

		/* Przycisk OK. */
		okButton = new Button(buttonText);
		okButton.setBackground(bgColor);
		okButton.addActionListener(this);

		/* Przycisk linku. */
		if (linkLabel != null)
		{
			linkButton = new Button(linkLabel);
			linkButton.setBackground(bgColor);
			linkButton.addActionListener(this);
		}

		/* Pole tekstowe. */
		textArea = new LabelCanvas(message, 0, 12, 360, 0, Color.black, bgColor,
			0, 0, 1, 0);

		/* Panel. */
		layoutComponents();

		/* Rozmiar. */
		addWindowListener(new PasswordWindowCloseListener(this));
		// pack runs after layoutComponents, so the window takes the preferred sizes of the
		// spacers, the text canvas and the buttons.
		pack();
		setVisible(true);
		setResizable(false);
	}

	/** Konstruktor dla formularza hasła. */
	public PasswordDialog(ChatApplet p_parent, String title, String [] messages, String buttonText, Color bgColor)
	{
		super(title);
		if (p_parent != null)
		{
			context = p_parent.getAppletContext();
			setIconImage(p_parent.imageStore.get("wplogo.gif"));
		}
		passwordField = new TextField(15);
		passwordField.setEchoChar('*');
		// This must be set before layoutComponents runs, because that method picks the password
		// layout only from this flag with linkButton still null.
		hasPasswordField = true;

		/* Pozycja dialogu. */
		setLocation(350, 300);

		/* Tło. */
		setBackground(bgColor);

		/* Przycisk OK. */
		okButton = new Button(buttonText);
		okButton.setBackground(bgColor);
		okButton.addActionListener(this);

		/* Przycisk Cancel. */
		cancelButton = new Button("Anuluj");
		cancelButton.setBackground(bgColor);
		cancelButton.addActionListener(this);

		/* Pole tekstowe. */
		textArea = new LabelCanvas(messages, 0, 12, 360, 0, Color.black, bgColor,
			0, 0, 1, 0);

		/* Panel. */
		layoutComponents();

		/* Rozmiar. */
		addWindowListener(new PasswordWindowCloseListener(this));
		pack();
		setVisible(true);
		setResizable(false);
	}

	/* Utworzenie przekładki.
	 * @param width  szerokość przekładki
	 */
	private final Canvas spacer(int width)
	{
		// SpacerCanvas reports width for both dimensions, so each spacer is a square; that matters
		// only along the side where BorderLayout keeps the preferred size.
		return new SpacerCanvas(this, width);
	}
	
	/* Utworzenie widoku dialogu i jego zasobów. */
	private final void layoutComponents()
	{
		setLayout(new BorderLayout());
		add("North", spacer(20));
		add("South", spacer(20));
		add("East", spacer(20));
		add("West", spacer(20));
		GridBagLayout gbl, gbl2, gbl3;
		GridBagConstraints gbc;
		
		gbl = new GridBagLayout(); gbl2 = new GridBagLayout(); gbl3 = new GridBagLayout();
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(2,2,2,2);
		gbc.ipadx = 0; gbc.ipady = 0;
		gbc.weightx = 0; gbc.weighty = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 10;

		/* Panel przycisków. */
		Panel buttonPanel;
		// Message dialogs take this branch. With a link, the link and OK buttons share a
		// two-column row; without one, OK sits alone in a one-column grid.
		if (linkButton != null || !hasPasswordField)
		{
			if (linkButton != null)
			{
				buttonPanel = new Panel(new GridLayout(1, 2));
				Panel linkPanel = new Panel(gbl);
				gbl.setConstraints(linkButton, gbc);
				linkPanel.add(linkButton);
				buttonPanel.add(linkPanel);
			}
			else
				buttonPanel = new Panel(new GridLayout(1, 1));
			
			Panel okPanel = new Panel(gbl2);
			gbl2.setConstraints(okButton, gbc);
			okPanel.add(okButton);
			buttonPanel.add(okPanel);
		}
		else
		{
			// In the password dialog the field sits on top, with OK on the left (West) and Cancel
			// on the right (East).
			buttonPanel = new Panel(new BorderLayout());
			Panel passwordPanel = new Panel(gbl);
			gbl.setConstraints(passwordField, gbc);
			passwordPanel.add(passwordField);
			buttonPanel.add(passwordPanel,"North");
			
			Panel cancelPanel = new Panel(gbl3);
			gbl3.setConstraints(cancelButton, gbc);
			cancelPanel.add(cancelButton);
			buttonPanel.add(cancelPanel,"East");
			
			Panel okPanel = new Panel(gbl2);
			gbl2.setConstraints(okButton, gbc);
			okPanel.add(okButton);
			buttonPanel.add(okPanel,"West");
		}
		
		
		/* Właściwy powikłany layout okna. */
		Panel textPanel = new Panel(new BorderLayout());
		textPanel.add("South", spacer(20));

		Panel mainPanel = new Panel(new BorderLayout());
		mainPanel.add("South", buttonPanel);
		textPanel.add("Center", textArea);
		mainPanel.add("Center", textPanel);
		add("Center", mainPanel);
	}

	/* Obsługa quasi-przycisków. */
	public final void actionPerformed(ActionEvent e)
	{
		Object component = e.getSource();
		// OK and Cancel only close the window here. Any use of the password must come from
		// listeners added through addOkListener.
		if (component == okButton || component == cancelButton)
		{ dispose(); }
		else if (component == linkButton)
		{
			// A malformed URL or a failing showDocument is swallowed, and the window is disposed
			// either way.
			if (context != null)
			try
				{ context.showDocument(new URL(url), "_blank"); }
			catch(Exception mue)
				{ ; }
			dispose();
		}
	}

	/* Dodanie nasłuchiwacza przycisku OK. */
	public final void addOkListener(ActionListener l)
	{okButton.addActionListener(l);}

	/* Pobranie hasła. */
	public final String getPassword()
	{
		if (passwordField != null)
			return passwordField.getText();
		else
			return null;
	}
}
