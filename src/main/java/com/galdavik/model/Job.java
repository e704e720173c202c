/*
 * A driver job record that can travel between screens both as a Parcelable and as a Serializable.
 * It holds ids, scheduling data, product items, picture metadata in Integer-keyed maps, comments
 * and three configuration objects. Most members are plain accessors: getComments creates its list
 * on first use, getJobType turns the stored type text into an ItemFilter, and isLocked consults
 * DialogUtils with the code and status. Only seven fields cross a Parcel, written by writeToParcel
 * and read back in the same order by the Parcel constructor, so the other fields keep their
 * initial values on the receiving side. Equality rests on jobId alone.
 */
package com.galdavik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.galdavik.activity.SignatureCaptureActivity;
import com.galdavik.config2.Configuration205;
import com.galdavik.config2.Configuration2;
import com.galdavik.config2.DialogUtils;
import com.galdavik.config2.LegacyConfiguration;
import com.galdavik.enums.ItemFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Job  extends BaseEntity implements Parcelable, Serializable {

    /**
     * jobType holds raw text; getJobType converts it to an ItemFilter on every call instead of
     * storing the enum.
     */
    private String driverId,vehicleId,jobId,jobType,notes,signature,code;
    private Integer sequence;
    private Long timestamp;
    private List<Product2> items;
    /**
     * active starts true, so a new or unparcelled job counts as active, while completed and
     * cancelled start false.
     */
    private boolean active = true, completed, cancelled;
    private ArrayList<String> tags;
    private int count = 0;
    private String title,customerName;
    private Dialog2 dialog;
    /**
     * Starts at Answer.NA rather than null, so callers can switch on it without a null check.
     */
    private SignatureCaptureActivity.Answer captureState = SignatureCaptureActivity.Answer.NA;
    private Double latitude, longitude;
    /**
     * The three picture maps use Integer keys and stay null until their setters run; their getters
     * return the map itself, so a caller's changes are seen by the job.
     */
    private HashMap<Integer, String> pictureComments;
    private HashMap<Integer, Double> pictureLatitudes, pictureLongitudes;
    private List<String> comments;
    private LegacyConfiguration status;
    private Configuration2 mode;
    private Configuration205 category;


    public HashMap<Integer, Double> getPictureLatitudes() {

        return pictureLatitudes;
    }

    public HashMap<Integer, Double> getPictureLongitudes() {
        return pictureLongitudes;
    }

    public List<String> getComments() {
        // to avoid nullpointers
        if(comments == null){
            // Created once and stored, so later calls return the same list and any items a caller
            // adds are kept.
            comments = new ArrayList<>();
        }
        return comments;
    }


    /**
     * Android uses this creator to rebuild jobs from a Parcel; createFromParcel and newArray
     * simply forward to the typed helpers readJob and newJobArray.
     */
    public static final Parcelable.Creator<Job> CREATOR = new Parcelable.Creator() {
        public Job readJob(Parcel in) {
            return new Job(in);
        }

        public Job[] newJobArray(int size) {
            return new Job[size];
        }

        @Override public Object createFromParcel(Parcel in) {
            return readJob(in);
        }

        @Override public Object[] newArray(int size) {
            return newJobArray(size);
        }
    };

    public boolean isCancelled() {
        return cancelled;
    }


    public String getCustomerName() {
        return customerName;
    }

    public Configuration2 getMode() {
        return mode;
    }

    public void setCaptureState(SignatureCaptureActivity.Answer captureState) {
        this.captureState = captureState;
    }

    public void setDialog(Dialog2 dialog) {
        this.dialog = dialog;
    }

    public void setMode(Configuration2 configuration2) {
        this.mode = configuration2;
    }

    public void setStatus(LegacyConfiguration legacyConfiguration) {
        this.status = legacyConfiguration;
    }

    public void setCategory(Configuration205 configuration205) {
        this.category = configuration205;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setPictureComments(HashMap<Integer, String> pictureComments) {
        this.pictureComments = pictureComments;
    }

    public void setItems(List<Product2> items) {
        this.items = items;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public void setPictureLatitudes(HashMap<Integer, Double> pictureLatitudes) {
        this.pictureLatitudes = pictureLatitudes;
    }

    public void setComments(List<String> comments) {
        this.comments = comments;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public void setPictureLongitudes(HashMap<Integer, Double> pictureLongitudes) {
        this.pictureLongitudes = pictureLongitudes;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    // The lock state follows from the job code and its configured status.
    @Override
    public boolean isLocked(){
        return DialogUtils.isAccessible(code, status);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: three strings, a boxed Integer,
     * a string, a boxed Long, then the item list. A change to one side must be mirrored on the
     * other, or values land in the wrong fields.
     */
    Job(Parcel in) {
        this.driverId = in.readString();
        this.vehicleId = in.readString();
        this.jobId = in.readString();
        // readValue lets a null that writeValue wrote come back as null instead of 0.
        this.sequence = (Integer) in.readValue(Job.class.getClassLoader());
        this.jobType = in.readString();
        this.timestamp = (Long) in.readValue(Job.class.getClassLoader());
        if (items == null) {
            items = new ArrayList<>();
        }
        // The class loader lets the Parcel resolve the element classes while unmarshalling the
        // list.
        this.items = in.readArrayList(Job.class.getClassLoader());
    }

    /**
     * No-argument constructor for building a job field by field through the setters.
     */
    public Job() {
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public boolean equals(Object obj) {
        if ((obj instanceof Job)) {
            Job o = (Job) obj;
            // Equal only when this job's jobId is non-null and matches the other's, so a job with
            // a null jobId equals nothing, not even itself.
            if (jobId != null && jobId.equals(o.getJobId())) {
                return true;
            }
        }
        return false;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public LegacyConfiguration getStatus() {
        return status;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int hashCode() {
        assert false : "hashCode not designed to be inserted in HashMaps or Hashtable";
        return 45;
    }


    public Configuration205 getCategory() {
        return category;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public ItemFilter getJobType() {
        // Matching ignores case, so "cancelled" and "Cancelled" both give CANCELLED; null or
        // unrecognised text such as "DONE" falls back to NEW, the same result as an explicit
        // "NEW".
        if(jobType !=null){
            if (jobType.equalsIgnoreCase("ALL")) {
                return ItemFilter.ALL;
            } else if (jobType.equalsIgnoreCase("EXISTING")) {
                return ItemFilter.EXISTING;
            } else if (jobType.equalsIgnoreCase("UPDATE")) {
                return ItemFilter.UPDATE;
            } else if (jobType.equalsIgnoreCase("CANCELLED")) {
                return ItemFilter.CANCELLED;
            } else if (jobType.equalsIgnoreCase("NEW")) {
                return ItemFilter.NEW;
            } else {
                return ItemFilter.NEW;
            }
        }
        return ItemFilter.NEW;


    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public Dialog2 getDialog() {
        return dialog;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public List<Product2> getItems() {
        return items;
    }

    public String getDriverId() {
        return driverId;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public String getJobId() {
        return jobId;
    }

    public Integer getSequence() {
        return sequence;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isActive() {
        return active;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCompleted() {
        return completed;
    }

    public String getNotes() {
        return notes;
    }

    public String getCode() {
        return code;
    }

    public int getCount() {
        return count;
    }

    public SignatureCaptureActivity.Answer getCaptureState() {
        return captureState;
    }

    public HashMap<Integer,String> getPictureComments() {
        return pictureComments;
    }

    public String toString() {
        // Prints only the jobId and the three picture maps, each in HashMap's own text form, for
        // example {1=front}.
        return "JobBean [jobID=" + getJobId() + ", pictureComments" + pictureComments + ", pictureLatitude="
                + pictureLatitudes + ", pictureLongitude=" + pictureLongitudes + " ]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(driverId);
        dest.writeString(this.vehicleId);
        dest.writeString(this.jobId);
        // writeValue keeps a null sequence or timestamp distinguishable from a real number.
        dest.writeValue(this.sequence);
        dest.writeString(this.jobType);
        dest.writeValue(this.timestamp);
        // writeList writes each element as a Parcel value, so every list element must be a type
        // Parcel can write.
        dest.writeList(this.items);
    }


}
