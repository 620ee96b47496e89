/*
 * Builds and runs the AWT interface of one chat window, either a channel or a private
 * conversation, inside a host container given by the applet. The constructor shows only a wait
 * label; initGui then builds the toolbar, side panels and top bar, registers this object as mouse,
 * action and item listener, and fills the room tree. Typed text goes from the input field through
 * sendMessage, which filters it and passes it to the window manager, while incoming text, users
 * and room details arrive through showText, showHistory, showUserList, addUser and setRoomInfo.
 * detachWindow and attachWindow move the layout between the host container and a separate
 * full-screen frame, and shutdown takes the window apart in stages.
 */
package pl.wp.czat.applet;

import java.applet.AppletContext;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import pl.wp.czat.applet.list.PermissionPanel;
import pl.wp.czat.applet.list.UserTree;

/**
 * Okno Czatu
 */
public class ChatPane implements ActionListener, ItemListener, MouseListener {

    /**
     * Zmienna opisuje, czy na liscie kiedykolwiek byla jakas osoba
     */
    private boolean userListShown = false;
    /**
     * referencja do kontenera, w ktorym wyswietla sie czat
     */
    protected Container parentContainer;
    /**
     * okno czata jest detached (ma wlasne okienko), gdy jest true
     */
    public boolean detached = false;
    /**
     * Kontener, w ktorym aktualnie ulozone jest okno czata (po odlaczeniu - osobne okno)
     */
    private Container contentContainer;
    /**
     * When not null, refreshNick swaps the nick label inside this container instead of
     * contentContainer; this class never assigns it.
     */
    protected Container overrideContainer = null;
    /**
     * Room descriptor; isChannel and isPrivate decide which controls createToolbar builds and
     * which steps shutdown runs, and shutdown sets it to null on full teardown.
     */
    protected WindowInfo roomInfo;
    /**
     * Input field; actionPerformed treats any action event from it as a request to send, and its
     * style state drives the bold, italic, underline and font controls.
     */
    public RichTextField input;
    public ChatApplet app;
    /**
     * Lista wyswietlanych userow w pokoju
     */
    public PermissionPanel userList;
    /**
     * Main grid: chat text at row 0 over columns 1 to 9, input and send button at row 1,
     * formatting controls at row 2, modPanel at column 0 and sidePanel at column 10, both spanning
     * three rows.
     */
    private Panel toolbarPanel;
    /**
     * Left column of a channel window, emptied and refilled by each setRoomInfo call; it stays
     * null in private windows, which makes setRoomInfo return at once.
     */
    private Panel modPanel;
    /**
     * Right column of a channel window holding the banner, user list, count label, action buttons
     * and room tree; null in private windows.
     */
    private Panel sidePanel;
    /**
     * Wrapper around userList so that setUserListMode and resetUserList can take it out and put it
     * back at userListRow with a different vertical weight.
     */
    private Panel userListPanel;
    /**
     * One constraints object shared by every addToLayout call; each call overwrites position,
     * span, weights, fill and anchor, while the 2-pixel insets set in the constructor stay.
     * GridBagLayout copies the constraints when a component is added, so reusing the object does
     * not disturb earlier components.
     */
    protected GridBagConstraints constraints = new GridBagConstraints();
    private LabelCanvas nickPrefixLabel;
    private LabelCanvas nickLabel;
    /**
     * Starts as the wait cursor; shutdown puts it back on parentContainer and then sets it to
     * null.
     */
    private Cursor cursor;
    private Label waitLabel;
    /**
     * Obsluguje menu kontekstowe listy uzytkownikow
     */
    private MenuActionHandler menuHandler;
    /**
     * Shown at sidePanel row 4 while the user has no room of their own; setOwnRoomOpen swaps it
     * with inviteButton in the same cell.
     */
    private ToggleImageButton ownRoomButton;
    /**
     * Przycisk Zapros
     */
    private ToggleImageButton inviteButton;
    /**
     * Created only for channel windows when ChatConfig.telechatUrl is set; its clicks go to a
     * HelpLinkListener, not to mouseReleased.
     */
    private ToggleImageButton telechatButton = null;
    /**
     * Przycisk Wyslij
     */
    private ToggleImageButton sendButton;
    /**
     * Przycisk Wyjdz
     */
    private ToggleImageButton exitButton;
    /**
     * Przycisk Prywatnie
     */
    private ToggleImageButton privateChatButton;
    /**
     * Przycisk Ignoruj
     */
    private ToggleImageButton ignoreButton;
    /**
     * Takes the place of ignoreButton at sidePanel cell (1,3) once setOperatorMode(true) runs;
     * only one of the two is non-null at a time.
     */
    private ToggleImageButton operatorOptionsButton;
    /**
     * Opens the friends window, built from a duplicate of userList; placed only when funcFlags bit
     * 16 is set.
     */
    private ToggleImageButton friendsButton;
    /**
     * Przycisk ignoruj uzytkownika
     */
    private ToggleImageButton ignoreUserButton;
    /**
     * Bold, italic and underline are built with the last constructor argument true, the colour
     * button with false; the input style follows their pressed state on release.
     */
    private ToggleImageButton boldButton;
    private ToggleImageButton italicButton;
    private ToggleImageButton colorButton;
    private ToggleImageButton underlineButton;
    /**
     * Przycisk otwierajacy okno opcji
     */
    private ToggleImageButton optionsButton;
    /**
     * Przycisk dla otwierania helpa w oknie przegladarki
     */
    private ToggleImageButton helpButton;
    /**
     * Opens the shared emoticon grid through the window manager; applyRoomSettings disables it
     * when the room sets noPics.
     */
    private ToggleImageButton emoticonButton;
    /**
     * Przycisk dla moderatorow - administrowanie
     */
    private ToggleImageButton moderatorButton;
    /**
     * Exists only in non-moderator channel windows; its pressed state on release decides between
     * detachWindow and attachWindow.
     */
    private ToggleImageButton maximizeButton;
    /**
     * Osobne okno czata po odlaczeniu
     */
    private ChatWindow detachedWindow;
    /**
     * Zapamietane wymiary okna przed maksymalizacja
     */
    private Rectangle savedBounds;
    /**
     * Napis o otwarciu czata w nowym oknie
     */
    private Label detachedNoticeLabel;
    /**
     * Link przenoszacy do osobnego okna
     */
    private Label returnLinkLabel;
    /**
     * Filled from the default toolkit the first time detachWindow runs and reused afterwards.
     */
    private Dimension screenSize;
    /**
     * Category tree of rooms; refreshRoomList adds folders and entries, and its action events
     * either expand a category or open a room.
     */
    private UserTree roomListPanel;
    /**
     * Label ze stringiem "Osob na kanale: ilosc"
     */
    private Label onlineCountLabel;
    /**
     * Labelka dostepne pokoje
     */
    private Label availableRoomsLabel;
    /**
     * Shows the room title in the top bar; refreshTitle rewrites it.
     */
    private LabelCanvas statusLabel;
    /**
     * Okno z komunikatami na czacie (chatText)
     */
    private ScrollablePanel chatText;
    /**
     * Set to true at the very start of initGui, before any component is built; isOpen combines it
     * with chatText.
     */
    protected boolean initialized = false;
    protected boolean muted = false;
    /**
     * Nick menu for the user list with four items, all handled by menuHandler.
     */
    private PopupMenu contextMenu;
    private MenuItem ignoreMenuItem;
    private MenuItem optionsMenuItem;
    private MenuItem inviteMenuItem;
    private MenuItem friendMenuItem;
    /**
     * Font and size choosers; itemStateChanged passes their selections to the input field.
     */
    private Choice fontChoice;
    private Choice sizeChoice;
    /**
     * Taken from the applet in the constructor and used to open the help, stream and gallery
     * pages.
     */
    protected AppletContext appletContext;
    /**
     * LInk do helpa
     */
    private URL helpUrl;
    /**
     * Style markup handed to the input field in initGui and read back from it in saveState.
     */
    private String styleTags;
    /**
     * floodGuard, keywordFilter and repeatFilter are set to null by shutdown(false).
     */
    private FloodGuard floodGuard = new FloodGuard();
    /**
     * Filtr slow kluczowych we wpisanym tekscie
     */
    private KeywordFilter keywordFilter;
    /**
     * Obiekt odpowiedzialny za powtarzalnosc wysylanych tekstow
     */
    private MessageHistory repeatFilter;
    /**
     * Obiekt filtra wychwytujacy wartosci ze slowniczka
     */
    private TokenFilter tokenFilter;
    /**
     * Set once the part request has been handled so that repeated shutdown calls do not send it
     * again.
     */
    private boolean closeNotified = false;
    /**
     * backgroundImage is the room picture loaded by setRoomInfo for the side canvas; sideImage is
     * the sponsor banner loaded in createToolbar.
     */
    protected Image backgroundImage;
    protected Image sideImage;
    /**
     * Opis pokoju
     */
    private String topic = "";
    /**
     * Nazwa obrazka pokoju
     */
    private String imageName = "";
    /**
     * Link do streamingu
     */
    private String streamUrl = "";
    private String galleryUrl = "";
    /**
     * Stream and gallery buttons are recreated on each setRoomInfo call that has a link, each with
     * this object as mouse listener.
     */
    private ToggleImageButton streamButton;
    private ToggleImageButton galleryButton;
    /**
     * Print przycisk
     */
    private ToggleImageButton printButton;
    /**
     * A pending channel password dialog; both reset and the end of shutdown dispose it.
     */
    public PasswordDialog passwordDialog = null;
    /**
     * Stays true until shutdown runs on a detached window; after that, controls are no longer
     * disabled and the next shutdown disposes the text panel and input.
     */
    private boolean active = true;
    /**
     * True while ownRoomButton holds sidePanel row 4; updateOnlineCount then leaves the invite
     * button alone.
     */
    private boolean inviteHidden = true;
    /**
     * True while the invite button belongs in row 4 but has been taken out because the user count
     * is 1 or less.
     */
    private boolean inviteRemoved = false;
    /**
     * Count reported for a muted room; -1 means unknown, and updateOnlineCount then blanks the
     * label.
     */
    private int onlineCount = -1;
    /**
     * Shared cursors: default after the GUI is built, hand for links, wait during server exchanges
     * and category loading.
     */
    private static final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    private static final Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
    private static final Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
    /**
     * Gdy true, filtry wysylanych wiadomosci sa pomijane
     */
    public boolean locked = false;
    /**
     * Row of userListPanel in sidePanel: 2, or 1 when loginMode is 2.
     */
    private int userListRow = 2;
    /**
     * Upper bound for the logo drawn in modPanel when the room has no picture, topic or links: 80
     * wide, 150 high.
     */
    private final Dimension maxImageSize = new Dimension(80, 150);
    /**
     * Operator options frame, created on the first click of operatorOptionsButton and reused until
     * closeOpListWindow disposes it.
     */
    OperatorOptionsFrame opListWindow;

    /**
     * Konstruktor klasy
     * @param container Kontener
     * @param room pokoj
     * @param chatApp Applet czata
     */
    public ChatPane(Container container, WindowInfo room, ChatApplet chatApp) {
        // The applet context is kept for showDocument calls on the help, stream and gallery
        // buttons.
        this.appletContext = chatApp.getAppletContext();
        // Any exception from building the URLs is ignored, leaving helpUrl null. The help address
        // is the site URL, a slash and the help path; a site "a" and a path "b" give "a/b".
        try {
            new URL(ChatConfig.mainSiteUrl);
            this.helpUrl = new URL(ChatConfig.chatSiteUrl + '/' + ChatConfig.helpUrl);
        } catch (Exception e) {}

        this.keywordFilter = new KeywordFilter();
        this.repeatFilter = new MessageHistory();
        this.waitLabel = new Label("Proszę czekać, komunikuję się z serwerem", Label.CENTER);
        this.contentContainer = container;
        this.parentContainer = container;
        this.roomInfo = room;
        this.app = chatApp;
        // The token filter is seeded with the applet's attribute keys, the same source
        // reloadWordFilter later reloads from.
        this.tokenFilter = new TokenFilter(chatApp.attributes.keys());
        this.constraints.insets = new Insets(2, 2, 2, 2);
        // Until initGui runs, the container uses the wait cursor and shows only the wait label in
        // cell (0,0), centred with no fill.
        this.cursor = waitCursor;
        setupContainer(this.contentContainer, ChatConfig.textColor, ChatConfig.textBgColor, this.cursor);
        addToLayout(0, 0, 1, 1, 0.0D, 0.0D, 0, 10, this.waitLabel, this.contentContainer, this.constraints);
    }

