package com.galdavik.config2;

import java.io.Serializable;

/**
 * These are the settings parsed from the 200 tag. Every mode starts at 1 except the two NOS modes,
 * which start at 0. The parser accepts only 0 to 3 for each mode.
 */
public class Configuration2 implements Serializable, Cloneable {
  private int scanMode = 1;
  private int beepMode = 1;
  private int vibrateMode = 1;
  private int lightMode = 1;
  private int displayMode = 1;
  private int cacheMode = 1;
  private int nosMode = 0;
  private int nosExtraMode = 0;
  private int securityMode = 1;
  /**
   * Subtypes start as empty strings. ConfigurationManager compares them with "" to decide whether
   * the NOS modes stay on.
   */
  private String subtype = "";
  private String subtypeAlt = "";
  private String subtypeExtra = "";

  /**
   * @return the scanMode
   */
  public int getScanMode() {
    return scanMode;
  }

  /**
   * @param scanMode
   *          the scanMode to set
   */
  public void setScanMode(int scanMode) {
    this.scanMode = scanMode;
  }

  /**
   * @param subtype
   *          the subtype to set
   */
  public void setSubtype(String subtype) {
    this.subtype = subtype;
  }

  /**
   * @return the beepMode
   */
  public int getBeepMode() {
    return beepMode;
  }

  /**
   * @param beepMode
   *          the beepMode to set
   */
  public void setBeepMode(int beepMode) {
    this.beepMode = beepMode;
  }

  /**
   * @param subtypeAlt
   *          the subtypeAlt to set
   */
  public void setSubtypeAlt(String subtypeAlt) {
    this.subtypeAlt = subtypeAlt;
  }

  /**
   * @return the vibrateMode
   */
  public int getVibrateMode() {
    return vibrateMode;
  }

  /**
   * @param vibrateMode
   *          the vibrateMode to set
   */
  public void setVibrateMode(int vibrateMode) {
    this.vibrateMode = vibrateMode;
  }

  /**
   * @param subtypeExtra
   *          the subtypeExtra to set
   */
  public void setSubtypeExtra(String subtypeExtra) {
    this.subtypeExtra = subtypeExtra;
  }

  /**
   * Cloning goes through copy. A shallow copy is enough because all fields are primitives or
   * immutable strings.
   */
  @Override
  protected Object clone() throws CloneNotSupportedException {
    return this.copy();
  }

  /**
   * @return the lightMode
   */
  public int getLightMode() {
    return lightMode;
  }

  /**
   * @param lightMode
   *          the lightMode to set
   */
  public void setLightMode(int lightMode) {
    this.lightMode = lightMode;
  }

  /**
   * @return the displayMode
   */
  public int getDisplayMode() {
    return displayMode;
  }

  /**
   * @param displayMode
   *          the displayMode to set
   */
  public void setDisplayMode(int displayMode) {
    this.displayMode = displayMode;
  }

  /**
   * @return the cacheMode
   */
  public int getCacheMode() {
    return cacheMode;
  }

  /**
   * @param cacheMode
   *          the cacheMode to set
   */
  public void setCacheMode(int cacheMode) {
    this.cacheMode = cacheMode;
  }

  /**
   * @return the nosMode
   */
  public int getNosMode() {
    return nosMode;
  }

  /**
   * @param nosMode
   *          the nosMode to set
   */
  public void setNosMode(int nosMode) {
    this.nosMode = nosMode;
  }

  /**
   * @return the nosExtraMode
   */
  public int getNosExtraMode() {
    return nosExtraMode;
  }

  /**
   * @param nosExtraMode
   *          the nosExtraMode to set
   */
  public void setNosExtraMode(int nosExtraMode) {
    this.nosExtraMode = nosExtraMode;
  }

  /**
   * @return the subtype
   */
  public String getSubtype() {
    return subtype;
  }

  /**
   * @param securityMode
   *          the securityMode to set
   */
  public void setSecurityMode(int securityMode) {
    this.securityMode = securityMode;
  }

  /**
   * @return the subtypeAlt
   */
  public String getSubtypeAlt() {
    return subtypeAlt;
  }

  /**
   * @return the subtypeExtra
   */
  public String getSubtypeExtra() {
    return subtypeExtra;
  }

  /**
   * @return the securityMode
   */
  public int getSecurityMode() {
    return securityMode;
  }

  /**
   * This is a field-by-field copy. ConfigurationManager uses it to apply tag values to a copy
   * instead of the passed instance.
   */
  protected Configuration2 copy() throws CloneNotSupportedException {
    return (Configuration2) super.clone();
  }

}
