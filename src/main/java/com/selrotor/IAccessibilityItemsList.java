/*
 * A serializable map from string keys to arbitrary values, adding no members of its own.
 */
package com.selrotor;

import java.io.Serializable;
import java.util.Map;

public interface IAccessibilityItemsList extends Map<String, Object>, Serializable
{
}
