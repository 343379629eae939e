/*
 * Draws a titled border whose title text sits on a filled box of its own colour. The base border
 * is painted with an empty title, then the box and the text are painted over it where the title
 * position and justification place them. Without a title or without a box colour it paints as a
 * plain titled border.
 */
package com.renberen.vscreen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * A titled border whose title is drawn on a box of the given background colour.
 */
public class AdvancedTitledBorder extends TitledBorder
{
	static final long serialVersionUID = 1L;

	protected Color TitleBckgColor;

	public AdvancedTitledBorder(Border border, String title, Font titleFont, int titleJustification,
			int titlePosition, Color titleColor, Color titleBckgColor)
	{
		super(border, title, titleJustification, titlePosition, titleFont, titleColor);
		TitleBckgColor = titleBckgColor;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		String Title = getTitle();
		if(Title == null || Title.length() == 0 || TitleBckgColor == null)
		{
			super.paintBorder(c, g, x, y, width, height);
			return;
		}
		// The border is drawn without its title, then the title on its box
		setTitle("");
		super.paintBorder(c, g, x, y, width, height);
		// The title is put back at once so getTitle and the next paint still see it.
		setTitle(Title);

		Font TitleFont = (getTitleFont() != null) ? getTitleFont() : c.getFont();
		FontMetrics Metrics = c.getFontMetrics(TitleFont);
		// Two pixels of padding on each side of the text, which is why it is drawn at BoxX + 2.
		int BoxWidth  = Metrics.stringWidth(Title) + 4;
		int BoxHeight = Metrics.getHeight();
		int BoxX = x + 4;
		// Centred example: a width of 200 and a box of 60 give BoxX = x + 70.
		if(getTitleJustification() == CENTER) BoxX = x + (width - BoxWidth) / 2;
		else if(getTitleJustification() == RIGHT || getTitleJustification() == TRAILING) BoxX = x + width - BoxWidth - 4;
		int BoxY = y;
		if(getTitlePosition() == BOTTOM || getTitlePosition() == BELOW_BOTTOM || getTitlePosition() == ABOVE_BOTTOM)
			BoxY = y + height - BoxHeight;

		g.setColor(TitleBckgColor);
		g.fillRect(BoxX, BoxY, BoxWidth, BoxHeight);
		g.setColor(getTitleColor() != null ? getTitleColor() : c.getForeground());
		g.setFont(TitleFont);
		g.drawString(Title, BoxX + 2, BoxY + Metrics.getAscent());
	}
}
