package pl.wp.czat.applet;

/**
 * Represents a chat message with parsed command/tag metadata.
 */
final class OpInfoEvent extends ChatMessage {
    private String prefix; // [1]
    private String suffix; // [2]
    private String[] words;

    /**
     * The caller's array is stored as given. prefix stays null unless the second word is all A–Z,
     * suffix unless the third is all A–Z and '_' (NOT_EXISTS). An empty word also matches.
     */
    public OpInfoEvent(String nick, String[] words) {
        super(nick, "");
        this.words = words;
        if (words.length > 0) {
            words[0].matches("[A-Z]*");
        }
        if (words.length > 1 && words[1].matches("[A-Z]*")) {
            this.prefix = words[1];
        }
        if (words.length > 2 && words[2].matches("[A-Z_]*")) {
            this.suffix = words[2];
        }
    }

    public String[] getWords() {
        return words;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }
}
