package app.share;

import app.share.model.ShareContent;

/**
 * Results arrive asynchronously, so the callback must be set before share is called.
 */
public interface ShareTarget {

    void setCallback(ShareCallback callback);
    void share(ShareContent content);
}
