package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import xmsn.MsnMIDlet;

public final class TextUtils
{
	
	/**
	 * Set together with midlet by setMidlet and null until that call.
	 */
	public static Display display;
	private static MIDlet midlet;
	
	/**
	 * Small plain system font, used as the default for measuring and drawing text.
	 */
	public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static String zeroString = "0";
	
	/**
	 * convert string to byte array
	 * @param string
	 * @return byte array encoded by UTF-8
	 */
	public static final byte[] toUtf8Bytes(String string)
	{
		// Stays null when the encoding fails or string is null, because the catch swallows every
		// Throwable; callers must handle a null result.
		byte[] value = null;
		try
		{
			value = string.getBytes("UTF-8");
		}
		catch (final Throwable throwable)
		{
		}
		return value;
	}
	
	public static final String[] split(String string, char c)
	{
		// The output array always has maxSplitRows * maxSplitColumns slots and unused slots stay
		// null, so callers must stop at the first null rather than rely on length.
		String []substrings = new String[Settings.maxSplitRows * Settings.maxSplitColumns];
		int substrCount = 0;
		int pos = 0;
		int pivot;
		// Stops once the array is full, so separators past capacity are ignored and the rest of
		// the string is dropped. For "a,,b" split on ',' the slots become "a", "" and "b".
		while ( (substrCount < substrings.length) && ((pivot=string.indexOf(c, pos)) != -1) )
		{
			String s = string.substring(pos, pivot);
			substrings[substrCount++] = s;
			pos = pivot + 1;
		}
		// A trailing piece is added only if it is non-empty and a slot remains, so "a," yields
		// just "a".
		if ((substrCount < substrings.length) && (pos < string.length()))
		{
			substrings[substrCount++] = string.substring(pos);
		}
		return substrings;
	}
	
	public static final Vector splitToVector(String string, char c)
	{	
		// Unlike split, the Vector grows without limit; vectorCapacity only sets its initial size.
		Vector v_string = new Vector(Settings.vectorCapacity);
		int pos = 0;
		int pivot = -1;
		while ( ((pivot=string.indexOf(c, pos)) != -1) )
		{
			String s = string.substring(pos, pivot);
			v_string.addElement(s);
			pos = pivot + 1;
		}
		
		String tail;
		// An empty tail is skipped, so a trailing separator adds no element, while adjacent
		// separators in the middle still yield empty strings.
		if ( (tail=string.substring(pos)).length() > 0 )
		{
			v_string.addElement(tail);
		}
		return v_string;
	}
	
	public static final int readInt(final byte b[], int offset)
	{
		// Big-endian, so the byte at offset is the most significant. Masking with 0xFF stops sign
		// extension, so the bytes 0x00 0x00 0x01 0xFF read as 511.
		return (b[offset    ] & 0xFF) << 24 |
		(b[offset + 1] & 0xFF) << 16 |
		(b[offset + 2] & 0xFF) <<  8 |
		(b[offset + 3] & 0xFF)	 ;		
	}
	
	public static final void writeInt(final int value, final byte b[], final int offset)
	{
		final int k = offset;
		
		// Inverse of readInt: it writes four bytes, most significant first, and each cast keeps
		// only the low 8 bits, so 511 becomes 0x00 0x00 0x01 0xFF.
		b[k    ] = (byte) (value >>> 24);
		b[k + 1] = (byte) (value >>> 16);
		b[k + 2] = (byte) (value >>>  8);
		b[k + 3] = (byte)  value;
	}
	
	// splits three bytes into four 6-bit values
	private static void encodeBase64Group(final byte u[], final int offset, final char x[])
	{
		// Masking to 0..255 keeps negative bytes from sign-extending into the shifted bits.
		final char u1 = (char) (u[offset + 0] & 0xff);
		final char u2 = (char) (u[offset + 1] & 0xff);
		final char u3 = (char) (u[offset + 2] & 0xff);
		
		// Each output value has 6 bits, 0..63; the bytes 0x4D 0x61 0x6E give 19, 22, 5 and 46.
		x[0] = (char) (u1 >>> 2);
		x[1] = (char) (((u1 & 0x3) << 4) | (u2 >>> 4));
		x[2] = (char) (((u2 & 0xf) << 2) | (u3 >>> 6));
		x[3] = (char) (u3 & 0x3f);
	}

	private static byte[] padTo3Bytes(final byte u[])
	{
		// Rounds the length up to a multiple of 3, and the new tail is zero-filled, so 4 bytes
		// become 6.
		final byte v[] = new byte[((u.length + 2)/3)*3];
		System.arraycopy(u, 0, v, 0, u.length);
		return v;
	}

	private static byte[] encodeBase64(final byte u[])
	{
		final byte t[] = padTo3Bytes(u);
		// t.length is already a multiple of 3, so len is exactly the number of 3-byte groups, and
		// each group yields 4 output bytes.
		final int len = (t.length + 2) / 3;
		final char[] x = new char[4];
		final byte[] y = new byte[4*len];
		for (int k=0; k<len; k++)
		{
			encodeBase64Group(t, 3*k, x);
			for (int l=0; l<x.length; l++)
			{
				// The standard Base64 alphabet; each 6-bit value indexes one char.
				final String ssss = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
				y[l + 4*k] = (byte) ssss.charAt(x[l]);
			}
		}
		// pad is the number of zero bytes added (0, 1 or 2), and that many trailing output chars
		// are overwritten with '='. For example, 4 input bytes give 8 chars ending in "==".
		final int pad = t.length - u.length;
		for (int l=y.length-pad; l<y.length; l++)
		{
			y[l] = '=';
		}
		return y;
	}
	
