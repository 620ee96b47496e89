/*
 * Collects the applet's settings and fills them from its HTML parameters. The constructor goes
 * through the fields in turn and replaces each default with the parsed parameter through string,
 * bool, integer, color, strings and integers. Each helper returns the default passed in when the
 * parameter is absent or does not parse, so one bad parameter falls back instead of aborting
 * construction. Defaults that depend on where the applet was loaded from (host, site URLs, port
 * list) are computed from the code base and from earlier results, so their order matters.
 * Construction ends by handing the root of the room tree to the applet's worker thread.
 */
package pl.wp.czat.applet;

import java.awt.Color;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Settings of the applet. The values are static, as classes without an applet read them; every
 * default sits in a static initializer, because some are read before the constructor runs. The
 * constructor only overrides them with the applet's parameters, each named as its field. The
 * static initializers must not touch TextTags, IrcConnection or the list classes: those copy
 * values from here in their own static initializers.
 */
public final class ChatConfig {
    // Applet parameters, or constants that may be overridden by one.
    public static boolean debugFlag = false;
    public static boolean verboseFlag = false;
    public static boolean debugMode = false;
    /**
     * ChatPane swaps the rows of the user list and the count label when this is 2, putting the
     * list at row 1.
     */
    public static int loginMode = 2;
    public static String fullNick = null;
    public static boolean anonymousFlag = false;
    public static boolean seePictures = true;
    public static String magicValue = null;
    public static String hostName = "";
    public static int port = 6667;
    /**
     * The constructor's default for portsArray is the single port already parsed, so a port
     * parameter alone also changes this list; the {6667} here holds only until then.
     */
    public static int[] portsArray = { 6667 };
    public static int[] portOrder = { 0 };
    /**
     * No parameter is read for socketTimeout, reconnectDelay, textMaxLength or maxItems; ChatPane
     * passes textMaxLength to its RichTextField, and maxItems bounds the lines fetched for
     * printing.
     */
    public static int socketTimeout = 90000;
    public static String defaultChannel = "czat";
    public static String channelTopic = "Czat";
    public static String questionNick = "";
    public static String moderatorNick = "";
    public static String notLoggedInUrl = "";
    public static String hostUrl = "";
    public static String chatSiteUrl = "";
    public static String mainSiteUrl = "";
    public static String helpUrl = "pomoc.html";
    /**
     * Stays null unless the telechatUrl parameter parses as a URL; ChatPane adds its extra side
     * button only when this is set.
     */
    public static URL telechatUrl = null;
    public static String sponsorImageUrl = null;
    public static String specialImageName = null;
    public static String backgroundImage = null;
    public static String backgroundImageUrl = null;
    public static boolean mainBg = false;
    public static String zipGifName = "gify.zip";
    public static int zipGifSize = 0;
    public static String gifyPath = "gify/";
    public static String defaultGifPath = "gify/default.gif";
    public static String nickPicture = "";
    public static int nickPictureWidth = 0;
    public static int nickPictureHeight = 0;
    /**
     * 127 is 0x7F, so every bit from 1 to 64 is on; ChatPane reads 1 as options, 2 help, 4
     * emoticons, 8 formatting controls, 16 side-panel buttons, 32 maximize and 64 print. A value
     * of 119 (no 8), for example, drops the formatting row.
     */
    public static int funcFlags = 127;
    public static boolean noHelp = false;
    public static boolean noPics = false;
    public static boolean noSmileys = false;
    public static boolean alwaysGifText = false;
    public static boolean ignoreInvitation = false;
    public static boolean ignoreMOTD = false;
    public static boolean kickInfoFlag = true;
    /**
     * Read through integer with an int cast, so a parameter can only supply values in int range.
     */
    public static long czatInfoTimeMs = 30000;
    public static long reconnectDelay = 250;
    public static int textMaxLength = 300;
    public static int maxItems = 1000;
    // The switches of the four send filters, and their levels: a filter warns that many times, and
    // the last warning closes the room (level 0: each of its warnings in turn).
    public static boolean showGifTextFlag = true;
    /**
     * ChatPane.sendMessage pairs these switches with its checks as follows: showGifTextFlag gates
     * the repeat check, showPicsFlag the flood check, showSmileysFlag the keyword check and
     * showHelpFlag the dictionary check.
     */
    public static boolean showPicsFlag = true;
    public static boolean showSmileysFlag = true;
    public static boolean showHelpFlag = true;
    public static boolean showNickFlag = true;
    public static int floodLevel = 3;
    public static int profanityLevel = 3;
    public static int repeatLevel = 3;
    // Sizes of the windows.
    public static int channelWindowWidth = 640;
    public static int channelWindowHeight = 480;
    public static int popupWidth = 640;
    public static int popupHeight = 480;
    public static int privWindowWidth = 500;
    public static int privWindowHeight = 330;
    // Fonts and colours.
    public static String dialogFontName = "Dialog";
    public static String fontName = "Dialog";
    public static String serifFontName = "Arial";
    public static int defaultFontSize = 12;
    /**
     * ChatPane preselects this value in the size list it builds from TextTags.minFontSize to
     * maxFontSize.
     */
    public static int fontSize = 12;
    public static boolean isDarkBackground = false;
    public static Color textBgColor = new Color(238, 242, 248);
    public static Color textColor = Color.black;
    public static Color listBgColor = Color.white;
    public static Color listTextColor = Color.black;
    public static Color forcedBgColor = Color.white;
    public static Color forcedTextColor = Color.white;
    public static Color anonNickColor = Color.gray;
    public static Color moderatorNickColor = Color.red;
    public static Color priorityNickColor = Color.black;
    public static Color registeredNickColor = Color.blue;
    public static Color multilineModColor = Color.white;

