/*
 * Receives a server reply decoded as text, with its protocol id and status.
 */
package com.eldato.XianMo_OL;

public interface TextListener
{
  void onText(int id, int status, String text);
}