    /**
     * Ustawia kontener
     * @param container Kontener
     * @param fore Color kolory
     * @param back Color tla
     * @param cursor Cursor stylowy
     */
    private static void setupContainer(Container container, Color fore, Color back, Cursor cursor) {
        // A fresh GridBagLayout replaces whatever layout the container had, since every
        // addToLayout call depends on it; a null cursor leaves the container's cursor as it was.
        container.setLayout(new GridBagLayout());
        container.setForeground(fore);
        container.setBackground(back);
        if(cursor != null) {
            container.setCursor(cursor);
        }
    }

    /**
     * Czy wyswietlany jest widok moderatora - nie
     * @return
     */
    public boolean isModeratorView() {
        // This class always answers false, so every check on it here takes the ordinary-user
        // branch: no moderator button in the toolbar, a maximize button, banner, telechat button,
        // logo and visible room tree.
        return false;
    }

    /**
     * (Re)przemodelowuje GUI
     */
    public void reinitLayout() {
        // Rebuilds the whole view in the current container, which is the detached frame while the
        // window is detached.
        initGui(this.contentContainer);
    }

    /**
     * Wrzuca komponent do kontenera
     * @param x coordX
     * @param y coordY
     * @param w szerokosc
     * @param h wysokosc
     * @param weightx wagaX
     * @param weighty wagaY
     * @param fill sposob wypelnienia
     * @param anchor rodzaj kotwicowania
     * @param component item
     * @param container Kontener
     * @param constraints Alignment itp
     */
    protected static void addToLayout(int x, int y, int w, int h, double weightx, double weighty, int fill, int anchor, Component component, Container container, GridBagConstraints constraints) {
        // Fill and anchor are GridBagConstraints codes: fill 0 is NONE, 1 BOTH, 2 HORIZONTAL;
        // anchor 10 is CENTER, 11 NORTH, 13 EAST, 15 SOUTH and 17 WEST.
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = w;
        constraints.gridheight = h;
        constraints.weightx = weightx;
        constraints.weighty = weighty;
        constraints.fill = fill;
        constraints.anchor = anchor;
        container.add(component, constraints);
    }

    /**
     * Ustawia stan przycisku moderatora (wcisniety, gdy flag == true)
     * @param flag
     */
    public final void setModeratorPressed(boolean flag) {
        // The moderator button is pressed exactly when flag is true; nothing happens before the
        // button exists.
        if(this.moderatorButton != null) {
            this.moderatorButton.setPressed(flag);
        }
    }

    /**
     * Przemodelowuje toolbar
     * @return
     */
    private final Panel createToolbar() {
        // While the session is not yet connected, the waiting message is appended to the welcome
        // text shown in the new chat panel.
        String welcomeMessageString;
        if(this.app.chatSession.isConnected()) {
            welcomeMessageString = ChatConfig.welcomeMessage;
        } else {
            welcomeMessageString = ChatConfig.welcomeMessage + ChatConfig.waitingMessage;
        }

        this.toolbarPanel = new Panel(new GridBagLayout());
        // Channels get a send button with separate normal and pressed images; private windows use
        // one image for both and also get the button that ignores the other user.
        if(this.roomInfo.isChannel()) {
            this.sendButton = new ToggleImageButton(this.app.imageStore.get("wyslij.gif"), this.app.imageStore.get("wyslij2.gif"), this.parentContainer, false);
            this.sendButton.showTooltip("Wyślij wiadomość");
        } else {
            this.sendButton = new ToggleImageButton(this.app.imageStore.get("wyslij.gif"), this.app.imageStore.get("wyslij.gif"), this.parentContainer, false);
            this.sendButton.showTooltip("Wyślij wiadomość");
            this.ignoreUserButton = new ToggleImageButton(this.app.imageStore.get("ignoruj.gif"), this.app.imageStore.get("ignoruj2.gif"), this.parentContainer, false);
            this.ignoreUserButton.showTooltip("Ignoruj wiadomości od tego użytkownika");
        }
        // The input field is created on every call, so reinitLayout replaces the previous one.
        this.input = new RichTextField(ChatConfig.textMaxLength, 23, this);
        this.input.setWrapping(true);

        try {
            // The chat panel size depends on the container height: exactly 436 gives 496x366;
            // otherwise a channel gets 477x321 and a private window 377x168. A channel in a
            // 400-high container therefore gets 477x321.
            int defaultHeight = 168, defaultWidth = 377;
            if (436 != this.contentContainer.getSize().height) {
                if(this.roomInfo.isChannel()) {
                    defaultWidth = 477;
                    defaultHeight = 321;
                } else {
                    defaultWidth = 377;
                    defaultHeight = 168;
                }
            } else {
                defaultWidth = 496;
                defaultHeight = 366;
            }

            this.chatText = new ScrollablePanel(welcomeMessageString, false, this.app, defaultWidth, defaultHeight, this.roomInfo);
        } catch(IllegalStateException ex) {
            new PasswordDialog(this.app, "Mało zasobów", ChatConfig.lowResourceMessages, "Trudno", null, null, ChatConfig.textBgColor);
            shutdown(false);
            return null;
        }

        this.boldButton = new ToggleImageButton(this.app.imageStore.get("B.gif"), this.app.imageStore.get("B2.gif"), this.parentContainer, true);
        this.boldButton.showTooltip("pogrubienie");
        this.italicButton = new ToggleImageButton(this.app.imageStore.get("I.gif"), this.app.imageStore.get("I2.gif"), this.parentContainer, true);
        this.italicButton.showTooltip("kursywa");
        this.colorButton = new ToggleImageButton(this.app.imageStore.get("kolory.gif"), this.app.imageStore.get("kolory2.gif"), this.parentContainer, false);
        this.colorButton.showTooltip("Wybierz kolor tekstu");
        this.underlineButton = new ToggleImageButton(this.app.imageStore.get("U.gif"), this.app.imageStore.get("U2.gif"), this.parentContainer, true);
        this.underlineButton.showTooltip("podkreślenie");
        // This help button has no tooltip; channel windows replace it below with one that has.
        this.helpButton = new ToggleImageButton(this.app.imageStore.get("pomoc.gif"), this.app.imageStore.get("pomoc2.gif"), this.parentContainer, false);
        this.emoticonButton = new ToggleImageButton(this.app.imageStore.get("obr.gif"), this.app.imageStore.get("obr2.gif"), this.parentContainer, false);
        this.emoticonButton.showTooltip("Wstaw emotikonę do tekstu");
        this.printButton = new ToggleImageButton(this.app.imageStore.get("drukuj.gif"), this.app.imageStore.get("drukuj2.gif"), this.parentContainer, false);
        this.printButton.showTooltip("Wydrukuj zapis rozmowy");
        // fontChoice lists roomInfo.fontNames; itemStateChanged passes the chosen entry to
        // input.setFontFamily.
        this.fontChoice = new Choice();
        int i = 0;
        while(i < this.roomInfo.fontNames.length) {
            this.fontChoice.addItem(this.roomInfo.fontNames[i]);
            i++;
        }

        this.fontChoice.addItemListener(this);
        this.sizeChoice = new Choice();
        // One entry per size from minFontSize to maxFontSize inclusive, each as a decimal string,
        // so itemStateChanged can parse it back; the configured default size is then selected by
        // its text.
        i = TextTags.minFontSize;
        while(i <= TextTags.maxFontSize) {
            this.sizeChoice.addItem(Integer.toString(i));
            i++;
        }

        this.sizeChoice.addItemListener(this);
        this.sizeChoice.select(Integer.toString(ChatConfig.fontSize));
        // Everything in this block exists only for channels; private windows keep modPanel,
        // sidePanel, userList and the menu fields null.
        if(this.roomInfo.isChannel()) {
            this.modPanel = new Panel(new GridBagLayout());
            this.helpButton = new ToggleImageButton(this.app.imageStore.get("pomoc.gif"), this.app.imageStore.get("pomoc2.gif"), this.parentContainer, false);
            this.helpButton.showTooltip("Sprawdź, jak korzystać z czata");
            this.optionsButton = new ToggleImageButton(this.app.imageStore.get("opcje.gif"), this.app.imageStore.get("opcje2.gif"), this.parentContainer, false);
            this.optionsButton.showTooltip("Dostosuj czata do swoich potrzeb");
            this.exitButton = new ToggleImageButton(this.app.imageStore.get("wyjdz.gif"), this.app.imageStore.get("wyjdz2.gif"), this.parentContainer, false);
            this.exitButton.showTooltip("Wyjdź z tego czata");
            // With all values null, setRoomInfo fills modPanel only with the options, help, logo,
            // exit and maximize entries allowed by configuration. initGui creates maximizeButton
            // before calling this method, so it can be placed here.
            setRoomInfo(null, null, null, null, false);
            // modPanel takes column 0 across all three toolbar rows and stretches vertically.
            addToLayout(0, 0, 1, 3, 0.0D, 1.0D, 1, 10, this.modPanel, toolbarPanel, this.constraints);
            this.sidePanel = new Panel(new GridBagLayout());
            this.userListPanel = new Panel(new GridBagLayout());
            this.friendsButton = new ToggleImageButton(this.app.imageStore.get("przyjaciele.gif"), this.app.imageStore.get("przyjaciele2.gif"), this.parentContainer, false);
            this.friendsButton.showTooltip("Otwórz okno z listą przyjaciół");
            this.privateChatButton = new ToggleImageButton(this.app.imageStore.get("prywatnie.gif"), this.app.imageStore.get("prywatnie2.gif"), this.parentContainer, false);
            this.privateChatButton.showTooltip("Porozmawiaj prywatnie");
            // One handler serves all four menu items; shutdown removes it from three of them.
            this.menuHandler = new MenuActionHandler(this.app, this);
            this.contextMenu = new PopupMenu();
            this.ignoreMenuItem = new MenuItem("Ignoruj!");
            this.ignoreMenuItem.addActionListener(this.menuHandler);
            this.contextMenu.add(this.ignoreMenuItem);
            this.friendMenuItem = new MenuItem("Przyjaciel");
            this.friendMenuItem.addActionListener(this.menuHandler);
            this.contextMenu.add(this.friendMenuItem);
            this.optionsMenuItem = new MenuItem("Opcje");
            this.optionsMenuItem.addActionListener(this.menuHandler);
            this.contextMenu.add(this.optionsMenuItem);
            this.inviteMenuItem = new MenuItem("Zaproś");
            this.inviteMenuItem.addActionListener(this.menuHandler);
            this.contextMenu.add(this.inviteMenuItem);
            // A PopupMenu must be added to a component before show() can be called on it.
            // sidePanel hosts it, and mousePressed or mouseReleased shows it over userList, which
            // lies inside sidePanel.
            this.sidePanel.add(this.contextMenu);
            // Clicking this label in a muted room sends a user-count request, handled in
            // mouseReleased.
            this.onlineCountLabel = new FixedSizeLabel(this, "Osób na kanale:");
            this.onlineCountLabel.setForeground(ChatConfig.textColor);
            this.onlineCountLabel.setBackground(ChatConfig.textBgColor);
            this.onlineCountLabel.addMouseListener(this);
            this.onlineCountLabel.setFont(new Font(ChatConfig.dialogFontName, Font.PLAIN, 12));
            // The list stays hidden until showUserList receives a non-empty vector.
            this.userList = new PermissionPanel(this.app);
            this.userList.setForeground(ChatConfig.listTextColor);
            this.userList.setBackground(ChatConfig.listBgColor);
            this.userList.addMouseListener(this);
            this.userList.setVisible(false);
            this.availableRoomsLabel = new Label("Dostępne pokoje:");
            this.availableRoomsLabel.setForeground(ChatConfig.textColor);
            this.availableRoomsLabel.setBackground(ChatConfig.textBgColor);
            this.availableRoomsLabel.setFont(new Font(ChatConfig.dialogFontName, Font.PLAIN, 12));
            this.roomListPanel = new UserTree(this.app);
            this.roomListPanel.setForeground(ChatConfig.listTextColor);
            this.roomListPanel.setBackground(ChatConfig.listBgColor);
            this.ownRoomButton = new ToggleImageButton(this.app.imageStore.get("miniczat.gif"), this.app.imageStore.get("miniczat2.gif"), this.parentContainer, false);
            this.ownRoomButton.showTooltip("Otwórz własny pokój!");
            this.inviteButton = new ToggleImageButton(this.app.imageStore.get("zapros.gif"), this.app.imageStore.get("zapros2.gif"), this.parentContainer, false);
            this.inviteButton.showTooltip("Zaproś znajomych na własny czat");
            // The user's own room name is derived from their nick; whether the window manager
            // already has that channel decides between the own-room and invite buttons below.
            String nick = TextCodec.encodePrivateName(this.app.chatSession.getNick());

            if(ChatConfig.telechatUrl != null && roomInfo.isChannel() && !this.isModeratorView()) {
                this.telechatButton = new ToggleImageButton(this.app.imageStore.get("sprobuj.gif"), this.app.imageStore.get("sprobuj2.gif"), this.parentContainer, false);
                this.telechatButton.addMouseListener(new HelpLinkListener(this));
                this.telechatButton.showTooltip("Wypróbuj TeleChat!");
            }

            // The list fills its wrapper panel in both directions with full weight.
            addToLayout(0, 0, 1, 1, 1.0D, 1.0D, 1, 10, this.userList, this.userListPanel, this.constraints);
            // The sponsor banner size comes from the image: an unknown dimension (negative)
            // becomes 10 wide or 100 high, and values are capped at 150 by 200. A 300x80 image
            // gives 150x80; an image not yet loaded gives 10x100.
            if(!this.isModeratorView() && null != ChatConfig.sponsorImageUrl && ChatConfig.sponsorImageUrl.length() > 0) {
                this.sideImage = this.app.imageStore.get(ChatConfig.sponsorImageUrl);
                int w = 10;
                int h = 100;
                if(null != this.sideImage) {
                    w = this.sideImage.getWidth(null);
                    h = this.sideImage.getHeight(null);
                    if(w < 0) {
                        w = 10;
                    }

                    if(h < 0) {
                        h = 100;
                    }

                    if(w > 150) {
                        w = 150;
                    }

                    if(h > 200) {
                        h = 200;
                    }
                }

                Dimension bannerSize = new Dimension(w, h);
                BannerCanvas banner = new BannerCanvas(this, bannerSize);
                addToLayout(0, 0, 2, 1, 0.0D, 0.0D, 0, 10, banner, this.sidePanel, this.constraints);
            }
            // The rows of userListPanel and the count label swap with loginMode. Normally the list
            // is row 2 and the label row 1; with loginMode 2 the list is row 1 and the label row
            // 2. Row 0 holds the banner.
            int row = 2;
            if(2 == ChatConfig.loginMode) {
                row = 1;
            }

            this.userListRow = row;
            addToLayout(0, row, 2, 1, 1.0D, 1.0D, 1, 10, this.userListPanel, this.sidePanel, this.constraints);
            // The count label takes the row the list does not use: 3 minus 2 is row 1, 3 minus 1
            // is row 2.
            addToLayout(0, 3 - row, 2, 1, 0.0D, 0.0D, 2, 17, this.onlineCountLabel, this.sidePanel, this.constraints);
            // funcFlags bit 16 gates the private chat, own room or invite, friends, and ignore or
            // operator buttons.
            if((ChatConfig.funcFlags & 16) > 0) {
                addToLayout(0, 3, 1, 1, 1.0D, 0.0D, 2, 17, this.privateChatButton, this.sidePanel, this.constraints);
            }

            // Creates ignoreButton and places it at (1,3), next to the private chat button at
            // (0,3).
            setOperatorMode(false);
            // Windows whose name starts with the private prefix get neither own-room nor invite
            // button.
            if(!this.isPrivateChat() && (ChatConfig.funcFlags & 16) > 0) {
                if(!this.app.windowManager.hasChannel(nick)) {
                    addToLayout(0, 4, 1, 1, 1.0D, 0.0D, 2, 17, this.ownRoomButton, this.sidePanel, this.constraints);
                    this.inviteHidden = true;
                } else {
                    addToLayout(0, 4, 1, 1, 1.0D, 0.0D, 2, 17, this.inviteButton, this.sidePanel, this.constraints);
                    this.inviteHidden = false;
                }
            }

            if((ChatConfig.funcFlags & 16) > 0) {
                addToLayout(1, 4, 1, 1, 1.0D, 0.0D, 2, 13, this.friendsButton, this.sidePanel, this.constraints);
            }

            // A hidden tree and label still take their grid rows.
            if(this.app.settings.hideChannelsFlag || this.isModeratorView()) {
                this.roomListPanel.setVisible(false);
                this.availableRoomsLabel.setVisible(false);
            }

            // Rows 5 and up: with a telechat button at row 5 the label goes to 6 and the tree to
            // 7; without it, the label is at 5 and the tree at 6. The tree has weighty 1 like the
            // user list, so they share spare height.
            int m = 5;
            if(this.telechatButton != null) {
                ++m;
                addToLayout(0, 5, 2, 1, 0.0D, 0.0D, 0, 17, this.telechatButton, this.sidePanel, this.constraints);
            }
            
            addToLayout(0, m++, 2, 1, 0.0D, 0.0D, 0, 17, this.availableRoomsLabel, this.sidePanel, this.constraints);
            addToLayout(0, m, 2, 1, 1.0D, 1.0D, 1, 10, this.roomListPanel, this.sidePanel, this.constraints);
            // sidePanel sits at column 10, to the right of the send button's column 9.
            addToLayout(10, 0, 1, 3, 0.0D, 1.0D, 1, 10, this.sidePanel, this.toolbarPanel, this.constraints);
        }

        // The input spans columns 1 to 8 with horizontal weight 2, and the send button sits at
        // column 9 anchored east.
        addToLayout(1, 1, 8, 1, 2.0D, 0.0D, 1, 17, this.input, this.toolbarPanel, this.constraints);
        addToLayout(9, 1, 1, 1, 0.0D, 0.0D, 0, 13, this.sendButton, this.toolbarPanel, this.constraints);
        // moderatorButton is created for every window but placed only in a moderator view;
        // setModeratorPressed and the mouse listener still act on it.
        this.moderatorButton = new ToggleImageButton(this.app.imageStore.get("moder.gif"), this.app.imageStore.get("moder2.gif"), this.parentContainer, false);
        // The moderator button is built for every window, so setModeratorPressed and mouseReleased
        // can refer to it even where it is not placed.
        this.moderatorButton.setVisible(true);
        if(this.roomInfo.isChannel() && this.isModeratorView()) {
            addToLayout(8, 2, 2, 1, 0.0D, 0.0D, 0, 17, this.moderatorButton, this.toolbarPanel, this.constraints);
        }

        // Emoticons need both pictures allowed and funcFlags bit 4; formatting controls below need
        // bit 8 and fill columns 2 to 7 of row 2.
        if(!ChatConfig.noPics && (ChatConfig.funcFlags & 4) > 0) {
            addToLayout(1, 2, 1, 1, 0.0D, 0.0D, 0, 10, this.emoticonButton, this.toolbarPanel, this.constraints);
        }

        if((ChatConfig.funcFlags & 8) > 0) {
            addToLayout(2, 2, 1, 1, 0.0D, 0.0D, 0, 10, this.underlineButton, this.toolbarPanel, this.constraints);
            addToLayout(3, 2, 1, 1, 0.0D, 0.0D, 0, 10, this.boldButton, this.toolbarPanel, this.constraints);
            addToLayout(4, 2, 1, 1, 0.0D, 0.0D, 0, 10, this.italicButton, this.toolbarPanel, this.constraints);
            addToLayout(5, 2, 1, 1, 0.0D, 0.0D, 0, 10, this.colorButton, this.toolbarPanel, this.constraints);
            addToLayout(6, 2, 1, 1, 0.0D, 0.0D, 0, 10, this.fontChoice, this.toolbarPanel, this.constraints);
            addToLayout(7, 2, 1, 1, 0.0D, 0.0D, 0, 10, this.sizeChoice, this.toolbarPanel, this.constraints);
        }

        // funcFlags bit 64 places the print button at column 8 of row 2.
        if(0 < (ChatConfig.funcFlags & 64)) {
            addToLayout(8, 2, 1, 1, 0.0D, 0.0D, 0, 17, this.printButton, this.toolbarPanel, this.constraints);
        }

        // Only private windows have ignoreUserButton, placed at the end of row 2.
        if(this.roomInfo.isPrivate()) {
            addToLayout(9, 2, 1, 1, 0.0D, 0.0D, 0, 10, this.ignoreUserButton, this.toolbarPanel, this.constraints);
        }

        // The chat text takes row 0 over columns 1 to 9 and gets weight 2 both ways, so it absorbs
        // most extra space.
        addToLayout(1, 0, 9, 1, 2.0D, 2.0D, 1, 10, this.chatText, this.toolbarPanel, this.constraints);
        // With hideSideFlag, the side panels keep their grid cells but are not shown.
        if(this.app.settings.hideSideFlag) {
            if(this.modPanel != null) {
                this.modPanel.setVisible(false);
            }

            if(this.sidePanel != null) {
                this.sidePanel.setVisible(false);
            }
        }

        // The panel is also kept in toolbarPanel, which layoutTopBar uses; initGui does not read
        // the return value.
        return this.toolbarPanel;
    }

