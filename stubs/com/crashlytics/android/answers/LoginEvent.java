// Stand-in for Fabric Answers' LoginEvent (see Answers).
package com.crashlytics.android.answers;

public class LoginEvent extends AnswersEvent<LoginEvent> {

    public LoginEvent putSuccess(boolean success) {
        return this;
    }
}
