package pl.wp.czat.applet;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Drops messages that name too many known images; the image names are always loaded by
 * loadImageNames before use.
 */
public final class TokenFilter extends MessageRotator {

	private Vector imageNames;
	private int threshold;
	
	public TokenFilter(Enumeration tokens) {
		loadImageNames(tokens);
		this.messages=ChatConfig.maxPictureWarning;
		this.threshold=8;
	}
	

	// counts <tag> / {tag} tokens naming listed entries; true once more than threshold are found
	public final boolean exceedsThreshold(String string) {
		if(imageNames==null) return false;
		// A threshold of 0 turns the check off.
		if(threshold==0) return false;
		
		Vector v=TextTags.splitTags(string);
		String s;
		String name;
		int count=0;
		int max=threshold;
		// Walks backwards, since only the count matters and order does not.
		for(int i=v.size(); --i>=0; ) {
			s=(String)v.elementAt(i);
			int n=s.length();
			char x=s.charAt(0);
			char y=s.charAt(n-1);
			
			// A lone "<" or "{" (length 1) is never counted.
			if( n>1&& (('<'==x)||('{'==x)) ) {
				if(('>'==y)||('}'==y)) {
					name=s.substring(1,n-1);
				} else {
					// An unclosed tag keeps everything after the opener, so "<abc" gives "abc".
					name=s.substring(1, n);
				}
				if(imageNames.contains(name)) {
					count++;
					// Needs threshold+1 matches, so with threshold 8 the ninth match returns true.
					if(count>max) {
						return true;
					}
				}
			}
			
		}
		return false;
	}


	@Override
	public final boolean hasCycled() {
		return false;
	}
	
	
	/**
	 * Replaces any earlier list; each element is stored by its toString.
	 */
	public final void loadImageNames(Enumeration tokens) {
		this.imageNames = new Vector();
		while(tokens.hasMoreElements()) {
			String token = tokens.nextElement().toString();
			imageNames.addElement(token);
		}
	}
}
