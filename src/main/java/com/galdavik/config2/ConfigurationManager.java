package com.galdavik.config2;

import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns tag strings such as "[200:...]", "[201:...]" and "[205:...]" into configuration objects,
 * starting from a passed configuration or from defaults.
 */
public class ConfigurationManager {

  private static ConfigurationManager ref = null;

  private ConfigurationManager() {

  }

  /**
   * @return the single instance of the class
   */
  public static ConfigurationManager getInstance() {
    if (ConfigurationManager.ref != null) {
      return ConfigurationManager.ref;
    }
    synchronized (ConfigurationManager.class) {
      ConfigurationManager.ref = new ConfigurationManager();
    }
    return ConfigurationManager.ref;
  }

  /**
   * @param configString200
   *          the tag string containing values
   * @param clone
   *          the configuration to populate
   * @return the parsed Configuration
   * @throws CloneNotSupportedException
   */
  private Configuration2 parseTag200Config(Configuration2 clone, String configString200) throws CloneNotSupportedException {
    Configuration2 clonedConfig;
    // Blank input gives a copy of the passed configuration, or fresh defaults when none is passed.
    if (Utility.isBlank(configString200)) {
      if (clone != null) {
        clonedConfig = clone.copy();
      } else {
        clonedConfig = new Configuration2();
      }
    } else {

      // If no "[200:...]" section matches, the subtype steps below write into a copy of the
      // passed configuration.
      if (clone != null) {
        clonedConfig = clone.copy();
      } else {
        clonedConfig = new Configuration2();
      }
      // The non-greedy group stops at the first closing bracket. For example,
      // "[200:1;2;0][200.8:AB]" gives "1;2;0". "[200.8:" does not match here because a dot follows
      // 200.
      Pattern pattern = Pattern.compile("\\[200:(.*?)\\]");
      Matcher matcher = pattern.matcher(configString200);
      if (matcher.find()) {
        Configuration2 tempConfig;
        if (clone != null) {
          tempConfig = clone.copy();
        } else {
          tempConfig = new Configuration2();
        }
        // Values are applied to a copy, so on this path the passed configuration is left
        // unchanged.
        clonedConfig = applyTag200Values(tempConfig, matcher.group(1));
      }
      // Get subtype from configuration string
      pattern = Pattern.compile("\\[200.8:(.*?)\\]");
      matcher = pattern.matcher(configString200);
      if (matcher.find()) {
        clonedConfig.setSubtype(matcher.group(1) != null ? matcher.group(1) : "");
      }
      // Get subtypeAlt from configuration string
      pattern = Pattern.compile("\\[200.9.1:(.*?)\\]");
      matcher = pattern.matcher(configString200);
      if (matcher.find()) {
        clonedConfig.setSubtypeAlt(matcher.group(1) != null ? matcher.group(1) : "");
      }
      // Get subtypeExtra from configuration string
      pattern = Pattern.compile("\\[200.9.2:(.*?)\\]");
      matcher = pattern.matcher(configString200);
      if (matcher.find()) {
        clonedConfig.setSubtypeExtra(matcher.group(1) != null ? matcher.group(1) : "");
      }

      // Disable the NOS mode when no subtype is given
      if (clonedConfig.getNosMode() == 1 || clonedConfig.getNosMode() == 2) {
        if (clonedConfig.getSubtype().equalsIgnoreCase("")) {
          clonedConfig.setNosMode(0);
        }
      }

      // Disable the NOS extra mode when no alternative or extra subtype is given
      if (clonedConfig.getNosExtraMode() == 1 || clonedConfig.getNosExtraMode() == 2) {
        if (clonedConfig.getSubtypeAlt().equalsIgnoreCase("") && clonedConfig.getSubtypeExtra().equalsIgnoreCase("")) {
          clonedConfig.setNosExtraMode(0);
        }
      }
    }

    return clonedConfig;
  }

