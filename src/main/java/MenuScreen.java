/*
 * Runs the game's front end: a staged loading screen, the intro, the main and pause menus with
 * their sub-screens, and high-score name entry with optional online submission. render draws the
 * current screen once per frame and also moves per-frame state forward, such as the loading step,
 * the background scroll, the fetch wait and the multi-tap window. handleKey changes that state
 * from key codes. Both methods branch on the static scene value and, inside the menus, on
 * menuState, which takes the index of the chosen menu item. The screens share static state with
 * GameCanvas, GameWorld, HighScores, SoundPlayer and ScoreConnection, and the menu images used by
 * scenes 1 to 5 are loaded during the scene 0 steps.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A single instance holds the wrapped texts, the name buffer and the sound focus. Scene,
 * selection, paging, timer and flag state are static, so they outlive any one instance.
 */
public final class MenuScreen {

    /**
     * Index of the first main-menu item shown; in scene 2 drawItems shows four rows starting here.
     * Menu navigation keeps it at menuSelection minus 3 whenever that is positive: moving down to
     * item 5 gives scroll 2, so items 2 to 5 are shown.
     */
    public int scroll;

    /**
     * Multi-tap tables for name entry, one per digit key. Quick repeated presses of the same key
     * step through the entries and wrap back to the first; the digit itself is the last entry.
     */
    public static final char[] keyChars0 = {'0'};
    public static final char[] keyChars1 = {'1', '.', '-'};
    public static final char[] keyChars2 = {'a', 'b', 'c', '2'};
    public static final char[] keyChars3 = {'d', 'e', 'f', '3'};
    public static final char[] keyChars4 = {'g', 'h', 'i', '4'};
    public static final char[] keyChars5 = {'j', 'k', 'l', '5'};
    public static final char[] keyChars6 = {'m', 'n', 'o', '6'};
    public static final char[] keyChars7 = {'p', 'q', 'r', 's', '7'};
    public static final char[] keyChars8 = {'t', 'u', 'v', '8'};
    public static final char[] keyChars9 = {'w', 'x', 'y', 'z', '9'};

    /**
     * Background thread for the last score transfer; mode 0 is started from the leaderboard screen
     * and mode 1 from the submit steps.
     */
    ScoreConnection scoreConnection;

    static Image titleImage;
    static Image panelBgImage;
    static Image panelTopImage;
    static Image panelSideImage;
    /**
     * Top edge of the scrolling panel background, shared by the main menu, the pause menu and the
     * name-entry screens. It drops by 8 on each frame and jumps back to 208 once it is at or below
     * -100, which gives a 40-frame cycle: 208 minus 39 steps of 8 is -104.
     */
    static int bgScrollY = 208;
    static Image arrowImage;
    static Image introImage;
    static Image loadingImage;
    static Image pressJoystickImage;
    /**
     * Eight slots; the slot at index 3 is swapped between soundOnImage and soundOffImage on each
     * main-menu frame.
     */
    static Image[] menuIcons = new Image[8];
    static Image soundOffImage;
    static Image soundOnImage;
    /**
     * Multi-tap window for name entry, in frames. Each key press sets it to 20, and render counts
     * it down once per frame while the name is shorter than 8. While it is above zero, pressing
     * the same key again changes the last character instead of adding one. Deleting a character
     * or starting a new name ends the window.
     */
    static int multiTapTimer;
    /**
     * Name-entry phase in scene 5: 0 is typing, 1 asks whether to submit, and other values show
     * the submission result once submitStarted and submitDone are both set.
     */
    static int nameEntryMode = 0;
    /**
     * Digit of the last key that appended a character; together with multiTapTimer it decides
     * whether the next press appends a character or changes the last one.
     */
    static int lastKey;
    /**
     * Position in the current key's table of the last character typed.
     */
    static int cycleIndex = 0;
    /**
     * Sound level from 0 to 100 in steps of 10. The main menu forces it to 0 while sound is off,
     * so raising it after a mute starts again from 10.
     */
    static int volume = 100;
    /**
     * Chooses the branch taken by both render and handleKey. Values run from 0 for loading to 5
     * for name entry, and scenes 2 and 3 share menuState and menuSelection.
     */
    static int scene = 0;
    /**
     * Sub-screen within scenes 2 and 3. Confirming an item copies menuSelection into it, so the
     * values 0 to 7 follow the order of mainMenuItems; 0 also means the item list itself.
     */
    static int menuState = 0;
    /**
     * Highlighted row of the current item list; the navigation keys keep it between 0 and the last
     * index.
     */
    static int menuSelection = 0;
    /**
     * Kept between 0 and 2 by keys 2 and 8 on the credits screen, and set back to 0 by
     * resetCreditsScroll.
     */
    static int creditsScroll = 0;
    /**
     * Characters typed so far during name entry; the keys stop it at 8, and it is emptied when the
     * name is accepted.
     */
    StringBuffer nameBuffer;
    /**
     * Name taken from nameBuffer when the player accepts it; used for both the local save and the
     * upload.
     */
    static String playerName = "";
    /**
     * Loading step from 0 to 20. Each render call in scene 0 does the work for the current step
     * and then advances it.
     */
    int introStep;
    /**
     * Focused control on the sound screen: 0 is the volume bars, 1 the mute line.
     */
    int soundOption;

    /**
     * Order matters: menuState takes the index of the chosen item, and the menuState cases in
     * render and handleKey depend on these positions. drawItems rewrites entry 0 as START or
     * CONTINUE.
     */
    final String[] mainMenuItems = {
        "START", "INSTRUCTIONS", "CONTROLS",
        "SOUNDS", "TOP SCORE", "HALL OF FAME",
        "CREDITS", "EXIT"
    };

    /**
     * Pause menu items; in handleKey, indices 0, 1 and 2 resume the game, restart it and return to
     * the main menu.
     */
    final String[] continueMenuItems = {
        "CONTINUE", "NEW GAME", "MAIN MENU"
    };

    /**
     * Lines per page of the list drawn most recently. drawList stores it so that the paging keys
     * in handleKey can work out the last page of the same list.
     */
    static int pageSize;
    /**
     * Current page of the visible text screen; Back sets it to 0 when it leaves a sub-screen.
     */
    static int pageIndex;
    /**
     * Y position of the next line while drawList draws; it grows by the line height after each
     * line.
     */
    static int listY;

    /**
     * Wrapped screen texts, filled by loading step 3; until then they are empty vectors, so the
     * text screens draw nothing.
     */
    Vector storyLines;
    Vector keysLines;
    Vector scoreLines;
    Vector creditsLines;
    Vector submitLines;

    /**
     * Leaderboard fetch flags. scoreRequested is set by the left softkey, scoreThreadStarted keeps
     * a request to one thread, and scoreReady, once true, switches the screen to the results. Back
     * clears all three.
     */
    static boolean scoreRequested;
    static boolean scoreThreadStarted;
    static boolean scoreReady;
    /**
     * Submission flags read by the name-entry result screen. leaveSubmit clears all three, and a
     * retry clears submitDone before it starts a new upload.
     */
    static boolean submitStarted;
    static boolean submitDone;
    static boolean submitOk;

    /**
     * Frames spent showing the waiting message before the fetch thread starts. It counts from 0 to
     * 5, and the thread starts on the frame after it reaches 5.
     */
    int fetchTicks;
    /**
     * Two menu fonts built from one image that differ only in the glyph row they read.
     * selectedFont draws highlighted items and screen titles, and normalFont draws the other
     * items.
     */
    static BitmapFont selectedFont;
    static BitmapFont normalFont;

