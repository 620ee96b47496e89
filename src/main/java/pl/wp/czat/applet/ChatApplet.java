/*
 * Runs the chat as an applet. init reads settings through ChatConfig, loads the built-in images,
 * starts a RequestWaiter and a CategoryTreeThread, lays out a login panel in login mode 2, and
 * then starts a thread on run. run builds the window manager, the main chat window and the
 * IrcConnection. It connects at once in mode 1, or on a stored auto-login in mode 2, and then
 * polls each registered ChatCanvas until destroy clears settings.chatEnabledFlag. startConnection
 * and showConnectPanel swap the login panel and the chat panel, so they need the panels that init
 * or run create.
 */
package pl.wp.czat.applet;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

public class ChatApplet
    extends Applet
    implements Runnable, ChatMarker {
    /**
     * Built from the applet context, started in init and stopped in destroy.
     */
    private RequestWaiter connector = null;
    private URL baseUrl = null;
    public Image logoImage = null;
    public boolean imagesReady = false;
    public boolean backgroundChanged = false;
    public boolean mainBackgroundLoaded = false;
    public static String[] imageOrder = null;
    public Image mainBackground = null;
    public int mainBackgroundWidth;
    public int mainBackgroundHeight;
    public ChatConfig settings;
    public Font chatFont = null;
    public ChatTarget chatSession;
    public WindowManager windowManager;
    WindowInfo chatView;
    public CategoryTreeThread workerThread;
    Hashtable attributes = new Hashtable();
    /**
     * Null until init creates it, so cacheImage and getCachedImage need init to have reached that
     * point; both synchronize on imageLock.
     */
    private Hashtable imageCache;
    public ImageCache imageStore = new ImageCache();
    private final Object imageLock = new Object();
    public String nickPicture = null;
    public int nickPictureWidth;
    public int nickPictureHeight;
    public boolean showGatekeeper = true;
    public boolean showBarman = true;
    public boolean showScarecrow = true;
    public boolean showPictures = true;
    public boolean showEmoticons = true;
    public String savedStyleTags = "";
    ColorPickerDialog colorDialog;
    IgnoreListWindow ignoreListWindow;
    FriendsWindow friendsWindow;
    CompactFriendsWindow compactFriendsWindow;
    OptionsDialog optionsDialog;
    MediaTracker mediaTracker = new MediaTracker(this);
    /**
     * Set by run when ChatConfig.pendingNick is empty; startConnection then derives pendingNick
     * and channelList from the nick the session reports.
     */
    private boolean nickFromPseudo = false;
    public ImageLoader imageLoader;
    /**
     * Lets showLoginError open its dialog only once, until clearLoginError resets it.
     */
    private boolean loginErrorShown = false;
    /**
     * Each ChatCanvas is both key and value, so registering one twice keeps a single entry; run's
     * loop walks the keys.
     */
    private Hashtable listeners = new Hashtable();
    /**
     * Created by init in login mode 2 or by run in mode 1, and handed to the main WindowInfo in
     * run.
     */
    private Panel contentPanel = null;
    /**
     * Created only in login mode 2, so every method that reads it needs that mode.
     */
    private LoginPanel connectPanel = null;

    public final boolean hasBaseUrl() {
        return baseUrl == null ? false : true;
    }

    public final URL getBaseUrl() {
        return baseUrl;
    }

    /**
     * Hides the chat panel behind the login panel and passes needPassword on to the panel's
     * password mode; both panels exist only after init in mode 2.
     */
    public final void showConnectPanel(boolean needPassword) {
        contentPanel.setVisible(false);
        connectPanel.setVisible(true);
        connectPanel.setPasswordMode(needPassword);
    }

    /**
     * The main pane is closed only once run has created chatView; before that, the call does
     * nothing.
     */
    public final void refreshChat() {
        if (chatView != null)
            chatView.chat.close();
    }

    /**
     * Unlike refreshChat, this has no null check, so chatView must already exist.
     */
    public final void forceRefreshChat() {
        chatView.chat.close();
    }

    /**
     * Returns false here. init uses the value to decide whether the login panel shows its password
     * field, and run passes it to the main WindowInfo; subclasses can override it.
     */
    public boolean shouldAutoLogin() {
        return false;
    }

    /**
     * Writes to standard error only while ChatConfig.debugFlag is set.
     */
    public final static void debugLog(String message) {
        if (ChatConfig.debugFlag)
            System.err.println(message);
    }

    /**
     * Renders the stack trace into memory and hands it to debugLog, so nothing is written unless
     * debugFlag is set.
     */
    public final static void logException(Throwable ex) {
        ByteArrayOutputStream logWriter = new ByteArrayOutputStream();
        PrintWriter exceptionWriter = new PrintWriter(logWriter, true);

        ex.printStackTrace(exceptionWriter);
        exceptionWriter.flush();

        debugLog(logWriter.toString());
    }

    /**
     * Needs both debugFlag and verboseFlag, and writes to standard output, not standard error.
     */
    public final static void verboseLog(String message) {
        if (ChatConfig.debugFlag && ChatConfig.verboseFlag)
            System.out.println(message);
    }

    /**
     * A second image under the same name replaces the first.
     */
    public final void cacheImage(String imageName, Image image) {
        synchronized (imageLock) {
            imageCache.put(imageName, image);
        }
    }

    public final Image getCachedImage(String imageName) {
        synchronized (imageLock) {
            return (Image) imageCache.get(imageName);
        }
    }

    /**
     * Everything run reads (settings, the panels and the images) is set up here before the chat
     * thread is started at the end.
     */
    public void init() {
        verboseLog("Metoda Chat.init()");
        System.gc();
        connector = new RequestWaiter(getAppletContext());
        connector.start();
        // This local tracker hides the mediaTracker field and is used only to wait for the default
        // image.
        MediaTracker mediaTracker = new MediaTracker(this);
        workerThread = new CategoryTreeThread(this);
        settings = new ChatConfig(this);
        // run's loop continues while this stays true; destroy clears it.
        settings.chatEnabledFlag = true;
        // A missing or empty nick falls back to a fixed placeholder.
        if (ChatConfig.fullNick == null ||
            ChatConfig.fullNick.length() == 0)
            ChatConfig.fullNick = "anonimX";
        // Login mode 2 always turns anonymous mode off.
        if (ChatConfig.loginMode == 2) 
            ChatConfig.anonymousFlag = false;
        // loadImages blocks until the tracked images finish loading, and it finishes before the
        // worker thread starts.
        loadImages();
        workerThread.start();
        if (ChatConfig.dialogFontName.length() > 0)
            chatFont = new Font(ChatConfig.dialogFontName, Font.PLAIN,
                                ChatConfig.defaultFontSize);
        verboseLog("Debug on");
        setBackground(ChatConfig.textBgColor);
        // Created only after loadImages, which fills imageStore rather than this table.
        imageCache = new Hashtable();
        // A copy bundled on the class path is preferred, and the code base URL is the fallback.
        Image defaultImage = loadResourceImage("default.gif");
        if (defaultImage == null)
            defaultImage = getImage(getCodeBase(), ChatConfig.defaultGifPath);
        mediaTracker.addImage(defaultImage, 0);
        // Blocks until the default image is loaded. A failed or interrupted wait is ignored, and
        // the image is cached anyway.
        try { 
            mediaTracker.waitForAll();
        }
        catch (Exception exception) {
            ;
        }
        imageCache.put("default.gif", defaultImage);
        verboseLog("start");
        setLocale(new Locale("pl", "PL"));
        if (chatFont != null)
            setFont(chatFont);
        validate();
        // In mode 2, a chat panel sized to the applet is added first, then a 200 by 100 login
        // panel, filled with any stored nick and password, goes in the centre of a BorderLayout.
        if (ChatConfig.loginMode == 2) {
            contentPanel = new OnceLayoutPanel();
            contentPanel.setVisible(true);
            Dimension appletSize = getSize();
            contentPanel.setSize(appletSize.width, appletSize.height);
            add(contentPanel);
            connectPanel = new LoginPanel(this);
            connectPanel.setVisible(true);
            connectPanel.setSize(200, 100);
            connectPanel.buildLayout();
            if (shouldAutoLogin())
                connectPanel.setPasswordVisible(true);
            if (settings.nick != null)
                connectPanel.setNick(settings.nick);
            if (settings.password != null)
                connectPanel.setPassword(settings.password);
            setLayout(new BorderLayout());
            add(connectPanel, "Center");
        }
        validate();
        // The chat thread gets the name ChatMain only while debugging is on.
        if (ChatConfig.debugFlag) 
            new Thread(this, "ChatMain").start();
        else
            new Thread(this).start();
    }

    /**
     * Calls a JavaScript function of the page window through netscape.javascript.JSObject, looked
     * up by name so the class is not needed at compile time. A null args becomes an empty argument
     * list. Any failure, including a missing class, is logged and gives null.
     */
    public final Object invokeJavaScript(String method, String[] args) {
        try {
            Class clzObject = Class.forName("netscape.javascript.JSObject");
            Method getWindowTempMethod =
                clzObject.getMethod("getWindow", Applet.class);
            Method callMethodTempMethod =
                clzObject.getMethod("call", String.class, Object[].class);
            Object windowTempObject =
                getWindowTempMethod.invoke(null, this);
            return (args == null) ? callMethodTempMethod.invoke(windowTempObject,
                method, new String[0]) :
                callMethodTempMethod.invoke(windowTempObject, method,
                                            args);
        }
        catch (Throwable th) {
            debugLog("Wykonanie metody " + method + " nieudane");
        }
        return null;
    }

    /**
     * Reads the member memberName[1] of the window member memberName[0]; for {"a", "b"} it returns
     * window.a.b. It needs at least two names, and any failure is logged and gives null.
     */
    public final Object getJsMember(String[] memberName) {
        try {
            Class clzObject = Class.forName("netscape.javascript.JSObject");
            Method getWindowTempMethod =
                clzObject.getMethod("getWindow", Applet.class);
            Method getMemberTempMethod =
                clzObject.getMethod("getMember", String.class);
            Object windowTemp = getWindowTempMethod.invoke(null, this);
            Object[] objectsTempArr = new Object[2];
            objectsTempArr[0] =
                    getMemberTempMethod.invoke(windowTemp, memberName[0]);
            for (int a1 = 1; a1 < 2; a1++)
                objectsTempArr[1] =
                        getMemberTempMethod.invoke(objectsTempArr[0],
                                                   memberName[a1]);
            return objectsTempArr[1];
        }
        catch (Throwable th) {
            debugLog("EJS2-ERROR: " + th.getMessage());
        }
        return null;
    }

    /**
     * Checks through AccessController whether the current code may read every file, or write every
     * file when needWriteAccess is set. A denial arrives as an InvocationTargetException wrapping
     * the check's exception and gives false, as any other failure does. true means the check
     * passed.
     */
    public static boolean requestFilePermission(boolean needWriteAccess) {
        try {
            Class clzFilePermission = Class.forName("java.io.FilePermission");
            Constructor constr =
                clzFilePermission.getConstructor(new Class[] {
                                                 String.class, String.class });
            Object permission =
                    constr.newInstance(new String[] {
                        "<<ALL FILES>>",
                        (needWriteAccess) ? "write" : "read" });
            Class clzPermission = Class.forName("java.security.Permission");
            Class clzAccessController =
                    Class.forName("java.security.AccessController");
            Method checkPermission =
                clzAccessController.getMethod("checkPermission",
                                              new Class[] { clzPermission });
            checkPermission.invoke(null, new Object[] { permission });
            return true;
        }
        catch (InvocationTargetException invocationexception) {
            debugLog("Nie dosta\u0142em uprawnie\u0144: " +
                     invocationexception.getMessage());
        }
        catch (Throwable th) {
            debugLog("Nie dosta\u0142em uprawnie\u0144: " + th.getMessage());
        }
        return false;
    }


    /**
     * Acts only on a nick of at least two characters. It shows the chat panel, hides the login
     * panel, copies the nick and password into the IrcConnection and asks it to connect. It reads
     * connectPanel, so only login mode 2 can use it.
     */
    public final void startConnection() {
        if (connectPanel.getNick() != null && connectPanel.getNick().length() >
            1) {
            contentPanel.setVisible(true);
            connectPanel.setVisible(false);
            // The cast relies on chatSession being the IrcConnection that run creates.
            IrcConnection session = (IrcConnection) chatSession;
            ChatConfig.fullNick = connectPanel.getNick();
            session.setNickName(connectPanel.getNick());
            session.setPassword(connectPanel.getPassword());
            session.requestConnect();
            if(chatView != null)
            	chatView.chat.refreshNick();
            if (windowManager.activeWindow != null)
                windowManager.activeWindow.chat.showText("Trwa \u0142\u0105czenie z serwerem...");
            String strTempNick;
            // When run found no pending nick, the session's nick becomes pendingNick with a
            // leading '~' dropped, and its upper-cased words, reversed by splitTokens, become
            // channelList. For example, "~ab cd" gives pendingNick "ab cd" and channelList {"CD",
            // "AB"}.
            if (nickFromPseudo && (strTempNick = chatSession.getNick()) != null &&
                strTempNick.length() > 1) {
                if (strTempNick.charAt(0) == 126)
                    strTempNick = strTempNick.substring(1);
                ChatConfig.pendingNick = strTempNick;
                ChatConfig.channelList =
                        PolishTextUtils.splitTokens(strTempNick.toUpperCase(),
                                                    " ");
            }
        }
        // Focusing the input line throws NullPointerException while chatView or its pane is
        // missing; that case just returns.
        try {
            ChatPane chatWindow = chatView.chat;
            chatWindow.input.requestFocus();
        }
        catch (NullPointerException nullpointerexception) {
            return;
        }
    }


    /**
     * Gives the chat input focus each time the applet starts; before run has built chatView, the
     * NullPointerException is caught and ignored.
     */
    public void start() {
        try {
            ChatPane chatWindow = chatView.chat;
            chatWindow.input.requestFocus();
        }
        catch (NullPointerException nullpointerexception) {
            return;
        }
    }

    /**
     * When the applet is stopped, asks the session to disconnect; before run creates the session,
     * nothing is sent.
     */
    public void stop() {
        verboseLog("Metoda Chat.stop()");
        if (chatSession != null) 
            chatSession.send(new DisconnectRequest());
    }

    public void run() {
        verboseLog("Metoda Chat.run()");
        // Only anonymous users take their picture setting from the configuration.
        if (ChatConfig.anonymousFlag)
            showPictures = ChatConfig.seePictures;
        if (ChatConfig.nickPicture.length() > 0) {
            nickPicture = ChatConfig.nickPicture;
            nickPictureWidth = ChatConfig.nickPictureWidth;
            nickPictureHeight = ChatConfig.nickPictureHeight;
        }
        windowManager = new WindowManager(this);
        // Created only for what its constructor does; no reference is kept.
        new GifZipLoader(this, ChatConfig.zipGifName, false);
        imageLoader = new ImageLoader(this);
        // In mode 1 the chat panel is made here, hidden for now; in mode 2 init has already made
        // it.
        if (ChatConfig.loginMode == 1) {
            contentPanel = new OnceLayoutPanel();
            contentPanel.setVisible(false);
            Dimension appSize = getSize();
            contentPanel.setSize(appSize.width, appSize.height);
        }
        // Registers the main channel window on the chat panel, with no separate frame, and keeps
        // it as chatView.
        windowManager.register(chatView =
                                     new WindowInfo(ChatConfig.defaultChannel,
                                           ChatConfig.channelTopic, contentPanel,
                                           this, shouldAutoLogin()),
                                     (Frame) null);
        chatView.chat.detached = true;
        if (ChatConfig.loginMode == 1) 
            add(contentPanel);
        // The session is created after chatView, and mode 1 connects straight away without a login
        // panel.
        chatSession = new IrcConnection(this);
        if (ChatConfig.loginMode == 1)
            ((IrcConnection) chatSession).requestConnect();
        // A stored auto-login in mode 2 connects now through startConnection, which reads the nick
        // and password that init put into the login panel.
        if (ChatConfig.loginMode == 2 && settings.autoLogin && settings.nick != null &&
            settings.password != null)
            startConnection();
        windowManager.refreshAll();
        ((IrcConnection) chatSession).announceJoin = true;
        if (ChatConfig.loginMode == 2) {
            ((IrcConnection) chatSession).setNickName(ChatConfig.fullNick);
            chatView.chat.refreshNick();
            // Hidden behind the login panel, unless a login already took that panel away.
            contentPanel.setVisible(!connectPanel.isVisible());
        } 
        else {
            contentPanel.setVisible(true);
            // Added after the host laid the applet out: laid out again, so the wait text shows.
            validate();
        }
        // An empty pendingNick marks that the nick must later come from the session, as
        // startConnection does.
        if (ChatConfig.pendingNick.length() == 0)
            nickFromPseudo = true;
        // Mode 1 has already connected, so the session's nick is used now, in the same way
        // startConnection uses it; this step needs the session to report a non-empty nick.
        if (ChatConfig.loginMode == 1 &&
            ChatConfig.pendingNick.length() == 0) {
            verboseLog("Pseudo = " + chatSession.getNick());
            String strTempNick = chatSession.getNick();
            if (strTempNick.charAt(0) == 126)
                strTempNick = strTempNick.substring(1);
            ChatConfig.pendingNick = strTempNick;
            ChatConfig.channelList =
                    PolishTextUtils.splitTokens(strTempNick.toUpperCase(),
                                                " ");
        }
        // Each pass sleeps reconnectDelay milliseconds and then, unless enableStartupFlag is set,
        // asks every registered canvas to refresh if due. An interrupt is logged and the loop goes
        // on. After destroy clears the flag, the loop ends only once the current sleep is over.
        while (settings.chatEnabledFlag) {
            try {
                Thread.sleep(ChatConfig.reconnectDelay);
                if (!ChatConfig.enableStartupFlag) {
                	Enumeration chatEnum;
                    for (chatEnum = listeners.keys();
                         chatEnum.hasMoreElements();
                         ((ChatCanvas) chatEnum.nextElement()).refreshIfDue());
                }
                continue;
            }
            catch (InterruptedException interruptedexception) {
                verboseLog("Wyst\u0105pi\u0142 wyj\u0105tek w Chat.run()");
            }
        }
    }

    public String getAppletInfo() {
        return "Chat\n\nAplet kawiarenki/chat'a napisany przez Przyk\u0142adow\u0105 Firm\u0119 S.A.\nhttp://www.chat.example\nautorzy:\n\tJan Nowak\n\tAdam Kowalski\n\tKrzysztof Lis\n\tPawe\u0142 Zieli\u0144ski\n";
    }

    public String[][] getParameterInfo() {
        String paramInfo[][] = { { "parametry", "String",
                                 "aby uzyska\u0107 list\u0119 parametr\u00f3w nale\u017cy skontaktowa\u0107 si\u0119 z autorem apletu" } };
        return paramInfo;
    }

    /**
     * Queues every configured GIF, the sponsor image and, when telechatUrl is set, two more images
     * on one tracker with IDs counted from 0. It then blocks until they finish and ignores any
     * failure of the wait.
     */
    private void loadImages() {
        MediaTracker mediaTracker;
        int t = 0;
        mediaTracker = new MediaTracker(this);
        for (int i1 = 0; i1 < ChatConfig.gifFileNames.length; i1++)
            loadImage(ChatConfig.gifFileNames[i1],
                      ChatConfig.gifyPath + ChatConfig.gifFileNames[i1],
                      mediaTracker, t++);

        if (ChatConfig.sponsorImageUrl != null &&
            ChatConfig.sponsorImageUrl.length() > 0)
            loadImage(ChatConfig.sponsorImageUrl,
                      ChatConfig.gifyPath + ChatConfig.sponsorImageUrl,
                      mediaTracker, t);

        if (ChatConfig.telechatUrl != null) {
            loadImage("sprobuj.gif",
                      ChatConfig.gifyPath + "sprobuj.gif",
                      mediaTracker, t++);
            loadImage("sprobuj2.gif",
                      ChatConfig.gifyPath + "sprobuj2.gif",
                      mediaTracker, t++);
        }

        try {
            mediaTracker.waitForAll();
        }
        catch (Exception exception) {
            ;
        }

    }

    /**
     * getImage only starts loading, so it is the tracker wait in loadImages that completes the
     * image before it is used.
     */
    private void loadImage(String imageName,
                           String imageUrl,
                           MediaTracker mediaTracker,
                           int t) {
        Image image = null;
        // A bundled class-path copy wins; otherwise the image comes from imageUrl relative to the
        // code base.
        if ((image = loadResourceImage(imageName)) == null)
            image = getImage(getCodeBase(), imageUrl);
        imageStore.put(imageName, image);
        mediaTracker.addImage(image, t);
    }

    /**
     * Reads a resource through the thread's context class loader into memory and builds an image
     * from the bytes. A missing resource or a read error gives null after a debug line, so callers
     * fall back to the code base.
     */
    private static Image loadResourceImage(String resourceName) {
        try {
            Image image = null;
            InputStream is =
                Thread.currentThread().getContextClassLoader().getResourceAsStream(resourceName);
            if (is == null) {
                debugLog("Image " + resourceName + " not found.");
                return null;
            }

            // Read to its end: available() and one read may give less than the whole resource.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                for (int n; (n = is.read(buffer)) != -1; )
                    bytes.write(buffer, 0, n);
            }
            finally {
                is.close();
            }
            image = Toolkit.getDefaultToolkit().createImage(bytes.toByteArray());
            return image;
        }
        catch (IOException e) {
            debugLog("Unable to read image " + resourceName + ".");
        }
        return null;
    }

    /**
     * Stops run's loop, flushes the images in both tables and stops the request thread.
     */
    public void destroy() {
        verboseLog("Metoda Chat.destroy()");
        settings.chatEnabledFlag = false;
        Enumeration enumeration = imageCache.elements();
        while (enumeration.hasMoreElements())
            ((Image) enumeration.nextElement()).flush();
        imageStore.flushAll();
        connector.stopThread();
        System.runFinalization();
        System.gc();
    }

    /**
     * Adds a canvas to those that run's loop asks to refresh; unregisterListener takes it out
     * again.
     */
    public final void registerListener(ChatCanvas canvas) {
        listeners.put(canvas, canvas);
    }

    public final void unregisterListener(ChatCanvas canvas) {
        listeners.remove(canvas);
    }

    /**
     * However many failures are reported, the login-error dialog appears only once until
     * clearLoginError is called.
     */
    public final void showLoginError() {
        if (!loginErrorShown) {
            new PasswordDialog(this, "B\u0142\u0105d logowania",
                               ChatConfig.loginErrorMessages, "OK",
                               null, null, ChatConfig.textBgColor);
            loginErrorShown = true;
        }
    }

    public final void clearLoginError() {
        loginErrorShown = false;
    }
}
