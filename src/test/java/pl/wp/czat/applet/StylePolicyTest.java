package pl.wp.czat.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The room style policy: STYLEPOLICY [fonts, sizes lo|hi, flags uUbBiIso, colour] (from a peer
 * named wpserv) goes through WindowInfo.applyOptions to the room's toolbar and input style.
 */
public class StylePolicyTest {
    private AppletSession session;
    private AppletSession.Peer service;
    private ChatPane chat;

    @After
    public void close() throws Exception {
        if (session != null)
            session.close();
    }

    private List<String> items(String choice) throws Exception {
        Choice c = (Choice) AppletSession.get(chat, choice);
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < c.getItemCount(); i++)
            items.add(c.getItem(i));
        return items;
    }

    private ToggleImageButton button(String name) throws Exception {
        return (ToggleImageButton) AppletSession.get(chat, name);
    }

    /** Sends the policy values and waits until the size list is lo..hi and the font list is fonts (both set last). */
    private void policy(String values, final int lo, final int hi, final String... fonts) throws Exception {
        service.send("NOTICE bala|80 :#kawiarnia?STYLEPOLICY?" + values);
        AppletSession.waitFor("sizes " + lo + ".." + hi + " and fonts " + Arrays.toString(fonts), () -> {
            List<String> sizes = items("sizeChoice");
            return sizes.size() == hi - lo + 1 && sizes.get(0).equals("" + lo) && items("fontChoice").equals(Arrays.asList(fonts));
        });
    }

    @Test
    public void policyForcesAndFreesTheStyles() throws Exception {
        session = new AppletSession("czat2.html");
        service = new AppletSession.Peer(session, "wpserv");
        session.loginAndWait("Ala");
        chat = session.applet.chatView.chat;

        // Fonts by prefix plus the default; a reversed range is swapped; B forces bold on, u and i
        // force underline and italic off; colour 5 is fixed.
        policy("Ar|Cour&14|10&Bui&5", 10, 14, "Arial", "Courier New", "Times New Roman");
        assertEquals("12", ((Choice) AppletSession.get(chat, "sizeChoice")).getSelectedItem());
        assertTrue(chat.input.isBold() && button("boldButton").isPressed() && !button("boldButton").isEnabled());
        assertFalse(chat.input.isItalic() || button("italicButton").isPressed() || button("italicButton").isEnabled());
        assertFalse(button("underlineButton").isEnabled() || button("colorButton").isEnabled());
        assertTrue(button("emoticonButton").isEnabled());

        // '*' allows every font; sizes outside 9..15 are pulled in; of "bB" the leftmost wins
        // (bold off); 'o' disables pictures; colour 26 is out of range, so colour is free.
        policy("*&8|20&bBo&26", 9, 15, ChatConfig.fontFamilies);
        assertFalse(chat.input.isBold() || button("boldButton").isPressed() || button("boldButton").isEnabled());
        assertTrue(button("italicButton").isEnabled() && button("underlineButton").isEnabled());
        assertTrue(button("colorButton").isEnabled());
        assertFalse(button("emoticonButton").isEnabled());

        // Fewer than four values reset the room to no policy.
        policy("Ar|Cour&14|10&Bui&5", 10, 14, "Arial", "Courier New", "Times New Roman");
        policy("Ar", 9, 15, ChatConfig.fontFamilies);
        assertTrue(button("boldButton").isEnabled() && button("colorButton").isEnabled() && button("emoticonButton").isEnabled());
    }
}
