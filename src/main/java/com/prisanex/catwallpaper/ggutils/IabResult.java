/*
 * Holds the response code and message of a billing operation: a response of 0 counts as success,
 * and the stored message always includes IabHelper's description of the code.
 */
package com.prisanex.catwallpaper.ggutils;

public class IabResult {
    public int response;
    public String message;

    public IabResult(int r, String message) {
        response = r;
        // A null or blank message keeps only the description; a message of "Timeout" becomes
        // "Timeout (response: " plus the description plus ")".
        this.message = message == null || message.trim().length() == 0  ? IabHelper.getResponseDesc(r) :  message + " (response: " + IabHelper.getResponseDesc(r) + ")";
    }

    public String getMessage() {
        return message;
    }

    public int getResponse() {
        return response;
    }
    public boolean isFailure() {
        return !isSuccess();
    }

    public boolean isSuccess() {
        return response == 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
