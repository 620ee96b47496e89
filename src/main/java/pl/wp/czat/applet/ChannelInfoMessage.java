package pl.wp.czat.applet;

/**
 * Guest chat information for a channel (CZATINFO). The four strings may all be null, which means
 * no guest chat is on.
 */
public final class ChannelInfoMessage extends ChatEvent {
	private String channel;
	private String guest;
	private String description;
	private String startTime;
	private String endTime;
	private boolean autoJoin;

	public final String getChannel() {
		return this.channel;
	}

	public final String getGuest() {
		return this.guest;
	}

	public final String getDescription() {
		return this.description;
	}

	public final String getStartTime() {
		return this.startTime;
	}

	public final String getEndTime() {
		return this.endTime;
	}

	public final boolean isAutoJoin() {
		return this.autoJoin;
	}

	public ChannelInfoMessage(String channel, String guest, String description, String startTime,
			String endTime, boolean autoJoin) {
		this.channel = channel;
		this.guest = guest;
		this.description = description;
		this.startTime = startTime;
		this.endTime = endTime;
		this.autoJoin = autoJoin;
	}
}
