/*
 * Checks the options dialog opened by the opcje image. OK copies the checkboxes and highlight
 * words into the applet and ChatConfig. Domyślnie resets only the controls, and Anuluj closes
 * without touching the stored settings. After closing, the applet lets go of the dialog.
 */
package pl.wp.czat.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

/** J16: the opcje image opens "Opcje"; OK stores the controls, Domyślnie resets only them, Anuluj keeps the settings. */
public class OptionsDialogTest {
    private AppletSession session;

    @After
    public void close() throws Exception {
        if (session != null)
            session.close();
    }

    /**
     * Clicks the image and returns the dialog once it is showing.
     */
    private OptionsDialog open(Component opcje) throws Exception {
        AppletSession.click(opcje);
        AppletSession.waitFor("the options dialog", () -> AppletSession.showing(OptionsDialog.class) != null);
        return AppletSession.showing(OptionsDialog.class);
    }

    @Test
    public void okStoresTheControlsWhileDefaultAndCancelChangeNothing() throws Exception {
        session = new AppletSession("czat2.html");
        session.loginAndWait("Ala");
        final ChatApplet applet = session.applet;
        Component opcje = (Component) AppletSession.get(applet.chatView.chat, "optionsButton");

        final OptionsDialog first = open(opcje);
        // Only one window titled Opcje may exist after two clicks.
        AppletSession.click(opcje);          // a second click only brings the same dialog forward
        assertEquals(1, Collections.frequency(AppletSession.windowTitles(), "Opcje"));
        assertTrue(first.barmanCheck.getState());
        // Until words are stored, the highlight field holds the user's own nick.
        assertEquals("Ala", first.highlightWordsField.getText());   // the own nick until words are set
        first.barmanCheck.setState(false);
        first.miniChatNoCheck.setState(true);
        first.highlightNoCheck.setState(true);
        first.highlightWordsField.setText("kot pies");
        AppletSession.click(first.okButton);
        AppletSession.waitFor("the dialog to close", () -> !first.isShowing());

        assertFalse(applet.showBarman);
        // The gatekeeper setting was not touched, so it keeps its true value.
        assertTrue(applet.showGatekeeper);
        assertTrue(ChatConfig.noInviteDialogs);
        assertTrue(ChatConfig.nickCaseSensitive);
        assertEquals("kot pies", ChatConfig.pendingNick);
        assertTrue(ChatConfig.highlightWordsChanged);
        // "kot pies" is stored as upper-case words in reverse order: PIES, KOT.
        assertEquals(Arrays.asList("PIES", "KOT"), Arrays.asList(ChatConfig.channelList));

        final OptionsDialog again = open(opcje);
        assertFalse(again.barmanCheck.getState());
        assertTrue(again.miniChatNoCheck.getState());
        AppletSession.click(again.defaultButton);
        // Defaults put the own nick back in the field and tick the default checkboxes.
        AppletSession.waitFor("the default words", () -> "Ala".equals(again.highlightWordsField.getText()));
        assertTrue(again.barmanCheck.getState());
        assertTrue(again.miniChatYesCheck.getState() && again.highlightYesCheck.getState());
        AppletSession.click(again.cancelButton);
        AppletSession.waitFor("the dialog to close", () -> !again.isShowing());

        // Cancel after Defaults leaves the values stored by the first OK unchanged.
        assertFalse(applet.showBarman);
        assertTrue(ChatConfig.noInviteDialogs);
        assertEquals("kot pies", ChatConfig.pendingNick);
        AppletSession.waitFor("the dialog to be let go", () -> applet.optionsDialog == null);
    }
}