	public static final byte[] toModifiedUtf8(String string)
	{
		byte[] value = null;
		
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try
		{
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			
			// writeUTF puts a 2-byte big-endian length before the encoded bytes, so readUtfString
			// can read the result back. If the encoded form exceeds 65535 bytes, writeUTF throws
			// and the method returns null.
			dos.writeUTF(string);
			value = baos.toByteArray();
		}
		catch (final Exception exception)
		{
		}
		finally
		{
			// Both streams are closed in finally, and any close failure is ignored.
			try
			{
				if (null != dos)
				{
					dos.close();
				}
				if (null != baos)
				{
					baos.close();
				}
			}
			catch (final IOException exception)
			{
			}
		}
		
		return value;
	}
	
	// bytes that start no valid sequence are appended as '\uffff'
	public static final String decodeUtf8(byte abData[], int nIndex, int nLength) throws IOException
	{
		
		final StringBuffer cBuffer = new StringBuffer();
		
		// nLastIndex is exclusive: nLength bytes are decoded, starting at nIndex.
		final int nLastIndex = nIndex + nLength;
		int nCurrentIndex = nIndex;
		
		
		while (nCurrentIndex < (nLastIndex))
		{
			// nOneChar starts at -1, so a lead byte that matches no pattern below, such as
			// 10xxxxxx or 0xF8 and above, is appended as (char) -1.
			int nOneChar = -1;
			int nRoundCount = 0;
			int nNextB = 1;
			
			final byte bCurrent = abData[nCurrentIndex++];
			final int unsignedCurrent = (bCurrent) & 0xFF;
			// A byte with the top bit clear is ASCII and maps to itself with no continuation
			// bytes.
			if (((unsignedCurrent) & 0x80) == 0)
			{
				nOneChar = unsignedCurrent;
				nRoundCount = 0;
			}
			else if (((unsignedCurrent) & 0xF8) == 0xF0)
			{
				// Lead byte 11110xxx: keep 3 payload bits and expect 3 continuation bytes.
				nNextB = (bCurrent) & 0x07; // 00000111
				nRoundCount = 3;
			}
			else if (((unsignedCurrent) & 0xF0) == 0xE0)
			{
				// Lead byte 1110xxxx: keep 4 payload bits and expect 2 continuation bytes.
				nNextB = (bCurrent) & 0x0F; // 00001111
				nRoundCount = 2;
			}
			else if (((unsignedCurrent) & 0xE0) == 0xC0)
			{
				// Lead byte 110xxxxx: keep 5 payload bits and expect 1 continuation byte.
				nNextB = (bCurrent) & 0x1F; // 00011111
				nRoundCount = 1;
			}
			
			for (int j = 0; j < nRoundCount; j++)
			{
				// Each continuation byte adds 6 bits. For 0xC3 0xA9: (0x03 << 6) + 0x29 = 0xE9.
				nNextB <<= 6;
				
				// A sequence cut off by the end of the range, or a following byte not of the form
				// 10xxxxxx, aborts the whole decode with IOException rather than being replaced.
				if (nCurrentIndex >= nLastIndex)
				{
					throw new IOException("Invalid UTF-8 format");
				}
				final byte bCurrent_2 = abData[nCurrentIndex++];
				final int unsignedCurrent_2 = (bCurrent_2) & 0xFF;
				if (((unsignedCurrent_2) & 0xC0) != 0x80)
				{
					throw new IOException("Invalid UTF-8 format");
				}
				nNextB += (unsignedCurrent_2) & 0x3F;
			}
			if ((nRoundCount > 0))
			{
				nOneChar = nNextB;
			}
			
			cBuffer.append((char) nOneChar);
		}
		return cBuffer.toString();
	}

