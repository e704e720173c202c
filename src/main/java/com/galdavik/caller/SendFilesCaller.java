/*
 * Uploads up to three photo or signature files to the Send_Files_V3 SOAP operation and returns
 * per-file results as an ItemDetailList. sendFiles builds a session header with createResult, and
 * buildFilesToSend walks the file list through insertFileInfo. For each file, insertFileInfo calls
 * prepareFile to base64-encode the image and fix the name, then appendFileInfo to add the SOAP
 * elements. The reply's Files rows are mapped to ItemDetail objects. Note that prepareFile
 * rewrites the Photo objects in the list set by setFilesToSend.
 */
package com.galdavik.caller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.galdavik.enums.AttachmentType;
import com.galdavik.model.ItemDetail;
import com.galdavik.model.ItemDetailList;
import com.galdavik.model.Photo;
import com.galdavik.model.Response;
import com.galdavik.utility.LogUtility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SendFilesCaller extends BaseWebServiceCaller {

    private final String logTag = "SendFilesCaller";
    /**
     * The list is read starting at the entry that matches the device ID, and entries are changed
     * in place by prepareFile.
     */
    private List<Photo> filesToSend;
    private String deviceId;
    private String driverId;
    private String serviceName = "Send_Files_V3";

    public SendFilesCaller() {
        soapAction = "http://fleet.example/Send_Files_V3";
    }

    /**
     * <p>Prepares a signature or picture for sending: encodes the image as base64 and
     * cleans up the file name, adding the matching extension when missing.
     * </p>
     *
     * @param inputFile the file to get uploaded
     * @return the same instance, containing all data which needs to be sent
     */
    private Photo prepareFile(Photo inputFile) {
        Log.i(logTag, "createSendFileList method starts");
        // For signatures, the image path is read from the caption and the base64 text is stored in
        // the photo ID field, which appendFileInfo later sends as FileBase64.
        if (inputFile.getMediaType() == AttachmentType.DIGITAL_SIGNATURE) {
            inputFile.setPhotoId(convertImageToBase64(inputFile.getCaption()));
            // The extension is appended only when ".tif" is not already in the name, so "sig:01"
            // becomes "sig-01.tif" and "a.tif" stays "a.tif".
            if(inputFile.getFileName().contains(".tif")){
                inputFile.setFileName   (sanitizeFileName(inputFile.getFileName()));
            }else{
                inputFile.setFileName   (sanitizeFileName(inputFile.getFileName()) + ".tif");
            }
            inputFile.setMediaType(AttachmentType.DIGITAL_SIGNATURE);
        } else if (inputFile.getMediaType() == AttachmentType.PICTURE) {
            inputFile.setLocalPath(inputFile.getLocalPath());
            inputFile.setPhotoId(convertImageToBase64(inputFile.getCaption()));
            if(inputFile.getFileName().contains(".jpg")){
                inputFile.setFileName   (sanitizeFileName(inputFile.getFileName()));
            }else{
                inputFile.setFileName   (sanitizeFileName(inputFile.getFileName()) + ".jpg");
            }
            inputFile.setMediaType(AttachmentType.PICTURE);

        }

        Log.i(logTag, "createSendFileList method ends");
        // Photos of any other media type come back unchanged.
        return inputFile;
    }


    /**
     * Adds one FilesToSend_V3 element to files, holding the file's FileInfo_V3 and, when the photo
     * has a remote path, a PlanningItem. Fields that are null are left out, except the position,
     * which is always added.
     */
    private void appendFileInfo(Photo photo, org.ksoap2.serialization.SoapObject files) {

        org.ksoap2.serialization.SoapObject filesToSend = new org.ksoap2.serialization.SoapObject("http://fleet.example", "FilesToSend_V3");
        org.ksoap2.serialization.SoapObject file = new org.ksoap2.serialization.SoapObject("http://fleet.example", "Files");
        org.ksoap2.serialization.SoapObject fileInfo = new org.ksoap2.serialization.SoapObject("http://fleet.example", "FileInfo_V3");
        // A null photo ID, for example when the image could not be decoded, leaves the FileBase64
        // tag out.
        if (photo.getPhotoId() != null)
            fileInfo.addProperty("FileBase64", photo.getPhotoId());
        if (photo.getFileName() != null)
            fileInfo.addProperty("FileName", photo.getFileName());
        if (photo.getDescription() != null)
            fileInfo.addProperty("ContentCode", photo.getDescription());

        if (photo.getMediaType() != null) {
            fileInfo.addProperty("FileType", photo.getMediaType().toString());
        }

        // The local path is sent in the Comment tag.
        if (photo.getLocalPath() != null) {
            fileInfo.addProperty("Comment", photo.getLocalPath());
        }
        // add location information.
        org.ksoap2.serialization.SoapObject position = new org.ksoap2.serialization.SoapObject("http://fleet.example", "Position");

            position.addProperty("Latitude", photo.getLatitude());
            position.addProperty("Longitude", photo.getLongitude());

        fileInfo.addProperty("Position", position);

        Log.i("SendFilesCaller", "[ Latitude : " + photo.getLatitude() + ", Longitude :" + photo.getLongitude() + "] " + "ParentID " + (photo.getChecksum() !=null ? photo.getChecksum() : "null") + " Id : " + (photo.getRemotePath() != null ? photo.getRemotePath(): "Null"));

        file.addProperty("FileInfo_V3", fileInfo);
        filesToSend.addProperty("Files", file);

        // adding planning item for photo
        if (photo.getRemotePath() != null) {
            org.ksoap2.serialization.SoapObject planningItem = new org.ksoap2.serialization.SoapObject("http://fleet.example", "PlanningItem");
            planningItem.addProperty("ID", photo.getRemotePath());
            if (photo.getChecksum() !=null)
                planningItem.addProperty("ParentID", photo.getChecksum());

            planningItem.addProperty("PlanningSelectionType", photo.getUploadState().toString());
            filesToSend.addProperty("PlanningItem", planningItem);
        }

        files.addProperty("FilesToSend_V3", filesToSend);
    }

    /**
     * Appends at most three files to files, starting at the list position of the entry that
     * matches the device ID.
     */
    private void insertFileInfo(org.ksoap2.serialization.SoapObject files) {

        Log.i(logTag, "insertFileInfo method starts");
        // This Photo carries only the device ID as its file name and is used only as the search
        // key for indexOf, so matching follows Photo.equals.
        Photo fakePhoto = new Photo();
        fakePhoto.setFileName(getDeviceId());
        // send atmost 3 files
        int index = filesToSend.indexOf(fakePhoto), counter = 1;

        // Counter starts at 1 and is raised after each append, so it reaches 4 after the third
        // file and the loop breaks. A shorter list ends the loop sooner.
        for (; index < filesToSend.size() ; index++ ) {
            appendFileInfo(prepareFile(filesToSend.get(index)), files);
            if (++counter > 3)
                break;

        }
        Log.i(logTag, "insertFileInfo method starts");
    }


    /**
     * This method converts the image stored at a location on the Device to base64 String
     * @param imagePath String representing the image location ( where the image is stored on Filesystem)
     * @return encoded base64 string
     */
    private String convertImageToBase64(String imagePath){
        // Decodes the file at imagePath, re-encodes it as JPEG at quality 90 and returns the bytes
        // as base64.
        Bitmap bm;
        long startTime =  System.currentTimeMillis();
        Log.i(logTag, "convertImageToBase64String method started");
        bm = BitmapFactory.decodeFile(imagePath);
        if (bm != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 90, baos); // bm is the bitmap
            // The bitmap is recycled once its bytes are in the stream, so its pixel memory can be
            // released before the base64 string is built.
            bm.recycle();
            System.gc();
            byte[] byteArrayImage = baos.toByteArray();

            try {
                baos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                Log.e(logTag, "Error occured while closing output stream");
                LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, logTag, "convertImageToBase64String(String imagePath)",ex.getMessage());
            }

            Log.i(logTag, "convertImageToBase64String method closed");
            Log.d(logTag, "time taken to execute convertImageToBase64String()=" + (System.currentTimeMillis() - startTime) + " milliseconds");
            // NO_WRAP keeps the base64 output on one line, with no line breaks inserted.
            return Base64.encodeToString(byteArrayImage, Base64.NO_WRAP);
        } else {
            Log.i(logTag, "convertImageToBase64String method closed");
            Log.d(logTag, "time taken to execute convertImageToBase64String()=" + (System.currentTimeMillis() - startTime) + " milliseconds");
            // Null when BitmapFactory cannot decode the path, for example a missing or non-image
            // file.
            return null;
        }
    }

    /**
     * Replaces characters that are not allowed in file names with '-'.
     */
    private String sanitizeFileName(String s) {
       // Each listed character becomes '-', so "a/b:c" becomes "a-b-c".
       char[] replaceChars = {':', '|', '\\', '?', '*', '<', '\"', '>', '/'};
        for (char c : replaceChars) {
            s = s.replace(c, '-');
        }
        return s;
    }


    /**
     * Wraps the per-file elements built by insertFileInfo in a FilesToSend element under a
     * Send_Files_V3 root.
     */
    private org.ksoap2.serialization.SoapObject buildFilesToSend() {

        // Create request object
        org.ksoap2.serialization.SoapObject session = new org.ksoap2.serialization.SoapObject("http://fleet.example", serviceName);

        org.ksoap2.serialization.SoapObject filesToSend = new org.ksoap2.serialization.SoapObject("http://fleet.example", "FilesToSend");
        insertFileInfo(filesToSend);
        session.addProperty("FilesToSend", filesToSend);
        return session;
    }

    public void setFilesToSend(List<Photo> _files) {
        filesToSend = _files;
    }

    public void setDeviceId(String _deviceId) {
        deviceId = _deviceId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    @Override
    protected org.ksoap2.serialization.SoapObject createResult() {

        // Create request object
        org.ksoap2.serialization.SoapObject session = new org.ksoap2.serialization.SoapObject("http://fleet.example", serviceName);

        session.addProperty("SessionID", getServiceName());
        session.addProperty("PDADateTime", getClientVersion());

        // add device position information
        org.ksoap2.serialization.SoapObject position = new org.ksoap2.serialization.SoapObject("http://fleet.example", "Position");
        position.addProperty("Longitude", getLongitude());
        position.addProperty("Latitude", getLatitude());

        session.addProperty("Position", position);
        return session;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Sends the session and files parts and maps the reply. It returns null when there is no
     * reply, and an ItemDetailList in every other case.
     */
    public Response sendFiles() {

        response = new org.ksoap2.serialization.SoapObject("http://fleet.example", serviceName);
        // add two parameters session and filesSend
        response.addProperty("session", createResult());
        response.addProperty("filesSend", buildFilesToSend());
        LogUtility.logWebserviceDump("SendFilesCaller", "callServiceAndReturnResult()", response.toString());
        // Create envelope
        envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
        envelope.setOutputSoapObject(response);
        org.ksoap2.serialization.SoapObject soapResponse = callWebServiceWithDefaultTimeout();
        List<String> fileNames = new ArrayList<String>();
        ArrayList<ItemDetail> details = null;

        ItemDetailList result = null;
        if (soapResponse != null) {
            result = new ItemDetailList(soapResponse);
            boolean errorOccurred = false;

            // extract errors from the response
            if (soapResponse.hasProperty("Errors") && ((org.ksoap2.serialization.SoapObject) soapResponse.getProperty("Errors")).hasProperty("Error")) {
                // When the reply contains an error, the error details are filled in and setDetails
                // is skipped entirely.
                errorOccurred = true;
                org.ksoap2.serialization.SoapObject error = (org.ksoap2.serialization.SoapObject) ((org.ksoap2.serialization.SoapObject) soapResponse.getProperty("Errors")).getProperty("Error");
                populateResult(error, result);
                Log.e("Send Files caller" , "Error occured while sending files");
            }

            if (!errorOccurred) {

                // ksoap2 renders an empty element as "anyType{}", so that text, like a missing
                // Files tag, leaves details null.
                if (soapResponse.hasProperty("Files") && !soapResponse.getProperty("Files").toString().equalsIgnoreCase("anyType{}")) {
                    org.ksoap2.serialization.SoapObject rowList = (org.ksoap2.serialization.SoapObject) soapResponse.getProperty("Files");

                    details = new ArrayList<ItemDetail>();
                    for (int i = 0; i < rowList.getPropertyCount(); i++) {
                        // Each child of Files is one result row, read by position.
                        org.ksoap2.serialization.SoapObject row = (org.ksoap2.serialization.SoapObject) rowList.getProperty(i);
                        ItemDetail detail = new ItemDetail();

                        // Reply mapping: FileName goes to code, Success to title, GaldavikID to
                        // subtitle and TxdCreationStatus to note. A missing tag leaves its field
                        // unset.
                        if (row.hasProperty("FileName")) {
                            detail.setCode(row.getProperty("FileName").toString());
                            // File names are collected only for the trace line written below.
                            fileNames.add(row.getProperty("FileName").toString());
                        }
                        if (row.hasProperty("Success")) {
                            detail.setTitle(row.getProperty("Success").toString());
                        }
                        if (row.hasProperty("GaldavikID")) {
                            detail.setSubtitle(row.getProperty("GaldavikID").toString());
                        }
                        if (row.hasProperty("TxdCreationStatus")) {
                            detail.setNote(row.getProperty("TxdCreationStatus").toString());
                        }
                        details.add(detail);

                    }
                }
                // Without errors, details is set even when it is null, so callers must check for
                // null before reading the rows.
                result.setDetails(details);
            }
            appendTraceLog("SendFilesCaller", "callServiceAndReturnResult()", " FileNames:" + fileNames.toString());
            }

        return result;
    }
}
