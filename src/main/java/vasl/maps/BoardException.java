package vasl.maps;

/**
 * Thrown when a board cannot be read; the message names the board.
 */
public class BoardException extends Exception {
    public BoardException(String message) {
        super(message);
    }
};