    /**
     * Channels get a top row with the nick prefix, the nick and a stretching status label, and the
     * toolbar goes below it across three columns; private windows get only the toolbar row. Adding
     * a component to a new container takes it out of its old one, which is how detachWindow and
     * attachWindow move the toolbar.
     */
    private void layoutTopBar(Container container) {
        if(this.roomInfo.isChannel()) {
            addToLayout(0, 0, 1, 1, 0.0D, 0.0D, 0, 17, this.nickPrefixLabel, container, this.constraints);
            addToLayout(1, 0, 1, 1, 0.0D, 0.0D, 0, 17, this.nickLabel, container, this.constraints);
            addToLayout(2, 0, 1, 1, 1.0D, 0.0D, 1, 10, this.statusLabel, container, this.constraints);
        }

        addToLayout(0, 1, 3, 1, 2.0D, 2.0D, 1, 10, this.toolbarPanel, container, this.constraints);
        container.validate();
    }

    public final void initGui(Container container) {
        try {
            // Set first, so isOpen reflects an attempt to build even if a later step throws and is
            // caught at the end.
            this.initialized = true;
            String title;
            // A channel's title comes from roomInfo, falling back to ChatConfig.channelTopic when
            // access is refused; a private window's title names the decoded partner nick.
            if(this.roomInfo.isChannel()) {
                try {
                    title = this.roomInfo.getTitle();
                } catch(IllegalAccessException ex) {
                    title = ChatConfig.channelTopic;
                }
            } else {
                title = "Prywatna rozmowa z " + TextCodec.decodeText(this.roomInfo.getWindowName());
            }

            // Clears the wait label or any earlier layout before the new one is built.
            container.removeAll();
            ChatApplet.verboseLog("OknoGUI:: inicjalizuję!!!!!");
            if(this.roomInfo.isChannel()) {
                this.nickPrefixLabel = new LabelCanvas("Twój pseudonim: ", new Font(ChatConfig.dialogFontName, Font.PLAIN, 12), 0, 0, ChatConfig.textColor, ChatConfig.textBgColor, 0, 10, 0, 0);
                this.nickLabel = new LabelCanvas(this.app.chatSession.getNick(), 1, 12, 0, 0, ChatConfig.textColor, ChatConfig.textBgColor, 0, 0, 0, 0);
                this.statusLabel = new LabelCanvas(title, 0, 12, 0, 0, ChatConfig.textColor, ChatConfig.textBgColor, 0, 25, 2, 200);
                if(!this.isModeratorView()) {
                    // The maximize button must exist before createToolbar, because setRoomInfo
                    // places it at the bottom of modPanel.
                    this.maximizeButton = new ToggleImageButton(this.app.imageStore.get("max_ex_on.gif"), this.app.imageStore.get("max_ex_off.gif"), container, true);
                    this.maximizeButton.showTooltip("Maksymalizuj okno czata");
                }
            }

            // The default cursor replaces the wait cursor set in the constructor.
            container.setCursor(defaultCursor);
            createToolbar();
            layoutTopBar(container);
            // Listeners are added after createToolbar has built the buttons; private windows skip
            // channel controls, which stay null.
            this.sendButton.addMouseListener(this);
            this.boldButton.addMouseListener(this);
            this.italicButton.addMouseListener(this);
            this.colorButton.addMouseListener(this);
            this.underlineButton.addMouseListener(this);
            this.emoticonButton.addMouseListener(this);
            if(this.roomInfo.isChannel()) {
                this.moderatorButton.addMouseListener(this);
                this.ownRoomButton.addMouseListener(this);
                this.inviteButton.addMouseListener(this);
                this.optionsButton.addMouseListener(this);
                this.helpButton.addMouseListener(this);
                this.printButton.addMouseListener(this);
                this.exitButton.addMouseListener(this);
                this.friendsButton.addMouseListener(this);
                this.privateChatButton.addMouseListener(this);
                this.userList.addActionListener(this);
                this.roomListPanel.addActionListener(this);
                if(this.maximizeButton != null) {
                    this.maximizeButton.addMouseListener(this);
                }
            }

            // Private windows listen to their ignore button and print button; the print button
            // appears only when funcFlags bit 64 is set.
            if (this.roomInfo.isPrivate()) {
                this.ignoreUserButton.addMouseListener(this);
                this.printButton.addMouseListener(this);
            }

            if(this.roomInfo.isChannel()) {
                // Category 0 is the top level of the room tree.
                refreshRoomList(0);
            }

            // styleTags starts as app.savedStyleTags and is inserted into the input; saveState later
            // overwrites it with the input's content.
            this.styleTags = this.app.savedStyleTags;
            this.input.setStyleTags(this.styleTags);
            // Run after setStyleTags so the style buttons and choosers match the restored style.
            refreshCheckboxes();
            // When the window was marked detached and automatic maximizing is on, the fresh layout
            // is moved straight into its own frame.
            if(this.detached && !this.isModeratorView() && this.app.settings.automaxEnabled) {
                detachWindow();
            }

            // Any NullPointerException during building is printed and the rest of the steps are
            // skipped.
            this.input.requestFocus();
        } catch(NullPointerException ex) {
            ex.printStackTrace();
        }

    }

