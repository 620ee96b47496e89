package pl.wp.czat.applet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.wp.czat.applet.dialog.BanMessagePopup;

/**
 * Główna klasa sieciowa — implementuje protokół IRC oraz rozszerzenia serwera czatu.
 * Dziedziczy po Thread, aby obsługiwać połączenie w tle.
 */
public final class IrcConnection extends Thread implements ChatTarget, QueryListener {

    private final QueryCache parser = new QueryCache(this);
    public boolean greeted = false;
    public boolean announceJoin = false;

    private FriendFinder isonWatcher;
    private SocketReader readerThread;
    private Socket socket;
    private BufferedReader input;
    private PrintWriter output;
    protected ChatApplet applet;
    private String nick;
    private boolean registered = false;
    private boolean online = false;
    private boolean inputPaused = true; // czy wstrzymać przyjmowanie zdarzeń z kolejki
    private final MessageQueue eventQueue = new MessageQueue();
    private final PolishTextUtils whoisCache = new PolishTextUtils();
    private int loginAttempts = 0;
    // tabele do kodowania tokenu logowania
    private static byte[] keyA = ChatConfig.keyTableA;
    private static byte[] keyB = ChatConfig.keyTableB;
    // komunikaty przy kolizji nicków
    private static final String[] retryMessages = new String[] { "",
            "Spróbuj wejść z innym nickiem." };
    private static final String[] dialogMessages = new String[] { "", "", "", "" };
    private String magicValue = "";
    private boolean magicReceived = false;
    private boolean killShown = false;
    private int nickRetries = 0;
    private boolean pingPending = false;
    private String nickName, password = "", channel = "", pendingTopic = "";
    private boolean connectRequested = false;
    private boolean loginError = false;
    private static int authFlags = 0;
    private static char authSuffix = 'n';
    private boolean skipMotd = false;
    private long connectTime = -1;
    private Vector channelUsers;

    // inicjalizacja statyczna tabel kodujących
    static {
        int i = 0;
        while ((i & 32) == 0) {
            keyA[i] = (byte) (keyA[i] + i & 15);
            keyB[i] = (byte) (keyB[i] - i & 15);
            i++;
        }
    }

    public final void setNickName(String nickArg) {
        nickName = nickArg;
    }

    public final void setPassword(String passArg) {
        password = passArg;
    }

    public final void requestConnect() {
        connectRequested = true;
    }

    public final void requestRejoin() {
        if (applet.chatView != null) {
            applet.chatView.chat.reset();
            markRegistered();
        }
    }

    public final void markRegistered() {
        registered = true;
        loginAttempts = 0;
    }

    // dołącza do kanału z hasłem
    public final void joinChannel(String chanArg, String passArg) {
        if (applet.chatView != null) {
            applet.chatView.chat.showText("");
        }
        send(new JoinRequest(chanArg, false, passArg));
    }

    public IrcConnection(ChatApplet appletArg) {
        applet = appletArg;
        nickName = ChatConfig.fullNick;
        registered = false;
        resetChannelUsers();
        online = false;
        if (ChatConfig.debugFlag) {
            this.setName("ProtokolIRCa");
        }
        this.start();
    }

