/*
 * Keeps a capped, doubly linked recency list of bitmap-holding nodes that are handed out to
 * callers and reused once the cap is reached. obtain either allocates a new node or takes an older
 * one from the tail end, then links it as the head and binds it to the caller; moveToHead
 * refreshes a node's place. detachAll empties the list into weak references, restoreAll relinks
 * the nodes that survived, and releaseAll and configure recycle everything. All state is static
 * and shared, and in every link "next" points toward the head and "prev" toward the tail.
 */
package cn.belrotor.lib;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BitmapPool {
	/**
	 * Upper bound on linked nodes; once size reaches it, obtain reuses a node instead of
	 * allocating one.
	 */
	private static int maxSize = 108;
	private static int size=0;
	/**
	 * head is the most recently obtained or moved node; tail is the oldest and the first candidate
	 * for reuse.
	 */
	private static BitmapNode head;
	private static BitmapNode tail;

	/**
	 * Detached nodes, held only weakly by the pool between detachAll and restoreAll or releaseAll.
	 */
	private static ArrayList weakRefs = new ArrayList();

	public static BitmapNode obtain(BitmapCallback itemData) {
		checkLinks();
		BitmapNode result = null;
	    // A new node counts only if its bitmap was allocated; an OutOfMemoryError or a null bitmap
	    // falls through to reuse below.
	    if (size < maxSize) {
	    	try {
	    		result = new BitmapNode();
	    	}catch (OutOfMemoryError ex) {
	    		result = null;
	    	}
	       	if (result != null) {
	       		if (result.bitmap == null) {
	       			result = null;
	           	}
	       		else {
	           		// The first node also becomes the tail; later new nodes are linked only at the
	           		// head further down.
	           		if (size == 0) {
	           			tail = result;
		           	}
	           		size++;
	       		}
	       }
	    }
        if (result == null) {
           	if (tail == null) {
            	return null;
           	}
           	// Searches from the oldest node for one not owned by itemData, so a caller is not
           	// handed a node it already holds.
           	for (result = tail; result != null; result = result.next) {
           		if (result.owner != itemData) break;
           	}
           	if (result == null) {
           		int i = 0;
           		for (BitmapNode n = tail; n != result; n = n.next) {
           			i++;
           		}
           	}
           	// A match at either end, or no match, takes the tail instead; a one-node list is
           	// emptied here, and the relink below makes that node both head and tail again.
           	if (result == tail || result == null || result.next == null || result.prev == null) {
           		result = tail;
           		tail = result.next;
           		if (tail != null) {
           			tail.prev = null;
           		}
           		else {
           			tail = result;
           			head = null;
           		}
           	}
           	else {
           		result.next.prev = result.prev;
           		result.prev.next = result.next;
           	}
        }
        // The chosen node, whether new or reused, becomes the head.
        if (head != null) {
               head.next = result;
        }
        result.prev = head;
        result.next = null;
        head = result;
        result.bind(itemData);
        checkLinks();

        return result;
	}

	public static void releaseAll() {
	    if (weakRefs != null) {
	        for (Object weakRef : weakRefs) {
	        	WeakReference ref = (WeakReference) weakRef;
	           if (ref != null) {
		           BitmapNode n = (BitmapNode)ref.get();
		           if (n != null && n.bitmap != null && !n.bitmap.isRecycled()) {
		        	   n.recycle();
		           }
	           }
	       }
	       weakRefs.clear();
	    }
	    // Recycles every linked node from tail to head before the counters are reset.
	    for (BitmapNode n = tail; n != null; n = n.next) {
	    	n.recycle();
	    }
	    size = 0;
	    tail = null;
	    head = null;
	}

	public static void configure(int i, int j, Bitmap.Config config) {
		// Any change in width, height or config recycles all pooled and detached nodes.
		if (BitmapNode.width != i || BitmapNode.height != j || BitmapNode.config.ordinal() != config.ordinal()) {
			BitmapNode.width = i;
			BitmapNode.height = j;
			BitmapNode.config = config;
			releaseAll();
		}
	}

	/**
	 * n must be linked in this list; a tail that is not the head always has a next, which the
	 * first branch relies on.
	 */
	public static void moveToHead(BitmapNode n) {
		if (n != head) {
			checkLinks();
			if (n == tail) {
				n.next.prev = null;
				tail = n.next;
			}
			else {
				n.next.prev = n.prev;
				n.prev.next = n.next;
			}
			n.prev = head;
			n.next = null;
			head.next = n;
			head = n;
			checkLinks();
		}
	}

	/**
	 * detachAll stored nodes from head to tail, and each survivor is prepended at the tail, so the
	 * oldest ends up at the tail again and recency order is kept; survivors past maxSize are
	 * recycled.
	 */
	public static void restoreAll() {
		for (Object weakRef : weakRefs) {
			BitmapNode n = (BitmapNode)((WeakReference)weakRef).get();
			if (n != null) {
				if (size < maxSize) {
					addToTail(n);
				}
				else {
					n.recycle();
				}
			}
		}
		weakRefs.clear();
	}

	/**
	 * Clears the owner and makes n the new oldest node.
	 */
	protected static void addToTail(BitmapNode n) {
		n.next = tail;
		n.bind(null);
		if (tail == null) {
			head = n;
			n.prev = null;
		}
		else {
			tail.prev = n;
		}
		tail = n;
		size++;
	}

	/**
	 * Walks from head to tail through prev, unbinding each node and keeping it only through a weak
	 * reference, then empties the list.
	 */
	public static void detachAll() {
	    ArrayList refs = weakRefs;
	    BitmapNode n = head;
	    while (n != null) {
	        BitmapNode next = n.prev;
	        n.bind(null);
	        refs.add(new WeakReference(n));
	        n = next;
	    }
	    head = null;
	    tail = null;
	    size = 0;
	}

	// Walks both chains as a consistency check; the results are not acted on
	private static void checkLinks() {
		// Each walk stops after at most size+1 steps, so a broken cycle cannot loop forever.
		BitmapNode cur = head;
		int i = 0;
		while (cur != null) {
			i++;
			if (cur == tail) break; 
			if (i > size) {
				break;
			}
			cur = cur.prev;
		}
		if (cur != tail) {
		}
		if (i != size) {
		}
		cur = tail;
		i = 0;
		while (cur != null) {
			i++;
			if (cur == head) {
				break;
			}
			if (i > size) break;
			cur = cur.next;
		}
		if (cur != head) {
		}
		if (i != size) {
		}
	}
}
