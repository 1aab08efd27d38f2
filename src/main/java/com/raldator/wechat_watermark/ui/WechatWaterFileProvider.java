/*
 * A FileProvider subclass that adds no behavior of its own.
 */
package com.raldator.wechat_watermark.ui;

import androidx.core.content.FileProvider;

public class WechatWaterFileProvider extends FileProvider {

}
