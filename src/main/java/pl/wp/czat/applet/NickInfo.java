/*
 * Checks a raw nick and keeps its decoded form. Both constructors throw IllegalAccessException
 * when TextCodec.isWPrefixed accepts the nick, and also when decoding gives null or an empty
 * string. nickType is 0 unless it is passed in.
 */
package pl.wp.czat.applet;

public final class NickInfo {
	private String nick;
	public int nickType;
	public String cleanNick;

	NickInfo(String nick) throws IllegalAccessException {
		this.nick = nick;
		nickType = 0;
		if (TextCodec.isWPrefixed(nick))
			throw new IllegalAccessException("To jest Bot");
		cleanNick = TextCodec.decodeText(nick);
		if (cleanNick == null || cleanNick.length() == 0)
			throw new IllegalAccessException("B\u0142\u0119dny nick");
	}

	NickInfo(String nick, int nickType) throws IllegalAccessException {
		this.nick = nick;
		this.nickType = nickType;
		if (TextCodec.isWPrefixed(nick))
			throw new IllegalAccessException("To jest Bot");
		cleanNick = TextCodec.decodeText(nick);
		if (cleanNick == null || cleanNick.length() == 0)
			throw new IllegalAccessException("B\u0142\u0119dny nick");
	}

	/**
	 * Output has the form NickInfo[raw(clean),type], for example with type 0 ending in ",0]".
	 */
	public final String toString() {
		return new StringBuilder("NickInfo[").append(nick).append("(")
			.append(cleanNick).append("),").append(nickType).append("]")
			.toString();
	}
}
