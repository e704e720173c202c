/*
 * Outcomes of scan resolution: nothing, scanner or photo per level, or a choice dialog.
 */
package com.galdavik.capture2;

public enum ScanAction {
    NONE,
    JOB_DOC_SCANNER,
    PLACE_DOC_SCANNER,
    JOB_PHOTO,
    PLACE_PHOTO,
    DIALOG_OPTION,
}