  /**
   * @param configString201
   *          the tag string containing values
   * @param clone
   *          the configuration to populate
   * @return the parsed Configuration
   * @throws CloneNotSupportedException
   */
  private LegacyConfiguration parseTag201Config(LegacyConfiguration clone, String configString201) throws CloneNotSupportedException {
    LegacyConfiguration clonedConfig = null;
    if (Utility.isBlank(configString201)) {
      if (clone != null) {
        clonedConfig = clone.copy();
      } else {
        clonedConfig = new LegacyConfiguration();
      }
    } else {

      // Checks run in order: a "[201:...]" section wins over "PROP:SRQ", which wins over
      // "PROP:NOS". A string holding both properties is therefore handled as SRQ.
      Pattern pattern = Pattern.compile("\\[201:(.*?)\\]");
      Matcher matcher = pattern.matcher(configString201);
      if (matcher.find()) {
        if (clone != null) {
          clonedConfig = applyTag201Values(clone.copy(), matcher.group(1));
        } else {
          clonedConfig = applyTag201Values(new LegacyConfiguration(), matcher.group(1));
        }

      } else if (configString201.contains("PROP:SRQ")) {
        // Both property branches ignore the passed configuration and return a new one at level 0
        // with blocking on.
        clonedConfig = parseSrqProperty(clone, configString201);
      } else if (configString201.contains("PROP:NOS")) {
        clonedConfig = parseNosProperty(clone, configString201);
      } else {
        if (clone == null) {
          clonedConfig = new LegacyConfiguration();
        } else {
          // A string with none of the recognized parts returns the passed instance itself, not a
          // copy.
          clonedConfig = clone;
        }
      }
    }
    return clonedConfig;
  }

  /**
   * @param configString
   *          201
   */
  private LegacyConfiguration parseNosProperty(LegacyConfiguration clone, String configString) {
    // Both arguments are ignored. The result has security level 0, blocking enabled and both modes
    // at their default of 1.
    LegacyConfiguration conf = new LegacyConfiguration();
    conf.setSecurityLevel(0);
    conf.setBlockingEnabled(true);
    LogUtility.logInfo(LogUtility.LogType.GENERAL, "ConfigurationManager", "parseNOSProperty()", "NOS prop exists so return custom configuration with SECURITY_NO");
    return conf;
  }

  /**
   * @param configString
   *          201
   */
  private LegacyConfiguration parseSrqProperty(LegacyConfiguration clone, String configString) {
    // Builds the same result as parseNosProperty: level 0, blocking on, default modes.
    LegacyConfiguration conf = new LegacyConfiguration();
    conf.setSecurityLevel(0);
    conf.setBlockingEnabled(true);
    LogUtility.logInfo(LogUtility.LogType.GENERAL, "ConfigurationManager", "parseSRQProperty()",
        "NOS prop exists so return custom configuration with SECURITY_BEFORE_BLOCKING");
    return conf;
  }

  /**
   * @param configString205
   *          the tag string containing values
   * @param clone
   *          the configuration to populate
   * @return the parsed Configuration
   * @throws CloneNotSupportedException
   */
  private Configuration205 parseTag205Config(Configuration205 clone, String configString205) throws CloneNotSupportedException {
    Configuration205 clonedConfig;
    if (Utility.isBlank(configString205)) {
      if (clone != null) {
        clonedConfig = clone.copy();
      } else {
        clonedConfig = new Configuration205();
      }
    } else {
      // A "[205:...]" section is applied to a copy. Without one, the passed instance itself is
      // returned.
      Pattern pattern = Pattern.compile("\\[205:(.*?)\\]");
      Matcher matcher = pattern.matcher(configString205);
      if (matcher.find()) {
        Configuration205 tempConfig;
        if (clone != null) {
          tempConfig = clone.copy();
          clonedConfig = applyTag205Values(tempConfig, matcher.group(1));
        } else {
          clonedConfig = applyTag205Values(new Configuration205(), matcher.group(1));
        }
      } else {
        if (clone == null) {
          clonedConfig = new Configuration205();
        } else {
          clonedConfig = clone;
        }
      }
    }
    return clonedConfig;
  }

