// Stand-in for React Native, whose JS engine and native bridge cannot run on the JVM: only the members this app calls.
package com.facebook.react.bridge;

import java.util.Arrays;
import java.util.List;

/** An array made on the Java side, as the bridge hands JavaScript arrays to native methods. */
public class JavaOnlyArray implements ReadableArray {
  private final List<Object> mValues;

  private JavaOnlyArray(Object... values) {
    mValues = Arrays.asList(values);
  }

  public static JavaOnlyArray of(Object... values) {
    return new JavaOnlyArray(values);
  }

  @Override
  public int size() {
    return mValues.size();
  }

  @Override
  public String getString(int index) {
    return (String) mValues.get(index);
  }
}
