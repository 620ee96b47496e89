package pl.wp.czat.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.TextField;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * J17: the settings the server keeps for a nick come back at login (USTUS, USTPR, USTIG notices),
 * and leaving by the main view's exit image saves them again, with the user's changes.
 */
public class SavedSettingsTest {
    private AppletSession session;

    @After
    public void close() throws Exception {
        if (session != null)
            session.close();
    }

    private static void add(Object window, String field, String name) throws Exception {
        ((TextField) AppletSession.get(window, field)).setText(name);
        AppletSession.click((Component) AppletSession.get(window, "addButton"));
    }

    @Test
    public void settingsComeBackAtLoginAndAreSavedOnExit() throws Exception {
        session = new AppletSession("czat2.html");
        final String me = TextCodec.encodeText("Ala");
        AppletSession.Peer earlier = new AppletSession.Peer(session, me);
        earlier.send("SQUERY WPServ :USTUS Ala\u0001" + (2 | 16) + "\u0001<b>\u0002");   // Barman, obrazki
        earlier.send("SQUERY WPServ :USTPR Ala\u0001Ola\u0002");
        HashSet<String> ignored = new HashSet<String>(Arrays.asList("Ela", "Zuza"));
        StringBuilder list = new StringBuilder("Ela");
        for (int i = 10; i < 70; i++) {                     // over 400 characters: sent in pieces both ways
            ignored.add("Nick" + i);
            list.append("\u0001Nick").append(i);
        }
        earlier.send("SQUERY WPServ :USTIG Ala\u0001" + list + "\u0003");
        earlier.send("QUIT");
        earlier.expect("ERROR");
        session.loginAndWait("Ala");
        final WindowManager manager = session.applet.windowManager;
        AppletSession.waitFor("the saved lists", () -> manager.ignoredNicks.size() == 61 && manager.nickLevels.containsKey("Ola"));
        assertTrue(session.applet.showBarman && session.applet.showEmoticons);
        assertFalse(session.applet.showGatekeeper || session.applet.showScarecrow || ChatConfig.autoOpenPrivWindows);

        final ChatPane chat = session.applet.chatView.chat;
        AppletSession.click(AppletSession.control(chat, "friendsButton"));
        AppletSession.waitFor("the friends window", () -> AppletSession.showing(FriendsWindow.class) != null);
        add(AppletSession.showing(FriendsWindow.class), "inputField", "Iza");
        AppletSession.click(AppletSession.control(chat, "ignoreButton"));
        AppletSession.waitFor("the ignore window", () -> AppletSession.showing(IgnoreListWindow.class) != null);
        add(AppletSession.showing(IgnoreListWindow.class), "nameField", "Zuza");
        AppletSession.waitFor("both added", () -> manager.nickLevels.containsKey("Iza") && manager.ignoredNicks.containsKey("Zuza"));
        AppletSession.click(AppletSession.control(chat, "exitButton"));
        AppletSession.waitFor("the applet gone", () -> !((Map<?, ?>) AppletSession.get(session.server, "clients")).containsKey(me));

        AppletSession.Peer next = new AppletSession.Peer(session, me);   // the next login of that nick
        assertTrue(next.expect("?USTUS?").contains("?USTUS?" + (2 | 16) + "&%3Cb%3E"));
        assertEquals(new HashSet<String>(Arrays.asList("Ola", "Iza")), values(next.expect("?USTPR?")));
        String chunks = "", line;
        do {
            line = next.expect("?USTIG?");
            chunks += line.substring(line.lastIndexOf('?') + 1);
        } while (line.endsWith("$"));
        assertEquals(ignored, values(chunks.replace("$", "")));
    }

    private static HashSet<String> values(String notice) {
        return new HashSet<String>(Arrays.asList(notice.substring(notice.lastIndexOf('?') + 1).split("&")));
    }
}
