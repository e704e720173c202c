/*
 * Two document actions: showing the document or taking a signature.
 */
package com.galdavik.enums;

public enum DocumentAction
{
  SHOW_DOCUMENT, SIGNATURE;
}
