import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game itself: the tank at the foot of the 176 x 208 screen moves back and forward and shoots
 * shells upward while enemy aircraft cross the sky and drop bombs. A shell that hits an aircraft
 * destroys it and scores; the nuke bomb destroys every aircraft on screen; a bomb that hits the
 * tank costs a life. All state is static, like MenuScreen's.
 */
public final class GameWorld {

    static final int TANK_Y = 190;
    static final int LIVES = 3;
    static final int NUKE_BOMBS = 3;
    static final int HIT_SCORE = 10;

    /**
     * Set by MenuScreen when a new game begins; the canvas then resets the world, which clears it.
     */
    static boolean resetGame;
    /**
     * Centre of the tank, from 10 to 166.
     */
    static int tankX;
    /**
     * -1 while back is held, 1 while forward is held, else 0.
     */
    static int tankMove;
    static int lives;
    static int nukeBombs;
    /**
     * Shells in flight; y below 0 marks a free slot.
     */
    static int[] shellX = new int[4];
    static int[] shellY = new int[4];
    /**
     * Aircraft; speed 0 marks a free slot.
     */
    static int[] planeX = new int[4];
    static int[] planeY = new int[4];
    static int[] planeSpeed = new int[4];
    /**
     * Falling bombs; y below 0 marks a free slot.
     */
    static int[] bombX = new int[6];
    static int[] bombY = new int[6];
    static Random random = new Random();

    // Start over: score 0, full lives and nuke bombs, an empty sky
    static final void reset() {
        GameCanvas.score = 0;
        lives = LIVES;
        nukeBombs = NUKE_BOMBS;
        tankX = 88;
        tankMove = 0;
        for (int i = 0; i < 4; ++i) {
            shellY[i] = -1;
            planeSpeed[i] = 0;
        }
        for (int i = 0; i < 6; ++i) {
            bombY[i] = -1;
        }
        resetGame = false;
    }

    // Advance one frame; true once the last life is lost
    static final boolean step() {
        tankX += 4 * tankMove;
        if (tankX < 10) {
            tankX = 10;
        } else if (tankX > 166) {
            tankX = 166;
        }
        for (int i = 0; i < 4; ++i) {
            // Aircraft enter from either side at random and leave at the other
            if (planeSpeed[i] == 0) {
                if (random.nextInt(30) == 0) {
                    planeSpeed[i] = random.nextInt(2) == 0 ? 3 : -3;
                    planeX[i] = planeSpeed[i] > 0 ? -10 : 186;
                    planeY[i] = 20 + 20 * i;
                }
                continue;
            }
            planeX[i] += planeSpeed[i];
            if (planeX[i] < -10 || planeX[i] > 186) {
                planeSpeed[i] = 0;
            } else if (planeX[i] > 0 && planeX[i] < 176 && random.nextInt(40) == 0) {
                dropBomb(planeX[i], planeY[i] + 5);
            }
        }
        for (int i = 0; i < 4; ++i) {
            if (shellY[i] < 0) {
                continue;
            }
            shellY[i] -= 8;
            for (int j = 0; j < 4; ++j) {
                if (shellY[i] >= 0 && planeSpeed[j] != 0 && Math.abs(shellX[i] - planeX[j]) < 10 && Math.abs(shellY[i] - planeY[j]) < 8) {
                    // A hit destroys the aircraft and the shell
                    planeSpeed[j] = 0;
                    shellY[i] = -1;
                    GameCanvas.score += HIT_SCORE;
                }
            }
        }
        for (int i = 0; i < 6; ++i) {
            if (bombY[i] < 0) {
                continue;
            }
            bombY[i] += 4;
            if (bombY[i] >= TANK_Y && Math.abs(bombX[i] - tankX) < 12) {
                // A bomb on the tank costs a life
                bombY[i] = -1;
                --lives;
            } else if (bombY[i] > 208) {
                bombY[i] = -1;
            }
        }
        return lives <= 0;
    }

    // Put a bomb in the first free slot; none falls while all are in use
    static final void dropBomb(int x, int y) {
        for (int i = 0; i < 6; ++i) {
            if (bombY[i] < 0) {
                bombX[i] = x;
                bombY[i] = y;
                return;
            }
        }
    }

    // Draw the world with plain shapes over the backdrop
    static final void draw(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 176, 208);
        g.drawImage(GameCanvas.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Tank: body, turret and gun
        g.setColor(0, 100, 0);
        g.fillRect(tankX - 10, TANK_Y + 6, 20, 8);
        g.fillRect(tankX - 5, TANK_Y, 10, 6);
        g.fillRect(tankX - 1, TANK_Y - 6, 2, 6);
        g.setColor(80, 80, 80);
        for (int i = 0; i < 4; ++i) {
            if (planeSpeed[i] != 0) {
                g.fillRect(planeX[i] - 10, planeY[i] - 2, 20, 4);
                g.fillRect(planeX[i] - 3, planeY[i] - 6, 6, 12);
            }
        }
        g.setColor(255, 255, 0);
        for (int i = 0; i < 4; ++i) {
            if (shellY[i] >= 0) {
                g.fillRect(shellX[i] - 1, shellY[i], 2, 4);
            }
        }
        g.setColor(0, 0, 0);
        for (int i = 0; i < 6; ++i) {
            if (bombY[i] >= 0) {
                g.fillArc(bombX[i] - 2, bombY[i], 5, 5, 0, 360);
            }
        }
        g.setFont(GameCanvas.smallFont);
        g.setColor(255, 255, 255);
        g.drawString("Score " + GameCanvas.score, 2, 0, Graphics.TOP | Graphics.LEFT);
        g.drawString("Lives " + lives + "  Nukes " + nukeBombs, 174, 0, Graphics.TOP | Graphics.RIGHT);
    }

    // Keys during play: 4/LEFT back, 6/RIGHT forward, 2/UP shoot, 5/FIRE nuke bomb
    static final void keyPressed(int key) {
        if (key == -3 || key == Canvas.KEY_NUM4) {
            tankMove = -1;
        } else if (key == -4 || key == Canvas.KEY_NUM6) {
            tankMove = 1;
        } else if (key == -1 || key == Canvas.KEY_NUM2) {
            for (int i = 0; i < 4; ++i) {
                if (shellY[i] < 0) {
                    shellX[i] = tankX;
                    shellY[i] = TANK_Y - 6;
                    return;
                }
            }
        } else if ((key == -5 || key == Canvas.KEY_NUM5) && nukeBombs > 0) {
            --nukeBombs;
            for (int i = 0; i < 4; ++i) {
                if (planeSpeed[i] != 0) {
                    planeSpeed[i] = 0;
                    GameCanvas.score += HIT_SCORE;
                }
            }
        }
    }

    // Letting go of a move key stops the tank
    static final void keyReleased(int key) {
        if (key == -3 || key == Canvas.KEY_NUM4 || key == -4 || key == Canvas.KEY_NUM6) {
            tankMove = 0;
        }
    }
}
