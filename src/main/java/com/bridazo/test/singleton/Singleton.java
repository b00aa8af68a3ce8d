/*
 * Lazy holder singleton: the instance is created when Holder is first loaded, under
 * class-initialization locking.
 */
package com.bridazo.test.singleton;

public final class Singleton {

  private Singleton() {
  }

  public static final class Holder {
    private static final Singleton instance = new Singleton();

    public static Singleton getInstance() {
      return instance;
    }
  }
}
