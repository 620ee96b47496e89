package pl.wp.czat.applet;

import static org.junit.Assert.assertEquals;

import java.awt.Choice;

import org.junit.After;
import org.junit.Test;

/**
 * TextTags.applyTextStyle under a room style policy, set as WPServ sets it: a STYLEPOLICY notice
 * (fonts, sizes "lo|hi", flags from uUbBiIso, colour 1..25) to WindowInfo.applyOptions.
 */
public class TextTagsPolicyTest {
    private static final String TEXT = "<u>a</u><b>b</b><i>c</i><color=\"kolor3\">d<color=\"kolor8\">e"
            + "<size=\"15\">f<size=\"11\">g<font=\"Arial\">h<font=\"Courier New\">i";
    private AppletSession session;

    @After
    public void close() throws Exception {
        if (session != null)
            session.close();
    }

    @Test
    public void policyForcesDisablesAndLimitsStyles() throws Exception {
        session = new AppletSession("czat2.html");
        session.loginAndWait("Ala");
        final WindowInfo room = session.applet.chatView;
        String me = TextCodec.encodeText("Ala");
        // fonts starting "Cour", sizes 10..14, bold forced, underline off, colour 8
        session.serverSends(me, ":wpserv!w@irc.stub NOTICE " + me + " :#kawiarnia?STYLEPOLICY?Cour&10%7C14&Bu&8");
        final Choice sizes = (Choice) AppletSession.get(room.chat, "sizeChoice");
        AppletSession.waitFor("the policy", () -> sizes.getItemCount() == 5);   // 10..14, set last
        assertEquals("<font=\"Times New Roman\"><size=\"12\"><color=\"kolor8\"><b>a</u><b>b<i>c</i>d<color=\"kolor8\">e"
                + "f<size=\"11\">gh<font=\"Courier New\">i", TextTags.applyTextStyle(room, TEXT, true));
        assertEquals("a</u><b>b<i>c</i>d<color=\"kolor8\">ef<size=\"11\">gh<font=\"Courier New\">i",
                TextTags.applyTextStyle(room, TEXT, false));

        session.serverSends(me, ":wpserv!w@irc.stub NOTICE " + me + " :#kawiarnia?STYLEPOLICY?");   // fewer than 4 values: reset
        AppletSession.waitFor("the reset", () -> sizes.getItemCount() == 7);
        assertEquals(TEXT, TextTags.applyTextStyle(room, TEXT, false));
    }
}
