/*
 * A serializable string-keyed map that also gives start and stop timestamps and a cname.
 */
package com.selrotor;

import java.io.Serializable;
import java.util.Map;

public interface IEngagementActivityAdapterItem extends Map<String, Object>, Serializable
{
    long getStartTimestamp();

    long getStopTimestamp();

    String getCname();
}
