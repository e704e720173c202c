/*
 * Holds one trailer job: its id, name, date, status, started and active flags, products,
 * treatments and items. jobCode is an int that matchesCode compares exactly and hasTreatmentCode
 * tests as a bit mask. computeTreatmentBits builds such a mask from the treatments' order codes
 * but does not store it, and jobCode changes only through setJobCode. Equality is by jobId alone.
 */
package com.galdavik.model;

import android.util.Log;

import java.util.List;

/**
 * A trailer job with its treatments, products and items.
 */
public class TrailerJob {

    /** Job Name. */
    private String jobName;

    /** The started. */
    private boolean started = false;

    /** The active. */
    private boolean active = false;

    private int jobId;

    private int jobCode;

    private String jobDate;

    private List<Product> jobProducts;

    private String jobStatus;

    private List<Delivery> treatments;
    private List<SequencedLabel> jobItems;

    public TrailerJob(){

    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public int getJobId() {
        return jobId;
    }

    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public void setJobCode(int jobCode) {
        this.jobCode = jobCode;
    }

    public void setJobDate(String jobDate) {
        this.jobDate = jobDate;
    }

    public void setJobProducts(List<Product> jobProducts) {
        this.jobProducts = jobProducts;
    }

    public String getJobName() {
        return jobName;
    }

    public void setTreatments(List<Delivery> treatments) {
        this.treatments = treatments;
    }

    public void setJobStatus(String jobStatus) {
        this.jobStatus = jobStatus;
    }

    public void setJobItems(List<SequencedLabel> jobItems) {
        this.jobItems = jobItems;
    }

    /**
     * This is an exact comparison. With jobCode 5, matchesCode(5) is true and matchesCode(1) is
     * false, while hasTreatmentCode(1) is true.
     */
    public boolean matchesCode(int code){
        return code == this.jobCode;
    }

    /**
     * jobCode holds the treatment bits of computeTreatmentBits; true when every bit of code is set.
     */
    public boolean hasTreatmentCode(int code){
        // Example: jobCode 0x5 (order codes 442 and 447) with code 0x4 gives 0x4, so true; with
        // code 0x6 it gives 0x4, so false. A code of 0 is always true.
        return (this.jobCode & code) == code;
    }

    public String getJobDate() {
        return jobDate;
    }

    public String getJobStatus() {
        return jobStatus;
    }

    /**
     * Only jobId is compared. hashCode returns one constant, so equal jobs share a hash.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TrailerJob) {
            TrailerJob job = (TrailerJob) obj;
            if (jobId == job.getJobId()) {
                return true;
            }
        }
        return false;
    }

    public List<Product> getJobProducts() {
        return jobProducts;
    }

    public int getJobCode() {
        return jobCode;
    }

    public List<SequencedLabel> getJobItems() {
        return jobItems;
    }

    @Override
    public int hashCode() {
        assert false : "hashCode not designed to be inserted in HashMaps or Hashtable";
        return 52;
    }

    /**
     * Combines the known treatment order codes into a bit mask.
     */
    public int computeTreatmentBits() {
        // Each treatment adds at most one bit, chosen by exact string match: 442 gives 0x1, 91
        // gives 0x2, 447 gives 0x4 and 460 gives 0x8. Other codes add nothing, and repeats are
        // harmless because OR keeps a bit once set. Example: treatments 91, 460, 91 give 0x2 | 0x8
        // = 10. A null or empty list returns 0 without logging.
        int treatmentCode = 0;

        if (treatments != null && !treatments.isEmpty()) {
            for (int i = 0; i < treatments.size(); i++) {
                if (treatments.get(i).getOrderCode().equals("442")) {
                    treatmentCode = treatmentCode | 0x1;
                }else if (treatments.get(i).getOrderCode().equals("91")) {
                    treatmentCode = treatmentCode | 0x2;
                }else if (treatments.get(i).getOrderCode().equals("447")) {
                    treatmentCode = treatmentCode | 0x4;
                }else if (treatments.get(i).getOrderCode().equals("460")) {
                    treatmentCode = treatmentCode | 0x8;
                }
                // Logged at error level under the TrailerDisconnectTrace tag for every treatment,
                // whether it matched a bit or not.
                Log.e("TrailerDisconnectTrace", "ACTIVITY TREATMENT CODE : " + treatments.get(i).getOrderCode());
            }
            Log.e("TrailerDisconnectTrace", "Generated Bit code :" + treatmentCode);
        }

        return treatmentCode;

    }
}
