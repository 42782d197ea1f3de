/*
 * A TextListener that can also receive a reply's raw bytes, with id and status.
 */
package com.eldato.XianMo_OL;

public interface BinaryListener extends TextListener
{
  void onBytes(int id, int status, byte[] data);
}