	public static String ellipsize(final String string, final Font font, String postfix, final int width)
	{
		final int ellipsiXWidth = font.stringWidth("...");
		if (postfix == null)
		{
			postfix = "";
		}
		String convertStr = string;
		if (convertStr == null)
		{
			convertStr = "";
		}
		// The text gets the width left after the postfix, the "..." and the scrollbar image width
		// are reserved; scrollbarImage must be loaded before this call.
		final int allowedWidth = width - font.stringWidth(postfix) - ellipsiXWidth - scrollbarImage.getWidth();
		int convStrLength = convertStr.length();
		int drawWidth = 0;
		int totalWidth = 0;
		int i = 0;
		// '\uffff' marks a two-char token drawn 20 pixels wide
		final char[] encodingString = AccountController.encodeTokens(convertStr).toCharArray();
		// First pass measures the full encoded width; i++ skips the second char of a token pair.
		for (i = 0; i < encodingString.length; i++)
		{
			if (encodingString[i] == ((char) (0xffff)))
			{
				totalWidth += 20;
				i++;
			}
			else
			{
				final char tempStr = encodingString[i];
				totalWidth += font.stringWidth(String.valueOf(tempStr));
			}
		}
		// If everything fits, the text is returned with the postfix and no ellipsis.
		if (totalWidth < allowedWidth)
		{
			return new StringBuffer().append(convertStr).append(postfix).toString();
		}
		// The cut-off scan runs over the shorter of the original and encoded lengths.
		if (convStrLength > encodingString.length)
		{
			convStrLength = encodingString.length;
		}
		for (i = 0; i < convStrLength; i++)
		{
			int chrWidth = 0;
			
			// In this pass a space is measured as the width of '_'.
			if (encodingString[i] == ' ')
			{
				chrWidth = font.charWidth('_');
			}
			else if (encodingString[i] == ((char) (0xffff)))
			{
				chrWidth = 20;
				i++;
			}
			else
			{
				chrWidth = font.charWidth(encodingString[i]);
			}
			
			// Stops at the first char that would reach allowedWidth; i then becomes the cut-off
			// index passed to truncateText.
			if (drawWidth + chrWidth >= allowedWidth)
			{
				break;
			}
			drawWidth += chrWidth;
		}
		final String convStr = truncateText(convertStr, i);
		return new StringBuffer().append((convStr)).append("...").append((postfix)).toString();
	}
	
	public static String[] wrapLines(final String []lines, final Font font, final int width)
	{
		// Each input line is wrapped on its own and the results are flattened; a line for which
		// wrapText returns null adds nothing.
		final Vector wrappedLines = new Vector(lines.length);
		
		for (int i=0; i<lines.length; i++)
		{
			final String []wrappedLinesFromText = wrapText(lines[i], font, width);
			
			if (null != wrappedLinesFromText)
			{
				for (int j=0; j<wrappedLinesFromText.length; j++)
				{
					wrappedLines.addElement(wrappedLinesFromText[j]);
				}
			}
		}
		
		final String []result = new String[wrappedLines.size()];
		wrappedLines.copyInto(result);
		
		return result;
	}
	
	public static String[] splitLines(String input)
	{
		int pos = 0;
		int pivot = 0;
		final Vector lines = new Vector();
		int count = 0;
		String [] returnValue = null;
		
		// support both "\r\n" and "\n\r"
		while ((pivot = input.indexOf("\r\n", pos)) > -1 || (pivot = input.indexOf("\n\r", pos)) > -1)
		{
			// Paired separators are all handled first, so "a\r\nb\nc" yields "a", "b" and "c".
			lines.addElement(input.substring(pos, pivot));
			pos = pivot + 2;
			count++;
		}
		
		while ((pivot = input.indexOf('\n', pos)) > -1 || (pivot = input.indexOf('\r', pos)) > -1)
		{
			lines.addElement(input.substring(pos, pivot));
			pos = pivot + 1;
			count++;
		}
		
		// With no separator the input comes back as a one-element array; otherwise the text after
		// the last separator is added, even if it is empty.
		if (count > 0)
		{
			lines.addElement(input.substring(pos));
			
			returnValue = new String[lines.size()];
			lines.copyInto(returnValue);
		}
		else
		{
			returnValue = new String[] { input };
		}
		
		if (null != lines)
		{
			lines.removeAllElements();
		}

		return returnValue;
	}
	
