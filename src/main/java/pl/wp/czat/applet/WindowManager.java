package pl.wp.czat.applet;

import java.awt.Container;
import java.awt.Frame;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import pl.wp.czat.applet.duration.DurationFormatException;
import pl.wp.czat.applet.duration.Duration;

public final class WindowManager extends Thread implements ResponseListener {
   protected ChatApplet applet;
   private Hashtable channels = new Hashtable();
   private Hashtable privates = new Hashtable();
   public Hashtable frames = new Hashtable();
   public Hashtable ignoredNicks;
   public boolean ignoredChanged = false;
   public Hashtable nickLevels;
   public boolean friendsChanged = false;
   private Integer[] levels;
   private final MessageQueue queue = new MessageQueue();
   private ImageGridWindow imageGrid;
   public WindowInfo activeWindow;
   private Hashtable invitations = new Hashtable();
   private ChoiceDialog guestInvitation = null;

   public WindowManager(ChatApplet applet) {
      this.applet = applet;
      if(ChatConfig.debugFlag) {
         this.setName("ManagerOkienek");
      }

      this.ignoredNicks = new Hashtable();
      this.nickLevels = new Hashtable();
      this.levels = new Integer[16];

      for(int i = this.levels.length - 1; i >= 0; --i) {
         this.levels[i] = new Integer(i);
      }

      this.ignoredChanged = false;
      this.friendsChanged = false;
      this.start();
      new BlinkTimer(this);
   }

   public final boolean hasChannel(String name) {
      return this.channels.containsKey(name.toLowerCase());
   }

   public final void setPrivateModeAll(boolean privateMode) {
      Enumeration rooms = this.channels.elements();

      while(rooms.hasMoreElements()) {
         try {
            ((WindowInfo)rooms.nextElement()).chat.setOwnRoomOpen(privateMode);
         } catch (NoSuchElementException | NullPointerException e) {
         }
      }
   }

   public final boolean register(WindowInfo room, Frame frame) {
      Hashtable table;
      if(room.isChannel()) {
         table = this.channels;
      } else {
         table = this.privates;
      }

      String name = room.getWindowName().toLowerCase();
      if(table.containsKey(name)) {
         return false;
      }

      table.put(name, room);
      if(frame != null) {
         this.frames.put((room.isChannel()?"":"") + name, frame);
      }

      return true;
   }

   public final void showWindow(String name) {
      Frame frame;
      try {
         frame = (Frame)this.frames.get("" + name.toLowerCase());
      } catch (NullPointerException e) {
         return;
      }

      if(frame == null) {
         return;
      }

      frame.setVisible(false);
      frame.setVisible(true);
   }

   public final void closeWindow(WindowInfo room) {
      String name = room.getWindowName().toLowerCase();
      String key = (room.isChannel()?"":"") + name;
      if(this.channels.get(name) == room) {
         this.channels.remove(name);
      }

      if(this.privates.get(name) == room) {
         this.privates.remove(name);
      }

      ChatWindow window;
      if((window = (ChatWindow)this.frames.get(key)) != null) {
         this.frames.remove(key);
         window.unbind();
         window.dispose();
      }

      room.close();
   }

   public final void releaseContainer(Container container) {
      Hashtable[] tables = new Hashtable[]{this.channels, this.privates};

      for(int t = 0; t < 2; ++t) {
         Enumeration rooms = tables[t].elements();

         while(rooms.hasMoreElements()) {
            WindowInfo room;
            if((room = (WindowInfo)rooms.nextElement()).belongsTo(container)) {
               if(room == this.activeWindow) {
                  this.activeWindow = null;
               }

               ChatApplet.verboseLog("" + room.getWindowName());
               room.chat.close();
            }
         }
      }
   }

   public final void initWindows() {
      Hashtable[] tables = new Hashtable[]{this.channels, this.privates};

      for(int t = 0; t < 2; ++t) {
         Enumeration rooms = tables[t].elements();

         while(rooms.hasMoreElements()) {
            WindowInfo room;
            if(!(room = (WindowInfo)rooms.nextElement()).chat.initialized) {
               room.chat.reinitLayout();
            }
         }
      }
   }

   public final void joinAll() {
      Hashtable[] tables = new Hashtable[]{this.channels, this.privates};

      for(int t = 0; t < 2; ++t) {
         Enumeration rooms = tables[t].elements();

         while(rooms.hasMoreElements()) {
            WindowInfo room;
            if(!(room = (WindowInfo)rooms.nextElement()).chat.initialized) {
               room.chat.reinitLayout();
            }

            if(!room.chat.muted) {
               room.chat.muted = true;
               if(room.isChannel() && room.getWindowName() != ChatConfig.defaultChannel) {
                  try {
                     room.chat.userList.removeAll();
                  } catch (NullPointerException e) {
                  }

                  ChatApplet.verboseLog("Wchodz\u0119 okienkiem " + room.getWindowName() + " na kana\u0142: #" + room.getWindowName());
                  this.applet.chatSession.send(new JoinRequest("#" + room.getWindowName(), room.getActive()));
                  this.applet.chatSession.send(new ModeRequest(room.getWindowName()));
               }
            }
         }
      }
   }

   public final void broadcastLine(String line) {
      Hashtable[] tables = new Hashtable[]{this.channels, this.privates};

      for(int t = 0; t < 2; ++t) {
         Enumeration rooms = tables[t].elements();

         while(rooms.hasMoreElements()) {
            WindowInfo room;
            if((room = (WindowInfo)rooms.nextElement()).chat.initialized) {
               room.chat.showText(line);
            }
         }
      }
   }

   public final void shutdownAll(boolean keepText) {
      Hashtable[] tables = new Hashtable[]{this.channels, this.privates};

      for(int t = 0; t < 2; ++t) {
         Enumeration rooms = tables[t].elements();

         while(rooms.hasMoreElements()) {
            WindowInfo room;
            if((room = (WindowInfo)rooms.nextElement()).chat.initialized) {
               room.chat.shutdown(keepText);
            }
         }
      }
   }

