/*
 * Scopes whose ordinals are compared with stored planning integers, so constant order matters.
 */
package com.galdavik.capture2;

public enum PlanningScope {
    NONE,
    JOB,
    PLACE,
    PLACE_AND_JOB,
}
