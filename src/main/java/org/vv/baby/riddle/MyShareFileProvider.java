/*
 * Adds nothing to FileProvider; it only gives the provider its own class in this package.
 */
package org.vv.baby.riddle;

import androidx.core.content.FileProvider;

public class MyShareFileProvider extends FileProvider {
}