	/**
	 * Wraps text into lines no wider than width. For language 1 the space left
	 * on a full line is filled with characters of the next word.
	 */
	public static String[] wrapText(final String text, final Font font, int width)
	{
		final Vector wrappedLines = new Vector();
		String currentString = null;
		// splitFirstWord returns {word, rest}, or null for empty text, which ends the loop.
		String nextWord[] = splitFirstWord(text);
		final StringBuffer individualLine = new StringBuffer();
		String temp = null;
		int k = 0;
		
		
		while (nextWord != null)
		{
			if (individualLine.length() > 0)
			{
				individualLine.append(' ');
			}
			
			individualLine.append(nextWord[0]);
			// temp is the current line plus the candidate word.
			temp = individualLine.toString();
			
			//break
			if (font.stringWidth(temp) > width)
			{
				// If the line already holds text, it is emitted and the word is retried on a fresh
				// line; individualLine is cleared but nextWord is kept.
				if (currentString != null && currentString.length() > 0)
				{
					try
					{
						// Language 1 only: the gap at the line end is filled with wide characters
						// from the word instead of moving the whole word down.
						if (Resources.getLanguage() == 1)
						{
							if (font.stringWidth(currentString) < width)
							{
								char testCharacter = '\0';
								int extraSpace = width - font.stringWidth(currentString);
								// Counts how many more wide glyphs fit in the free width, e.g. 30
								// free pixels and a 12-pixel glyph give 2.
								int numberOfChineseChars = extraSpace / font.stringWidth("\u570b");
								StringBuffer tempTempLine = new StringBuffer(temp);
								StringBuffer tempCurrentString = new StringBuffer(currentString);
								String remainingWord = nextWord[0];
								// points indexes the space in temp that joins currentString and
								// the word.
								int points = tempCurrentString.length();
								
								for (k = 0; k < numberOfChineseChars; k++)
								{
									if (tempTempLine.length() > points + k)
									{
										testCharacter = tempTempLine.charAt(points + k);
									}
									else
									{
										testCharacter = tempTempLine.charAt(tempTempLine.length() - 1);
									}
									
									//if not space
									if (testCharacter != 32)
									{
										//if is english
										if (testCharacter < 255)
										{
											// A char below 255 advances k one extra step and
											// raises the limit by one, so narrow chars do not use
											// up the wide-glyph count.
											k++;
											numberOfChineseChars++;
										}
										else
										{
											// The cut goes one char past the tested position; if
											// that is still too wide, it backs off by two and
											// those chars stay in the remaining word.
											int pos1InLine = tempCurrentString.length() + k + 1;
											if (temp.length() > pos1InLine)
											{
												if (font.stringWidth(temp.substring(0, pos1InLine)) < width)
												{
													currentString = temp.substring(0, pos1InLine);
													remainingWord = nextWord[0].substring(k);
												}
												else
												{
													currentString = temp.substring(0, pos1InLine - 2);
													remainingWord = nextWord[0].substring(k - 2);
												}
											}
											else
											{
												currentString = temp.substring(0, temp.length() - 1);
												if (nextWord[0].length() > k)
												{
													remainingWord = nextWord[0].substring(k);
												}
												else
												{
													remainingWord = nextWord[0].substring(nextWord[0].length() - 1);
												}
											}
										}

									}
									// A quote, comma or space at the tested position also sets the
									// cut just after it.
									if (testCharacter == '\"')
									{
										{
											int pos1InLine = tempCurrentString.length() + k + 1;
											if (temp.length() > pos1InLine)
											{
												currentString = temp.substring(0, pos1InLine);
											}
											else
											{
												currentString = temp.substring(0, temp.length() - 1);
											}
										}
										if (nextWord[0].length() > k)
										{
											remainingWord = nextWord[0].substring(k);
										}
										else
										{
											remainingWord = nextWord[0].substring(nextWord[0].length() - 1);
										}
									}
									if (testCharacter == ',')
									{
										{
											int pos1InLine = tempCurrentString.length() + k + 1;
											if (temp.length() > pos1InLine)
											{
												currentString = temp.substring(0, pos1InLine);
											}
											else
											{
												currentString = temp.substring(0, temp.length() - 1);
											}
										}
										if (nextWord[0].length() > k)
										{
											remainingWord = nextWord[0].substring(k);
										}
										else
										{
											remainingWord = nextWord[0].substring(nextWord[0].length() - 1);
										}
									}
									if (testCharacter == ' ')
									{
										{
											int pos1InLine = tempCurrentString.length() + k + 1;
											if (temp.length() > pos1InLine)
											{
												currentString = temp.substring(0, pos1InLine);
											}
											else
											{
												currentString = temp.substring(0, temp.length() - 1);
											}
										}
										if (nextWord[0].length() > k)
										{
											remainingWord = nextWord[0].substring(k);
										}
										else
										{
											remainingWord = nextWord[0].substring(nextWord[0].length() - 1);
										}
									}
								}
								// The part of the word not placed on this line is retried on the
								// next line.
								nextWord[0] = remainingWord;
							}
						}
					}
					catch (final Exception ex)
					{
						// Any exception abandons the fill step, and the line is emitted as it
						// stood.
						ex.getMessage();
					}
					wrappedLines.addElement(currentString.trim());
					currentString = null;
					individualLine.delete(0, individualLine.length());
				}
				else
				{
					// binary search for the longest prefix of the word that fits
					final int length = nextWord[0].length();
					int indexAfter = 0;
					int indexBefore = 0;
					int currentIndex = length;
					
					// Binary search invariant: a prefix of length indexAfter fits and one of
					// length currentIndex does not. For a 10-char word where 6 chars fit: 5 fits,
					// 7 does not, 6 fits, so the search ends with indexAfter 6 and currentIndex 7.
					while (currentIndex > indexAfter + 1)
					{
						if (font.stringWidth(nextWord[0].substring(0, (indexAfter + currentIndex) >> 1)) <= width)
						{
							indexAfter = (indexAfter + currentIndex) >> 1;
						}
						else // part is too large
						{
							currentIndex = (indexAfter + currentIndex) >> 1;
						}
					}
					// When the bounds are adjacent this equals indexAfter: (6 + 7) >> 1 = 6.
					indexBefore = (indexAfter + currentIndex) >> 1;
					
					wrappedLines.addElement(nextWord[0].substring(0, indexBefore));
					individualLine.delete(0, individualLine.length());
					// The rest of the word becomes the next candidate and starts a new line.
					nextWord[0] = nextWord[0].substring(indexBefore);
				}
			}
			else
			{
				//save string
				currentString = temp;
				//next line
				nextWord = splitFirstWord(nextWord[1]);
			}
		} // while

		// Whatever is left in temp at the end becomes the last line, untrimmed.
		if ((temp != null) && (temp.length() > 0))
		{
			wrappedLines.addElement(temp);
		}
		
		String[] result = null;
		
		// Returns null, not an empty array, when no line was produced.
		if (wrappedLines.size() > 0)
		{
			result = new String[wrappedLines.size()];
			wrappedLines.copyInto(result);
		}
		
		if (null != wrappedLines)
		{
			wrappedLines.removeAllElements();
		}
		return result;
	}
	
