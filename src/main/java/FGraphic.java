/*
 * Loads three sprite-sheet fonts in the constructor: two 12x12 dialog sheets (white and yellow)
 * and one 10x12 digits sheet. Each draw method walks a string, maps each character to a frame, and
 * paints it at a growing x offset on one row. The sprites are static, so every FGraphic instance
 * shares them, and building a new instance replaces them for all. The digits sheet holds several
 * styled rows of digits, and the four digit methods differ only in the frame offsets they pick.
 * release_dialog_text nulls the sprites, after which any draw call throws NullPointerException
 * until another FGraphic is built.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class FGraphic {
    /**
     * Static, so these sprites belong to the class, not the instance; each draw call changes the
     * shared sprite's frame and position before painting.
     */
    static Sprite fontSystemSprite, fontYellowSystemSprite;
    /**
     * Frame width passed to the Sprite constructor when it cuts the sheet into frames, and the
     * basis of the dialog advance (width minus 1).
     */
    private int DialogSymbolWidth = 12;
    private int DialogSymbolHeight = 12;
    static Sprite fontDigitsSprite;
    /**
     * Unlike the dialog fonts, digit glyphs advance by this full width, with no overlap.
     */
    private int DigitsSymbolWidth = 10;
    private int DigitsSymbolHeight = 12;

    /**
     * Frames in a MIDP Sprite are numbered left to right, then top to bottom, so the frame numbers
     * in the draw methods depend on each sheet's layout and this cell size. The Sprite constructor
     * rejects an image whose size is not a multiple of the frame size.
     */
    public FGraphic() {

        Image imageFont;
        try {
            // Images load in this order, and an IOException skips every later load, so those
            // sprites keep their earlier value (null on first construction).
            imageFont = Image.createImage("/font_dialogs.png");
            fontSystemSprite = new Sprite(imageFont,
                    DialogSymbolWidth, DialogSymbolHeight);
            imageFont = Image.createImage("/font_digits.png");
            fontDigitsSprite = new Sprite(imageFont,
                    DigitsSymbolWidth, DigitsSymbolHeight);
            imageFont = Image.createImage("/font_dialogs_yellow.png");
            fontYellowSystemSprite = new Sprite(imageFont,
                    DialogSymbolWidth, DialogSymbolHeight);
        } catch (IOException e) {
            // The error is only printed and not rethrown, so construction succeeds even with
            // missing fonts, and later draw calls then fail on a null sprite.
            System.err.println("Font initialization error");
        }
    }

    /**
     * Maps 'A'-'Z' to frames 0-25, '1'-'9' to 26-34, '0' to 35, and ten punctuation marks to
     * 36-45. Lower-case letters and any other character fall to the default and render as the
     * blank frame 36, so text must be upper case. Example: "HI" at sx=10 paints frame 7 at x=10
     * and frame 8 at x=21.
     */
    public void draw_dialog_string(Graphics g, int sx, int sy, String str) {

        // Running x offset from sx for the next glyph; there is no wrapping, so long strings
        // simply run past the clip.
        int letter = 0;

        for (int i = 0; i < str.length(); i++) {

            switch (str.charAt(i)) {
                // Frame 36 is the blank cell that the default case also uses.
                case ' ':
                    fontSystemSprite.setFrame(36);
                    break;
                case ',':
                    fontSystemSprite.setFrame(37);
                    break;
                case '-':
                    fontSystemSprite.setFrame(41);
                    break;
                case '.':
                    fontSystemSprite.setFrame(38);
                    break;
                case '!':
                    fontSystemSprite.setFrame(42);
                    break;
                case '?':
                    fontSystemSprite.setFrame(43);
                    break;
                case ':':
                    fontSystemSprite.setFrame(40);
                    break;
                case '@':
                    fontSystemSprite.setFrame(45);
                    break;
                case '$':
                    fontSystemSprite.setFrame(44);
                    break;
                case '*':
                    fontSystemSprite.setFrame(39);
                    break;

                // In this sheet '0' sits after '9', so it takes frame 35 rather than 26.
                case '0':
                    fontSystemSprite.setFrame(35);
                    break;
                case '1':
                    fontSystemSprite.setFrame(26);
                    break;
                case '2':
                    fontSystemSprite.setFrame(27);
                    break;
                case '3':
                    fontSystemSprite.setFrame(28);
                    break;
                case '4':
                    fontSystemSprite.setFrame(29);
                    break;
                case '5':
                    fontSystemSprite.setFrame(30);
                    break;
                case '6':
                    fontSystemSprite.setFrame(31);
                    break;
                case '7':
                    fontSystemSprite.setFrame(32);
                    break;
                case '8':
                    fontSystemSprite.setFrame(33);
                    break;
                case '9':
                    fontSystemSprite.setFrame(34);
                    break;

                case 'A':
                    fontSystemSprite.setFrame(0);
                    break;
                case 'B':
                    fontSystemSprite.setFrame(1);
                    break;
                case 'C':
                    fontSystemSprite.setFrame(2);
                    break;
                case 'D':
                    fontSystemSprite.setFrame(3);
                    break;
                case 'E':
                    fontSystemSprite.setFrame(4);
                    break;
                case 'F':
                    fontSystemSprite.setFrame(5);
                    break;
                case 'G':
                    fontSystemSprite.setFrame(6);
                    break;
                case 'H':
                    fontSystemSprite.setFrame(7);
                    break;
                case 'I':
                    fontSystemSprite.setFrame(8);
                    break;
                case 'J':
                    fontSystemSprite.setFrame(9);
                    break;
                case 'K':
                    fontSystemSprite.setFrame(10);
                    break;
                case 'L':
                    fontSystemSprite.setFrame(11);
                    break;
                case 'M':
                    fontSystemSprite.setFrame(12);
                    break;
                case 'N':
                    fontSystemSprite.setFrame(13);
                    break;
                case 'O':
                    fontSystemSprite.setFrame(14);
                    break;
                case 'P':
                    fontSystemSprite.setFrame(15);
                    break;
                case 'Q':
                    fontSystemSprite.setFrame(16);
                    break;
                case 'R':
                    fontSystemSprite.setFrame(17);
                    break;
                case 'S':
                    fontSystemSprite.setFrame(18);
                    break;
                case 'T':
                    fontSystemSprite.setFrame(19);
                    break;
                case 'U':
                    fontSystemSprite.setFrame(20);
                    break;
                case 'V':
                    fontSystemSprite.setFrame(21);
                    break;
                case 'W':
                    fontSystemSprite.setFrame(22);
                    break;
                case 'X':
                    fontSystemSprite.setFrame(23);
                    break;
                case 'Y':
                    fontSystemSprite.setFrame(24);
                    break;
                case 'Z':
                    fontSystemSprite.setFrame(25);
                    break;
                // Any character with no case here, including lower case, is drawn as a blank of
                // the same width rather than being skipped.
                default:
                    fontSystemSprite.setFrame(36);
                    break;
            }
            // Only x advances; every glyph shares the same top y.
            fontSystemSprite.setPosition(sx + letter, sy);
            fontSystemSprite.paint(g);
            // Advancing by 11 instead of 12 overlaps adjacent glyphs by one pixel column, which
            // tightens dialog text.
            letter += DialogSymbolWidth - 1;
        }
    }

    /**
     * Same layout and frame numbers as draw_dialog_string but painted from the yellow sheet. It
     * has no '@' or '$' cases, so those characters render as the blank frame 36 here.
     */
    public void draw_dialog_yellow_string(Graphics g, int sx, int sy, String str) {

        int letter = 0;

        for (int i = 0; i < str.length(); i++) {

            // The switch must match the yellow sheet's layout; the shared frame numbers assume
            // both dialog sheets use the same order.
            switch (str.charAt(i)) {
                case ' ':
                    fontYellowSystemSprite.setFrame(36);
                    break;
                case ',':
                    fontYellowSystemSprite.setFrame(37);
                    break;
                case '-':
                    fontYellowSystemSprite.setFrame(41);
                    break;
                case '.':
                    fontYellowSystemSprite.setFrame(38);
                    break;
                case '!':
                    fontYellowSystemSprite.setFrame(42);
                    break;
                case '?':
                    fontYellowSystemSprite.setFrame(43);
                    break;
                case ':':
                    fontYellowSystemSprite.setFrame(40);
                    break;
                case '*':
                    fontYellowSystemSprite.setFrame(39);
                    break;

                case '0':
                    fontYellowSystemSprite.setFrame(35);
                    break;
                case '1':
                    fontYellowSystemSprite.setFrame(26);
                    break;
                case '2':
                    fontYellowSystemSprite.setFrame(27);
                    break;
                case '3':
                    fontYellowSystemSprite.setFrame(28);
                    break;
                case '4':
                    fontYellowSystemSprite.setFrame(29);
                    break;
                case '5':
                    fontYellowSystemSprite.setFrame(30);
                    break;
                case '6':
                    fontYellowSystemSprite.setFrame(31);
                    break;
                case '7':
                    fontYellowSystemSprite.setFrame(32);
                    break;
                case '8':
                    fontYellowSystemSprite.setFrame(33);
                    break;
                case '9':
                    fontYellowSystemSprite.setFrame(34);
                    break;

                case 'A':
                    fontYellowSystemSprite.setFrame(0);
                    break;
                case 'B':
                    fontYellowSystemSprite.setFrame(1);
                    break;
                case 'C':
                    fontYellowSystemSprite.setFrame(2);
                    break;
                case 'D':
                    fontYellowSystemSprite.setFrame(3);
                    break;
                case 'E':
                    fontYellowSystemSprite.setFrame(4);
                    break;
                case 'F':
                    fontYellowSystemSprite.setFrame(5);
                    break;
                case 'G':
                    fontYellowSystemSprite.setFrame(6);
                    break;
                case 'H':
                    fontYellowSystemSprite.setFrame(7);
                    break;
                case 'I':
                    fontYellowSystemSprite.setFrame(8);
                    break;
                case 'J':
                    fontYellowSystemSprite.setFrame(9);
                    break;
                case 'K':
                    fontYellowSystemSprite.setFrame(10);
                    break;
                case 'L':
                    fontYellowSystemSprite.setFrame(11);
                    break;
                case 'M':
                    fontYellowSystemSprite.setFrame(12);
                    break;
                case 'N':
                    fontYellowSystemSprite.setFrame(13);
                    break;
                case 'O':
                    fontYellowSystemSprite.setFrame(14);
                    break;
                case 'P':
                    fontYellowSystemSprite.setFrame(15);
                    break;
                case 'Q':
                    fontYellowSystemSprite.setFrame(16);
                    break;
                case 'R':
                    fontYellowSystemSprite.setFrame(17);
                    break;
                case 'S':
                    fontYellowSystemSprite.setFrame(18);
                    break;
                case 'T':
                    fontYellowSystemSprite.setFrame(19);
                    break;
                case 'U':
                    fontYellowSystemSprite.setFrame(20);
                    break;
                case 'V':
                    fontYellowSystemSprite.setFrame(21);
                    break;
                case 'W':
                    fontYellowSystemSprite.setFrame(22);
                    break;
                case 'X':
                    fontYellowSystemSprite.setFrame(23);
                    break;
                case 'Y':
                    fontYellowSystemSprite.setFrame(24);
                    break;
                case 'Z':
                    fontYellowSystemSprite.setFrame(25);
                    break;
                default:
                    fontYellowSystemSprite.setFrame(36);
                    break;
            }
            // The yellow sprite's position is reset per glyph, so its last position after a call
            // is that of the final character.
            fontYellowSystemSprite.setPosition(sx + letter, sy);
            fontYellowSystemSprite.paint(g);
            // Uses the dialog width minus 1, the same one-pixel overlap as the white dialog font.
            letter += DialogSymbolWidth - 1;
        }
    }

    /**
     * Draws from the digits sheet row with '0'-'9' at frames 26-35; space and any unmapped
     * character use frame 36, and comma uses 37. Example: "12" at sx=0 paints frame 27 at x=0 and
     * frame 28 at x=10.
     */
    public void draw_normal_string(Graphics g, int sx, int sy, String str) {

        int letter = 0;

        for (int i = 0; i < str.length(); i++) {

            // Letters have no cases here, so passing text other than digits, spaces and commas
            // yields blanks.
            switch (str.charAt(i)) {
                case ' ':
                    fontDigitsSprite.setFrame(36);
                    break;
                case ',':
                    fontDigitsSprite.setFrame(37);
                    break;

                case '0':
                    fontDigitsSprite.setFrame(26);
                    break;
                case '1':
                    fontDigitsSprite.setFrame(27);
                    break;
                case '2':
                    fontDigitsSprite.setFrame(28);
                    break;
                case '3':
                    fontDigitsSprite.setFrame(29);
                    break;
                case '4':
                    fontDigitsSprite.setFrame(30);
                    break;
                case '5':
                    fontDigitsSprite.setFrame(31);
                    break;
                case '6':
                    fontDigitsSprite.setFrame(32);
                    break;
                case '7':
                    fontDigitsSprite.setFrame(33);
                    break;
                case '8':
                    fontDigitsSprite.setFrame(34);
                    break;
                case '9':
                    fontDigitsSprite.setFrame(35);
                    break;
                default:
                    fontDigitsSprite.setFrame(36);
                    break;
            }
            fontDigitsSprite.setPosition(sx + letter, sy);
            fontDigitsSprite.paint(g);
            // Full 10-pixel advance, so digit glyphs sit edge to edge.
            letter += DigitsSymbolWidth;
        }
    }

    /**
     * Uses the first digit row, '0'-'9' at frames 0-9, comma at 11 and space at 12. Unlike the
     * other methods, unmapped characters get frame 10, not the space frame. Example: "5,0" paints
     * frames 5, 11 and 0 at offsets 0, 10 and 20.
     */
    public void draw_money_string(Graphics g, int sx, int sy, String str) {

        int letter = 0;

        for (int i = 0; i < str.length(); i++) {

            switch (str.charAt(i)) {
                case ' ':
                    fontDigitsSprite.setFrame(12);
                    break;
                case ',':
                    fontDigitsSprite.setFrame(11);
                    break;

                case '0':
                    fontDigitsSprite.setFrame(0);
                    break;
                case '1':
                    fontDigitsSprite.setFrame(1);
                    break;
                case '2':
                    fontDigitsSprite.setFrame(2);
                    break;
                case '3':
                    fontDigitsSprite.setFrame(3);
                    break;
                case '4':
                    fontDigitsSprite.setFrame(4);
                    break;
                case '5':
                    fontDigitsSprite.setFrame(5);
                    break;
                case '6':
                    fontDigitsSprite.setFrame(6);
                    break;
                case '7':
                    fontDigitsSprite.setFrame(7);
                    break;
                case '8':
                    fontDigitsSprite.setFrame(8);
                    break;
                case '9':
                    fontDigitsSprite.setFrame(9);
                    break;
                default:
                    // Frame 10 is distinct from the space frame 12, so an unmapped character here
                    // can look different from a space.
                    fontDigitsSprite.setFrame(10);
                    break;
            }
            fontDigitsSprite.setPosition(sx + letter, sy);
            fontDigitsSprite.paint(g);
            letter += DigitsSymbolWidth;
        }
    }

    /**
     * Uses frames 13-22 for '0'-'9', 23 for space and unmapped characters, and 24 for comma.
     * Example: "30" paints frames 16 and 13.
     */
    public void draw_xp_string(Graphics g, int sx, int sy, String str) {

        int letter = 0;

        for (int i = 0; i < str.length(); i++) {

            switch (str.charAt(i)) {
                case ' ':
                    fontDigitsSprite.setFrame(23);
                    break;
                case ',':
                    fontDigitsSprite.setFrame(24);
                    break;

                case '0':
                    fontDigitsSprite.setFrame(13);
                    break;
                case '1':
                    fontDigitsSprite.setFrame(14);
                    break;
                case '2':
                    fontDigitsSprite.setFrame(15);
                    break;
                case '3':
                    fontDigitsSprite.setFrame(16);
                    break;
                case '4':
                    fontDigitsSprite.setFrame(17);
                    break;
                case '5':
                    fontDigitsSprite.setFrame(18);
                    break;
                case '6':
                    fontDigitsSprite.setFrame(19);
                    break;
                case '7':
                    fontDigitsSprite.setFrame(20);
                    break;
                case '8':
                    fontDigitsSprite.setFrame(21);
                    break;
                case '9':
                    fontDigitsSprite.setFrame(22);
                    break;
                default:
                    fontDigitsSprite.setFrame(23);
                    break;
            }
            fontDigitsSprite.setPosition(sx + letter, sy);
            fontDigitsSprite.paint(g);
            letter += DigitsSymbolWidth;
        }
    }

    /**
     * Uses frames 39-48 for '0'-'9', 49 for space and unmapped characters, and 50 for comma. Frame
     * 50 is the highest used on this sheet, so font_digits.png must yield at least 51 frames, or
     * Sprite.setFrame throws IndexOutOfBoundsException.
     */
    public void draw_live_string(Graphics g, int sx, int sy, String str) {

        int letter = 0;

        for (int i = 0; i < str.length(); i++) {

            // Frames 25 and 38 sit between the xp, normal and live rows and are never selected by
            // any method here.
            switch (str.charAt(i)) {
                case ' ':
                    fontDigitsSprite.setFrame(49);
                    break;
                case ',':
                    fontDigitsSprite.setFrame(50);
                    break;

                case '0':
                    fontDigitsSprite.setFrame(39);
                    break;
                case '1':
                    fontDigitsSprite.setFrame(40);
                    break;
                case '2':
                    fontDigitsSprite.setFrame(41);
                    break;
                case '3':
                    fontDigitsSprite.setFrame(42);
                    break;
                case '4':
                    fontDigitsSprite.setFrame(43);
                    break;
                case '5':
                    fontDigitsSprite.setFrame(44);
                    break;
                case '6':
                    fontDigitsSprite.setFrame(45);
                    break;
                case '7':
                    fontDigitsSprite.setFrame(46);
                    break;
                case '8':
                    fontDigitsSprite.setFrame(47);
                    break;
                case '9':
                    fontDigitsSprite.setFrame(48);
                    break;
                default:
                    fontDigitsSprite.setFrame(49);
                    break;
            }
            fontDigitsSprite.setPosition(sx + letter, sy);
            fontDigitsSprite.paint(g);
            letter += DigitsSymbolWidth;
        }
    }

    /**
     * Because the fields are static, this drops the fonts for every FGraphic user, not just this
     * instance. Any later draw call throws NullPointerException unless a new FGraphic is
     * constructed first.
     */
    public void release_dialog_text() {

        fontSystemSprite 	 = null;
        fontDigitsSprite	 = null;
        fontYellowSystemSprite = null;
    }
}
