/*
 * Describes one attached media file: caption, description, local and remote paths, file name, id,
 * checksum, coordinates, upload state and attachment type. Values go through plain accessors,
 * except that getMediaType fills in GENERIC when no type was set. Two photos match by file name,
 * and the other photo's ".jpg" or ".tif" suffix is stripped before the comparison.
 */
package com.galdavik.model;

public class Photo {

    private String caption;
    private String localPath;
    private String remotePath;
    private String description;
    private String fileName;
    private String photoId;
    private Double latitude;
    private Double longitude;
    private String checksum;
    private com.galdavik.enums.ProgressScope state;
    private com.galdavik.enums.AttachmentType type;

    public String getPhotoId() {
        return photoId;
    }

    public void setMediaType(com.galdavik.enums.AttachmentType type) {
        this.type = type;
    }

    public void setUploadState(com.galdavik.enums.ProgressScope state) {
        this.state = state;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Stores GENERIC on the first read when type is null, so this getter never returns null and
     * later reads see the stored value.
     */
    public com.galdavik.enums.AttachmentType getMediaType() {
        if(type == null){
            type = com.galdavik.enums.AttachmentType.GENERIC;
        }
        return type;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public com.galdavik.enums.ProgressScope getUploadState() {
        return this.state;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getDescription() {
        return description;
    }


    /**
     * Cuts the other photo's file name at the first ".jpg", or else at the first ".tif", and
     * compares the rest with this photo's file name. For example, "IMG_7.jpg" matches a photo
     * named "IMG_7". Without either suffix the full names are compared. Both file names must be
     * non-null, and only the argument's name is stripped.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Photo) {
            Photo pcd = (Photo) obj;
            String photoFileName = pcd.getFileName();

            StringBuffer sb = null;
            int extensionLength = photoFileName.indexOf(".jpg");
            if ( photoFileName.contains(".jpg")) {
                extensionLength = photoFileName.indexOf(".jpg");
                sb = new StringBuffer(photoFileName);
                // Deletes from the suffix start to the end, so "a.jpg.bak" also reduces to "a".
                sb.delete(extensionLength, photoFileName.length());
                return sb.toString().equals(this.fileName);
            }else if(photoFileName.contains(".tif")){
                extensionLength = photoFileName.indexOf(".tif");
                sb = new StringBuffer(photoFileName);
                sb.delete(extensionLength, photoFileName.length());
                return sb.toString().equals(this.fileName);
            }

            return this.fileName.equals(pcd.getFileName());
        }
        return false;
    }

    /**
     * Fails when assertions are enabled. Otherwise it returns 48 for every photo, which keeps it
     * consistent with equals.
     */
    @Override
    public int hashCode() {
        assert false : "hashCode not designed to be inserted in HashMaps or Hashtable";
        return 48;
    }
}