    public final void close() {
        shutdown(false);
    }

    /**
     * True from initGui until shutdown released the text panel.
     */
    public final boolean isOpen() {
        return this.initialized && this.chatText != null;
    }

    /**
     * Closes a pending channel password dialog, as the end of shutdown does.
     */
    public final void reset() {
        if(this.passwordDialog != null) {
            this.passwordDialog.dispose();
            this.passwordDialog = null;
        }
    }

    /**
     * Disposes the operator options window, so the next click builds a new one.
     */
    static void closeOpListWindow(ChatPane window) {
        // Expects opListWindow to be set; the field is cleared so the next click of the operator
        // button builds a new frame.
        window.opListWindow.dispose();
        window.opListWindow = null;
    }

    /**
     * Tears the window down in stages. With keepView true, chatText and input stay alive unless the
     * window is detached or already inactive; with keepView false, parentContainer is also emptied and
     * the controls are released. Each stage catches NullPointerException, so a half-built window
     * gets as far as it can.
     */
    public final void shutdown(boolean keepView) {
        // A detached layout is moved back first, so the later steps work on the host container.
        if(this.detachedWindow != null) {
            attachWindow();
        }

        // Clears the room's person list; a refused access is only logged.
        if(this.roomInfo.isChannel()) {
            try {
                this.roomInfo.clearPersons();
            } catch(IllegalAccessException ex) {
                ChatApplet.logException(ex);
            }
        }

        // While active, input and controls are disabled; the first NullPointerException stops this
        // stage and is logged.
        if(this.active) {
            try {
                this.input.makeReadOnly(false);
                this.sendButton.setEnabled(false);
                this.emoticonButton.setEnabled(false);
                if(this.maximizeButton != null) {
                    this.maximizeButton.setEnabled(false);
                }

                this.boldButton.setEnabled(false);
                this.italicButton.setEnabled(false);
                this.colorButton.setEnabled(false);
                this.underlineButton.setEnabled(false);

                // A ClassCastException from the choosers is ignored so the remaining controls
                // still get disabled.
                try {
                    this.fontChoice.setEnabled(false);
                    this.sizeChoice.setEnabled(false);
                } catch(ClassCastException ex) {}

                if(this.roomInfo.isChannel()) {
                    this.optionsButton.setEnabled(false);
                    this.helpButton.setEnabled(false);
                    this.ignoreButton.setEnabled(false);
                    this.friendsButton.setEnabled(false);
                    this.privateChatButton.setEnabled(false);
                    this.moderatorButton.setEnabled(false);
                    this.userList.setEnabled(false);
                    this.roomListPanel.setEnabled(false);
                    this.operatorOptionsButton.setEnabled(false);
                }

                if(this.roomInfo.isPrivate()) {
                    this.ignoreUserButton.setEnabled(false);
                }
            } catch(NullPointerException ex) {
                ChatApplet.debugLog("Blad zamkniecia okienka");
            }
        }

        if(!this.detached) {
            try {
                // closeNotified makes the PartRequest go out at most once per window, and
                // only for channels; a detached window never sends it here.
                if(!this.closeNotified) {
                    if(this.roomInfo.isChannel()) {
                        this.app.chatSession.send(new PartRequest(this.roomInfo.getWindowName()));
                    }

                    this.closeNotified = true;
                }
            } catch(NullPointerException ex) {}
        }

        // With keepView false, the view is replaced by the goodbye label and listeners and references
        // are released. The first NullPointerException in this block skips every step after it, so
        // order matters.
        if(!keepView) {
            try {
                this.parentContainer.removeAll();
                this.parentContainer.removeMouseListener(this);
                this.parentContainer.setCursor(this.cursor);
                this.waitLabel = new Label("Dziękujemy za miłą zabawę.", Label.CENTER);
                addToLayout(0, 0, 1, 1, 0.0D, 0.0D, 0, 10, this.waitLabel, this.parentContainer, this.constraints);
                this.sendButton.removeMouseListener(this);
                this.boldButton.removeMouseListener(this);
                this.italicButton.removeMouseListener(this);
                this.colorButton.removeMouseListener(this);
                this.underlineButton.removeMouseListener(this);
                this.emoticonButton.removeMouseListener(this);
                this.fontChoice.removeItemListener(this);
                this.sizeChoice.removeItemListener(this);
                this.modPanel.removeAll();
                this.modPanel = null;
                this.toolbarPanel.removeAll();
                this.toolbarPanel = null;
                this.sendButton = null;
                this.emoticonButton = null;
                this.boldButton = null;
                this.italicButton = null;
                this.colorButton = null;
                this.underlineButton = null;
                this.fontChoice = null;
                this.sizeChoice = null;
                this.statusLabel.clearText();
                this.statusLabel = null;
                this.nickLabel.clearText();
                this.nickLabel = null;
                this.nickPrefixLabel.clearText();
                this.nickPrefixLabel = null;
                this.helpUrl = null;
                if(this.roomInfo.isChannel()) {
                    this.exitButton.removeMouseListener(this);
                    this.exitButton.removeMouseListener(this);
                    this.helpButton.removeMouseListener(this);
                    this.ownRoomButton.removeMouseListener(this);
                    this.inviteButton.removeMouseListener(this);
                    if(this.maximizeButton != null) {
                        this.maximizeButton.removeMouseListener(this);
                    }

                    this.ignoreButton.removeMouseListener(this);
                    this.friendsButton.removeMouseListener(this);
                    this.privateChatButton.removeMouseListener(this);
                    this.userList.removeActionListener(this);
                    this.roomListPanel.removeActionListener(this);
                    this.ignoreMenuItem.removeActionListener(this.menuHandler);
                    this.optionsMenuItem.removeActionListener(this.menuHandler);
                    this.inviteMenuItem.removeActionListener(this.menuHandler);
                    this.onlineCountLabel.removeMouseListener(this);
                    this.sidePanel.removeAll();
                    this.sidePanel = null;
                    this.userListPanel.removeAll();
                    this.userListPanel = null;
                    this.exitButton = null;
                    this.helpButton = null;
                    this.inviteButton = null;
                    this.optionsButton = null;
                    this.ignoreButton = null;
                    this.friendsButton = null;
                    this.privateChatButton = null;
                    this.onlineCountLabel = null;
                    this.availableRoomsLabel = null;
                    this.contextMenu = null;
                    this.menuHandler = null;
                    this.ignoreMenuItem = null;
                    this.optionsMenuItem = null;
                    this.inviteMenuItem = null;
                }

                if(this.roomInfo.isPrivate()) {
                    this.ignoreUserButton.removeMouseListener(this);
                    this.ignoreUserButton = null;
                }

                this.floodGuard = null;
                this.keywordFilter = null;
                this.repeatFilter = null;
            } catch(NullPointerException ex) {}
        }
        // A detached, still active window becomes inactive, saves user settings unless anonymous,
        // closes the emoticon grid, sends a disconnect request and calls the page's appletExit
        // function; its text panel and input are kept.
        if(this.detached && this.active) {
            try {
                this.active = false;
                if(!ChatConfig.anonymousFlag) {
                    saveState();
                }

                this.app.windowManager.closeImageGrid();
                this.app.chatSession.send(new DisconnectRequest());
                this.app.invokeJavaScript("appletExit", null);
            } catch(NullPointerException ex) {}
        } else if(!keepView || !this.active) {
            try {
                this.chatText.dispose();
                this.chatText = null;
            } catch(NullPointerException ex) {}

            try {
                this.input.dispose();
                this.input = null;
            } catch(NullPointerException ex) {}

            try {
                this.parentContainer.removeAll();
                this.cursor = null;
                this.waitLabel = null;
                this.app.windowManager.closeWindow(this.roomInfo);
                this.roomInfo = null;
                this.parentContainer = null;
            } catch(NullPointerException ex) {}
        }
        // A pending password dialog marks the connection as registered before it is closed; the
        // cast expects the session to be an IrcConnection.
        if(this.passwordDialog != null) {
            ((IrcConnection)this.app.chatSession).markRegistered();
            this.passwordDialog.dispose();
            this.passwordDialog = null;
        }
    }

    /**
     * Input events send the text. User list events open a private chat with the nick carried in
     * the action command. Room tree events with ID 2001 go to handleRoomCommand, and with ID 2002
     * open the named channel.
     */
    public void actionPerformed(ActionEvent event) {
        Component source;
        if((source = (Component)event.getSource()) == this.input) {
            sendMessage();
            return;
        }
        if(source == this.userList) {
            openUserChat(event.getActionCommand());
        }
        if(source == this.roomListPanel) {
            int id;
            if((id = event.getID()) == 2001) {
                handleRoomCommand(event.getActionCommand());
                return;
            }
            if(id == 2002) {
                this.app.windowManager.openChannel(event.getActionCommand(), false, true, false);
                return;
            }
            return;
        }
    }

    public final void itemStateChanged(ItemEvent event) {
        // Choice items are strings, so the cast holds for both choosers.
        String item = (String)event.getItem();

        Object source;
        if((source = event.getSource()) == this.fontChoice || source == this.sizeChoice) {
            if(source == this.fontChoice) {
                this.input.setFontFamily(item);
            } else {
                // Size entries are decimal strings built from integers, so parseInt succeeds for
                // them; the value goes to input.setFontSize(int).
                this.input.setFontSize(Integer.parseInt(item));
            }
        } else {
            ChatApplet.debugLog("Nieznane zdarzenie !!!!: " + event.toString() + " czyli pozycja: " + item);
        }
    }

