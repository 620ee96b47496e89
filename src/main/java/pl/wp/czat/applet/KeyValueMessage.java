package pl.wp.czat.applet;

public final class KeyValueMessage extends ChatMessage {

	private String key;
	private String value;

	public final String getKey() {
		return key;
	}

	public final String getValue() {
		return value;
	}

	public KeyValueMessage(String key, String value) {
		// Nick and text are null; only key and value carry data.
		super(null,null);
		this.value = value;
		this.key = key;
	}
}
