/*
 * Shows a small top-level window with a message above a row of buttons, one per choice. Clicking a
 * button reports its label and the caller's subject object to an optional ResponseListener, then
 * closes the window. Closing through the window frame is handled by ChoiceDialogCloser, which
 * reports a fixed sentinel label instead.
 */
package pl.wp.czat.applet;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ChoiceDialog extends Frame implements ActionListener{
    private Button[] buttons;
    private LabelCanvas messagePane=null;
    ResponseListener listener=null;
    Object target;

    private final Canvas createSpacer(int x) {
        return new SpacerCanvas(this,20);
    }
    
    /**
     * Spacers pad all four edges. The center holds the message, a spacer below it, and then the
     * buttons in one row of equal widths.
     */
    private final void layoutComponents() {
        setLayout(new BorderLayout());
        add("North",createSpacer(20));
        add("South",createSpacer(20));
        add("East",createSpacer(20));
        add("West",createSpacer(20));

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2,2,2,2);
        constraints.ipadx = 0;
        constraints.ipady = 0;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.gridwidth = 1;
        constraints.gridheight= 10;
        
        Panel buttonsPanel=new Panel(new GridLayout(1,this.buttons.length));
        for (int i=0; i<this.buttons.length; i++) {
            buttonsPanel.add(this.buttons[i]);
        }
        Panel meritPanel,textPanel;
        (meritPanel=new Panel(new BorderLayout())).add("South",createSpacer(20));
        (textPanel=new Panel(new BorderLayout())).add("South",buttonsPanel);
        meritPanel.add("Center",messagePane);
        textPanel.add("Center",meritPanel);
        add("Center",textPanel);
    }
    
    /**
     * The window is built, packed and shown inside the constructor at a fixed screen position, so
     * nothing needs to be called after new. Each choice becomes a button, and its label is what
     * the listener receives.
     */
    public ChoiceDialog(ChatApplet parentFrame, String title,String[] message,
                        String[] choices, Object subject, ResponseListener choiceListener) {
        super(title);
        if (parentFrame!=null) setIconImage(parentFrame.imageStore.get("wplogo.gif"));
        this.listener=choiceListener;
        this.target=subject;
        setLocation(350,300);
        setBackground(ChatConfig.textBgColor);
        this.buttons=new Button[choices.length];
        for (int i=0; i<choices.length; i++) {
            buttons[i]=new Button(choices[i]);
            buttons[i].addActionListener(this);
        }
        this.messagePane=new LabelCanvas(message,0,12,360,0,ChatConfig.textColor,ChatConfig.textBgColor,0,0,1,0);
        layoutComponents();
        addWindowListener(new ChoiceDialogCloser(this));
        pack();
	setVisible(true);
        setResizable(false);
    }
    
    /**
     * The label is the only value passed back, so the listener cannot tell two identical choice
     * labels apart.
     */
    public final void actionPerformed(ActionEvent evt) {
        Object source=evt.getSource();
        for (int i=0; i<this.buttons.length; i++) {
            if (source==this.buttons[i]) {
                if (this.listener!=null) {
                    this.listener.respond(this.target,this.buttons[i].getLabel());
                }
                dispose();
            }
        }
    }
}
