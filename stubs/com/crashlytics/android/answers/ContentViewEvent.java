// Stand-in for Fabric Answers' ContentViewEvent (see Answers).
package com.crashlytics.android.answers;

public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {

    /**
     * Drops the value; Answers records it on the event.
     */
    public ContentViewEvent putContentId(String contentId) {
        return this;
    }

    public ContentViewEvent putContentName(String contentName) {
        return this;
    }

    public ContentViewEvent putContentType(String contentType) {
        return this;
    }
}
