/*
 * Holds items in the parallel arrays items and counts, with the first size slots in use. Stackable
 * items share one slot per id up to a count of 99, while other items take one slot per piece, and
 * removal shifts later slots down so the used slots stay packed.
 */
package game;

public final class ItemBag
{

	Item[]	items		= null;

	byte[]	counts		= null;

	short	capacity	= 0;

	short	size;

	ItemBag( short count )
	{
		capacity = 9999;
		size = 0;
		items = new Item[capacity];
		counts = new byte[capacity];
	}

	/**
	 * A full bag still accepts a stackable item whose slot holds fewer than 99. Example: a
	 * stackable slot at 98 goes to 99, and the next add returns false.
	 */
	public final boolean add( Item item )
	{
		int itemIndex = indexOf( item );
		if( size >= capacity )
		{
			if( ( itemIndex >= 0 ) && item.stackable && ( counts[itemIndex] < 99 ) )
			{
				counts[itemIndex]++;
				return true;
			} else
				return false;
		} else
		{
			if( item.stackable && ( itemIndex != -1 ) )
			{
				if( counts[itemIndex] >= 99 )
					return false;
				else
				{
					counts[itemIndex]++;
					return true;
				}
			}
			items[size] = item;
			counts[size] = 1;
			size++;
			return true;
		}
	}

	/**
	 * A stackable item joins its slot only if the total stays at 99 or less, so 95 + 5 fits but 95
	 * + 6 fails; a new stackable slot takes count directly. Other items need count free slots, and
	 * every piece after the first is a fresh ItemDatabase instance.
	 */
	final boolean addCount( Item item, int count )
	{
		if( item.stackable )
		{
			int itemIndex = 0;
			if( ( itemIndex = indexOf( item ) ) >= 0 )
			{
				if( counts[itemIndex] + count <= 99 )
				{
					counts[itemIndex] += count;
					return true;
				} else
					return false;
			}
			if( size < capacity )
			{
				items[size] = item;
				counts[size] = (byte) count;
				size++;
				return true;
			} else
				return false;
		}

		if( size + count <= capacity )
		{
			for( int i = 0; i < count; i++ )
			{
				items[size] = i == 0 ? item : ItemDatabase.createItem( item.id ); // a piece of gear each, enhanced on its own
				counts[size] = 1;
				size++;
			}
			return true;
		}
		return false;
	}

	/**
	 * Finds the first slot with the item's id, then looks from there for this exact instance; if
	 * none is found, that first slot loses one.
	 */
	public final boolean remove( Item item )
	{
		int itemIndex = 0;
		if( ( itemIndex = indexOf( item ) ) == -1 )
			return false;
		for( int i = itemIndex; i < size; i++ )
			if( items[i] == item )
			{
				itemIndex = i; // this very piece, where same-id gear lies apart
				break;
			}
		if( counts[itemIndex] > 1 )
		{
			counts[itemIndex]--;
			return true;
		} else
		{
			// Shifting the tail down one slot closes the gap, then the last used slot is cleared.
			System.arraycopy( items, itemIndex + 1, items, itemIndex, size - itemIndex - 1 );
			System.arraycopy( counts, itemIndex + 1, counts, itemIndex, size - itemIndex - 1 );
			items[size - 1] = null;
			counts[size - 1] = 0;
			size--;
			return true;
		}
	}

	/**
	 * Like remove, but the first slot with the given id loses one, whichever instance it holds.
	 */
	public final boolean removeById( int itemId )
	{
		int itemIndex = 0;
		while( itemIndex < size )
		{
			if( itemId == items[itemIndex].id )
				break;
			itemIndex++;
		}
		if( itemIndex == size )
			return false;
		else if( counts[itemIndex] > 1 )
		{
			counts[itemIndex]--;
			return true;
		} else
		{
			System.arraycopy( items, itemIndex + 1, items, itemIndex, size - itemIndex - 1 );
			System.arraycopy( counts, itemIndex + 1, counts, itemIndex, size - itemIndex - 1 );
			items[size - 1] = null;
			counts[size - 1] = 0;
			size--;
			return true;
		}
	}

	/**
	 * Compares ids, not instances, so any item with the same id matches the first such slot.
	 */
	final int indexOf( Item item )
	{
		int itemIndex = 0;
		while( itemIndex < size )
		{
			if( item.id == items[itemIndex].id )
				return itemIndex;
			itemIndex++;
		}
		return -1;
	}

	final byte countOf( Item access )
	{
		int itemIndex = indexOf( access );
		return itemIndex >= 0 ? counts[itemIndex] : 0;
	}

	final void dump()
	{
		System.out.println( "[Bag]: " + String.valueOf( size ) + "/" + String.valueOf( capacity ) );
		for( short i = 0; i < size; i = (short) ( i + 1 ) )
		{
			System.out.println( "[Bag]: " + items[i].name + "\t" + String.valueOf( counts[i] ) );
		}
	}
}
