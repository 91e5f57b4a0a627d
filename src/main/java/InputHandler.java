/**
 * Lets the midlet attach the game to whichever canvas it created.
 */
interface InputHandler {
    void setGame(GameScreen game);
}
