/*
 * Pages through wrapped text a page at a time: layout must run first to set the total line count
 * and lines per page, then scrolling moves scrollOffset by whole pages and isAtEnd reports the
 * last page.
 */
package game;

import javax.microedition.lcdui.Font;

public final class TextPager
{
	public String	text			= "";

	public int		linesPerPage;

	public int		totalLines;

	public int		scrollOffset;

	public byte		portrait;

	public byte		portraitSide;

	public TextPager( String content, byte portrait, byte portraitSide )
	{
		this.text = content;
		this.portrait = portrait;
		this.portraitSide = portraitSide;
		this.scrollOffset = 0;
	}

	public final void layout( Font font, int width, int height )
	{
		totalLines = GameUtils.countLines( font, text, width );
		linesPerPage = height / font.getHeight();
	}

	public final boolean isAtEnd()
	{
		// With 10 lines and 4 per page, offsets 0 and 4 are not at the end and 8 is.
		if( scrollOffset + linesPerPage >= totalLines )
			return true;
		else
			return false;
	}

	public final void scrollDown()
	{
		scrollOffset += linesPerPage;
	}

	public final void scrollUp()
	{
		scrollOffset -= linesPerPage;
		if( scrollOffset < 0 )
			scrollOffset = 0;
	}
}