    // State set at run time; the user options are bits 0x20..0x400 of the saved mask.
    public static String localAddress = "";
    public static String pendingNick = "";
    public static String[] channelList = new String[0];
    public static boolean highlightWordsChanged = false;
    public static boolean experimentalFlag = false;
    public static boolean noPrivFlag = false;
    /**
     * ChatPane.saveState packs autoOpenPrivWindows as 0x20, noInviteDialogs 0x40,
     * nickCaseSensitive 0x80, enableStartupFlag 0x100, ignoreTopicFlag 0x200 and hideNicksFlag
     * 0x400; with the defaults here, that part of the mask is 0x20|0x100|0x200|0x400 = 0x720.
     */
    public static boolean autoOpenPrivWindows = true;
    public static boolean noInviteDialogs = false;
    public static boolean nickCaseSensitive = false;
    public static boolean enableStartupFlag = true;
    public static boolean ignoreTopicFlag = true;
    public static boolean hideNicksFlag = true;

    // Tables.
    public static String[] fontFamilies =
        { "Times New Roman", "Arial", "Courier New", "Verdana", "Tahoma" };
    /**
     * Index 0 is unused; 4 is the default colour.
     */
    public static Color[] colorPalette =
        { null, Color.magenta, Color.pink, Color.gray, Color.black, Color.orange, Color.cyan,
          Color.yellow, Color.blue, Color.red, Color.green, Color.darkGray, Color.lightGray,
          new Color(128, 0, 0), new Color(0, 128, 0), new Color(0, 0, 128), new Color(128, 128, 0),
          new Color(128, 0, 128), new Color(0, 128, 128), new Color(255, 128, 0),
          new Color(128, 64, 0), new Color(255, 0, 128), new Color(0, 192, 255),
          new Color(128, 255, 0), new Color(170, 136, 34), new Color(64, 64, 192) };
    /**
     * ChatPane asks app.imageStore for button images by names like these, usually a plain one and
     * one ending in 2 for the two states, such as wyslij.gif and wyslij2.gif.
     */
    public static String[] gifFileNames = {
        "B.gif", "B2.gif", "I.gif", "I2.gif", "U.gif", "U2.gif", "anuluj.gif", "anuluj2.gif",
        "banip.gif", "banip2.gif", "bannick.gif", "bannick2.gif", "czarna.gif", "czerwona.gif",
        "dodaj.gif", "dodaj2.gif", "domyslnie.gif", "domyslnie2.gif", "drukuj.gif",
        "drukuj2.gif", "folder_closed.gif", "folder_open.gif", "galeria.gif", "galeria2.gif",
        "ignoruj.gif", "ignoruj2.gif", "kick.gif", "kick2.gif", "kolory.gif", "kolory2.gif",
        "lewo.gif", "lewo2.gif", "max_ex_off.gif", "max_ex_on.gif", "miniczat.gif",
        "miniczat2.gif", "moder.gif", "moder2.gif", "modoptions.gif", "modoptions2.gif",
        "nwstacja.gif", "obr.gif", "obr2.gif", "ok.gif", "ok2.gif", "opcje.gif", "opcje2.gif",
        "pomoc.gif", "pomoc2.gif", "prawo.gif", "prawo2.gif", "prywatnie.gif", "prywatnie2.gif",
        "przyjaciele.gif", "przyjaciele2.gif", "refresh.gif", "refresh2.gif", "streaming.gif",
        "streaming2.gif", "warn.gif", "warn2.gif", "wplogo.gif", "wyjdz.gif", "wyjdz2.gif",
        "wyslij.gif", "wyslij2.gif", "zapros.gif", "zapros2.gif" };
    /**
     * Data of the login token (IrcConnection.encodeAuthToken), 32 values each.
     */
    public static byte[] keyTableA = new byte[32];
    public static byte[] keyTableB = new byte[32];
    public static String[] botPatternsA = {};
    public static String[] botPatternsB = {};
    public static Hashtable knownUsers = new Hashtable();
    public static String[] profanityWords = {};
    /**
     * ChatPane starts each chat text with this, followed by waitingMessage while the session is
     * not yet connected.
     */
    public static String welcomeMessage = "Witamy na czacie. ";
    public static String waitingMessage = "Trwa \u0142\u0105czenie z serwerem...";
    public static String[] connectionProblemMessages = {
        "Nie uda\u0142o si\u0119 po\u0142\u0105czy\u0107 z serwerem", "%%HOST%%",
        "na \u017cadnym z port\u00f3w", "%%PORTY%%" };
    public static String[] loginErrorMessages = { "Logowanie nie powiod\u0142o si\u0119." };
    /**
     * Shown by ChatPane in a dialog when its chat text panel cannot be created, after which that
     * window shuts down.
     */
    public static String[] lowResourceMessages = { "Brak zasob\u00f3w na otwarcie okna." };
    // The filter warnings follow the nick; each array needs at least one entry.
    public static String[] calmDownWarning = { ", pisz wolniej." };
    public static String[] clutterWarnings = { ", pisz wolniej.", ", nie za\u015bmiecaj czatu." };
    public static String[] offensiveWordWarning = { ", nie u\u017cywaj wulgaryzm\u00f3w." };
    public static String[] profanityWarnings = { ", nie u\u017cywaj wulgaryzm\u00f3w." };
    public static String[] repeatWarning = { ", nie powtarzaj si\u0119." };
    public static String[] repeatWarnings = { ", nie powtarzaj si\u0119." };
    public static String[] maxPictureWarning = { ", za du\u017co obrazk\u00f3w." };