   // Handles a "/COMMAND args" line; returns true when the line was consumed as a command.
   private final boolean handleCommand(WindowInfo room, String text) {
      String line;
      if((line = stripLeadingTags(text)).length() > 0) {
         int space;
         if('/' == line.charAt(0) && (space = line.indexOf(32)) != -1) {
            String command = line.substring(1, space).toUpperCase();
            int access;
            if((access = room.getRightsFor(command)) == 1) {
               room.chat.showText("Niestety, nie masz uprawnie\u0144 do wykonania tej komendy.");
               return true;
            }

            if(access != 0) {
               return false;
            }

            ChatApplet.verboseLog("Mam komend\u0119: " + command);
            if(command.equals("KICK")) {
               try {
                  String args;
                  int split = (args = line.substring(space + 1)).indexOf(32);
                  String target = args.substring(0, split);
                  String reason = args.substring(split + 1);
                  ChatApplet.verboseLog("Kopiemy pseudo (" + target + ") z powodu (" + reason + ")");
                  this.applet.chatSession.send(new KickRequest(room.getWindowName(), TextCodec.encodeText(target), reason));
               } catch (IndexOutOfBoundsException e) {
                  room.chat.showText("Z\u0142a sk\u0142adnia polecenia, spr\u00f3buj tak: /KICK pseudonim pow\u00f3d");
               }
            }

            if(command.equals("WARN")) {
               ChatApplet.verboseLog("MAMY WARN");
               try {
                  String args;
                  int split = (args = line.substring(space + 1)).indexOf(32);
                  String target = args.substring(0, split);
                  String reason = args.substring(split + 1);
                  ChatApplet.verboseLog("" + target + ") z powodu (" + reason + ")");
                  this.applet.chatSession.send(new WarnRequest(room.getWindowName(), TextCodec.encodeText(target), reason));
               } catch (IndexOutOfBoundsException e) {
                  room.chat.showText("Z\u0142a sk\u0142adnia polecenia, spr\u00f3buj tak: /WARN pseudonim pow\u00f3d");
               }
            }

            if(command.equals("BANIP")) {
               ChatApplet.verboseLog("MAMY BANIP");
               try {
                  String[] args = line.substring(space + 1).split(" ", 3);
                  Duration duration = new Duration(args[1]);
                  if(args.length != 3) {
                     room.chat.showText("Z\u0142a sk\u0142adnia polecenia, spr\u00f3buj tak: /BANIP nick czas pow\u00f3d");
                  }

                  this.applet.chatSession.send(new BanIpRequest(room.getWindowName(), TextCodec.encodeText(args[0]), args[2], duration.getTotalSeconds()));
               } catch (DurationFormatException e) {
                  room.chat.showText("z\u0142y format czasu bana - podaj w formacie : 1d2h3m4s (1 dzie\u0144 2 godziny 3 minuty 4 sekundy)");
               } catch (IndexOutOfBoundsException e) {
                  room.chat.showText("Z\u0142a sk\u0142adnia polecenia, spr\u00f3buj tak: /BANIP nick czas pow\u00f3d");
               }
            }

            if(command.equals("BANNICK")) {
               ChatApplet.verboseLog("MAMY BANNICK");
               try {
                  String[] args = line.substring(space + 1).split(" ", 3);
                  Duration duration = new Duration(args[1]);
                  if(args.length != 3) {
                     room.chat.showText("Z\u0142a sk\u0142adnia polecenia, spr\u00f3buj tak: /BANNICK nick czas pow\u00f3d");
                  }

                  this.applet.chatSession.send(new BanNickRequest(room.getWindowName(), TextCodec.encodeText(args[0]), args[2], duration.getTotalSeconds()));
               } catch (DurationFormatException e) {
                  room.chat.showText("z\u0142y format czasu bana - podaj w formacie : 1d2h3m4s (1 dzie\u0144 2 godziny 3 minuty 4 sekundy)");
               } catch (IndexOutOfBoundsException e) {
                  room.chat.showText("Z\u0142a sk\u0142adnia polecenia, spr\u00f3buj tak: /BANNICK nick czas pow\u00f3d");
               }
            }

            if(command.equals("MODERACJA")) {
               try {
                  String mode = line.substring(space + 1).trim();
                  if(!"".equalsIgnoreCase(mode) && !"off".equalsIgnoreCase(mode)) {
                     throw new IllegalArgumentException("" + mode + ")");
                  }

                  this.applet.chatSession.send(new ModeratedModeRequest(room.getWindowName(), "".equalsIgnoreCase(mode)));
               } catch (IllegalArgumentException e) {
                  room.chat.showText("Z\u0142a sk\u0142adnia polecenia, spr\u00f3buj tak: /MODERACJA on lub /MODERACJA off");
               }
            }

            if(command.equals("")) {
               try {
                  String mode = line.substring(space + 1).trim();
                  if(!"".equalsIgnoreCase(mode) && !"off".equalsIgnoreCase(mode)) {
                     throw new IllegalArgumentException("" + mode + ")");
                  }

                  this.applet.chatSession.send(new FlaggedNotice(room.getWindowName(), "".equalsIgnoreCase(mode)));
               } catch (IllegalArgumentException e) {
                  room.chat.showText("");
               }
            }

            if(command.equals("")) {
               try {
                  String args;
                  int split = (args = line.substring(space + 1)).indexOf(32);
                  String target = args.substring(0, split);
                  String rest;
                  int rightsSplit = (rest = args.substring(split + 1)).indexOf(32);
                  int rights = 0;
                  String channelId;
                  String rightsName;
                  if(rightsSplit > 0) {
                     channelId = rest.substring(0, rightsSplit);
                     rightsName = rest.substring(rightsSplit + 1).toUpperCase();
                  } else {
                     channelId = rest;
                     rightsName = "";
                  }

                  if(rightsName.equals("BRAK")) {
                     rights = 0;
                  } else if(rightsName.equals("VOICE")) {
                     rights = 1;
                  } else if(rightsName.equals("KICKBAN")) {
                     rights = 4;
                  } else if(!rightsName.equals("")) {
                     try {
                        if((rights = Integer.valueOf(rightsName).intValue()) != 0 && rights != 1 && rights != 4) {
                           room.chat.showText("Niedozwolone uprawnienia do nadania :" + rights);
                           return true;
                        }
                     } catch (NumberFormatException e) {
                        room.chat.showText("" + rightsName);
                        return true;
                     }
                  }

                  int channelNumber = Integer.parseInt(channelId);
                  if(room.hasOpRight(rights)) {
                     ChatApplet.verboseLog("Dajemy OPa pseudo (" + target + ")");
                     this.applet.chatSession.send(new OpRequest(target, channelNumber, rights));
                  } else {
                     room.chat.showText("Nie masz uprawnie\u0144 do nadania takich praw.");
                  }
               } catch (IndexOutOfBoundsException | NumberFormatException e) {
                  room.chat.showText("Z\u0142a sk\u0142adnia polecenia, spr\u00f3buj tak: /OP pseudonim idKanalu prawa");
               }
            }

            if(command.equals("WHOIS")) {
               try {
                  String who;
                  if(!"".equals(TextCodec.encodeText(who = line.substring(space + 1)))) {
                     ChatApplet.verboseLog("Pytamy sie o pseudo (" + who + ")");
                     this.applet.chatSession.send(new WhoisRequest(TextCodec.encodeText(who)));
                  } else if('?' == who.charAt(0)) {
                     this.applet.chatSession.send(new WhoisRequest(who.substring(1)));
                  }
               } catch (IndexOutOfBoundsException e) {
                  room.chat.showText("Z\u0142a sk\u0142adnia polecenia, spr\u00f3buj tak: /WHOIS pseudonim");
               }
            }

            return true;
         }

         return false;
      }

      return false;
   }

