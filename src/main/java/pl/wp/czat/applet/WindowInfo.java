/*
 * Holds the state of one chat window, either a channel or a private conversation, and runs as its
 * own thread that applies incoming ChatEvents to the window's ChatPane. Other threads call
 * enqueue, which stores the event and wakes the loop. nextEvent waits up to 3 seconds at a time
 * and calls checkTimers after every wait, so the mute-mode timers advance even when no events
 * arrive. Queries that only make sense for channels throw IllegalAccessException on private
 * windows. applyOptions turns room option strings into the font, size, colour and style fields the
 * pane reads. loadBackground, setImage and imageUpdate manage the room logo, which becomes the
 * applet's shared main background when ChatConfig.mainBg is set and the pane is detached.
 */
package pl.wp.czat.applet;

import java.awt.Container;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import pl.wp.czat.applet.dialog.PopupBox;
import pl.wp.czat.applet.moderator.QuestionPanel;

/**
 * The thread starts at the end of each constructor, after every field is set, and stops once close
 * sets closed or the applet's chatEnabledFlag is cleared.
 */
public final class WindowInfo extends Thread
  implements ImageObserver
{
  /**
   * Built by the constructor with this object as its owner, and set to null by close, so code that
   * runs after close meets a null pane.
   */
  public ChatPane chat;
  private ChatApplet applet;
  private String title;
  private String name;
  /**
   * Category ids stored as Integer objects, so removeCategoryId matches them by value through
   * Integer.equals.
   */
  private Vector categoryIds;
  /**
   * Replaced as a whole, never changed in place, when handlePermissions finds this client's own
   * nick in a permissions event.
   */
  private UserRights rights;
  // 1 - channel window, 2 - private window
  private int windowType;
  // bit 1 - moderated, bit 2 - muted
  private int modeFlags;
  private Container container;
  private MessageQueue eventQueue;
  /**
   * Set by MuteOnEvent and cleared by MuteOffEvent. checkTimers lets the unlock timer clear the
   * muted bit only while this is false.
   */
  private boolean mutePending;
  private boolean closed;
  /**
   * Stored here for callers. The event loop neither reads nor writes it.
   */
  private boolean active;
  private String colorTag;
  /**
   * Defaults for the whole list of families and the full size range. applyOptions narrows them to
   * match the room's options.
   */
  public String[] fontNames = ChatConfig.fontFamilies;
  public int minSize = TextTags.minFontSize, maxSize = TextTags.maxFontSize;
  public int defaultSize = ChatConfig.fontSize;

  public boolean noPics = ChatConfig.noPics;

  public boolean noSmileys = ChatConfig.noSmileys;

  public boolean underlineFixed = false;

  public boolean boldFixed = false;

  public boolean italicFixed = false;
  public boolean underlineText = false; public boolean boldText = false; public boolean italicText = false;

  public boolean colorFixed = false;
  public boolean sizeClamped = false;
  public boolean filterFonts = false;
  public int colorIndex = 4;

  /**
   * The current logo path and link. previousUrl and previousLinkUrl keep the values from before
   * the last change so imageUpdate can roll back on a load error.
   */
  public String imageUrl = ChatConfig.backgroundImage;
  public String linkUrl = ChatConfig.backgroundImageUrl;
  private String previousUrl = ChatConfig.backgroundImage;
  private String previousLinkUrl = ChatConfig.backgroundImageUrl;

  /**
   * Both set only by setImage, on the path where the image belongs to this window and not to the
   * shared main background.
   */
  public boolean imageReady = false;
  public boolean imageLoaded = false;

  public Image image = null; public int imageWidth; public int imageHeight;

  public boolean imageSet = false;
  /**
   * Makes sure lockPosition(true) is called only once, when the first message is shown.
   */
  private boolean locked;
  /**
   * Created when mute mode starts. Each time it expires, checkTimers sends a UserCountRequest, and
   * the UserCount reply re-arms it, so counts are polled for as long as the window stays muted.
   */
  private CountdownTimer modeTimer;
  /**
   * Started 10 seconds after MuteOffEvent. When it expires, checkTimers clears the muted bit and
   * both timers. A new MuteOnEvent cancels it by setting it to null.
   */
  private CountdownTimer unlockTimer;

  public final boolean getActive()
  {
    return this.active;
  }
  public final void setActive(boolean value) {
    this.active = value;
  }
  /**
   * Synchronized with enqueue, so once this returns, enqueue sees the null queue and drops events.
   * close does not notify, so a waiting nextEvent wakes on its 3-second timeout, hits the null
   * queue, and returns null. run then sees closed and ends.
   */
  public final synchronized void close() {
    this.closed = true;
    this.categoryIds.removeAllElements();
    this.categoryIds = null;
    this.chat = null;
    this.eventQueue.dispose();
    this.eventQueue = null;
    this.container = null;
  }

  /**
   * moderatorPanel picks a QuestionPanel, the only pane type that accepts addQuestion in moderator
   * view. Otherwise a plain ChatPane is used.
   */
  public WindowInfo(String channelName, String channelTitle, Container parent, ChatApplet chatApplet, boolean moderatorPanel)
  {
    this.eventQueue = new MessageQueue();
    this.mutePending = false;
    this.closed = false;
    this.active = false;
    this.locked = false;
    this.modeTimer = null;
    this.unlockTimer = null;
    this.rights = new UserRights();
    this.colorTag = "<color=\"kolor1\">";
    this.imageSet = false;
    this.name = channelName;
    this.title = channelTitle;
    this.categoryIds = new Vector();
    this.modeFlags = 0;
    this.container = parent;this.windowType = 1;

    this.applet = chatApplet;

    if (ChatConfig.debugFlag)
      setName("InfoOkienka-" + channelName);
    if (moderatorPanel)
      this.chat = new QuestionPanel(this.container, this, this.applet);
    else this.chat = new ChatPane(this.container, this, this.applet);
    // Started last so that run never sees a half-built object.
    start();
  }

  /**
   * Private windows have no title and always use a plain ChatPane.
   */
  public WindowInfo(String privateName, Container parent, ChatApplet chatApplet)
  {
    this.eventQueue = new MessageQueue();
    this.mutePending = false;
    this.closed = false;
    this.active = false;
    this.locked = false;
    this.modeTimer = null;
    this.unlockTimer = null;
    this.rights = new UserRights();
    this.colorTag = "<color=\"kolor1\">";
    this.imageSet = false;
    this.name = privateName;
    this.title = null;
    this.modeFlags = 0;
    this.categoryIds = new Vector();
    this.container = parent;this.windowType = 2;
    this.applet = chatApplet;
    this.chat = new ChatPane(this.container, this, this.applet);
    if (ChatConfig.debugFlag)
      setName("InfoOkienka-" + privateName);
    start();
  }

  public final boolean isChannel()
  {
    if (this.windowType == 1) {
      return true;
    }
    return false;
  }

  public final boolean isPrivate() {
    if (this.windowType == 2) {
      return true;
    }
    return false;
  }

  public final String getWindowName() {
    return this.name;
  }

  public final String getTitle()
    throws IllegalAccessException
  {
    if (isPrivate()) {
      throw new IllegalAccessException("okna privów nie mają topiców!!!");
    }
    // When the name decodes to a non-empty private name, that name plus a suffix is returned
    // instead of the topic. The TopicEvent handler uses the same test to decide whether to store
    // the topic.
    String privateName = TextCodec.decodePrivateName(this.name);

    if ((privateName != null) && (privateName.length() > 0)) {
      return privateName + " - mini czat";
    }
    return this.title;
  }

  public final void addCategoryId(int categoryId)
  {
    this.categoryIds.addElement(new Integer(categoryId));
  }

  public final void removeCategoryId(int categoryId)
    throws IllegalAccessException
  {
    if (isPrivate()) {
      throw new IllegalAccessException("okna privów nie mają listy kanałów!!!");
    }
    // The room list is refreshed only when the id was actually present. A duplicate id loses one
    // copy per call.
    if (this.categoryIds.removeElement(new Integer(categoryId)))
      this.chat.refreshRoomList(categoryId);
  }

  public final boolean isModerated()
    throws IllegalAccessException
  {
    if (isPrivate()) {
      throw new IllegalAccessException("okna privów nie mogą być moderowane!!!");
    }
    // Bit 0x1 of modeFlags. setModerated sets it and clearModerated clears it.
    if ((this.modeFlags & 0x1) == 1) {
      return true;
    }
    return false;
  }

  public final boolean isMuted() throws IllegalAccessException {
    if (isPrivate()) {
      throw new IllegalAccessException("okna privów nie mogą być wyciszane!!!");
    }
    if ((this.modeFlags & 0x2) == 2) {
      return true;
    }
    return false;
  }

  public final int getRank(String nick) throws IllegalAccessException {
    if (isPrivate()) {
      throw new IllegalAccessException("okna privów nie mają moderatorów !!!");
    }
    return this.chat.userList.getRights(nick);
  }

  public final void setModerated() {
    this.modeFlags |= 1;
    this.chat.showText("{b}UWAGA! Czat jest moderowany!");
  }

  public final void clearModerated() {
    // -2 is every bit except 0x1, so this clears only the moderated bit and leaves the muted bit
    // (0x2) as it was.
    this.modeFlags &= -2;
    this.chat.showText("{b}UWAGA! Czat od tej chwili juz nie jest moderowany!");
  }

  private void addPerson(String nick, boolean flagged) throws IllegalAccessException {
    if (isPrivate()) {
      throw new IllegalAccessException("okna privów nie mają listy ludzi - nie mogę dodać osoby " + nick + " !!!");
    }
    // Nicks arrive encoded. A nick that decodes to null or empty is skipped without any error.
    String decoded = TextCodec.decodeText(nick);

    if ((decoded != null) && (decoded.length() != 0))
      this.chat.addUser(decoded, flagged);
  }

  private void addPersons(Vector persons) throws IllegalAccessException {
    if (isPrivate()) {
      throw new IllegalAccessException("okna privów nie mają listy ludzi - nie mogę dodać listy osób !!!");
    }
    this.chat.showUserList(persons);
  }

  private void removePerson(String nick) throws IllegalAccessException {
    if (isPrivate()) {
      throw new IllegalAccessException("okna privów nie mają listy ludzi - nie mogę usunąć osoby " + nick + " !!!");
    }
    String decoded = TextCodec.decodeText(nick);
    // A missing user list is treated like a missing nick, and nothing is done.
    if ((decoded != null) && (decoded.length() > 0) && (this.chat.userList != null)) {
      // If removeUserEntry throws IllegalArgumentException, the online count is left unchanged.
      try {
        this.chat.userList.removeUserEntry(decoded);
      } catch (IllegalArgumentException ignored) {
        return;
      }
      this.chat.updateOnlineCount();
    }
  }

  public final void clearPersons() throws IllegalAccessException {
    if (isPrivate())
      throw new IllegalAccessException("okna privów nie mają listy ludzi - nie mogę usunąć osób !!!");
  }

  public final boolean isOnChannel(String nick) throws IllegalAccessException
  {
    if (isPrivate()) {
      throw new IllegalAccessException("Nie można pytać okienka privów o gości kanału!!!");
    }
    // This decodes the nick first, unlike isDecodedNickOnChannel, which takes it as given.
    return this.chat.containsNick(TextCodec.decodeText(nick));
  }

  public final boolean isDecodedNickOnChannel(String nick) throws IllegalAccessException
  {
    if (isPrivate()) {
      throw new IllegalAccessException("Nie można pytać okienka privów o gości kanału!!!");
    }
    return this.chat.containsNick(nick);
  }

  /**
   * After close the container is null, so this returns false for any non-null argument. A null
   * argument throws NullPointerException.
   */
  public final boolean belongsTo(Container other) {
    return other.equals(this.container);
  }

  public final boolean hasRight(int flags) {
    return this.rights.hasAllFlags(flags);
  }

  public final int getRightsFor(String command) {
    return this.rights.getLevelFor(command);
  }

  public final boolean hasOpRight(int mask) {
    return this.rights.hasRightsMask(mask);
  }

  public final synchronized void enqueue(ChatEvent event)
  {
    // A closed window drops events silently, with no error.
    if (this.eventQueue == null) return;
    this.eventQueue.enqueue(event);
    // Wakes the event thread if it is waiting in nextEvent.
    notifyAll();
  }

  private final synchronized ChatEvent nextEvent()
  {
    try {
      // Waits only while the queue is empty and chat is enabled. Once chat is disabled, the loop
      // goes straight to dequeue, and run's own condition then ends the thread.
      while ((this.eventQueue.isEmpty()) && (this.applet.settings.chatEnabledFlag))
        try {
          // The 3-second timeout puts an upper bound on how late checkTimers can see an expired
          // timer.
          wait(3000L);

          checkTimers();
        }
        catch (InterruptedException ignored)
        {
          checkTimers();
        }
      // A NullPointerException here or in checkTimers, such as after close has cleared the queue
      // or the pane, is caught below and turned into a null event. run skips null events.
      return this.eventQueue.dequeue();
    } catch (NullPointerException ignored) {
    }
    return null;
  }

  @Override
  public final void run() {
    // Events are tested with instanceof in the order below. The first matching branch takes the
    // event, so if one event class extends another, the earlier test wins.
    while ((this.applet.settings.chatEnabledFlag) && (!this.closed)) {
      ChatEvent event = nextEvent();
      if (event != null) {
        if ((event instanceof TargetedEvent)) {
          TargetedEvent messageEvent = (TargetedEvent)event;

          String text = messageEvent.getText();
          if (text == null) {
            ChatApplet.debugLog("Dostałem ZdarzenieMesgNaKanal z treścią null");
          }
          else
          {
            ChatApplet.debugLog("Dostałem ZdarzenieMesgNaKanal z treścią: " + text);

            String sender = TextCodec.decodeText(messageEvent.getSource());
            // A message is shown only if its decoded sender is non-empty, unless the event is
            // marked silent.
            if (((sender != null) && (sender.length() != 0)) || (messageEvent.isSilent()))
            {
              // Locks the input position before the first message is shown. Later messages skip
              // the call because locked stays true.
              if (!this.locked) {
                lockPosition(true);
                this.locked = true;
              }
              if ((messageEvent instanceof HistoryEvent))
                this.chat.showHistory(text);
              else
                this.chat.showText(text);
              // Only a ChatWindow container is asked to refresh its title. Other containers are
              // left alone.
              if ((this.container instanceof ChatWindow))
                ((ChatWindow)this.container).requestTitleRefresh();
              ChatApplet.verboseLog("Na kanał: " + messageEvent.getName() + " " + messageEvent.getSource() + " wysłał wiadomość: \"" + text + "\"");
            }
          }
        }
        else if ((event instanceof PrivateMessageEvent)) {
          PrivateMessageEvent textEvent = (PrivateMessageEvent)event;

          String sender = TextCodec.decodeText(textEvent.getNick());

          // Private messages are shown only when the decoded sender nick is non-empty.
          if ((sender != null) && (sender.length() != 0)) {
            this.chat.showText(textEvent.getMessage());
            if ((this.container instanceof ChatWindow))
              ((ChatWindow)this.container).requestTitleRefresh();
          }
        } else if ((event instanceof UserListEvent))
          handleUserList((UserListEvent)event);
        else if ((event instanceof NickGoneEvent)) {
          NickGoneEvent quitEvent = (NickGoneEvent)event;
          // On a channel the nick is removed from the user list. On a private window, the notice
          // is shown and the pane is shut down.
          if (isChannel()) {
            try { removePerson(quitEvent.getName());
            } catch (IllegalAccessException e) {
              ChatApplet.logException(e);
            }
          }
          if (isPrivate()) {
            this.chat.showText("<color=\"red\"><b>Odchodzi " + TextCodec.decodeText(quitEvent.getName()));
            this.chat.shutdown(true);
            if ((this.container instanceof ChatWindow))
              ((ChatWindow)this.container).requestTitleRefresh();
          }
        } else if ((event instanceof UserPartEvent)) {
          UserPartEvent partEvent = (UserPartEvent)event;
          try {
            removePerson(partEvent.getNick());
          }
          catch (IllegalAccessException e) {
            ChatApplet.logException(e);
          }
          // When the nick that parted is this client's own encoded nick, the pane is shut down.
          if ((partEvent.getNick().equals(this.applet.chatSession.getEncodedNick())) && 
            (this.chat != null))
            this.chat.shutdown(true);
        }
        else if ((event instanceof UserJoinEvent)) {
          UserJoinEvent joinEvent = (UserJoinEvent)event;
          // The greeting is shown once per connection. The greeted flag lives on the shared
          // IrcConnection, so the first window that sees the client's own join shows it and every
          // other window skips it.
          if ((joinEvent.getDescription().equals(this.applet.chatSession.getEncodedNick())) && (((IrcConnection)this.applet.chatSession).announceJoin) && (!((IrcConnection)this.applet.chatSession).greeted))
          {
            this.chat.showText("Podłączony!");
            ((IrcConnection)this.applet.chatSession).greeted = true;
          }
          try {
            // W-prefixed nicks are never added. In mute mode joins are ignored too, because the
            // list then holds only flagged users. On a private window, isMuted throws and the join
            // is dropped.
            if ((!TextCodec.isWPrefixed(joinEvent.getDescription())) && (!isMuted()))
              addPerson(joinEvent.getDescription(), joinEvent.isFlagged());
          }
          catch (IllegalAccessException ignored)
          {
          }
        } else if ((event instanceof UserCount)) {
          UserCount countEvent = (UserCount)event;
          try {
            // Counts are used only in mute mode. Otherwise the event is skipped.
            if (!isMuted()) {
              continue;
            }
            int count = countEvent.getCount();
            this.chat.setOnlineCount(count);

            // The next poll waits 5 ms per user, with at least 5000 ms. For example, 2000 users
            // give 10000 ms, and 300 users give 1500 ms, raised to 5000 ms.
            long delay = 5 * count;
            if (delay < 5000L) delay = 5000L;
            // Adds up to 10% random jitter. For 10000 ms the delay falls between 10000 and 11000
            // ms.
            this.modeTimer.setDelay(delay + Math.round(0.1D * delay * Math.random()));
            this.modeTimer.restart();
          }
          catch (IllegalAccessException ignored)
          {
          }
        } else if ((event instanceof MuteOnEvent)) {
          MuteOnEvent muteEvent = (MuteOnEvent)event;
          try {
            // Skipped when mute mode is already both pending and active. On a private window
            // isMuted throws and the event is dropped.
            if ((this.mutePending) && (isMuted())) continue;
          }
          catch (IllegalAccessException ignored) {
            continue;
          }
          // Setting pending and clearing unlockTimer cancels any unlock that a recent MuteOffEvent
          // had started.
          this.mutePending = true;
          this.unlockTimer = null;
          this.modeFlags |= 2;
          this.chat.setUserListMode(muteEvent.isActive());

          // The first count request goes out 200 to 1000 ms later. An existing timer keeps its
          // current schedule.
          if (this.modeTimer == null)
            this.modeTimer = new CountdownTimer(200L + Math.round(800.0D * Math.random()));
        } else if ((event instanceof MuteOffEvent)) {
          try {
            // Ignored when mute mode is neither pending nor active.
            if ((!this.mutePending) && (!isMuted())) continue;
          }
          catch (IllegalAccessException ignored) {
            continue;
          }
          this.mutePending = false;

          // The muted bit stays set for now. checkTimers clears it when this 10-second timer
          // expires, provided no new MuteOnEvent has arrived.
          if (this.unlockTimer == null)
            this.unlockTimer = new CountdownTimer(10000L);
        } else if ((event instanceof ModeratedOffEvent)) {
          clearModerated();
        } else if ((event instanceof ModerationEvent)) {
          ModerationEvent kickEvent = (ModerationEvent)event;
          ChatApplet.verboseLog(kickEvent.getActor() + " - " + TextCodec.decodeText(kickEvent.getActor()) + " - " + kickEvent.getTarget() + " - " + kickEvent.getName() + " - " + kickEvent.getNote());
          try {
            removePerson(kickEvent.getActor());
          } catch (IllegalAccessException e) {
            ChatApplet.logException(e);
          }
          try {
            // The note is shown only when ChatConfig.kickInfoFlag is on and the channel is not
            // moderated. On a private window isModerated throws and the note is skipped.
            if ((ChatConfig.kickInfoFlag) && (!isModerated()))
              this.chat.showText(kickEvent.getNote());
          } catch (IllegalAccessException ignored) {
          }
          // Runs only when the actor field equals this client's own encoded nick. The target
          // field, when it decodes to a non-null value, is shown in the popup followed by a space.
          if (kickEvent.getActor().equals(this.applet.chatSession.getEncodedNick())) {
            String moderatorPart = "";

            if (null != kickEvent.getTarget()) {
              String moderatorNick = TextCodec.decodeText(kickEvent.getTarget());
              if (moderatorNick != null)
                moderatorPart = moderatorNick + " ";
            }
            // The pane is shut down after showAndGetResult returns.
            PopupBox popupBox = new PopupBox(this.applet, null, "Zostałeś wyrzucony z czata", "Zostałeś wyrzucony z czata przez moderatora " + moderatorPart + "z powodu : " + kickEvent.getReason());

            popupBox.showAndGetResult();
            this.chat.shutdown(true);
          }
        }
        else if ((event instanceof TopicEvent)) {
          TopicEvent topicEvent = (TopicEvent)event;

          String topic = topicEvent.getTopic();
          String privateName = TextCodec.decodePrivateName(this.name);
          // Mini-chat windows, whose name decodes to a non-empty private name, keep their fixed
          // title and ignore topic changes.
          if ((privateName == null) || (privateName.length() <= 0)) {
            this.title = topic;
            this.chat.refreshTitle();
          }
          ChatApplet.verboseLog("Na kanale: " + topicEvent.getName() + " zmienił się topic na \"" + topicEvent.getTopic() + "\" zmieniłem....");
        }
        else if ((event instanceof OpVoiceEvent)) {
          OpVoiceEvent modeEvent = (OpVoiceEvent)event;
          // Applies only to channel windows, and skips W-prefixed nicks and nicks that decode to
          // empty.
          if ((!isPrivate()) && (!TextCodec.isWPrefixed(modeEvent.getNick()))) { String nick = TextCodec.decodeText(modeEvent.getNick()); if ((nick != null) && (nick.length() != 0)) {
              boolean muted;
              try { muted = isMuted(); } catch (IllegalAccessException ignored) {
                continue;
              }
              // In mute mode the list holds only flagged users, so enabling the flag adds and
              // marks the user and disabling it removes them. Outside mute mode only the user's
              // flag is updated.
              if (muted) {
                if (modeEvent.isEnabled()) {
                  try {
                    addPerson(modeEvent.getNick(), true); this.chat.updateUser(nick, true);
                  } catch (IllegalAccessException ignored) {
                  }
                }
                else {
                  try {
                    removePerson(modeEvent.getNick());
                  } catch (IllegalAccessException ignored) {
                    continue;
                  }
                }
              }
              else {
                this.chat.updateUser(nick, modeEvent.isEnabled());
              }
            }
          }
        } else if ((event instanceof OwnNickEvent))
          this.chat.refreshNick();
        else if ((event instanceof TextEvent)) {
          TextEvent noticeEvent = (TextEvent)event;
          this.chat.showText(noticeEvent.getText());
        } else if ((event instanceof QuestionReceivedMessage)) {
          QuestionReceivedMessage moderatorEvent = (QuestionReceivedMessage)event;
          String nick = null;
          // Questions are added only in moderator view and only when the nick decodes to non-null.
          if ((this.chat.isModeratorView()) && ((nick = TextCodec.decodeText(moderatorEvent.getNick())) != null))
            this.chat.addQuestion(nick, moderatorEvent.getInfo());
        } else if ((event instanceof ChannelInfoMessage)) {
          ChannelInfoMessage roomEvent = (ChannelInfoMessage)event;
          this.chat.setRoomInfo(roomEvent.getGuest(), roomEvent.getDescription(), roomEvent.getStartTime(), roomEvent.getEndTime(), true);
        } else if ((event instanceof PermissionsEvent)) {
          handlePermissions((PermissionsEvent)event);
        } else if ((event instanceof ValueEvent)) {
          ValueEvent settingEvent = (ValueEvent)event;
          try {
            // A NullPointerException, such as from a pane with no input field, is caught and the
            // setting is dropped.
            this.chat.input.setStyleTags(settingEvent.getValue());
            this.chat.refreshCheckboxes();
          }
          catch (NullPointerException ignored) {
          }
        } else if ((event instanceof StraszakOffEvent)) {
          StraszakOffEvent guardEvent = (StraszakOffEvent)event;
          // A message is shown only when the state changes. Repeated events with the same value
          // leave chat.locked as it is and show nothing.
          if (guardEvent.isEnabled()) {
            if (!this.chat.locked) {
              this.chat.locked = true;

              this.chat.showText("{color=\"blue\"}Straszak przestał pilnować porządku na tym czacie");
            }
          }
          else if (this.chat.locked) {
            this.chat.locked = false;
            this.chat.showText("{color=\"blue\"}Straszak powrócił na ten czat");
          }
        }
        else if ((event instanceof WarningEvent)) {
          WarningEvent warningEvent = (WarningEvent)event;
          // The text field is compared with this client's own encoded nick, and the target field
          // holds the warning shown. The warning appears only when the connection's announceJoin
          // is set.
          if ((warningEvent.getText().equals(this.applet.chatSession.getEncodedNick())) && (((IrcConnection)this.applet.chatSession).announceJoin))
            this.chat.showText("Otrzymałeś ostrzeżenie :" + warningEvent.getTarget());
        } else if ((event instanceof OpInfoEvent)) {
          OpInfoEvent infoEvent = (OpInfoEvent)event;
          ChatApplet.verboseLog("OPINFO PARAMS :" + Arrays.deepToString(infoEvent.getWords()));

          // An ERR prefix with one of the listed suffixes shows the matching message. Unknown ERR
          // suffixes show nothing. An OK suffix shows the success line only when the prefix is not
          // ERR.
          if ("ERR".equals(infoEvent.getPrefix())) {
            if ("PRRECHECK".equals(infoEvent.getSuffix()))
              this.chat.showText("Wystąpił wewnętrzny błąd serwera. Spróbój ponownie za jakiś czas.");
            else if ("DENIED".equals(infoEvent.getSuffix()))
              this.chat.showText("Brak uprawnień do wysłania polecenia.");
            else if ("GENERIC_ERROR".equals(infoEvent.getSuffix()))
              this.chat.showText("Wystąpił tymczasowy błąd. Spróbój ponownie za jakiś czas.");
            else if ("NOT_EXISTS".equals(infoEvent.getSuffix()))
              this.chat.showText("Podana przez Ciebie osoba nie jest obecna na tym kanale.");
            else if ("REASON_REQUIRED".equals(infoEvent.getSuffix()))
              this.chat.showText("Nie podano powodu akcji.");
            else if ("REGISTERED_NICKS_ONLY".equals(infoEvent.getSuffix()))
              this.chat.showText("Zbanowanie nicka tymczasowego jest niemożliwe.");
          } else if ("OK".equals(infoEvent.getSuffix()))
            this.chat.showText("Polecenie zostało pomyślnie wykonane.");
        }
      }
    }
  }

  /**
   * A null pane throws NullPointerException, which is logged instead of being thrown on.
   */
  public final void lockPosition(boolean value) {
    try {
      this.chat.setInputLocked(value);
    }
    catch (NullPointerException e) {
      ChatApplet.debugLog("InfoOkienka::zablokujPozycje: oknoGUI == null");

      ChatApplet.logException(e);
    }
  }

  private final void handleUserList(UserListEvent userListEvent) {
    try {
      // The event's own Vector is changed in place, so any other holder of that Vector sees the
      // filtered list. On a private window isMuted throws and nothing is added.
      if (isMuted()) {
        Vector items = userListEvent.getItems();

        if (items == null)
          return;
        // walk backwards so that removing an entry does not skip the next one
        for (int index = items.size() - 1; index >= 0; index--) {
          NickInfo nickInfo = (NickInfo)items.elementAt(index);
          // In mute mode only entries with nickType 1 are kept, which matches the OpVoiceEvent
          // handling that adds and removes flagged users.
          if (nickInfo.nickType != 1) {
            items.removeElementAt(index);
          }
        }
        addPersons(items);
      } else {
        addPersons(userListEvent.getItems());
      }
    }
    catch (IllegalAccessException ignored) {
    }
  }

  private void handlePermissions(PermissionsEvent permissionsEvent) {
    if (isPrivate()) {
      return;
    }
    // Each key is a nick that maps to an Integer level. Hashtable does not allow null values, so
    // intValue is always called on a real Integer.
    Hashtable values = permissionsEvent.getValues();
    if (values == null) {
      return;
    }
    // The plain nick is used here, while other handlers compare against the encoded nick.
    String ownNick = this.applet.chatSession.getNick();
    Enumeration keys = values.keys();
    while (keys.hasMoreElements()) {
      String nick = (String)keys.nextElement();
      Integer level = (Integer)values.get(nick);
      // Every nick gets new rights. This window's own rights change only when the key equals this
      // client's nick.
      UserRights nickRights = new UserRights(level.intValue());
      if (ownNick.equals(nick)) {
        this.rights = nickRights;

        ChatApplet.verboseLog("Na kanale: " + this.name + " mam potwierdzone uprawnienia " + nickRights.getFlags());

        // A limited rank locks the pane, or sets the global experimental flag if there is no pane.
        // It also turns off invite dialogs and privs in the static ChatConfig, which applies to
        // every window.
        if (nickRights.isLimited()) {
          if (this.chat != null)
            this.chat.locked = true;
          else {
            ChatConfig.experimentalFlag = true;
          }
          ChatConfig.noInviteDialogs = true;
          ChatConfig.noPrivFlag = true;
        }
        String[] rightNames = this.rights.getRightNames();
        if (rightNames.length > 0) {
          for (int i = 0; i < rightNames.length; i++)
            this.chat.showText(rightNames[i]);
        }
        this.chat.setOperatorMode(nickRights.isModerator());
      }

      // Every nick in the event updates its entry in the user list and recounts online users,
      // including this client's own nick.
      this.chat.userList.setRights(nick, nickRights);

      this.chat.updateOnlineCount();
    }
  }

  public final void setColorTag(String tag) {
    this.colorTag = tag;
  }

  public final String getColorTag() {
    return this.colorTag;
  }

  public final void applyOptions(String fontList, String sizeRange, String styleFlags, String colorValue)
  {
    boolean uMissing = true;
    boolean bMissing = true;
    boolean iMissing = true;
    boolean sMissing = true;
    boolean oMissing = true;
    boolean uUpper = false;
    boolean bUpper = false;
    boolean iUpper = false;
    try
    {
      // Scanned from the end, so when a letter appears in both cases, the first one in the string
      // is applied last and wins. For example, "Uu" handles 'u' first and then 'U', leaving uUpper
      // true.
      for (int i = styleFlags.length() - 1; i >= 0; i--)
        switch (styleFlags.charAt(i))
        {
        case 'U':
          uMissing = false;
          uUpper = true; break;
        case 'u':
          uMissing = false;
          uUpper = false; break;
        case 'B':
          bMissing = false;
          bUpper = true; break;
        case 'b':
          bMissing = false;
          bUpper = false; break;
        case 'I':
          iMissing = false;
          iUpper = true; break;
        case 'i':
          iMissing = false;
          iUpper = false; break;
        case 's':
          sMissing = false; break;
        case 'o':
          oMissing = false;
        }
    }
    catch (NullPointerException ignored)
    {
    }
    // 'o' sets noPics and 's' sets noSmileys. A null flag string is caught above, which turns both
    // off.
    this.noPics = (!oMissing);
    this.noSmileys = (!sMissing);

    // Starts at -1 so that a value that fails to parse falls into the else branch below.
    int color = -1;
    try {
      color = Integer.parseInt(colorValue); } catch (NumberFormatException ignored) {
    } catch (NullPointerException ignored) {
    }
    // Only values from 1 to TextTags.colorCount fix the colour. A null, non-numeric or out-of-range
    // value gives colorIndex 4 with colorFixed false.
    if ((color > 0) && (color <= TextTags.colorCount)) {
      this.colorFixed = true;
      this.colorIndex = color;
    } else {
      this.colorFixed = false;
      this.colorIndex = 4;
    }

    boolean sizesChanged = false;

    // A side that fails to parse falls back to 0 for the lower bound or 1000 for the upper one.
    // For example, "|" gives 0 and 1000, which clamp to the full range with sizeClamped left
    // false.
    int low = 0; int high = 1000;
    try
    {
      int separator = -1;

      // Without a '|' separator, the size fields are left unchanged and sizesChanged stays false.
      if ((separator = sizeRange.indexOf('|')) != -1) {
        try {
          low = Integer.parseInt(sizeRange.substring(0, separator));
        }
        catch (NumberFormatException ignored) {
        }
        try {
          high = Integer.parseInt(sizeRange.substring(separator + 1));
        }
        catch (NumberFormatException ignored) {
        }
        catch (IndexOutOfBoundsException ignored) {
        }
        // A reversed range such as "30|10" is swapped to 10 and 30.
        if (low > high)
        {
          int swap = high;
          high = low;
          low = swap;
        }

        this.sizeClamped = false;
        // Bounds at or beyond the global limits are clamped to those limits. sizeClamped becomes
        // true when either bound lies strictly inside them.
        if (low <= TextTags.minFontSize)
          low = TextTags.minFontSize;
        else {
          this.sizeClamped = true;
        }
        if (high >= TextTags.maxFontSize)
          high = TextTags.maxFontSize;
        else {
          this.sizeClamped = true;
        }
        this.minSize = low;
        this.maxSize = high;

        // The default is ChatConfig.fontSize when it fits inside the range. Otherwise it is the
        // nearest bound.
        if ((low <= ChatConfig.fontSize) && (ChatConfig.fontSize <= high))
          this.defaultSize = ChatConfig.fontSize;
        else if (ChatConfig.fontSize < low)
          this.defaultSize = low;
        else
          this.defaultSize = high;
        sizesChanged = true;
      }
    } catch (NullPointerException ignored) {
      // A null size string resets to the full range and the global default size.
      this.minSize = TextTags.minFontSize;
      this.maxSize = TextTags.maxFontSize;
      this.defaultSize = ChatConfig.fontSize;
      sizesChanged = true;
    }

    boolean fontsChanged = false;
    try
    {
      // Each '|'-separated token is a prefix. "*" anywhere restores the full family list and stops
      // the scan.
      StringTokenizer tokenizer = new StringTokenizer(fontList, "|", false);
      Vector matching = new Vector();
      boolean allFonts = false;
      this.filterFonts = true;
      while (tokenizer.hasMoreTokens()) {
        String token = tokenizer.nextToken();
        if (token.length() == 0) continue; if ("*".equals(token)) {
          this.fontNames = ChatConfig.fontFamilies;
          allFonts = true;
          this.filterFonts = false;
          break;
        }

        // Every family that starts with the token is added, so overlapping tokens can add the same
        // family more than once.
        for (int fontIndex = 0; fontIndex < ChatConfig.fontFamilies.length; fontIndex++) {
          if (ChatConfig.fontFamilies[fontIndex].startsWith(token)) {
            matching.addElement(ChatConfig.fontFamilies[fontIndex]);
          }
        }
      }
      if (!allFonts) {
        // One extra slot holds TextTags.defaultFont, which is always the last entry. For example,
        // tokens that match nothing give a one-element list.
        this.fontNames = new String[matching.size() + 1];
        int count = 0;
        Enumeration matches = matching.elements();
        while (matches.hasMoreElements()) {
          this.fontNames[(count++)] = ((String)matches.nextElement());
        }
        this.fontNames[count] = TextTags.defaultFont;
        fontsChanged = true;
        this.filterFonts = true;
      }
    }
    catch (NullPointerException ignored) {
      // A null font list restores every family and leaves fontsChanged false.
      this.fontNames = ChatConfig.fontFamilies;
    }

    // Presence of u, b or i in either case sets underlineFixed, boldFixed and italicFixed. The
    // uppercase form additionally sets underlineText, boldText and italicText.
    this.underlineFixed = (!uMissing);
    this.boldFixed = (!bMissing);
    this.italicFixed = (!iMissing);
    this.underlineText = uUpper; this.boldText = bUpper; this.italicText = iUpper;

    // The pane is told which parts changed so that it can rebuild only those.
    this.chat.applyRoomSettings(sizesChanged, fontsChanged);
  }

  public final void loadBackground(String logoName, String linkUrl) {
    // A null name or link means there is no room logo. The window either clears the shared main
    // background or falls back to the applet's default image.
    if ((logoName == null) || (linkUrl == null))
    {
      if ((ChatConfig.mainBg) && (this.chat.detached)) {
        this.imageSet = false;
        this.applet.backgroundChanged = true;
        this.applet.mainBackground = null;
        this.applet.mainBackgroundWidth = 1;
        this.applet.mainBackgroundHeight = 1;
        this.imageUrl = "";
        this.linkUrl = "";
      }
      else
      {
        this.imageSet = false;
        this.applet.backgroundChanged = true;
        this.imageUrl = ChatConfig.backgroundImage;
        this.linkUrl = ChatConfig.backgroundImageUrl;
        this.image = this.applet.mainBackground;
        this.imageWidth = this.applet.mainBackgroundWidth;
        this.imageHeight = this.applet.mainBackgroundHeight;
      }
      return;
    }
    // Logo names are resolved under "loga/", relative to the applet's code base.
    String logoPath = "loga/" + logoName;
    // Reloading the same logo returns early so previousUrl and previousLinkUrl still hold the last
    // good background for imageUpdate to restore on error.
    if ((this.imageUrl != null) && (this.imageUrl.equals(logoPath)) && (this.linkUrl != null) && (this.linkUrl.equals(linkUrl)))
    {
      return;
    }this.previousUrl = this.imageUrl;
    // Saved before the switch so that imageUpdate can restore them if the new image fails to load.
    this.previousLinkUrl = this.linkUrl;

    this.imageUrl = logoPath;
    this.linkUrl = linkUrl;

    // The shared main background's path is also stored in the global ChatConfig, so every window
    // uses it.
    if ((ChatConfig.mainBg) && (this.chat.detached)) {
      ChatConfig.backgroundImage = logoPath;
      ChatConfig.backgroundImageUrl = linkUrl;
    }

    // On a cache miss, the image is created and cached right away, and then queued with this
    // object as observer. Its size arrives later through imageUpdate.
    Image cached = this.applet.getCachedImage(this.imageUrl);
    if (null == cached) {
      cached = this.applet.getImage(this.applet.getCodeBase(), this.imageUrl);
      this.applet.cacheImage(this.imageUrl, cached);
      this.applet.imageLoader.queueImage(this.imageUrl, this.imageUrl, this);
    } else {
      // getWidth(null) and getHeight(null) return -1 while the size is unknown, and setImage then
      // asks again with this object as observer.
      setImage(cached, cached.getWidth(null), cached.getHeight(null));
    }
  }

  private void setImage(Image img, int width, int height) {
    // A negative size means it is not known yet. If the second query still cannot give it, nothing
    // is stored and the observer callback finishes the job later.
    if (width < 0) {
      width = img.getWidth(this);
      if (width < 0) return;
    }
    if (height < 0) {
      height = img.getHeight(this);
      if (height < 0) return;
    }
    // With a shared background, the image goes to the applet's main background fields. Otherwise
    // it goes to this window's own image fields.
    if ((ChatConfig.mainBg) && (this.chat.detached)) {
      this.applet.mainBackground = img;
      this.applet.mainBackgroundWidth = width;
      this.applet.mainBackgroundHeight = height;
      this.applet.mainBackgroundLoaded = true;

      this.applet.backgroundChanged = true;
    }
    else {
      this.imageReady = true;
      this.imageLoaded = true;
      this.image = img;
      this.imageWidth = width;
      this.imageHeight = height;
      this.imageSet = true;
    }
  }

  public final boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
    // ImageObserver.ERROR: restore the previous background
    if (ERROR == (infoflags & ERROR)) {
      this.imageUrl = this.previousUrl;
      this.linkUrl = this.previousLinkUrl;

      if ((ChatConfig.mainBg) && (this.chat.detached)) {
        ChatConfig.backgroundImage = this.previousUrl;
        ChatConfig.backgroundImageUrl = this.previousLinkUrl;
      }

      return false;
    }
    // Success goes through setImage, using the size that the callback reports.
    setImage(img, width, height);
    // Returning false tells AWT that this observer wants no further updates for the image.
    return false;
  }

  public final void refreshChat() {
    if (this.chat != null)
      this.chat.reloadWordFilter();
  }

  private final void checkTimers() {
    // The unlock timer is checked only while no new mute is pending. When it expires, it ends mute
    // mode: it clears both timers, clears the 0x2 bit (because -3 keeps every bit except 0x2), and
    // resets the user list.
    if ((this.unlockTimer != null) && (!this.mutePending)) {
      this.unlockTimer.checkExpired();
      if (this.unlockTimer.isExpired()) {
        this.unlockTimer = null;
        this.modeTimer = null;
        this.modeFlags &= -3;
        this.chat.resetUserList();
      }
    }
    // Disabling the timer stops repeat requests until the UserCount reply restarts it with a new
    // delay.
    if (this.modeTimer != null) {
      this.modeTimer.checkExpired();
      if (this.modeTimer.isExpired()) {
        this.modeTimer.disable();
        this.applet.chatSession.send(new UserCountRequest(this.name));
      }
    }
  }

  /**
   * Returns the current rights object itself. handlePermissions swaps in a new object instead of
   * changing this one.
   */
  public final UserRights getRights()
  {
    return this.rights;
  }
}