    /**
     * The whole method sits in a NullPointerException catch, so in private windows, where userList
     * is null, it does nothing.
     */
    public final void updateOnlineCount() {
        try {
            // The count is taken from userList.getItemCount(); in a muted room, the value last
            // passed to setOnlineCount is used instead.
            int count = this.userList.getItemCount();

            try {
                // If the muted state cannot be read, the method returns without touching the label
                // or buttons. With five users in an unmuted room the label reads "Osób na kanale:
                // 5"; in a muted room with count -1 it is blank.
                if(this.roomInfo.isMuted()) {
                    count = this.onlineCount;
                }
            } catch(IllegalAccessException ex) {
                return;
            }

            if(count >= 0) {
                this.onlineCountLabel.setText("Osób na kanale: " + count);
            } else {
                this.onlineCountLabel.setText("");
            }

            // inviteRemoved true means updateOnlineCount has taken the invite button out of
            // sidePanel because the count is 1 or less. Once the count exceeds 1, the button goes
            // back at row 4. Nothing changes while ownRoomButton is shown or in a room named
            // prywatny_.
            if(count <= 1) {
                if(!this.inviteRemoved && !this.isPrivateChat() && !this.inviteHidden) {
                    try {
                        this.sidePanel.remove(this.inviteButton);
                        this.contentContainer.validate();
                        this.inviteRemoved = true;
                    } catch(NullPointerException ex) {}
                }

            } else if(this.inviteRemoved && !this.isPrivateChat() && !this.inviteHidden) {
                try {
                    this.sidePanel.remove(this.inviteButton);
                    addToLayout(0, 4, 1, 1, 1.0D, 0.0D, 2, 17, this.inviteButton, this.sidePanel, this.constraints);
                    this.contentContainer.validate();
                    this.inviteRemoved = false;
                } catch(NullPointerException ex) {}
            }
        } catch(NullPointerException ex) {}
    }

    /**
     * Filtruje tekst: usuwa znaczniki {nazwa} lub &lt;nazwa&gt;, ktorych nazwy sa w slowniku apletu
     * @param filterThis Tekst do filtrowania
     * @return Ten sam filtrowany
     */
    private final String filterText(String filterThis) {
        // Filtering applies only to non-private rooms with noPics set and alwaysGifText off; in
        // every other case the text is returned unchanged.
        if (!roomInfo.isPrivate() && !ChatConfig.alwaysGifText && roomInfo.noPics) {
            // The text is split into tags and plain parts. Formatting tags are kept; other parts
            // wrapped in angle or curly brackets are dropped when their inner name is an applet
            // attribute key. With attribute "kot", "{kot}" disappears while "{pies}" stays; mixed
            // brackets such as "<kot}" are treated the same way.
            StringBuffer sb = new StringBuffer();
            Vector vector = TextTags.splitTags(filterThis);
            int length = vector.size();
            for (int i = 0; i < length; i++) {
                String token = (String) vector.elementAt(i);
                if (TextTags.isFormattingTag(token)) {
                    sb.append(token);
                } else {
                    char firstChar = token.charAt(0);
                    char lastChar = token.charAt(token.length() - 1);
                    if (firstChar != '<' && firstChar != '{' || lastChar != '>' && lastChar != '}') {
                        sb.append(token);
                    } else if (null == app.attributes.get(token.substring(1, token.length() - 1))) {
                        sb.append(token);
                    }
                }
            }

            return sb.toString();
        } else {
            return filterThis;
        }
    }

    /**
     * Wysyla wiadomosc na czacik
     */
    public final void sendMessage() {
        ///flaga wyslania wiadomosci
        boolean msgSendBool = true;
        ///znacznik zadzialania filtra slow kluczowych
        int keywordFlag = 0;
        ///znacznik zadzialania filtra powtarzajacych sie wiadomosci
        int repeatFlag = 0;
        ///znacznik zadzialania filtra slow ze slowniczka
        int tokenFlag = 0;
        ///znacznik zadzialania filtra floodu
        int floodFlag = 0;

        // Trailing spaces are removed and markup is applied to the input before any text is read
        // from it.
        this.input.trimTrailingSpaces();
        this.input.applyMarkupTags();
        // The text actually sent comes from getText() with the room style applied, while
        // plainText comes from getPlainText() with tags stripped. Sending and the repeat,
        // flood and dictionary checks use the first; the keyword check uses the second.
        String filteredText = TextTags.applyTextStyle(this.roomInfo, filterText(this.input.getText()), false);
        String plainText;
        // Text that is empty after stripping tags and filtering is not sent, and focus is not
        // requested.
        if((plainText = filterText(TextTags.stripTags(this.input.getPlainText()))).length() == 0) return;
        // Without a connection only a local notice is shown, and no filter or window manager call
        // happens.
        if (!this.app.chatSession.isConnected()) {
            showText("Nie jesteś zarejestrowany na serwerze!!!");
        } else {
            // Filters apply only when the window is not locked, experimentalFlag is off and the
            // room is not private. The flood guard and repeat history record every message; each
            // check blocks sending only when its own ChatConfig flag is true, and because the
            // non-short-circuit & is used, the check itself always runs.
            if (!locked && !ChatConfig.experimentalFlag && !roomInfo.isPrivate()) {
                floodGuard.record(filteredText);
                repeatFilter.push(filteredText);

                if(ChatConfig.showGifTextFlag & repeatFilter.isRepeat()) {
                    msgSendBool = false;
                    repeatFlag = 1;
                }

                if(ChatConfig.showPicsFlag & floodGuard.isFlooding()) {
                    msgSendBool = false;
                    floodFlag = 1;
                }

                if(ChatConfig.showSmileysFlag & keywordFilter.containsKeyword(plainText)) {
                    msgSendBool = false;
                    keywordFlag = 1;
                }

                if(ChatConfig.showHelpFlag & tokenFilter.exceedsThreshold(filteredText)) {
                    msgSendBool = false;
                    tokenFlag = 1;
                }
            }

            // windowManager.sendMessage receives msgSendBool. The warning and shutdown checks below run
            // whenever it returns false, whatever the reason.
            boolean successBool = this.app.windowManager.sendMessage(this.roomInfo, filteredText, msgSendBool);
            // Only one warning is shown, by priority: keyword, repeat, flood, then dictionary.
            // Then if any filter reports hasCycled, the window is shut down but its view is kept.
            if (!successBool) {
                if (keywordFlag != 0) {
                    showText(keywordFilter.nextMessage(this.app.chatSession.getNick()));
                } else if (repeatFlag != 0) {
                    showText(repeatFilter.nextMessage(this.app.chatSession.getNick()));
                } else if(floodFlag != 0) {
                    showText(floodGuard.nextMessage(this.app.chatSession.getNick()));
                } else if(tokenFlag != 0) {
                    showText(tokenFilter.nextMessage(this.app.chatSession.getNick()));
                }

                if (keywordFilter.hasCycled()) {
                    shutdown(true);
                } else if (repeatFilter.hasCycled()) {
                    shutdown(true);
                } else if (floodGuard.hasCycled()) {
                    shutdown(true);
                } else if(tokenFilter.hasCycled()) {
                    shutdown(true);
                }
            }
        }

        // Focus returns to the input after sending or after the not-connected notice.
        this.input.requestFocus();
    }

    /**
     * Otwiera nowe okno prywatne
     * @param nick Nick do jakiego ma otworzyc
     */
    private void openUserChat(String nick) {
        // No private chats open from a moderated room; any exception while checking is ignored and
        // the open goes on.
        try {
            if (roomInfo.isModerated()) {
                return;
            }
        } catch (Exception e) {}

        // Selecting one's own nick does nothing.
        if (nick.equals(app.chatSession.getNick())) {
            return;
        }

        String name;
        // A nick that cannot be encoded is only logged.
        if ((name = TextCodec.encodeText(nick)) == null) {
            ChatApplet.verboseLog("Nie znam nicka: " + nick);
        } else {
            app.windowManager.openPrivateWindow(name);
        }
    }

    /**
     * A refused lookup returns false and leaves the cursor as it was.
     */
    private final boolean handleRoomCommand(String category) {
        CategoryTreeThread categorytreethread = this.app.workerThread;

        int categoryId;
        boolean loaded;
        try {
            loaded = categorytreethread.isCategoryLoaded(category);
            categoryId = categorytreethread.getCategoryId(category);
        } catch(IllegalAccessException ex) {
            return false;
        }

        // The wait cursor stays until refreshRoomList runs for a category. A loaded category is
        // drawn at once; otherwise its opening is requested and, if accepted, the ID is recorded
        // in roomInfo. True is returned in both cases.
        this.roomListPanel.setCursor(waitCursor);
        if(loaded) {
            refreshRoomList(categoryId);
        } else if(categorytreethread.openCategory(categoryId)) {
            this.roomInfo.addCategoryId(categoryId);
        }

        return true;
    }

    /**
     * Wyswietla tekst na czacie
     * @param text Tekst do wyswietlenia
     */
    public final void showText(String text) {
        // Null text, or a text panel already released by shutdown, is ignored; false marks normal
        // text, while showHistory passes true for history.
        if(text == null || this.chatText == null) {
            return;
        }

        ChatApplet.verboseLog("*** wyświetlam tekst: " + text);
        try {
            this.chatText.appendText(text, false);
        } catch(NullPointerException ex) {
            ChatApplet.logException(ex);
        }
    }

    /**
     * Blokuje pozycje tekstow kanalu; ponawia probe, dopoki panel tekstow nie powstanie
     * @param flag
     */
    public final void setInputLocked(boolean flag) {
        // Up to 25 attempts 200 ms apart, about 5 seconds in all, blocking the calling thread. If
        // the panel appears after the third failed attempt, the fourth succeeds after about 600
        // ms; if it never appears, only a debug line is logged.
        int i = 0;

        while(i < 25) {
            try {
                this.chatText.setSticky(flag);
                return;
            } catch(NullPointerException ex) {
                try {
                    Thread.sleep(200L);
                } catch(InterruptedException ex1) {}
            }

            i++;
        }

        ChatApplet.debugLog("OknoGUI::zablokujPozycje: tekstyKanalu == null; możliwy wyścig");
    }

    /**
     * Pokazuje tekst historii czatu
     * @param s
     */
    public final void showHistory(String s) {
        if(s == null || this.chatText == null) {
            return;
        }

        ChatApplet.verboseLog("*** wyświetlam tekst historii: " + s);
        try {
            this.chatText.appendText(s, true);
        } catch(NullPointerException ex) {
            ChatApplet.logException(ex);
        }
    }

    /**
     * Windows without a user list, such as private ones, never contain a nick.
     */
    public final boolean containsNick(String nick) {
        if (null != this.userList) {
            return this.userList.containsUser(nick);
        }
        return false;
    }


    /**
     * Dodaje do listy ludzi w pokoju
     * @param s
     * @param newlyAdded Czy kolejny juz w liscie
     */
    public final void addUser(String s, boolean newlyAdded) {
        // Null or empty nicks are ignored, and the count label is updated only after a full list
        // has been shown once.
        if(s == null || s.length() <= 0 || this.userList == null) {
            return;
        }
        this.userList.setPermission(s, newlyAdded);
        if(this.userListShown) {
            updateOnlineCount();
        }

    }

    /**
     * Dodaje caly wektor usersow dla okna
     * @param newUsers
     */
    public final void showUserList(Vector newUsers) {
        // An empty or null vector leaves the list hidden and userListShown false, so addUser keeps
        // skipping count updates.
        if(newUsers != null && newUsers.size() > 0 && this.userList != null) {
            this.userList.addUsers(newUsers);


            try {
                this.userListShown = true;
                this.userList.setVisible(true);
                this.userListPanel.validate();
                updateOnlineCount();
            } catch(NullPointerException ex) {}

            if(this.userListShown) {
                updateOnlineCount();
            }

        }
    }
    
    /**
     * The component is the image observer, so it is repainted as more of the image loads.
     */
    protected static void drawImage(Graphics graphics, Component component, Image background) {
        graphics.drawImage(background, 0, 0, component);
    }

