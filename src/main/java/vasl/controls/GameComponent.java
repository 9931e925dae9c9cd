package vasl.controls;

/**
 * A part of the game that takes keystrokes and commands sent by a remote.
 */
public interface GameComponent {
    /** Process a keystroke; return true if it was used. */
    boolean keyCommand(int cmd);
    /** Process a command from a remote; return true if it was used. */
    boolean processRemoteCommand(String cmd);
};
