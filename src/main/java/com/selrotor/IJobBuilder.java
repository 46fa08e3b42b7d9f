/*
 * Checks whether a job can run (permission, OS support, the bundle's content) and schedules it
 * from a PersistableBundle.
 */
package com.selrotor;

import java.io.UnsupportedEncodingException;

public interface IJobBuilder
{
    boolean hasPermission();

    boolean supportedByOs();

    boolean scheduleJob(PersistableBundle persistableBundle) throws UnsupportedEncodingException;

    boolean canBeScheduled(PersistableBundle persistableBundle) throws UnsupportedEncodingException;
}