    /**
     * Odpowiedzialny za rysowanie panelu z informacjami o pokoju
     * @param newTopic
     * @param streamUrl
     * @param imageName
     * @param galleryUrl
     * @param modeVisible czy od razu przeliczyc uklad kontenera
     */
    public final synchronized void setRoomInfo(String newTopic, String streamUrl, String imageName, String galleryUrl, boolean modeVisible) {
        // Synchronized because room details can arrive while the panel is being rebuilt. Private
        // windows have no modPanel, so nothing is stored. Rows are stacked from k = 0: picture,
        // topic, stream, gallery, options, help, logo, exit, maximize; a room with a topic and
        // options shown gets topic 0, options 1, exit 2 and maximize 3.
        if(this.modPanel == null) {
            return;
        }
        
        this.modPanel.removeAll();
        this.topic = newTopic;
        this.streamUrl = streamUrl;
        this.imageName = imageName;
        this.galleryUrl = galleryUrl;
        int k = 0;
        boolean hasInfo = false;
        if(imageName != null && imageName.length() > 0) {
            hasInfo = true;
            // The picture comes from the "zdcz/" folder under the applet code base, and the
            // MediaTracker waits for it so its size is known; interruptions are ignored.
            this.backgroundImage = this.app.getImage(this.app.getCodeBase(), "zdcz/" + imageName);
            MediaTracker mediatracker = new MediaTracker(this.app);
            mediatracker.addImage(this.backgroundImage, 0);
            
            try {
                mediatracker.waitForAll();
            } catch(Exception ex) {}

            // Same size rule as the sponsor banner: unknown values become 10 by 100, and the
            // result is capped at 150 by 200.
            int w = 10;
            int h = 100;
            if(null != this.backgroundImage) {
                w = this.backgroundImage.getWidth(null);
                h = this.backgroundImage.getHeight(null);
                if(w < 0) {
                    w = 10;
                }

                if(h < 0) {
                    h = 100;
                }

                if(w > 150) {
                    w = 150;
                }

                if(h > 200) {
                    h = 200;
                }
            }
            Dimension dimension = new Dimension(w, h);
            SideCanvas sideCanvas = new SideCanvas(this, dimension);
            addToLayout(0, k++, 1, 1, 0.0D, 0.0D, 0, 10, sideCanvas, this.modPanel, this.constraints);
        }
        
        if(this.topic != null && this.topic.length() > 0) {
            hasInfo = true;
            LabelCanvas topicLabel = new LabelCanvas(newTopic, 0, 10, 80, 80, ChatConfig.textColor, ChatConfig.textBgColor, 0, 3, 1, 0);
            addToLayout(0, k++, 1, 1, 0.0D, 0.0D, 0, 10, topicLabel, this.modPanel, this.constraints);
        }
        
        if(this.streamUrl != null && this.streamUrl.length() > 0) {
            hasInfo = true;
            // A new stream button is built on each call; the previous one went with removeAll.
            this.streamButton = new ToggleImageButton(this.app.imageStore.get("streaming.gif"), this.app.imageStore.get("streaming2.gif"), this.parentContainer, false);
            this.streamButton.addMouseListener(this);
            addToLayout(0, k++, 1, 1, 0.0D, 1.0D, 0, 11, this.streamButton, this.modPanel, this.constraints);
        }
        
        if(galleryUrl != null && galleryUrl.length() > 0) {
            hasInfo = true;
            this.galleryButton = new ToggleImageButton(this.app.imageStore.get("galeria.gif"), this.app.imageStore.get("galeria2.gif"), this.parentContainer, false);
            this.galleryButton.addMouseListener(this);
            addToLayout(0, k++, 1, 1, 0.0D, 1.0D, 0, 11, this.galleryButton, this.modPanel, this.constraints);
        }
        
        // funcFlags bit 1 shows the options button; bit 2 shows help unless noHelp is set.
        if((ChatConfig.funcFlags & 1) > 0) {
            addToLayout(0, k++, 1, 1, 0.0D, 1.0D, 0, 11, this.optionsButton, this.modPanel, this.constraints);
        }
        
        if(!ChatConfig.noHelp && (ChatConfig.funcFlags & 2) > 0) {
            addToLayout(0, k++, 1, 1, 0.0D, 4D, 0, 11, this.helpButton, this.modPanel, this.constraints);
        }
        
        // The logo appears only when the room supplied no picture, topic or links. Its size is
        // clamped between 0 and 80 wide and 0 and 150 high, so a 200x40 logo is drawn at 80x40.
        if(!hasInfo && !this.isModeratorView() && (null != this.app.logoImage)) {
            Image image;
            int w = this.maxImageSize.width;
            int h = this.maxImageSize.height;
            image = this.app.logoImage;
            if(null != image) {
                w = image.getWidth(null);
                h = image.getHeight(null);
            }
            if(w < 0) {
                w = 0;
            }
            
            if(h < 0) {
                h = 0;
            }
            
            if(w > this.maxImageSize.width) {
                w = this.maxImageSize.width;
            }
            
            if(h > this.maxImageSize.height) {
                h = this.maxImageSize.height;
            }
            
            Dimension dimension1 = new Dimension(w, h);
            LogoCanvas logo = new LogoCanvas(this, dimension1, image);
            // The logo links to the base URL only when one exists.
            if(this.app.hasBaseUrl()) {
                URL url = this.app.getBaseUrl();
                logo.addMouseListener(new UrlClickListener(this, url));
                logo.setCursor(new Cursor(Cursor.HAND_CURSOR));
            }
            
            addToLayout(0, k++, 1, 1, 0.0D, 0.0D, 0, 10, logo, this.modPanel, this.constraints);
        }
        
        // The large vertical weights of exit (25) and maximize (10) give them most of the leftover
        // height; maximize also needs funcFlags bit 32.
        addToLayout(0, k++, 1, 1, 0.0D, 25D, 0, 10, this.exitButton, this.modPanel, this.constraints);
        if(this.maximizeButton != null && (ChatConfig.funcFlags & 32) > 0) {
            addToLayout(0, k, 1, 1, 0.0D, 10D, 0, 11, this.maximizeButton, this.modPanel, this.constraints);
        }
        
        // Callers that go on adding components, such as createToolbar, pass false and validate
        // later.
        if(modeVisible) {
            this.parentContainer.validate();
        }
    }

    /**
     * Updatuje pojedyncze osobe
     * @param who
     * @param added
     */
    public final void updateUser(String who, boolean added) {
        // Expects a channel window, since userList is null in private windows.
        this.userList.updatePermission(who, added);
        updateOnlineCount();
    }

    public void refreshTitle() {
        try {
            // A refused title read leaves the label unchanged.
            this.statusLabel.setText(this.roomInfo.getTitle());
            this.statusLabel.repaint();
        } catch(IllegalAccessException ex) {}
    }

    /**
     * uaktualnia liste pokoi/"kategorii"/folderow
     * @param cat
     */
    protected final void refreshRoomList(int cat) {
        // Adds the subcategory folders under cat, then the category's room entries, and ends the
        // wait cursor that handleRoomCommand set.
        UserTree.initStatics();
        Enumeration e = this.app.workerThread.getSubcategoryIds(cat);
        
        while(e.hasMoreElements()) {
            int id = ((Integer)e.nextElement()).intValue();
            this.roomListPanel.addFolder(cat, id, this.app.workerThread.getCategoryName(id));
        }
        UserTree.initStatics();
        this.roomListPanel.addUsers(cat, this.app.workerThread.getCategoryEntries(cat));
        this.roomListPanel.setCursor(defaultCursor);
    }
    
    /**
     * Przenosi czat do osobnego okna albo maksymalizuje okno czata
     */
    private final void detachWindow() {
        /// Obsluga GUI: jesli nieznany ekran -> pobierz jego wymiary
        if(this.screenSize == null) {
            // The screen size is read once and cached.
            this.screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        }

        /// Jesli ChatPane.detached == true
        /// tworzysz nowego frame okna i tak samo okno czata
        if(detached) {
            // The frame covers the screen minus 10 pixels of height; a 1024x768 screen gives a
            // 1024x758 frame.
            this.detachedWindow = new ChatWindow(this.app.windowManager, this.app.chatFont, this.screenSize.width, this.screenSize.height - 10);
            this.detachedWindow.setBounds(0, 0, this.screenSize.width, this.screenSize.height - 10);
            this.detachedWindow.addWindowListener(new CloseWindowListener(this));
            String channelName;
            // The frame title is the channel name when the worker thread knows one.
            if((channelName = this.app.workerThread.getChannelName(this.roomInfo.getWindowName())) != null) {
                this.detachedWindow.setTitle(channelName);
            }
            
            this.contentContainer = this.detachedWindow;
            // Both containers stay hidden while the view moves, and are shown again at the end of
            // this branch.
            this.parentContainer.setVisible(false);
            this.contentContainer.setVisible(false);
            // The frame takes over the host's colours and cursor.
            setupContainer(this.detachedWindow, this.parentContainer.getForeground(), this.parentContainer.getBackground(), this.parentContainer.getCursor());
            this.parentContainer.removeAll();
            this.layoutTopBar(this.contentContainer);
            this.input.requestRelayout();
            /// W pierwotnym kontenerze zostaje informacja o nowym oknie
            this.parentContainer.setFont(new Font(ChatConfig.dialogFontName, Font.BOLD, 16));
            // The notice labels are created once and reused on later detaches; clicking the link
            // label brings the frame to the front through mouseReleased.
            if(this.detachedNoticeLabel == null) {
                this.detachedNoticeLabel = new Label("Czat otwarty w nowym oknie", Label.CENTER);
                this.returnLinkLabel = new Label("Przejdź do okna", Label.CENTER);
                this.returnLinkLabel.setForeground(Color.blue);
                this.returnLinkLabel.setCursor(handCursor);
                this.returnLinkLabel.addMouseListener(this);
            }
            addToLayout(0, 0, 1, 1, 0.0D, 0.0D, 0, 15, this.detachedNoticeLabel, this.parentContainer, this.constraints);
            addToLayout(0, 1, 1, 1, 0.0D, 0.0D, 0, 11, this.returnLinkLabel, this.parentContainer, this.constraints);
            this.parentContainer.validate();
            if(this.app.settings.hideSideFlag) {
                if(this.modPanel != null) {
                    this.modPanel.setVisible(false);
                }
                
                if(this.sidePanel != null) {
                    this.sidePanel.setVisible(false);
                }
            }
            contentContainer.setVisible(true);
            parentContainer.setVisible(true);
        } else if(parentContainer instanceof ChatWindow) {
            this.savedBounds = this.parentContainer.getBounds();
            this.parentContainer.setBounds(0, 0, this.screenSize.width, this.screenSize.height - 10);
            if(this.app.settings.hideSideFlag) {
                if(this.modPanel != null) {
                    this.modPanel.setVisible(false);
                }
                
                if(this.sidePanel != null) {
                    this.sidePanel.setVisible(false);
                }
            }
            this.parentContainer.validate();
        }
        // The maximize button shows pressed while maximized, and attachWindow releases it again.
        if(this.maximizeButton != null) {
            this.maximizeButton.setPressed(true);
            // With fontSizeSetFlag, fixed option strings are passed to roomInfo.applyOptions when
            // maximizing.
            if(this.app.settings.fontSizeSetFlag) {
                this.roomInfo.applyOptions("", "|", "uBio", "4");
            }
        }
    }
    
    /**
     * Reverses detachWindow: the view goes back into parentContainer with the frame's colours and
     * cursor, and the frame is disposed; a ChatWindow that was only maximized gets its saved
     * bounds back, or the default popup size when none were saved.
     */
    final void attachWindow() {
        if(this.detached) {
            this.parentContainer.setVisible(false);
            this.contentContainer.setVisible(false);
            if(this.app.settings.hideSideFlag) {
                if(this.modPanel != null) {
                    this.modPanel.setVisible(false);
                }
                
                if(this.sidePanel != null) {
                    this.sidePanel.setVisible(false);
                }
            }
            this.parentContainer.removeAll();
            this.parentContainer.setFont(this.app.chatFont);
            this.contentContainer = this.parentContainer;
            // Colours and cursor are read from the frame before it is disposed below.
            setupContainer(this.parentContainer, this.detachedWindow.getForeground(), this.detachedWindow.getBackground(), this.detachedWindow.getCursor());
            this.layoutTopBar(this.parentContainer);
            this.input.requestRelayout();
            if(this.maximizeButton != null) {
                this.maximizeButton.setPressed(false);
            }
            if(!this.detached && this.parentContainer instanceof ChatWindow) {
                ((ChatWindow)this.parentContainer).setTitle(this.detachedWindow.getTitle());
            }
            
            this.detachedWindow.dispose();
            this.detachedWindow = null;
            this.parentContainer.setVisible(true);
        } else if(this.parentContainer instanceof ChatWindow) {
            if(this.savedBounds != null) {
                this.parentContainer.setBounds(this.savedBounds);
            } else {
                this.parentContainer.setSize(ChatConfig.popupWidth, ChatConfig.popupHeight);
            }
            if(this.app.settings.hideSideFlag) {
                if(this.modPanel != null) {
                    this.modPanel.setVisible(false);
                }
                
                if(this.sidePanel != null) {
                    this.sidePanel.setVisible(false);
                }
            }
            this.parentContainer.validate();
        }
    }
    
