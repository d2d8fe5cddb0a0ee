package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.ItemStateListener;

public final class AccountController implements CommandListener, ItemStateListener
{
	private int currentChatID;
	public static final byte[] codes;
	private int chatCount;
	private int scrollOffset;
	private boolean initialized;
	public boolean hasMessages;
	private int accountIndex;
	private int[] attributesLen;
	public int currentState;
	private ContactEntry[] entriesCopy;
	public int findLen;
	private int messagesLen;
	public static final String[] tokens;
	private int[] selections;
	private Vector[] emoticonKeys;
	private Vector[] wrappedMessages;
	private Vector cachedItems2;

	private boolean addLines(String[] text, int pos, int width, Font ft)
	{
		if (text == null || pos >= chatCount) 
			return true;

		for (int cnt = 0; cnt < text.length; cnt++)
			if (text[cnt] == null) 
				return true;

		if (wrappedMessages[pos] == null)
			wrappedMessages[pos] = new Vector();
		if (emoticonKeys[pos] == null)
			emoticonKeys[pos] = new Vector();

		Vector attributes = new Vector();
		Vector newItems = new Vector();
		Vector emoticonsFound = new Vector();
		for (int i = 0; i < text.length; i++)
		{
			if (text[i] != null)
			{
				StringBuffer buffer = new StringBuffer(text[i]);
				for (int j = 0; j < buffer.length() - 1; j++)
				{
					switch (buffer.charAt(j)) 
					{
					case '+':
					case '8':
					case '|':
					case '^':
					case ';':
					case '<':
					case '*':
					case '(':
					case ':':
						// convert the string into a token if has it
						int token;
						int minToken = mapKeyChar(buffer.charAt(j));
						for (token = keyCharToCode(buffer.charAt(j)); token <= minToken; token++)
						{
							String str;
							int tokenLen = tokens[token].length();
							int maxPos   = tokenLen + j > buffer.length() ? buffer.length() : tokenLen + j;
							if (  ( str = buffer.toString().substring( j, maxPos ).toLowerCase() ).compareTo( "(s)" ) == 0 && 
								  buffer.charAt( j+1 ) == 'S' )
									str = str.toUpperCase();
							if (tokens[token].compareTo(str) == 0)
							{
								// found the token
								emoticonsFound.addElement(toEmoticonCode(str));

								// collapse the token to a single marker character
								for (int k = 0; k < tokenLen - 1; k++)
									buffer = buffer.deleteCharAt(j);
								buffer.setCharAt(j, (char)0xFFFF);
								break;
							}
						}
						break;
					}
				}
				text[i] = buffer.toString();
			}
		}

		// wrap the text if necessary
		int accAddLength = wrappedMessages[pos].size();
		int found = 0;
		for (int i = 0; i < text.length; i++)
		{
			String[] line;
			if (( line = Utils.wrapTextMeasured( text[i], ft, width )) != null)
			{
				for (int j = 0; j < line.length; j++)
				{
					newItems.addElement(line[j]);

					// find token positions
					int textPos = 0;
					while ((textPos = line[j].indexOf(0xFFFF, textPos)) >= 0)
					{
						int emoticon = ((Integer)emoticonsFound.elementAt(found)).intValue();
						int attribute = emoticon | ((line[j].charAt(0) == 1 ? (textPos-1) << 8 : textPos << 8) | (accAddLength << 16));
						attributes.addElement(new Integer(attribute));
						textPos++;
						found++;
					}
					accAddLength++;
				}
			}
		}

		// count initial bytes in array
		int newBytes = 0;
		for (int i = 0; i < newItems.size(); i++)
			newBytes += 2 * (((String)newItems.elementAt(i)).length());

		// check if the limit has been reached
		int accAreRemoved = -1;
		if ( (newBytes + attributesLen[pos]) >= scrollOffset )
		{
			boolean removed = false;

			// remove line by line to check whether something can be removed 
			// or not limit cannot be reached
			int limitLen = newBytes + attributesLen[pos] - scrollOffset;
			int maxBytes = 0;
			for (int i = 0; i < wrappedMessages[pos].size(); i++)
			{
				String line = (String)wrappedMessages[pos].elementAt(i);
				if (line.charAt(0) == 1 && 
					( limitLen < 0 || (selections[pos] > -1 && i >= selections[pos]) ) )
				{
					if (limitLen >= 0) 
					{
						// limit exceeded but impossible to remove
						System.gc();
						return false;
					}
					accAreRemoved = i - 1; // up to this token, don't remove the limiter of this token
					if (selections[pos] > -1)
						selections[pos] -= i;

					// remove entries accordingly
					for (int k = emoticonKeys[pos].size() - 1; k >= 0; k--)
					{
						int atr = ((Integer)emoticonKeys[pos].elementAt(k)).intValue();
						int atrRem = atr >> 16;
						if (atrRem > accAreRemoved)
						{
							int newAtr = ( atr << 16 ) >> 16;
							emoticonKeys[pos].setElementAt(new Integer( newAtr | (((atrRem - accAreRemoved) - 1) << 16 )), k);
						}
						else
							emoticonKeys[pos].removeElementAt(k);
					}
					for (int k = accAreRemoved; k >= 0; k--)
						wrappedMessages[pos].removeElementAt(k);

					// account for the removed bytes
					attributesLen[pos] = attributesLen[pos] - maxBytes;
					removed = true;
					break;
				}
				else
				{
					limitLen -= line.length();
					maxBytes += line.length();
				}
			}

			// remove all messages if still no space available
			if (!removed)
			{
				accAreRemoved = wrappedMessages[pos].size() - 1;
				emoticonKeys[pos].removeAllElements();
				wrappedMessages[pos].removeAllElements();
				attributesLen[pos] = 0;
				selections[pos] = -1;
			}
		}

		attributesLen[pos] += newBytes;

		// add string attributes found to current storage
		if (currentState == 20 && accountIndex == pos)
			selections[pos] = -1;
		else if (selections[pos] < 0)
			selections[pos] = wrappedMessages[pos].size();
		for (int i = 0; i < attributes.size(); i++)
		{
			if (accAreRemoved > -1) // shift line indexes past the removed lines
			{
				int atr = ((Integer)attributes.elementAt(i)).intValue();
				int atrRem = atr >> 16;
				int newAtr = ( atr << 16 ) >> 16;
				attributes.setElementAt(new Integer( newAtr | (((atrRem - accAreRemoved) - 1) << 16 )), i);
			}
			emoticonKeys[pos].addElement(attributes.elementAt(i));
		}
		for (int i = 0; i < newItems.size(); i++)
			wrappedMessages[pos].addElement(newItems.elementAt(i));

		System.gc();
		return true;
	}

