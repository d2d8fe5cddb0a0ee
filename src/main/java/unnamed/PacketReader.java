/*
 * Reads framed packets from the server stream on its own thread and passes each decoded packet to
 * the client. The constructor starts this reader and a second watchdog thread that wakes every
 * second to check a shared response timeout and, while the client's state is 2, to expire
 * in-flight requests. Bytes go from the stream into a 1024-byte staging buffer, through readFully
 * into the header and packet arrays, and then to MessageDecoder. shutdown sets the stopped flag
 * both loops check; the wait flag and its start time are static, so all readers share them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class PacketReader extends Thread {
  private byte buffer[];
  private DataInputStream input;
  public MsnClient client;
  /**
   * bufPos is the next unread byte in buffer and bufLen the count of valid bytes; both go back to
   * 0 when the buffer is drained.
   */
  private int bufPos;
  /**
   * Set by startResponseWait and cleared by stopResponseWait or by the watchdog after a timeout.
   */
  public static volatile boolean waitingForResponse;
  private int bufLen;
  private volatile boolean stopped;
  public static volatile long waitStartTime;
  public byte header[];

public PacketReader(MsnClient client, DataInputStream stream) {
    this.header = new byte[8];
    this.client = client;
    this.input = stream;
    this.buffer = new byte[1024];
    this.start();
    // The watchdog loops until isStopped reports true for this reader, sleeping 1 s between
    // checks.
    new Thread(new Runnable() {
        private final PacketReader reader;
        {
            this.reader = PacketReader.this;
        }
        public final void run() {
            while (!PacketReader.isStopped(this.reader)) {
                this.reader.checkResponseTimeout();

                if (this.reader.client.state == 2) {
                    this.reader.expireRequests();
                }

                try {
                    Thread.sleep(1000);
                } catch(InterruptedException ie) {}
            }
        }
    }).start();
}

  public static boolean isStopped(PacketReader reader) {
    return reader.stopped;
  }

  private static int toUnsigned(byte b) {
    return b & 255;
  }

  /**
   * Acts only when the flag is still set 120 s after startResponseWait, clearing it first so each
   * wait is reported once. A -1 from checkGprsConnection sends controller event 18 with code 2001;
   * any other result logs the auth key and sends code 2007.
   */
  public final void checkResponseTimeout() {
    long current = System.currentTimeMillis();
    if (waitingForResponse && (current - waitStartTime) >= 120000L) {
      waitingForResponse = false;
      int value = MsnClient.checkGprsConnection();
      new StringBuffer()
        .append("checkResponse() response = ")
        .append(value)
        .append(" msp.showMsgToUser() =")
        .append(this.client.shouldShowMessage())
        .toString();
      if (-1 == value) {
        this.client.controller.send((byte)18, new Integer(2001));
        return;
      } else {
        TextUtils.appendTimedLog(SyncRequest.getAuthKey());
        this.client.controller.send((byte)18, new Integer(2007));
        return;
      }
    }
    return;
  }

  /**
   * Walks the vector from its end, so removeElementAt never shifts an entry not yet visited. Each
   * request at least 30 s old is removed, kind 9 requests being passed to retryStartChat first,
   * and the same vector is handed back through setInFlight.
   */
  public final void expireRequests() {
    long elapsed = 0;

    Vector requests = null;
    requests = this.client.inFlight;
    if (null != requests && requests.size() > 0) {
      int idx = requests.size() - 1;
      while (idx >= 0) {
        SyncRequest r = (SyncRequest)requests.elementAt(idx);
        long now = System.currentTimeMillis();
        elapsed = now - r.timestamp;
        long timeout = (long)30000;
        if (elapsed >= timeout) {
          if (9 == r.kind) {
            this.retryStartChat(r);
          }
          requests.removeElementAt(idx);
        }

        idx--;
      }

      this.client.setInFlight(requests);
    }
  }

  public final void shutdown() {
    this.stopped = true;
  }

  /**
   * Fills input from offset to its end, first from the staging buffer and then from the stream;
   * returns true when full and false once stopped is seen. A read only follows a copyFromBuffer
   * that emptied the buffer and reset bufPos to 0, so refilling from index 0 loses no bytes.
   */
  private boolean readFully(byte[] input, int offset) throws IOException {
    int total = offset;

    int available;
    while(!this.stopped) {
      total += this.copyFromBuffer(input, total);
      if (total >= input.length) {
        return true;
      }

      if (this.stopped) {
        return false;
      }

      if ((available = this.input.available()) <= 0) {
        if (this.stopped) {
          return false;
        }

        try {
          Thread.sleep(100L);
        } catch (InterruptedException ie) {
        }
        // nothing yet: the read waits for the next byte, or finds the end of the stream
        available = 1;
      }

      if (this.stopped) {
        return false;
      }

      if (available > this.buffer.length) {
        available = this.buffer.length;
      }

      this.bufLen = this.input.read(this.buffer, 0, available);
      if (this.bufLen < 0) {
        throw new IOException("end of stream");
      }
    }

    return false;
  }

  /**
   * Copies the smaller of the bytes still needed and the bytes buffered, and returns that count.
   * Needing 8 with 3 buffered copies 3 and empties the buffer; needing 8 with 20 buffered copies 8
   * and leaves bufPos at 8.
   */
  private int copyFromBuffer(byte[] dest, int destPos) {
    int length = 0;

    length = dest.length - destPos;
    int avail;
    if ((avail = this.bufLen - this.bufPos) >= length) {
      System.arraycopy(this.buffer, this.bufPos, dest, destPos, length);
      this.bufPos += length;
      if(bufPos == bufLen) {
        bufLen = 0;
        bufPos = 0;
      }
      return length;
    } else if (avail > 0) {
      System.arraycopy(this.buffer, this.bufPos, dest, destPos, avail);
      this.bufPos = 0;
      this.bufLen = 0;
      return avail;
    } else {
      this.bufLen = 0;
      this.bufPos = 0;
      return 0;
    }
  }

  /**
   * Returns null when stopped, throws when header bytes 0, 1, 2 and 7 lack their fixed values.
   */
  private byte[] readPacket() throws IOException {
    if (!this.readFully(this.header, 0)) {
      return null;
    }

    if (toUnsigned(this.header[0]) == 241 && toUnsigned(this.header[1]) == 2 && toUnsigned(this.header[2]) == 4 && toUnsigned(this.header[7]) == 0) {
      int packetLen = 0;
      // little-endian packet length in header bytes 3..6
      packetLen = 0 + ((toUnsigned(this.header[6])) << 24) + ((toUnsigned(this.header[5])) << 16) + ((toUnsigned(this.header[4])) << 8) + toUnsigned(this.header[3]);
      // The length covers the whole packet, header included; a length with the top bit set is
      // negative and rejected here.
      if (packetLen <= 0) {
        return null;
      }

      // grow the packet as its bytes arrive instead of trusting the header length up front
      byte[] packet = new byte[Math.min(packetLen, 8 + this.buffer.length)];
      int filled = 8;
      while (true) {
        if (!this.readFully(packet, filled)) {
          return null;
        }
        if (packet.length == packetLen) {
          break;
        }
        filled = packet.length;
        // Capacity doubles up to packetLen, computed in long so the doubling can't overflow int.
        // For packetLen 5000 it goes 1032, 2064, 4128, then 5000, keeping the bytes already read
        // at each step.
        byte[] grown = new byte[(int)Math.min(packetLen, 2L * packet.length)];
        System.arraycopy(packet, 0, grown, 0, filled);
        packet = grown;
      }
      // The header is copied in last, because readFully filled the packet only from index 8.
      System.arraycopy(this.header, 0, packet, 0, 8);
      return packet;
    } else {
      throw new IOException("Bad MSP header");
    }
  }

  /**
   * A null packet means stopped or a rejected length, so the loop sleeps 100 ms and retries;
   * packets that fail parse are dropped. A Throwable while not stopped sets stopped and calls
   * handleConnectionError once.
   */
  public final void run() {
    boolean connectionLost = false;

    while(!this.stopped) {
      try {
        byte[] packet;
        if ((packet = this.readPacket()) != null) {
          MessageDecoder decoder = new MessageDecoder(packet);
          if (decoder.parse()) {
            this.client.handlePacket(decoder);
          }
        } else {
          try {
            Thread.sleep(100L);
          } catch(InterruptedException ie) {

          }
        }

        continue;
      } catch (Throwable t) {
        if (!this.stopped) {
          connectionLost = true;
        }
      }

      if (connectionLost && !this.stopped) {
        this.stopped = true;
        this.client.handleConnectionError();
      }
    }

  }

  /**
   * Only queues matching the request's address whose count is still below 3 are retried: the count
   * is incremented, the queue unpaused and the chat reopened.
   */
  private void retryStartChat(SyncRequest req) {
    switch (req.kind) {
      case 9:
        MessageQueue[] queues = this.client.controller.chatItems;

        for(int i = 0; i < queues.length; ++i) {
          if (null != queues[i] && queues[i].count < 3 && queues[i].address.equals(req.item.address)) {
            queues[i].increment();
            queues[i].paused = false;
            (new StringBuffer())
              .append(queues[i].count)
              .append(".[")
              .append(req.item.address)
              .append("]")
              .toString();
            this.client.openChat(queues[i]);
          }
        }
      default:
    }
  }

  /**
   * checkResponseTimeout reports if stopResponseWait isn't called within 120 s.
   */
  public static void startResponseWait() {
    waitingForResponse = true;
    try {
      waitStartTime = System.currentTimeMillis();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  public static void stopResponseWait() {
    waitingForResponse = false;
  }

  static {
    waitingForResponse = false;
    waitStartTime = 0L;
  }
}
