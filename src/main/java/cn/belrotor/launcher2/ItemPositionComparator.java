package cn.belrotor.launcher2;

import java.util.Comparator;

class ItemPositionComparator implements Comparator<ItemInfo> {

	final LoaderTask mTask;

	ItemPositionComparator(LoaderTask task) {

		mTask = task;

	}

	/**
	 * Sorts items in container -100 by screen, then cellX; items elsewhere sort after them and
	 * compare as 0 with each other.
	 */
	public int compareItems(ItemInfo a, ItemInfo b) {

		if (a.getContainer() == -100L && b.getContainer() == -100L) {

			int result = -1;

			if (a.getScreen() > b.getScreen()) {

				result = 1;

			} else if (a.getScreen() != b.getScreen()) {

				// Here a's screen is lower, so a sorts first.
				return result;

			} else if (a.getCellX() > b.getCellX()) {

				result = 1;

			} else if (a.getCellX() == b.getCellX()) {

				result = 0;

			}

			return result;

		}

		if (a.getContainer() == -100L) {

			return -1;

		}

		if (b.getContainer() == -100L) {

			return 1;

		}

		return 0;

	}

	public int compare(ItemInfo a, ItemInfo b) {

		return compareItems(a, b);

	}

}
