// Stand-in for com.zhihu.matisse (engine.impl.GlideEngine) written from its callers.
package com.zhihu.matisse.engine.impl;

/**
 * The image engine handed to the picker. The platform picker draws its own thumbnails, so this
 * stand-in only names the choice.
 */
public class GlideEngine {
}
