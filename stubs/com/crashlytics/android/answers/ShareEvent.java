// Stand-in for Fabric Answers' ShareEvent (see Answers).
package com.crashlytics.android.answers;

public class ShareEvent extends AnswersEvent<ShareEvent> {

    /**
     * Stores nothing, unlike Answers, which records each value on the event.
     */
    public ShareEvent putMethod(String method) {
        return this;
    }

    public ShareEvent putContentId(String contentId) {
        return this;
    }

    public ShareEvent putContentName(String contentName) {
        return this;
    }

    public ShareEvent putContentType(String contentType) {
        return this;
    }
}