    // Initialize menu system
    public MenuScreen() {
        nameBuffer = new StringBuffer(); // Empty name buffer
        introStep = 0; // Start intro
        soundOption = 0; // Default sound option
        // Empty vectors let the text screens draw safely before loading step 3 replaces them with
        // wrapped text.
        storyLines = new Vector();
        keysLines = new Vector();
        scoreLines = new Vector();
        creditsLines = new Vector();
        submitLines = new Vector();
        fetchTicks = 0; // Reset fetch ticks

        // A failure to load this image is swallowed, so the constructor still goes on to build the
        // fonts.
        try {
            loadingImage = Image.createImage("/intro/loading.png");
        } catch (Exception e) {
        }

        // Load menu fonts
        initMenuFonts();
        // Load text font
        initTextFont();
    }

    // Draw the menu and handle different screens
    public final void render (Graphics g) {
        // Meant to be called once per frame. Besides drawing, it moves the loading step, the
        // background scroll, the fetch wait and the multi-tap window forward, so each of these
        // runs at the frame rate.
        switch (scene) {
            case 0: // Loading screen
                // Each call does one loading step, so loading spreads over 21 frames (steps 0 to
                // 20) and the bar is redrawn between them.
                try {
                    // Layout assumes a 176 x 208 screen, so x 88 is the centre.
                    g.drawImage(loadingImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    // Load different parts based on intro step
                    if (introStep == 0) {
                        HighScores.load(); // Load stored scores
                    } else if (introStep == 1) {
                        // drawList draws these arrow images when it pages, so they must be loaded
                        // before any text screen is shown.
                        GameCanvas.upArrowImage = Image.createImage("/intro/au.png"); // Up arrow
                        GameCanvas.downArrowImage = Image.createImage("/intro/ad.png"); // Down arrow
                        Image.createImage("/intro/al.png");
                        Image.createImage("/intro/ar.png");
                    } else if (introStep == 2) {
                        // Load menu images
                        panelTopImage = Image.createImage("/menutext/panal01.png");
                        panelSideImage = Image.createImage("/menutext/panal02.png");
                        panelBgImage = Image.createImage("/menutext/paning.png");
                        titleImage = Image.createImage("/menutext/menu-title.png");
                        introImage = Image.createImage("/intro/intro.png");
                        pressJoystickImage = Image.createImage("/menutext/pressjoystick.png");
                    } else if (introStep == 3) {
                        // Format various text screens
                        storyLines = wrapText("Captain Malcolm, border posts report that the enemy has launched a full scale attack. As the most skilled Tank Commander in the army, you have been chosen to lead 'Mission Jaguar' and wipe out the invading enemy air force. Destroy all enemy forces!", 170);
                        keysLines = wrapText("^Keys: ^4/LEFT - Move back ^6/RIGHT - Move forward ^2/UP - Shoot ^5/FIRE - Nuke Bomb.", 170);
                        scoreLines = wrapText("List of top 10 players and their score. Downloading data may ^take some time. This functionality is available only with compatible handsets and operator networks.", 170);
                        // Each '^' ends a line, so a pair of them leaves an empty line between
                        // sections.
                        creditsLines = wrapText("^^LOC TankAttack ^============================== ^Support & Information : ^games@samplestudio.example ^www.samplestudio.example ^\u00a9 Sample Studio Ltd. ^============================== ^^CREDITS : ^^Game Producer : ^Alex Reed ^^Creative Director : ^Sam Carter ^^Concept : ^Jordan Lee ^^Art Director : ^Taylor Brooks ^^Graphics : ^Morgan Hale ^^Team Leader : ^Casey Stone ^^Programming : ^Riley Quinn ^^Testing : ^Drew Parker", 170);
                        submitLines = wrapText("Wanna compete with other gamers? ^Submit your score now ... ^^(Note: This function is available  only with compatible handsets & operator networks.)", 170);
                    } else if (introStep == 4) {
                        SoundPlayer.init(); // Load sounds
                    } else if (introStep == 5) {
                        arrowImage = Image.createImage("/menutext/arrow.png"); // Load arrow image
                    }
                    // Draw loading bar
                    g.setColor(255, 255, 255);
                    // The bar is 100 pixels wide and the fill grows by 5 per step, so it is full
                    // at step 20; for example, step 8 fills 40 pixels.
                    g.fillRect(40, 193, 100, 6); // Bar background
                    g.setColor(0, 255, 0);
                    g.fillRect(40, 193, 5 * introStep, 6); // Loading progress
                    // Move to next step or finish loading
                    if (introStep < 20) {
                        // The step advances only after its work has finished without an exception.
                        ++introStep;
                    } else {
                        loadingImage = null; // Free memory
                        // Scene 1 waits for fire or key 5; either one switches to the main menu
                        // and stops this sound.
                        scene = 1; // Go to intro screen
                        SoundPlayer.play(1); // Play intro sound
                    }
                    return;
                } catch (Exception e) {
                    // Reached when a step throws; introStep has not advanced, so the same step
                    // runs again on the next frame.
                    System.out.println("intro scene = " + scene + " Error = " + e);
                    return;
                }

            case 1: // Intro screen
                g.setColor(212, 12, 0);
                g.fillRect(0, 0, 176, 208); // Red background
                g.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT); // Draw intro image
                g.drawImage(pressJoystickImage, 88, 188, Graphics.TOP | Graphics.HCENTER); // Draw prompt
                return;

            case 2: // Main menu
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 176, 208); // Black background
                // The drawing order sets the layering: the panel background first, then the
                // backdrop and the title over it.
                g.drawImage(panelBgImage, 0, bgScrollY, Graphics.TOP | Graphics.LEFT); // Draw scrolling background
                g.drawImage(GameCanvas.backgroundImage, 0, 10, Graphics.TOP | Graphics.LEFT); // Draw backdrop
                g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT); // Draw menu title
                // Scroll background upwards
                if (bgScrollY > -100) {
                    // The same 40-frame cycle as drawBackground; the position changes after
                    // drawing, so this frame shows the old value.
                    bgScrollY -= 8;
                } else {
                    bgScrollY = 208; // Reset scroll
                }
                // Handle different menu screens
                switch (menuState) {
                    case 0: // Main menu items
                        // Checked on every main-menu frame, so a mute set on the sound screen
                        // shows up here on return and sets the volume to 0.
                        if (!GameCanvas.soundEnabled) {
                            menuIcons[3] = soundOffImage; // Sound off icon
                            volume = 0; // Mute volume
                        } else {
                            menuIcons[3] = soundOnImage; // Sound on icon
                        }
                        // The rows start at x 88, y 93 and are 25 pixels apart inside drawItems.
                        drawItems(g, mainMenuItems, 88, 93, menuSelection);
                        break;
                    case 1: // Instructions screen
                        g.setColor(0, 200, 0);
                        // Eight lines per page at 15-pixel spacing from y 63; drawList also stores
                        // the 8 as pageSize for the paging keys.
                        drawList(g, storyLines, 8, 15, 7, 63, pageIndex);
                        selectedFont.drawString(g, mainMenuItems[1], 88, 52, Graphics.BOTTOM | Graphics.HCENTER, true);
                        g.setFont(GameCanvas.menuFont);
                        g.drawString("Back", 174, 206, Graphics.BOTTOM | Graphics.RIGHT); // Back button
                        break;
                    case 2: // Controls screen
                        g.setColor(0, 200, 0);
                        drawList(g, keysLines, 10, 15, 7, 63, pageIndex);
                        g.setFont(GameCanvas.menuFont);
                        selectedFont.drawString(g, mainMenuItems[2], 88, 52, Graphics.BOTTOM | Graphics.HCENTER, true);
                        g.drawString("Back", 174, 206, Graphics.BOTTOM | Graphics.RIGHT);
                        break;
                    case 3: // Sound settings screen
                        // Draw volume bars
                        g.setColor(255, 255, 255);
                        // Ten bars, each 5 pixels taller than the last, with bottoms at y 140. Bar
                        // i is filled when i is at most volume / 10, so volume 70 fills bars 1 to
                        // 7; bar 10 sits at x 140 and is 50 pixels tall.
                        for (int i = 1; i <= 10; i++) {
                            if (i <= volume / 10) {
                                g.setColor(255, 0, 0); // Red for active volume
                                g.fillRect(20 + i * 12, 140 - i * 5, 10, i * 5);
                            }
                            g.setColor(255, 255, 255);
                            g.drawRect(20 + i * 12, 140 - i * 5, 10, i * 5);
                        }
                        g.setFont(GameCanvas.menuFont);
                        g.setColor(255, 255, 255);
                        g.setColor(255, 255, 255);
                        // Highlight selected option
                        if (soundOption == 0) {
                            // The frame marks which control the up, down, left, right and fire
                            // keys act on.
                            g.drawRect(10, 70, 156, 90); // Around volume
                        } else if (soundOption == 1) {
                            g.drawRect(10, 160, 156, 30); // Around mute
                        }
                        g.setColor(255, 255, 255);
                        if (GameCanvas.soundEnabled) {
                            // The label shows the mute state, not the key's action: sound on reads
                            // "Mute OFF".
                            g.drawString("Mute OFF", 88, 170, Graphics.TOP | Graphics.HCENTER);
                        } else {
                            g.drawString("Mute ON", 88, 170, Graphics.TOP | Graphics.HCENTER);
                        }
                        g.setFont(GameCanvas.menuFont);
                        g.setColor(0, 200, 0);
                        g.drawString("Sound Settings", 88, 50, Graphics.TOP | Graphics.HCENTER);
                        g.drawString("Back", 174, 206, Graphics.BOTTOM | Graphics.RIGHT);
                        break;
                    case 4: // Top scores screen
                        g.setColor(255, 255, 0);
                        g.setFont(GameCanvas.smallFont);
                        g.setColor(255, 255, 0);
                        // HighScores draws with the font and colour set just before this call.
                        HighScores.drawTopScore(g); // Draw high score
                        selectedFont.drawString(g, mainMenuItems[4], 88, 55, Graphics.BOTTOM | Graphics.HCENTER, true);
                        g.setColor(0, 200, 0);
                        g.setFont(GameCanvas.menuFont);
                        g.drawString("Back", 174, 206, Graphics.BOTTOM | Graphics.RIGHT);
                        break;
                    case 5: // Leaderboard screen
                        g.setColor(0, 200, 0);
                        // The title and the Continue label are drawn only until results arrive;
                        // after that, drawHallOfFame has the screen.
                        if (!scoreReady) {
                            g.setFont(GameCanvas.menuFont);
                            selectedFont.drawString(g, mainMenuItems[5], 88, 55, Graphics.BOTTOM | Graphics.HCENTER, true);
                            g.drawString("Continue", 2, 206, Graphics.BOTTOM | Graphics.LEFT);
                        }
                        // Show different states of score fetching
                        if (!scoreRequested && !scoreReady) {
                            // The screen has three phases: the info text until the left softkey
                            // sets scoreRequested, then a wait, then the results.
                            g.setColor(0, 200, 0);
                            drawList(g, scoreLines, 10, 15, 7, 65, pageIndex);
                        } else if (scoreRequested && !scoreReady) {
                            g.setFont(GameCanvas.smallFont);
                            g.setColor(255, 0, 0);
                            g.drawString("getting score ...", 88, 104, Graphics.TOP | Graphics.HCENTER);
                            // The message shows for 5 frames before the thread starts, and
                            // scoreThreadStarted stops a second start on later frames.
                            if (fetchTicks < 5) {
                                ++fetchTicks;
                            } else if (!scoreThreadStarted) {
                                scoreConnection = new ScoreConnection(0);
                                scoreConnection.start();
                                scoreThreadStarted = true;
                            }
                        } else if (scoreRequested && scoreReady) {
                            // Runs on every frame while results are shown; the connection
                            // reference is dropped once scoreReady is set.
                            ScoreConnection.close();
                            scoreConnection = null;
                            g.setFont(GameCanvas.smallFont);
                            g.setColor(0, 0, 0);
                            HighScores.drawHallOfFame(g);
                        }
                        g.setFont(GameCanvas.menuFont);
                        g.setColor(0, 200, 0);
                        g.drawString("Back", 174, 206, Graphics.BOTTOM | Graphics.RIGHT);
                        break;
                    case 6: // Credits screen
                        g.setColor(0, 200, 0);
                        // The 8 lines per page here match the page bound that the down key uses
                        // for the credits.
                        drawList(g, creditsLines, 8, 15, 7, 64, pageIndex);
                        g.setFont(GameCanvas.menuFont);
                        selectedFont.drawString(g, mainMenuItems[6], 88, 55, Graphics.BOTTOM | Graphics.HCENTER, true);
                        g.drawString("Back", 174, 206, Graphics.BOTTOM | Graphics.RIGHT);
                        break;
                    case 7: // Exit confirmation screen
                        g.setFont(GameCanvas.menuFont);
                        g.setColor(0, 200, 0);
                        g.drawString("Do you really want", 88, 94, Graphics.TOP | Graphics.HCENTER);
                        g.drawString("to exit?", 88, 114, Graphics.TOP | Graphics.HCENTER);
                        g.drawString("YES", 2, 206, Graphics.BOTTOM | Graphics.LEFT);
                        g.drawString("NO", 174, 206, Graphics.BOTTOM | Graphics.RIGHT);
                    default:
                        break;
                }
                return;

