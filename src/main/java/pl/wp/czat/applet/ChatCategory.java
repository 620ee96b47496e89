/*
 * One node of the category tree, holding an id, a display name, a child table and a user list.
 * CategoryTreeThread fills these directly and publishes them by setting the loaded flag.
 */
package pl.wp.czat.applet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * subcategories maps child ids to names, and entries lists user names. Neither is exposed until
 * markLoaded.
 */
final class ChatCategory {
    private int id;
    private String name;
    Vector entries;
    Hashtable subcategories;
    private boolean loaded;
    
    protected ChatCategory(CategoryTreeThread tree,int catnum,int catnumSuperCateg, String name, String type) {
        this.name=name;
        this.id=catnum;
        this.entries=new Vector();
        this.subcategories=new Hashtable();
        this.loaded=false;
    }
    
    /**
     * Synchronized so that the flag written by the notice thread is seen by readers on other
     * threads.
     */
    protected final synchronized void markLoaded() {
        this.loaded=true;
    }
    
    protected final synchronized boolean isLoaded() {
        return this.loaded;
    }
    
    protected final Enumeration getSubcategoryIds() {
        if (isLoaded())
            return this.subcategories.keys();
        else
            return null;
    }
    
    protected final String getName() {
        return this.name;
    }
    
    protected final int getId() {
        return this.id;
    }
    
    /**
     * Returns the same Vector that the tree thread appends to, not a copy.
     */
    protected final Vector getEntries() {
        if (isLoaded())
            return this.entries;
        else
            return null;
    }
}
