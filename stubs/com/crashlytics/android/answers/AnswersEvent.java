// Stand-in for Fabric Answers' AnswersEvent: events take custom attributes (see Answers).
package com.crashlytics.android.answers;

public abstract class AnswersEvent<T extends AnswersEvent> {

    public T putCustomAttribute(String key, String value) {
        return (T) this;
    }

    public T putCustomAttribute(String key, Number value) {
        return (T) this;
    }
}
