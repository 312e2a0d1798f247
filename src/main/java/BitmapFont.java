import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A font drawn from the glyph cells of one image. Entry i of the tables describes one glyph: its
 * character, its width and height, and the x and y of its cell in the image.
 */
public final class BitmapFont {

    Image fontImage;
    /**
     * Height of a line: 8 for the menu font and 13 for the text font. Bottom anchors lift the
     * text by it, and a character the font lacks advances by half of it.
     */
    byte lineHeight;
    byte[] characters;
    byte[] widths;
    byte[] heights;
    int[] originX;
    int[] originY;
    /**
     * 62 for both fonts; kept as given.
     */
    byte glyphByte;
    /**
     * Extra pixels between two glyphs: 0 for the menu font and 1 for the text font.
     */
    byte charSpacing;
    int screenWidth;
    int screenHeight;

    // Load the font image and keep the glyph tables
    public BitmapFont(String path, byte lineHeight, byte[] characters, byte[] widths, byte[] heights, int[] originX, int[] originY, byte glyphByte, byte charSpacing, int screenWidth, int screenHeight) {
        try {
            fontImage = Image.createImage(path);
        } catch (Exception e) {
            System.out.println("font " + path + " Error = " + e);
        }
        this.lineHeight = lineHeight;
        this.characters = characters;
        this.widths = widths;
        this.heights = heights;
        this.originX = originX;
        this.originY = originY;
        this.glyphByte = glyphByte;
        this.charSpacing = charSpacing;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    // Table entry of a character, or -1 when the font lacks it
    final int indexOf(char c) {
        for (int i = 0; i < characters.length; ++i) {
            if (characters[i] == c) {
                return i;
            }
        }
        return -1;
    }

    // Width of a text in pixels
    public final int stringWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); ++i) {
            int index = indexOf(text.charAt(i));
            width += index < 0 ? lineHeight / 2 : widths[index] + charSpacing;
        }
        return width;
    }

    // Draw a text glyph by glyph; anchor takes the Graphics constants. The last argument is kept
    // as the callers pass it.
    public final void drawString(Graphics g, String text, int x, int y, int anchor, boolean flag) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= stringWidth(text) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= stringWidth(text);
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= lineHeight;
        }
        for (int i = 0; i < text.length(); ++i) {
            int index = indexOf(text.charAt(i));
            if (index < 0) {
                // Characters the font lacks, such as the space, only move on
                x += lineHeight / 2;
                continue;
            }
            // Only the glyph's cell of the image shows through the clip
            g.setClip(x, y, widths[index], heights[index]);
            g.drawImage(fontImage, x - originX[index], y - originY[index], Graphics.TOP | Graphics.LEFT);
            x += widths[index] + charSpacing;
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }
}
