/*
 * Decides which capture action to offer for a progress level by combining device capability with
 * two stored planning integers, each matched against PlanningScope ordinals (NONE 0, JOB 1, PLACE
 * 2, PLACE_AND_JOB 3). getScanAction reads the integers, resolveScanAction derives the current
 * ScanType, and getScanActionForType dispatches to the photo-only, scanner-only or combined
 * mapping. When both planning values are set, the combined path hands off to a helper chosen by
 * the photo scope, which returns DIALOG_OPTION wherever both capture kinds cover the level.
 * Temporary files are also deleted here, with failures logged rather than thrown.
 */
package com.galdavik.capture2;

import android.content.Context;
import android.util.Log;

import com.galdavik.camscanner.CamScannerController;
import com.galdavik.enums.ProgressScope;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.LogUtility;

import java.io.File;

public final class ScanUtil {
    /**
     * Single shared instance; callers reach every method through ScanUtil.companion.
     */
    public static final Companion companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * The ScanType is recomputed on each call from scanner support and the photo-block
         * preference, so preference changes take effect immediately.
         */
        private final ScanAction resolveScanAction(Context appContext, ProgressScope level, int descisionPhoto, int descisionDocScanner) {
            return getScanActionForType(getScanType(appContext), level, descisionPhoto, descisionDocScanner);
        }

        /**
         * An action is returned only when the planning scope covers the level; for example,
         * decision 2 (PLACE) with level JOB falls through to NONE.
         */
        private final ScanAction docScannerAction(ProgressScope level, int descisionDocScanner) {
            if (descisionDocScanner == PlanningScope.JOB.ordinal()) {
                switch (level) {
                    case JOB:
                        return ScanAction.JOB_DOC_SCANNER;
                }
            } else if (descisionDocScanner == PlanningScope.PLACE.ordinal()) {
                switch (level) {
                    case PLACE:
                        return ScanAction.PLACE_DOC_SCANNER;
                }
            } else if (descisionDocScanner == PlanningScope.PLACE_AND_JOB.ordinal()) {
                switch (level) {
                    case JOB:
                        return ScanAction.JOB_DOC_SCANNER;
                    case PLACE:
                        return ScanAction.PLACE_DOC_SCANNER;
                }
            }
            // Reached for decision NONE, for integers matching no ordinal, and for scopes that
            // exclude the level.
            return ScanAction.NONE;
        }

        /**
         * Same mapping as docScannerAction, but yielding photo actions from the photo planning
         * value.
         */
        private final ScanAction photoAction(ProgressScope level, int descisionPhoto) {
            if (descisionPhoto == PlanningScope.JOB.ordinal()) {
                switch (level) {
                    case JOB:
                        return ScanAction.JOB_PHOTO;
                }
            } else if (descisionPhoto == PlanningScope.PLACE.ordinal()) {
                switch (level) {
                    case PLACE:
                        return ScanAction.PLACE_PHOTO;
                }
            } else if (descisionPhoto == PlanningScope.PLACE_AND_JOB.ordinal()) {
                switch (level) {
                    case JOB:
                        return ScanAction.JOB_PHOTO;
                    case PLACE:
                        return ScanAction.PLACE_PHOTO;
                }
            }
            return ScanAction.NONE;
        }

