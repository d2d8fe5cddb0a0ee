/*
 * Keeps a queue of on-screen notices as Progress items spread over 12 ordered buckets and shows
 * them one at a time on a single shared PageForm. addItem appends an item to a chosen bucket and
 * returns its itemId, which findById, showItem, useTextBox, setItemDelay and removeById then look
 * up. showNext shows the head of the lowest-index non-empty bucket, and showItem rebuilds the
 * screen for that item and records it in currentId. The removal methods and reset clear currentId,
 * and reset also empties every bucket and restarts the id counter.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

public final class MessageBox
{
	/**
	 * Number of buckets, so valid bucket indexes run from 0 to 11. Every scan walks them in that
	 * order, so lower indexes are found and shown first.
	 */
	private static final int BUCKET_COUNT = 12;

	public Displayable currentDisplay = null;

	private Vector buckets = new Vector(BUCKET_COUNT);

	/**
	 * itemId of the item last shown by showItem, or -1 after a removal or reset. getCurrentKind
	 * and removeCurrent look it up.
	 */
	public int currentId = -1;

	/**
	 * Shared PageForm reused for every item; initScreen wipes it before each item is shown.
	 */
	public PageForm screen = null;

	private AccountController owner = null;

	/**
	 * Counter fed to each new Progress. It is pre-incremented, so after construction or reset the
	 * first item gets 1.
	 */
	private int idCounter = 0;

	public MessageBox(AccountController owner)
	{
		this.owner = null;
		this.screen = null;

		this.owner = owner;
		if (null != this.buckets)
		{
			this.buckets.removeAllElements();
			this.buckets = null;
		}

		// Each of the 12 slots gets its own Vector, so getBucket never returns null for an index
		// in range.
		this.buckets = new Vector(BUCKET_COUNT);
		int i = 0;
		while (i < BUCKET_COUNT)
		{
			this.buckets.addElement(new Vector(1));
			i++;
		}

		this.screen = new PageForm(false);
		initScreen();
	}

	public final int addItem(byte bucketIndex, int id, String title, String hint, int firstKey, int secondKey, Object data)
	{
		// Out-of-range buckets are rejected with -1 before any item is created, so a bucketIndex
		// of 12 returns -1 and the counter does not advance.
		if (bucketIndex < 0 || bucketIndex > BUCKET_COUNT - 1) { return -1; }
		
		Progress item = createItem(id, data);
		item.setLabels(title, hint);
		item.setKeys(firstKey, secondKey);
		getBucket(bucketIndex).addElement(item);
		
		// Keeps the owner's last non-null display; a null display leaves the earlier value in
		// place.
		Displayable current;
		if ((current = this.owner.currentDisplay) != null)
		{
			this.currentDisplay = current;
		}
		return item.itemId;
	}

	/**
	 * Scans buckets 0 to 11 and each bucket from its head, returning the first item whose itemId
	 * matches, or null if none does.
	 */
	private Progress findById(int id)
	{
		int bucketIndex = 0;
		while (bucketIndex < BUCKET_COUNT)
		{
			Vector bucket;
			if ((bucket = getBucket((byte)bucketIndex)).size() > 0)
			{
				int idx = 0;
				while (idx < bucket.size())
				{
					Progress item;
					if ((item = (Progress)bucket.elementAt(idx)).itemId == id)
					{
						return item;
					}
					idx++;
				}
			}
			bucketIndex++;
		}
		return null;
	}

	/**
	 * Returns 0 when no queued item matches currentId.
	 */
	public final int getCurrentKind()
	{
		int value = 0;
		Progress item;
		if ((item = findById(this.currentId)) != null)
		{
			value = item.kind;
		}
		return value;
	}

	/**
	 * Returns the head of the lowest-index non-empty bucket, or null when all are empty; showNext
	 * depends on this order.
	 */
	private Progress firstItem()
	{
		Progress item = null;
		int bucketIndex = 0;
		while (bucketIndex < BUCKET_COUNT)
		{
			Vector bucket;
			if ((bucket = getBucket((byte)bucketIndex)).size() > 0)
			{
				item = (Progress)bucket.elementAt(0);
				break;
			}
			bucketIndex++;
		}
		return item;
	}

	private void refreshBuckets()
	{
		int bucketIndex = 0;
		while (bucketIndex < BUCKET_COUNT)
		{
			getBucket((byte)bucketIndex).size();
			bucketIndex++;
		}
	}

	public final Object getItemData(int id)
	{
		Object data = null;
		Progress item;
		if ((item = findById(id)) != null)
		{
			data = item.tag;
		}
		return data;
	}

	/**
	 * Callers pass 0 to 11; any other index makes Vector.elementAt throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private Vector getBucket(byte bucketIndex)
	{
		return (Vector)this.buckets.elementAt(bucketIndex);
	}

	public final boolean isEmpty()
	{
		int bucketIndex = 0;
		while (bucketIndex < BUCKET_COUNT)
		{
			Vector bucket;
			if ((bucket = getBucket((byte)bucketIndex)).size() > 0)
			{
				return false;
			}
			bucketIndex++;
		}
		return true;
	}

	private Progress createItem(int id, Object data)
	{
		Progress item = new Progress(++this.idCounter, id);
		item.tag = data;
		return item;
	}

	private void clearBuckets()
	{
		if (null != this.buckets)
		{
			this.buckets.removeAllElements();
			this.buckets = null;
		}
	}

	/**
	 * Besides emptying the queue, this clears the static AccountController.reconnectDialogId and
	 * restarts the counter. It then rebuilds all 12 empty buckets, because clearBuckets leaves
	 * buckets null and getBucket would fail on it.
	 */
	public final void reset()
	{
		AccountController.reconnectDialogId = -1;
		this.currentId = -1;
		this.idCounter = 0;
		clearBuckets();
		this.buckets = new Vector(BUCKET_COUNT);
		int i = 0;
		while (i < BUCKET_COUNT)
		{
			this.buckets.addElement(new Vector(1));
			i++;
		}
	}

	/**
	 * Removes only the first item whose itemId matches and clears currentId even when another item
	 * was on screen. It then sends key code -7 to the screen, the same code showItem sends when
	 * the screen's menu is open. An unknown id changes nothing.
	 */
	public final void removeById(int targetId)
	{
		int id = targetId;
		int bucketIndex = 0;
		while (bucketIndex < BUCKET_COUNT)
		{
			Vector bucket;
			if ((bucket = getBucket((byte)bucketIndex)).size() > 0)
			{
				int idx = 0;
				while (idx < bucket.size())
				{
					Progress item;
					if ((item = (Progress)bucket.elementAt(idx)).itemId == id)
					{
						bucket.removeElementAt(idx);
						this.currentId = -1;
						refreshBuckets();
						this.screen.keyPressed(-7);
						return;
					}
					idx++;
				}
			}
			bucketIndex++;
		}
	}

	/**
	 * Same search as removeById, but keyed on currentId and without sending the key event to the
	 * screen.
	 */
	public final void removeCurrent()
	{
		int id = this.currentId;
		int bucketIndex = 0;
		while (bucketIndex < BUCKET_COUNT)
		{
			Vector bucket;
			if ((bucket = getBucket((byte)bucketIndex)).size() > 0)
			{
				int idx = 0;
				while (idx < bucket.size())
				{
					Progress item;
					if ((item = (Progress)bucket.elementAt(idx)).itemId == id)
					{
						bucket.removeElementAt(idx);
						this.currentId = -1;
						refreshBuckets();
						return;
					}
					idx++;
				}
			}
			bucketIndex++;
		}
	}

	/**
	 * Looks only at bucket 2: it drops that bucket's head and clears currentId only if that head
	 * was the item on screen.
	 */
	public final void removeHead()
	{
		Vector bucket;
		if ((bucket = getBucket((byte)2)).size() > 0)
		{
			Progress item;
			if ((item = (Progress)bucket.elementAt(0)).itemId == this.currentId)
			{
				this.currentId = -1;
			}
			bucket.removeElementAt(0);
			refreshBuckets();
		}
	}

	/**
	 * Clears items, keys, highlight and messages from the shared screen so nothing from the
	 * previous item stays visible.
	 */
	private void initScreen()
	{
		PageForm.resetScrollTick();
		this.screen.clearItems();
		this.screen.resetKeys();
		this.screen.setHighlighted(false);
		this.screen.clearMessages();
	}

	public final void useTextBox(int id)
	{
		Progress item;
		if ((item = findById(id)) != null)
		{
			item.textBox = true;
		}
	}

	public final void setItemDelay(int id, int delaySeconds)
	{
		Progress item;
		if ((item = findById(id)) != null)
		{
			item.dismissDelay = delaySeconds;
		}
	}

	/**
	 * Shows the head of the lowest-index non-empty bucket without removing it, and returns false
	 * when the queue is empty.
	 */
	public final boolean showNext()
	{
		Progress item;
		if ((item = firstItem()) == null) { return false; }
		
		showItem(item);
		return true;
	}

	public final void showItem(int id)
	{
		Progress item;
		if ((item = findById(id)) != null)
		{
			showItem(item);
		}
	}

	/**
	 * The body follows a fixed precedence. A text-box item gets an InputBox holding the hint;
	 * otherwise an item with a valid percent gets a message plus a progress value; otherwise the
	 * hint becomes the headline.
	 */
	private void showItem(Progress item)
	{
		initScreen();
		
		this.screen.setStatusLine(0, item.title);
		
		if (item.firstKey != -1)
		{
			this.screen.setSoftKey(item.firstKey);
		}
		if (item.secondKey != -1)
		{
			this.screen.setSoftKey(item.secondKey);
		}
		
		if (item.textBox)
		{
			// The box fills the area below the title bar and above the soft key bar. For example,
			// a height of 320 minus a 40-pixel soft key bar and a 30-pixel title bar leaves 250.
			InputBox inputBox = new InputBox(this.screen.getWidth(), this.screen.getHeight() - this.screen.getSoftKeyBarHeight() - this.screen.titleBarHeight, this.screen.getItemRowHeight(), TextUtils.defaultFont, false, this.owner, true, false);
			inputBox.focused = false;
			inputBox.setText(item.hint);
			inputBox.layout();
			this.screen.addItem(inputBox, 0, this.screen.titleBarHeight, 4);
		}
		else if (item.hasValidPercent())
		{
			this.screen.showMessage(item.hint, 1);
			this.screen.setProgress(item.percent);
		}
		else
		{
			this.screen.setHeadline("", item.hint);
		}
		
		// Only items with neither soft key get a timed dismissal, using the dismissDelay set by
		// setItemDelay.
		if (item.firstKey == -1 && item.secondKey == -1)
		{
			this.screen.scheduleDismiss(item.dismissDelay);
		}
		
		if (this.screen.menuOpen)
		{
			this.screen.keyPressed(-7);
		}
		this.screen.setFrameInterval(200);
		this.screen.controller = this.owner;
		// currentId is recorded before the screen becomes current, so removeCurrent and
		// getCurrentKind refer to this item from then on.
		this.currentId = item.itemId;
		TextUtils.getDisplay().setCurrent(this.screen);
	}
}
