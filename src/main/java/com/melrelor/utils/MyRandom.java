/*
 * Gives random ints from 1 to range that never repeat the previous result, through one shared
 * instance whose range is fixed by the first getInstance call.
 */
package com.melrelor.utils;

import java.util.Random;

public class MyRandom
{
  private static MyRandom instance = null;
  private final Random random = new Random();
  
  private int previous;

  private final int range;

  protected MyRandom(int range)
  {
    this.range = range;
  }

  public static MyRandom getInstance(int range)
  {
    if (instance == null)
    {
      instance = new MyRandom(range);
    }
    return instance;
  }

  public int nextRnd()
  {
    int rnd;
    if (this.previous == 0)
    {
      rnd = this.random.nextInt(range) + 1;
      this.previous = rnd;
    }
    else
    {
      // Draws from range − 1 values and skips past the previous one: with range 4 and previous 2,
      // draws of 1, 2 and 3 become 1, 3 and 4. A range below 2 makes nextInt throw.
      rnd = this.random.nextInt(range - 1) + 1;
      if (rnd >= this.previous)
      {
          ++rnd;
      }
      this.previous = rnd;
    }
    return rnd;
  }
}
