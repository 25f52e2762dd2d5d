/*
 * Abstract base whose subclasses let callers set the update time on any menu entity.
 */
package com.alvero.waitrmenumodel;

import java.util.Date;

public abstract class DatedEntity {


    public abstract void setUpdated(Date updated);
}