   public final synchronized boolean sendMessage(WindowInfo room, String text, boolean send) {
      if(TextCodec.isInRestrictedList(room.getWindowName())) {
         return true;
      }

      if(this.handleCommand(room, text)) {
         return true;
      }

      if(!send) {
         return send;
      }

      String body = text.startsWith("") ? "" + text.substring(3)
            : text.startsWith("") ? "" + text.substring(3)
            : text.startsWith("") ? "" + text.substring(3)
            : text.startsWith("") ? "" + text.substring(3)
            : text.startsWith("") ? "" + text.substring(3)
            : text.startsWith("") ? "" + text.substring(3)
            : text.startsWith("") ? "" + text.substring(3) : text;
      String outgoing = this.addFontHeader(body);
      String decoration = this.senderDecoration(outgoing);
      String target = "#" + room.getWindowName();
      String rawNick = this.applet.chatSession.getEncodedNick();
      String nick;
      String shown = formatBody(nick = this.applet.chatSession.getNick(), rawNick, this.replaceSmileys(body));
      String label = TextTags.getFontHeader() + resolveSenderName(nick, rawNick, body) + TextTags.getFontFooter();

      try {
         if(room.isPrivate()) {
            String name = room.getWindowName();
            label = "{color=\"kolor5\"}" + TextTags.getBulletHeader() + resolveSenderName(nick, rawNick, body) + TextTags.getBulletFooter() + "{color=\"kolor4\"}";
            this.applet.chatSession.send(new PrivmsgRequest(outgoing, name));
         } else if(room.isModerated()) {
            if(room.hasRight(1)) {
               if(!room.hasRight(8) && !room.hasRight(16)) {
                  body = "<b><color=\"blue\">" + body;
               }

               String withHeader = this.addFontHeader(body);
               shown = formatBody(nick, rawNick, this.replaceSmileys(body));
               this.applet.chatSession.send(new PrivmsgRequest(withHeader, target));
            } else {
               this.applet.chatSession.send(new QuestionRequest(room.getWindowName(), body));
               label = "{color=\"kolor5\"}<b>Pytanie wys\u0142ane do Go\u015bcia -> </b>{color=\"kolor4\"}";
            }
         } else {
            String stripped;
            if((stripped = stripLeadingTags(body)).startsWith("/")) {
               int space;
               if((space = stripped.indexOf(32)) == -1) {
                  return send;
               }

               String recipient;
               if("".equals(recipient = TextCodec.encodeText(stripped.substring(1, space)))) {
                  room.chat.showText("Przykro mi, osoby o pseudonimie " + stripped.substring(1, space) + " nie ma teraz na czacie.");
                  return send;
               }

               String rest = stripped.substring(space + 1);
               outgoing = (this.applet.nickPicture != null
                     ? "" + this.applet.nickPicture + "}{" + this.applet.nickPictureWidth + "}{" + this.applet.nickPictureHeight + "}" : "")
                     + leadingTags(body) + rest;
               target = recipient;
               shown = leadingTags(body) + this.replaceSmileys(rest);
               label = "{color=\"kolor5\"}" + TextTags.getBulletHeader() + nick + TextTags.getBulletFooter() + "{color=\"kolor4\"}";
            }

            this.applet.chatSession.send(new PrivmsgRequest(outgoing, target));
         }
      } catch (IllegalAccessException e) {
         ChatApplet.logException(e);
      }

      room.chat.showText(decoration + label + shown);
      return send;
   }

   private WindowInfo findChannel(String name) {
      return (WindowInfo)this.channels.get(name.toLowerCase());
   }

   // True when no open channel still lists the nick.
   private final boolean isNickGone(String nick) {
      Enumeration rooms = this.channels.elements();

      while(rooms.hasMoreElements()) {
         WindowInfo room = (WindowInfo)rooms.nextElement();

         try {
            if(!room.isDecodedNickOnChannel(TextCodec.decodeText(nick))) {
               continue;
            }

            return false;
         } catch (IllegalAccessException e) {
            ChatApplet.logException(e);
         }
      }

      return true;
   }

   public final void openPrivateWindow(String nick) {
      WindowInfo room;
      if((room = (WindowInfo)this.privates.get(nick.toLowerCase())) == null) {
         ChatWindow window = new ChatWindow(this, this.applet.chatFont, ChatConfig.privWindowWidth, ChatConfig.privWindowHeight);
         window.setTitle(TextCodec.isInRestrictedList(nick)?"Example Portal":TextCodec.decodeText(nick) + "");
         room = new WindowInfo(nick, window, this.applet);
         this.register(room, window);
         window.setVisible(true);
         this.initWindows();
         if(this.applet.chatSession.isConnected()) {
            this.joinAll();
         }
      }

      room.chat.showText("Pod\u0142\u0105czony!");
   }

   public final boolean openChannel(String name, boolean lookupTitle, boolean fromInvite, boolean select) {
      String title = name;
      String owner;
      boolean miniChat = (owner = TextCodec.decodePrivateName(name)) != null && owner.length() != 0;
      if(lookupTitle) {
         if(!miniChat) {
            if((title = this.applet.workerThread.getChannelName(name)) == null) {
               System.err.println("Uwaga: Wej\u015bcie na kana\u0142 '" + name + "' nie jest dozwolone, poniewa\u017c nie znam tego kana\u0142u.");
               return false;
            }

            if(title == null) {
               title = name;
            }
         } else {
            title = owner + " - mini czat";
         }
      } else if(!miniChat) {
         name = this.applet.workerThread.getUserChannel(name);
      }

      WindowInfo room;
      if((room = (WindowInfo)this.channels.get(name.toLowerCase())) == null) {
         ChatWindow window;
         (window = new ChatWindow(this, this.applet.chatFont, ChatConfig.channelWindowWidth, ChatConfig.channelWindowHeight)).setTitle(title);
         WindowInfo created;
         (created = new WindowInfo(name, ChatConfig.channelTopic, window, this.applet, false)).setActive(select);
         this.register(created, window);
         if(select) {
            this.setPrivateModeAll(true);
         }

         window.setVisible(true);
         this.initWindows();
         if(this.applet.chatSession.isConnected()) {
            this.joinAll();
         }

         if(miniChat && owner.equals(this.applet.chatSession.getNick())) {
            created.chat.showText("");
         }
      }

      return true;
   }