            case 3: // Pause menu
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 176, 208); // Black background
                g.drawImage(panelBgImage, 0, bgScrollY, Graphics.TOP | Graphics.LEFT); // Draw background
                g.drawImage(GameCanvas.backgroundImage, 0, 10, Graphics.TOP | Graphics.LEFT); // Draw backdrop
                g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT); // Draw title
                // Scroll background
                if (bgScrollY > -100) {
                    bgScrollY -= 8;
                } else {
                    bgScrollY = 208;
                }
                // Only state 0 draws the items; in other states the pause screen shows just its
                // background.
                switch (menuState) {
                    case 0: // Pause menu items
                        // In scene 3, drawItems draws all three items rather than a four-row
                        // window.
                        drawItems(g, continueMenuItems, 88, 93, menuSelection);
                    default:
                        break;
                }
                return;

            case 4: // Game over screen
                g.drawImage(GameCanvas.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT); // Draw backdrop
                g.setColor(255, 0, 0);
                g.setFont(GameCanvas.menuFont);
                g.drawString("Game Over", 88, 104, Graphics.TOP | Graphics.HCENTER); // Show game over message
                return;

            case 5: // Name entry screen
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 176, 208); // Black background
                drawBackground (g); // Draw background
                g.setColor(255, 255, 255);
                g.setClip(0, 0, 176, 208); // Full screen clip
                if (nameEntryMode == 0) { // Name entry mode
                    if (nameBuffer.length() < 8 && multiTapTimer > 0) {
                        --multiTapTimer;
                    }
                    // Draw cursor
                    g.drawString("|", 50 + GameCanvas.menuFont.stringWidth(nameBuffer.toString()) + 2, 105, Graphics.TOP | Graphics.LEFT);
                    g.drawRect(40, 100, 105, 24); // Text box
                    g.drawString(nameBuffer.toString(), 50, 105, Graphics.TOP | Graphics.LEFT); // Entered name
                    g.setFont(GameCanvas.menuFont);
                    g.drawString("You have a new high score ..", 88, 50, Graphics.TOP | Graphics.HCENTER);
                    g.setFont(GameCanvas.menuFont);
                    g.drawString("Enter your name", 88, 80, Graphics.TOP | Graphics.HCENTER);
                    g.setColor(0, 200, 0);
                    g.setFont(GameCanvas.menuFont);
                    g.drawString("Ok", 2, 192, Graphics.TOP | Graphics.LEFT);
                    // Aligned to the right by hand: its left edge is its own width plus 2 pixels
                    // in from the right edge at 176.
                    g.drawString("Cancel", 176 - GameCanvas.menuFont.stringWidth("Cancel") - 2, 192, Graphics.TOP | Graphics.LEFT);
                    return;
                } else if (nameEntryMode == 1) { // Confirmation mode
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, 176, 208);
                    drawBackground(g);
                    g.setColor(0, 200, 0);
                    // The submit question: YES is the left softkey, which saves and uploads, and
                    // NO is Back, which only saves locally.
                    drawList(g, submitLines, 8, 15, 7, 64, pageIndex);
                    g.drawString("YES", 2, 206, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawString("NO", 174, 206, Graphics.BOTTOM | Graphics.RIGHT);
                    return;
                } else if (submitStarted && submitDone) { // Final submission
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, 176, 208);
                    drawBackground(g);
                    g.setFont(GameCanvas.smallFont);
                    g.setColor(0, 250, 0);
                    // On failure, Try Again is drawn at the bottom left, and handleKey's left
                    // softkey then starts a new upload.
                    if (submitOk) {
                        g.drawString("Score successfully submitted.", 88, 104, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        g.drawString("Score not submitted", 88, 104, Graphics.TOP | Graphics.HCENTER);
                        g.setFont(GameCanvas.menuFont);
                        g.setColor(0, 0, 0);
                        g.drawString("Try Again", 2, 206, Graphics.BOTTOM | Graphics.LEFT);
                    }
                    g.drawString("Ok", 0, 192, Graphics.TOP | Graphics.LEFT);
                }
            default:
                return;
        }
    }

    // Handle key presses for navigation
    public final void handleKey(int key) {
        // Negative codes are handled as -1 up, -2 down, -3 left, -4 right, -5 fire, -6 left
        // softkey, -7 Back and -8 clear. The digits come as KEY_NUM0 to KEY_NUM9. Outside name
        // entry, 2, 4, 5, 6 and 8 also act as up, left, fire, right and down.
        switch (key) {
            // Clear deletes a character only while a name is being typed, but it resets
            // creditsScroll in every scene.
            case -8:
                // Delete the last character of the name
                if (scene == 5 && nameEntryMode == 0 && nameBuffer.length() > 0) {
                    nameBuffer.setLength(nameBuffer.length() - 1);
                    multiTapTimer = 0; // The next key adds a character
                }
                MenuScreen.resetCreditsScroll();
                return;
            case -7:
                // Back button functionality
                if (scene == 2) {
                    if (menuState == 5) {
                        fetchTicks = 0;
                        scoreReady = false;
                        scoreThreadStarted = false;
                        scoreRequested = false;
                    }
                    soundOption = 0;
                    menuState = 0;
                    pageIndex = 0;
                    MenuScreen.resetCreditsScroll();
                    return;
                }
                // In name entry, Back deletes a character, or leaves for the menu when the name is
                // empty. From the submit question it saves the score locally without uploading.
                if (scene == 5) {
                    if (scene == 5 && nameEntryMode == 0) { // Handle name entry mode
                        if (nameBuffer.length() > 0) {
                            nameBuffer.setLength(nameBuffer.length() - 1);
                            multiTapTimer = 0;
                        } else {
                            scene = 2; // Go to main menu
                            menuState = 0;
                            GameCanvas.gameStatus = 0;
                            MenuScreen.resetCreditsScroll();
                        }
                    } else if (nameEntryMode == 1) { // Confirmation mode
                        HighScores.save(playerName, GameCanvas.score);
                        scene = 2; // Go to main menu
                        menuState = 0;
                        GameCanvas.gameStatus = 0;
                        MenuScreen.resetCreditsScroll();
                    } else if (submitDone) { // Submit result
                        MenuScreen.leaveSubmit();
                    }
                }
                return;
            case -6:
                // Left softkey: on the leaderboard it requests scores, on the exit screen it
                // confirms the exit, and in name entry it moves through the steps.
                if (scene == 2) {
                    if (menuState == 5 && !scoreRequested) {
                        scoreRequested = true; // Request scores
                    } else if (menuState == 7) {
                        GameCanvas.nextAction = 2; // Exit game
                    }
                } else if (scene == 3 && menuState == 7) {
                    GameCanvas.nextAction = 2;
                } else if (scene == 5) {
                    if (nameEntryMode == 0) {
                        if (nameBuffer.length() > 0) {
                            // The name moves into playerName and the buffer is cleared before the
                            // submit question is shown.
                            playerName = nameBuffer.toString();
                            nameBuffer.setLength(0);
                            nameEntryMode = 1;
                        } else {
                            // With no name typed, Ok only resets the game status; the scene and
                            // nameEntryMode stay as they are.
                            GameCanvas.gameStatus = 0;
                            MenuScreen.resetCreditsScroll();
                        }
                    } else if (nameEntryMode == 1) {
                        try {
                            // The score is saved locally before the upload thread starts, so the
                            // local save does not depend on the upload.
                            HighScores.save(playerName, GameCanvas.score);
                            scoreConnection = new ScoreConnection(1);
                            scoreConnection.start();
                            GameCanvas.gameStatus = 0;
                            MenuScreen.resetCreditsScroll();
                        } catch (Exception e) {
                            // An exception from the save or from starting the upload is printed,
                            // and the screen stays on the submit question.
                            System.out.println("Softkey1 error " + e);
                        }
                    } else if (submitDone) {
                        // Ok returns to the main menu; after a failure the key reads Try Again
                        // and sends the score again.
                        if (submitOk) {
                            MenuScreen.leaveSubmit();
                        } else {
                            submitDone = false;
                            scoreConnection = new ScoreConnection(1);
                            scoreConnection.start();
                        }
                    }
                }
                return;
            // Fire leaves the intro, toggles mute on the sound screen, or opens the highlighted
            // item. Nothing follows this switch, so break and return both end handleKey.
            case -5:
                if (scene == 1) {
                    scene = 2;
                    SoundPlayer.stop(1);
                    break;
                }
                if (scene == 2) {
                    // Sound toggle or menu selection
                    if (menuState == 3 && soundOption == 1) {
                        GameCanvas.soundEnabled = !GameCanvas.soundEnabled;
                        if (GameCanvas.soundEnabled) {
                            SoundPlayer.setVolume(volume);
                        } else {
                            SoundPlayer.stopAll();
                            SoundPlayer.setVolume(0);
                        }
                        break;
                    }
                    // menuState takes the item index, so START opens state 0 and hands control to
                    // the game through nextAction 1. The game is reset only when the item reads
                    // START, that is when gameStatus is 0.
                    menuState = menuSelection;
                    GameCanvas.inMenu = false;
                    if (menuState == 0) {
                        if (GameCanvas.gameStatus == 0) {
                            GameWorld.resetGame = true;
                        }
                        GameCanvas.inMenu = false;
                        GameCanvas.nextAction = 1;
                    }
                    break;
                }
                // Pause menu: item 0 resumes, item 1 restarts the game, and item 2 returns to the
                // main menu with the first item highlighted.
                if (scene == 3) {
                    menuState = menuSelection;
                    if (menuState == 0) {
                        GameCanvas.inMenu = false;
                        GameCanvas.nextAction = 1;
                    } else if (menuState == 1) {
                        GameWorld.resetGame = true;
                        GameCanvas.inMenu = false;
                        GameCanvas.nextAction = 1;
                    } else if (menuState == 2) {
                        menuSelection = 0;
                        menuState = 0;
                        scene = 2;
                    }
                }
                return;
            case -4:
                // Right raises the volume by 10 up to 100 and turns sound on first, so it also
                // ends a mute.
                if (scene == 2 && menuState == 3 && soundOption == 0) {
                    if (!GameCanvas.soundEnabled) {
                        GameCanvas.soundEnabled = true; // Turn on sound
                    }
                    if (volume < 100) {
                        volume += 10; // Increase volume
                    }
                    SoundPlayer.setVolume(volume);
                    break;
                }
                return;
            case -3:
                // Left lowers the volume by 10. Reaching 0 stops all sounds and turns sound off,
                // so one press from 10 mutes.
                if (scene == 2 && menuState == 3 && soundOption == 0) {
                    if (!GameCanvas.soundEnabled) {
                        GameCanvas.soundEnabled = true; // Turn on sound
                    }
                    if (volume > 0) {
                        volume -= 10; // Decrease volume
                    }
                    if (volume <= 0) {
                        SoundPlayer.stopAll();
                        GameCanvas.soundEnabled = false; // Turn off sound
                    }
                    SoundPlayer.setVolume(volume);
                    break;
                }
                return;
            case -2:
                // Move selection down or next page
                if (scene == 2) {
                    if (menuState == 0) {
                        if (menuSelection < mainMenuItems.length - 1) {
                            ++menuSelection;
                            if (menuSelection > 3) {
                                // Once the highlight passes the fourth visible row, the window
                                // shifts down by one item.
                                ++scroll;
                            }
                        }
                        break;
                    }
                    if (menuState == 1) {
                        if (pageIndex < (storyLines.size() - 1) / pageSize) {
                            ++pageIndex;
                        }
                        break;
                    }
                    if (menuState == 3) {
                        if (soundOption == 0) {
                            soundOption = 1;
                        }
                        break;
                    }
                    if (menuState == 6 && pageIndex < (creditsLines.size() - 1) / pageSize) {
                        ++pageIndex;
                    }
                    break;
                }
                // The pause list does not wrap when moving down; moving up from the first item
                // wraps to the last.
                if (scene == 3 && menuState == 0 && menuSelection < continueMenuItems.length - 1) {
                    ++menuSelection;
                }
                return;
            case -1:
                // Move selection up or previous page
                if (scene == 2) {
                    if (menuState == 0) {
                        if (menuSelection > 0) {
                            --menuSelection;
                        }
                        // Checked after the move: going from item 4 with scroll 1 to item 3 sets
                        // scroll to 0, so items 0 to 3 are shown.
                        if (scroll > 0 && menuSelection >= 3) {
                            --scroll;
                        }
                        break;
                    }
                    // Up pages back on the instructions, controls, leaderboard and credits
                    // screens.
                    if (menuState == 1 || menuState == 2 || menuState == 5 || menuState == 6) {
                        if (pageIndex > 0) {
                            --pageIndex;
                        }
                        break;
                    }
                    if (menuState == 3) {
                        if (soundOption == 1) {
                            soundOption = 0;
                        }
                        break;
                    }
                    break;
                }
                if (scene == 3 && menuState == 0) {
                    if (menuSelection > 0) {
                        --menuSelection;
                    } else {
                        menuSelection = continueMenuItems.length - 1;
                    }
                }
                return;
                // Navigation keys (2 and 8)
            case Canvas.KEY_NUM2:
                // Key 2 acts as up in the menus and as a letter key during name entry.
                if (scene == 2) {
                    if (menuState == 0) {
                        if (menuSelection > 0) {
                            --menuSelection; // Move up in menu
                            if (scroll > 0 && menuSelection >= 3) {
                                --scroll;
                            }
                        }
                        break;
                    }
                    if (menuState == 6) {
                        // On the credits screen, key 2 changes creditsScroll rather than
                        // pageIndex.
                        if (creditsScroll > 0) {
                            --creditsScroll; // Scroll up credits
                        }
                    } else if (menuState == 3 && soundOption == 1) {
                        soundOption = 0;
                        break;
                    }
                    break;
                }
                if (scene == 3) {
                    if (menuState == 0) {
                        if (menuSelection > 0) {
                            --menuSelection;
                        } else {
                            menuSelection = continueMenuItems.length - 1;
                        }
                        break;
                    }
                    break;
                } else if (scene == 5 && nameEntryMode == 0) {
                    // Multi-tap text entry
                    if (nameBuffer.length() < 8 && (lastKey != 2 || lastKey == 2 && multiTapTimer == 0)) {
                        lastKey = 2;
                        cycleIndex = 0;
                        nameBuffer.append(keyChars2[cycleIndex]);
                    } else if (nameBuffer.length() < 8 || nameBuffer.length() == 8 && multiTapTimer > 0) {
                        if (cycleIndex < keyChars2.length - 1) {
                            ++cycleIndex;
                        } else {
                            cycleIndex = 0;
                        }
                        nameBuffer.setCharAt(nameBuffer.length() - 1, keyChars2[cycleIndex]);
                    }
                    // Every press restarts the 20-frame window, including one that changes no
                    // character.
                    multiTapTimer = 20;
                }
                return;
            case Canvas.KEY_NUM8:
                // Key 8 acts as down in the menus and on the sound screen, and as a letter key
                // during name entry.
                if (scene == 2) {
                    if (menuState == 0) {
                        if (menuSelection < mainMenuItems.length - 1) {
                            ++menuSelection; // Move down in menu
                            if (menuSelection > 3) {
                                ++scroll;
                            }
                        }
                        break;
                    }
                    if (menuState == 6) {
                        if (creditsScroll < 2) {
                            ++creditsScroll; // Scroll down credits
                        }
                        break;
                    }
                    if (menuState == 3 && soundOption == 0) {
                        soundOption = 1;
                        break;
                    }
                    break;
                }
                if (scene == 3) {
                    if (menuState == 0 && menuSelection < continueMenuItems.length - 1) {
                        ++menuSelection;
                        break;
                    }
                    break;
                } else if (scene == 5 && nameEntryMode == 0) {
                    // Multi-tap text entry
                    if (nameBuffer.length() < 8 && (lastKey != 8 || lastKey == 8 && multiTapTimer == 0)) {
                        lastKey = 8;
                        cycleIndex = 0;
                        nameBuffer.append(keyChars8[cycleIndex]);
                    } else if (nameBuffer.length() < 8 || nameBuffer.length() == 8 && multiTapTimer > 0) {
                        if (cycleIndex < keyChars8.length - 1) {
                            ++cycleIndex;
                        } else {
                            cycleIndex = 0;
                        }
                        nameBuffer.setCharAt(nameBuffer.length() - 1, keyChars8[cycleIndex]);
                    }
                    multiTapTimer = 20;
                }
                return;
                // Number key handlers (0-9)
            case Canvas.KEY_NUM0:
                // Handle text entry with number key
                if (scene == 5 && nameEntryMode == 0) {
                    // Key 0 has one entry, so quick presses keep writing 0 over the last
                    // character.
                    if (nameBuffer.length() < 8 && (lastKey != 0 || lastKey == 0 && multiTapTimer == 0)) {
                        lastKey = 0;
                        cycleIndex = 0;
                        nameBuffer.append(keyChars0[cycleIndex]);
                    } else if (nameBuffer.length() < 8 || nameBuffer.length() == 8 && multiTapTimer > 0) {
                        if (cycleIndex < keyChars0.length - 1) {
                            ++cycleIndex;
                        } else {
                            cycleIndex = 0;
                        }
                        nameBuffer.setCharAt(nameBuffer.length() - 1, keyChars0[cycleIndex]);
                    }
                    multiTapTimer = 20;
                }
                return;
            case Canvas.KEY_NUM1:
                if (scene == 5 && nameEntryMode == 0) {
                    // Three entries; a fourth quick press wraps back to the first.
                    if (nameBuffer.length() < 8 && (lastKey != 1 || lastKey == 1 && multiTapTimer == 0)) {
                        lastKey = 1;
                        cycleIndex = 0;
                        nameBuffer.append(keyChars1[cycleIndex]);
                    } else if (nameBuffer.length() < 8 || nameBuffer.length() == 8 && multiTapTimer > 0) {
                        if (cycleIndex < keyChars1.length - 1) {
                            ++cycleIndex;
                        } else {
                            cycleIndex = 0;
                        }
                        nameBuffer.setCharAt(nameBuffer.length() - 1, keyChars1[cycleIndex]);
                    }
                    multiTapTimer = 20;
                }
                return;
            case Canvas.KEY_NUM3:
                if (scene == 5 && nameEntryMode == 0) {
                    if (nameBuffer.length() < 8 && (lastKey != 3 || lastKey == 3 && multiTapTimer == 0)) {
                        lastKey = 3;
                        cycleIndex = 0;
                        nameBuffer.append(keyChars3[cycleIndex]);
                    } else if (nameBuffer.length() < 8 || nameBuffer.length() == 8 && multiTapTimer > 0) {
                        if (cycleIndex < keyChars3.length - 1) {
                            ++cycleIndex;
                        } else {
                            cycleIndex = 0;
                        }
                        nameBuffer.setCharAt(nameBuffer.length() - 1, keyChars3[cycleIndex]);
                    }
                    multiTapTimer = 20;
                }
                return;
            case Canvas.KEY_NUM4:
                // In scene 2, key 4 acts like left on the sound screen and lowers the volume;
                // elsewhere in the menus it does nothing.
                if (scene == 2) {
                    if (menuState == 3 && soundOption == 0) {
                        if (!GameCanvas.soundEnabled) {
                            GameCanvas.soundEnabled = true;
                        }
                        if (volume > 0) {
                            volume -= 10;
                        }
                        if (volume <= 0) {
                            SoundPlayer.stopAll();
                            GameCanvas.soundEnabled = false;
                        }
                        SoundPlayer.setVolume(volume);
                        break;
                    }
                    return;
                } else if (scene == 5 && nameEntryMode == 0) {
                    if (nameBuffer.length() < 8 && (lastKey != 4 || lastKey == 4 && multiTapTimer == 0)) {
                        lastKey = 4;
                        cycleIndex = 0;
                        nameBuffer.append(keyChars4[cycleIndex]);
                    } else if (nameBuffer.length() < 8 || nameBuffer.length() == 8 && multiTapTimer > 0) {
                        if (cycleIndex < keyChars4.length - 1) {
                            ++cycleIndex;
                        } else {
                            cycleIndex = 0;
                        }
                        nameBuffer.setCharAt(nameBuffer.length() - 1, keyChars4[cycleIndex]);
                    }
                    multiTapTimer = 20;
                }
                return;
            case Canvas.KEY_NUM5:
                // Key 5 does what fire does in scenes 1 to 3, and types during name entry.
                if (scene == 1) {
                    scene = 2;
                    SoundPlayer.stop(1);
                    return;
                }
                if (scene == 2) {
                    // Sound toggle or menu selection
                    if (menuState == 3 && soundOption == 1) {
                        GameCanvas.soundEnabled = !GameCanvas.soundEnabled;
                        if (GameCanvas.soundEnabled) {
                            SoundPlayer.setVolume(volume);
                        } else {
                            SoundPlayer.stopAll();
                            SoundPlayer.setVolume(0);
                        }
                        return;
                    }
                    menuState = menuSelection;
                    GameCanvas.inMenu = false;
                    if (menuState == 0) {
                        if (GameCanvas.gameStatus == 0) {
                            GameWorld.resetGame = true;
                        }
                        GameCanvas.inMenu = false;
                        GameCanvas.nextAction = 1;
                    }
                    return;
                }
                if (scene == 3) {
                    menuState = menuSelection;
                    if (menuState == 0) {
                        GameCanvas.inMenu = false;
                        GameCanvas.nextAction = 1;
                    } else if (menuState == 1) {
                        GameWorld.resetGame = true;
                        GameCanvas.inMenu = false;
                        GameCanvas.nextAction = 1;
                    } else if (menuState == 2) {
                        menuSelection = 0;
                        menuState = 0;
                        scene = 2;
                    }
                    return;
                } else if (scene == 5 && nameEntryMode == 0) {
                    if (nameBuffer.length() < 8 && (lastKey != 5 || lastKey == 5 && multiTapTimer == 0)) {
                        lastKey = 5;
                        cycleIndex = 0;
                        nameBuffer.append(keyChars5[cycleIndex]);
                    } else if (nameBuffer.length() < 8 || nameBuffer.length() == 8 && multiTapTimer > 0) {
                        if (cycleIndex < keyChars5.length - 1) {
                            ++cycleIndex;
                        } else {
                            cycleIndex = 0;
                        }
                        nameBuffer.setCharAt(nameBuffer.length() - 1, keyChars5[cycleIndex]);
                    }
                    multiTapTimer = 20;
                }
                return;
            case Canvas.KEY_NUM6:
                // In scene 2, key 6 acts like right on the sound screen and raises the volume.
                if (scene == 2) {
                    if (menuState == 3 && soundOption == 0) {
                        if (!GameCanvas.soundEnabled) {
                            GameCanvas.soundEnabled = true;
                        }
                        if (volume < 100) {
                            volume += 10;
                        }
                        SoundPlayer.setVolume(volume);
                        break;
                    }
                    return;
                } else if (scene == 5 && nameEntryMode == 0) {
                    if (nameBuffer.length() < 8 && (lastKey != 6 || lastKey == 6 && multiTapTimer == 0)) {
                        lastKey = 6;
                        cycleIndex = 0;
                        nameBuffer.append(keyChars6[cycleIndex]);
                    } else if (nameBuffer.length() < 8 || nameBuffer.length() == 8 && multiTapTimer > 0) {
                        if (cycleIndex < keyChars6.length - 1) {
                            ++cycleIndex;
                        } else {
                            cycleIndex = 0;
                        }
                        nameBuffer.setCharAt(nameBuffer.length() - 1, keyChars6[cycleIndex]);
                    }
                    multiTapTimer = 20;
                }
                return;
            case Canvas.KEY_NUM7:
                if (scene == 5 && nameEntryMode == 0) {
                    // Five entries, so a fifth quick press shows 7 and a sixth wraps back to p.
                    if (nameBuffer.length() < 8 && (lastKey != 7 || lastKey == 7 && multiTapTimer == 0)) {
                        lastKey = 7;
                        cycleIndex = 0;
                        nameBuffer.append(keyChars7[cycleIndex]);
                    } else if (nameBuffer.length() < 8 || nameBuffer.length() == 8 && multiTapTimer > 0) {
                        if (cycleIndex < keyChars7.length - 1) {
                            ++cycleIndex;
                        } else {
                            cycleIndex = 0;
                        }
                        nameBuffer.setCharAt(nameBuffer.length() - 1, keyChars7[cycleIndex]);
                    }
                    multiTapTimer = 20;
                }
                return;
            case Canvas.KEY_NUM9:
                if (scene == 5 && nameEntryMode == 0) {
                    // Five entries, like key 7: a sixth quick press wraps back to w.
                    if (nameBuffer.length() < 8 && (lastKey != 9 || lastKey == 9 && multiTapTimer == 0)) {
                        lastKey = 9;
                        cycleIndex = 0;
                        nameBuffer.append(keyChars9[cycleIndex]);
                    } else if (nameBuffer.length() < 8 || nameBuffer.length() == 8 && multiTapTimer > 0) {
                        if (cycleIndex < keyChars9.length - 1) {
                            ++cycleIndex;
                        } else {
                            cycleIndex = 0;
                        }
                        nameBuffer.setCharAt(nameBuffer.length() - 1, keyChars9[cycleIndex]);
                    }
                    multiTapTimer = 20;
                }
            default:
                return;
        }
    }

    // Draw menu items with selection highlighting
    final void drawItems(Graphics g, String[] items, int x, int y, int selected) {
        // Needed only for the rotated draw of the bottom panel; everything else uses the plain
        // Graphics.
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // Update start/continue text based on game state
        if (GameCanvas.gameStatus == 0) {
            items[0] = "START";
        } else if (GameCanvas.gameStatus == 1) {
            items[0] = "CONTINUE";
        }
        // Draw menu background
        g.drawImage(panelTopImage, 176, 70, Graphics.TOP | Graphics.RIGHT); // Top panel
        // The top panel image, turned half a turn, closes the panel at the bottom.
        dg.drawImage(panelTopImage, 0, 190, Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_180); // Bottom panel
        // Four side strips 25 pixels apart from y 90, one behind each visible row.
        for (int i = 0; i < 4; ++i) {
            g.drawImage(panelSideImage, 0, 90 + 25 * i, Graphics.TOP | Graphics.LEFT); // Side panels
        }
        // Draw menu items with selection highlighting
        if (scene == 2) {
            // The main menu shows a four-row window starting at scroll: with scroll 2, items 2 to
            // 5 sit on baselines 93, 118, 143 and 168. scroll must stay at most items.length - 4.
            for (int i = scroll; i < scroll + 4; ++i) {
                if (i == selected) { // Highlight selected item
                    selectedFont.drawString(g, items[i], x, y + (i - scroll) * 25, Graphics.BOTTOM | Graphics.HCENTER, true);
                } else {
                    normalFont.drawString(g, items[i], x, y + (i - scroll) * 25, Graphics.BOTTOM | Graphics.HCENTER, true);
                }
            }
        } else {
            // Other scenes draw every item, still shifted up by scroll rows.
            for (int i = 0; i < items.length; ++i) {
                if (i == selected) { // Highlight selected item
                    selectedFont.drawString(g, items[i], x, y + (i - scroll) * 25, Graphics.BOTTOM | Graphics.HCENTER, true);
                } else {
                    normalFont.drawString(g, items[i], x, y + (i - scroll) * 25, Graphics.BOTTOM | Graphics.HCENTER, true);
                }
            }
        }
    }

    // Draw a list of text lines with paging
    public static final void drawList(Graphics g, Vector lines, int pageSize, int lineHeight, int x, int y, int page) {
        // maxPages is the index of the last page; integer division makes an empty list give 0,
        // since -1 / 8 is 0 in Java.
        int maxPages = (lines.size() - 1) / pageSize;
        int startIndex = page * pageSize;
        // Stored for handleKey, which bounds paging with the same value, so the paging keys use
        // the page size of the latest draw.
        MenuScreen.pageSize = pageSize;
        listY = y;
        g.setFont(GameCanvas.smallFont);
        // Draw current page lines
        if (startIndex + pageSize < lines.size()) {
            for (int i = startIndex; i < startIndex + pageSize; ++i) {
                g.drawString(lines.elementAt(i).toString(), x, listY, Graphics.TOP | Graphics.LEFT);
                listY += lineHeight;
            }
        } else {
            for (int i = startIndex; i < lines.size(); ++i) {
                g.drawString(lines.elementAt(i).toString(), x, listY, Graphics.TOP | Graphics.LEFT);
                listY += lineHeight;
            }
        }
        // Draw page navigation arrows
        if (maxPages != 0) {
            if (page >= 0 && page < maxPages) {
                // Down arrow
                g.drawImage(GameCanvas.downArrowImage, 88, 199, Graphics.TOP | Graphics.HCENTER);
            }
            if (page > 0 && page <= maxPages) {
                // Up arrow
                g.drawImage(GameCanvas.upArrowImage, 88, 191, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    // Wrap text to fit within screen width; '^' forces a line break
    public static final Vector wrapText(String text, int maxWidth) {
        // Words are collected up to and including their trailing space. Each word joins the
        // current line if the line stays narrower than maxWidth - 10 in smallFont; otherwise the
        // line is stored and the word starts the next one.
        Vector result = new Vector(0);
        int length = text.length();
        int index = 0;
        StringBuffer currentLine = new StringBuffer();
        StringBuffer currentWord = new StringBuffer();
        while (index < length) {
            char c = text.charAt(index++);
            // '^' stores the current line, even an empty one, so '^^' gives a blank line. Letters
            // gathered since the last space stay in currentWord and carry over to the next line.
            if (c == '^') {
                result.addElement(currentLine.toString());
                currentLine.delete(0, currentLine.length());
                continue;
            }
            if (c != ' ') {
                currentWord.append(c);
                continue;
            }
            currentWord.append(c);
            // The measured width includes the trailing space; with maxWidth 170, a line must
            // measure under 160 pixels.
            if (GameCanvas.smallFont.stringWidth(currentLine.toString() + currentWord) < maxWidth - 10) {
                currentLine.append(currentWord);
                currentWord.delete(0, currentWord.length());
                continue;
            }
            result.addElement(currentLine.toString());
            currentLine.delete(0, currentLine.length());
            currentLine.append(currentWord);
            currentWord.delete(0, currentWord.length());
        }
        // The last word has no trailing space, so it is still in currentWord here; the texts
        // wrapped in render all end with a character other than a space, so it holds their last
        // word.
        if (GameCanvas.smallFont.stringWidth(currentLine.toString() + currentWord) < maxWidth - 10) {
            if (currentWord.charAt(0) == '^') {
                currentWord.deleteCharAt(0);
            }
            currentLine.append(currentWord);
            result.addElement(currentLine.toString());
        } else {
            if (currentWord.charAt(0) == '^') {
                currentWord.deleteCharAt(0);
            }
            // If the last word does not fit, it becomes a line of its own after the current line.
            result.addElement(currentLine.toString());
            result.addElement(currentWord.toString());
        }
        return result;
    }

    // Reset credits scroll position
    static final void resetCreditsScroll() {
        creditsScroll = 0;
    }

    // Leave the submit result for the main menu
    static final void leaveSubmit() {
        // Returns from the submit result to the main-menu item list and clears all submission
        // state, so the next high score starts again at typing.
        scene = 2;
        menuState = 0;
        nameEntryMode = 0;
        submitStarted = false;
        submitDone = false;
        submitOk = false;
    }

    // Draw scrolling background
    static final void drawBackground(Graphics g) {
        // Same layering and scroll as the main and pause menus, used by the name-entry screens;
        // bgScrollY changes only after drawing.
        g.drawImage(panelBgImage, 0, bgScrollY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(GameCanvas.backgroundImage, 0, 10, Graphics.TOP | Graphics.LEFT);
        g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (bgScrollY > -100) {
            bgScrollY -= 8;
            return;
        }
        // Reached once bgScrollY is at or below -100, for example at -104.
        bgScrollY = 208;
    }

    // Initialize text font settings
    public final void initTextFont() {
        // Parallel tables: entry i of each gives the code, width, height and source x of one
        // glyph, so all of them must keep the same length and order.
        byte[] characters = {
            65, 66, 67, 68, 69,
            70, 71, 72, 73,
            74, 75, 76, 77,
            78, 79, 80, 81,
            82, 83, 84, 85,
            86, 87, 88, 89,
            90, 97, 98, 99,
            100, 101, 102, 103,
            104, 105, 106, 107,
            108, 109, 110, 111,
            112, 113, 114,
            115, 116, 117,
            118, 119, 120,
            121, 122, 48,
            49, 50, 51, 52, 53,
            54, 55, 56, 57, 124,
            63, 44, 46, 38, 33,
            47, 40, 41, 42,
            45, 35, 37, 36,
            58, 59, 95, 64, 126
        };
        byte[] widths = {
            7, 5, 6, 6, 5, 5, 7,
            6, 5, 7, 5, 4, 9,
            7, 7, 4, 8, 5, 6, 7,
            6, 5, 11, 7, 6, 7,
            6, 5, 5, 5, 5, 5,
            5, 5, 1, 4, 5, 1,
            7, 5, 5, 5, 5, 3, 4,
            3, 5, 5, 7, 6, 6, 4,
            5, 3, 5, 5, 6, 5, 5, 6,
            5, 5, 1, 5, 2, 1,
            6, 1, 5, 3, 3,
            5, 3, 9, 9, 5, 1, 2,
            7, 9, 9
        };
        // Listed heights; the loops below overwrite entries 0 to 79.
        byte[] heights = {
            8, 8, 8,
            8, 8, 8, 8, 8, 8, 8,
            8, 8, 8, 8, 8, 8, 10,
            8, 8, 8, 8, 8, 8, 8,
            8, 8, 6, 9, 6,
            9, 6, 9, 9, 9, 8,
            11, 9, 9, 6, 6, 6,
            9, 9, 6, 6, 8, 6, 6,
            6, 6, 9, 6, 8,
            8, 8, 8, 8, 8,
            8, 8, 8, 8, 3, 8,
            2, 1, 8, 9, 8,
            11, 11, 4, 1, 8, 9,
            11, 5, 7, 1, 9, 8
        };
        int[] originX = {
            0, 8, 14,
            21, 28, 34, 40, 48,
            55, 61, 69, 75,
            80, 90, 98, 106,
            111, 120, 126, 133,
            141, 148, 154, 166, 174,
            181, 0, 7, 13, 19,
            25, 31, 37, 43, 49,
            51, 56, 62, 64, 72, 78,
            84, 90, 96, 100, 105, 109,
            115, 121, 129, 136,
            143, 0, 6, 10, 16,
            22, 29, 35, 41, 48,
            54, 60, 62, 68, 71,
            73, 80, 82, 88,
            92, 96, 102, 106,
            116, 126, 132, 134,
            137, 145, 155
        };
        // Source y of each glyph, filled below one row at a time.
        int[] originY = new int[characters.length];
        // Rows in the font image: upper case, lower case, digits and symbols
        for (int i = 0; i < 26; ++i) {
            // The first 52 entries get new heights: 11 for the first row and 12 for the second,
            // whose glyphs start at y 1 and y 12.
            heights[i] = 11;
            heights[26 + i] = 12;
            originY[i] = 1;
            originY[26 + i] = 12;
        }
        for (int i = 0; i < 28; ++i) {
            // Entries 52 to 79 form the third row at y 24 with height 12; any entries after index
            // 79 keep their listed height and a source y of 0.
            originY[52 + i] = 24;
            heights[52 + i] = 12;
        }
        new BitmapFont("/menutext/text.png", (byte) 13, characters, widths, heights, originX, originY, (byte) 62, (byte) 1, 176, 208);
    }

    // Initialize menu font settings
    public final void initMenuFonts() {

        // 36 glyphs of 8 by 8 pixels, with their source positions held in parallel tables of the
        // same length and order.
        byte[] characters = {
            65, 66, 67, 68, 69,
            70, 71, 72, 73,
            74, 75, 76, 77,
            78, 79, 80, 81,
            82, 83, 84, 85,
            86, 87, 88, 89,
            90, 48, 49, 50,
            51, 52, 53, 54,
            55, 56, 57
        };
        byte[] widths = {
            8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
            8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
            8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
            8, 8, 8, 8, 8, 8
        };
        byte[] heights = {
            8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
            8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
            8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
            8, 8, 8, 8, 8, 8
        };
        // Source x steps by 8: the first 26 entries start at x 80 and the last 10 at x 0.
        int[] xSrc = {
            80, 88, 96, 104, 112,
            120, 128, 136, 144, 152,
            160, 168, 176, 184, 192,
            200, 208, 216, 224, 232,
            240, 248, 256, 264, 272,
            280, 0, 8, 16, 24,
            32, 40, 48, 56, 64, 72
        };
        int[] selectedYSrc = new int[characters.length];
        int[] normalYSrc = new int[characters.length];
        // Both fonts share every table except source y: row 0 for selectedFont and row 8 for
        // normalFont.
        for (int i = 0; i < 36; ++i) {
            selectedYSrc[i] = 0;
            normalYSrc[i] = 8;
        }
        // Both fonts read the same image and differ only in the row they draw from.
        selectedFont = new BitmapFont("/menutext/menufont.png", (byte) 8, characters, widths, heights, xSrc, selectedYSrc, (byte) 62, (byte) 0, 176, 208);
        normalFont = new BitmapFont("/menutext/menufont.png", (byte) 8, characters, widths, heights, xSrc, normalYSrc, (byte) 62, (byte) 0, 176, 208);
    }
}
