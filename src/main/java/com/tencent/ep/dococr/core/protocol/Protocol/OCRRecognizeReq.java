/*
 * Recognition request encoded as Jce tags 0 to 5: an optional auth context, the recognition type,
 * a server selector, an optional image SHA, the raw image bytes and an error-correction option.
 * The auth context nests OCRAuthContext's own encoding inside tag 0.
 */
package com.tencent.ep.dococr.core.protocol.Protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 *  OCR识别Req
 *
 */
public final class OCRRecognizeReq extends PrileLia {

	/**
	 *  鉴权信息
	 */
	static OCRAuthContext cache_authContext = new OCRAuthContext();
	public OCRAuthContext authContext = null;
	/**
	 *  识别类型
	 */
	static int cache_dataType = 0;
	public int dataType = 0;
	/**
	 *  识别服务器
	 */
	static int cache_recognizeServer = 0;
	public int recognizeServer = 0;
	/**
	 *  图片SHA，可以为空
	 */
	public String imageSHA = "";
	/**
	 *  图片Data
	 */
	static byte[] cache_imageData;
	/**
	 * Raw image content. When it is null, tag 4 is left out of the output entirely.
	 */
	public byte[] imageData = null;
	/**
	 * 错误修正选项
	 */
	static int cache_option;
	public int option = 0;

	static {
		// One-byte template that tells the stream to decode tag 4 as a byte array.
		cache_imageData = new byte[1];
		cache_imageData[0] = 0;
		cache_option = 0;
	}

	public OCRRecognizeReq() {
	}

	public OCRRecognizeReq(OCRAuthContext authContext, int dataType, int recognizeServer, String imageSHA,
			byte imageData[], int option) {
		this.authContext = authContext;
		this.dataType = dataType;
		this.recognizeServer = recognizeServer;
		this.imageSHA = imageSHA;
		this.imageData = imageData;
		this.option = option;
	}

	@Override
	public void writeTo(JceOutputStream paramJceOutputStream) {
		// The object and array fields are skipped when null. The three int fields, under tags 1, 2
		// and 5, are always written.
		if (authContext != null) {
			paramJceOutputStream.write(authContext, 0);
		}
		paramJceOutputStream.write(dataType, 1);
		paramJceOutputStream.write(recognizeServer, 2);
		if (imageSHA != null) {
			paramJceOutputStream.write(imageSHA, 3);
		}
		if (imageData != null) {
			paramJceOutputStream.write(imageData, 4);
		}
		paramJceOutputStream.write(option, 5);
	}

	@Override
	public void readFrom(JceInputStream paramJceInputStream) {
		// Every tag is read as optional, so a request that carries only some of the tags still
		// decodes.
		authContext = (OCRAuthContext) paramJceInputStream.read(cache_authContext, 0, false);
		dataType = paramJceInputStream.read(dataType, 1, false);
		recognizeServer = paramJceInputStream.read(recognizeServer, 2, false);
		imageSHA = paramJceInputStream.readString(3, false);
		imageData = paramJceInputStream.read(cache_imageData, 4, false);
		option = paramJceInputStream.read(option, 5, false);
	}
}