   public final void showImageGrid() {
      if(this.imageGrid == null) {
         this.imageGrid = new ImageGridWindow(this, this.applet.imagesReady);
         return;
      }

      if(this.applet.imagesReady && !this.imageGrid.isGridMode()) {
         this.imageGrid = new ImageGridWindow(this, this.applet.imagesReady);
         return;
      }

      this.imageGrid.setVisible(true);
      this.imageGrid.toFront();
   }

   public final void insertTag(String tag) {
      try {
         if(this.activeWindow == null) {
            String name = ChatConfig.defaultChannel.toLowerCase();
            this.activeWindow = (WindowInfo)this.channels.get(name);
            if(this.activeWindow == null) {
               return;
            }
         }

         this.activeWindow.chat.input.insertText("<" + tag + ">");
         return;
      } catch (NullPointerException e) {
         return;
      }
   }

   public final void refreshCategory(int categoryId) {
      Enumeration rooms = this.channels.elements();

      while(rooms.hasMoreElements()) {
         WindowInfo room = (WindowInfo)rooms.nextElement();

         try {
            room.removeCategoryId(categoryId);
         } catch (IllegalAccessException e) {
            ChatApplet.logException(e);
         }
      }
   }

   // Turns text emoticons such as ":)" or ";-P" into "{...}" smiley tags.
   private String replaceSmileys(String text) {
      if(this.applet.showEmoticons && !ChatConfig.alwaysGifText && !ChatConfig.noSmileys) {
         StringBuffer buffer = new StringBuffer();

         try {
            char[] chars = text.toCharArray();

            for(int i = 0; i < chars.length; i++) {
               char c = chars[i];
               int start = i;
               boolean copy = true;
               if((c == ':' || c == '=' || c == ';') && i != chars.length - 1) {
                  StringBuffer mood = null;
                  if(i > 0) {
                     char before;
                     if((before = chars[i - 1]) == '>') {
                        if(i >= 2 && chars[i - 2] != 'b' && chars[i - 2] != 'u' && chars[i - 2] != 'i'
                              && chars[i - 2] != 'B' && chars[i - 2] != 'U' && chars[i - 2] != 'I' && chars[i - 2] != '"') {
                           mood = new StringBuffer("");
                        }
                     } else if(before == '<') {
                        mood = new StringBuffer("upset");
                     }
                  }

                  if(mood == null) {
                     mood = new StringBuffer("normal");
                  } else if(buffer.length() > 0) {
                     buffer.setLength(buffer.length() - 1);
                  }

                  StringBuffer prefix = null;
                  if(c == ';') {
                     prefix = new StringBuffer("wink");
                  }

                  i++;
                  char nose;
                  if((nose = chars[i]) == '^' || nose == '-' || nose == '\'') {
                     i++;
                  }

                  String face = "";
                  if(i < chars.length) {
                     char mouth;
                     if((mouth = chars[i]) != ')' && mouth != 'D' && mouth != ']') {
                        if(mouth == '(') {
                           face = "frown";
                        } else if(mouth == '|') {
                           face = "";
                        } else if(mouth != 'P' && mouth != 'p') {
                           if(mouth == 'O' || mouth == 'o') {
                              face = "amazed";
                           }
                        } else {
                           face = "tongue";
                        }
                     } else {
                        face = "smile";
                     }
                  }

                  if(face.length() != 0) {
                     copy = false;
                     if(prefix != null) {
                        prefix.append('-');
                     }

                     if(mood != null) {
                        mood.insert(0, '-');
                     }

                     StringBuffer smiley;
                     (smiley = new StringBuffer()).append('{');
                     if(prefix != null) {
                        smiley.append(prefix);
                     }

                     smiley.append(face);
                     if(mood != null) {
                        smiley.append(mood);
                     }

                     smiley.append('}');
                     buffer.append(smiley);
                  } else {
                     i = start;
                     copy = true;
                  }
               }

               if(copy) {
                  buffer.append(chars[i]);
               }
            }

            return buffer.toString();
         } catch (IndexOutOfBoundsException e) {
            ChatApplet.verboseLog("\n\n\nError: Parsowanie smiley\u00f3w");
            return text;
         }
      }

      return text;
   }

   private static String resolveSenderName(String nick, String rawNick, String text) {
      if(text.startsWith("")) {
         return "";
      }

      if(text.startsWith("")) {
         return "";
      }

      if(text.startsWith("")) {
         return "";
      }

      if(text.startsWith("")) {
         return "Du\u017caInnaAkcja";
      }

      if(text.startsWith("")) {
         return "";
      }

      if(text.startsWith("")) {
         return "Du\u017caZ\u0142otaAkcja";
      }

      if(text.startsWith("")) {
         return "";
      }

      if(!TextCodec.isWPrefixed(rawNick)) {
         return nick;
      }

      if(text.startsWith("")) {
         return "";
      }

      if(text.startsWith("")) {
         return "Straszak";
      }

      if(text.startsWith("")) {
         return "Barman";
      }

      if(text.startsWith("")) {
         return "Jimmy";
      }

      if(text.startsWith("")) {
         return "Example Portal";
      }

      return nick;
   }

