/*
 * Caps the field's text at MaxLength characters by giving it a document that cuts each inserted
 * string down to the room left.
 */
package com.renberen.gmodules;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field that takes no more than the given number of characters.
 */
public class TextLimitField extends JTextField
{
	static final long serialVersionUID = 1L;

	public TextLimitField(final int MaxLength)
	{
		setDocument(new PlainDocument()
		{
			static final long serialVersionUID = 1L;

			public void insertString(int Offset, String Str, AttributeSet Attr) throws BadLocationException
			{
				// With MaxLength 5 and 3 characters already held, a pasted "abcd" keeps only "ab";
				// when the field is full the string becomes empty and nothing is added.
				if(Str != null && getLength() + Str.length() > MaxLength)
					Str = Str.substring(0, Math.max(0, MaxLength - getLength()));
				super.insertString(Offset, Str, Attr);
			}
		});
	}
}
