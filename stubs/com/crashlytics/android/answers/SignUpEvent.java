// Stand-in for Fabric Answers' SignUpEvent (see Answers).
package com.crashlytics.android.answers;

public class SignUpEvent extends AnswersEvent<SignUpEvent> {

    public SignUpEvent putSuccess(boolean success) {
        return this;
    }
}