   private static String formatBody(String nick, String rawNick, String text) {
      if(text.startsWith("")) {
         return " {color=\"kolor1\"} " + nick + " " + text.substring(4);
      }

      if(text.startsWith("")) {
         return " {color=\"kolor1\"} " + nick + " " + text.substring(4);
      }

      if(text.startsWith("")) {
         return " {color=\"kolor6\"} " + nick + " " + text.substring(4);
      }

      if(text.startsWith("")) {
         return " {color=\"kolor6\"} " + nick + " " + text.substring(4);
      }

      if(text.startsWith("")) {
         return " {color=\"kolor3\"} " + nick + " " + text.substring(4);
      }

      if(text.startsWith("")) {
         return " {color=\"kolor3\"} " + nick + " " + text.substring(4);
      }

      if(text.startsWith("")) {
         return " {color=\"lightGray\"} " + nick + " " + text.substring(4);
      }

      boolean prefixed = TextCodec.isWPrefixed(rawNick);
      if(text.startsWith("")) {
         if(prefixed) {
            return " {color=\"blue\"} " + text.substring(5);
         }

         return text.substring(5);
      }

      if(text.startsWith("")) {
         if(prefixed) {
            return " {color=\"red\"} " + text.substring(5);
         }

         return text.substring(5);
      }

      if(text.startsWith("")) {
         if(prefixed) {
            return " {color=\"kolor1\"} " + text.substring(5);
         }

         return text.substring(5);
      }

      if(!text.startsWith("") && !text.startsWith("")) {
         return text;
      }

      return text.substring(5);
   }

   // Decodes a lowercase hex string into ISO-8859-2 text; null on malformed input.
   private static String hexDecode(String hex) {
      try {
         int length;
         byte[] bytes = new byte[(length = hex.length()) / 2];
         hex = hex.toLowerCase();
         int i = 0;
         int j = 0;

         while(i < length) {
            char high = hex.charAt(i);
            char highValue;
            if(high >= '0' && high <= '9') {
               highValue = (char)(high - 48);
            } else {
               if(high < 'a' || high > 'f') {
                  break;
               }

               highValue = (char)(high - 87);
            }

            char low = hex.charAt(i + 1);
            char lowValue;
            if(low >= '0' && low <= '9') {
               lowValue = (char)(low - 48);
            } else {
               if(low < 'a' || low > 'f') {
                  break;
               }

               lowValue = (char)(low - 87);
            }

            bytes[j] = (byte)((highValue << 4) + lowValue);
            i += 2;
            j++;
         }

         return new String(bytes, "ISO-8859-2");
      } catch (UnsupportedEncodingException | StringIndexOutOfBoundsException e) {
         return null;
      }
   }

   // Keeps a valid signed header only when it belongs to the sender, drops the other tag groups.
   private final String filterText(String text, String nick) {
      Vector parts = TextTags.splitTags(text);
      StringBuffer buffer = new StringBuffer(512);

      try {
         int start = 0;
         String header;
         if(((String)parts.elementAt(0)).startsWith("")
               && ((header = (String)parts.elementAt(1)).startsWith("") || header.startsWith(""))
               && (header.endsWith(">") || header.endsWith("}")) && !TextCodec.isInTrustedList(nick)) {
            try {
               String part;
               int width = Integer.parseInt((part = (String)parts.elementAt(2)).substring(1, part.length() - 1));
               String nextPart;
               int height = Integer.parseInt((nextPart = (String)parts.elementAt(3)).substring(1, nextPart.length() - 1));
               String signed;
               String signer = hexDecode((signed = (String)parts.elementAt(1)).substring(2, signed.length() - 1));
               if((signer == null || signer.equals(nick)) && !ChatConfig.isInvalidPictureSize(width, height)) {
                  buffer.append((String)parts.elementAt(0));
                  buffer.append((String)parts.elementAt(1));
                  buffer.append((String)parts.elementAt(2));
                  buffer.append((String)parts.elementAt(3));
                  start = 4;
               }
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
            }
         }

         int size = parts.size();

         for(int i = start; i < size; i++) {
            String part;
            if(!(part = (String)parts.elementAt(i)).startsWith("") && !part.startsWith("")
                  && !part.startsWith("") && !part.startsWith("")) {
               buffer.append(part.replace('\u0002', ' ').replace('\u0003', ' '));
            } else {
               i += 2;
            }
         }

         return buffer.toString();
      } catch (ArrayIndexOutOfBoundsException e) {
         return null;
      }
   }

   private final String senderDecoration(String text) {
      if(!this.applet.showPictures) {
         return "";
      }

      String known;
      if((known = (String)ChatConfig.knownUsers.get(resolveSenderName(text, text, text))) != null) {
         return known;
      }

      if(text.startsWith("") && this.applet.showPictures) {
         Vector parts = TextTags.splitTags(text);
         if(4 > parts.size()) {
            return "";
         }

         return (String)parts.elementAt(1) + (String)parts.elementAt(2) + (String)parts.elementAt(3);
      }

      return "";
   }

   private static String stripHeader(String text) {
      if(text.startsWith("")) {
         Vector parts = TextTags.splitTags(text);
         StringBuffer buffer = new StringBuffer();
         int size = parts.size();

         for(int i = 4; i < size; i++) {
            buffer.append((String)parts.elementAt(i));
         }

         return buffer.toString();
      }

      return text;
   }

   private final String addFontHeader(String text) {
      if(this.applet.nickPicture != null) {
         return "" + this.applet.nickPicture + "}{" + this.applet.nickPictureWidth + "}{" + this.applet.nickPictureHeight + "}" + text;
      }

      return text;
   }

   private static String stripLeadingTags(String text) {
      boolean inTag = false;
      int length = text.length();

      for(int i = 0; i < length; i++) {
         if(TextTags.isFormattingTag(text.substring(i))) {
            inTag = true;
         } else if('>' != text.charAt(i) && '>' != text.charAt(i)) {
            if(!inTag) {
               return text.substring(i);
            }
         } else {
            inTag = false;
         }
      }

      return "";
   }

   private static String leadingTags(String text) {
      boolean inTag = false;
      int length = text.length();

      for(int i = 0; i < length; i++) {
         if('<' != text.charAt(i) && '{' != text.charAt(i) || !TextTags.isFormattingTag(text.substring(i))) {
            if('>' != text.charAt(i) && '>' != text.charAt(i)) {
               if(!inTag) {
                  return text.substring(0, i);
               }
            } else {
               inTag = false;
            }
         } else {
            inTag = true;
         }
      }

      return "";
   }

   public final void resetChannels() {
      Enumeration rooms = this.channels.elements();

      while(rooms.hasMoreElements()) {
         WindowInfo room;
         (room = (WindowInfo)rooms.nextElement()).chat.muted = false;
         room.setActive(false);

         try {
            room.clearPersons();
         } catch (IllegalAccessException e) {
         }
      }
   }

   public final void allowNick(String nick) {
      if(this.nickLevels.containsKey(nick)) {
         return;
      }

      this.setNickLevel(nick, 0);
   }

