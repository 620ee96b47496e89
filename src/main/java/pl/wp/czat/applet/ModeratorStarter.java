package pl.wp.czat.applet;

/**
 * Public entry class of the moderator applet; all behaviour comes from ChatApplet.
 */
public final class ModeratorStarter extends ChatApplet {
    public boolean shouldAutoLogin() {
        return true;
    }
}
