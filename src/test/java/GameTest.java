/*
 * Runs the game headless in MicroEmulator, with a local score server whose port goes into a
 * temporary JAD as Score-URL, then drives it by calling the canvas's key handlers and by setting
 * GameWorld's statics directly. Tests run in name order and share all static state, so each starts
 * where the previous one stopped: t10 resumes the game t09 left running, and t12 expects the name
 * and score saved at the end of t11. Assertions that depend on the frame thread poll through
 * waitFor, while key handling runs at once on the test thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game in the order a player meets it, through GameMIDlet as MicroEmulator runs it headless.
 * Keys go to the canvas; frames are rendered into an Image where pixels are read.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    /**
     * Negative codes are the ones GameCanvas and GameWorld test: -6 and -7 pause, -3 and -4 move,
     * -1 shoots and -5 fires the nuke bomb.
     */
    static final int LSK = -6, RSK = -7, CLEAR = -8, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static HttpServer server;
    static int port;
    static GameCanvas canvas;

    @BeforeClass
    public static void startMidlet() throws Exception {
        server = ScoreServer.start(0);
        // The port is read back so that t08 and t13 can stop the server and start a new one on the
        // same address the JAD already names.
        port = server.getAddress().getPort();
        File jad = File.createTempFile("game", ".jad");
        FileWriter out = new FileWriter(jad);
        // ScoreConnection reads Score-URL through getAppProperty, so fetches and submits reach
        // this server.
        out.write("MIDlet-1: TankAttack,,GameMIDlet\nScore-URL: http://127.0.0.1:" + port + "/score\n");
        out.close();
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--propertiesjad", jad.getPath(), "GameMIDlet"});
        // GameMIDlet.startApp sets instance and canvas together, so this is the canvas whose frame
        // thread is running.
        canvas = GameMIDlet.instance.canvas;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 100 tries of 50 ms give about five seconds; the assert after the loop fails the test on
        // timeout.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void keys(int... codes) {
        for (int code : codes) {
            // Each key is pressed and released at once, so a move key sets tankMove and clears it
            // again; t09 holds key 54 with keyPressed alone to make the tank move.
            canvas.keyPressed(code);
            canvas.keyReleased(code);
        }
    }

    // Render a frame and tell whether a colour shows in the box
    static boolean shows(int color, int x, int y, int width, int height) {
        Image image = Image.createImage(176, 208);
        // Calling paint directly draws the frame GameCanvas would draw now: the world while
        // playing, otherwise the menu.
        canvas.paint(image.getGraphics());
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, x, y, width, height);
        for (int i = 0; i < rgb.length; i++) {
            // Masking drops the alpha byte so only RGB is compared, e.g. 0xffff00 for yellow.
            if ((rgb[i] & 0xffffff) == color) {
                return true;
            }
        }
        return false;
    }

    static String fetch(String query) throws Exception {
        // The delimiter \A makes the whole body one token; an empty body gives "".
        java.util.Scanner in = new java.util.Scanner(new java.net.URL("http://127.0.0.1:" + port + "/score" + query).openStream()).useDelimiter("\\A");
        return in.hasNext() ? in.next() : "";
    }

    // Menu keys that choose main menu item n
    static void choose(int item) {
        // Steps toward item n at most eight times, down when the selection is below it.
        for (int i = 0; i < 8 && MenuScreen.menuSelection != item; i++) {
            keys(MenuScreen.menuSelection < item ? DOWN : UP);
        }
        keys(FIRE);
        assertEquals(item, MenuScreen.menuState);
    }

    // Play from the main menu's item 0, with lives enough that stray bombs end no test
    static void play() throws Exception {
        choose(0);
        waitFor(() -> GameCanvas.playing);
        // Set after playing turns true, because GameWorld.reset sets lives back to 3 when a new
        // game starts.
        GameWorld.lives = 99;
    }

    // A plane in every slot, then the nuke bomb: each of the four scores
    static void nuke() {
        for (int i = 0; i < 4; i++) {
            GameWorld.planeY[i] = 40;
            GameWorld.planeX[i] = 30 + 30 * i;
            // Speed 1 marks each slot in use; FIRE then clears all four at 10 points each, adding
            // 40.
            GameWorld.planeSpeed[i] = 1;
        }
        keys(FIRE);
    }

    // A bomb on the tank with one life left
    static void loseLastLife() throws Exception {
        GameWorld.lives = 1;
        // The bomb falls 4 per frame from 180 through 184 and 188 to 192, which reaches TANK_Y 190
        // directly over the tank, so lives goes from 1 to 0 and step returns true.
        GameWorld.dropBomb(GameWorld.tankX, 180);
        waitFor(() -> MenuScreen.scene == 4);
    }

    static Player intro() {
        // Slot 1 holds the intro music player.
        return SoundPlayer.players[1];
    }

    @Test
    public void t01LoadingThenIntroAndFire() throws Exception {
        waitFor(() -> MenuScreen.scene == 1);
        assertEquals(20, canvas.menu.introStep);
        assertTrue(GameCanvas.upArrowImage != null && MenuScreen.arrowImage != null && canvas.menu.creditsLines.size() > 8);
        assertEquals(Player.STARTED, intro().getState());
        keys(FIRE);
        assertEquals(2, MenuScreen.scene);
        assertTrue(intro().getState() != Player.STARTED);
    }

    @Test
    public void t03MainMenuScrollsFourRows() throws Exception {
        assertEquals("START", canvas.menu.mainMenuItems[0]);
        // The highlighted item is drawn in the yellow row of the menu font
        assertTrue(shows(0xffff00, 68, 85, 40, 8));
        assertFalse(shows(0xffff00, 40, 110, 96, 8));
        keys(DOWN, DOWN, DOWN, DOWN);
        assertEquals(4, MenuScreen.menuSelection);
        assertEquals(1, canvas.menu.scroll);
        // 56 and 50 are the key codes of 8 and 2; with four rows showing, selection 4 needs scroll
        // 1 and selection 7 needs scroll 4.
        keys(56, 56, 56, 56);
        assertEquals(7, MenuScreen.menuSelection);
        assertEquals(4, canvas.menu.scroll);
        keys(UP, 50, UP, UP, 50, 50, UP);
        assertEquals(0, MenuScreen.menuSelection);
        assertEquals(0, canvas.menu.scroll);
    }

    @Test
    public void t04InstructionsPageAndBack() throws Exception {
        choose(1);
        assertEquals(1, MenuScreen.menuState);
        waitFor(() -> MenuScreen.pageSize == 8);
        assertTrue(canvas.menu.storyLines.size() > 8 && canvas.menu.storyLines.size() <= 16);
        keys(DOWN, DOWN);
        assertEquals(1, MenuScreen.pageIndex);
        keys(UP);
        assertEquals(0, MenuScreen.pageIndex);
        keys(RSK);
        assertEquals(0, MenuScreen.menuState);
    }

    @Test
    public void t05ControlsShowKeys() throws Exception {
        choose(2);
        assertEquals(2, MenuScreen.menuState);
        assertTrue(canvas.menu.keysLines.toString().indexOf("2/UP - Shoot") > 0);
        waitFor(() -> MenuScreen.pageSize == 10);
        keys(RSK);
        assertEquals(0, MenuScreen.menuState);
    }

    @Test
    public void t06SoundsVolumeAndMute() throws Exception {
        // MicroEmulator's MIDI VolumeControl keeps no level, so the level is read where
        // SoundPlayer keeps it for every player
        choose(3);
        // 52 and 54 are the codes of 4 and 6: two steps down and one up leave 90.
        keys(LEFT, 52, 54);
        assertEquals(90, MenuScreen.volume);
        assertEquals(90, SoundPlayer.volume);
        keys(RIGHT);
        assertEquals(100, SoundPlayer.volume);
        SoundPlayer.play(1);
        for (int i = 0; i < 10; i++) {
            keys(LEFT);
        }
        assertFalse(GameCanvas.soundEnabled);
        assertEquals(0, SoundPlayer.volume);
        assertTrue(intro().getState() != Player.STARTED);
        keys(DOWN, FIRE);
        assertTrue(GameCanvas.soundEnabled);
        keys(FIRE);
        assertFalse(GameCanvas.soundEnabled);
        keys(UP, RIGHT);
        assertTrue(GameCanvas.soundEnabled);
        assertEquals(10, SoundPlayer.volume);
        keys(RSK);
        assertEquals(0, MenuScreen.menuState);
    }

    @Test
    public void t07CreditsPages() throws Exception {
        choose(6);
        waitFor(() -> MenuScreen.pageSize == 8);
        keys(DOWN, DOWN, UP);
        assertEquals(1, MenuScreen.pageIndex);
        keys(RSK);
        assertEquals(0, MenuScreen.pageIndex);
    }

    @Test
    public void t08HallOfFameFetches() throws Exception {
        fetch("?name=ann&score=70");
        // Sent straight to the server, so the fetched list holds bob first with 300, then ann with
        // 70.
        fetch("?name=bob&score=300");
        choose(5);
        keys(LSK);
        waitFor(() -> MenuScreen.scoreReady);
        assertEquals(2, HighScores.count);
        assertEquals("bob", HighScores.names[0]);
        assertEquals(70, HighScores.scores[1]);
        // The list is drawn in black over the backdrop
        assertTrue(shows(0x000000, 10, 60, 60, 26));
        keys(RSK);
        assertFalse(MenuScreen.scoreReady || MenuScreen.scoreRequested);
        // With the server stopped the waiting message stays until Back
        server.stop(0);
        choose(5);
        keys(LSK);
        Thread.sleep(1500);
        assertTrue(MenuScreen.scoreThreadStarted && !MenuScreen.scoreReady);
        keys(RSK);
        server = ScoreServer.start(port);
    }

    @Test
    public void t09PlayMovesShootsAndBombs() throws Exception {
        play();
        assertEquals(0, GameCanvas.score);
        assertEquals(3, GameWorld.nukeBombs);
        int x = GameWorld.tankX;
        // Held without release so tankMove stays 1 for several frames.
        canvas.keyPressed(54);
        waitFor(() -> GameWorld.tankX > x);
        canvas.keyReleased(54);
        // A slow plane drifts over the tank's gun while the shell climbs
        GameWorld.planeY[0] = 100;
        GameWorld.planeX[0] = GameWorld.tankX - 5;
        // The shell starts at TANK_Y - 6 = 184 and climbs 8 per frame; it hits once it is within
        // 10 across and 8 vertically of the plane, scoring 10.
        GameWorld.planeSpeed[0] = 1;
        keys(UP);
        waitFor(() -> GameCanvas.score == 10);
        assertEquals(0, GameWorld.planeSpeed[0]);
        nuke();
        // 10 for the shell plus 40 from the nuke.
        assertEquals(50, GameCanvas.score);
        // 53 (key 5) and the first FIRE use the last two nuke bombs; the second FIRE finds none
        // and changes nothing.
        keys(53, FIRE, FIRE);
        assertEquals(0, GameWorld.nukeBombs);
        GameWorld.dropBomb(GameWorld.tankX, 180);
        waitFor(() -> GameWorld.lives < 99);
    }

    @Test
    public void t10PauseMenu() throws Exception {
        int score = GameCanvas.score;
        keys(RSK);
        assertEquals(3, MenuScreen.scene);
        assertFalse(GameCanvas.playing);
        keys(FIRE);
        waitFor(() -> GameCanvas.playing);
        assertEquals(score, GameCanvas.score);
        keys(LSK, DOWN, FIRE);
        // A new game starts over: score 0 and lives back to 3.
        waitFor(() -> GameCanvas.playing && GameCanvas.score == 0);
        assertEquals(3, GameWorld.lives);
        GameWorld.lives = 99;
        nuke();
        keys(LSK, UP, FIRE);
        assertEquals(2, MenuScreen.scene);
        waitFor(() -> "CONTINUE".equals(canvas.menu.mainMenuItems[0]));
        play();
        // 40 from the nuke survives, so CONTINUE did not reset the world.
        assertEquals(40, GameCanvas.score);
    }

    // The eighth character typed with key 9 is part of the name entry
    @Test
    public void t11GameOverThenNameEntry() throws Exception {
        loseLastLife();
        assertEquals(0, GameCanvas.gameStatus);
        waitFor(() -> MenuScreen.scene == 5);
        keys(50, 50, 53);
        assertEquals("bj", canvas.menu.nameBuffer.toString());
        // After a delete the same key adds a character, also on an emptied name
        keys(CLEAR, 53);
        assertEquals("bj", canvas.menu.nameBuffer.toString());
        keys(CLEAR, RSK, 53);
        assertEquals("j", canvas.menu.nameBuffer.toString());
        keys(RSK, LSK);
        assertEquals("", canvas.menu.nameBuffer.toString());
        assertEquals(5, MenuScreen.scene);
        keys(50, 51, 50, 51, 50, 51, 50, 57, 57);
        assertEquals("adadadax", canvas.menu.nameBuffer.toString());
        // Ends on key 2, which the next name entry (t13) starts with
        keys(CLEAR, CLEAR, CLEAR, CLEAR, CLEAR, CLEAR, CLEAR, CLEAR, 54, 50);
        assertEquals("ma", canvas.menu.nameBuffer.toString());
    }

    // The stored best survives a restart; a lower score skips the name entry
    @Test
    public void t12SubmitNoStoresLocally() throws Exception {
        keys(LSK, RSK);
        assertEquals(2, MenuScreen.scene);
        // Cleared first, so only load can bring back the "ma" and 40 saved at the end of t11.
        HighScores.topName = "";
        HighScores.topScore = 0;
        HighScores.load();
        assertEquals("ma", HighScores.topName);
        assertEquals(40, HighScores.topScore);
        choose(4);
        assertTrue(shows(0xffff00, 40, 85, 96, 30));
        keys(RSK);
        play();
        // A new game scores 0, not above the stored 40, so isNewBest is false and the menu returns
        // without name entry.
        loseLastLife();
        waitFor(() -> MenuScreen.scene == 2);
        assertEquals(0, MenuScreen.menuState);
    }

    @Test
    public void t13SubmitYesFailsThenTryAgain() throws Exception {
        play();
        nuke();
        // Two nukes make 80, above 40, so the name entry opens.
        nuke();
        loseLastLife();
        waitFor(() -> MenuScreen.scene == 5);
        keys(50, 50, 50, 57, 57, 57);
        server.stop(0);
        keys(LSK, LSK);
        waitFor(() -> MenuScreen.submitDone);
        assertFalse(MenuScreen.submitOk);
        // The failed submit still leaves 80 as the local best.
        assertEquals(80, HighScores.topScore);
        server = ScoreServer.start(port);
        keys(LSK);
        waitFor(() -> MenuScreen.submitDone && MenuScreen.submitOk);
        // The name typed above reached the server as the line "cy 80".
        assertTrue(fetch("").indexOf("\ncy 80\n") > 0);
        keys(LSK);
        assertEquals(2, MenuScreen.scene);
        assertEquals(0, MenuScreen.nameEntryMode);
    }

    // Last: YES ends the MIDlet
    @Test
    public void t14ExitNoThenYes() throws Exception {
        choose(7);
        keys(RSK);
        assertEquals(0, MenuScreen.menuState);
        keys(FIRE, LSK);
        // YES calls GameMIDlet.exit, whose destroyApp clears running and ends the frame loop.
        waitFor(() -> !GameCanvas.running);
    }
}
