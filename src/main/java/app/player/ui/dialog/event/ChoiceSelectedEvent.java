package app.player.ui.dialog.event;

/**
 * An option chosen in the player's chooser, numbered from 1.
 */
public class ChoiceSelectedEvent {
    public int option;

    public ChoiceSelectedEvent(int option) {
        this.option = option;
    }
}
