/*
 * Builds one client request and turns it into a framed byte packet. A static factory picks the
 * kind, the service code and the fields that kind needs, and returns null when required input is
 * missing. serialize then writes a token document through XmlDocument: a common header from
 * writeRequestHeader followed by a kind-specific body. buildPacket wraps that payload with
 * optional encryption, the auth key and the seed. The keys, the seed and the request sequence are
 * static and shared by every request, so setAuthKey and setEncKey must come before serializing
 * kinds that use them, and bumpCounters advances the counters for the next request.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class SyncRequest
{
	/**
	 * Holds -1, which marks changeNumber and refChangeNumber as not set; writeRequestHeader omits
	 * changeNumber while it still equals this value.
	 */
	public int defaultId;

	/**
	 * Shared counter that every packet of a kind other than 0 carries as two little-endian bytes,
	 * and that encryption uses as its counter. bumpCounters advances it.
	 */
	private static int seed;

	private String userName;

	private ByteArrayOutputStream buffer;

	public byte kind;

	/**
	 * Used by kind 11 only: the code passed to writeCharsetBytes together with contentBytes.
	 */
	private int charset;

	/**
	 * Earlier state of the item for kind 15; only flags that differ from it are written.
	 */
	private Contact2 baseline;

	private int changeNumber;

	/**
	 * Stays -1 until writeRequestHeader copies the current sequence into it. bumpCounters uses
	 * that to decide whether the sequence advances.
	 */
	public int requestId;

	/**
	 * The serialized document, or the fixed keepalive bytes for kind 0, that buildPacket frames.
	 */
	private byte[] payload;

	/**
	 * Shared codec. buildPacket replaces it for each encrypted packet, while kind 2 creates it
	 * only when it is missing.
	 */
	private static BlockCipherCodec cipher;

	private int refChangeNumber;

	private int refService;

	private int recordId;

	private static final byte[] keepalivePayload;

	private boolean isReadonly;

	private int profileId;

	private boolean noPreview;

	private byte[] contentBytes;

	public byte status;

	public String textContent;

	private static int sequence;

	/**
	 * Used by kind 7 only: written as an attribute code and copied into status during serialize.
	 */
	private int statusToken;

	private String password;

	private boolean allPresenceUpdates;

	private static final byte[] headerEncrypted;

	private static final byte[] headerPlain;

	public int[] idList;

	public ContactGroup target;

	public Contact2 item;

	public String address;

	public long timestamp = 0L;

	/**
	 * Exists only while serialize runs; it is set back to null once the payload is taken.
	 */
	private XmlDocument writer;

	/**
	 * Stays -1 unless a factory sets it; the header writes it as an attribute code.
	 */
	private int service = -1;

	public MessageQueue chat;

	private static byte[] authKey;

	private static byte[] encKey;

	private String valueText;

	public SyncRequest()
	{
		this.requestId = -1;
		this.defaultId = -1;
		this.changeNumber = this.defaultId;
		this.refService = 0;
		this.refChangeNumber = this.defaultId;
		this.valueText = null;
	}

	/**
	 * Opens the outer elements common to every kind except 0 and leaves two of them open: the
	 * outermost one and the one started last. The body goes into that last element, and serialize
	 * closes both afterward. Any exception yields false, which makes serialize return null.
	 */
	private boolean writeRequestHeader()
	{
		this.buffer = new ByteArrayOutputStream();
		int version = 5;
		try
		{
			int tag;
			this.writer = WbxmlTokenTables.createDocument();
			this.writer.setOutput(this.buffer);

			this.writer.startElement(0, version);
			this.writer.startElement(0, 46);
			this.writer.startElement(0, 63);

			if (this.kind == 2)
			{
				this.writer.startElement(0, 7);
				this.writer.writeText(this.userName);
				this.writer.endElement();
			}

			this.writer.startElement(0, 8);
			// requestId takes the current sequence here, so only requests that reach this point
			// advance the sequence in bumpCounters.
			this.requestId = sequence;
			this.writer.writeString(String.valueOf(this.requestId));
			this.writer.endElement();

			// A null valueText omits the element entirely. An empty string, as set by
			// forItemModify and forProfileUpdate, writes the element with no content.
			if (this.valueText != null)
			{
				this.writer.startElement(0, 6);
				if (this.valueText.length() > 0)
				{
					this.writer.writeStringFlag(this.valueText, true);
				}
				this.writer.endElement();
			}

			this.writer.endElement();

			if (this.target != null)
			{
				tag = 11;
				this.writer.startElement(0, tag);
				this.writer.writeString(String.valueOf(this.target.id));
				this.writer.endElement();
			}

			version = 14;
			this.writer.startElement(0, version);
			this.writer.writeAttribute(0, this.service, null);
			version = 15;
			this.writer.writeAttribute(0, version, null);

			// Written only when a factory set a change number, since -1 marks it as absent.
			if (this.changeNumber != this.defaultId)
			{
				version = 6;
				this.writer.writeIntAttribute(0, version, this.changeNumber);
			}
			// Set only by forItemSelect and forItemUpdate, which also fill refChangeNumber.
			if (this.refService != 0)
			{
				version = 57;
				this.writer.startElement(0, version);
				this.writer.writeAttribute(0, this.refService, null);

				version = 6;
				this.writer.writeIntAttribute(0, version, this.refChangeNumber);

				this.writer.endElement();
			}

			this.writer.endElement();
			this.writer.endElement();

			version = 39;
			this.writer.startElement(0, version);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Wraps the payload in three layers. The inner block holds the pad length, two fixed bytes and
	 * the payload, and is encrypted for kinds other than 0 and 1. The body holds the auth key
	 * (every kind but 1), the seed (every kind but 0) and the prefixed inner block. The envelope
	 * carries the total length. Returns null when a kind other than 1 has no auth key.
	 */
	private byte[] buildPacket()
	{
		byte[] plain;
		byte[] encrypted;
		byte[] body;
		byte[] envelope;
		byte[] framed;

		byte[] payload = this.payload;
		boolean encrypt = true;
		if (this.kind == 1 || this.kind == 0) { encrypt = false; }
		
		int seed = SyncRequest.seed;
		this.buffer = new ByteArrayOutputStream();
		// Pad count that brings the 3-byte prefix plus the payload to a multiple of 8. A 20-byte
		// payload gives (8 - 23 % 8) % 8 = 1, and a 21-byte payload gives 0. Plain blocks record
		// 0.
		int padLen = (8 - (payload.length + 3) % 8) % 8;
		if (encrypt == false) { padLen = 0; }
		
		this.buffer.write(padLen);
		this.buffer.write(38);
		this.buffer.write(0x01);
		this.buffer.write(payload, 0, payload.length);
		plain = this.buffer.toByteArray();

		if (encrypt == true)
		{
			try
			{
				// A new codec is built from encKey for each encrypted packet and replaces the
				// shared one, with the current seed as its counter.
				cipher = new BlockCipherCodec(encKey);
				plain = cipher.encryptWithCounter(seed, plain);
			}
			catch (Exception e)
			{
				String err = new StringBuffer().append("Encrypt Content Error").append(e.getMessage()).toString();
			}
		}

		this.buffer.reset();
		byte[] prefix;
		// The two prefixes differ only in their fourth byte, chosen here by whether the block was
		// encrypted.
		if (encrypt == true)
			prefix = headerEncrypted;
		else
			prefix = headerPlain;

		this.buffer.write(prefix, 0, prefix.length);
		this.buffer.write(plain, 0, plain.length);
		encrypted = this.buffer.toByteArray();

		this.buffer.reset();
		this.buffer.write(242);

		// Every kind except 1, including keepalives, carries the auth key behind a one-byte
		// length, so setAuthKey must have been called first.
		if (this.kind != 0x01)
		{
			if (authKey == null) { return null; }
			
			this.buffer.write(0x01);
			this.buffer.write(authKey.length);
			try
			{
				this.buffer.write(authKey);
			}
			catch (IOException e)
			{
			}
		}
		// Every kind except 0 carries the seed as two little-endian bytes, so a seed of 258 is
		// written as 02 01.
		if (this.kind != 0x00)
		{
			this.buffer.write(0x04);
			this.buffer.write(0x02);
			this.buffer.write(toLittleEndian2(seed), 0, 2);
		}

		this.buffer.write(0);
		this.buffer.write(encrypted, 0, encrypted.length);
		body = this.buffer.toByteArray();

		this.buffer.reset();
		this.buffer.write(241);
		this.buffer.write(2);
		this.buffer.write(4);
		// The length covers the whole envelope: the 8 bytes of this header (241, 2, 4, four length
		// bytes and 0) plus the body. A 50-byte body is therefore recorded as 58.
		this.buffer.write(toLittleEndian(8 + body.length, 4), 0, 4);
		this.buffer.write(0);
		this.buffer.write(body, 0, body.length);
		envelope = this.buffer.toByteArray();

		framed = envelope;
		return framed;
	}

	private static byte[] toLittleEndian2(int x)
	{
		return toLittleEndian(x, 2);
	}

	/**
	 * Kind 2 is the only kind whose header carries the user name. The password is encrypted with
	 * the shared cipher during serialize, so encKey must be set first.
	 */
	public static final SyncRequest authRequest(String userName, String password, boolean noPreview, boolean isReadonly)
	{
		SyncRequest req = new SyncRequest();
		req.kind = 2;
		req.service = 8;
		req.userName = userName;
		req.password = password;
		req.noPreview = noPreview;
		req.isReadonly = isReadonly;
		return req;
	}

	/**
	 * Shared body for kinds 5, -2 and 14.
	 */
	private void writeChangesQuery() throws IOException
	{
		this.writer.startElement(0, 13);
		this.writer.startElement(0, 18);
		this.writer.endElement();
		this.writer.endElement();
	}

	/**
	 * Same fields as forRefreshId. serialize writes kinds 5 and -2 the same way, so only the kind
	 * tells them apart.
	 */
	public static final SyncRequest forUnlink(int changeNumber)
	{
		SyncRequest req = forRefreshId(changeNumber);
		req.kind = -2;
		return req;
	}

	public static final SyncRequest forReset()
	{
		SyncRequest req = new SyncRequest();
		req.kind = 3;
		req.service = 10;
		return req;
	}

	public static final SyncRequest forKeepalive()
	{
		SyncRequest req = new SyncRequest();
		req.kind = 0;
		req.service = 10;
		return req;
	}

	public static final SyncRequest forClientInfo()
	{
		SyncRequest req = new SyncRequest();
		req.kind = 1;
		req.service = 10;
		return req;
	}

	/**
	 * Returns null for a missing target or one whose id is -1; the target's id goes into the
	 * header.
	 */
	public static final SyncRequest forTargetClear(ContactGroup target)
	{
		SyncRequest req = new SyncRequest();
		req.kind = 12;
		req.service = 13;
		if (target == null) { return null; }
		req.target = target;
		if (target.id == -1) { return null; }
		return req;
	}

	/**
	 * valueText carries the item's id in decimal, or its address when the id is -1. target becomes
	 * the reference change number in the header's nested element.
	 */
	public static final SyncRequest forItemSelect(Contact2 item, int target, MessageQueue chat)
	{
		SyncRequest req = new SyncRequest();
		req.kind = 9;
		req.service = 13;
		if (item == null || target == -1) { return null; }
		
		req.item = item;
		req.refService = 11;
		req.refChangeNumber = target;
		if (item.id != -1)
			req.valueText = String.valueOf(item.id);
		else
			req.valueText = item.address;
		req.chat = chat;
		return req;
	}

	/**
	 * Rejects text whose UTF-8 form is null, empty or longer than 1800 bytes. For example, 600
	 * three-byte characters (1800 bytes) pass, and one more character fails. kind is kept in
	 * charset for serialize.
	 */
	public static final SyncRequest forContentWrite(ContactGroup target, int kind, String text)
	{
		SyncRequest req = new SyncRequest();
		req.kind = 11;
		req.service = 13;
		req.charset = kind;
		if (target == null || target.id == -1) { return null; }
		
		req.contentBytes = TextUtils.toUtf8Bytes(text);
		if (req.contentBytes == null || req.contentBytes.length == 0 || req.contentBytes.length > 1800) { return null; }
		
		req.target = target;
		return req;
	}

	/**
	 * Returns null unless the item exists, its id is not -1 and kind is not -1; kind becomes the
	 * reference change number.
	 */
	public static final SyncRequest forItemUpdate(ContactGroup target, Contact2 item, int kind)
	{
		SyncRequest req = new SyncRequest();
		req.kind = 10;
		req.service = 13;
		if (item == null || kind == -1) { return null; }
		
		if (item.id == -1) { return null; }
		
		req.item = item;
		req.target = target;
		req.refService = 11;
		req.refChangeNumber = kind;
		if (item.id != -1)
			req.valueText = String.valueOf(item.id);
		else
			req.valueText = item.address;
		return req;
	}

	/**
	 * An id of -1 leaves out the record element, and value picks which of two attribute codes
	 * follows the status token.
	 */
	public static final SyncRequest forPresence(int id, int target, boolean value)
	{
		SyncRequest req = new SyncRequest();
		req.kind = 7;
		req.service = 13;
		req.recordId = id;
		req.statusToken = target;
		req.allPresenceUpdates = value;
		return req;
	}

	public static final SyncRequest forRefresh()
	{
		SyncRequest req = new SyncRequest();
		req.kind = 8;
		req.service = 13;
		return req;
	}

	public static final SyncRequest forContactRemove(int listChangeNumber, Contact2 item)
	{
		SyncRequest req = new SyncRequest();
		req.kind = 17;
		req.service = 11;
		req.changeNumber = listChangeNumber;
		req.item = item;
		return req;
	}

	public static final SyncRequest forContactAdd(int listChangeNumber, String address, int[] ids)
	{
		SyncRequest req = new SyncRequest();
		req.kind = 18;
		req.service = 11;
		req.changeNumber = listChangeNumber;
		req.address = address;
		req.idList = ids;
		return req;
	}

	/**
	 * The empty valueText makes the header write an empty element. serialize compares previous
	 * flag by flag, so a null previous makes it throw and return null.
	 */
	public static final SyncRequest forItemModify(int listChangeNumber, Contact2 item, Contact2 previous)
	{
		SyncRequest req = new SyncRequest();
		req.kind = 15;
		req.service = 11;
		req.changeNumber = listChangeNumber;
		if (item == null) { return null; }
		if (item.id == -1) { return null; }
		req.valueText = "";
		req.item = item;
		req.baseline = previous;
		return req;
	}

	public static final SyncRequest forContactListQuery()
	{
		SyncRequest req = new SyncRequest();
		req.kind = 13;
		req.service = 11;
		return req;
	}

	public static final SyncRequest forContactListSync(int listChangeNumber)
	{
		SyncRequest req = new SyncRequest();
		req.kind = 14;
		req.service = 11;
		req.changeNumber = listChangeNumber;
		return req;
	}

	public static final SyncRequest forRefreshId(int changeNumber)
	{
		SyncRequest req = new SyncRequest();
		req.kind = 5;
		req.service = 12;
		req.changeNumber = changeNumber;
		return req;
	}

	/**
	 * itemId goes into the body's path expression, and displayName is written as UTF-8 bytes.
	 */
	public static final SyncRequest forProfileUpdate(int profileChangeNumber, int itemId, String displayName)
	{
		SyncRequest req = new SyncRequest();
		req.kind = 6;
		req.service = 12;
		req.changeNumber = profileChangeNumber;
		req.profileId = itemId;
		req.textContent = displayName;
		req.valueText = "";
		return req;
	}

	public static final SyncRequest forProfileQuery()
	{
		SyncRequest req = new SyncRequest();
		req.kind = 4;
		req.service = 12;
		return req;
	}

	/**
	 * Shared by kinds 4, 8 and 13; only kind 4 passes true and adds the extra attribute.
	 */
	private void writeSummary(boolean selectProfile) throws IOException
	{
		this.writer.startElement(0, 13);
		this.writer.startElement(0, 17);
		if (selectProfile)
		{
			this.writer.writeAttribute(1, 35, null);
		}
		this.writer.endElement();
		this.writer.endElement();
	}

	public static int getSequence()
	{
		return sequence;
	}

	public static int getSeed()
	{
		return seed;
	}

	public static final byte[] getAuthKey()
	{
		return authKey;
	}

	public static final byte[] getEncKey()
	{
		return encKey;
	}

	/**
	 * Advances the seed for every kind but 0, the same kinds that put the seed in the packet. The
	 * sequence advances only when writeRequestHeader assigned requestId, so keepalives and
	 * requests that never reached the header leave it unchanged.
	 */
	public final void bumpCounters()
	{
		if (this.kind != 0x00)
			seed++;
		if (this.requestId != -1)
			sequence++;
	}

	/**
	 * Writes the lowest byte first and keeps only byteCount bytes, so 0x12345 with a count of 2
	 * gives 45 23 and drops the 1.
	 */
	private static byte[] toLittleEndian(int value, int byteCount)
	{
		byte[] out = new byte[byteCount];
		for (int i = 0; i < byteCount; i++)
		{
			out[i] = (byte)(value & 0xFF);
			value >>= 8;
		}
		return out;
	}

	/**
	 * Restarts both counters at 1 and drops both keys and the cipher, so the keys must be set
	 * again before the next packet that needs them.
	 */
	public static final void resetStatics()
	{
		seed = 1;
		sequence = 1;
		encKey = null;
		authKey = null;
		cipher = null;
	}

	public static void setSequence(int val)
	{
		sequence = val;
	}

	public static void setSeed(int val)
	{
		seed = val;
	}

	public final void markTimestamp()
	{
		this.timestamp = System.currentTimeMillis();
	}

	public static void setAuthKey(byte[] key)
	{
		authKey = key;
	}

	public static final void setEncKey(byte[] key)
	{
		encKey = key;
	}

	/**
	 * keepalivePayload is sent as-is for kind 0 in place of a serialized document.
	 */
	static
	{
		byte[] tmp = new byte[] { 0x45, 110, -88, 10, 0x01, 0x01, 39, 0x01 };
		headerPlain = new byte[] { -13, 2, 0x01, 0x0, 0x0 };
		headerEncrypted = new byte[] { -13, 2, 0x01, 0x01, 0x0 };
		keepalivePayload = new byte[] { 0x45, 110, -114, 10, 51, 0x01, 0x01, 39, 0x01 };
		encKey = null;
		authKey = null;
	}

	/**
	 * Returns the finished packet, or null when the header fails, the kind has no body case,
	 * buildPacket finds no auth key, or any exception is thrown. Kind 0 skips the document and
	 * uses keepalivePayload. Every other kind writes the header and the body, then closes the two
	 * elements the header left open.
	 */
	public final byte[] serialize()
	{
		try
		{
			byte[] result;
			if (this.kind == 0)
			{
				byte[] handshakePayload = keepalivePayload;
				this.payload = handshakePayload;
			}
			else
			{
				if (!writeRequestHeader())
				{
					return null;
				}
				switch (this.kind)
				{
					case 1:
					{
						this.writer.startElement(0, 33);
						this.writer.writeAttribute(0, 33, null);

						this.writer.startElement(4, 5);

						this.writer.startElement(4, 7);
						this.writer.writeString(String.valueOf(MsnClient.localeId));
						this.writer.endElement();

						// The charset element is omitted when charsetId equals 65001.
						if (MsnClient.charsetId != 65001)
						{
							this.writer.startElement(4, 7);
							this.writer.writeString(String.valueOf(MsnClient.charsetId));
							this.writer.endElement();
						}

						this.writer.startElement(4, 9);
						this.writer.writeText(MsnClient.gatewayName);
						this.writer.endElement();

						this.writer.startElement(4, 10);
						this.writer.writeString(String.valueOf(MsnClient.clientId));
						this.writer.endElement();

						this.writer.startElement(4, 15);
						this.writer.writeString(String.valueOf(MsnClient.bufferSize));
						this.writer.endElement();

						this.writer.startElement(4, 13);
						this.writer.writeString(MsnClient.phoneNumber);
						this.writer.endElement();

						this.writer.startElement(1, 27);
						this.writer.startElement(1, 24);
						this.writer.writeString(String.valueOf(MsnClient.maxContacts));
						this.writer.endElement();
						this.writer.startElement(1, 25);
						this.writer.writeString(String.valueOf(MsnClient.maxRetries));
						this.writer.endElement();
						this.writer.endElement();

						this.writer.startElement(1, 28);
						this.writer.startElement(1, 26);
						this.writer.writeString("20");
						this.writer.endElement();
						this.writer.endElement();

						this.writer.endElement();

						this.writer.endElement();
						break;
					}
					case 2:
					{
						this.writer.startElement(0, 35);
						this.writer.startElement(0, 37);
						// Reuses a cipher left by an earlier packet, and builds one from encKey
						// only if none exists.
						if (cipher == null)
						{
							cipher = new BlockCipherCodec(encKey);
						}
						byte[] passBytes = this.password.getBytes();
						byte[] passEnc = cipher.encrypt(passBytes);
						this.writer.writeBytes(passEnc);
						this.writer.endElement();

						this.writer.startElement(0, 42);
						if (!this.noPreview)
						{
							this.writer.writeAttribute(0, 48, null);
						}
						if (!this.isReadonly)
						{
							this.writer.writeAttribute(0, 46, null);
						}
						this.writer.endElement();

						this.writer.endElement();
						break;
					}
					case 3:
					{
						this.writer.startElement(0, 55);

						this.writer.startElement(4, 5);
						this.writer.endElement();

						this.writer.endElement();
						break;
					}
					case 4:
						writeSummary(true);
						break;
					case 5:
					case -2:
						writeChangesQuery();
						break;
					case 6:
					{
						this.writer.startElement(0, 23);

						String xpath = "myprofile/*[@id=" + String.valueOf(this.profileId) + "]";
						this.writer.writeAttribute(0, 22, xpath);

						this.writer.startElement(1, 16);
						this.writer.startElement(1, 6);

						byte[] nameBytes = this.textContent.getBytes("UTF-8");
						this.writer.writeCharsetBytes(65001, nameBytes);

						this.writer.endElement();
						this.writer.endElement();

						this.writer.endElement();
						break;
					}
					case 7:
					{
						this.writer.startElement(2, 7);
						if (this.recordId != -1)
						{
							this.writer.startElement(2, 17);
							this.writer.writeString(String.valueOf(this.recordId));
							this.writer.endElement();
						}

						this.writer.startElement(2, 22);

						// Copies the token into the public status field as a byte before writing
						// it.
						this.status = (byte)this.statusToken;
						this.writer.writeAttribute(2, this.statusToken, null);

						if (this.allPresenceUpdates)
						{
							this.writer.writeAttribute(2, 33, null);
						}
						else
						{
							this.writer.writeAttribute(2, 34, null);
						}

						this.writer.endElement();

						this.writer.endElement();
						break;
					}
					case 8:
						writeSummary(false);
						break;
					case 9:
						this.writer.startElement(2, 9);
						this.writer.endElement();
						break;
					case 10:
						this.writer.startElement(2, 12);
						this.writer.endElement();
						break;
					case 11:
					{
						this.writer.startElement(2, 14);
						this.writer.startElement(2, 21);

						int tagOverride = this.charset;
						this.writer.writeCharsetBytes(tagOverride, this.contentBytes);

						this.writer.endElement();
						this.writer.endElement();
						break;
					}
					case 12:
						this.writer.startElement(2, 16);
						this.writer.endElement();
						break;
					case 13:
						writeSummary(false);
						break;
					case 14:
						writeChangesQuery();
						break;
					case 15:
					{
						// Writes only the flags that changed against baseline. An item now allowed
						// whose baseline was not gets code 7, and the reverse gets 8. The mobile
						// flag goes out as 1 or 2 inside its own element.
						this.writer.startElement(0, 23);

						int itemId = this.item.id;
						this.writer.writeIdAttribute(1, 17, 950, itemId);

						this.writer.startElement(1, 7);

						if (this.item.isAllowed() != this.baseline.isAllowed())
						{
							int childCode;
							if (this.item.isAllowed())
							{
								childCode = 7;
							}
							else
							{
								childCode = 8;
							}

							this.writer.writeAttribute(1, childCode, null);
						}

						if (this.item.isBlocked() != this.baseline.isBlocked())
						{
							int childCode;
							if (this.item.isBlocked())
							{
								childCode = 33;
							}
							else
							{
								childCode = 34;
							}

							this.writer.writeAttribute(1, childCode, null);
						}

						if (this.item.isMobileEnabled() != this.baseline.isMobileEnabled())
						{
							this.writer.startElement(1, 10);

							int value;
							if (this.item.isMobileEnabled())
							{
								value = 1;
							}
							else
							{
								value = 2;
							}
							this.writer.writeInt(value);
							this.writer.endElement();
						}

						this.writer.endElement();
						this.writer.endElement();
						break;
					}
					// Any kind without a body case makes serialize return null.
					default:
					{
						return null;
					}
					case 17:
					{
						this.writer.startElement(0, 21);

						String xpath = "mycontacts/*[@id=" + String.valueOf(this.item.id) + "]";
						this.writer.writeAttribute(0, 22, xpath);

						this.writer.endElement();
						break;
					}
					case 18:
					{
						this.writer.startElement(0, 15);

						this.writer.writeAttribute(0, 22, null);

						this.writer.startElement(1, 7);

						this.writer.startElement(1, 5);

						this.writer.writeText(this.address);
						this.writer.endElement();

						// The id list element is written only for a non-empty array; a null or
						// empty array sends just the address.
						if (this.idList != null && this.idList.length > 0)
						{
							this.writer.startElement(1, 9);
							this.writer.writeIntList(this.idList);
							this.writer.endElement();
						}

						this.writer.endElement();
						this.writer.endElement();
						break;
					}
				}

				// Closes the element left open at the end of writeRequestHeader, then the
				// outermost one.
				this.writer.endElement();
				this.writer.endElement();

				this.writer.finish();

				// The buffer and writer are released here, and buildPacket starts its own buffer.
				this.payload = this.buffer.toByteArray();
				this.buffer.close();
				this.buffer = null;
				this.writer = null;
			}

			if (this.payload == null)
			{
				return null;
			}

			result = buildPacket();
			return result;
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