	// like wrapText, but '\uffff' tokens count as 20 pixels
	public static String[] wrapTextMeasured(final String text, final Font font, int width)
	{
		final Vector wrappedLines = new Vector();
		String currentString = null;
		String nextWord[] = splitFirstWord(text);
		final StringBuffer individualLine = new StringBuffer();
		String temp = null;
		
		while (nextWord != null)
		{
			if (individualLine.length() > 0)
			{
				individualLine.append(' ');
			}
			
			individualLine.append(nextWord[0]);
			temp = individualLine.toString();
			
			int iTempWidth = 0;
			
			if (temp.indexOf(65535) >= 0)
			{
				int pos = 0;
				int pivot = 0;
				while ((pivot = temp.indexOf(65535, pos)) >= 0)
				{
					iTempWidth += font.substringWidth(temp, pos, pivot - pos) + 20;
					pos = pivot + 1;
				}
				if (pos <= temp.length() - 1)
				{
					iTempWidth += font.substringWidth(temp, pos, temp.length() - pos);
				}
			}
			else
			{
				iTempWidth = font.stringWidth(temp);
			}
			
			if (iTempWidth > width)
			{
				//indicates this didn't work and that we should end the wrapping and start a new line
				if (currentString != null && currentString.length() > 0)
				{
					// The current line is emitted and the word is retried on a fresh line.
					wrappedLines.addElement(currentString.trim());
					currentString = null;
					individualLine.delete(0, individualLine.length());
				}
				else // part is too large so we need to split the word in the middle
				{
					int indexBefore = 0;
					int charLength = 0;
					int lineWidth = 0;
					
					// Adds char widths, 20 for a marker, until the total exceeds width;
					// indexBefore ends as the number of chars that fit.
					while (true)
					{
						if (nextWord[0].charAt(indexBefore) == ((char) (0xffff)))
						{
							charLength = 20;
						}
						else
						{
							charLength = font.charWidth(nextWord[0].charAt(indexBefore));
						}
						lineWidth += charLength;
						
						if (lineWidth <= width)
						{
							indexBefore++;
							continue;
						}
						break;
					}
					
					// The prefix that fits becomes its own line, and the rest of the word carries
					// over.
					wrappedLines.addElement(nextWord[0].substring(0, indexBefore));
					individualLine.delete(0, individualLine.length());
					nextWord[0] = nextWord[0].substring(indexBefore);
				}
			}
			else // the word fits on the line!
			{
				//save string
				currentString = temp;
				//next line
				nextWord = splitFirstWord(nextWord[1]);
			}
		} // while

		if ((temp != null) && (temp.length() > 0))
		{
			wrappedLines.addElement(temp);
		}
		
		String[] result = null;
		
		if (wrappedLines.size() > 0)
		{
			result = new String[wrappedLines.size()];
			wrappedLines.copyInto(result);
		}

		return result;
	}
	
	private static String[] splitFirstWord(String text)
	{
		if ((text == "") || (text == null))
		{
			return null;
		}
		
		// Leading spaces move i forward while the next space sits right at i. The returned word
		// still starts at index 0, so "  ab cd" gives "  ab" and "cd".
		int pivot = text.indexOf(' ', 0);
		int i = 0;
		
		// skip leading spaces
		while (pivot == i)
		{
			i = i + 1;
			
			pivot = text.indexOf(' ', i);
		}
		
		final String part[] = new String[2];
		
		if (pivot > -1)
		{
			part[0] = text.substring(0, pivot);
			part[1] = text.substring(pivot + 1);
		}
		else
		{
			// No more spaces, so the rest is the last word. The literal "" here is the same
			// interned object the check at the top compares against, so the next call returns
			// null.
			part[0] = text.substring(0);
			part[1] = "";
		}
		
		return part;
	}
	
	
	
	
	public static final String readUtfString(final byte[] data)
	{
		InputStream is = null;
		DataInputStream dis = null;
		// Returns "0" when data cannot be read as a length-prefixed modified UTF-8 string, for
		// example null or truncated input.
		String ret = "0";
		try
		{
			is = new ByteArrayInputStream(data);
			dis = new DataInputStream(is);
			ret = dis.readUTF();
		}
		catch (final Exception e)
		{
		}
		finally
		{
			try
			{
				if (null != dis)
				{
					dis.close();
				}
				if (null != is)
				{
					is.close();
				}
			}
			catch (final IOException ie)
			{
			}
		}
		return ret;
	}
	
	/**
	 * return char according to charcode
	 * 
	 * @param charCode
	 */
	public static char toChar(int charCode)
	{
		// Keeps only the low 16 bits; 0x20041 gives 'A'.
		return (char)(charCode&0xffff);
	}
	
	/**
	 * Combines c and mode into one int: c in the lowest 2 bytes, mode shifted left by 16.
	 */
	public static int combine(char c, byte mode)
	{
		// mode is sign-extended before the shift, so a negative mode sets all top bits; c = 0x41
		// and mode = 2 give 0x20041.
		return (c | (mode<<16));
	}
	