	public static String encodeTokens(String line)
	{
		// re-check strings for tokens
		if (line == null) return null;

		StringBuffer buffer = new StringBuffer(line);
		for (int j = 0; j < buffer.length() - 1; j++)
		{
			switch (buffer.charAt(j))
			{
			case '!':
			case '+':
			case '8':
			case '|':
			case '^':
			case ';':
			case '<':
			case '*':
			case '(':
			case ':':

				// convert the string into a token if has it
				int token;
				int minToken = mapKeyChar(buffer.charAt(j));
				for (token = keyCharToCode(buffer.charAt(j)); token <= minToken; token++)
				{
					char tokenCode = (char)0xFFFF;
					int tokenLen = tokens[token].length();
					int maxPos   = tokenLen + j > buffer.length() ? buffer.length() : tokenLen + j;
					String str;
					if (  ( str = buffer.toString().substring( j, maxPos ).toLowerCase() ).compareTo( "(s)" ) == 0 && 
						  buffer.charAt( j+1 ) == 'S' )
								str = str.toUpperCase();
					if (tokens[token].compareTo(str) == 0)
					{
						// found the token

						// replace some specific tokens
						for (int k = 0; k < tokens.length; k++)
							if (tokens[k].compareTo(str) == 0)
							{
								tokenCode = (char)codes[k];
								break;
							}

						// collapse the token to a single marker character
						for (int k = 0; k < tokenLen - 1; k++)
							buffer = buffer.deleteCharAt(j);
						// insert the special char and clean the position in string
						buffer.setCharAt(j, (char)0xFFFF);
						if (tokenCode != (char)0xFFFF)
							buffer.insert( j+1, tokenCode);
						break;
					}
				}
				break;
			}
		}
		String result = buffer.toString();
		return result;
	}

	/** Counts the characters saved by collapsing up to len tokens, starting at the 1-based position startPos */
	private int stripTokens(String text, int startPos, int len)
	{
		int found = 0;

		if (text == null) return 0;

		cachedItems2 = new Vector();
		int emoticonCount = 0;
		Vector emoticons = new Vector();

		// collapse known tokens in a copy of the text, records what it has replaced
		StringBuffer buffer = new StringBuffer(text);
		for (int j = startPos - 1; j < buffer.length() - 1; j++)
		{
			switch(buffer.charAt(j))
			{
			case '!':
			case '+':
			case '8':
			case '|':
			case '^':
			case ';':
			case '<':
			case '*':
			case '(':
			case ':':
				if (emoticonCount >= len) break; //own string limit exceeded, keep it

				// convert the string into a token if has it
				int token;
				int minToken = mapKeyChar(buffer.charAt(j));
				for (token = keyCharToCode(buffer.charAt(j)); token <= minToken; token++)
				{
					int tokenLen = tokens[token].length();
					int maxPos   = tokenLen + j > buffer.length() ? buffer.length() : tokenLen + j;
					String str;
					if (  ( str = buffer.toString().substring( j, maxPos ).toLowerCase() ).compareTo( "(s)" ) == 0 && 
						  buffer.charAt( j+1 ) == 'S' )
								str = str.toUpperCase();
					if (tokens[token].compareTo(str) == 0)
					{
						// store the original emoticon here
						emoticons.addElement(toEmoticonCode(str));

						// special str has been found and replaced
						for (int k = 0; k < tokenLen - 1; k++)
						{
							buffer = buffer.deleteCharAt(j);
							found++;
						}
						// mark the position of the token in the string
						buffer.setCharAt(j, (char)0xFFFF);
						emoticonCount++;
						break;
					}
				}
				break;
			}
		}
		System.gc();
		return found;
	}
}
