package com.selrotor;

import java.io.Serializable;

public interface IAccessibilityItemsList extends Map2<String, Object>, Serializable
{
}