	/**
	 * Looks up the string for the lowest 2 bytes of a code;
	 * codes from 0x400 use the extended table.
	 * 
	 * @param combinedCode
	 */
	public static String lookupLabel(int combinedCode)
	{
		// Only the low 16 bits choose the string, so a mode set by combine is ignored; 0x20405
		// reads extendedStrings[5].
		char c = toChar(combinedCode);
		if (c >= 0x400)
		{
			return Resources.extendedStrings[c-0x400];
		}
		return Resources.texts[c];
	}
	
	
	/**
	 * extract 3rd byte from an integer 
	 * 
	 * by & with 0xff0000, 
	 * 
	 * @param i
	 */
	public static byte extractByte(int i)
	{	
		// Recovers the mode from combine: 0x20041 gives 2, while values 0x80..0xFF come back
		// negative as bytes.
		return (byte)((i & 0xff0000)>>16);
	}
	
	
	public static final String decodeBytes(byte sms_b[], int sms_len, int encoding)
	{
		String rs = null;
		switch (encoding)
		{			
			// Encoding 950 decodes with the platform default charset and every other value uses
			// UTF-8; the result stays null if UTF-8 is unsupported.
			case 950:
				rs = new String(sms_b, 0, sms_len);
				break;
			default:
				try
				{
					rs = new String(sms_b, 0, sms_len, "UTF-8");
				}
				catch (final UnsupportedEncodingException e)
				{
					final String msg = e.getMessage();
				}
				break;
		}
		return rs;
	}
	
	public static void setMidlet(MIDlet ml)
	{
		midlet = ml;
		// Stores the MIDlet and its Display for later use by getMidlet, getDisplay and getVersion.
		display = Display.getDisplay(ml);
	}
	
	public static MIDlet getMidlet()
	{
		return midlet;
	}
	
	public static String[] pendingStrings = new String[12];
	public static int resumingSession = 0;
	public static int statusChangeCount = 0;
	public static int pendingIndex;
	
	public static boolean statsLoaded = false;
	public static Image splashImage;
	public static Image buttonImage;
	public static Image arrowsImage;
	
	public static Image balloonImage;
	public static Image frameImage;
	public static Image connectingImage;
	public static Image emoticonsImage;
	public static Image iconsImage;
	public static Image logoImage;
	public static Image progressBarImage;
	public static Image progressImage;
	
	public static Image scrollbarImage;
	public static Image softKeysImage;
	public static Image trayImage;
	public static Image dividerImage;
	public static Image tabImage;
	public static Image separatorImage;
	
	static
	{
		final String []strings = {"Accept", "*/*", "User-Agent", "Tcl http client package 2.4.5",
			"Authorization", "Cache-Control", "no-cache", "cachecontrol",
			"no-store", "http://gateway.messenger.hotmail.com/gateway/gateway.dll?",
			"http://", "SessionID="};
	}
	public static long outMsgBytes;
	public static int splashWidth;
	public static int splashHeight;
	public static int exitedWithoutSignOut;
	public static String savedRememberPassword;
	public static int connectionCount;
	public static byte state;
	public static boolean active;
	
	public static String buildErrorMessage(int errorCode)
	{
		
		// Builds " v." + version + the PID property + "(Error Code:n)"; a missing property is
		// appended as "null" by StringBuffer.
		return new StringBuffer().append(" v.").append(TextUtils.getVersion())
									.append(TextUtils.getMidlet().getAppProperty("PID"))
									.append("(Error Code:").append(errorCode).append(")").toString();
	}
	
	public static String extractVersion(String productVer)
	{
		String result = "";
		// Takes the text from four chars after "VER" up to ".ja" and turns each '_' into '.'. For
		// example, "XVER_1_2.jar" gives "1.2". It returns "" when ".ja" is absent.
		int idx_s =  productVer.indexOf("VER") + 4 ;
		int idx_e =  productVer.indexOf(".ja");
		
		if(idx_e < 0)
			return result;
		
		result = productVer.substring(idx_s, idx_e).replace('_','.');
		return result;
		
	}
	
	public static String getVersion()
	{
		// Prefers a custom application property and falls back to MIDlet-Version when that
		// property is missing or empty.
		String version = getMidlet().getAppProperty("msn-version");
		
		if(null == version || 0 == version.length())
		{
			version = getMidlet().getAppProperty("MIDlet-Version");
		}
		return version;
	}
	
	public static Display getDisplay()
	{
		return display;
	}
	
	public static void drawRegion(Graphics graphics, Image image, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor)
	{
		// Forwards to Graphics.drawRegion with the same arguments.
		graphics.drawRegion(image, xSrc, ySrc, width, height, transform, xDest, yDest, anchor);
	}

	public static void vibrate()
	{
		// Vibration mode 0 disables vibration; any other mode vibrates the display for 1000 ms,
		// and failures are ignored.
		if (Settings.vibrationMode == 0) 
		{ 			
			return; 
		}
		try
		{
			final MIDlet midlet = MsnMIDlet.instance;
			final Display display = Display.getDisplay(midlet);

			display.vibrate(1000);
		}
		catch (final Exception e)
		{
		}
	}
	
