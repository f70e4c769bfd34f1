package com.prisanex.catwallpaper.ggutils;

/**
 * Exception thrown when something went wrong with in-app billing.
 */
public class IabException extends Exception {
    public IabResult result;

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    /**
     * Every constructor ends here, so the exception message always equals the result's formatted
     * message and getResult() keeps the response code.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    // Returns the IabResult (instead of the text representation) of the result of the billing operation.

    public IabResult getResult() {
        return result;
    }
}
