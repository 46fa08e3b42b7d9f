/*
 * Lets callers supply how a named asset is opened from an AssetManager as an InputStream.
 */
package com.selrotor.guardsquare.dexguard.runtime.encryption;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public interface AssetInputStreamFactory {
   InputStream createInputStream(AssetManager assetManager, String fileName) throws IOException;
}
