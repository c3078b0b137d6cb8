/*
 * Receives a contact page response, or null when the request failed.
 */
package app.contactlist;

import protocol.CloudResponse;

public interface ResponseCallback {
    
    void onResponse2(CloudResponse response);
}
