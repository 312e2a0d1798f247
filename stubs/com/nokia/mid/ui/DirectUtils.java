// Stand-in for the Nokia UI API (a device vendor's API that no registry serves): only what the
// game calls, doing the drawing through MIDP 2.0.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    // Wrap a MIDP Graphics so that images can be drawn turned
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