   public final void setNickLevel(String nick, int level) {
      this.removeIgnored(nick);
      if(level >= this.levels.length) {
         this.nickLevels.put(nick, new Integer(level));
         return;
      }

      this.nickLevels.put(nick, this.levels[level]);
   }

   public final void ignoreNick(String nick) {
      this.removeNickLevel(nick);
      this.ignoredNicks.put(nick, this.levels[0]);
   }

   public final void removeNickLevel(String nick) {
      this.nickLevels.remove(nick);
   }

   public final void removeIgnored(String nick) {
      this.ignoredNicks.remove(nick);
   }

   public final synchronized void post(ChatEvent event) {
      this.queue.enqueue(event);
      this.notifyAll();
   }

   private final synchronized ChatEvent nextEvent() {
      while(this.queue.isEmpty() && this.applet.settings.chatEnabledFlag) {
         try {
            this.wait(1000L);
         } catch (InterruptedException e) {
         }
      }

      return this.queue.dequeue();
   }

   @Override
   public final void run() {
      while(this.applet.settings.chatEnabledFlag) {
         ChatEvent event;
         if((event = this.nextEvent()) instanceof TargetedEvent) {
            TargetedEvent message = (TargetedEvent)event;
            WindowInfo room;
            if(message.isSilent()) {
               room = (WindowInfo)this.channels.get(message.getName().toLowerCase());
            } else {
               String source;
               String nick;
               if((nick = TextCodec.decodeText(source = message.getSource())) == null) {
                  ChatApplet.debugLog("Nieprawid\u0142owy nick: " + source);
                  continue;
               }

               if(this.ignoredNicks.get(nick) != null) {
                  continue;
               }

               String text = message.getText();
               boolean filtered = !this.applet.showBarman && text.startsWith("")
                     || !this.applet.showGatekeeper && text.startsWith("")
                     || !this.applet.showScarecrow && text.startsWith("") && text.indexOf(this.applet.chatSession.getNick()) != -1;
               if(filtered || (room = (WindowInfo)this.channels.get(message.getName().toLowerCase())) == null) {
                  continue;
               }

               if(!TextCodec.isWPrefixed(source)) {
                  text = this.filterText(text, nick);
                  if(text == null) {
                     continue;
                  }
               }

               String styled = TextTags.applyTextStyle(room, this.replaceSmileys(text), true);
               String decoration = this.senderDecoration(styled);
               String body = stripHeader(styled);

               try {
                  int rank = 0;
                  if(message instanceof HistoryEvent) {
                     rank = ((HistoryEvent)message).level;
                  } else if(room.isModerated()) {
                     rank = room.getRank(nick);
                  }

                  if(!UserRights.hasAskRight(rank)) {
                     body = decoration + TextTags.getFontHeader() + resolveSenderName(nick, source, body) + TextTags.getFontFooter() + formatBody(nick, source, body);
                  } else {
                     String formatted = formatBody(nick, source, body);
                     body = room.getColorTag() + formatted;
                  }
               } catch (IllegalAccessException e) {
                  ChatApplet.logException(e);
               }

               message.setText(body);
            }

            if(room != null) {
               room.enqueue(message);
            }

            continue;
         }

         if(event instanceof PrivateMessageEvent) {
            this.handlePrivateMessage((PrivateMessageEvent)event);
            continue;
         }

         if(event instanceof UserListEvent) {
            UserListEvent list = (UserListEvent)event;
            WindowInfo room;
            if((room = (WindowInfo)this.channels.get(list.getName().toLowerCase())) != null) {
               room.enqueue(list);
            }

            continue;
         }

         if(event instanceof NickGoneEvent) {
            this.handleNickGone((NickGoneEvent)event);
            continue;
         }

         if(event instanceof UserPartEvent) {
            UserPartEvent change = (UserPartEvent)event;
            WindowInfo room;
            if((room = (WindowInfo)this.channels.get(change.getName().toLowerCase())) != null) {
               room.enqueue(change);
            }

            if(this.isNickGone(change.getNick())) {
               this.post(new NickGoneEvent(change.getNick()));
               ChatApplet.verboseLog("Usuwam nicka: " + change.getNick() + "");
            }

            continue;
         }

         if(event instanceof UserJoinEvent) {
            UserJoinEvent info = (UserJoinEvent)event;
            WindowInfo room;
            if((room = (WindowInfo)this.channels.get(info.getName().toLowerCase())) != null) {
               room.enqueue(info);
            }

            continue;
         }

         if(event instanceof UserCount) {
            UserCount count = (UserCount)event;
            WindowInfo room;
            if((room = (WindowInfo)this.channels.get(count.getName().toLowerCase())) != null) {
               room.enqueue(count);
            }

            continue;
         }

         if(event instanceof ModeratedOnEvent) {
            ModeratedOnEvent moderatedOn = (ModeratedOnEvent)event;
            WindowInfo room;
            if((room = (WindowInfo)this.channels.get(moderatedOn.getName().toLowerCase())) != null) {
               room.setModerated();
            }

            continue;
         }

         if(event instanceof ModeratedOffEvent) {
            ModeratedOffEvent moderatedOff = (ModeratedOffEvent)event;
            WindowInfo room;
            if((room = (WindowInfo)this.channels.get(moderatedOff.getName().toLowerCase())) != null) {
               room.clearModerated();
            }

            continue;
         }

         if(event instanceof MuteOnEvent) {
            MuteOnEvent muteOn = (MuteOnEvent)event;
            WindowInfo room;
            if((room = (WindowInfo)this.channels.get(muteOn.getName().toLowerCase())) != null) {
               room.enqueue(muteOn);
            }

            continue;
         }

         if(event instanceof MuteOffEvent) {
            MuteOffEvent muteOff = (MuteOffEvent)event;
            WindowInfo room;
            if((room = (WindowInfo)this.channels.get(muteOff.getName().toLowerCase())) != null) {
               room.enqueue(muteOff);
            }

            continue;
         }

         if(event instanceof ModerationEvent) {
            ModerationEvent moderation = (ModerationEvent)event;
            String actor = moderation.getActor();
            String targetName = "";
            if(null != moderation.getTarget()) {
               String decoded = TextCodec.decodeText(moderation.getTarget());
               if(decoded != null) {
                  targetName = decoded + " ";
               }
            }

            moderation.setNote("" + TextCodec.decodeText(actor) + "" + targetName + "z powodu: " + moderation.getReason() + "");
            WindowInfo room;
            if((room = (WindowInfo)this.channels.get(moderation.getName().toLowerCase())) != null) {
               room.enqueue(moderation);
            }

            if(this.isNickGone(actor)) {
               this.post(new NickGoneEvent(actor));
               ChatApplet.verboseLog("Usuwam nicka: " + actor + "");
            }

            continue;
         }

         if(event instanceof TopicEvent) {
            TopicEvent detailed = (TopicEvent)event;
            WindowInfo room;
            if((room = (WindowInfo)this.channels.get(detailed.getName().toLowerCase())) != null) {
               room.enqueue(detailed);
            }

            continue;
         }

         if(event instanceof WhoisReplyMessage) {
            WhoisReplyMessage whois = (WhoisReplyMessage)event;
            String[] lines = new String[3];
            String decoded = TextCodec.decodeText(whois.getNick());
            lines[0] = "Nick (Pseudonim): " + whois.getNick() + " (" + decoded + ")";
            lines[1] = "Adres komputera : " + whois.getHost() + " (" + whois.getAddress() + ")";
            lines[2] = "" + whois.getIdleTime() + " (sekundy)";
            new PasswordDialog(this.applet, "" + decoded, lines, "", null, null, ChatConfig.textBgColor);
            continue;
         }

         if(event instanceof OpVoiceEvent) {
            OpVoiceEvent flagged = (OpVoiceEvent)event;
            String channel = flagged.getName().toLowerCase();
            WindowInfo room;
            if((room = (WindowInfo)this.channels.get(channel)) != null) {
               room.enqueue(flagged);
               continue;
            }

            ChatApplet.verboseLog("A ja nie jestem na tym kanale...");
            continue;
         }

         if(event instanceof OwnNickEvent) {
            this.handleOwnNick((OwnNickEvent)event);
            continue;
         }

         if(event instanceof InvitationEvent) {
            InvitationEvent invite = (InvitationEvent)event;
            String inviter = null;

            try {
               inviter = TextCodec.decodeText(invite.getName().substring(9));
            } catch (StringIndexOutOfBoundsException e) {
            }

            if(inviter != null && 0 != inviter.length() && (!ChatConfig.noInviteDialogs && !this.ignoredNicks.containsKey(inviter))) {
               if(this.invitations.containsKey(inviter)) {
                  Frame frame;
                  (frame = (Frame)this.invitations.get(inviter)).setVisible(false);
                  frame.setVisible(true);
                  continue;
               }

               String[] lines = {"" + inviter + " zaprasza Ci\u0119 na sw\u00f3j mini czat",
                     "Czy chcesz skorzysta\u0107 z tego zaproszenia ?"};
               String[] buttons = {"", "", ""};
               this.invitations.put(inviter, new ChoiceDialog(this.applet, inviter + "- zaproszenie", lines, buttons, inviter, this));
            }

            continue;
         }

         if(event instanceof TextEvent) {
            this.handleBroadcast((TextEvent)event);
            continue;
         }

         if(event instanceof QuestionReceivedMessage) {
            QuestionReceivedMessage question = (QuestionReceivedMessage)event;
            WindowInfo room;
            if((room = (WindowInfo)this.channels.get(question.getChannel().toLowerCase())) != null) {
               room.enqueue(question);
            }

            continue;
         }

         if(event instanceof ChannelInfoMessage) {
            this.handleChannelInfo((ChannelInfoMessage)event);
            continue;
         }

         if(event instanceof PermissionsEvent) {
            PermissionsEvent status = (PermissionsEvent)event;
            String channel = status.getName().toLowerCase();
            WindowInfo room;
            if((room = (WindowInfo)this.channels.get(channel)) != null) {
               room.enqueue(status);
               continue;
            }

            ChatApplet.verboseLog("A ja nie jestem na tym kanale...");
            continue;
         }

         if(event instanceof ValueEvent) {
            this.handleValue((ValueEvent)event);
            continue;
         }

         if(event instanceof StraszakOffEvent) {
            StraszakOffEvent change = (StraszakOffEvent)event;
            WindowInfo room;
            if((room = (WindowInfo)this.channels.get(change.getName().toLowerCase())) != null) {
               room.enqueue(change);
            }

            continue;
         }

         if(event instanceof WarningEvent) {
            WarningEvent warning = (WarningEvent)event;
            ChatApplet.verboseLog("Obslugujemy warna : ManagerOkienek");
            WindowInfo room = this.findChannel(warning.getNick());
            ChatApplet.verboseLog("" + warning.getNick());
            if(room != null) {
               ChatApplet.verboseLog("Obslugujemy warna : ManagerOkienek - znaleziono ");
               room.enqueue(warning);
            }

            continue;
         }

         if(event instanceof OpInfoEvent) {
            OpInfoEvent opInfo = (OpInfoEvent)event;
            WindowInfo room = this.findChannel(opInfo.getNick());
            ChatApplet.verboseLog("obsluga OPINFO Manager okienek -" + opInfo.getNick());
            if(room != null) {
               ChatApplet.verboseLog("obsluga OPINFO Manager okienek - wysylamy");
               room.enqueue(opInfo);
            }
         }
      }
   }

