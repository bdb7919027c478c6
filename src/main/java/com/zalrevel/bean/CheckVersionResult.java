package com.zalrevel.bean;

/**
 * Each field is a version string that is compared against its cached copy.
 */
public class CheckVersionResult {
    public String product;//产品版本号
    public String qkl;//会员版本号
    public String shop;//门店信息版本号
    public String apk;//apk版本号
    public String arts;//艺术照版本号
    public String menuimg;//popupWindow里顶部图片版本号

}
