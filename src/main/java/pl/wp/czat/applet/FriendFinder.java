/*
 * Polls the server for which nicks in the window manager's friend table are online, on a thread
 * that the constructor starts. Each round sends the nicks in IsonRequest batches and waits for
 * receiveResponse from another thread. It then updates each nick's flag bits, posts arrival and
 * departure lines, and refreshes the friend windows. Finally it sleeps up to about a minute unless
 * requestRefresh cuts the sleep short. The volatile flags are the only coordination between the
 * polling thread and its callers.
 */
package pl.wp.czat.applet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

public final class FriendFinder implements Runnable {
    private Thread thread;
    private ChatApplet client;
    /**
     * Set by receiveResponse and abortWait from other threads, and cleared before each batch.
     */
    private volatile boolean responseReceived,timedOut;
    /**
     * Holds the encoded names from the last reply, split on spaces.
     */
    private volatile String[] requestedNames;
    private volatile boolean refreshRequested=false;
    public FriendFinder(ChatApplet client) {
        this.client=client;
        if (this.thread==null) {
            if (ChatConfig.debugFlag)
                this.thread=new Thread(this,"FriendFinderThread");
            else
                this.thread=new Thread(this);
            this.thread.start();
        }
    }

    public final void receiveResponse(String unparsed) {
        this.requestedNames=PolishTextUtils.splitTokens(unparsed," ");
        this.responseReceived=true;
    }
    
    public final void abortWait() {
        this.timedOut=true;
    }
    public final void requestRefresh() {
        this.refreshRequested=true;
    }

    public final void run() {
        Enumeration friends;
        Thread self=Thread.currentThread();
        while (self==this.thread && this.client.settings.chatEnabledFlag) {
            // Any NullPointerException, NoSuchElementException or interrupt in a round is
            // swallowed, and the next round starts at once without the sleep.
            try {
		// The round walks a copy of the keys taken now. Nicks added later wait for the next round,
		// while setNickLevel can still change the live table.
		Hashtable myfriends=(Hashtable)this.client.windowManager.nickLevels.clone();
                friends=myfriends.keys();
                StringBuffer buf=new StringBuffer();
                boolean needRefresh=false;
                this.refreshRequested=false;
                do {
                    buf.setLength(0);
                    // Names are appended while the buffer is under 450 chars, so a batch can go
                    // past 450 by one name. The leading space is dropped below, so " ala ola"
                    // becomes "ala ola".
                    while (friends.hasMoreElements()&& buf.length()<450) {
                        buf.append(' ');
                        buf.append(TextCodec.encodeText((String)friends.nextElement()));
                    }
                    String req =null;
                    if (buf.length()>0)
                        req=buf.toString().substring(1);
                    if (null!=req) {
                        this.responseReceived=false;
                        this.timedOut=false;
                        int timeFrame=0;
                        this.client.chatSession.send(new IsonRequest(req));
                        // 180 ticks of 500 ms give a 90-second limit per batch.
                        while (timeFrame<12*15 && !this.responseReceived
                                && !this.timedOut && self==this.thread && this.client.settings.chatEnabledFlag) {
                            timeFrame++;
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException ignored) {}
                        }
                        // A timedOut value set by abortWait is overwritten here. With no reply and
                        // fewer than 180 ticks it becomes false, so the batch loop stops for lack
                        // of a reply, but the windows below are still refreshed.
                        this.timedOut=!this.responseReceived && timeFrame>=12*15;
                        if (this.responseReceived) {
                            // Names are compared in encoded form, exactly and case-sensitively,
                            // against the reply's tokens.
                            String[] names=PolishTextUtils.splitTokens(req," ");
                            for (int i=names.length-1; i>=0; --i) {
                                boolean userOnline=false;
                                for (int j=requestedNames.length-1; j>=0 && !userOnline; --j) {
                                    userOnline=names[i].equals(requestedNames[j]);
                                }
                                Integer oldflags;
                                try {
                                    oldflags=(Integer)this.client.windowManager.nickLevels.get(TextCodec.decodeText(names[i]));
                                }catch (NoSuchElementException nsee) {
                                    continue;
                                }
                                // A friend removed since the copy was taken is skipped.
                                if (oldflags==null)
                                    continue;
                                int flags=oldflags.intValue();
                                int newflags;
                                if (userOnline) {
                                    // Online sets bits 1 and 2 and clears bit 4, so flags 4 become
                                    // 3; offline sets bit 4 and clears bit 2, so 3 becomes 5. Bit
                                    // 1 is never cleared here, so needRefresh is raised only the
                                    // first time a nick is seen online.
                                    newflags=(((flags|2)|1)& ~4);
                                    if (((flags & 1)==1)==false) {
                                        needRefresh=true;
                                    }
                                } else {
                                    newflags=(flags|4)&(~2);
                                }

                                if (newflags!=flags)
                                    this.client.windowManager.setNickLevel(TextCodec.decodeText(names[i]),newflags);

                                // Lines are posted only when bit 2 changes, so a nick that stays
                                // online or stays offline is announced once.
                                if (userOnline && (flags & 2)!=2) {
                                    if (!ChatConfig.hideNicksFlag)
                                        this.client.windowManager.post(new TextEvent("{color=\"kolor6\"}<b>"+TextCodec.decodeText(names[i])+" jest na czacie!"));
                                } else if (!userOnline && (flags & 2)==2) {
                                    if (!ChatConfig.hideNicksFlag)
                                        this.client.windowManager.post(new TextEvent("{color=\"red\"}<b>"+TextCodec.decodeText(names[i])+" opu\u015bci\u0142(a) czat"));
                                }
                            }
                        }
		    }
                } while (this.client.settings.chatEnabledFlag && !(this.timedOut) && this.responseReceived&& friends.hasMoreElements());
                if (!(this.timedOut)) {
                    // A newly seen nick opens the compact window if it is absent (unless
                    // ignoreTopicFlag is set), or refreshes it and brings it forward. Otherwise
                    // the existing windows are just refreshed.
                    if (needRefresh) {
                        if (this.client.compactFriendsWindow==null) {
                            if (!ChatConfig.ignoreTopicFlag) {
                                this.client.compactFriendsWindow=new CompactFriendsWindow(this.client,this.client.windowManager.nickLevels);
                            }
                        } else {
                            this.client.compactFriendsWindow.refreshFriends();
                            this.client.compactFriendsWindow.toFront();
                        }
                        if (this.client.friendsWindow != null) this.client.friendsWindow.refreshFriends();
                    } else {
                        if (this.client.compactFriendsWindow!=null) {
                            this.client.compactFriendsWindow.refreshFriends();
                        }
                        if (this.client.friendsWindow != null) this.client.friendsWindow.refreshFriends();
                    }
                }
                if (this.client.settings.chatEnabledFlag) {
                    // Thirteen 5-second sleeps make 65 seconds at most. A refresh request is
                    // noticed between sleeps, so the next round starts within 5 seconds of it.
                    for (int i=12; i>=0; --i) {
                        if (this.refreshRequested) {
                            this.refreshRequested=false;
                            break;
                        } else {
                            Thread.sleep(5000);
                        }
                    }
                }
            }catch (NullPointerException npe) {
            }catch (NoSuchElementException nspe) {
            }catch (InterruptedException nspe) {
            }
        }
    }

}