   private final void handlePrivateMessage(PrivateMessageEvent message) {
      if(ChatConfig.noPrivFlag) {
         return;
      }

      String sender;
      String nick = TextCodec.decodeText(sender = message.getNick());
      if(this.ignoredNicks.get(nick) != null) {
         return;
      }

      if(TextCodec.isWPrefixed(sender) && this.applet.shouldAutoLogin()) {
         message.setMessage(this.replaceSmileys(message.getMessage()));
         Enumeration rooms = this.channels.elements();
         WindowInfo room;
         if(rooms.hasMoreElements() && (room = (WindowInfo)rooms.nextElement()).chat.isOpen()) {
            room.enqueue(message);
         }

         return;
      }

      WindowInfo room;
      if((room = (WindowInfo)this.privates.get(sender.toLowerCase())) != null) {
         message.setMessage(this.replaceSmileys(message.getMessage()));
         String decoration = this.senderDecoration(message.getMessage());
         message.setMessage(stripHeader(message.getMessage()));
         message.setMessage(decoration + "{color=\"blue\"}" + TextTags.getBulletHeader() + resolveSenderName(nick, sender, message.getMessage())
               + TextTags.getBulletFooter() + "{color=\"kolor4\"}" + formatBody(nick, sender, message.getMessage()));
         room.enqueue(message);
         return;
      }

      boolean system = TextCodec.isInRestrictedList(sender);
      if(TextCodec.isPublicDecodable(sender) && ChatConfig.autoOpenPrivWindows || system) {
         this.openPrivateWindow(sender);
         this.post(message);
         return;
      }

      message.setMessage(this.replaceSmileys(message.getMessage()));
      String decoration = this.senderDecoration(message.getMessage());
      message.setMessage(stripHeader(message.getMessage()));
      message.setMessage(decoration + "{color=\"blue\"}" + TextTags.getBulletHeader() + resolveSenderName(nick, sender, message.getMessage())
            + TextTags.getBulletFooter() + "{color=\"kolor4\"}" + formatBody(nick, sender, message.getMessage()));
      Enumeration rooms = this.channels.elements();

      while(rooms.hasMoreElements()) {
         WindowInfo channel = (WindowInfo)rooms.nextElement();

         try {
            if(channel.isOnChannel(sender)) {
               channel.enqueue(message);
            }
         } catch (IllegalAccessException e) {
         }
      }
   }

