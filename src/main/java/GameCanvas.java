import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas and frame loop. While no game runs, each frame is drawn by MenuScreen.render
 * and keys go to MenuScreen.handleKey; during play the world steps, draws and takes the keys.
 * The statics here are shared with MenuScreen.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Milliseconds per frame.
     */
    static final int FRAME_TIME = 80;
    /**
     * Frames that "Game Over" stays on screen, about two seconds.
     */
    static final int GAME_OVER_FRAMES = 25;

    static Image upArrowImage;
    static Image downArrowImage;
    /**
     * Drawn by MenuScreen on every menu frame and under the world, so it is loaded first.
     */
    static Image backgroundImage;
    static Font menuFont;
    static Font smallFont;
    static boolean soundEnabled = true;
    /**
     * True while a menu shows. MenuScreen clears it for every main menu item, so play starts on
     * nextAction alone.
     */
    static boolean inMenu = true;
    /**
     * 0 no game, 1 a game started and not over (running or paused).
     */
    static int gameStatus;
    static int score;
    /**
     * Set by MenuScreen: 1 play, 2 exit. The frame thread acts on it and sets it back to 0.
     */
    static int nextAction;
    /**
     * True while the world runs, from nextAction 1 until pause or game over.
     */
    static boolean playing;
    static boolean running;
    static int gameOverTicks;

    MenuScreen menu;

    public GameCanvas() {
        setFullScreenMode(true);
        try {
            backgroundImage = Image.createImage("/menutext/background.png");
        } catch (Exception e) {
            System.out.println("background Error = " + e);
        }
        // wrapText measures with smallFont during loading step 3
        menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        menu = new MenuScreen();
    }

    // Frame loop: act on nextAction, step the world or the game over timer, then draw
    public void run() {
        running = true;
        while (running) {
            long frameStart = System.currentTimeMillis();
            if (nextAction == 1) {
                nextAction = 0;
                if (GameWorld.resetGame) {
                    GameWorld.reset();
                }
                gameStatus = 1;
                playing = true;
            } else if (nextAction == 2) {
                nextAction = 0;
                GameMIDlet.instance.exit();
                return;
            }
            if (playing && GameWorld.step()) {
                // The last life is lost
                playing = false;
                inMenu = true;
                gameStatus = 0;
                MenuScreen.scene = 4;
                gameOverTicks = GAME_OVER_FRAMES;
            } else if (MenuScreen.scene == 4 && --gameOverTicks <= 0) {
                if (HighScores.isNewBest(score)) {
                    menu.nameBuffer.setLength(0);
                    MenuScreen.multiTapTimer = 0;
                    MenuScreen.nameEntryMode = 0;
                    MenuScreen.scene = 5;
                } else {
                    MenuScreen.menuState = 0;
                    MenuScreen.scene = 2;
                }
            }
            repaint();
            serviceRepaints();
            long rest = FRAME_TIME - (System.currentTimeMillis() - frameStart);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        if (playing) {
            GameWorld.draw(g);
        } else {
            menu.render(g);
        }
    }

    protected void keyPressed(int keyCode) {
        if (!playing) {
            menu.handleKey(keyCode);
        } else if (keyCode == -6 || keyCode == -7) {
            // A soft key pauses: the pause menu draws again
            playing = false;
            GameWorld.tankMove = 0;
            MenuScreen.scene = 3;
            MenuScreen.menuState = 0;
            MenuScreen.menuSelection = 0;
            inMenu = true;
        } else {
            GameWorld.keyPressed(keyCode);
        }
    }

    protected void keyReleased(int keyCode) {
        GameWorld.keyReleased(keyCode);
    }
}
