/*
 * Pairs a billing response code with a readable message and treats code 0 as success.
 */
package com.evnetro.billing;

/**
 * Result of a billing operation.
 */
public class IabResult {

    int mResponse;

    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;

        // A null or blank message is replaced by IabHelper's description of the code; otherwise
        // that description is appended in parentheses after the given text.
        if ((message == null) || (message.trim().length() == 0)) {
            mMessage = IabHelper.getResponseDesc(response);

        } else {
            mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";

        }
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }

}
