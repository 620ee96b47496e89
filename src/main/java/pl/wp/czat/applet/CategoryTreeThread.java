/*
 * Maintains the client's view of the chat category tree and of the users in each category, fed by
 * server notices on its own thread. Other threads push raw notice text through enqueueNotice, and
 * run takes the notices in order. Each notice either adds subcategories, adds users, or marks a
 * category loaded and clears its pending request. openCategory sends a CategoryRequest and records
 * the id until the matching end notice arrives, with at most five pending at once. The lookup
 * methods read the shared tables by id or by lowercase name.
 */
package pl.wp.czat.applet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

public final class CategoryTreeThread extends Thread {
    /**
     * Integer ids of categories requested through openCategory whose end notice has not arrived
     * yet; guarded by this object's monitor.
     */
    private Vector openCategories=new Vector(5, 0);
    /**
     * FIFO of raw notice strings, also used as the monitor that run waits on and enqueueNotice
     * notifies.
     */
    private Vector noticeQueue=new Vector();
    /**
     * Maps a lowercase user name to a lowercase channel; channelNames maps the lowercase channel
     * back to the user name as given, and channelIds maps it to the numeric id.
     */
    private Hashtable userChannels;
    private Hashtable channelNames,channelIds;
    /**
     * Every known category is stored twice: by Integer id and by lowercase name. A category goes
     * into both tables when it is created.
     */
    private Hashtable categoriesById,categoriesByName;
    private ChatCategory rootCategory;
    private ChatApplet client;
    
    public final void run() {
        // The flag is read only between notices, so a thread blocked in wait stays there until the
        // next enqueueNotice.
        while (client.settings.chatEnabledFlag) {
            String notice=null;
            synchronized (noticeQueue) {
                // This is a single wait, not a loop. If the queue is still empty on waking,
                // firstElement below throws NoSuchElementException, which is caught, and the loop
                // waits again.
                if (noticeQueue.isEmpty()) {
                    try {
                        noticeQueue.wait();
                    } catch (InterruptedException ignored) {}
                }
                // Parsing and the tree updates run while holding the queue lock, so callers of
                // enqueueNotice block until the current notice is handled.
                try {
                    notice=(String)noticeQueue.firstElement();
                    noticeQueue.removeElementAt(0);
                    int i;
                    // A notice must start with a nonempty type followed by ';'. Text without one
                    // is dropped silently.
                    if (0<(i=notice.indexOf(';'))) {
                        String notifyType=notice.substring(0,i);
                        String rest=null;
                        int catnum=0;
                        try {
                            int j;
                            // For ":KATKAT;3;5,Sport;6,Music" this gives catnum 3 and rest
                            // "5,Sport;6,Music". With no second ';', the whole remainder is parsed
                            // as the category number.
                            if (0<(j=(rest=notice.substring(i+1)).indexOf(';'))) {
                                catnum=Integer.parseInt(rest.substring(0,j));
                                rest=rest.substring(j+1);
                            } else {
                                catnum=Integer.parseInt(rest);
                            }
			}catch (ArrayIndexOutOfBoundsException aioobe) {
                            ChatApplet.debugLog("Uwaga: otrzyma\u0142em b\u0142\u0119dny notice: "+notice);
                        }
                        if (notifyType.equals(":KATKAT")) {
                            addCategories(catnum,rest);
                        } else
                            if (notifyType.equals(":CZATKAT")) {
                                addUsers(catnum,rest);
                            } else
                                if (notifyType.equals(":ENDKAT")) {
                                    // Marking the category loaded makes its entries and
                                    // subcategories visible; it is then dropped from the pending
                                    // set. The id must have been opened with openCategory, since
                                    // closeCategory throws otherwise and run does not catch that
                                    // exception.
                                    markCategoryLoaded(catnum);
                                    closeCategory(catnum);
                                    this.client.windowManager.refreshCategory(catnum);
                                } else {
                                    ChatApplet.debugLog("Otrzyma\u0142em nieznany notice: "+notice);
                                }
                    }
		} catch (NoSuchElementException nsee) {
		} catch (NumberFormatException nfe) {
                    // A non-numeric category number is logged and that notice is skipped.
                    ChatApplet.debugLog("Uwaga: otrzyma\u0142em b\u0142\u0119dny numer kategorii w "+notice);
                    nfe.printStackTrace();
		}
            }
        }
    }
    public CategoryTreeThread(ChatApplet client) {
        this.client=client;
        this.userChannels=new Hashtable(20);
        this.channelNames=new Hashtable(20);
        this.channelIds=new Hashtable(20);
        this.categoriesById=new Hashtable(10);
        this.categoriesByName=new Hashtable(10);
        // The root has id 0 and parent -1. Its name key is stored lowercased to match the
        // lowercase lookups in isCategoryLoaded and getCategoryId.
        this.rootCategory=new ChatCategory(this,0,-1,"Kategoria g\u0142\u00f3wna",null);
        this.categoriesById.put(new Integer(0),this.rootCategory);
        this.categoriesByName.put("kategoria g\u0142\u00f3wna",this.rootCategory);
        if (ChatConfig.debugFlag) setName("DrzewoKanalow");
    }
    
