import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextPager {
	static int slideOffset = 0;
	static int scrollPixel = 0;
	static int phase = 0;
	private static int charIndex;
	private static byte visibleLines;
	private static byte pageIndex;
	private static boolean reloadOnInit;
	private static String[][] pages;
	public static final byte MAX_PAGE_LINES = 1;
	public static byte pageMode;
	public static final String PAGE_BREAK = "下一页";
	static int styleCode;
	static boolean wrapFlag;
	static int listPage = 0;
	static int listPageCount;
	private static int selectedIndex = 0;
	private static int scrollOffset = 0;
	private static boolean scrollUpPending = false;
	private static boolean scrollDownPending = false;
	static int scrollPos = 0;
	static int itemIndex;

	public static boolean scrollTextIn(Graphics g, String[] lines) {
		int slideDist = 30;
		int slideAreaH = (320 - slideDist * 2) / (FishGame.fontHeight + 2) + 2;
		if (phase == 0) {
			if (slideOffset < slideDist) {
				slideOffset++;
			} else {
				g.setClip(0, 15, 240, 320 - slideDist * 2);
				g.setFont(FishGame.font);
				g.setColor(16777215);
				int startIdx = 0;
				if (slideDist - (320 - slideDist - scrollPixel) > 0) {
					startIdx = (slideDist - (320 - slideDist - scrollPixel)) / (FishGame.fontHeight + 2);
				}
				int endIdx = startIdx + slideAreaH > lines.length ? lines.length : startIdx + slideAreaH;
				for (int i = startIdx; i < endIdx; i++) {
					drawOutlinedText(g, lines[i], -1, 320 - slideDist - scrollPixel + i * (FishGame.fontHeight + 2), 16777215, 0, 20);
				}

				scrollPixel += 2;
				if (scrollPixel > (lines.length + 1) * (FishGame.fontHeight + 2) + 320 - slideDist * 2) {
					phase = 1;
				}
			}
		} else {
			if (slideOffset <= 0) {
				phase = 0;
				scrollPixel = 0;
				return true;
			}
			slideOffset--;
		}
		setClipRect(g, 0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, slideOffset);
		g.fillRect(0, 320 - slideOffset, 240, slideOffset);
		drawFooter(g, null, "跳过");
		return false;
	}

	public static void skipAnimation() {
		phase = 1;
	}

	public static void loadText(String text, int areaW, int areaH) {
		if (pages == null) {
			setPages(text, areaW, areaH);
		}
	}

	public static void drawTypewriter(Graphics g, String text, int color, int x, int y, int areaW, int areaH) {
		if (pages == null) {
			setPages(text, areaW, areaH);
		}

		int showChars = charIndex;
		g.setFont(FishGame.font);
		g.setColor(color);

		for (int i = 0; i < pages[pageIndex].length; i++) {
			if (i < visibleLines) {
				g.drawString(pages[pageIndex][i], x, y + FishGame.fontHeight * i, 20);
			}
		}

		if (visibleLines < pages[pageIndex].length) {
			if (showChars > 0) {
				g.drawSubstring(pages[pageIndex][visibleLines], 0, showChars, x, y + FishGame.fontHeight * visibleLines, 20);
			}
			if (showChars < pages[pageIndex][visibleLines].length()) {
				charIndex++;
			} else {
				charIndex = 0;
				visibleLines++;
			}
		}
	}

	public static void drawOutlinedTyping(Graphics g, String text, int color, int outlineColor, int x, int y, int areaW, int areaH) {
		if (pages == null) {
			setPages(text, areaW, areaH);
		}

		int showChars = charIndex;
		g.setFont(FishGame.font);
		g.setColor(color);

		for (int i = 0; i < pages[pageIndex].length; i++) {
			if (i < visibleLines) {
				drawOutlinedText(g, pages[pageIndex][i], x, y + FishGame.fontHeight * i, color, outlineColor, 20);
			}
		}

		if (visibleLines < pages[pageIndex].length) {
			if (showChars > 0) {
				g.setColor(outlineColor);
				g.drawSubstring(pages[pageIndex][visibleLines], 0, showChars, x + 1, y + FishGame.fontHeight * visibleLines, 20);
				g.drawSubstring(pages[pageIndex][visibleLines], 0, showChars, x - 1, y + FishGame.fontHeight * visibleLines, 20);
				g.drawSubstring(pages[pageIndex][visibleLines], 0, showChars, x, y + FishGame.fontHeight * visibleLines + 1, 20);
				g.drawSubstring(pages[pageIndex][visibleLines], 0, showChars, x, y + FishGame.fontHeight * visibleLines - 1, 20);
				g.setColor(color);
				g.drawSubstring(pages[pageIndex][visibleLines], 0, showChars, x, y + FishGame.fontHeight * visibleLines, 20);
			}

			if (showChars < pages[pageIndex][visibleLines].length()) {
				charIndex++;
			} else {
				charIndex = 0;
				visibleLines++;
			}
		}
	}

	public static void drawPage(Graphics g, String text, int color, int x, int y, int areaW, int areaH) {
		if (pages == null) {
			setPages(text, areaW, areaH);
		}

		visibleLines = (byte) pages[pageIndex].length;
		g.setFont(FishGame.font);
		g.setColor(color);

		for (int i = 0; i < pages[pageIndex].length; i++) {
			if (i < visibleLines) {
				g.drawString(pages[pageIndex][i], x, y + FishGame.fontHeight * i, 20);
			}
		}
	}

	public static void setPages(String text, int areaW, int areaH) {
		pages = splitIntoPages(wrapText(text, FishGame.font, areaW), areaH / FishGame.fontHeight);
		pageIndex = 0;
		visibleLines = 0;
		charIndex = 0;
		if (reloadOnInit) {
			showAllLines();
		}
		reloadOnInit = false;
		pageMode = 0;
	}

	public static void showAllLines() {
		visibleLines = (byte) pages[pageIndex].length;
	}

	public static boolean isPageFullyShown() {
		return visibleLines >= pages[pageIndex].length;
	}

	public static boolean nextPage() {
		if (pageIndex < pages.length - 1) {
			pageIndex++;
			charIndex = 0;
			visibleLines = 0;
			return true;
		}
		return false;
	}

	public static void prevPage() {
		if (pageIndex > 0) {
			pageIndex--;
			charIndex = 0;
			visibleLines = 0;
		}
	}

	public static boolean hasNextPage() {
		return pageIndex < pages.length - 1;
	}

	public static void clearPages(boolean reload) {
		pages = null;
		reloadOnInit = reload;
	}

	public static final String[][] splitIntoPages(String[] lines, int maxPerPage) {
		int lineCount = 0;
		int pageCount = 0;

		for (int i = 0; i < lines.length; i++) {
			if (lines[i].equals(PAGE_BREAK)) {
				if (lineCount != 0) {
					pageCount++;
					lineCount = 0;
				}
			} else {
				lineCount++;
				if (lineCount % maxPerPage == 0 || i == lines.length - 1) {
					pageCount++;
					lineCount = 0;
				}
			}
		}

		if (pageCount == 0) {
			pageCount = 1;
		}

		Vector pageVector = new Vector();
		String[][] result = new String[pageCount][];
		int pageIdx = 0;
		int count = 0;

		for (int i = 0; i < lines.length; i++) {
			if (lines[i].equals(PAGE_BREAK)) {
				if (count != 0) {
					result[pageIdx] = new String[pageVector.size()];
					pageVector.copyInto(result[pageIdx]);
					pageVector.removeAllElements();
					pageIdx++;
					count = 0;
				}
			} else {
				count++;
				pageVector.addElement(lines[i]);
				if (count % maxPerPage == 0 || i == lines.length - 1) {
					result[pageIdx] = new String[pageVector.size()];
					pageVector.copyInto(result[pageIdx]);
					pageVector.removeAllElements();
					pageIdx++;
					count = 0;
				}
			}
		}

		System.gc();
		return result;
	}

	public static int getStyleCode() {
		return styleCode;
	}

	public static final String[] wrapText(String text, Font font, int areaW) {
		if (text == null) {
			return null;
		}
		if (areaW < font.charWidth('哈')) {
			areaW = font.charWidth('哈');
		}
		int idx = 0;
		int lineW = 0;
		Vector lines = new Vector();
		while (text.length() > idx) {
			char ch = text.charAt(idx);
			if (ch == ' ') {
				wrapFlag = false;
			}

			switch (ch) {
			// control characters select a style code
			case '\u0001':
			case '\u0002':
			case '\u0003':
			case '\u0004':
			case '\u0005':
			case '\u0006':
			case '\u0007':
			case '\u000b':
			case '\u000e':
			case '\u000f':
			case '\u0011':
				text = text.substring(0, idx) + text.substring(idx + 1);
				if (ch == 1) {
					styleCode = 1;
				}
				if (ch == 2) {
					styleCode = 2;
				}
				if (ch == 3) {
					styleCode = 3;
				}
				if (ch == 4) {
					styleCode = 4;
				}
				if (ch == 5) {
					styleCode = 5;
				}
				if (ch == 6) {
					styleCode = 6;
				}
				if (ch == 7) {
					styleCode = 7;
				}
				if (ch == 11) {
					styleCode = 13;
				}
				if (ch == 15) {
					styleCode = 17;
				}
				if (ch == 17) {
					styleCode = 21;
				}
				if (ch == 14) {
					styleCode = 16;
				}
				if (lineW + font.charWidth(ch) > areaW) {
					lines.addElement(text.substring(0, idx));
					text = text.substring(idx);
					lineW = 0;
					idx = 0;
				} else {
					lineW += font.charWidth(ch);
				}

				wrapFlag = true;
				break;
			case '\b': {
				StringBuffer sb = new StringBuffer(text);
				sb.deleteCharAt(idx);
				text = sb.toString();
				break;
			}
			case '\t': {
				StringBuffer sb = new StringBuffer(text);
				sb.deleteCharAt(idx);
				char[] tabChars = new char[]{'　', '　'};
				sb.insert(idx, tabChars);
				text = sb.toString();
				break;
			}
			case '\n':
				lines.addElement(text.substring(0, idx));
				text = text.substring(idx + 1);
				lineW = 0;
				idx = 0;
				break;
			case '\f': {
				StringBuffer sb = new StringBuffer(text);
				sb.deleteCharAt(idx);
				text = sb.toString();
				lines.addElement(PAGE_BREAK);
				break;
			}
			case '\r': {
				StringBuffer sb = new StringBuffer(text);
				sb.deleteCharAt(idx);
				text = sb.toString();
				break;
			}
			default:
				if (lineW + font.charWidth(ch) > areaW) {
					lines.addElement(text.substring(0, idx));
					text = text.substring(idx);
					lineW = 0;
					idx = 0;
				} else {
					lineW += font.charWidth(ch);
					idx++;
				}
			}
		}

		lines.addElement(text);
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public static void drawOutlinedText(Graphics g, String text, int x, int y, int textColor, int outlineColor, int anchor) {
		if (x == -1) {
			x = (240 - FishGame.font.stringWidth(text)) / 2;
		}
		g.setFont(FishGame.font);
		g.setClip(0, 0, 240, 320);
		if (outlineColor >= 0) {
			g.setColor(outlineColor);
			g.drawString(text, x + 1, y, anchor);
			g.drawString(text, x - 1, y, anchor);
			g.drawString(text, x, y + 1, anchor);
			g.drawString(text, x, y - 1, anchor);
		}
		g.setColor(textColor);
		g.drawString(text, x, y, anchor);
	}

	public static void drawShadowText(Graphics g, String text, int x, int y, int textColor, int shadowColor) {
		g.setFont(FishGame.font);
		g.setClip(0, 0, 240, 320);
		if (shadowColor >= 0) {
			g.setColor(shadowColor);
			g.drawString(text, x + 1, y, 20);
			g.drawString(text, x - 1, y, 20);
			g.drawString(text, x, y + 1, 20);
			g.drawString(text, x, y - 1, 20);
		}
		g.setColor(textColor);
		g.drawString(text, x, y, 20);
	}

	public static void drawFooter(Graphics g, String leftText, String rightText) {
		if (leftText != null) {
			drawOutlinedText(g, leftText, 3, 320 - FishGame.fontHeight, 15597476, 6362880, 20);
		}

		if (rightText != null) {
			drawOutlinedText(g, rightText, 240 - FishGame.font.stringWidth(rightText) - 2, 320 - FishGame.fontHeight, 15597476, 6362880, 20);
		}
	}

	public static void drawListPage(Graphics g, String[] items, int startX, int startY, Image bgImage, Image overlayImage) {
		int itemCount = 0;
		int SPACE_H = 2;
		int rowH = FishGame.fontHeight + SPACE_H;
		int visibleRows = (320 - startY) / rowH - 1;
		listPageCount = items.length % visibleRows == 0 ? items.length / visibleRows : items.length / visibleRows + 1;
		if ((listPage + 1) * visibleRows >= items.length) {
			itemCount = items.length - visibleRows * listPage;
		} else {
			itemCount = visibleRows;
		}

		fillBackground(g, 0);
		if (bgImage != null) {
			drawImageAt(g, bgImage, 0, 0);
		}

		if (overlayImage != null) {
			drawImageAt(g, overlayImage, 0, 0);
		}

		g.setFont(FishGame.font);

		for (int i = 0; i < itemCount; i++) {
			g.setColor(16777215);
			g.drawString(items[i + listPage * visibleRows], startX, startY + i * rowH, 17);
		}

		drawFooter(g, new StringBuffer().append(listPage + 1).append("").append(listPageCount).toString(), "返回");
	}

	public static void prevListPage() {
		if (listPage > 0) {
			listPage--;
		}
	}

	public static void nextListPage() {
		if (listPage < listPageCount - 1) {
			listPage++;
		}
	}

	public static void resetListPage() {
		listPage = 0;
	}

	public static void drawScrollableList(Graphics g, String[] names, int[] scores, String[] extras, int x, int y, int w, int visibleRows) {
		if (names == null) {
			return;
		}
		if (names.length < visibleRows) {
			visibleRows = names.length;
		}
		drawBorderedRect(g, x, y, w, visibleRows * (FishGame.fontHeight + 4) + 4, 16777215, 6505252);
		drawBorderedRect(g, x + 2, y + 2 + selectedIndex * (FishGame.fontHeight + 4), w - 9, FishGame.fontHeight + 4, 16241725, 9207808);
		for (int i = 0; i < visibleRows; i++) {
			if (names != null) {
				if (i == selectedIndex) {
					drawOutlinedText(g, names[i + scrollOffset], x + 5, y + 4 + i * (FishGame.fontHeight + 4), 15597476, 6362880, 20);
				} else {
					drawOutlinedText(g, names[i + scrollOffset], x + 5, y + 4 + i * (FishGame.fontHeight + 4), 13352448, 6362880, 20);
				}
			}
			if (scores != null) {
				if (i == selectedIndex) {
					drawOutlinedText(g, String.valueOf(scores[i + scrollOffset]), x + w - 10 - FishGame.font.stringWidth(String.valueOf(scores[i + scrollOffset])), y + 4 + i * (FishGame.fontHeight + 4), 15597476, 6362880, 20);
				} else {
					drawOutlinedText(g, String.valueOf(scores[i + scrollOffset]), x + w - 10 - FishGame.font.stringWidth(String.valueOf(scores[i + scrollOffset])), y + 4 + i * (FishGame.fontHeight + 4), 13352448, 6362880, 20);
				}
			}
			if (extras != null) {
				if (i == selectedIndex) {
					drawOutlinedText(g, extras[i + scrollOffset], x + w - 10 - FishGame.font.stringWidth(extras[i + scrollOffset]), y + 4 + i * (FishGame.fontHeight + 4), 15597476, 6362880, 20);
				} else {
					drawOutlinedText(g, extras[i + scrollOffset], x + w - 10 - FishGame.font.stringWidth(extras[i + scrollOffset]), y + 4 + i * (FishGame.fontHeight + 4), 13352448, 6362880, 20);
				}
			}
			g.setColor(16777215);
			g.drawLine(x + 4, y + (i + 1) * (FishGame.fontHeight + 4), x + w - 4, y + (i + 1) * (FishGame.fontHeight + 4));
		}

		g.setColor(332822);
		g.fillRect(x + w - 5, y + 2, 2, visibleRows * (FishGame.fontHeight + 4));
		g.setColor(10790144);
		g.fillRect(x + w - 5, y + 2 + (scrollOffset + selectedIndex) * visibleRows * (FishGame.fontHeight + 4) / names.length, 2, visibleRows * (FishGame.fontHeight + 4) / names.length);
		if (scrollUpPending) {
			if (selectedIndex > 0) {
				selectedIndex--;
			} else if (selectedIndex == 0 && scrollOffset > 0) {
				scrollOffset--;
			}
			scrollUpPending = false;
		}
		if (scrollDownPending) {
			if (selectedIndex < visibleRows - 1) {
				selectedIndex++;
			} else if (selectedIndex == visibleRows - 1 && scrollOffset + selectedIndex < names.length - 1) {
				scrollOffset++;
			}
			scrollDownPending = false;
		}

	}

	public static void requestScrollUp() {
		scrollUpPending = true;
	}

	public static void requestScrollDown() {
		scrollDownPending = true;
	}

	public static void resetScroll() {
		selectedIndex = 0;
		scrollOffset = 0;
	}

	public static int getScrollIndex() {
		return scrollOffset + selectedIndex;
	}

	public static final String[] splitByDelimiter(String text, String delimiter) {
		Vector parts = new Vector();
		int startIdx = 0;
		int endIdx = 0;
		int textLen = text.length();

		while (endIdx <= textLen) {
			if (endIdx + delimiter.length() > textLen) {
				parts.addElement(text.substring(startIdx));
				break;
			}

			String substr = text.substring(endIdx, endIdx + delimiter.length());
			if (substr.equals(delimiter)) {
				parts.addElement(text.substring(startIdx, endIdx));
				startIdx = endIdx + delimiter.length();
				endIdx = startIdx;
			} else {
				endIdx++;
			}
		}

		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static final String[] splitByWidth(String text, int areaW) {
		Vector parts = new Vector();
		int startIdx = 0;
		int endIdx = 0;
		int textLen = text.length();

		while (endIdx <= textLen) {
			if (endIdx - startIdx >= areaW && endIdx < textLen) {
				parts.addElement(text.substring(startIdx, endIdx));
				startIdx = endIdx;
			} else {
				endIdx += areaW;
			}

			if (endIdx > textLen) {
				parts.addElement(text.substring(startIdx, textLen));
			}
		}

		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static void drawScrollingText(Graphics g, String text, int x, int y, int areaW, int areaH, int color, int scrollSpeed, int textId) {
		if (textId == -1) {
			itemIndex = 999;
		}
		if (itemIndex == textId) {
			return;
		}
		g.setClip(x, y, areaW, areaH);
		scrollPos--;
		drawTypewriter(g, text, color, x, y + areaH + scrollPos / scrollSpeed, areaW, (text.length() / (areaW / FishGame.fontHeight) + 1) * FishGame.fontHeight);
		if (y + areaH + scrollPos / scrollSpeed + FishGame.fontHeight * visibleLines < y) {
			scrollPos = 0;
			itemIndex++;
		}
	}

	public static void resetTextState() {
		clearPages(false);
		scrollPos = 0;
		itemIndex = 0;
	}

	public static void clearWrapFlag(boolean flag) {
		wrapFlag = false;
	}

	public static boolean getWrapFlag() {
		return wrapFlag;
	}

	public static boolean isScrollDone() {
		return scrollPos == 0;
	}

	public static final void drawImageAt(Graphics g, Image img, int x, int y) {
		g.setClip(x, y, img.getWidth(), img.getHeight());
		g.drawImage(img, x, y, 20);
		setClipRect(g, 0, 0, 240, 320);
	}

	public static final void setClipRect(Graphics g, int x, int y, int width, int height) {
		g.setClip(x, y, width, height);
	}

	public static final void fillBackground(Graphics g, int color) {
		g.setClip(0, 0, 240, 320);
		g.setColor(color);
		g.fillRect(0, 0, 240, 320);
	}

	public static final void drawBorderedRect(Graphics g, int x, int y, int w, int h, int borderColor, int innerColor) {
		g.setClip(x, y, w, h);
		g.setColor(borderColor);
		g.fillRect(x, y, w, h);
		g.setColor(innerColor);
		g.fillRect(x + 1, y + 1, w - 2, h - 2);
	}
}
