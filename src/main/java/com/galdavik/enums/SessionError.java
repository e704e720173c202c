package com.galdavik.enums;

/**
 * Error Codes for handling session errors
 * 
 */
public enum SessionError
{
  /**
   * CodedException.getMessage() returns these names, so renaming one changes the reported message
   * text.
   */
  ERROR_SESSION_CLOSED, ERROR_SESSION_TIMEOUT;
}