    /**
     * Adds a user to a category only if its channel is not yet known, so a channel appears once
     * across the whole tree. The entries keep the user name as given, while every table key is
     * lowercased. An unknown category is only logged.
     */
    private final void insertUser(int catnum,int id, String user,String channel) {
        Integer ckey=new Integer(catnum);
        String userKey=user.toLowerCase();
        String channelKey=channel.toLowerCase();
        ChatCategory target=null;
        if ((target=(ChatCategory)this.categoriesById.get(ckey))==null) {
            ChatApplet.debugLog("Panic: error nr 1012");
        } else {
            if (null==this.channelIds.get(channelKey)) {
                target.entries.addElement(user);
                this.userChannels.put(userKey,channelKey);
                this.channelNames.put(channelKey,user);
                this.channelIds.put(channelKey,new Integer(id));
            }
        }
    }
    
    /**
     * Fills root category 0 from the initial lists and marks it loaded even if parsing stopped
     * early. The malformed-item exceptions thrown by addUsers and addCategories are caught here,
     * and the items before the bad one stay in place.
     */
    public final void loadCategoryTree(int catnum,String categories,String users) {
        try{
            addUsers(0,users);
            addCategories(0,categories);
        } catch (NullPointerException npe) {
            ChatApplet.debugLog("DK: "+npe.getMessage());
        }
        markCategoryLoaded(0);
    }
    
    /**
     * Each ';'-separated item is "id,name" or "id,name,type"; for example, "5,Sport;6,Music,x"
     * under parent 0 creates categories 5 and 6. A fourth field throws NullPointerException, which
     * stops the whole list. An unknown parent, or an id already present, is logged and that item
     * is skipped.
     */
    private void addCategories(int catnumSupercat,String categories) {
        EscapedTokenEnumeration list=new EscapedTokenEnumeration(categories,';');
        while(list.hasMoreElements()) {
            String elem=(String)list.nextElement();
            EscapedTokenEnumeration item=new EscapedTokenEnumeration(elem,',');
            int catnum=new Integer((String)item.nextElement()).intValue();
            String name=(String)item.nextElement();
            String type;
            try {
                type=(String)item.nextElement();
            } catch (NoSuchElementException nsee) {
                type=null;
            }
            if (item.hasMoreElements())
                throw new NullPointerException("Error 1034"+catnumSupercat+" -> "+catnum);
            ChatCategory parent;
            if ((parent=(ChatCategory)this.categoriesById.get(new Integer(catnumSupercat))) ==null /* blad */
                    || this.categoriesById.containsKey(new Integer(catnum))) {
                ChatApplet.debugLog("Panic: error nr 1013: "+(this.categoriesById.containsKey(new Integer(catnum))));
            } else {
                ChatCategory child=new ChatCategory(this,catnum,catnumSupercat,name,type);
                // The parent's subcategories table maps child id to name, so getSubcategoryIds
                // enumerates child category ids.
                parent.subcategories.put(new Integer(catnum),name);
                this.categoriesById.put(new Integer(catnum),child);
                // A later category with the same name but a different id replaces the earlier one
                // in the name table.
                this.categoriesByName.put(name.toLowerCase(),child);
            }
	}
    }
    
    /**
     * Each ';'-separated item is "id,channel,user", for example "17,#abc,Bob". Any extra field is
     * logged and throws NullPointerException, ending the list, and a non-numeric id throws
     * NumberFormatException.
     */
    private void addUsers(int catnum,String users) {
        EscapedTokenEnumeration list=new EscapedTokenEnumeration(users,';');
        while(list.hasMoreElements()) {
            String elem=(String)list.nextElement();
            EscapedTokenEnumeration item=new EscapedTokenEnumeration(elem,',');
            String userIdString=(String)item.nextElement();
            int userId;
            userId=Integer.valueOf(userIdString).intValue();
            
            String channel=(String)item.nextElement();
            String user=(String)item.nextElement();
            if (item.hasMoreElements()) {
                ChatApplet.debugLog("id: ("+userId+"), kanal: ("+channel+"), kawiarenka: ("+user+") reszta: ("+(String)item.nextElement()+")\n");
                throw new NullPointerException("Error 1032: "+catnum);
            } else {
                insertUser(catnum,userId,user,channel);
            }
        }
    }
    