        /** Picks the action when both photo and document scanner are available. */
        private final ScanAction combinedAction(ProgressScope level, int descisionPhoto, int descisionDocScanner) {
            // With photo planning off, only the scanner decision counts, giving the same results
            // as docScannerAction.
            if (descisionPhoto == PlanningScope.NONE.ordinal()) {
                if (descisionDocScanner == PlanningScope.JOB.ordinal() && level == ProgressScope.JOB) {
                    return ScanAction.JOB_DOC_SCANNER;
                }
                if (descisionDocScanner == PlanningScope.PLACE.ordinal() && level == ProgressScope.PLACE) {
                    return ScanAction.PLACE_DOC_SCANNER;
                }
                if (descisionDocScanner != PlanningScope.PLACE_AND_JOB.ordinal()) {
                    return ScanAction.NONE;
                }
                switch (level) {
                    case JOB:
                        return ScanAction.JOB_DOC_SCANNER;
                    case PLACE:
                        return ScanAction.PLACE_DOC_SCANNER;
                }
            }
            // Symmetric case: scanner planning off, so the photo decision alone picks the action.
            if (descisionDocScanner == PlanningScope.NONE.ordinal()) {
                if (descisionPhoto == PlanningScope.JOB.ordinal() && level == ProgressScope.JOB) {
                    return ScanAction.JOB_PHOTO;
                }
                if (descisionPhoto == PlanningScope.PLACE.ordinal() && level == ProgressScope.PLACE) {
                    return ScanAction.PLACE_PHOTO;
                }
                if (descisionPhoto != PlanningScope.PLACE_AND_JOB.ordinal()) {
                    return ScanAction.NONE;
                }
                switch (level) {
                    case JOB:
                        return ScanAction.JOB_PHOTO;
                    case PLACE:
                        return ScanAction.PLACE_PHOTO;
                }
            }
            // Both decisions are set here; e.g. photo 1 (JOB), scanner 2 (PLACE), level PLACE goes
            // to actionForJobPhoto and yields PLACE_DOC_SCANNER.
            if (descisionPhoto == PlanningScope.JOB.ordinal()) {
                return actionForJobPhoto(level, descisionDocScanner);
            }
            if (descisionPhoto == PlanningScope.PLACE.ordinal()) {
                return actionForPlacePhoto(level, descisionDocScanner);
            }
            if (descisionPhoto == PlanningScope.PLACE_AND_JOB.ordinal()) {
                return actionForPlaceAndJobPhoto(level, descisionDocScanner);
            }
            return ScanAction.NONE;
        }

        /**
         * True only when the scanner is supported and "SendPhotoBlocked" reads exactly "false"; a
         * missing key defaults to "false", so photos count as allowed.
         */
        private final boolean isPhotoAndDocScanAllowed(Context appContext) {
            boolean isSupported = new CamScannerController().isSupported(appContext);
            boolean isPhotoAllowed = "false".equals(SharedPrefsWrapper.getInstance(appContext).getString("SendPhotoBlocked", "false"));
            return isSupported && isPhotoAllowed;
        }

        /**
         * Photo covers JOB only, so a JOB level offers a dialog when the scanner scope also covers
         * JOB, while PLACE levels get the scanner when its scope includes PLACE.
         */
        private final ScanAction actionForJobPhoto(ProgressScope level, int descisionDocScanner) {
            if (descisionDocScanner == PlanningScope.JOB.ordinal()) {
                switch (level) {
                    case JOB:
                        return ScanAction.DIALOG_OPTION;
                }
            }
            if (descisionDocScanner == PlanningScope.PLACE.ordinal()) {
                switch (level) {
                    case JOB:
                        return ScanAction.JOB_PHOTO;
                    case PLACE:
                        return ScanAction.PLACE_DOC_SCANNER;
                }
            }
            if (descisionDocScanner == PlanningScope.PLACE_AND_JOB.ordinal()) {
                switch (level) {
                    case JOB:
                        return ScanAction.DIALOG_OPTION;
                    case PLACE:
                        return ScanAction.PLACE_DOC_SCANNER;
                }
            }
            return ScanAction.NONE;
        }

        /**
         * Photo covers PLACE only: the dialog appears at PLACE when the scanner scope includes
         * PLACE, and JOB levels get the scanner if its scope includes JOB.
         */
        private final ScanAction actionForPlacePhoto(ProgressScope level, int descisionDocScanner) {
            if (descisionDocScanner == PlanningScope.JOB.ordinal()) {
                switch (level) {
                    case JOB:
                        return ScanAction.JOB_DOC_SCANNER;
                    case PLACE:
                        return ScanAction.PLACE_PHOTO;
                }
            }
            if (descisionDocScanner == PlanningScope.PLACE.ordinal()) {
                switch (level) {
                    case PLACE:
                        return ScanAction.DIALOG_OPTION;
                }
            }
            if (descisionDocScanner == PlanningScope.PLACE_AND_JOB.ordinal()) {
                switch (level) {
                    case JOB:
                        return ScanAction.JOB_DOC_SCANNER;
                    case PLACE:
                        return ScanAction.DIALOG_OPTION;
                }
            }
            return ScanAction.NONE;
        }

