/*
 * An AWT frame for one chat view that listens to its own window events to track focus and to
 * decide when its title text should be redrawn. setTitle stores the text. requestTitleRefresh
 * marks a refresh as pending only while the window is unfocused, and refreshTitle(active) then
 * shows the stored title or an empty one. Activation shows the stored title again and clears the
 * pending flag. Closing hands the window back to its WindowManager owner, and unbind detaches the
 * listener.
 */
package pl.wp.czat.applet;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/* 
 *	[pl.wp.czat.applet.ChatWindow]
 *  okno czatu
 */

public final class ChatWindow extends Frame implements WindowListener {
  // -------------------------------------- //
  // zmienne
  // -------------------------------------- //
  private String             title;
  private boolean            focused;
  private boolean            titlePending;
  private WindowManager      owner;
  private Font               font;

  // -------------------------------------- //
  // konstruktor
  // -------------------------------------- //
  public ChatWindow(WindowManager owner, Font font, int sx, int sy) {

    // The title starts empty, so activation or refreshTitle before any setTitle call shows an
    // empty title.
    title        = "";
    focused      = false;
    titlePending = false;
    
    this.owner   = owner;
    this.font    = font;

    // With no font given, plain 10-point Courier is used.
    if (this.font == null)
      this.font = new Font("Courier", Font.PLAIN, 10);

    setFont(this.font);

    setSize( sx, sy );

    // Reads owner.applet.imageStore, so a null owner throws NullPointerException here.
    setIconImage( owner.applet.imageStore.get( "wplogo.gif" ) );
    setLocation( 100, 100 );

    // Registers itself so that its own focus and closing events update the flags below.
    addWindowListener( this );
  }

  // -------------------------------------- //
  // zwalnianie
  // -------------------------------------- //
  public final void unbind() {
    // After this, focus and closing events no longer change the flags or reach the owner.
    removeWindowListener( this );
    font = null;
  }

  // -------------------------------------- //
  // implementacja WindowListener
  // -------------------------------------- //
  // nastawia flagi uzywane przy odswiezaniu tytulu
  // - bazowe zdarzenie
  public final void windowActivated( WindowEvent ev ) {
    focused = true;
    // Activation shows the stored title at once, undoing any blank title set by
    // refreshTitle(false).
    super.setTitle( title );
    titlePending = false;
  }

  // - bazowe
  public final void windowClosed( WindowEvent ev ) { }

  // - wyrejestrowuje okno u wlasciciela
  public final void windowClosing( WindowEvent ev ) {
    focused = true;
    titlePending = false;
    // Flags are reset before the window is given back to the owner.
    owner.releaseContainer(this);
  }
  // - bazowe
  public final void windowDeactivated( WindowEvent ev ) {
    focused = false;
  }
  // - bazowe
  public final void windowDeiconified( WindowEvent ev ) { }
  // - bazowe
  public final void windowIconified( WindowEvent ev ) { }
  // - bazowe
  public final void windowOpened( WindowEvent ev ) { }

  // -------------------------------------- //
  // obsluga tytulu
  // -------------------------------------- //
  public final void requestTitleRefresh() {
    // Only an unfocused window queues a refresh; a focused one already shows its title.
    if (!focused) titlePending = true;
  }

  @Override
  public final void setTitle(String title) {
    // Keeps the text so that refreshTitle and windowActivated can show it again after blanking.
    this.title = title;
    super.setTitle( title );
  }

  /**
   * Does nothing unless a refresh is pending. titlePending stays set until activation or closing,
   * so each call shows the title for true and blanks it for false.
   */
  public final void refreshTitle(boolean active) {
    if (titlePending) {
      if (active) 
	super.setTitle( title );
      else
        super.setTitle("");
    }
  }
}