    /**
     * Unlike the notice path, an unknown category is ignored here without logging.
     */
    public final void addUser(int catnum, int id, String name, String channel) {
        Integer ckey=new Integer(catnum);
        if (this.categoriesById.get(ckey)==null)
            return;
        insertUser(catnum,id,name,channel.toLowerCase());
    }
    
    private final void markCategoryLoaded(int catnum) {
        Integer ckey=new Integer(catnum);
        ChatCategory tmpcat;
        if ((tmpcat=(ChatCategory)this.categoriesById.get(ckey))==null) {
            ChatApplet.debugLog("Panic: error nr 1019");
        } else {
            tmpcat.markLoaded();
        }
    }
    
    /**
     * The lookup is case-insensitive and returns null when the user was never recorded.
     */
    public final String getUserChannel(String user) {
        return (String)this.userChannels.get(user.toLowerCase());
    }
    
    public final String getChannelName(String channel) {
        return (String)this.channelNames.get(channel.toLowerCase());
    }
    
    /**
     * Returns null when the id is unknown or the category is not loaded yet; otherwise returns a
     * live enumeration of child ids.
     */
    public final Enumeration getSubcategoryIds(int catnum) {
        Integer ckey=new Integer(catnum);
        ChatCategory tmpcat;
        if ((tmpcat=(ChatCategory)this.categoriesById.get(ckey))==null) {
            ChatApplet.debugLog("Error nr 1035 ("+ckey+")");
            ChatApplet.debugLog((1/(ckey.intValue()+1))+"");
            return null;
        } else {
            return tmpcat.getSubcategoryIds();
        }
    }
    
    /**
     * The id must already be in the tree.
     */
    public final String getCategoryName(int catnum) {
        Integer ckey=new Integer(catnum);
        ChatCategory tmpcat;
        tmpcat=(ChatCategory)this.categoriesById.get(ckey);
        return tmpcat.getName();
    }
    
    /**
     * Returns the category's live entry Vector, or null until the category is loaded. The id must
     * already be in the tree.
     */
    public final Vector getCategoryEntries(int catnum) {
        Integer ckey=new Integer(catnum);
        ChatCategory tmpcat;
        tmpcat=(ChatCategory)this.categoriesById.get(ckey);
        return tmpcat.getEntries();
    }
    
    /**
     * Looks up the category by case-insensitive name. An unknown name throws
     * IllegalAccessException instead of returning false.
     */
    public final boolean isCategoryLoaded(String name) throws IllegalAccessException {
        ChatCategory tmpcat;
        if ((tmpcat=(ChatCategory)this.categoriesByName.get(name.toLowerCase()))==null) {
            throw new IllegalAccessException("Nic nie wiem o kategorii "+name);
        } else {
            return tmpcat.isLoaded();
        }
    }
    
    /**
     * Uses the same case-insensitive lookup and exception as isCategoryLoaded.
     */
    public final int getCategoryId(String name) throws IllegalAccessException {
        ChatCategory tmpcat;
        if ((tmpcat=(ChatCategory)this.categoriesByName.get(name.toLowerCase()))==null) {
            throw new IllegalAccessException("Nic nie wiem o kategorii "+name);
        } else {
            return tmpcat.getId();
        }
    }
    
    /**
     * Returns false when five requests are already pending, and returns true without sending again
     * for an id already pending. Otherwise the id is recorded before the request is sent, so the
     * reply's end notice finds it.
     */
    public  final synchronized boolean openCategory(int catnum) {
        if (this.openCategories.size()>=5 /* limit */ )
            return false;
        Integer catkey=new Integer(catnum);
        if (this.openCategories.contains(catkey)) {
            return true;
        }
        this.openCategories.addElement(catkey);
        this.client.chatSession.send(new CategoryRequest(catnum));
        return true;
    }
    
    /**
     * Called from other threads. notifyAll wakes run, which handles notices in arrival order.
     */
    public final void enqueueNotice(String notice) {
        synchronized (this.noticeQueue) {
            this.noticeQueue.addElement(notice);
            this.noticeQueue.notifyAll();
        }
    }
    
    /**
     * Shares this object's monitor with openCategory. The id must be pending; otherwise a
     * RuntimeException is thrown.
     */
    private synchronized void closeCategory(int catnum) {
        if (!(this.openCategories.removeElement(new Integer(catnum)))) {
            throw new RuntimeException("Error 1051: "+catnum+"\n");
        }
    }
}