   private final void handleBroadcast(TextEvent event) {
      Enumeration rooms = this.channels.elements();

      while(rooms.hasMoreElements()) {
         ((WindowInfo)rooms.nextElement()).enqueue(event);
      }

      Enumeration privateRooms = this.privates.elements();

      while(privateRooms.hasMoreElements()) {
         ((WindowInfo)privateRooms.nextElement()).enqueue(event);
      }
   }

   private final void handleNickGone(NickGoneEvent event) {
      Enumeration rooms = this.channels.elements();

      while(rooms.hasMoreElements()) {
         ((WindowInfo)rooms.nextElement()).enqueue(event);
      }

      WindowInfo room;
      if((room = (WindowInfo)this.privates.get(event.getName().toLowerCase())) != null) {
         room.enqueue(event);
      }
   }

   private final void handleChannelInfo(ChannelInfoMessage info) {
      if(this.applet.shouldAutoLogin()) {
         return;
      }

      boolean hasInfo = false;
      String[] details = {info.getGuest(), info.getDescription(), info.getStartTime(), info.getEndTime()};

      for(int i = 0; i < 4; i++) {
         if(details[i] != null && details[i].length() > 0) {
            hasInfo = true;
            break;
         }
      }

      if(this.guestInvitation != null && !hasInfo) {
         this.guestInvitation.dispose();
         this.guestInvitation = null;
      }

      WindowInfo room;
      invite: {
         if((room = (WindowInfo)this.channels.get(info.getChannel().toLowerCase())) == null && hasInfo) {
            if(!info.isAutoJoin()) {
               boolean joinNow;
               if(info.isAutoJoin()) {
                  joinNow = true;
               } else if(System.currentTimeMillis() < ChatConfig.czatInfoTimeMs + ((IrcConnection)this.applet.chatSession).getConnectTime()) {
                  joinNow = true;
               } else {
                  if(this.guestInvitation != null) {
                     this.guestInvitation.dispose();
                     this.guestInvitation = null;
                  }

                  String[] lines = {"W\u0142a\u015bnie trwa czat, kt\u00f3rego go\u015bciem jest", info.getGuest(),
                        "Je\u015bli chcesz, mo\u017cesz wej\u015b\u0107 na ten czat ju\u017c teraz.",
                        ""};
                  String[] buttons = {"", ""};
                  this.guestInvitation = new ChoiceDialog(this.applet, "Zaproszenie na czat z go\u015bciem Example Portal", lines, buttons, info, this);
                  joinNow = false;
               }

               if(!joinNow) {
                  break invite;
               }
            }

            this.openChannel(info.getChannel().toLowerCase(), true, true, false);
            if((room = (WindowInfo)this.channels.get(info.getChannel().toLowerCase())) == null) {
               return;
            }
         }
      }

      if(room != null) {
         room.enqueue(info);
      }
   }

   private void handleOwnNick(OwnNickEvent event) {
      Enumeration rooms = this.channels.elements();

      while(rooms.hasMoreElements()) {
         ((WindowInfo)rooms.nextElement()).enqueue(event);
      }
   }

   private void handleValue(ValueEvent event) {
      Enumeration rooms = this.channels.elements();

      while(rooms.hasMoreElements()) {
         ((WindowInfo)rooms.nextElement()).enqueue(event);
      }

      Enumeration privateRooms = this.privates.elements();

      while(privateRooms.hasMoreElements()) {
         ((WindowInfo)privateRooms.nextElement()).enqueue(event);
      }
   }

   public final void closeImageGrid() {
      if(this.imageGrid != null) {
         this.imageGrid.dispose();
         this.imageGrid = null;
      }
   }

   public final void respond(Object source, String answer) {
      if(source instanceof ChannelInfoMessage) {
         ChannelInfoMessage info = (ChannelInfoMessage)source;
         this.invitations.remove(info);
         String channel;
         if((channel = info.getChannel()) != null && channel.length() != 0) {
            String key = channel.toLowerCase();
            if("".equals(answer)) {
               this.openChannel(key, true, true, false);
               WindowInfo room;
               if((room = (WindowInfo)this.channels.get(key)) == null) {
                  return;
               }

               room.enqueue(info);
            }

            return;
         }

         return;
      }

      String inviter;
      String channel = TextCodec.encodePrivateName(inviter = (String)source);
      this.invitations.remove(inviter);
      if(channel.length() == 0) {
         return;
      }

      if("".equals(answer)) {
         this.openChannel(channel, true, true, false);
         return;
      }

      if("".equals(answer)) {
         this.ignoreNick(inviter);
      }
   }

   public final void setColorTag(String channel, String colorTag) {
      WindowInfo room;
      if((room = this.findChannel(channel)) != null) {
         room.setColorTag(colorTag);
      }
   }

   public final void applyOptions(String channel, String fontList, String sizeRange, String styleFlags, String colorValue) {
      WindowInfo room;
      if((room = this.findChannel(channel)) != null) {
         room.applyOptions(fontList, sizeRange, styleFlags, colorValue);
      }
   }

   public final void loadBackground(String channel, String logoName, String linkUrl) {
      WindowInfo room;
      if((room = this.findChannel(channel)) != null) {
         room.loadBackground(logoName, linkUrl);
      }
   }

   public final void refreshAll() {
      Enumeration rooms = this.channels.elements();

      while(rooms.hasMoreElements()) {
         ((WindowInfo)rooms.nextElement()).refreshChat();
      }

      Enumeration privateRooms = this.privates.elements();

      while(privateRooms.hasMoreElements()) {
         ((WindowInfo)privateRooms.nextElement()).refreshChat();
      }
   }
}