	// copies str up to index characters, keeping emoticon tokens whole
	public static String truncateText(final String str, final int index)
	{
		if (null == str)
		{
			return null;
		}
		
		boolean stopFlg = false;
		int keyCode = 0;
		StringBuffer messageBuffer = new StringBuffer();
		StringBuffer tempMsgBuffer = null;
		
		// The loop ends at the end of the string or once stopFlg is set.
		for (int i = 0; i < str.length() && !stopFlg; i++)
		{
			boolean isToken = false;
			char recChar = str.charAt(i);
			switch (recChar)
			{
			case '+':
			case '8':
			case '(':
			case '*':
			case '!':
			case ':':
			case ';':
			case '|':
			case '<':
			case '^':
				
			{
				// These chars can begin a token; the codes from keyCharToCode up to mapKeyChar are
				// tried in order.
				keyCode = AccountController.keyCharToCode(recChar);
				for (; keyCode <= AccountController.mapKeyChar(recChar); keyCode++ )
				{
					// The end is clamped to the string length, so a candidate near the end is
					// compared against a shorter substring.
					int endIndex = i + AccountController.tokens[keyCode].length();
					if (endIndex > str.length())
					{
						endIndex = str.length();
					}
					// Matching ignores case by lower-casing, except that "(s)" keeps an upper-case
					// 'S' when the input has one there.
					tempMsgBuffer = new StringBuffer(str.substring(i, endIndex).toLowerCase());
					
					if (tempMsgBuffer.toString().compareTo("(s)") == 0 && (str.charAt(i + 1) == 'S'))
					{
						tempMsgBuffer.setCharAt(1, 'S');
					}
					if (AccountController.tokens[keyCode].compareTo(tempMsgBuffer.toString()) == 0)
					{
						// A whole token is kept only if the buffer plus the token stays under
						// index; otherwise copying stops before it, so a token is never split.
						if (messageBuffer.length() + tempMsgBuffer.length() < index)
						{
							messageBuffer.append(tempMsgBuffer.toString());
							i += tempMsgBuffer.length() - 1;
						}
						else
						{
							stopFlg = true;
						}
						isToken = true;
						break;
					}
				}
			}
				// A matched token ends this char's handling; with no match, control falls through
				// to default and the char is copied alone.
				if (isToken)
				{
					break;
				}
			default:
				messageBuffer.append(str.charAt(i));
				if (str.charAt(i) == ((char) (0xffff)))
				{
					i++ ;
					messageBuffer.append(str.charAt(i));
				}
				// Stops once i + 1 reaches index; "hello" with index 3 gives "hel".
				if (i + 1 >= index)
				{
					stopFlg = true;
				}
				break;
			}
		}// for
		// Returns null, not "", when nothing was copied.
		if ((null == messageBuffer) || (0 == messageBuffer.length()))
		{
			return null;
		}
		
		return messageBuffer.toString();
	}
	
	// splits after turning literal "\r" and "\n" sequences into line breaks
	public static final String[] split(String string, String s)
	{
		final String text = string;
		final String start = s;
		if (null == text)
		{
			return null;
		}
		// Empty text, or a null or empty separator, returns the text as the only element.
		if (text.equals("") || (start == null) || (start.length() == 0))
		{
			return new String[]
			                  {
				text
			                  };
		}
		
		final StringBuffer tempTxt = new StringBuffer(text);
		
		int replacePos = 0;
		
		// Each two-char backslash-r or backslash-n sequence is replaced by a real CR or LF before
		// splitting, so text holding a literal backslash-n splits on "\n".
		while ( tempTxt.toString().indexOf("\\r") != -1)
		{
			replacePos = tempTxt.toString().indexOf("\\r");
			tempTxt.delete(replacePos, replacePos + 2);
			tempTxt.insert(replacePos, '\r');
		}
		
		while ( tempTxt.toString().indexOf("\\n") != -1)
		{
			replacePos = tempTxt.toString().indexOf("\\n");
			tempTxt.delete(replacePos, replacePos + 2);
			tempTxt.insert(replacePos, '\n');
		}
		
		final String target = tempTxt.toString();
		final Vector results = new Vector();
		
		int cutPos = 0;
		int startPos = 0;
		String tempStr = "";
		
		// Each match adds the text before it, and the search resumes past the separator. So "a,,b"
		// on "," gives "a", "" and "b", and a trailing separator adds a final "".
		for (startPos = 0; (startPos = target.indexOf(start, startPos)) != -1; startPos += start.length())
		{
			tempStr = target.substring(cutPos, startPos);
			results.addElement(tempStr);
			cutPos = startPos + start.length();
		}
		
		tempStr = target.substring(cutPos);
		results.addElement(tempStr);
		final String[] strArray = new String[results.size()];
		final Enumeration e = results.elements();
		int i = 0;
		while (e.hasMoreElements())
		{
			strArray[i++ ] = (String) e.nextElement();
		}
		
		if (null != results)
		{
			results.removeAllElements();
		}
		return strArray;
	}
	
	// true for '-', '.', digits, '_', lower-case letters and '@'
	public static boolean isAllowedChar(char chr)
	{
		final char chrVal = chr;
		// Char codes 45..57 without 47, 95..122 without 96, and 64.
		if ( ((chrVal > 44) && (chrVal < 58) && (chrVal != 47)) || ((chrVal > 94) && (chrVal < 123) && (chrVal != 96)) || (chrVal == 64))
		{
			return true;
		}
		return false;
	}
	