  /**
   * @param configuration
   *          the configuration which should be updated
   * @param configString
   *          the string containing values
   * @return the updated Configuration2
   */
  private Configuration2 applyTag200Values(Configuration2 configuration, String configString) {

    // Changes and returns the given object. Fields 0 to 8 set scan, beep, vibrate, light, display,
    // security, cache, NOS and NOS extra. Security is at 5, before cache at 6.
    Configuration2 clonedConfig = configuration;
    // Only the first nine fields are read, and extra fields are ignored. split drops trailing
    // empty fields, so "1;;2;;" gives three entries, and positions after the last entry keep their
    // current values.
    int lim = 9; // Default limit
    String[] configStringArr = configString.split(";");
    if (configStringArr.length <= lim) {
      lim = configStringArr.length; // if limit is greater than the number of
      // elements in split string

    }
    for (int i = 0; i < lim; i++) {
      String tmp = configStringArr[i];
      // A blank field keeps the current value. For example, "1;;2" sets scan to 1, leaves beep
      // unchanged and sets vibrate to 2.
      if (!Utility.isBlank(tmp)) {
        try {
          switch (i) {
            case 0: {
              int tmpInt = Integer.parseInt(tmp);
              // Values outside 0 to 3 are skipped without logging.
              if (tmpInt > -1 && tmpInt <= 3) {
                clonedConfig.setScanMode(tmpInt);
              }
              break;
            }

            case 1: {
              int tmpInt = Integer.parseInt(tmp);
              if (tmpInt > -1 && tmpInt <= 3) {
                clonedConfig.setBeepMode(tmpInt);
              }
              break;
            }

            case 2: {
              int tmpInt = Integer.parseInt(tmp);
              if (tmpInt > -1 && tmpInt <= 3) {
                clonedConfig.setVibrateMode(tmpInt);
              }
              break;
            }

            case 3: {
              int tmpInt = Integer.parseInt(tmp);
              if (tmpInt > -1 && tmpInt <= 3) {
                clonedConfig.setLightMode(tmpInt);
              }
              break;
            }

            case 4: {
              int tmpInt = Integer.parseInt(tmp);
              if (tmpInt > -1 && tmpInt <= 3) {
                clonedConfig.setDisplayMode(tmpInt);
              }
              break;
            }

            case 5: {
              int tmpInt = Integer.parseInt(tmp);
              if (tmpInt > -1 && tmpInt <= 3) {
                clonedConfig.setSecurityMode(tmpInt);
              }
              break;
            }

            case 6: {
              int tmpInt = Integer.parseInt(tmp);
              if (tmpInt > -1 && tmpInt <= 3) {
                clonedConfig.setCacheMode(tmpInt);
              }
              break;
            }

            case 7: {
              int tmpInt = Integer.parseInt(tmp);
              if (tmpInt > -1 && tmpInt <= 3) {
                clonedConfig.setNosMode(tmpInt);
              }
              break;
            }

            case 8: {
              int tmpInt = Integer.parseInt(tmp);
              if (tmpInt > -1 && tmpInt <= 3) {
                clonedConfig.setNosExtraMode(tmpInt);
              }
              break;
            }

          }
        } catch (NumberFormatException nfe) {
          // A non-numeric field is logged and skipped. Later fields are still applied.
          LogUtility.logError(LogUtility.LogType.GENERAL, "ConfigurationManager", "parse200Tag():" + nfe);
        }
      }
    }
    return clonedConfig;
  }