        /**
         * Photo covers both levels, so the result is a dialog wherever the scanner scope also
         * covers the level, and a photo elsewhere.
         */
        private final ScanAction actionForPlaceAndJobPhoto(ProgressScope level, int descisionDocScanner) {
            if (descisionDocScanner == PlanningScope.JOB.ordinal()) {
                switch (level) {
                    case JOB:
                        return ScanAction.DIALOG_OPTION;
                    case PLACE:
                        return ScanAction.PLACE_PHOTO;
                }
            }
            if (descisionDocScanner == PlanningScope.PLACE.ordinal()) {
                switch (level) {
                    case JOB:
                        return ScanAction.JOB_PHOTO;
                    case PLACE:
                        return ScanAction.DIALOG_OPTION;
                }
            }
            if (descisionDocScanner == PlanningScope.PLACE_AND_JOB.ordinal()) {
                // This scanner scope covers every level that can reach here, since only JOB and
                // PLACE pass getScanActionForType.
                return ScanAction.DIALOG_OPTION;
            }
            return ScanAction.NONE;
        }

        /**
         * Order matters: the combined check runs first, so the remaining branches each see at most
         * one capability.
         */
        public final ScanType getScanType(Context appContext) {
            if (isPhotoAndDocScanAllowed(appContext)) {
                return ScanType.PHOTO_AND_DOCSCANNER;
            }
            // This flag matters only once scanner support has been ruled out below.
            boolean isPhotoAllowed = "false".equals(SharedPrefsWrapper.getInstance(appContext).getString("SendPhotoBlocked", "false"));
            // If the scanner is supported here, photos must be blocked, so only the scanner is
            // offered.
            if (new CamScannerController().isSupported(appContext)) {
                return ScanType.DOC_SCANNER;
            }
            return isPhotoAllowed ? ScanType.PHOTO : ScanType.NONE;
        }

        public final ScanAction getScanAction(Context appContext, ProgressScope level) {
            SharedPrefsWrapper sharedPrefs = SharedPrefsWrapper.getInstance(appContext);
            // Both keys default to 0, the NONE ordinal, so absent preferences resolve to NONE for
            // every scan type.
            int descisionPhoto = sharedPrefs.getInt("TX_SMART_SHOW_PHOTOBLOCK_PLANNING", 0);
            int descisionDocScanner = sharedPrefs.getInt("TX_SMART_SHOW_DOCUMENT_PLANNING", 0);
            return resolveScanAction(appContext, level, descisionPhoto, descisionDocScanner);
        }

        public final ScanAction getScanActionForType(ScanType scanType, ProgressScope level, int descisionPhoto, int descisionDocScanner) {
            // Levels other than PLACE and JOB, including null, stop here, which is why the
            // helpers' switches handle only those two cases.
            if (level != ProgressScope.PLACE && level != ProgressScope.JOB) {
                return ScanAction.NONE;
            }
            if (scanType == ScanType.NONE) {
                return ScanAction.NONE;
            }
            if (scanType == ScanType.PHOTO) {
                return photoAction(level, descisionPhoto);
            }
            if (scanType == ScanType.DOC_SCANNER) {
                return docScannerAction(level, descisionDocScanner);
            }
            if (scanType == ScanType.PHOTO_AND_DOCSCANNER) {
                return combinedAction(level, descisionPhoto, descisionDocScanner);
            }
            // Reached only when scanType is null.
            return ScanAction.NONE;
        }

        /**
         * A missing file or a successful delete returns quietly; a failed delete is logged at info
         * level, and any exception, such as from a null path, is logged and not rethrown.
         */
        public final void deleteTempFile(String path) {
            try {
                File file = new File(path);
                if (!file.exists() || file.delete()) {
                    return;
                }
                LogUtility.logInfo(LogUtility.LogType.GENERAL, " deleteDocumentFromPath - file could not be deleted: " + path, "ScanUtil");
            } catch (Exception e) {
                Log.e("ScanUtil", "Exception while deleting temp file", e);
            }
        }
    }
}
