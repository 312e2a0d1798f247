// Stand-in for the Nokia UI API (a device vendor's API that no registry serves): only what the
// game calls, doing the drawing through MIDP 2.0.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {

    public static final int ROTATE_180 = 180;

    Graphics graphics;

    DirectGraphics(Graphics g) {
        graphics = g;
    }

    // Draw an image, turned half round when manipulation is ROTATE_180, the only turn the game
    // asks for
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform = manipulation == ROTATE_180 ? Sprite.TRANS_ROT180 : Sprite.TRANS_NONE;
        graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}