  /**
   * @param configuration
   *          the configuration which should be updated
   * @param configString
   *          the string containing values
   * @return the updated Configuration
   */
  private Configuration205 applyTag205Values(Configuration205 configuration, String configString) {

    // Changes and returns the given object. Only fields 0 to 3 are read, and blank fields keep
    // their current value.
    Configuration205 clonedConfig = configuration;
    int lim = 4; // Default limit
    String[] configStringArr = configString.split(";");
    if (configStringArr.length <= lim) {
      lim = configStringArr.length; // if limit is greater than the number of
      // elements in split string

    }
    for (int i = 0; i < lim; i++) {
      String tmp = configStringArr[i];
      if (!Utility.isBlank(tmp)) {
        try {
          switch (i) {
            case 0: {
              int tmpInt = Integer.parseInt(tmp);
              if (tmpInt > -1 && tmpInt <= 1) {
                clonedConfig.setFirstMode(tmpInt);
              }
              break;
            }

            case 1: {
              int tmpInt = Integer.parseInt(tmp);
              if (tmpInt > -1 && tmpInt <= 1) {
                clonedConfig.setSecondMode(tmpInt);
              }
              break;
            }

            case 2: {
              int tmpInt = Integer.parseInt(tmp);
              if (tmpInt > -1 && tmpInt <= 1) {
                clonedConfig.setThirdMode(tmpInt);
              }
              break;
            }

            case 3: {
              int tmpInt = Integer.parseInt(tmp);
              // The fourth mode accepts 0 to 3, unlike the first three, which accept only 0 or 1.
              if (tmpInt > -1 && tmpInt <= 3) {
                clonedConfig.setFourthMode(tmpInt);
              }
              break;
            }

          }
        } catch (NumberFormatException nfe) {
          LogUtility.logError(LogUtility.LogType.GENERAL, "ConfigurationManager", " parse200Tag():" + nfe);
        }
      }
    }
    return clonedConfig;
  }

  /**
   * @param configuration
   *          the configuration which should be updated
   * @param configString
   *          the string containing values
   * @return the updated Configuration
   */
  private LegacyConfiguration applyTag201Values(LegacyConfiguration configuration, String configString) {

    // Changes and returns the given object. Field 0 sets the first mode, field 1 the second mode
    // and field 2 the security level. Blank fields keep their current value.
    LegacyConfiguration clonedConfig = configuration;
    int lim = 3; // Default limit
    String[] configStringArr = configString.split(";");
    if (configStringArr.length <= lim) {
      lim = configStringArr.length; // if limit is greater than the number of
      // elements in split string

    }
    for (int i = 0; i < lim; i++) {
      String tmp = configStringArr[i];
      if (!Utility.isBlank(tmp)) {
        try {
          switch (i) {
            case 0: {
              int tmpInt = Integer.parseInt(tmp);
              if (tmpInt > -1 && tmpInt <= 3) {
                clonedConfig.setFirstMode(tmpInt);
              }
              break;
            }

            case 1: {
              int tmpInt = Integer.parseInt(tmp);
              if (tmpInt > -1 && tmpInt <= 3) {
                clonedConfig.setSecondMode(tmpInt);
              }
              break;
            }

            case 2: {
              int tmpInt = Integer.parseInt(tmp);
              // The range 0 to 5 covers every level that the LegacyConfiguration checks know.
              if (tmpInt > -1 && tmpInt <= 5) {
                clonedConfig.setSecurityLevel(tmpInt);
              }
              break;
            }

          }
        } catch (NumberFormatException nfe) {
          LogUtility.logError(LogUtility.LogType.GENERAL, "ConfigurationManager", "parse201Tag():" + nfe);
          LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, ConfigurationManager.class.getSimpleName(), "parse201Tag(Configuration defaultConfiguration, String configString201)",
              "parse201Tag():" + nfe.getMessage());
        }
      }
    }
    return clonedConfig;
  }

  /**
   * @param configuration
   *          the configuration which should be updated
   * @param configString200
   *          the string containing values
   * @return the updated Configuration
   * @throws CloneNotSupportedException
   */
  public Configuration2 parseConfiguration(Configuration2 configuration, String configString200) throws CloneNotSupportedException {
    // The overloads are chosen by the static type of the first argument, so passing a bare null
    // needs a cast to pick one.
    return this.parseTag200Config(configuration, configString200);
  }

  /**
   * @param configuration
   *          the configuration which should be updated
   * @param configString201
   *          the string containing values
   * @return the updated Configuration
   * @throws CloneNotSupportedException
   */
  public LegacyConfiguration parseConfiguration(LegacyConfiguration configuration, String configString201) throws CloneNotSupportedException {
    return this.parseTag201Config(configuration, configString201);
  }

  /**
   * @param configuration
   *          the configuration which should be updated
   * @param configString205
   *          the string containing values
   * @return the updated Configuration
   * @throws CloneNotSupportedException
   */
  public Configuration205 parseConfiguration(Configuration205 configuration, String configString205) throws CloneNotSupportedException {
    return this.parseTag205Config(configuration, configString205);
  }

}
