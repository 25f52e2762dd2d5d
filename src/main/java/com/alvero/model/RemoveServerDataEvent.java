package com.alvero.model;

public class RemoveServerDataEvent {

    public RemoveServerDataEvent() {

    }
}