    // Nawiązuje połączenie TCP z serwerem IRC
    private boolean connect(String hostArg, int portArg) throws IOException {
        pingPending = false;
        online = false;
        if (1 == ChatConfig.loginMode) {
            ChatApplet.verboseLog("Ok, autoryzujemy usera");
            if (ChatConfig.fullNick.length() == 0) {
                ChatApplet.debugLog("Autoryzacja nie powiodła się!!!");
                try {
                    applet.getAppletContext().showDocument(
                            new URL(ChatConfig.notLoggedInUrl));
                } catch (MalformedURLException malformedURLException) {
                }
                return false;
            }
        }
        ChatApplet.verboseLog("");
        registered = false;
        boolean connected = false;
        boolean firstAttempt = true;
        long connectStart = System.currentTimeMillis();
        int tryIndex = 1;
        boolean reportError = true;
        while (!connected) {
            try {
                if (!firstAttempt) {
                    firstAttempt = false;
                    try {
                        if (System.currentTimeMillis() - connectStart < 2000) {
                            this.sleep(2000);
                        }
                    } catch (InterruptedException interruptedException) {
                    }
                }
                ChatApplet.verboseLog("Proba na port: " + portArg);
                socket = new Socket(hostArg, portArg);
                connected = true;
            } catch (IOException exception) {
                if (ChatConfig.portOrder.length > 0) {
                    if (tryIndex == ChatConfig.portOrder.length) {
                        if (reportError) {
                            StringBuffer portsNum = new StringBuffer();
                            for (int i = 0; i < ChatConfig.portsArray.length; i++) {
                                if (i > 0) {
                                    portsNum.append(", ");
                                }
                                portsNum.append(ChatConfig.portsArray[i]);
                            }
                            for (int i = 0; i < ChatConfig.connectionProblemMessages.length; i++) {
                                if (ChatConfig.connectionProblemMessages[i].equals("%%HOST%%")) {
                                    ChatConfig.connectionProblemMessages[i] = hostArg;
                                }
                                if (ChatConfig.connectionProblemMessages[i].equals("%%PORTY%%")) {
                                    ChatConfig.connectionProblemMessages[i] = portsNum.toString();
                                }
                            }
                            new PasswordDialog(applet,
                                    "Problem z połączeniem",
                                    ChatConfig.connectionProblemMessages, "",
                                    null, null, ChatConfig.textBgColor);
                            reportError = false;
                        }
                        tryIndex = 0;
                    }
                    portArg = ChatConfig.portsArray[ChatConfig.portOrder[tryIndex]];
                }
                if (announceJoin) {
                    if (1 == ChatConfig.loginMode) {
                        applet.windowManager.broadcastLine("Sprawdź swoje połączenie z Internetem");
                    } else {
                        applet.windowManager.broadcastLine("<b><color=\"red\">Problem z połączeniem...");
                    }
                }
                connected = false;
                firstAttempt = false;
                connectStart = System.currentTimeMillis();
                tryIndex++;
            }
        }
        socket.setSoTimeout(ChatConfig.socketTimeout);
        try {
            input = new BufferedReader(new InputStreamReader(socket.getInputStream(), ""));
            output = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), ""),
                    true);
        } catch (UnsupportedEncodingException e) {
            input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            output = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()), true);
        }
        try {
            ChatConfig.localAddress = socket.getLocalAddress().getHostAddress();
        } catch (NullPointerException npe) {
            ChatConfig.localAddress = "";
        } catch (SecurityException e) {
            ChatConfig.localAddress = "";
        }
        // uruchom wątek odczytu
        readerThread = new SocketReader(this, input);
        readerThread.start();
        ChatApplet.verboseLog("Podłączony");
        online = true;
        return online;
    }

    // rozłączenie i ewentualne ponowne połączenie
    private void disconnect(boolean reconnect) {
        pingPending = false;
        online = false;
        inputPaused = true;
        connectTime = -1;
        applet.windowManager.broadcastLine("Rozłączony");
        sendLine("QUIT :Aplet sie nagadal i mowi adios");
        if (!reconnect) {
            applet.settings.chatEnabledFlag = false;
        }
        if (readerThread != null) {
            readerThread.shutdown();
        }
        readerThread = null;
        try {
            if (input != null) {
                input.close();
            }
        } catch (Exception exception) {
        }
        if (output != null) {
            output.close();
        }
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception exception) {
        }
        if (reconnect) {
            nickRetries = 0;
            String trail = "";
            int seconds = (int) Math.round(2D + Math.random() * 5D);
            if (seconds < 5) {
                trail = "";
            }
            if (connectRequested) {
                applet.windowManager.broadcastLine("Ponowne połączenie za " + seconds + " sekund" + trail);
            }
            applet.windowManager.resetChannels();
            Thread.interrupted();
            try {
                Thread.sleep(seconds * 1000);
            } catch (InterruptedException interruptedexception) {
                return;
            }
        } else {
            applet.settings.chatEnabledFlag = false;
            applet.windowManager.shutdownAll(true);
            registered = false;
        }
    }

    // NICK + PASS + USER
    private void login(String nickArg, String userName, String realName) {
        if (nickArg.length() == 0) {
            return;
        }
        magicReceived = false;
        authFlags = 1;
        requestTicket(getNick());
        sendLine("NICK " + nickArg);
        if (password != null && password.length() > 0 && !password.equalsIgnoreCase("")) {
            sendLine("PASS " + password);
        }
        authFlags += 2;
        ChatApplet.verboseLog("***** 1");
        while (online && applet.settings.chatEnabledFlag && !magicReceived) {
            ChatApplet.verboseLog("***** 2");
            ChatEvent evt;
            if ((evt = dequeue()) instanceof ServerLine) {
                ServerLine lineevt = (ServerLine) evt;
                handlePing(lineevt);
                continue;
            }
            ChatApplet.debugLog(evt + "");
        }
        if (online) {
            authFlags += 4;
        }
        if (applet.settings.chatEnabledFlag) {
            authFlags += 8;
        }
        if (magicReceived) {
            authFlags += 16;
        }
        if (online && applet.settings.chatEnabledFlag) {
            ChatApplet.verboseLog("***** 3");
            if (userName.length() == 0) {
                sendLine("USER " + nickArg + " 8 " + encodeAuthToken(magicValue) + " :"
                        + realName);
            } else {
                sendLine("USER " + userName + " 8 " + encodeAuthToken(magicValue)
                        + " :" + realName);
            }
        }
        ChatApplet.verboseLog("***** 4");
        nick = nickArg;
        return;
    }

    // Główna pętla wątku — łączy z serwerem i obsługuje kolejkę zdarzeń
    @Override
    public final void run() {
        String name, target, arg;
        while (applet.settings.chatEnabledFlag) {
            ChatEvent evt;
            if (connectRequested) {
                ChatApplet.verboseLog("Podłączam!!!");
                try {
                    if (!connect(ChatConfig.hostName, ChatConfig.port)) {
                        applet.settings.chatEnabledFlag = false;
                        ChatApplet.debugLog("Wystąpił wewnętrzny błąd czata.");
                        applet.showStatus("Wystąpił wewnętrzny błąd czata.");
                    }
                } catch (IOException ioe) {
                    ChatApplet.debugLog("Nie mogę skontaktować się z serwerem " + ioe.getMessage());
                    applet.showStatus("Nie mogę skontaktować się z serwerem " + ioe.getMessage());
                    ChatApplet.logException(ioe);
                    applet.settings.chatEnabledFlag = false;
                    return;
                }
                eventQueue.clear();
                if (online && applet.settings.chatEnabledFlag) {
                    login(TextCodec.encodeText(getNick()), ChatConfig.localAddress, "Czat-Applet");
                }
                inputPaused = false;
                while (online && applet.settings.chatEnabledFlag && !inputPaused) {
                    if ((evt = dequeue()) instanceof ServerLine) {
                        ServerLine lineevt = (ServerLine) evt;
                        handlePing(lineevt);
                        continue;
                    }
                    if (evt instanceof PrivmsgRequest) {
                        PrivmsgRequest msgevt = (PrivmsgRequest) evt;
                        name = msgevt.getMessage();
                        target = msgevt.getTarget();
                        arg = name;
                        if (online && registered) {
                            sendLine("PRIVMSG " + target + " :" + arg);
                        }
                        continue;
                    }
                    if (evt instanceof PartRequest) {
                        PartRequest partevt = (PartRequest) evt;
                        name = partevt.getNick();
                        if (registered) {
                            if (name
                                    .equals(TextCodec.toPrivateName(nick))) {
                                applet.windowManager.setPrivateModeAll(false);
                            }
                            if (name.charAt(0) != '#' && name.charAt(0) != '&') {
                                name = "#" + name;
                            }
                            sendLine("PART " + name);
                        }
                        continue;
                    }
                    if (evt instanceof JoinRequest) {
                        JoinRequest joinevt = (JoinRequest) evt;
                        pendingTopic = joinevt.argument;
                        name = joinevt.getNick();
                        if (!registered && loginAttempts == 0) {
                            continue;
                        }
                        if (name.charAt(0) != '#' && name.charAt(0) != '&') {
                            name = "#" + name;
                        }
                        channel = name;
                        if (pendingTopic != null) {
                            sendLine("" + name + " " + pendingTopic);
                            continue;
                        }
                        sendLine("" + name);
                        continue;
                    }
                    if (evt instanceof IsonRequest) {
                        IsonRequest isonevt = (IsonRequest) evt;
                        if (!registered) {
                            if (isonWatcher != null) {
                                isonWatcher.abortWait();
                            }
                            continue;
                        }
                        sendLine("ISON " + isonevt.getName());
                        continue;
                    }
                    if (evt instanceof ModeRequest) {
                        ModeRequest modeevt = (ModeRequest) evt;
                        name = modeevt.getNick();
                        sendLine("MODE #" + name);
                        continue;
                    }
                    if (evt instanceof WhoRequest) {
                        WhoRequest whoevt = (WhoRequest) evt;
                        name = whoevt.getNick();
                        if (!name.equals(nick)) {
                            sendLine("WHO " + name);
                        }
                        continue;
                    }
                    if (evt instanceof WhoisRequest) {
                        WhoisRequest whoisevt = (WhoisRequest) evt;
                        name = whoisevt.getText();
                        sendLine("WHOIS " + name);
                        continue;
                    }
                    if (evt instanceof InviteRequest) {
                        InviteRequest inviteevt = (InviteRequest) evt;
                        if (registered) {
                            name = stripChannelPrefix(TextCodec
                                    .encodePrivateName(getNick()));
                            sendLine("INVITE " + inviteevt.getNick() + " #" + name);
                        }
                        continue;
                    }
                    if (evt instanceof CategoryRequest) {
                        CategoryRequest categoryevt = (CategoryRequest) evt;
                        if (registered) {
                            sendLine("SQUERY WPServ :KATASK " + categoryevt.getValue());
                        }
                        continue;
                    }
                    if (evt instanceof DisconnectRequest) {
                        DisconnectRequest discoevt = (DisconnectRequest) evt;
                        inputPaused = true;
                        disconnect(discoevt.flag);
                        continue;
                    }
                    if (evt instanceof OpRequest) {
                        OpRequest opevt = (OpRequest) evt;
                        if (registered) {
                            sendLine("SQUERY WPServ :OP " + opevt.getOpNick() + " "
                                    + opevt.getOpLevel() + " " + opevt.getChannel());
                        }
                        continue;
                    }
                    if (evt instanceof TopicRequest) {
                        TopicRequest topicevt = (TopicRequest) evt;
                        if (registered) {
                            sendLine("SQUERY WPServ :TOPIC #"
                                    + topicevt.getNick().toLowerCase() + " " + topicevt.getLabel());
                        }
                        continue;
                    }
                    if (evt instanceof QuestionRequest) {
                        QuestionRequest questionevt = (QuestionRequest) evt;
                        if (registered) {
                            sendLine("SQUERY WPServ :PYTANIE #"
                                    + questionevt.getNick().toLowerCase() + " " + questionevt.getTarget());
                        }
                        continue;
                    }
                    if (evt instanceof ModeratedModeRequest) {
                        ModeratedModeRequest moderatedevt = (ModeratedModeRequest) evt;
                        if (registered) {
                            arg = moderatedevt.isOn() ? "MODERACJA_ON " : "MODERACJA_OFF ";
                            sendLine("SQUERY WPServ :" + arg + '#'
                                    + moderatedevt.getNick().toLowerCase());
                        }
                        continue;
                    } else if (evt instanceof FlaggedNotice) {
                        FlaggedNotice flagevt = (FlaggedNotice) evt;
                        if (registered) {
                            arg = flagevt.isVisible() ? "" : "";
                            sendLine("SQUERY WPServ :" + arg + '#'
                                    + flagevt.getNick().toLowerCase());
                        }
                        continue;
                    } else if (evt instanceof KickRequest) {
                        KickRequest kickevt = (KickRequest) evt;
                        if (registered) {
                            sendLine("SQUERY WPServ :KICK #"
                                    + kickevt.getNick().toLowerCase() + " " + kickevt.getText() + " " + kickevt.getQuote());
                        }
                        continue;
                    } else if (evt instanceof NamesRequest) {
                        NamesRequest namesevt = (NamesRequest) evt;
                        if (registered) {
                            sendLine("NAMES #" + namesevt.getNick().toLowerCase());
                        }
                        continue;
                    } else if (evt instanceof UserCountRequest) {
                        UserCountRequest usercountevt = (UserCountRequest) evt;
                        if (registered) {
                            sendLine("COUNT #" + usercountevt.getNick().toLowerCase());
                        }
                        continue;
                    } else if (evt instanceof BanIpRequest) {
                        BanIpRequest banipevt = (BanIpRequest) evt;
                        if (registered) {
                            ChatApplet.verboseLog("Dostalem zdarzenie BanIP.");
                            sendLine("SQUERY WPServ :BANIP #"
                                    + banipevt.getNick().toLowerCase() + " " + banipevt.getText() + " " + banipevt.getDurationSeconds() + " " + banipevt.getNote());
                        }
                        continue;
                    } else if (evt instanceof BanNickRequest) {
                        BanNickRequest bannickevt = (BanNickRequest) evt;
                        if (registered) {
                            ChatApplet.verboseLog("Dostalem zdarzenie banNick.");
                            sendLine("SQUERY WPServ :BANNICK #"
                                    + bannickevt.getNick().toLowerCase() + " " + bannickevt.getText() + " " + bannickevt.getDurationSeconds() + " " + bannickevt.getNote());
                        }
                        continue;
                    } else if (evt instanceof WarnRequest) {
                        WarnRequest warnevt = (WarnRequest) evt;
                        if (registered) {
                            ChatApplet.verboseLog("Dostalem zdarzenie warn.");
                            sendLine("SQUERY WPServ :WARN #"
                                    + warnevt.getNick().toLowerCase() + " " + warnevt.getText() + " " + warnevt.getTarget());
                        }
                        continue;
                    } else if (evt instanceof BanNotice) {
                        showBanDialog((BanNotice) evt);
                        continue;
                    } else if (evt == null) {
                        break;
                    }
                }
            } else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException irq) {
                    ChatApplet.verboseLog("Wystąpił wyjątek w ProtokolIRCa.run()");
                }
            }
        }
    }

    // pobiera ticket logowania (tryb logowania 1) i zapamiętuje go jako hasło
    private void requestTicket(String nickname) {
        if (1 == ChatConfig.loginMode) {
            TicketFetcher ticket = new TicketFetcher(applet, nickname);
            String token = ticket.fetchTicket();
            password = "";
            if (token == null
                    || TicketFetcher.retryDelaySeconds >= token.length()) {
                applet.showLoginError();
            } else {
                password = token;
                applet.clearLoginError();
            }
            ChatApplet.verboseLog("Ticket dla <" + nickname + "> = <"
                    + (token != null ? "***" : null) + ">");
        }
        return;
    }

    // wysyła linię tekstu do serwera IRC.
    private final boolean sendLine(String txt) {
        if (txt.indexOf('\n') != -1) {
            return false;
        }
        ChatApplet.verboseLog(" >> Do serwera: " + (txt.startsWith("PASS ") ? "PASS ***" : txt));
        output.println(txt);
        return true;
    }

    private void handleCommand(String prefix, String cmdId, String[] params) {
        String from, cmd, sender, target;
        ChatApplet.verboseLog("" + cmdId);
        from = prefix;
        sender = null;
        if (from != null && from.length() != 0) {
            int i, j;
            if ((i = from.indexOf('!')) > 0) {
                sender = from.substring(0, i);
            } else if (0 < (j = from.indexOf('@'))) {
                sender = from.substring(0, j);
            }
        }
        cmd = cmdId.toUpperCase();
        // PRIVMSG — wiadomość prywatna/kanałowa
        if ("PRIVMSG".equals(cmd)) {
            if (params.length > 1 && sender != null) {
                if (isChannelName(params[0])) {
                    applet.windowManager.post(new TargetedEvent(
                            stripChannelPrefix(params[0]), sender,
                            params[1].substring(1)));
                    return;
                }
                if (stripUserPrefix(params[0]).equals(nick)) {
                    applet.windowManager.post(new PrivateMessageEvent(sender,
                            params[1].substring(1)));
                    return;
                } else {
                    ChatApplet.debugLog(nick
                            + ") przychodzą mesgi do nicka: "
                            + stripUserPrefix(params[0]));
                    return;
                }
            }
        } else {
            if ("PING".equals(cmd)) {
                sendLine("PONG " + params[0]);
                ChatApplet.verboseLog("Odbiłem pinga: PONG " + params[0]);
                return;
            }
            // MODE — zmiana trybu
            if ("MODE".equals(cmd)) {
                int end = params[1].length();
                if (!isChannelName(params[0]) || end <= 1) {
                    return;
                }
                if (params[1].charAt(0) == '+') {
                    int a = 1;
                    while (a < end) {
                        switch (params[1].charAt(a)) {
                        case 'Q':
                            applet.windowManager.post(new MuteOnEvent(stripChannelPrefix(params[0])));
                            break;
                        case 'm':
                            applet.windowManager.post(new ModeratedOnEvent(stripChannelPrefix(params[0])));
                            applet.chatView.chat.setModeratorPressed(true);
                            break;
                        case 'o':
                        case 'v':
                            if (params.length >= 3) {
                                applet.windowManager.post(new OpVoiceEvent(stripChannelPrefix(params[0]), params[2], true));
                            }
                            break;
                        }
                        a++;
                    }
                    return;
                }
                if (params[1].charAt(0) == '-') {
                    int i = 1;
                    while (i < end) {
                        switch (params[1].charAt(i)) {
                        case 'Q':
                            applet.windowManager.post(new MuteOffEvent(stripChannelPrefix(params[0])));
                            break;
                        case 'm':
                            applet.windowManager.post(new ModeratedOffEvent(stripChannelPrefix(params[0])));
                            applet.chatView.chat.setModeratorPressed(false);
                            break;
                        case 'o':
                        case 'v':
                            if (params.length >= 3) {
                                applet.windowManager.post(new OpVoiceEvent(stripChannelPrefix(params[0]), params[2], false));
                            }
                            break;
                        }
                        i++;
                    }
                }
                return;
            }
            // PART — opuszczenie kanału
            if ("PART".equals(cmd)) {
                if (params.length > 0 && sender != null && isChannelName(params[0])) {
                    ChatApplet.verboseLog("Kanał " + params[0] + "" + sender + " ("
                            + TextCodec.decodeText(sender) + ")");
                    applet.windowManager.post(new UserPartEvent(stripChannelPrefix(params[0]), sender));
                    return;
                }
            // QUIT — wyjście z serwera
            } else if ("QUIT".equals(cmd)) {
                if (sender != null) {
                    ChatApplet.verboseLog(sender + " (" + TextCodec.decodeText(sender)
                            + ") odłączył się od serwera");
                    applet.windowManager.post(new NickGoneEvent(sender));
                    return;
                }
            // KICK — wyrzucenie użytkownika z kanału
            } else if ("KICK".equals(cmd)) {
                if (params.length > 1 && sender != null && isChannelName(params[0])) {
                    if (params.length > 2 && !params[2].substring(1).equals(sender)) {
                        Matcher m;
                        if ((m = Pattern.compile(
                                ":(?:([^:]+):)?(.*)").matcher(params[2])).matches()) {
                            applet.windowManager.post(new ModerationEvent(
                                    stripChannelPrefix(params[0]),
                                    stripUserPrefix(params[1]),
                                    m.group(1), m.group(2)));
                            return;
                        }
                        applet.windowManager.post(new ModerationEvent(
                                stripChannelPrefix(params[0]),
                                stripUserPrefix(params[1]), null,
                                params[2].substring(1)));
                        return;
                    }
                    applet.windowManager.post(new ModerationEvent(
                            stripChannelPrefix(params[0]),
                            stripUserPrefix(params[1]), null, null));
                    return;
                }
            } else if ("BANIP".equals(cmd)) {
                if (params.length > 1 && sender != null && isChannelName(params[0])) {
                    ChatApplet.verboseLog("Parametry komendy :" + Arrays.deepToString(params));
                    return;
                }
            } else if ("BANNICK".equals(cmd)) {
                if (params.length > 1 && sender != null && isChannelName(params[0])) {
                    ChatApplet.verboseLog("Parametry komendy :" + Arrays.deepToString(params));
                    return;
                }
            } else if ("NICK".equals(cmd)) {
                if (sender != null) {
                    applet.windowManager.post(new NickGoneEvent(sender));
                    return;
                }
            } else if ("TOPIC".equals(cmd)) {
                if (params.length > 1) {
                    String topic = params[1].substring(1);
                    applet.windowManager.post(new TopicEvent(stripChannelPrefix(params[0]),
                            PolishTextUtils.convertPolishChars(topic)));
                    return;
                }
            } else if ("ERROR".equals(cmd)) {
                ChatApplet.debugLog("!!! Bład od serwera");
                if (2 == ChatConfig.loginMode && loginError) {
                    String[] msgs = new String[] {
                            "Wystąpił błąd logowania, spróbuj ponownie za chwilę", "" };
                    PasswordDialog altNickDialog = new PasswordDialog(applet,
                            "Błąd logowania do czata", msgs, "", null, null,
                            ChatConfig.textBgColor);
                    altNickDialog
                            .addOkListener(new ResendActionListener(this));
                    loginError = false;
                    connectRequested = false;
                    return;
                }
            } else {
                if (cmd.equals("")) {
                    if (loginAttempts > 0 && applet.chatView != null) {
                        applet.chatView.chat
                                .showText("<b><color=\"green\">Podano prawidłowe hasło");
                    }
                    loginAttempts = 0;
                    target = null;
                    if (params.length > 0 && params[0].length() > 0) {
                        target = params[0].charAt(0) == ':' ? params[0]
                                .substring(1) : params[0];
                    }
                    if (target != null && sender != null && isChannelName(target)) {
                        ChatApplet.verboseLog("Na kanał " + target
                                + " wszedł nick: " + sender);
                        applet.windowManager.post(new UserJoinEvent(
                                stripChannelPrefix(target), sender, false));
                    }
                    return;
                }
                if ("NOTICE".equals(cmd)) {
                    if (params.length > 1) {
                        String notice = params[1];
                        String noticeSender = sender;
                        int handler;
                        if (noticeSender != null && noticeSender.startsWith("wpserv")) {
                            if (notice.startsWith(":KATKAT")
                                    || notice.startsWith(":CZATKAT")
                                    || notice.startsWith(":ENDKAT")) {
                                applet.workerThread.enqueueNotice(PolishTextUtils
                                        .convertPolishChars(notice));
                            }
                            if (notice.charAt(0) == ':') {
                                parser.addResponse(notice.substring(1));
                            } else {
                                parser.addResponse(notice);
                            }
                            handler = 1;
                        } else {
                            handler = 0;
                        }
                        if (handler != 0) {
                            return;
                        }
                    }
                    ChatApplet.verboseLog(" <<<< Notice od serwera");
                    return;
                }
                if ("KILL".equals(cmd)) {
                    ChatApplet.verboseLog("Dostałem killa ! Params: " + Arrays.deepToString(params));
                    String killMsg;
                    killMsg = " ";
                    Matcher m;
                    if ((m = Pattern.compile(
                            ".*\\((?:([^:]+):)?(WARN|BANIP|BANNICK)(?::([0-9]+))? (.*)\\).*")
                            .matcher(params[1])).matches()) {
                        ChatApplet.verboseLog("Wszystko sie matchuje - dodajemy zdarzenie");
                        String by = null;
                        if (null != m.group(1)) {
                            by = TextCodec
                                    .decodeText(m.group(1));
                        }
                        showBanDialog(new BanNotice(m.group(2), by, m.group(3), m.group(4)));
                        return;
                    }
                    ChatApplet.verboseLog("brak matcha ! " + params[1]);
                    if (killShown) {
                        return;
                    }
                    for (int i = 0; i < params.length; i++) {
                        if (params[i].indexOf("illegal connection") >= 0) {
                            killMsg = "Restart przeglądarki powinien umożliwić połączenie.";
                            break;
                        }
                    }
                    String javaVer = null;
                    try {
                        javaVer = System.getProperty("java.version");
                    } catch (SecurityException securityException) {
                    }
                    if (javaVer == null) {
                        javaVer = "brak danych";
                    }
                    String os = null;
                    try {
                        os = System.getProperty("os.name");
                    } catch (SecurityException securityException) {
                    }
                    if (os == null) {
                        os = "";
                    }
                    GregorianCalendar timeNow = new GregorianCalendar();
                    String dateStr = DateFormat.getInstance().format(
                            timeNow.getTime());
                    String[] killVerbose = new String[] {
                            "",
                            killMsg,
                            " ",
                            "",
                            "proszę zgłosić ten błąd wraz z następującymi informacjami :",
                            " ", "Pseudonim : " + getNick(),
                            "Data : " + dateStr,
                            "Wersja Javy : " + javaVer,
                            "Producent : " + System.getProperty("java.vendor"),
                            "System : " + os };
                    new PasswordDialog(applet, "", killVerbose, "", null,
                            null, ChatConfig.textBgColor);
                    killShown = true;
                    return;
                } else if ("MAGIC".equals(cmd)) {
                    ChatApplet.verboseLog("*** magic");
                    if (params[1].charAt(0) == ':') {
                        magicValue = params[1].substring(1);
                    } else {
                        magicValue = params[1];
                    }
                    ChatApplet.verboseLog("" + magicValue + ")");
                    magicReceived = true;
                    return;
                } else if ("MAGICU".equals(cmd)) {
                    char[] result = new char[32];
                    if (ChatConfig.magicValue != null) {
                        String word;
                        if (params[0].charAt(0) == ':') {
                            word = params[0].substring(1);
                        } else {
                            word = params[0];
                        }
                        if (32 != ChatConfig.magicValue.length()
                                || 32 != word.length()) {
                            ChatApplet.debugLog("32 != " + ChatConfig.magicValue.length()
                                    + "" + word.length());
                            return;
                        }
                        char[] ticket = ChatConfig.magicValue.toLowerCase()
                                .toCharArray();
                        char[] chkword = word.toLowerCase()
                                .toCharArray();
                        int i = 0;
                        while (i < 32) {
                            result[i] = "0123456789abcdef".charAt("0123456789abcdef"
                                    .indexOf(ticket[i])
                                    ^ "0123456789abcdef".indexOf(chkword[i]));
                            i++;
                        }
                        ChatConfig.magicValue = new String(result);
                        ChatApplet.verboseLog("" + ChatConfig.magicValue);
                    }
                    return;
                } else if (cmd.equals("INVITE")) {
                    String invitedChannel = params[1].substring(1);
                    String inviter = sender;
                    String privateName = stripChannelPrefix(invitedChannel.toLowerCase());
                    boolean isInvitationValid = false;
                    if (('a' == inviter.charAt(0) || 'b' == inviter.charAt(0))
                            && privateName
                                    .startsWith("prywatny_")) {
                        isInvitationValid = privateName
                                .equals(TextCodec.toPrivateName(inviter));
                    }
                    if (isInvitationValid) {
                        applet.windowManager.post(new InvitationEvent(
                                stripChannelPrefix(invitedChannel)));
                    }
                    return;
                } else if ("PONG".equals(cmd)) {
                    ChatApplet.verboseLog("Mam PONG: PONG " + params[0]);
                    return;
                }
                String unhandled = "Nie wiem co zrobić z komendą: _" + cmd + "_ ";
                for (int i = 0; i < params.length; i++) {
                    unhandled += params[i] + " ";
                }
                ChatApplet.debugLog(unhandled);
                return;
            }
        }
    }

    // przetwarza kody numeryczne wiadomości IRC.
    private void handleNumeric(int code, String[] params) {
        if (connectTime == -1) {
            connectTime = System.currentTimeMillis();
        }
        if (2 == ChatConfig.loginMode && 10 == code) {
            if (params[1].startsWith(":401")) {
                String[] msgs = new String[] {
                        "Niepoprawny nick lub hasło", "" };
                PasswordDialog passDialogFocus = new PasswordDialog(
                        applet, "Błąd logowania do czata", msgs, "",
                        null, null, ChatConfig.textBgColor);
                applet.windowManager.broadcastLine("<b><color=\"red\">"
                        + msgs[0]);
                passDialogFocus.addOkListener(new FocusActionListener(this));
                connectRequested = false;
            } else if (params[1].startsWith(":403")) {
                String[] msgs = new String[] {
                        "Podany nick wymaga hasła", "" };
                PasswordDialog passDialogSubmit = new PasswordDialog(
                        applet, "Błąd logowania do czata", msgs, "",
                        null, null, ChatConfig.textBgColor);
                applet.windowManager.broadcastLine("<b><color=\"red\">"
                        + msgs[0]);
                passDialogSubmit
                        .addOkListener(new FocusActionListener(this));
                connectRequested = false;
            } else if (!params[1].startsWith(":500")
                    && !params[1].startsWith(":400")
                    && !params[1].startsWith(":406")
                    && !params[1].startsWith(":410")) {
                if (params[1].startsWith(":4") || params[1].startsWith(":5")) {
                    applet.windowManager.broadcastLine("<b><color=\"red\">"
                            + params[1].substring(5));
                } else if (params[1].startsWith(":1")
                        || params[1].startsWith(":2")) {
                    applet.windowManager.broadcastLine("<b><color=\"green\">"
                            + params[1].substring(5));
                }
            } else {
                loginError = true;
                applet.windowManager
                        .broadcastLine("<b><color=\"red\">Wystąpił błąd logowania, spróbuj ponownie za chwilę");
            }
        }
        if (code < 200) {
            return;
        }
        switch (code) {
            case 251:
            case 252:
            case 253:
            case 254:
            case 255:
                return;
            case 270: {
                int count;
                try {
                    if (params[2].charAt(0) == ':') {
                        count = Integer.parseInt(params[2].substring(1));
                    } else {
                        count = Integer.parseInt(params[2]);
                    }
                } catch (NumberFormatException numberFormatException) {
                    count = -1;
                } catch (IndexOutOfBoundsException indexoutofboundsexception) {
                    count = -1;
                }
                applet.windowManager.post(new UserCount(stripChannelPrefix(params[1]), count));
                return;
            }
            case 301:
                return;
            case 303:
                if (params.length < 2) {
                    return;
                } else {
                    isonWatcher.receiveResponse(params[1].substring(1));
                    return;
                }
            case 311:
                if (params.length >= 6 && !TextCodec.isWPrefixed(params[1])) {
                    whoisCache.addEntry(params[1], params[3]);
                }
                return;
            case 312:
            case 313:
            case 314:
            case 315:// RPL_ENDOFWHO
                return;
            case 317:
                ChatApplet.verboseLog(params[1] + " " + params[2]);
                if (params.length >= 4 && !TextCodec.isWPrefixed(params[1])) {
                    whoisCache.updateEntry(params[1], params[2]);
                }
                return;
            case 318: {
                WhoisInfo entry;
                if ((entry = whoisCache.removeEntry(params[1])) != null) {
                    applet.windowManager.post(new WhoisReplyMessage(entry.getNick(), entry.getHost(),
                            entry.getIdle(), entry.getAddress()));
                }
                return;
            }
            case 319:
                return;
            case 324: {
                int len = params[2].length();
                if (!isChannelName(params[1]) || len <= 1) {
                    return;
                } else {
                    if (params[2].charAt(0) == '+') {
                        for (int i = 1; i < len; i++) {
                            switch (params[2].charAt(i)) {
                                case 'Q':
                                    applet.windowManager.post(new MuteOnEvent(
                                            stripChannelPrefix(params[1])));
                                    break;
                                case 'm':
                                    applet.windowManager.post(new ModeratedOnEvent(
                                            stripChannelPrefix(params[1])));
                                    applet.chatView.chat.setModeratorPressed(true);
                                    break;
                                default:
                            }
                        }
                        return;
                    }
                    if (params[2].charAt(0) == '-') {
                        for (int i = 1; i < len; i++) {
                            switch (params[2].charAt(i)) {
                                case 'Q':
                                    applet.windowManager.post(new MuteOffEvent(
                                            stripChannelPrefix(params[1])));
                                    break;
                                case 'm':
                                    applet.windowManager.post(new ModeratedOffEvent(stripChannelPrefix(params[1])));
                                    applet.chatView.chat.setModeratorPressed(false);
                                    break;
                                default:
                            }
                        }
                    }
                }
                return;
            }
            case 332:
                if (params.length >= 3 && stripUserPrefix(params[0]).equals(nick)) {
                    String topic = params[2].substring(1);
                    applet.windowManager.post(new TopicEvent(
                            stripChannelPrefix(params[1]), PolishTextUtils
                                    .convertPolishChars(topic)));
                    return;
                }
                break;
            case 333:
                return;
            case 341: {
                if (params.length < 3) {
                    return;
                }
                String invited = TextCodec.decodeText(params[1]);
                String chan = stripChannelPrefix(params[2]);
                if (invited != null && invited.length() > 0) {
                    applet.windowManager.post(new TargetedEvent(chan, "",
                            "{color=\"blue\"}<b>Wysłano zaproszenie do "
                                    + invited, true));
                }
                return;
            }
            case 352:// RPL_WHOREPLY
                return;
            case 353:
                if (params.length >= 4 && stripUserPrefix(params[0]).equals(nick)) {
                    stripChannelPrefix(params[2]);
                    StringTokenizer comma = new StringTokenizer(
                            params[3].substring(1));
                    while (comma.hasMoreTokens()) {
                        String nickname = comma.nextToken();
                        char prefix = nickname.charAt(0);
                        boolean isOp = prefix == '@';
                        boolean isVoiced = prefix == '+';
                        try {
                            if (!isOp && !isVoiced) {
                                channelUsers.addElement(new NickInfo(nickname));
                                continue;
                            }
                            channelUsers.addElement(new NickInfo(nickname.substring(1), 1));
                        } catch (IllegalAccessException illegalaccessexception) {
                        }
                    }
                    if (announceJoin
                            && !greeted
                            && null != applet.chatView) {
                        applet.chatView.chat.showText("Podłączony!");
                        greeted = true;
                    }
                    return;
                }
                break;
            case 366: {
                if (params.length < 2) {
                    resetChannelUsers();
                    break;
                }
                String arg = stripChannelPrefix(params[1]);
                while (!announceJoin || null == applet.chatView) {
                    try {
                        this.sleep(100);
                    } catch (Exception e) {
                    }
                }
                if (announceJoin && !greeted
                        && null != applet.chatView) {
                    applet.chatView.chat.showText("Podłączony!");
                    greeted = true;
                }
                applet.windowManager.post(new UserListEvent(arg, channelUsers));
                resetChannelUsers();
                return;
            }
            case 372: {
                if (params.length < 2) {
                    return;
                }
                if (skipMotd) {
                    skipMotd = false;
                    return;
                }
                if (!ChatConfig.ignoreMOTD) {
                    String text = params[1].substring(1);
                    int space = text.indexOf(" ");
                    if (space >= 0) {
                        text = text.substring(space);
                    }
                    text = "<b>{color=\"blue\"}" + text;
                    applet.windowManager
                            .post(new HistoryEvent(stripChannelPrefix(ChatConfig.defaultChannel),
                                    "", text, true));
                }
                return;
            }
            case 375:
                skipMotd = true;
                if (announceJoin && null != applet.chatView && !greeted) {
                    applet.chatView.chat.showText("Podłączony!");
                    greeted = true;
                }
                return;
            case 376:
                send(new JoinRequest("#" + ChatConfig.defaultChannel));
                send(new ModeRequest(ChatConfig.defaultChannel));
                registered = true;
                applet.windowManager.joinAll();
                if (isonWatcher == null) {
                    isonWatcher = new FriendFinder(applet);
                }
                return;
            case 401:
                if (params.length > 2) {
                    if (stripUserPrefix(params[1]).equals(ChatConfig.questionNick)) {
                        ChatApplet.verboseLog("*** Dopóki nie ma moderatora nie można zadawać pytań. ***");
                        return;
                    }
                    if (!"#logowaniebledow".equals(params[1])) {
                        ChatApplet.debugLog("" + params[1]);
                    }
                    return;
                }
                // przy krótkiej odpowiedzi obsługa jak dla 451
            case 451:
                ChatApplet.debugLog("");
                registered = false;
                return;
            case 404:
                applet.windowManager
                        .post(new TargetedEvent(
                                stripChannelPrefix(params[1]),
                                "",
                                "{color=\"blue\"}<b>Nie masz tutaj prawa głosu.",
                                true));
                return;
            case 421:
                ChatApplet.debugLog("!! Nieznana komenda, serwer nie rozumie !!");
                // ERR_UNKNOWNCOMMAND - nieznana komenda
                return;
            case 432:
                ChatApplet.verboseLog("Niestey wprowadziłeś złego nicka. Prawidłowy nick może mieć maksymalnie 9 znaków i musi zaczynać się literą.");
                ChatApplet.verboseLog("");
                return;
            case 433: {
                // ERR_NICKNAMEINUSE
                if (ChatConfig.anonymousFlag) {
                    nickRetries++;
                    if (nickRetries > 20) {
                        new PasswordDialog(applet,
                                "Twój nick jest zajęty",
                                retryMessages, "",
                                null, null, ChatConfig.textBgColor);
                        send(new DisconnectRequest());
                    }
                    String suffix = "_" + nickRetries;
                    if (ChatConfig.fullNick.length()
                            + suffix.length() > 32) {
                        nickName = ChatConfig.fullNick.substring(0, 32
                                - suffix.length())
                                + suffix;
                    } else {
                        nickName = ChatConfig.fullNick + suffix;
                    }
                    String encodedNick = TextCodec.encodeText(getNick());
                    if (!encodedNick.equals(nick)) {
                        ChatApplet.verboseLog("");
                        requestTicket(getNick());
                        sendLine("NICK " + encodedNick);
                        nick = encodedNick;
                    }
                    applet.windowManager.post(new OwnNickEvent());
                } else {
                    PasswordDialog nickExistsMsg = new PasswordDialog(
                            applet, "Twój nick jest zajęty",
                            dialogMessages, "", null, null,
                            ChatConfig.textBgColor);
                    if (1 == ChatConfig.loginMode) {
                        send(new DisconnectRequest());
                    } else {
                        applet.windowManager
                                .broadcastLine("<b><color=\"red\">Wybrany Nick jest już zajęty");
                        send(new DisconnectRequest(true));
                        nickExistsMsg
                                .addOkListener(new ResendActionListener(this));
                        connectRequested = false;
                    }
                }
                return;
            }
            case 443: {
                if (params.length < 3) {
                    return;
                }
                String invited = TextCodec.decodeText(params[1]);
                String chan = stripChannelPrefix(params[2]);
                if (invited != null && invited.length() > 0) {
                    if (chan.equals(TextCodec.toPrivateName(nick))) {
                        applet.windowManager.post(new TargetedEvent(chan, "",
                                "" + invited + " jest już na kanale!", true));
                    }
                }
                return;
            }
            case 473: {
                if (params.length < 2) {
                    return;
                }
                String arg = stripChannelPrefix(params[1]);
                String nicks;
                if (arg.equals(TextCodec.toPrivateName(nick))) {
                    nicks = "{color=\"blue\"}<b>Chwilowo Twój pokój prywatny jest niedostępny."
                            + " Musisz poczekać, aż opuszczą go wszystkie zaproszone wcześniej osoby.";
                    applet.windowManager.post(new TargetedEvent(arg, "",
                            nicks, true));
                }
                return;
            }
            case 474:
                applet.windowManager
                        .post(new TargetedEvent(
                                stripChannelPrefix(params[1]),
                                "",
                                "{color=\"red\"}<b>Niestety, na tym czacie masz bana.",
                                true));
                return;
            case 475: {
                if (loginAttempts == 0
                        && applet.settings.channelPassword != null) {
                    joinChannel(channel, applet.settings.channelPassword);
                    loginAttempts = 2;
                    return;
                }
                String[] channelPasswordMessages = new String[] {
                        "Wejście na kanał wymaga podania poprawnego hasła", "" };
                PasswordDialog channelPasswordDialog = new PasswordDialog(
                        applet, "", channelPasswordMessages, "",
                        ChatConfig.textBgColor);

                WindowCloseAdapter enterChannelPasswordDialogListener = new WindowCloseAdapter(
                        this);

                channelPasswordDialog
                        .addWindowListener(enterChannelPasswordDialogListener);

                InputDialogListener enterChannelPasswordActionListener = new InputDialogListener(
                        channel, this, channelPasswordDialog);

                channelPasswordDialog
                        .addOkListener(enterChannelPasswordActionListener);

                if (channelPasswordDialog.cancelButton != null) {
                    channelPasswordDialog.cancelButton
                            .addActionListener(enterChannelPasswordActionListener);
                }
                if (channelPasswordDialog.passwordField != null) {
                    channelPasswordDialog.passwordField
                            .addKeyListener(enterChannelPasswordActionListener);
                }
                if (applet.chatView != null) {
                    applet.chatView.chat.passwordDialog = channelPasswordDialog;
                    if (loginAttempts++ > 0) {
                        applet.chatView.chat
                                .showText("<b><color=\"red\">Podano nieprawidłowe hasło");
                    }
                }
                return;
            }
            case 484:
                return;
            default:
                break;
        }
        String unhandled = "!!!!! Co zrobić z komendą: "
                + new Integer(code).toString() + " ";
        for (int i = 0; i < params.length; i++) {
            unhandled += params[i] + " ";
        }
        ChatApplet.debugLog(unhandled);
    }

    private final void resetChannelUsers() {
        channelUsers = new Vector(200, 50);
    }

    private final String stripUserPrefix(String nick) {
        if (nick == null || nick.length() == 0) {
            ChatApplet.debugLog("");
            return "";
        }
        char first;
        if ((first = nick.charAt(0)) == '@' || first == '+') {
            return nick.substring(1);
        }
        return nick;
    }

    // stripChannelPrefix — usuwa prefix (#/&) z nazwy kanału
    private String stripChannelPrefix(String channel) {
        if (channel == null || channel.length() == 0) {
            ChatApplet.debugLog("");
            return "";
        }
        char first;
        if ((first = channel.charAt(0)) == '#' || first == '&') {
            return channel.substring(1);
        }
        return channel;
    }

    // isChannelName — true jeśli string wygląda jak nazwa kanału
    private static boolean isChannelName(String name) {
        if (name == null || name.length() <= 0) {
            throw new NullPointerException("" + name);
        }
        if (name.charAt(0) == '#' || name.charAt(0) == '&') {
            return true;
        }
        return false;
    }

    // zwraca pełny nick (z prefixem ~ jeśli anonim)
    public final String getNick() {
        if (ChatConfig.anonymousFlag) {
            return "~" + nickName;
        }
        return nickName;
    }

    // getEncodedNick — zwraca aktualny (zakodowany) nick.
    public final String getEncodedNick() {
        return nick;
    }

    // isConnected — true gdy rejestracja zakończona.
    public final boolean isConnected() {
        return registered;
    }

    // send — dodaje zdarzenie do kolejki i budzi wątek.
    public final synchronized void send(ChatEvent event) {
        // przy wstrzymanym wejściu przyjmowane są tylko ServerLine (linie od serwera).
        if (inputPaused && !(event instanceof ServerLine)) {
            return;
        }
        eventQueue.enqueue(event);
        notifyAll();
    }

    // dequeue — pobiera zdarzenie z kolejki; blokuje gdy pusta.
    // NOTE: po wait() nie sprawdza ponownie isEmpty — tylko sam enqueue() wywołuje notifyAll().
    private synchronized ChatEvent dequeue() {
        if (eventQueue.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException ex) {
            }
        }
        return eventQueue.dequeue();
    }

    // showBanDialog — pokazuje okno informujące o bannie/warnie od moderatora.
    private void showBanDialog(BanNotice banevt) {
        ChatApplet.verboseLog("" + banevt.getNick());
        BanMessagePopup banDialog = new BanMessagePopup(applet,
                null, "Brak dostępu !");
        String[] msgs = new String[] { "" };
        if ("WARN".equals(banevt.getNick())) {
            msgs = new String[] {
                    "",
                    "Prosimy o przestrzeganie regulaminu serwisu." };
        } else if ("BANIP".equals(banevt.getNick())
                || "BANNICK".equals(banevt.getNick())) {
            SimpleDateFormat startdate = new SimpleDateFormat(
                    "dd-MM-yyyy HH:mm:ss");
            List<String> msgList = new ArrayList<String>(5);
            msgList.add("Z powodu nieprzestrzegania regulaminu serwisu Czat");
            msgList.add("zablokowano Ci dostęp do tego kanału.");
            msgList.add(""
                    + startdate.format(banevt.getExpiry())
                    + ".");
            msgList.add("" + banevt.getReason());
            if (banevt.getActor() != null) {
                msgList.add("Moderator(ka): " + banevt.getActor());
            }
            msgs = msgList.toArray(new String[0]);
        }
        banDialog.showMessages(msgs);
        banDialog.showAndGetResult();
    }

    // wysyła zestaw ustawień użytkownika na serwer w postaci komend USTPR/USTUS/USTIG.
    public final void sendUserStatus(int userState, String userDesc, String friendList, String ignoreList) {
        if (!registered) {
            return;
        }
        String nick = getNick();
        int count = 0;
        if (userDesc != null) {
            count++;
        }
        if (ChatConfig.highlightWordsChanged) {
            count++;
        }
        if (friendList != null) {
            count++;
        }
        if (ignoreList != null) {
            count++;
        }
        // wysyłanie flag ustawień (USTUS)
        if (userDesc != null) {
            count--;
            char sep = count > 0 ? (char) 2 : (char) 3;
            sendLine("SQUERY WPServ :USTUS " + nick + '\u0001' + userState + '\u0001'
                    + appendFlag(userDesc, sep));
        }
        if (ChatConfig.highlightWordsChanged) {
            count--;
            sendChunked("" + nick + '\u0001', ChatConfig.pendingNick, count <= 0);
        }
        if (friendList != null) {
            count--;
            sendChunked("SQUERY WPServ :USTPR " + nick + '\u0001', friendList, count <= 0);
        }
        if (ignoreList != null) {
            count--;
            sendChunked("SQUERY WPServ :USTIG " + nick + '\u0001', ignoreList, count <= 0);
        }
        return;
    }

    // wysyła tekst w fragmentach, dzieląc na separatorze przed MAXLINE (400) znakami.
    private final void sendChunked(String header, String body, boolean isLast) {
        int MAXLINE = 400;
        int remaining;
        String dataToSend;
        if (isLast) {
            dataToSend = appendFlag(body, '\u0003');
        } else {
            dataToSend = appendFlag(body, '\u0002');
        }
        remaining = dataToSend.length();
        do {
            String chunk;
            if (dataToSend.length() > MAXLINE) {
                int splitAt;
                if ((splitAt = dataToSend.lastIndexOf(1, MAXLINE)) == -1) {
                    ChatApplet.debugLog("Zapis ustawien: Zbyt dlugi nick ignorowanego");
                    return;
                }
                chunk = dataToSend.substring(0, splitAt);
                dataToSend = dataToSend.substring(splitAt + 1);
                remaining = dataToSend.length();
            } else {
                remaining = 0;
                chunk = dataToSend;
            }
            sendLine(header + chunk);
        } while (remaining > 0);
        return;
    }

    // zastępuje spacje w stringu znakiem \001 i dopisuje znak flagowy na końcu.
    private static String appendFlag(String str, char ch) {
        StringBuffer temp;
        temp = new StringBuffer(str);
        temp.append(ch);
        str = temp.toString();
        return str.replace(' ', '\001');
    }

    // handlePing — obsługuje linię od serwera; brak linii wysyła PING albo rozłącza.
    private final void handlePing(ServerLine evt) {
        if (evt.getText() == null) {
            if (pingPending) {
                ChatApplet.verboseLog("");
                send(new DisconnectRequest(true));
                return;
            }
            ChatApplet.verboseLog("");
            pingPending = true;
            if (online && registered) {
                sendLine("PING :Czat-Applet");
            }
            return;
        }
        pingPending = false;
        String msg = evt.getText();
        String prefix = "";
        StringTokenizer paramCount = new StringTokenizer(msg, " ");
        StringTokenizer paramNames = new StringTokenizer(msg, " ");
        int numParams = 0;
        String cmdId = paramCount.nextToken();
        paramNames.nextToken();
        if (cmdId.charAt(0) == ':') {
            prefix = cmdId.substring(1);
            cmdId = paramCount.nextToken();
            paramNames.nextToken();
        }
        if (paramNames.hasMoreTokens()) {
            do {
                if (!paramNames.hasMoreTokens()) {
                    break;
                }
                numParams++;
            } while (paramNames.nextToken().charAt(0) != ':');
        }
        String[] params = new String[numParams];
        if (paramCount.hasMoreTokens()) {
            for (int i = 0; i < 10 && paramCount.hasMoreTokens(); i++) {
                params[i] = paramCount.nextToken();
                if (params[i].charAt(0) == ':') {
                    while (paramCount.hasMoreTokens()) {
                        params[i] += " " + paramCount.nextToken();
                    }
                }
            }
        }
        ChatApplet.verboseLog(" <<- Od serwera: " + msg);
        int numCmd;
        try {
            numCmd = new Integer(cmdId);
        } catch (NumberFormatException nfe) {
            handleCommand(prefix, cmdId, params);
            return;
        }
        handleNumeric(numCmd, params);
    }

    // encodeAuthToken — koduje token MAGIC do logowania.
    private static String encodeAuthToken(String magic) {
        String ticket = ChatConfig.magicValue;
        if (ticket == null) {
            return "-1";
        }
        if (magic == null) {
            return "-2";
        }
        if (32 != ticket.length()) {
            return "-3";
        }
        if (magic.equals("")) {
            return "" + authFlags + authSuffix;
        }
        if (0 == magic.length()) {
            return "-5";
        }
        if (8 != magic.length()) {
            return "-_" + magic;
        }
        byte[] lrc = ticket.getBytes();
        byte[] lrc2 = magic.getBytes();
        byte[] result = new byte[36];
        for (int i = 0; i < 32; i++) {
            byte a = lrc[i];
            byte b = lrc2[i & 7];
            byte loByte = a > '9' ? (byte) (a - 'a' + 10) : (byte) (a - '0');
            byte hiByte = b > '9' ? (byte) (b - 'a' + 10) : (byte) (b - '0');
            byte tmp = (byte) (loByte
                    ^ keyA[i]
                    ^ hiByte);
            tmp = (byte) (tmp + keyB[i] & 15);
            result[i] = tmp > 9 ? (byte) (tmp + 97 - 10) : (byte) (tmp + 48);
        }
        long curTime = System.currentTimeMillis();
        lrc[0] = (byte) (int) (curTime & 15L);
        curTime >>= 4;
        lrc[1] = (byte) (int) (curTime & 15L);
        curTime >>= 4;
        lrc[2] = (byte) (int) (curTime & 15L);
        lrc[3] = (byte) (-lrc[0] - lrc[1] - lrc[2] & 15);
        for (int i = 0; i < 4; i++) {
            lrc[i] = lrc[i] > 9 ? (byte) (lrc[i] + 97 - 10)
                    : (byte) (lrc[i] + 48);
            result[i + 32] = lrc[i];
        }
        return new String(result);
    }

    // onParsed — obsługuje wyniki z QueryCache (odpowiedzi od wpserv).
    public final void onParsed(String target, String command) {
        String[] params = parser.takeValues(target, command, true);
        if ("OPINFO".equalsIgnoreCase(command)) {
            String cmdname = params[0];
            if (cmdname == null || "".equalsIgnoreCase(cmdname)) {
                return;
            }
            ChatApplet.verboseLog("Mamy jakis blad ERR");
            if (target.charAt(0) == '#') {
                applet.windowManager.post(new OpInfoEvent(target.substring(1), params));
            } else {
                applet.windowManager.post(new OpInfoEvent(target, params));
            }
        }
        if ("USTPR".equals(command)) {
            if (params == null || params.length <= 0) {
                return;
            }
            for (int i = 0; i < params.length; i++) {
                applet.windowManager.allowNick(params[i]);
            }
            if (isonWatcher != null) {
                isonWatcher.requestRefresh();
            }
        } else if ("WARN".equals(command)) {
            ChatApplet.verboseLog("dostalem notice na podst warna !: " + Arrays.deepToString(params));
            if (target.charAt(0) == '#') {
                applet.windowManager.post(new WarningEvent(target.substring(1), nick, params[1],
                        Integer.parseInt(params[0])));
            } else {
                applet.windowManager.post(new WarningEvent(target, nick, params[1],
                        Integer.parseInt(params[0])));
            }
        } else if ("USTIG".equals(command)) {
            if (params != null && params.length > 0) {
                for (int i = 0; i < params.length; i++) {
                    applet.windowManager.ignoreNick(params[i]);
                }
            }
        } else if ("".equals(command)) {
            if (params != null && params.length > 0) {
                StringBuffer newPendingBuffer = new StringBuffer();
                for (int i = 0; i < params.length - 1; i++) {
                    newPendingBuffer.append(params[i]);
                    params[i] = params[i].toUpperCase();
                    newPendingBuffer.append(" ");
                }
                newPendingBuffer.append(params[params.length - 1]);
                params[params.length - 1] = params[params.length - 1].toUpperCase();
                ChatConfig.channelList = params;
                ChatConfig.pendingNick = newPendingBuffer.toString();
            }
        } else if ("USTUS".equals(command)) {
            if (params == null || params.length < 2) {
                return;
            }
            if (params[0] != null) {
                String stateText = params[0];
                int state;
                try {
                    if (stateText != null) {
                        state = Integer.parseInt(stateText);
                        if ((state & 1) == 1) {
                            applet.showGatekeeper = true;
                        } else {
                            applet.showGatekeeper = false;
                        }
                        if ((state & 2) == 2) {
                            applet.showBarman = true;
                        } else {
                            applet.showBarman = false;
                        }
                        if ((state & 4) == 4) {
                            applet.showScarecrow = true;
                        } else {
                            applet.showScarecrow = false;
                        }
                        if ((state & 8) == 8) {
                            applet.showPictures = true;
                        } else {
                            applet.showPictures = false;
                        }
                        if ((state & 16) == 16) {
                            applet.showEmoticons = true;
                        } else {
                            applet.showEmoticons = false;
                        }
                        if ((state & 32) == 32) {
                            ChatConfig.autoOpenPrivWindows = true;
                        } else {
                            ChatConfig.autoOpenPrivWindows = false;
                        }
                        if ((state & 64) == 64) {
                            ChatConfig.noInviteDialogs = true;
                        }
                        if ((state & 128) == 128) {
                            ChatConfig.nickCaseSensitive = true;
                        } else {
                            ChatConfig.nickCaseSensitive = false;
                        }
                        if ((state & 256) == 256) {
                            ChatConfig.enableStartupFlag = true;
                        } else {
                            ChatConfig.enableStartupFlag = false;
                        }
                        if ((state & 512) == 512) {
                            ChatConfig.ignoreTopicFlag = true;
                        } else {
                            ChatConfig.ignoreTopicFlag = false;
                        }
                        if ((state & 1024) == 1024) {
                            ChatConfig.hideNicksFlag = true;
                        } else {
                            ChatConfig.hideNicksFlag = false;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            if (params[1] != null && !applet.shouldAutoLogin()) {
                applet.savedStyleTags = params[1];
                applet.windowManager.post(new ValueEvent(params[1]));
            }
        } else if ("PYTANIE".equals(command)) {
            if (!applet.shouldAutoLogin()) {
                return;
            }
            if (params == null || params.length < 2) {
                return;
            }
            if (target.charAt(0) == '#') {
                applet.windowManager.post(new QuestionReceivedMessage(target.substring(1),
                        params[0], params[1]));
            } else {
                applet.windowManager.post(new QuestionReceivedMessage(target, params[0],
                        params[1]));
            }
        } else if ("UPRAWNIENIA".equals(command)) {
            if (params == null || params.length < 2 || params[0].length() == 0) {
                return;
            }
            if (target.charAt(0) == '#') {
                applet.windowManager.post(new PermissionsEvent(target.substring(1), params));
            } else {
                applet.windowManager.post(new PermissionsEvent(target, params));
            }
        } else if ("CZATINFO".equals(command)) {
            if (ChatConfig.ignoreInvitation) {
                return;
            }
            if (params != null && params.length < 6) {
                return;
            }
            boolean isTargeted = target != null && target.length() > 0;
            String topicnick = null;
            if (isTargeted) {
                topicnick = target;
            } else if (params != null) {
                topicnick = params[0];
            }
            if (topicnick == null || topicnick.length() == 0) {
                return;
            }
            if (topicnick.charAt(0) == '#') {
                topicnick = topicnick.substring(1);
            }
            if (params != null && params.length > 8) {
                try {
                    int id = Integer.parseInt(params[6]);
                    int idx = Integer.parseInt(params[8]);
                    if (topicnick != null && params[7].length() > 0) {
                        applet.workerThread.addUser(idx, id, params[7], topicnick);
                    }
                } catch (NumberFormatException e) {
                }
            }
            if (params == null && isTargeted) {
                applet.windowManager.post(new ChannelInfoMessage(topicnick, null, null,
                        null, null, isTargeted));
            } else {
                applet.windowManager.post(new ChannelInfoMessage(topicnick, params[3],
                        params[2], params[5], params[4], isTargeted));
            }
        } else if ("MODERATORTXT".equals(command)) {
            if (params == null || params.length <= 0) {
                return;
            }
            if (target == null || target.length() == 0) {
                return;
            }
            applet.windowManager.setColorTag(target.substring(1), params[0]);
        } else if ("STYLEPOLICY".equals(command)) {
            if (applet.settings.fontSizeSetFlag) {
                return;
            }
            if (target == null || target.length() == 0) {
                return;
            }
            if (params == null || params.length < 4) {
                applet.windowManager
                        .applyOptions(target.substring(1), null, null, null, null);
            } else {
                applet.windowManager.applyOptions(target.substring(1), params[0], params[1],
                        params[2], params[3]);
            }
        } else if ("CHANMOTD".equals(command)) {
            if (target == null || target.length() == 0) {
                return;
            }
            if (params == null || params.length <= 0) {
                return;
            }
            String channelName = target.substring(1);
            for (int i = 0; i < params.length; i++) {
                applet.windowManager.post(new HistoryEvent(channelName,
                        "", params[i], true));
            }
        } else if ("BACKIMAGE".equals(command)) {
            if (target == null || target.length() == 0) {
                return;
            }
            if (params == null || params.length < 2) {
                applet.windowManager.loadBackground(target.substring(1), null, null);
            } else {
                applet.windowManager.loadBackground(target.substring(1), params[0],
                        params[1]);
            }
        } else if ("HISTORIA".equals(command)) {
            int linesnumber = 0;
            if (target == null || target.length() == 0) {
                return;
            }
            if (params == null || params.length < 3) {
                return;
            }
            try {
                linesnumber = Integer.parseInt(params[1]);
            } catch (NumberFormatException nfe) {
            }
            HistoryEvent evt = new HistoryEvent(target.substring(1),
                    params[0], params[2], linesnumber);
            applet.windowManager.post(evt);
        } else if ("STRASZAKOFF".equals(command)) {
            if (target == null || target.length() == 0) {
                return;
            }
            if (target.charAt(0) == '#') {
                target = target.substring(1);
            }
            if (params == null || params[0].equalsIgnoreCase("")) {
                applet.windowManager.post(new StraszakOffEvent(target, false));
            } else if (params != null
                    && params[0].equalsIgnoreCase("")) {
                applet.windowManager
                        .post(new StraszakOffEvent(target, true));
            }
        }
    }

    // getConnectTime — czas pierwszej odpowiedzi numerycznej serwera (ms) albo -1.
    public final long getConnectTime() {
        return connectTime;
    }

}
