/*
 * JCE request struct for an OCR recognition call, mapping auth context, data type, server choice,
 * image hash, image bytes, option and language to tags 0 to 6. writeTo and readFrom must use the
 * same tag for each field. The static cache_ values serve as type prototypes that the input stream
 * needs to decode objects and byte arrays.
 */
package com.tencent.ep.dococr.core.api.net;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.tencent.ep.dococr.core.protocol.Protocol.OCRAuthContext;

public final class OCRRecognizeReq extends PrileLia {

	static OCRAuthContext cache_authContext = new OCRAuthContext();

	public OCRAuthContext authContext = null;

	static int cache_dataType = 0;

	public int dataType = 0;

	static int cache_recognizeServer = 0;

	public int recognizeServer = 0;

	public String imageSHA = "";

	static byte cache_imageData[];

	public byte imageData[] = null;

	public int option = 0;

	public String languageType = "";

	public OCRRecognizeReq() {
	}

	public OCRRecognizeReq(OCRAuthContext authContext, int dataType,
			int recognizeServer, String imageSHA, byte imageData[],
			int option, String languageType) {
		this.authContext = authContext;
		this.dataType = dataType;
		this.recognizeServer = recognizeServer;
		this.imageSHA = imageSHA;
		this.imageData = imageData;
		this.option = option;
		this.languageType = languageType;
	}

	public void writeTo(JceOutputStream _os) {
		// Object fields that are null are left out of the stream, while int fields are always
		// written.
		if (null != authContext) {
			_os.write(authContext, 0);
		}
		_os.write(dataType, 1);
		_os.write(recognizeServer, 2);
		if (null != imageSHA) {
			_os.write(imageSHA, 3);
		}
		if (null != imageData) {
			_os.write(imageData, 4);
		}
		_os.write(option, 5);
		if (null != languageType) {
			_os.write(languageType, 6);
		}
	}

	static {
		// A one-element array is enough for the prototype, since only its type guides decoding of
		// tag 4.
		cache_imageData = new byte[1];
		cache_imageData[0] = (byte) 0;
	}

	static int cache_option = 0;

	public void readFrom(JceInputStream _is) {
		// Each read passes false as required, so every tag is optional on decode.
		authContext = (OCRAuthContext) _is.read(cache_authContext, 0, false);
		dataType = _is.read(dataType, 1, false);
		recognizeServer = _is.read(recognizeServer, 2, false);
		imageSHA = _is.readString(3, false);
		imageData = _is.read(cache_imageData, 4, false);
		option = _is.read(option, 5, false);
		languageType = _is.readString(6, false);
	}
}
