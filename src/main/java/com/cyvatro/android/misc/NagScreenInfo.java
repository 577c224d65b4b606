/*
 * Holds one nag screen's size, repeat interval in minutes, display state and page address.
 * toString joins the five fields with "||". NagScreenManager uses that string as both the
 * preference key and the stored value, parses it back, and treats two objects with the same string
 * as the same screen.
 */
package com.cyvatro.android.misc;

public class NagScreenInfo {

  public int width = 0;

  public int height = 0;

  /**
   * Minutes between showings; 0 means show once.
   */
  public int frequency = 0;

  public String state;

  public String url;

  public NagScreenInfo() {
  }

  public NagScreenInfo(
      int width,
      int height,
      int frequency,
      String state,
      String url) {
    this.width = width;
    this.height = height;
    this.frequency = frequency;
    this.state = state;
    this.url = url;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public int getFrequency() {
    return frequency;
  }

  public String getState() {
    return state;
  }

  public String getUrl() {
    return url;
  }

  /**
   * For example, width 300, height 250, frequency 60 and state "normal" give
   * "300||250||60||normal||" followed by the url.
   */
  @Override
  public String toString() {

    StringBuilder sb = new StringBuilder();
    sb.append(getWidth());
    sb.append("||");
    sb.append(getHeight());
    sb.append("||");
    sb.append(getFrequency());
    sb.append("||");
    sb.append(getState());
    sb.append("||");
    sb.append(getUrl());

    return sb.toString();
  }

  /**
   * Two instances are equal exactly when their joined strings match, so every field takes part.
   */
  @Override
  public boolean equals(Object o) {

    if (o instanceof NagScreenInfo) {
      return toString().equals(o.toString());
    }

    return false;
  }
}
