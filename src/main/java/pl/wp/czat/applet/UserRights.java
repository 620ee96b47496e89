package pl.wp.czat.applet;

import java.util.Hashtable;

/**
 * A class for storing local user's (administrative) rights.
 */
public final class UserRights {

	private boolean hidden = false;

	private int flags = 0;

	/**
	 * Maps a command to its flag mask. Holding any one bit of the mask is enough, e.g. MODERACJA
	 * (0x18) is granted by 0x10 or 0x08.
	 */
	private static final Hashtable flagsByCommand = new Hashtable();
	
	static {
		// Shared Integer objects for repeated values
		Integer four = new Integer(0x04);
		Integer sixteen = new Integer(0x10);
		Integer twentyfour = new Integer(0x18);
		Integer sixtyfour = new Integer(0x40);
		Integer onetwoeight = new Integer(0x80);
		Integer twofiftysix = new Integer(0x100);
		flagsByCommand.put("KICK", four);
		flagsByCommand.put("WHOIS", four);
		flagsByCommand.put("MODERACJA", twentyfour);
		flagsByCommand.put("UKRYWANIE", twentyfour);
		flagsByCommand.put("OP", sixteen);
		flagsByCommand.put("UWAGA", sixteen);
		flagsByCommand.put("WARN", sixtyfour);
		flagsByCommand.put("BANNICK", onetwoeight);
		flagsByCommand.put("BANIP", twofiftysix);
	}

	public UserRights() {
		this(0);
	}

	/**
	 * Flags stay 0; only hidden is set.
	 */
	public UserRights(boolean hidden) {
		this();
		this.hidden = hidden;
	}

	/**
	* Sets all the rights from the given flags.
	* @param serverFlags integer flags supplied by the server
	*/
	public UserRights(int serverFlags) {
		applyFlags(serverFlags);
	}

	/**
	 * Copies the rights of another instance.
	 * @param user the rights to copy
	 */
	public final void copyFrom(UserRights user) {
		applyFlags(user.flags);
	}
	
	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	/**
	 * Converts flags received from the server into flags and rights stored in this class. 
	 * @param serverFlags - the status flags received from server
	 */
	private void applyFlags(int serverFlags) {
		// Cleared first, so copyFrom replaces the rights instead of merging them. Server bits not
		// handled below are dropped.
		this.flags = 0;

		if ((serverFlags & 0x10) != 0) {
			// implies 0x04 and 0x01 as well
			this.flags |= 0x15;
		} 
		
		if ((serverFlags & 0x2) != 0) {
			// Guest, also gets the right to speak
			this.flags |= 0x3;
		}
		// Must run after the 0x2 block so the guest bit it set is cleared. Example: 0x0A gives
		// 0x3, then 0xB, then 0x9.
		if ((serverFlags & 0x8) != 0) {
			// Receives questions; the guest flag is cleared
			this.flags |= 0x9;
			this.flags &= ~0x2;
		} 
		if ((serverFlags & 0x4) != 0) {
			this.flags |= 0x4;
		} 
		
		// User has right to say (moderated chats)
		if ((serverFlags & 0x01) != 0) {
			this.flags |= 0x1;
		}
		
		if ((serverFlags & 0x20) != 0) {
			this.flags |= 0x20;
		}
		if ((serverFlags & 0x40) != 0) {
			this.flags |= 0x40;
		}
		if ((serverFlags & 0x100) != 0) {
			this.flags |= 0x100;
		}
		if ((serverFlags & 0x80) != 0) {
			this.flags |= 0x80;
		}
		if ((serverFlags & 0x200) != 0) {
			this.flags |= 0x200;
		}
	}

	/**
	* Returns textual descriptions of the local user's rights.
	*/
	public final String[] getRightNames(){
		// The first pass counts the entries to size the array, and the second pass fills it.
		int j = 0;
		if ((flags & 0x10) != 0) j++;
		else if ((flags & 4) != 0) j++;
		if ((flags & 0x1) != 0) j++;
		if ((flags & 0x2) != 0) j++;
		if ((flags & 0x8) != 0) j++;
		
		String[] s = new String[j];
		j = 0;
		
		// privilege to speak
		if ((flags & 0x1) != 0) {
		   s[j++] = "Masz prawo głosu na tym czacie nawet, gdy jest włączona moderacja."; 
		}
		if ((flags & 0x2) != 0) {
			s[j++] =  "Jesteś gościem tego czata.";
		}
		if ((flags & 0x8) != 0) {
			s[j] = "Będziesz otrzymywał pytania w trakcie trwania czata moderowanego."; 
		}
		
		return s;
		}
		
	public final boolean isLimited() { 
		// True when bit 0x8 or bit 0x2 is held.
		if ((flags & (0x8 + 0x2)) != 0) return true;
		else return false;
	}
	public static boolean hasAskRight(int rightFlags){
		if ((rightFlags & 0x8) == 0x8) return true;
		return false;		
	}

	/**
	* Returns true if any of the moderator flags (0x3C4) is set.
	*/
	public final boolean isModerator() {
		// 0x3C4 is 0x200|0x100|0x80|0x40|0x04. Server flag 0x10 also counts, because applyFlags
		// adds 0x04 for it.
		if ((flags & 0x3C4) != 0) return true;
		else return false;
	}

	public final boolean hasAnyPrivilege() {
		// 0xB covers bits 0x8, 0x2 and 0x1. Being hidden counts as a privilege even with no flags.
		if (!hidden && (flags & 0xB) == 0) {
			return false;
		} else {
			return true; 
		}
	}
	
	public final boolean isGuest() {
		if ((flags & 0x20) == 0x20) return true;
		return false;
	}
	
	public final boolean hasAnyRight() {
		return ( (this.hidden) || (this.flags != 0) );
	}

	public final int getFlags() {
		return flags;
	}

	public final boolean hasAllFlags(int someFlags) {
		if ( (flags & someFlags) == someFlags) return true;
		return false;
	}
	
	/**
	 * Returns 0 if any required bit is held, 1 if the user has other flags, and 2 if the user has
	 * no flags. Example: flags 0x1 with KICK (0x4) gives 1. An unknown command looks up null, and
	 * the resulting NullPointerException leads to 2.
	 */
	public final int getLevelFor(String cmd) {
		try {
			int flagsNeeded = ((Integer) flagsByCommand.get(cmd)).intValue();
			if ((flags & flagsNeeded) != 0) {
				return 0;	// user's rights conform
			} else if (flags == 0) {
				return 2;	// user's rights null
			} else {
				return 1;	// user's rights not conforming
			}
		} catch (java.lang.NullPointerException e) {
			// command not in table, that is unknown, play safe
		}
		return 2;
	}

	public final boolean hasRightsMask(int mask) {
		// requires flag 0x10; the mask may only contain the bits 0x1 and 0x4
		if (((flags & 0x10) != 0) && ((mask & 0x5) == mask)) {
			return true;
		}
		return false;		
	}
	
	@Override
	public final String toString() {
		return ("U[" 
			+ this.flags
		    + "," + hidden 
		    + "]");
   }


}
