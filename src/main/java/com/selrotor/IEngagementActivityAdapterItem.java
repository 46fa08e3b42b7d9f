package com.selrotor;

import java.io.Serializable;

public interface IEngagementActivityAdapterItem extends Map2<String, Object>, Serializable
{
    long getStartTimestamp();

    long getStopTimestamp();

    String getCname();
}