    /**
     * One options dialog per applet; a second request raises the existing one.
     */
    public final void openOptions() {
        if(this.app.optionsDialog == null) {
            this.app.optionsDialog = new OptionsDialog(this.app);
        } else {
            this.app.optionsDialog.toFront();
            this.app.optionsDialog.requestFocus();
        }
    }
    
    private void saveState() {
        // Packs the settings into bits: gatekeeper 1, barman 2, scarecrow 4, mixed mode 8, emoticons
        // 0x10, auto private windows 0x20, no invite dialogs 0x40, nick case 0x80, startup 0x100,
        // ignore topic 0x200, hide nicks 0x400. Gatekeeper plus emoticons, for example, gives 0x11.
        int i = 0;
        if(this.app.showGatekeeper) {
            i = 1;
        }
        
        if(this.app.showBarman) {
            i |= 2;
        }
        
        if(this.app.showScarecrow) {
            i |= 4;
        }
        
        if(this.app.showPictures) {
            i |= 8;
        }
        
        if(this.app.showEmoticons) {
            i |= 0x10;
        }
        
        if(ChatConfig.autoOpenPrivWindows) {
            i |= 0x20;
        }
        
        if(ChatConfig.noInviteDialogs) {
            i |= 0x40;
        }
        
        if(ChatConfig.nickCaseSensitive) {
            i |= 0x80;
        }
        
        if(ChatConfig.enableStartupFlag) {
            i |= 0x100;
        }
        
        if(ChatConfig.ignoreTopicFlag) {
            i |= 0x200;
        }
        
        if(ChatConfig.hideNicksFlag) {
            i |= 0x400;
        }
        
        // The current input style is saved as the style to restore next time.
        this.styleTags = this.input.getStyleTags();
        StringBuffer buffer = new StringBuffer();
        String friendList = null;
        // Keys are joined with single spaces and the trailing space is cut. The list stays null
        // when the friends list has not changed, and an empty table gives "".
        if(this.app.windowManager.friendsChanged) {
            Enumeration friends = this.app.windowManager.nickLevels.keys();
            
            while(friends.hasMoreElements()) {
                buffer.append((String)friends.nextElement());
                buffer.append(' ');
            }
            friendList = buffer.toString();
            if(friendList.length() > 0) {
                friendList = friendList.substring(0, friendList.length() - 1);
            }
        }
        String ignoreList = null;
        // Same for the ignore list, gated on ignoredChanged instead of friendsChanged.
        if(this.app.windowManager.ignoredChanged) {
            buffer.setLength(0);
            Enumeration ignored = this.app.windowManager.ignoredNicks.keys();
            
            while(ignored.hasMoreElements()) {
                buffer.append((String)ignored.nextElement());
                buffer.append(' ');
            }
            
            ignoreList = buffer.toString();
            if(ignoreList.length() > 0) {
                ignoreList = ignoreList.substring(0, ignoreList.length() - 1);
            }
        }
        ((IrcConnection)this.app.chatSession).sendUserStatus(i, this.styleTags, friendList, ignoreList);
    }
    
    public final void refreshCheckboxes() {
        // A pressed button means the style is on, so each button follows the input's current
        // state.
        this.underlineButton.setPressed(this.input.isUnderline());
        this.boldButton.setPressed(this.input.isBold());
        this.italicButton.setPressed(this.input.isItalic());
        // The choosers select the input's current font name and size text; a value not in the list
        // leaves the selection as it was.
        this.fontChoice.select(this.input.getCurrentFontName());
        this.sizeChoice.select(String.valueOf(this.input.getFontSize()));
    }
    
    public final void applyRoomSettings(boolean sizeFlag, boolean fontFlag) {
        // Each room flag forces a style and disables its button: underlineFixed fixes underline
        // to underlineText, boldFixed fixes bold to boldText, and italicFixed fixes italic to
        // italicText. noPics disables emoticons.
        if(this.roomInfo.underlineFixed) {
            this.input.setUnderline(this.roomInfo.underlineText);
        }
        
        if(this.roomInfo.boldFixed) {
            this.input.setBold(this.roomInfo.boldText);
        }
        
        if(this.roomInfo.italicFixed) {
            this.input.setItalic(this.roomInfo.italicText);
        }
        
        this.underlineButton.setEnabled(!this.roomInfo.underlineFixed);
        this.boldButton.setEnabled(!this.roomInfo.boldFixed);
        this.italicButton.setEnabled(!this.roomInfo.italicFixed);
        this.emoticonButton.setEnabled(!this.roomInfo.noPics);
        // Pressed states follow the room defaults even when the style is not fixed.
        this.underlineButton.setPressed(this.roomInfo.underlineText);
        this.boldButton.setPressed(this.roomInfo.boldText);
        this.italicButton.setPressed(this.roomInfo.italicText);
        this.emoticonButton.setPressed(false);
        // colorFixed locks the text colour to roomInfo.colorIndex and disables the colour
        // choice.
        if(this.roomInfo.colorFixed) {
            this.input.setAllTextColor(this.roomInfo.colorIndex);
            this.colorButton.setEnabled(false);
        } else {
            this.colorButton.setEnabled(true);
        }
        
        // With sizeFlag the size list is rebuilt from the room's range and the default is applied;
        // min 10 and max 12 give "10", "11" and "12".
        if(sizeFlag) {
            this.sizeChoice.removeAll();
            int i = this.roomInfo.minSize;
            
            while(i <= this.roomInfo.maxSize) {
                this.sizeChoice.addItem(Integer.toString(i));
                i++;
            }
            this.sizeChoice.select(Integer.toString(this.roomInfo.defaultSize));
            this.input.setAllTextSize(this.roomInfo.defaultSize);
        }
        // The font list is always rebuilt from the room's fonts with the default font selected;
        // fontFlag also applies that font to the input.
        this.fontChoice.removeAll();
        
        for(int j = 0; j < this.roomInfo.fontNames.length; j++) {
            this.fontChoice.addItem(this.roomInfo.fontNames[j]);
        }
        
        this.fontChoice.select(TextTags.defaultFont);
        if(fontFlag) {
            this.input.setDefaultFont(TextTags.defaultFont);
        }
    }
    
    /**
     * Only presses and releases are handled; clicks, enter and exit do nothing.
     */
    public final void mouseClicked(MouseEvent mouseevent)
    {
    }
    
    public final void mouseEntered(MouseEvent mouseevent)
    {
    }
    
    public final void mouseExited(MouseEvent mouseevent)
    {
    }
    
    public final void mousePressed(MouseEvent mouseevent)
    {
        // Where the press is the popup trigger (as here), the nick menu opens on it.
        if(mouseevent.getSource() == userList && mouseevent.isPopupTrigger()) {
            this.contextMenu.show(this.userList, mouseevent.getX(), mouseevent.getY());
        }
    }
    
    public void mouseReleased(MouseEvent mouseevent) {
        Object obj;
        if((obj = mouseevent.getSource()) == streamButton) {
            if(this.appletContext != null && streamUrl != null) {
                try {
                    if(!this.streamUrl.startsWith("http://")) {
                        this.streamUrl = "http://" + this.streamUrl;
                    }
                    this.appletContext.showDocument(new URL(streamUrl));
                } catch(Exception ex) {}
            }
        } else if(obj == galleryButton) {
            if(this.appletContext != null && galleryUrl != null) {
                try {
                    if(!this.galleryUrl.startsWith("http://")) {
                        this.galleryUrl = "http://" + this.galleryUrl;
                    }
                    this.appletContext.showDocument(new URL(galleryUrl), "_blank");
                } catch(Exception ex) {}
            }
        } else if(obj == sendButton) {
            // Releasing the send button only resets the input field; sending goes through
            // sendMessage from the input's action event.
            this.input.reset();
        } else if(obj == ownRoomButton) {
            // Opens the user's own room, named from their encoded nick.
            String ownRoom = TextCodec.encodePrivateName(this.app.chatSession.getNick());
            this.app.windowManager.openChannel(ownRoom, true, true, true);
        } else if(obj == inviteButton) {
            // The own room is opened when missing, then the selected user is invited; no
            // selection, or selecting oneself, posts a red warning into the own room instead. The
            // own room is shown in every case.
            String name = this.userList.getSelectedName();
            String ownRoom = TextCodec.encodePrivateName(this.app.chatSession.getNick());
            if(!this.app.windowManager.hasChannel(ownRoom)) {
                this.app.windowManager.openChannel(ownRoom, true, true, true);
            }
            
            if(name != null && !name.equals(app.chatSession.getNick()))
            {
                app.chatSession.send(new InviteRequest(TextCodec.encodeText(name)));
            } else if(name == null) {
                app.windowManager.post(
                        new TargetedEvent(ownRoom, "", "{color=\"red\"}<b>Musisz zaznaczyć użytkownika, którego chcesz zaprosić!", true));
            } else if(name.equals(app.chatSession.getNick())) {
                app.windowManager.post(
                        new TargetedEvent(ownRoom, "", "{color=\"red\"}<b>Nie możesz zapraszać samego siebie!", true));
            }
            app.windowManager.showWindow(ownRoom);
        } else if(obj == optionsButton) {
            openOptions();
        } else if(obj == helpButton) {
            if(appletContext != null) {
                appletContext.showDocument(helpUrl, "_blank");
            }
        } else if(obj == printButton) {
            printChat();
        } else if(obj == privateChatButton) {
            String nick;
            if((nick = this.userList.getSelectedName()) != null)
            {
                openUserChat(nick);
            }
        } else if(obj == emoticonButton) {
            this.app.windowManager.showImageGrid();
        } else if(maximizeButton != null && obj == maximizeButton) {
            if(maximizeButton.isPressed()) {
                detachWindow();
            } else {
                attachWindow();
            }
        }
                
        // A second dispatch chain: the ignore and friends windows are built once per applet from a
        // duplicate of the user list, later clicks raise them.
        if(obj == ignoreButton) {
            if(this.app.ignoreListWindow == null) {
                PermissionPanel list;
                (list = this.userList.duplicate()).setForeground(
                    ChatConfig.listTextColor);
                list.setBackground(ChatConfig.listBgColor);
                this.app.ignoreListWindow = new IgnoreListWindow(this.app, list);
            } else {
                this.app.ignoreListWindow.toFront();
                this.app.requestFocus();
            }
        } else if(obj == friendsButton) {
            if(this.app.friendsWindow == null) {
                PermissionPanel list;
                (list = this.userList.duplicate()).setForeground(
                    ChatConfig.listTextColor);
                list.setBackground(ChatConfig.listBgColor);
                this.app.friendsWindow = new FriendsWindow(this.app, list);
            } else {
                this.app.friendsWindow.toFront();
                this.app.requestFocus();
            }
        } else if(obj == ignoreUserButton) {
            // Ignores the partner of this private window and closes the window completely.
            String name = TextCodec.decodeText(roomInfo.getWindowName());
            app.windowManager.ignoreNick(name);
            this.shutdown(false);
        } else if(obj == operatorOptionsButton) {
            ChatApplet.verboseLog("Managing op list");
            // The operator window is created once. Later clicks restore it if iconified, give it
            // the current user list and bring it to the front.
            if(this.opListWindow == null) {
                this.opListWindow = new OperatorOptionsFrame(this.app, this.userList, this.roomInfo.getRights(), this.roomInfo.getWindowName(), this.app.workerThread.getChannelName(this.roomInfo.getWindowName()));
                this.opListWindow.addWindowListener(new DisposeOnCloseListener(this));
                this.opListWindow.getExitButton().addMouseListener(new ReleaseDisposeListener(this));
                this.opListWindow.getRefreshButton().addMouseListener(new ReleaseActionListener(this));
                return;
            } else {
                if(this.opListWindow.getState() == Frame.ICONIFIED) {
                    this.opListWindow.setState(Frame.NORMAL);
                }
                
                this.opListWindow.setUserList(this.userList);
                this.opListWindow.toFront();
                this.opListWindow.requestFocus();
                return;
            }
        } else if(obj == exitButton) {
            this.shutdown(false);
        } else if(obj == colorButton) {
            // One colour dialog per applet; later clicks raise it.
            if(this.app.colorDialog == null) {
                this.app.colorDialog = new ColorPickerDialog(this);
                return;
            }
            this.app.colorDialog.toFront();
            return;
        }
        
        // Where the release is the popup trigger, the nick menu opens on it (mousePressed opens it
        // where the press is).
        if(obj == userList && mouseevent.isPopupTrigger()) {
            this.contextMenu.show((Component)obj, mouseevent.getX(), mouseevent.getY());
            return;
        }
        
        // The input style is set to the button's pressed state after the release.
        if(obj == boldButton) {
            this.input.setBold(this.boldButton.isPressed());
            return;
        }
        
        if(obj == italicButton) {
            this.input.setItalic(this.italicButton.isPressed());
            return;
        }
        
        if(obj == underlineButton) {
            this.input.setUnderline(this.underlineButton.isPressed());
            return;
        }
        
        if(obj == returnLinkLabel) {
            if(this.detachedWindow != null) {
                this.detachedWindow.toFront();
            }
            return;
        }
        
        // In a muted room, clicking the count label asks the server for the user count.
        if(obj == onlineCountLabel) {
            try {
                if(this.roomInfo.isMuted()) {
                    this.app.chatSession.send(new UserCountRequest(this.roomInfo.getWindowName()));
                }
            } catch(IllegalAccessException ex) {}
            return;
        }
        
        // Turning moderated mode off also releases the button; turning it on leaves the button
        // state to the caller. A refused state read sends nothing.
        if(obj == moderatorButton) {
            try {
                if(this.roomInfo.isModerated()) {
                    this.app.chatSession.send(new ModeratedModeRequest(this.roomInfo.getWindowName(), false));
                    this.moderatorButton.setPressed(false);
                    return;
                }
                
                this.app.chatSession.send(new ModeratedModeRequest(this.roomInfo.getWindowName(), true));
            } catch(IllegalAccessException ex) {}
        }
    }
    
