import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: creates the canvas, makes it current and starts its frame thread. The canvas
 * ends the MIDlet through exit once EXIT is answered with YES.
 */
public final class GameMIDlet extends MIDlet {

    /**
     * The running MIDlet; ScoreConnection reads its application properties.
     */
    static GameMIDlet instance;
    GameCanvas canvas;

    // Start once; a resume after pauseApp keeps the running canvas
    protected void startApp() {
        if (canvas == null) {
            instance = this;
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
    }

    // Stop the frame thread
    protected void destroyApp(boolean unconditional) {
        GameCanvas.running = false;
    }

    // End the MIDlet
    final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
