/*
 * Holds static drawing and utility helpers: small monospace font metrics, bounded random numbers,
 * tag-aware line wrapping, outlined text, gradient boxes, arrows and panels. Fades work as a state
 * machine. setFadeType picks the effect and zeroes its timer, stepFade advances it once per call
 * and may switch to another fade type, and paintFade draws the current frame. The remaining
 * helpers send a text message through the wireless messaging API, forward sound requests to
 * XMessage, and probe class names and heap size to detect an emulator.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class UiHelper {

	public static final Font defaultFont = Font.getFont(Font.
			FACE_MONOSPACE,
			Font.STYLE_PLAIN,
			Font.SIZE_SMALL);

	/**
	 * Line height for text laid out with defaultFont.
	 */
	public static int fontHeight = defaultFont.getHeight();

	/**
	 * Width of one wide CJK glyph in defaultFont.
	 */
	public static int wideCharWidth = defaultFont.stringWidth("测");

	public static int lineGap = 2;

	private static final Random random = new Random();

	/**
	 * Returns min when the range is empty. Otherwise the remainder of nextInt by max - min is
	 * folded to non-negative, giving min to max - 1; for example, 50 and 100 give 50 to 99.
	 */
	public static final int randomInRange(int min, int max) {
		if ((max - min) == 0) {
			return min;
		}
		int value = random.nextInt() % (max - min);
		if (value < 0) {
			value = -value;
		}
		return min + value;
	}

	/**
	 * Result of the most recent wrapText call.
	 */
	public static String[] lastLines = null;

	// '|' forces a line break, [C:...] opens a colour tag that is carried over
	// to following lines, [/C] closes it and [N/] is replaced by GameCanvas.playerName.
	public static String[] wrapText(String text, Font font,
			int maxWidth) {
		// A null font falls back to defaultFont.
		if (font == null) {
			font = defaultFont;
		}
		int lineWidth = 0;
		int start = 0;
		int i = 0;
		Vector lines = new Vector();
		String colorTag = null;
		int colorTagLine = -1;
		boolean colorOpen = false;

		// Walks the text once, summing character widths since start; tag characters are skipped
		// without adding width.
		while (i < text.length()) {
			char ch = text.charAt(i);

			// A forced break ends the line before the '|' and resets the width; the '|' is dropped
			// because start moves past it.
			if (ch == '|') {
				String line = text.substring(start, i);
				// With a colour tag pending, an open tag closes the line with [/C] and, after the
				// tag's own line, reopens it with the tag in front. Once the tag is closed, the
				// line that closes it gets the prefix and the tag is forgotten.
				if (colorTagLine != -1) {
					if (colorOpen) {
						line = line + "[/C]";
						if (lines.size() > colorTagLine) {
							line = colorTag + line;
						}
					} else {
						if (lines.size() > colorTagLine) {
							line = colorTag + line;
						}
						colorTagLine = -1;
					}
				}
				lines.addElement(line);
				lineWidth = 0;
				i++;
				start = i;
				continue;
			}

			// A [C:...] tag is always taken as exactly 10 characters starting at '['. colorOpen
			// is true while a tag is open, and the open tag gets "[/C]" appended to each line it
			// spans.
			if (ch == '[') {
				i++;
				ch = text.charAt(i);

				if (ch == 'C' && text.charAt(i + 1) == ':') {
					colorTag = text.substring(i - 1, i + 9);
					colorTagLine = lines.size();
					colorOpen = true;
					i += 9;
				} else if (ch == '/' && text.charAt(i + 1) == 'C') {
					i += 3;
					colorOpen = false;
				} else if (ch == 'N' && text.charAt(i + 1) == '/') {
					String replacement = GameCanvas.playerName;
					StringBuffer buf = new StringBuffer();
					buf.append(text.substring(0, i - 1));
					buf.append(replacement);
					buf.append(text.substring(i + 3));
					text = buf.toString();
					i--;
				}
				// Any other '[' adds no width, and the next character is examined on the next
				// pass.
				continue;
			}

			int charWidth = font.charWidth(ch);
			lineWidth += charWidth;

			// On overflow the line ends before the current character, which starts the next line
			// and seeds its width.
			if (lineWidth > maxWidth) {
				String line = text.substring(start, i);
				// Same colour carry-over as for a forced break.
				if (colorTagLine != -1) {
					if (colorOpen) {
						line = line + "[/C]";
						if (lines.size() > colorTagLine) {
							line = colorTag + line;
						}
					} else {
						if (lines.size() > colorTagLine) {
							line = colorTag + line;
						}
						colorTagLine = -1;
					}
				}
				lines.addElement(line);
				lineWidth = font.charWidth(ch);
				start = i;
				i++;
				continue;
			}

			i++;
		}

		// Text after the last break becomes the final line, even when it is empty.
		String finalLine = text.substring(start, i);
		if (colorTagLine != -1) {
			if (colorOpen) {
				finalLine = finalLine + "[/C]";
				if (lines.size() > colorTagLine) {
					finalLine = colorTag + finalLine;
				}
			} else if (lines.size() > colorTagLine) {
				finalLine = colorTag + finalLine;
			}
		}
		lines.addElement(finalLine);

		String[] result = new String[lines.size()];
		for (i = 0; i < lines.size(); i++) {
			result[i] = (String) lines.elementAt(i);
		}
		lines.removeAllElements();
		System.gc();
		lastLines = result;
		return result;
	}

	public static final void drawOutlinedText(Graphics g,
			String text,
			int anchorX,
			int anchorY,
			int anchor,
			int shadowColor,
			int textColor,
			int outlineIndex) {
		g.setColor(shadowColor);
		// outlineIndex 0 draws a one-pixel drop shadow to the lower right; any other value draws
		// the shadow colour in all four directions as an outline. The text is then drawn on top.
		if (outlineIndex == 0) {
			g.drawString(text, anchorX + 1, anchorY + 1, anchor);
		} else {
			g.drawString(text, anchorX - 1, anchorY, anchor);
			g.drawString(text, anchorX + 1, anchorY, anchor);
			g.drawString(text, anchorX, anchorY - 1, anchor);
			g.drawString(text, anchorX, anchorY + 1, anchor);
		}
		g.setColor(textColor);
		g.drawString(text, anchorX, anchorY, anchor);
	}

	public static void fillGradientBox(Graphics g,
			int x,
			int y,
			int w,
			int h,
			int baseColor) {
		// Splits baseColor into its 8-bit red, green and blue channels.
		int r = baseColor >> 16;
		int gr = (baseColor >> 8) & 255;
		int b = baseColor & 255;

		for (int row = 0; row < h; row++) {
			// Each row shifts all channels by a delta that is positive at the top, zero at the
			// middle and negative toward the bottom, each clamped to 16 to 240. For example, h 10
			// gives +141 on row 0, 0 on row 5 and -90 on row 9.
			int delta, weight = (h - 2 * row) * (h - 2 * row);
			if (row > h / 2) {
				weight = -weight;
			}
			delta = 512 * weight / (h + 1) / (h + 1) / 3;
			int nr = Math.max(16, Math.min(240, r + delta));
			int ng = Math.max(16, Math.min(240, gr + delta));
			int nb = Math.max(16, Math.min(240, b + delta));

			g.setColor(nr, ng, nb);
			g.fillRect(x, y + row, w, 1);
		}
		// A 1-pixel dark frame is drawn just outside the box on all four sides, leaving the
		// corners empty.
		g.setColor(986895);
		g.fillRect(x, y - 1, w, 1);
		g.fillRect(x, y + h, w, 1);
		g.fillRect(x - 1, y, 1, h);
		g.fillRect(x + w, y, 1, h);
	}

	public static final void drawArrow(Graphics g,
			int x,
			int y,
			int direction,
			int fillColor,
			int bgColor) {
		int i;
		g.setColor(fillColor);
		// Each case draws a 6-row triangle, and when fillColor differs from bgColor a 4-row
		// triangle one pixel inside is painted in bgColor, leaving an outline. 0 points up, 4
		// down, 2 right and 6 left; other values draw nothing.
		switch (direction) {
		case 0:
			for (i = 0; i < 6; i++) {
				g.drawLine(x - i, y + i, x + i, y + i);
			}
			if (fillColor != bgColor) {
				g.setColor(bgColor);
				for (i = 0; i < 4; i++) {
					g.drawLine((x - i), (y + 1) + i, x + i, (y + 1) + i);
				}
			}
			break;
		case 4:
			y--;
			for (i = 0; i < 6; i++) {
				g.drawLine(x - i, y - i, x + i, y - i);
			}
			if (fillColor != bgColor) {
				g.setColor(bgColor);
				for (i = 0; i < 4; i++) {
					g.drawLine((x - i), (y - 1) - i, x + i, (y - 1) - i);
				}
			}
			break;
		case 2:
			x--;
			for (i = 0; i < 6; i++) {
				g.drawLine(x - i, y - i, x - i, y + i);
			}
			if (fillColor != bgColor) {
				g.setColor(bgColor);
				for (i = 0; i < 4; i++) {
					g.drawLine((x - 1) - i, y - i, (x - 1) - i, y + i);
				}
			}
			break;
		case 6:
			for (i = 0; i < 6; i++) {
				g.drawLine(x + i, y - i, x + i, y + i);
			}
			if (fillColor != bgColor) {
				g.setColor(bgColor);
				for (i = 0; i < 4; i++) {
					g.drawLine((x + 1) + i, y - i, (x + 1) + i, y + i);
				}
			}
			break;
		}
	}

	public static final void drawPanel(Graphics g,
			int x,
			int y,
			int w,
			int h) {
		g.setClip(0, 0, Screen.width, Screen.height);

		g.setColor(128, 96, 32);

		// The darker rounded rectangle offset by 2 pixels shows as a shadow behind the lighter
		// face drawn over it.
		g.fillRoundRect(x + 2, y + 2, w, h, 3, 3);

		g.setColor(216, 200, 160);

		g.fillRoundRect(x, y, w, h, 3, 3);
	}

	/**
	 * Current fade effect and its frame count; only setFadeType and stepFade change them.
	 */
	private static byte fadeType = 0;
	private static int fadeTimer = 0;
	public static byte FADE_IDLE = 0;
	public static byte FADE_WIPE_LEFT = 1;
	public static byte FADE_BLACK = 2;
	public static byte FADE_WIPE_RIGHT = 3;
	public static byte FADE_WHITE = 4;
	public static byte FADE_WHITE_BLINK = 5;

	public static void setFadeType(byte type) {
		fadeType = type;
		fadeTimer = 0;
	}

	public static byte getFadeType() {
		return fadeType;
	}

	public static void stepFade() {
		// A left wipe paints timer 0 to 10 and then stays fully black until another fade is set; a
		// right wipe runs the same count and then goes idle.
		if (fadeType == FADE_WIPE_LEFT) {
			fadeTimer++;
			if (fadeTimer > 10) {
				fadeTimer = 0;
				fadeType = FADE_BLACK;
			}
		} else if (fadeType == FADE_WIPE_RIGHT) {
			fadeTimer++;
			if (fadeTimer > 10) {
				fadeTimer = 0;
				fadeType = FADE_IDLE;
			}
		} else if (fadeType == FADE_WHITE) {
			// White lasts two steps, since the second stepFade after setFadeType returns to idle.
			// The blink counts without end, and paintFade fills white on odd counts.
			if (fadeTimer == 1) {
				fadeType = FADE_IDLE;
			}
			fadeTimer++;
		} else if (fadeType == FADE_WHITE_BLINK) {
			fadeTimer++;
		}
	}

	public static void paintFade(Graphics g) {
		g.setClip(0, 0, Screen.width, Screen.height);
		int x = 0;
		int y = 0;
		int w = 0;
		int h = 0;
		// Wipes move a tenth of the screen width per step; for example, width 240 and timer 5 put
		// the edge at x 120. The left wipe covers up to the edge with two thin stripes ahead of
		// it, and the right wipe covers from the edge rightward behind two stripes.
		int wipeStep = Screen.width / 10;
		if (fadeType == FADE_WIPE_LEFT) {
			g.setColor(0);
			x = 0;
			y = 0;
			w = wipeStep * fadeTimer;
			h = Screen.height;
			g.fillRect(x, y, w, h);
			g.fillRect(w - 5 + 8, y, 9, h);
			g.fillRect(w + 19, y, 4, h);
		} else if (fadeType == FADE_WIPE_RIGHT) {
			g.setColor(0);
			x = wipeStep * fadeTimer;
			y = 0;
			w = Screen.width - x;
			h = Screen.height;
			g.fillRect(x, y, 4, h);
			g.fillRect(x + 11, y, 9, h);
			g.fillRect(x + 23, y, w, h);
		} else if (fadeType == FADE_BLACK) {
			g.setColor(0);
			x = 0;
			y = 0;
			w = Screen.width;
			h = Screen.height;
			g.fillRect(x, y, w, h);
		} else if (fadeType == FADE_WHITE
				|| (fadeType == FADE_WHITE_BLINK
						&& (fadeTimer & 1) == 1)) {
			g.setColor(16777215);
			x = 0;
			y = 0;
			w = Screen.width;
			h = Screen.height;
			g.fillRect(x, y, w, h);
		}
	}

	public static boolean isValidPair(String a, String b) {
		return true;
	}

	public static boolean sendSms(String text, String number) {
		try {
			MessageConnection conn = (MessageConnection) Connector.open("sms://" + number);
			TextMessage message = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(text);
			conn.send(message);
			conn.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// The one-shot sound index: 1 is the hit effect, 0 the looping menu music.
	public static int skillSound = 1;

	public static void playSound(int id) {
		// Forwards to XMessage.playSound with false as its second argument.
		XMessage.playSound(id, false);
	}

	public static boolean hasConnectionClass() {
		try {
			// Class.forName throws when the class is absent, which lands in the catch and returns
			// false.
			Class cls = Class.forName("XConnection");
			if (cls != null) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public static boolean isEmulator() {
		boolean detected = false;
		try {
			// Either class name being loadable is taken as running in an emulator.
			Class cls = Class.forName("java.applet.Applet");

			if (cls != null) {
				detected = true;
				return true;
			}
		} catch (Exception e) {
		}
		try {
			Class cls = Class.forName("emulator.Emulator");

			if (cls != null) {
				detected = true;
				return true;
			}
		} catch (Exception e) {

		}
		// a heap of exactly 8,000,000 bytes is also taken as an emulator
		if (!detected) {
			Runtime rt = Runtime.getRuntime();
			long maxMem = rt.totalMemory();
			if (maxMem == 4000*1000*2) {
				detected = true;
			}
		}
		return detected;
	}
}
