package pl.wp.czat.applet.moderator;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Panel;

import pl.wp.czat.applet.ChatApplet;
import pl.wp.czat.applet.ChatPane;
import pl.wp.czat.applet.WindowInfo;
import pl.wp.czat.applet.moderator.question.ListPanel;
import pl.wp.czat.applet.moderator.question.TextItem;

/**
 * Okno czatu moderatora: zwykle okno czatu z lista pytan do goscia
 */
public class QuestionPanel extends ChatPane {
    /**
     * Kontener, w ktorym wyswietla sie czat
     */
    private Container container;
    /**
     * Lista otrzymanych pytan
     */
    private ListPanel questionList;

    public QuestionPanel(Container container, WindowInfo room, ChatApplet chatApp) {
        super(container, room, chatApp);
        this.container = container;
    }

    /**
     * Czy wyswietlany jest widok moderatora - tak
     */
    public boolean isModeratorView() {
        return true;
    }

    /**
     * Uklada okno czatu nad lista pytan; okno czatu trafia do osobnego panelu (overrideContainer)
     */
    public void reinitLayout() {
        Panel chatPanel = new Panel(new GridBagLayout());
        this.questionList = new ListPanel(new Dimension(400, 150));
        this.questionList.setWrapText(true);
        this.container.removeAll();
        addToLayout(0, 0, 1, 1, 1.0D, 1.0D, 1, 10, chatPanel, this.container, this.constraints);
        addToLayout(0, 1, 1, 1, 1.0D, 0.0D, 2, 10, this.questionList, this.container, this.constraints);
        this.overrideContainer = chatPanel;
        initGui(chatPanel);
        this.container.validate();
    }

    /**
     * Dodaje otrzymane pytanie na poczatek listy pytan
     */
    protected void addQuestion(String nick, String text) {
        this.questionList.addFirst(new TextItem(nick + ": " + text));
    }
}
