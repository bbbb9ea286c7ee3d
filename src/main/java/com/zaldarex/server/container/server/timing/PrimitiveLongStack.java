package com.zaldarex.server.container.server.timing;

import java.io.Serializable;
import java.util.Arrays;
import java.util.EmptyStackException;

/**
 * A stack of longs implementation, for storing the start time of events as primitive longs,
 * to avoid expensive boxing and unboxing of longs.
 */
public class PrimitiveLongStack implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Slots 0 to topOfStack hold live values; anything above is stale and is overwritten by the next
   * push.
   */
  private long[] theArray;
  private int topOfStack;
  private static final int DEFAULT_CAPACITY = 10;

  /**
   * Create a stack with the default capacity.
   */
  public PrimitiveLongStack() {
    this(DEFAULT_CAPACITY);
  }

  /**
   * Create a stack with the specified initial capacity. The stack will double in size as required.
   */
  public PrimitiveLongStack(int initialCapacity) {
    theArray = new long[initialCapacity];
    // -1 marks empty, and topOfStack is always the index of the top value, so the depth is
    // topOfStack + 1.
    topOfStack = -1;
  }

  public PrimitiveLongStack(PrimitiveLongStack start) {
    // Copies only the live values into an array of exactly that depth, e.g. depth 3 gives capacity
    // 3; an empty source gets the default capacity.
    this(start.topOfStack == -1 ? DEFAULT_CAPACITY : start.topOfStack + 1);
    for (int k = 0; k <= start.topOfStack; k++) {
      this.theArray[k] = start.theArray[k];
    }
    this.topOfStack = start.topOfStack;
  }

  /**
   * Push a value on to the stack.
   */
  public final void push(long value) {
    // Grows before writing when full, e.g. capacity 10 becomes 20 on the eleventh push.
    if (topOfStack + 1 == theArray.length)
      doubleArray();

    theArray[++topOfStack] = value;
  }

  /**
   * Pop a value from the stack, and throw an {@link EmptyStackException} is the stack is empty.
   */
  public final long pop() {
    if (isEmpty())
      throw new EmptyStackException();
    return theArray[topOfStack--];
  }

  /**
   * Get the value from the top of the stack, without removing it from the stack, and throw an
   * {@link EmptyStackException} is the stack is empty.
   */
  public final long peek() {
    if (isEmpty())
      throw new EmptyStackException();
    return theArray[topOfStack];
  }

  /**
   * @return true if the stack is empty, false otherwise.
   */
  public final boolean isEmpty() {
    return topOfStack == -1;
  }

  /**
   * This method makes the stack empty with no values on it.
   */
  public final void makeEmpty() {
    // Old values stay in the array and are overwritten by later pushes.
    topOfStack = -1;
  }

  /**
   * @return the current depth of the stack.
   */
  public final int getDepth() {
    if (isEmpty()) {
      return 0;
    } else {
      return topOfStack + 1;
    }
  }

  private void doubleArray() {
    theArray = Arrays.copyOf(theArray, theArray.length * 2);
  }
}
