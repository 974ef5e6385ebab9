/*
 * Stand-in for Matisse's ImageEngine (com.zhihu.android:matisse, not served here): how Matisse's own gallery loads
 * thumbnails. The platform picker that the stand-in opens draws its own, so the engine has no members here.
 */
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