	// encodingType 1 reads UTF-8 and strips a byte order mark; others use the default charset
	public static String readResource(String path, int encodingType)
	{
		String result = null;
		// A missing resource leaves result null, so the method returns "".
		final InputStream is = Runtime.getRuntime().getClass().getResourceAsStream(path);
		
		if (null != is)
		{
			ByteArrayOutputStream baos = null;
			try
			{
				byte[] tmp_byte = null;
				switch (encodingType)
				{
				default:
					// available() sizes the buffer and a single read fills it; the bytes are then
					// decoded with the platform default charset.
					tmp_byte = new byte[is.available()];
					is.read(tmp_byte);
					result = new String(tmp_byte);
					break;
				case 1:
					baos = new ByteArrayOutputStream();
					int ch = 0;
					// Reads byte by byte until end of stream, so the whole resource is read.
					while ((ch = is.read()) != -1)
					{
						baos.write(ch);
					}
					tmp_byte = baos.toByteArray();
					if ((tmp_byte.length >= 3) && (tmp_byte[0] == -17) && (tmp_byte[1] == -69) && (tmp_byte[2] == -65))
					{
						byte[] tmp_byte_r = new byte[tmp_byte.length - 3];
						System.arraycopy(tmp_byte, 3, tmp_byte_r, 0, tmp_byte_r.length);
						result = new String(tmp_byte_r, "UTF-8");
					}
					else
					{
						result = new String(tmp_byte, "UTF-8");
					}
					break;
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				result = null;
			}
			finally
			{
				try
				{
					if (null != is)
					{
						is.close();
					}
					if (null != baos)
					{
						baos.close();
					}
				}
				catch (IOException exception)
				{
					exception.printStackTrace();
				}
				// Requests garbage collection once the buffers are closed.
				System.gc();
			}
		}
		if (null != result)
		{
			return result;
		}
		return "";
	}
	
	public static int getScrollbarWidth()
	{
		// Returns 0 while no scrollbar image is loaded.
		if (null == scrollbarImage)
		{
			return 0;
		}
		return scrollbarImage.getWidth();
	}
	
	public static int inMsgCount = 0;
	public static int tickCount;
	public static String[] logLines = new String[15];
	public static int outMsgCount = 0;
	public static long inMsgBytes;
	public static boolean isEnabled = true;
	public static Sprite iconsSprite;
	public static byte currentState = -1;
	public static int lineCount;
	/**
	 * Rolling log text built by appendLog; null until the first entry.
	 */
	public static String logBuffer = null;
	public static int lineOffset;
	
	/**
	 * append timedout String to log
	 */
	
	public static void appendTimedLog(byte []buffer)
	{
		Long idTimeStamp = null;
		String temp = "";
		
		if (null != buffer)
		{
			// The buffer is logged as Base64 text; a null buffer logs an empty entry.
			byte[] result = encodeBase64(buffer);
			try
			{
				temp = new String(result, "UTF-8");
			}
			catch (final UnsupportedEncodingException e)
			{
				final String error = new StringBuffer().append("Exception inside appendTimeOutLog :").append(e.toString()).toString();
			}
		}
		// The time stamp is in whole seconds since the epoch.
		idTimeStamp = new Long(System.currentTimeMillis() / 1000);
		appendLog(idTimeStamp.toString(), temp);
	}

	/**
	 * Appends "str2 str1" to the log buffer. Entries are separated by two
	 * spaces; once five entries are present, everything after the fifth is
	 * replaced by the new entry.
	 * 
	 * @param str1 the time stamp
	 * @param str2 the logged text
	 */
	private static void appendLog(String str1, String str2)
	{
		final int maxItem = 5;
		int countItem = 0;
		int tempStart = 0;
		int firstIdx = 0; // index of the next separator
		int secondIdx = 0; // index of the separator after it

		if (null == logBuffer)
		{
			logBuffer = new String();
		}
		
		// Counts entries by walking the "  " separators. With fewer than five entries, the new one
		// is appended at the end. At the fifth separator the buffer is cut after it, so the first
		// five entries stay and the sixth slot is replaced; with entries A..F, a new G replaces F.
		while (countItem < maxItem)
		{
			firstIdx = logBuffer.indexOf("  ", tempStart);
			
			if (-1 == firstIdx)
			{
				StringBuffer sb = new StringBuffer(logBuffer);
				sb.append(new StringBuffer().append((str2)).append(" ").append((str1)).append("  ").toString());
				logBuffer = sb.toString();
				break;
			}
			
			secondIdx = logBuffer.indexOf("  ", firstIdx + 2);
			if (countItem < maxItem - 1)
			{
				countItem++ ;
				tempStart = firstIdx + 2;
			}
			else
			{
				String tempString = logBuffer.substring(0, firstIdx + 2);
				
				StringBuffer sb = new StringBuffer(tempString);
				sb.append(new StringBuffer().append((str2)).append(" ").append((str1)).append("  ").toString());
				logBuffer = sb.toString();
				break;
			}
			
		}
		// The whole buffer is printed to standard output on every call.
		System.out.println(logBuffer);
	}
	
}
