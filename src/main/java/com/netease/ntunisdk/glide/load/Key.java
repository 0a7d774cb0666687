package com.netease.ntunisdk.glide.load;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 *
 * <p>
 * E.g.:{@code
 * public class X implements Key {
 *   //Key会将radius参与运算
 *   @Override public void updateDiskCacheKey(MessageDigest messageDigest) {
 *     messageDigest.update(ByteBuffer.allocate(Integer.SIZE).putInt(radius).array());
 *   }
 *   @Override public boolean equals(Object o) {
 *     X other = (X) o;
 *     return radius == other.radius;
 *   }
 *   @Override public int hashCode() {
 *     return radius;
 *   }
 * }
 * )
 * }
 * </p>
 */
public interface Key {

  /**
   * Sets unique ids that make up this key on the given {@link MessageDigest}.
   *
   * @param messageDigest The {@link MessageDigest} to update.
   */
  void updateDiskCacheKey(MessageDigest messageDigest);
  /**
   * Implementations must override equals and hashCode together so that keys with the same inputs
   * match in memory caches, consistent with the bytes written to the digest.
   */
  boolean equals(Object o);
  int hashCode();

  String STRING_CHARSET_NAME = "UTF-8";
  /**
   * Fixed UTF-8 so string parts of a key hash to the same bytes on every device.
   */
  Charset CHARSET = Charset.forName(STRING_CHARSET_NAME);
}