    /**
     * When bold is allowed (boldFixed off) and funcFlags bit 8 is set, the button state decides;
     * otherwise the room's boldText does. The button and the input style are both set to the
     * inverse of that state.
     */
    public final void toggleBold()
    {
        boolean flag;
        // Example: with bold allowed and the button pressed, flag is true, so the button is
        // released and bold goes off; with bold fixed and boldText true, flag is false, so both
        // become on.
        if(!this.roomInfo.boldFixed && (ChatConfig.funcFlags & 8) != 0) {
            flag = this.boldButton.isPressed();
        } else {
            flag = !this.roomInfo.boldText;
        }
        
        this.boldButton.setPressed(!flag);
        this.input.setBold(!flag);
    }
    
    /**
     * Same rule as toggleBold, using italicFixed and italicText.
     */
    public final void toggleItalic()
    {
        boolean flag;
        if(!this.roomInfo.italicFixed && (ChatConfig.funcFlags & 8) != 0) {
            flag = this.italicButton.isPressed();
        } else {
            flag = !this.roomInfo.italicText;
        }
        
        this.italicButton.setPressed(!flag);
        this.input.setItalic(!flag);
    }
    
    /**
     * Same rule as toggleBold, using underlineFixed and underlineText.
     */
    public final void toggleUnderline()
    {
        boolean flag;
        if(!this.roomInfo.underlineFixed && (ChatConfig.funcFlags & 8) != 0) {
            flag = this.underlineButton.isPressed();
        } else {
            flag = !this.roomInfo.underlineText;
        }
        
        this.underlineButton.setPressed(!flag);
        this.input.setUnderline(!flag);
    }
    
    /**
     * Ordinary windows cannot add moderator questions; the call is only logged.
     */
    protected void addQuestion(String arg1, String arg2) {
        /// W zwyklym oknie dodawanie wiadomosci moderatora nie jest dostepne
        ChatApplet.verboseLog("Nie mozna dodac mesga bo nie jestes Moderatorem");
    }
    
    public final void refreshNick()
    {
        // Windows without a nick label, such as private ones or shut-down ones, are left alone;
        // otherwise the label at (1,0) is replaced with one showing the current nick.
        if(this.nickLabel == null) {
            return;
        }
        
        if(this.overrideContainer != null) {
            this.overrideContainer.remove(this.nickLabel);
            this.nickLabel = new LabelCanvas(this.app.chatSession.getNick(), 1, 12, 0, 0, ChatConfig.textColor, ChatConfig.textBgColor, 0, 0, 0, 0);
            addToLayout(1, 0, 1, 1, 0.0D, 0.0D, 0, 17, this.nickLabel, this.overrideContainer, this.constraints);
            this.overrideContainer.validate();
            return;
        }
        
        this.contentContainer.remove(this.nickLabel);
        this.nickLabel = new LabelCanvas(this.app.chatSession.getNick(), 1, 12, 0, 0, ChatConfig.textColor, ChatConfig.textBgColor, 0, 0, 0, 0);
        addToLayout(1, 0, 1, 1, 0.0D, 0.0D, 0, 17, this.nickLabel, this.contentContainer, this.constraints);
        this.parentContainer.validate();
    }

    /**
     * Przelacza przycisk wlasnego pokoju na przycisk zaproszenia (i odwrotnie)
     * @param open
     */
    public final void setOwnRoomOpen(boolean open) {
        // Private-prefix windows have neither button. The old button is removed before either is
        // placed, so row 4 never holds both.
        if(isPrivateChat()) {
            return;
        }
        
        try {
            this.sidePanel.remove(this.ownRoomButton);
            this.sidePanel.remove(this.inviteButton);
            if(!open) {
                addToLayout(0, 4, 1, 1, 1.0D, 0.0D, 2, 17, this.ownRoomButton, this.sidePanel, this.constraints);
                this.inviteHidden = true;
            } else {
                // The invite button is placed only when getItemCount() is above 1; else it
                // counts as taken out, so updateOnlineCount puts it back once the count exceeds 1.
                this.inviteRemoved = userList.getItemCount() <= 1;
                if(!this.inviteRemoved) {
                    addToLayout(0, 4, 1, 1, 1.0D, 0.0D, 2, 17, this.inviteButton, this.sidePanel, this.constraints);
                }
                this.inviteHidden = false;
            }
            
            this.contentContainer.validate();
        } catch(NullPointerException ex) {}
    }
    
    private final boolean isPrivateChat()
    {
        // Windows whose name starts with "prywatny_" count as private chats for button placement.
        String s = roomInfo.getWindowName();
        return s.startsWith("prywatny_");
    }
    
    public final void reloadWordFilter()
    {
        // Reloads the dictionary names from the applet attributes; does nothing once the filter is
        // gone.
        if(tokenFilter != null) {
            tokenFilter.loadImageNames(this.app.attributes.keys());
        }
    }
    
    public final void setUserListMode(boolean flag)
    {
        try {
            this.sidePanel.remove(this.userListPanel);
            // Puts userListPanel back with weighty 0.25 instead of the 1.0 used by resetUserList,
            // giving the list less of the spare height. With flag true, the count is reset to -1,
            // the list refreshed and a NamesRequest sent.
            addToLayout(0, this.userListRow, 2, 1, 1.0D, 0.25D, 1, 10, this.userListPanel, this.sidePanel, this.constraints);
            this.sidePanel.validate();
        } catch(Exception ex) {}
        
        if(flag) {
            setOnlineCount(-1);
            this.userList.refreshList();
            this.app.chatSession.send(new NamesRequest(this.roomInfo.getWindowName()));
        }
    }

    /**
     * Empties the list, marks the count unknown, restores the list's full vertical weight and asks
     * the server for the room's names again. Layout errors are ignored, but the names request is
     * always sent.
     */
    public final void resetUserList() {
        this.userList.refreshList();
        setOnlineCount(-1);

        try {
            this.sidePanel.remove(this.userListPanel);
            addToLayout(0, this.userListRow, 2, 1, 1.0D, 1.0D, 1, 10, this.userListPanel, this.sidePanel, this.constraints);
            this.sidePanel.validate();
        } catch(Exception e) {}

        this.userListPanel.invalidate();
        this.app.chatSession.send(new NamesRequest(this.roomInfo.getWindowName()));
    }

    public final void setOnlineCount(int count) {
        // Stores the count used for muted rooms and refreshes the label at once.
        this.onlineCount = count;
        updateOnlineCount();
    }
    
    private void printChat() {
        // Builds the print page heading. A channel's name is looked up in lower case, falling back
        // to ChatConfig.moderatorNick, and the topic is added as a subheading when readable.
        // User-derived text in the heading is escaped, while chat lines are appended as chatText
        // returns them, up to maxItems, and the result goes to the page's openPrint function.
        String title = "<h1>Czat Example</h1>";
        if(roomInfo.isChannel()) {
            String s = app.workerThread.getChannelName(roomInfo.getWindowName().toLowerCase());
            if(null == s) {
                s = ChatConfig.moderatorNick;
            }
            
            title = "<h1>Czat Example &mdash; rozmowa <em>" + escapeHtml(TextCodec.decodeText(app.chatSession.getEncodedNick())) + "</em> w pokoju <em>" + escapeHtml(s) + "</em></h1>";
            try {
                title += ("\n<h2>" + escapeHtml(this.roomInfo.getTitle()) + "</h2>");
            } catch(IllegalAccessException e) {}
        } else if(this.roomInfo.isPrivate()) {
            title = "<h1>Czat Example  &mdash; rozmowa <em>" + escapeHtml(TextCodec.decodeText(this.app.chatSession.getEncodedNick())) + "</em> z <em>" + escapeHtml(TextCodec.decodeText(this.roomInfo.getWindowName())) + "</em></h1>";
        }

        String allLines[] = chatText.getLines(ChatConfig.maxItems);
        StringBuffer html = new StringBuffer(title);
        int index = 0;
        int length = allLines.length;

        while(index < length) {
            html.append(allLines[index]);
            index++;
        }

        app.invokeJavaScript("openPrint", new String [] { html.toString() });
    }

    private static String escapeHtml(String text) {
        // A null argument becomes the text "null". For example, a<b & "c" becomes a&lt;b &amp;
        // &quot;c&quot;.
        String value = String.valueOf(text);
        StringBuffer out = new StringBuffer(value.length());
        for(int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch(c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Przelacza przycisk ignorowania na przycisk opcji operatora (i odwrotnie)
     * @param op
     */
    public final void setOperatorMode(boolean op) {
        // Swaps between ignoreButton and operatorOptionsButton at sidePanel cell (1,3), returning
        // at once when the requested button already exists. The new button always gets this object
        // as mouse listener, but is placed only with funcFlags bit 16; sidePanel must exist, so
        // this applies to channel windows.
        ToggleImageButton oldButton;
        ToggleImageButton newButton;
        if(op) {
            if(null != this.operatorOptionsButton) {
                return;
            }
            
            oldButton = this.ignoreButton;
            this.ignoreButton = null;
            this.operatorOptionsButton = new ToggleImageButton(this.app.imageStore.get("modoptions.gif"), this.app.imageStore.get("modoptions2.gif"), this.parentContainer, false);
            this.operatorOptionsButton.showTooltip("Opcje Operatora");
            newButton = this.operatorOptionsButton;
        } else {
            if(null != this.ignoreButton) {
                return;
            }
            
            oldButton = this.operatorOptionsButton;
            this.operatorOptionsButton = null;
            this.ignoreButton = new ToggleImageButton(this.app.imageStore.get("ignoruj.gif"), this.app.imageStore.get("ignoruj2.gif"), this.parentContainer, false);
            this.ignoreButton.showTooltip("Ignoruj użytkownika");
            newButton = this.ignoreButton;
        }
        
        if(null != oldButton) {
            this.sidePanel.remove(oldButton);
        }
        
        if((ChatConfig.funcFlags & 16) > 0) {
            addToLayout(1, 3, 1, 1, 1.0D, 0.0D, 2, 13, newButton, this.sidePanel, this.constraints);
        }
        
        newButton.addMouseListener(this);
        this.sidePanel.validate();
        this.sidePanel.repaint();
    }
}