    /**
     * Unlike the static values, these belong to the instance; ChatPane reads hideSideFlag,
     * hideChannelsFlag, automaxEnabled and fontSizeSetFlag through app.settings.
     */
    public boolean chatEnabledFlag = false;
    public String nick = null;
    public String password = null;
    public boolean autoLogin = false;
    public String channelPassword = null;
    public boolean hideSideFlag = false;
    public boolean hideChannelsFlag = false;
    public boolean automaxEnabled = false;
    public boolean fontSizeSetFlag = false;

    /**
     * Source of every parameter and of the code base behind the host and URL defaults.
     */
    private final ChatApplet applet;

    public ChatConfig(ChatApplet applet) {
        this.applet = applet;
        // The code base supplies the defaults for hostName (its host), hostUrl and mainSiteUrl
        // (the whole URL), and chatSiteUrl (protocol and authority only, with no path).
        URL codeBase = applet.getCodeBase();
        debugFlag = bool("debugFlag", debugFlag);
        verboseFlag = bool("verboseFlag", verboseFlag);
        debugMode = bool("debugMode", debugMode);
        loginMode = integer("loginMode", loginMode);
        fullNick = string("fullNick", fullNick);
        anonymousFlag = bool("anonymousFlag", anonymousFlag);
        seePictures = bool("seePictures", seePictures);
        magicValue = string("magicValue", magicValue);
        hostName = string("hostName", codeBase.getHost());
        port = integer("port", port);
        // Must stay after the port line: the default list is the single port just parsed, and a
        // list with any non-number falls back to it whole.
        portsArray = integers("portsArray", new int[] { port });
        portOrder = integers("portOrder", portOrder);
        defaultChannel = string("defaultChannel", defaultChannel);
        channelTopic = string("channelTopic", channelTopic);
        questionNick = string("questionNick", questionNick);
        moderatorNick = string("moderatorNick", moderatorNick);
        notLoggedInUrl = string("notLoggedInUrl", notLoggedInUrl);
        hostUrl = string("hostUrl", codeBase.toString());
        chatSiteUrl = string("chatSiteUrl", codeBase.getProtocol() + "://" + codeBase.getAuthority());
        mainSiteUrl = string("mainSiteUrl", codeBase.toString());
        helpUrl = string("helpUrl", helpUrl);
        // An absent parameter gives new URL(null), which throws just as a malformed one does, so
        // both leave telechatUrl null.
        try {
            telechatUrl = new URL(string("telechatUrl", null));
        }
        catch (Exception exception) {
            telechatUrl = null;
        }
        sponsorImageUrl = string("sponsorImageUrl", sponsorImageUrl);
        specialImageName = string("specialImageName", specialImageName);
        backgroundImage = string("backgroundImage", backgroundImage);
        backgroundImageUrl = string("backgroundImageUrl", backgroundImageUrl);
        mainBg = bool("mainBg", mainBg);
        zipGifName = string("zipGifName", zipGifName);
        nickPicture = string("nickPicture", nickPicture);
        nickPictureWidth = integer("nickPictureWidth", nickPictureWidth);
        nickPictureHeight = integer("nickPictureHeight", nickPictureHeight);
        funcFlags = integer("funcFlags", funcFlags);
        noHelp = bool("noHelp", noHelp);
        noPics = bool("noPics", noPics);
        noSmileys = bool("noSmileys", noSmileys);
        alwaysGifText = bool("alwaysGifText", alwaysGifText);
        ignoreInvitation = bool("ignoreInvitation", ignoreInvitation);
        ignoreMOTD = bool("ignoreMOTD", ignoreMOTD);
        kickInfoFlag = bool("kickInfoFlag", kickInfoFlag);
        // Narrowed to int for the helper and widened back; the 30000 default survives the round
        // trip.
        czatInfoTimeMs = integer("czatInfoTimeMs", (int) czatInfoTimeMs);
        showGifTextFlag = bool("showGifTextFlag", showGifTextFlag);
        showPicsFlag = bool("showPicsFlag", showPicsFlag);
        showSmileysFlag = bool("showSmileysFlag", showSmileysFlag);
        showHelpFlag = bool("showHelpFlag", showHelpFlag);
        floodLevel = integer("floodLevel", floodLevel);
        profanityLevel = integer("profanityLevel", profanityLevel);
        repeatLevel = integer("repeatLevel", repeatLevel);
        // The three word lists are comma separated; without a parameter they stay empty arrays,
        // never null.
        profanityWords = strings("profanityWords", profanityWords);
        botPatternsA = strings("botPatternsA", botPatternsA);
        botPatternsB = strings("botPatternsB", botPatternsB);
        channelWindowWidth = integer("channelWindowWidth", channelWindowWidth);
        channelWindowHeight = integer("channelWindowHeight", channelWindowHeight);
        popupWidth = integer("popupWidth", popupWidth);
        popupHeight = integer("popupHeight", popupHeight);
        privWindowWidth = integer("privWindowWidth", privWindowWidth);
        privWindowHeight = integer("privWindowHeight", privWindowHeight);
        dialogFontName = string("dialogFontName", dialogFontName);
        fontName = string("fontName", fontName);
        serifFontName = string("serifFontName", serifFontName);
        defaultFontSize = integer("defaultFontSize", defaultFontSize);
        fontSize = integer("fontSize", fontSize);
        isDarkBackground = bool("isDarkBackground", isDarkBackground);
        textBgColor = color("textBgColor", textBgColor);
        textColor = color("textColor", textColor);
        listBgColor = color("listBgColor", listBgColor);
        listTextColor = color("listTextColor", listTextColor);
        forcedBgColor = color("forcedBgColor", forcedBgColor);
        forcedTextColor = color("forcedTextColor", forcedTextColor);
        anonNickColor = color("anonNickColor", anonNickColor);
        moderatorNickColor = color("moderatorNickColor", moderatorNickColor);
        priorityNickColor = color("priorityNickColor", priorityNickColor);
        registeredNickColor = color("registeredNickColor", registeredNickColor);
        multilineModColor = color("multilineModColor", multilineModColor);
        // nick and password default to null, so code reading them must handle an absent parameter.
        nick = string("nick", nick);
        password = string("password", password);
        autoLogin = bool("autoLogin", autoLogin);
        channelPassword = string("channelPassword", channelPassword);
        hideSideFlag = bool("hideSideFlag", hideSideFlag);
        hideChannelsFlag = bool("hideChannelsFlag", hideChannelsFlag);
        automaxEnabled = bool("automaxEnabled", automaxEnabled);
        fontSizeSetFlag = bool("fontSizeSetFlag", fontSizeSetFlag);
        // The root of the room tree, named as the parameters of loadCategoryTree. Missing ones
        // leave it empty but loaded.
        applet.workerThread.loadCategoryTree(0, string("categories", null), string("users", null));
    }

