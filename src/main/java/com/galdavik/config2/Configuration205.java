package com.galdavik.config2;

import java.io.Serializable;

/**
 * @Description : This class represents the configuration parsed from the tag
 *              205.
 */
public class Configuration205 implements Serializable, Cloneable {

  private final String name = "Configuration205";
  private int firstMode;
  private int secondMode;
  private int thirdMode;
  private int fourthMode;

  /**
   * These are the defaults kept when the 205 tag is absent. The parser accepts 0 or 1 for the
   * first three modes and 0 to 3 for the fourth.
   */
  public Configuration205() {
    firstMode = 1;
    secondMode = 1;
    thirdMode = 0;
    fourthMode = 1;
  }

  /**
   * A shallow copy is enough because every field is a primitive or a string.
   */
  protected Configuration205 copy() throws CloneNotSupportedException {
    return (Configuration205) super.clone();
  }

  /**
   * @param firstMode
   *          the firstMode to set
   */
  public void setFirstMode(int firstMode) {

    this.firstMode = firstMode;
  }

  /**
   * @param secondMode
   *          the secondMode to set
   */
  public void setSecondMode(int secondMode) {
    this.secondMode = secondMode;
  }

  /**
   * @param thirdMode
   *          the thirdMode to set
   */
  public void setThirdMode(int thirdMode) {
    this.thirdMode = thirdMode;
  }

  @Override
  protected Object clone() throws CloneNotSupportedException {
    return this.copy();
  }

  /**
   * @param fourthMode
   *          the fourthMode to set
   */
  public void setFourthMode(int fourthMode) {

    this.fourthMode = fourthMode;
  }

  /**
   * Compares the stored value with the one given.
   */
  public boolean isFourthMode(int fourthMode) {

    return this.fourthMode == fourthMode;
  }

}
