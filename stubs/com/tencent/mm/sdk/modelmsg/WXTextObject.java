// Stand-in for the old WeChat SDK's WXTextObject: plain text content of a message.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {

	public String text;
}
