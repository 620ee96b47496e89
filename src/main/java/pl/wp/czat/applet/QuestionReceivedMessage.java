package pl.wp.czat.applet;

/**
 * A question for the moderator (PYTANIE): the channel, the asker's encoded nick and the question
 * text.
 */
public final class QuestionReceivedMessage extends ChatEvent {
	private String channel;
	private String nick;
	private String info;

	public final String getChannel() {
		return this.channel;
	}

	public final String getNick() {
		return this.nick;
	}

	public final String getInfo() {
		return this.info;
	}

	public QuestionReceivedMessage(String channel, String nick, String question) {
		this.channel = channel;
		this.nick = nick;
		this.info = question;
	}
}