    /**
     * A user photo is rejected when a side is below 1 or above 150.
     */
    public static boolean isInvalidPictureSize(int width, int height) {
        // Sides are checked separately: 150x150 passes, while 151x10 or 0x50 is rejected.
        return width < 1 || height < 1 || width > 150 || height > 150;
    }

    private String string(String name, String value) {
        String param = applet.getParameter(name);
        // Only null from getParameter falls back; an empty string is returned as is.
        return param == null ? value : param;
    }

    private boolean bool(String name, boolean value) {
        String param = applet.getParameter(name);
        // A present parameter is true only for "1" or any case of "true"; "yes" or "0" gives false
        // even where the default is true.
        return param == null ? value : param.equals("1") || param.equalsIgnoreCase("true");
    }

    private int integer(String name, int value) {
        try {
            // A missing parameter makes trim throw NullPointerException, and text such as "12px"
            // makes parseInt throw; both are caught and give the default, while " 42 " parses to
            // 42.
            return Integer.parseInt(applet.getParameter(name).trim());
        }
        catch (Exception exception) {
            return value;
        }
    }

    /**
     * Colours are given as "#rrggbb".
     */
    private Color color(String name, Color value) {
        try {
            // Color.decode goes through Integer.decode, so "0xFF0000" and plain decimal also
            // parse; a missing or malformed value returns the default.
            return Color.decode(applet.getParameter(name).trim());
        }
        catch (Exception exception) {
            return value;
        }
    }

    /**
     * Lists are separated by commas.
     */
    private String[] strings(String name, String[] value) {
        String param = applet.getParameter(name);
        if (param == null)
            return value;
        // StringTokenizer skips empty fields, so "a,,b" gives two items and "," an empty array
        // rather than the default; a blank field such as " " still yields an empty string after
        // trim.
        StringTokenizer tokens = new StringTokenizer(param, ",");
        String[] result = new String[tokens.countTokens()];
        for (int i = 0; i < result.length; i++)
            result[i] = tokens.nextToken().trim();
        return result;
    }

    private int[] integers(String name, int[] value) {
        try {
            // A missing parameter gives null here, so items.length throws and the catch returns
            // the default; likewise one unparseable item, as in "6667,x", discards the whole list.
            // Items are already trimmed, so "6667, 7000" gives {6667, 7000}.
            String[] items = strings(name, null);
            int[] result = new int[items.length];
            for (int i = 0; i < result.length; i++)
                result[i] = Integer.parseInt(items[i]);
            return result;
        }
        catch (Exception exception) {
            return value;
        }
    }
}
