/*
 * Holds two integer modes, a blocking flag and an integer security level, and turns that level
 * into overlapping yes/no categories. A new instance starts with both modes at 1, level 0 and
 * blocking off. Copies are shallow clones made by copy(), which clone() also uses.
 */
package com.galdavik.config2;

import java.io.Serializable;

public class LegacyConfiguration implements Serializable, Cloneable {
  private final String name = "Configuration";
  private int firstMode;
  private int secondMode;
  private boolean blockingEnabled;
  private int securityLevel;

  public LegacyConfiguration() {
    firstMode = 1;
    secondMode = 1;
    securityLevel = 0;
  }

  /**
   * Levels 3, 4 and 5 count as high; level 5 is also prompt and allowed, so one level can belong
   * to several categories.
   */
  public boolean isSecurityHigh() {
    return getSecurityLevel() == 3
        || getSecurityLevel() == 4
        || getSecurityLevel() == 5;
  }

  public boolean isSecurityPrompt() {
    return getSecurityLevel() == 2
        || getSecurityLevel() == 5;
  }

  /**
   * Level 3 is high but not allowed, and level 0 falls in none of the three categories.
   */
  public boolean isSecurityAllowed() {
    return getSecurityLevel() == 2
        || getSecurityLevel() == 1
        || getSecurityLevel() == 4
        || getSecurityLevel() == 5;
  }

  public int getSecurityLevel() {
    return securityLevel;
  }

  /**
   * @param firstMode
   *          the firstMode to set
   */
  public void setFirstMode(int firstMode) {

    this.firstMode = firstMode;
  }

  public boolean isFirstMode(int firstMode) {

    return this.firstMode == firstMode;
  }

  /**
   * @param blockingEnabled
   *          the blockingEnabled to set
   */
  public void setBlockingEnabled(boolean blockingEnabled) {

    this.blockingEnabled = blockingEnabled;
  }

  /**
   * @param secondMode
   *          the secondMode to set
   */
  public void setSecondMode(int secondMode) {
    this.secondMode = secondMode;
  }

  public boolean isSecondMode(int secondMode) {

    return this.secondMode == secondMode;
  }

  /**
   * @return the blockingEnabled
   */
  public boolean isBlockingEnabled() {

    return blockingEnabled;
  }

  /**
   * Every field is a primitive or a final String, so the shallow clone shares no mutable state
   * with the source.
   */
  protected LegacyConfiguration copy() throws CloneNotSupportedException {
    return (LegacyConfiguration) super.clone();
  }

  public void setSecurityLevel(int securityLevel) {

    this.securityLevel = securityLevel;
  }

  @Override
  protected Object clone() throws CloneNotSupportedException {
    return this.copy();
  }

  /**
   * Gives the same answer as isSecurityHigh, so true only for levels 3 to 5.
   */
  public boolean isSecurityEnabled() {
    return isSecurityHigh();
  }

  public boolean isSecurityLevel(int level) {
    return securityLevel == level;
  }
}
