package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

// WBXML writer: no header and no string table; one code page shared by tags and attributes;
// a start tag is held back until its content or its end is known, then written with its bits
// (0x40 content, 0x80 attributes); attribute tokens are the table index + 5
public final class XmlDocument
{
	private OutputStream output;

	private int codePage;

	private int pendingPage;

	private int pendingTag;

	private ByteArrayOutputStream pendingAttributes;

	private int attributePage;

	public XmlDocument()
	{
		this.codePage = 0;
		this.pendingTag = -1;
	}

	public final void setOutput(OutputStream output)
	{
		this.output = output;
		this.codePage = 0;
		this.pendingTag = -1;
	}

	private void switchPage(OutputStream out, int page) throws IOException
	{
		if (page != this.codePage)
		{
			out.write(0);
			out.write(page);
			this.codePage = page;
		}
	}

	private void flushStartTag(boolean hasContent) throws IOException
	{
		if (this.pendingTag == -1)
		{
			return;
		}
		int token = this.pendingTag;
		if (hasContent)
		{
			token |= 0x40;
		}
		byte[] attrs = this.pendingAttributes.toByteArray();
		if (attrs.length > 0)
		{
			token |= 0x80;
		}
		switchPage(this.output, this.pendingPage);
		this.output.write(token);
		if (attrs.length > 0)
		{
			this.output.write(attrs, 0, attrs.length);
			this.output.write(1);
			this.codePage = this.attributePage;
		}
		this.pendingTag = -1;
		this.pendingAttributes = null;
	}

	public final void startElement(int page, int tag) throws IOException
	{
		flushStartTag(true);
		this.pendingPage = page;
		this.pendingTag = tag & 0x3F;
		this.pendingAttributes = new ByteArrayOutputStream();
		this.attributePage = page;
	}

	public final void endElement() throws IOException
	{
		if (this.pendingTag != -1)
		{
			flushStartTag(false);
		}
		else
		{
			this.output.write(1);
		}
	}

	// attributes of the start tag in hand; the page switch is written where the attribute stands
	private void startAttribute(int page, int token)
	{
		if (page != this.attributePage)
		{
			this.pendingAttributes.write(0);
			this.pendingAttributes.write(page);
		}
		this.attributePage = page;
		this.pendingAttributes.write(token);
	}

	public final void writeAttribute(int page, int token, String value) throws IOException
	{
		startAttribute(page, token);
		if (value != null)
		{
			this.pendingAttributes.write(3);
			byte[] bytes = value.getBytes("UTF-8");
			this.pendingAttributes.write(bytes, 0, bytes.length);
			this.pendingAttributes.write(0);
		}
	}

	public final void writeIntAttribute(int page, int token, int value) throws IOException
	{
		startAttribute(page, token);
		this.pendingAttributes.write(0x80);
		writeMultiByte(this.pendingAttributes, value);
	}

	// the attribute's value is the id and the closing bracket, in the given charset
	public final void writeIdAttribute(int page, int token, int charset, int id) throws IOException
	{
		startAttribute(page, token);
		byte[] bytes = (String.valueOf(id) + "]").getBytes();
		this.pendingAttributes.write(0xC1);
		writeLittleEndian(this.pendingAttributes, charset);
		writeLittleEndian(this.pendingAttributes, bytes.length);
		this.pendingAttributes.write(bytes, 0, bytes.length);
	}

	public final void writeString(String text) throws IOException
	{
		flushStartTag(true);
		this.output.write(3);
		byte[] bytes = text.getBytes("UTF-8");
		this.output.write(bytes, 0, bytes.length);
		this.output.write(0);
	}

	public final void writeText(String text) throws IOException
	{
		writeCharsetBytes(65001, text.getBytes("UTF-8"));
	}

	public final void writeStringFlag(String text, boolean withCharset) throws IOException
	{
		if (withCharset)
		{
			writeText(text);
		}
		else
		{
			writeString(text);
		}
	}

	public final void writeCharsetBytes(int charset, byte[] bytes) throws IOException
	{
		flushStartTag(true);
		this.output.write(0xC1);
		writeLittleEndian(this.output, charset);
		writeLittleEndian(this.output, bytes.length);
		this.output.write(bytes, 0, bytes.length);
	}

	public final void writeBytes(byte[] bytes) throws IOException
	{
		flushStartTag(true);
		this.output.write(0xC3);
		writeMultiByte(this.output, bytes.length);
		this.output.write(bytes, 0, bytes.length);
	}

	public final void writeIntList(int[] values) throws IOException
	{
		ByteArrayOutputStream list = new ByteArrayOutputStream();
		for (int i = 0; i < values.length; i++)
		{
			writeMultiByte(list, values[i]);
		}
		writeBytes(list.toByteArray());
	}

	public final void writeInt(int value) throws IOException
	{
		flushStartTag(true);
		this.output.write(0x80);
		writeMultiByte(this.output, value);
	}

	public final void finish() throws IOException
	{
		flushStartTag(false);
		this.output.flush();
	}

	private static void writeLittleEndian(OutputStream out, int value) throws IOException
	{
		out.write(value & 0xFF);
		out.write((value >> 8) & 0xFF);
	}

	private static void writeMultiByte(OutputStream out, int value) throws IOException
	{
		byte[] buf = new byte[5];
		int idx = 0;
		do
		{
			buf[idx++] = (byte)(value & 0x7F);
			value = value >>> 7;
		}
		while (value != 0);
		while (idx > 1)
		{
			out.write(buf[--idx] | 0x80);
		}
		out.write(buf[0]);
	}
}
