/*
 * Tracks pooled elements in two lists, m_inUse for elements handed out and m_available for idle
 * ones. lock moves the front idle element into use and unlock moves it back to the front, so the
 * most recently returned element is the next one lent out. Every operation is traced through
 * OdxCLJTrace, and no method synchronizes.
 */
package belretix.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

//=================================================================================================
// This class manages a pool of objects, keeping track of which are in use and which are
// available.
//=================================================================================================

public final class OdxCLJPoolArray <E>
{
  private ArrayList<E> m_inUse;
  private LinkedList<E> m_available;

  private void trace(String message)
  {
    OdxCLJTrace.print(this, message);
  }

  public OdxCLJPoolArray()
  {
    m_inUse = new ArrayList<E>();
    m_available = new LinkedList<E>();
  }

  public int size()
  {
    return m_inUse.size() + m_available.size();
  }

  public boolean isEmpty()
  {
    return m_inUse.size() == 0 && m_available.size() == 0;
  }

  public int getLockCount()
  {
    return m_inUse.size();
  }

  public void add(E element)
  {
    trace("add");

    // There is no duplicate check, so adding the same element twice makes it count twice in size.
    m_available.addFirst(element);
  }

  public void addLock(E element)
  {
    trace("addLock");

    m_inUse.add(element);
  }

  public E lock()
  {
    trace("lock");

    // Returns null when nothing is idle; a null stored at the front is also returned as null but
    // stays in m_available.
    if (m_available.isEmpty()) return null;

    E element = m_available.getFirst();
    if (element != null)
    {
      m_inUse.add(element);
      m_available.removeFirst();
    }

    return element;
  }

  public void unlock(E element)
  {
    trace("unlock");

    // Elements not currently in use are ignored, so unlocking twice or unlocking an unknown
    // element has no effect.
    if (m_inUse.remove(element))
    {
      m_available.addFirst(element);
    }
  }

  public Iterator<E> iterator()
  {
    trace("iterator");

    // Iterates over a snapshot with in-use elements first, so pool changes made during the
    // iteration are not seen, and the iterator's remove does not touch the pool.
    ArrayList<E> copy = new ArrayList<E>();

    if (!m_inUse.isEmpty()) copy.addAll(m_inUse);
    if (!m_available.isEmpty()) copy.addAll(m_available);

    return copy.iterator();
  }

  public void clear()
  {
    trace("clear");

    m_available.clear();
    m_inUse.clear();
  }

  public void remove(E element)
  {
    trace("remove");

    if (m_inUse.contains(element))
    {
      m_inUse.remove(element);
    }
    else if (m_available.contains(element))
    {
      m_available.remove(element);
    }
  }

  public void dump()
  {
    OdxCLJTrace.print("Inside " + this);
    OdxCLJTrace.print(" - Used: " + m_inUse);
    OdxCLJTrace.print(" - Available: " + m_available);
  }
}
