/*
 * Holds bytes only as XHelper.getXoredBytes returns them; getValue applies the same call again
 * before returning them.
 */
package com.cyvatro.android.core.enc;

public class XByteArr {

  public final byte[] value;

  public XByteArr(byte[] secret) {
    this.value = secret == null ? null : XHelper.getXoredBytes(secret);
  }

  public byte[] getValue() {
    return this.value == null ? null : XHelper.getXoredBytes(value);
  }

}
