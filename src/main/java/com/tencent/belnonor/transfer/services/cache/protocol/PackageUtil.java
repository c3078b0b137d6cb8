/*
 * Translates between wire-level Jce structures and the local request and response objects, in four
 * directions: unpacking incoming requests, unpacking responses, packing requests and packing
 * responses. On the way in, unpack and unpackMethod read an outer envelope and Base64-decode its
 * body. The body reader is then picked by the envelope's command code, or by the RequestMethod the
 * caller passes. On the way out, buildPackage and buildMethodPacket encode a body per method and
 * Base64 it before placing it in the envelope. Small switch helpers map command codes, platform
 * codes and the image type code in both directions, so a new method needs matching cases in
 * toCommandCode, toMethod and the body codecs.
 */
package com.tencent.belnonor.transfer.services.cache.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.tencent.qqpim.transfer.services.protocol.ChunkData;
import com.tencent.qqpim.transfer.services.protocol.FileData;
import com.tencent.qqpim.transfer.services.protocol.FileEntry;
import com.tencent.belnonor.transfer.services.protocol.FileInfo;
import com.tencent.qqpim.transfer.services.protocol.FileSummary;
import com.tencent.qqpim.transfer.services.protocol.FileTypes;
import com.tencent.qqpim.transfer.services.protocol.HeaderPacket;
import com.tencent.qqpim.transfer.services.protocol.PlatformType;
import com.tencent.qqpim.transfer.services.protocol.RequestInfo;
import com.tencent.qqpim.transfer.services.protocol.RequestMethod;
import com.tencent.qqpim.transfer.services.protocol.RequestPacket;
import com.tencent.qqpim.transfer.services.protocol.TransferHeader;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;

import wire.FileChunkRequestMsg;
import wire.FileDoneMsg;
import wire.FileEntryMsg;
import wire.FileInfoMsg;
import wire.FileListMsg;
import wire.FileRequestMsg;
import wire.HelloMsg;
import wire.PairMsg;
import wire.PathHeader;
import wire.RangeMsg;
import wire.ResponseEnvelope;
import wire.ThumbEntryMsg;
import wire.ThumbListMsg;
import wire.ThumbListRequestMsg;
import wire.UnpairMsg;
import wire.WirePacket;

/**
 * Every member is static and the class declares no fields, so calls share no state and need no
 * particular order.
 */
public class PackageUtil {

	// ///////////////////////////////////////////////////////////////////
	// UNPACK REQUEST
	// ///////////////////////////////////////////////////////////////////

	/**
	 * 将请求数据包解析成本地RequestPacket
	 * 
	 * @param data
	 *            请求的二进制数据
	 * @return 请求数据包
	 */
	public static RequestPacket unpack(byte[] data) {
		// Null input gives null, and so does any exception while reading the envelope or
		// converting it; callers must check the result. The bytes passed in must already be free
		// of the outer Base64 layer (ProtocolProcessImpl.decodeHeader removes it), while the body
		// inside is decoded again in parseBody.
		RequestPacket requestPackage = null;
		if (data != null) {
			try {
				JceInputStream input = new JceInputStream(data);
				WirePacket packet = new WirePacket();
				packet.readFrom(input);
				requestPackage = toLocalPackage(packet);
			} catch (Exception e) {
				Logger.e("PackageUtil", "unPack() error = " + e.toString());
				LogUtil.i("PackageUtil", "unPack() error = " + e.toString());
			}
		}

		return requestPackage;
	}

	/**
	 * 将WirePacket转成本地的请求数据包
	 * 
	 * @param packet
	 * @return 请求数据包
	 */
	private static RequestPacket toLocalPackage(WirePacket packet) {
		if (packet == null)
			return null;
		// The packet is always built, even for an unknown cmd: toMethod then leaves method null,
		// and parseBody has no matching case, so body stays null as well.
		RequestPacket requestPackage = new RequestPacket();

		// 将WirePacket转成本地的数据包
		RequestInfo requestInfo = new RequestInfo();
		// Code 1003 maps to METHOD_UNPAIR here, but parseBody has no 1003 case, so an incoming
		// unpair request carries a null body.
		requestInfo.method = toMethod(packet.cmd);
		requestInfo.requestId = packet.requestId;
		requestInfo.sessionId = packet.sessionId;
		requestInfo.deviceId = packet.deviceId;
		requestInfo.protocolVersion = packet.protocolVersion;
		// Codes other than 1, 2 or 3 become PlatformType.OTHER, so this field is never null.
		requestInfo.platform = toPlatform(packet.platform);
		requestPackage.info = requestInfo;
		// 解析包体并赋值
		Object body = parseBody(packet.cmd, packet.body);
		requestPackage.body = body;

		return requestPackage;
	}

	/**
	 * 解析数据包内容
	 * 
	 * @param cmd
	 *            命令码
	 * @param bodyData
	 *            包体的二进制数据
	 * @return 包内容
	 */
	private static Object parseBody(int cmd, byte[] bodyData) {
		Object body = null;
		if (bodyData != null) {
			// The body is Base64 text inside the Jce envelope, so it is decoded before the Jce
			// read; a null decode result leaves body null.
			byte[] data = Base64Util.decode(bodyData);
			if (data != null) {
				switch (cmd) {
				// Hello and pair both produce a FileInfo; only pair copies pairCode, so a hello
				// FileInfo keeps its default pairCode.
				case 1001: { // 打招呼请求
					PathHeader jsonBody = unpackHello(data);
					if (jsonBody != null) {
						FileInfo value = new FileInfo();
						value.deviceName = jsonBody.deviceName;
						value.deviceModel = jsonBody.deviceModel;
						value.deviceVersion = jsonBody.deviceVersion;
						body = value;
					}
					break;
				}
				case 1002: { // 建立连接请求
					FileInfoMsg pcDeviceInfo = unpackPair(data);
					if (pcDeviceInfo != null) {
						FileInfo value = new FileInfo();
						value.deviceName = pcDeviceInfo.deviceName;
						value.deviceModel = pcDeviceInfo.deviceModel;
						value.deviceVersion = pcDeviceInfo.deviceVersion;
						value.pairCode = pcDeviceInfo.pairCode;
						body = value;
					}
					break;
				}
				// Code 1004 yields a List<FileEntry>; an entry whose type code is not 1 gets a
				// null type from toDataType.
				case 1004: {
					FileListMsg list = unpackSendList(data);
					if (list != null) {
						List<FileEntry> valueList = new ArrayList<FileEntry>();
						for (FileEntryMsg jsonVode : list.entries) {
							FileEntry value = new FileEntry();
							value.path = jsonVode.path;
							value.size = jsonVode.size;
							value.md5 = jsonVode.md5;
							value.type = toDataType(jsonVode.type);
							valueList.add(value);
						}
						body = valueList;
					}
					break;
				}
				// Code 1008 yields just the md5 String, the same shape toFileDoneRequest takes
				// when packing.
				case 1008: {
					FileDoneMsg modifyFile = unpackFileDone(data);
					if (modifyFile != null) {
						body = modifyFile.md5;
					}
					break;
				}
				// Code 1007 yields the md5List as read, mirroring toThumbListRequest, which packs
				// a single md5 into such a list.
				case 1007: {
					ThumbListRequestMsg thumbList = unpackThumbList(data);
					if (thumbList != null) {
						body = thumbList.md5List;
					}
					break;
				}
				// Code 1006 yields a FileSummary; when the message has no range, offset and length
				// are left unset instead of failing.
				case 1006: {
					FileRequestMsg file = unpackFile(data);
					if (file != null) {
						FileSummary value = new FileSummary();
						Logger.i("PackageUtil", "file md5 = " + file.md5);
						value.md5 = file.md5;
						if (file.range != null) {
							value.offset = file.range.offset;
							value.length = file.range.length;
						}
						body = value;
					}
					break;
				}

				}
			}

		}
		return body;
	}

	/**
	 * 解析二进制数据为PathHeader
	 * 
	 * @param data
	 * @return PathHeader
	 */
	public static PathHeader unpackHello(byte[] data) {
		// Unlike most request readers, this one sets no server encoding on the stream before
		// reading; any read exception is logged and turned into null.
		PathHeader phoneDeviceInfo = null;
		try {
			JceInputStream input = new JceInputStream(data);
			phoneDeviceInfo = new PathHeader();
			phoneDeviceInfo.readFrom(input);
		} catch (Exception e) {
			Logger.e("PackageUtil", "unPack() error = " + e.toString());
			LogUtil.i("PackageUtil", "unPack() error = " + e.toString());
			phoneDeviceInfo = null;
		}
		return phoneDeviceInfo;
	}

	/**
	 * 解析二进制数据为FileInfoMsg
	 * 
	 * @param data
	 * @return FileInfoMsg
	 */
	public static FileInfoMsg unpackPair(byte[] data) {
		// UTF-8 is set so string fields decode with the charset encodeBody uses when it writes the
		// pair message.
		FileInfoMsg pcDeviceInfo = null;
		try {
			JceInputStream input = new JceInputStream(data);
			input.setServerEncoding("UTF-8");
			pcDeviceInfo = new FileInfoMsg();
			pcDeviceInfo.readFrom(input);
		} catch (Exception e) {
			Logger.e("PackageUtil", "unPack() error = " + e.toString());
			LogUtil.i("PackageUtil", "unPack() error = " + e.toString());
			pcDeviceInfo = null;
		}
		return pcDeviceInfo;
	}

	/**
	 * 解析二进制数据为FileListMsg
	 * 
	 * @param data
	 * @return FileListMsg
	 */
	public static FileListMsg unpackSendList(byte[] data) {
		// Read with UTF-8, the charset encodeBody uses for send lists; a failed read returns null,
		// so parseBody leaves the body null.
		FileListMsg list = null;
		try {
			JceInputStream input = new JceInputStream(data);
			input.setServerEncoding("UTF-8");
			list = new FileListMsg();
			list.readFrom(input);
		} catch (Exception e) {
			Logger.e("PackageUtil", "unPack() error = " + e.toString());
			LogUtil.i("PackageUtil", "unPack() error = " + e.toString());
			list = null;
		}
		return list;
	}

	/**
	 * 解析二进制数据为ThumbListRequestMsg
	 * 
	 * @param data
	 * @return ThumbListRequestMsg
	 */
	public static ThumbListRequestMsg unpackThumbList(byte[] data) {
		// Read with UTF-8, matching the thumbnail request encoding in encodeBody; failures return
		// null.
		ThumbListRequestMsg list = null;
		try {
			JceInputStream input = new JceInputStream(data);
			input.setServerEncoding("UTF-8");
			list = new ThumbListRequestMsg();
			list.readFrom(input);
		} catch (Exception e) {
			Logger.e("PackageUtil", "unPack() error = " + e.toString());
			LogUtil.i("PackageUtil", "unPack() error = " + e.toString());
			list = null;
		}
		return list;
	}

	/**
	 * 解析二进制数据为FileRequestMsg
	 * 
	 * @param data
	 * @return FileRequestMsg
	 */
	public static FileRequestMsg unpackFile(byte[] data) {
		// Read with UTF-8, matching the file request encoding in encodeBody; failures return null.
		FileRequestMsg file = null;
		try {
			JceInputStream input = new JceInputStream(data);
			input.setServerEncoding("UTF-8");
			file = new FileRequestMsg();
			file.readFrom(input);
		} catch (Exception e) {
			Logger.e("PackageUtil", "unPack() error = " + e.toString());
			LogUtil.i("PackageUtil", "unPack() error = " + e.toString());
			file = null;
		}
		return file;
	}

	/**
	 * 解析二进制数据为FileDoneMsg
	 * 
	 * @param data
	 *            二进制数据
	 * @return FileDoneMsg
	 */
	public static FileDoneMsg unpackFileDone(byte[] data) {
		// Read with UTF-8, matching the done-message encoding in encodeBody; failures return null.
		FileDoneMsg modifyFile = null;
		try {
			JceInputStream input = new JceInputStream(data);
			input.setServerEncoding("UTF-8");
			modifyFile = new FileDoneMsg();
			modifyFile.readFrom(input);
		} catch (Exception e) {
			Logger.e("PackageUtil", "unPack() error = " + e.toString());
			LogUtil.i("PackageUtil", "unPack() error = " + e.toString());
			modifyFile = null;
		}
		return modifyFile;
	}

	// ///////////////////////////////////////////////////////////////////
	// UNPACK RESPONSE
	// ///////////////////////////////////////////////////////////////////
	/**
	 * 将响应的二进制数据解析成HeaderPacket对象
	 * 
	 * @param data
	 *            响应的二进制数据包
	 * @param method
	 *            响应的类型
	 * @return 所需要的HeaderPacket包头与包体
	 */
	public static HeaderPacket unpackMethod(byte[] data, RequestMethod method) {
		// The body reader is chosen from the method argument, not from anything read out of the
		// envelope, so the caller must pass the method this response answers. Any exception,
		// including one from the body conversion, is logged and gives null.
		HeaderPacket headerPackage = null;
		try {
			JceInputStream input = new JceInputStream(data);
			ResponseEnvelope methodPacket = new ResponseEnvelope();
			methodPacket.readFrom(input);
			headerPackage = toLocalMethod(methodPacket, method);
		} catch (Exception e) {
			Logger.e("PackageUtil", "unPack() error = " + e.toString());
			LogUtil.i("PackageUtil", "unPack() error = " + e.toString());
		}
		return headerPackage;
	}

	/**
	 * 将ResponseEnvelope转成本地HeaderPacket
	 * 
	 * @param responseEnvelope
	 *            二进制data转成的ResponseEnvelope
	 * @param method
	 *            ResponseEnvelope 中body属于哪个RequestMethod
	 * @return HeaderPacket包头包体
	 */
	private static HeaderPacket toLocalMethod(ResponseEnvelope responseEnvelope,
			RequestMethod method) {
		HeaderPacket headerPackage = new HeaderPacket();
		// 包头
		TransferHeader header = new TransferHeader();
		// Only the ids come from the envelope; the device fields of the header are filled in by
		// parseMethodBody for hello and pair.
		header.requestId = responseEnvelope.requestId;
		header.sessionId = responseEnvelope.sessionId;
		headerPackage.header = header;

		// 包体
		Object body = parseMethodBody(method, header, responseEnvelope.body);
		headerPackage.body = body;

		return headerPackage;
	}

	/**
	 * 解析数据包内容
	 * 
	 * @param method
	 *            包体属于哪个RequestMethod
	 * @param header
	 *            包头，部分包体字段写入其中
	 * @param bodyData
	 *            包体的二进制数据
	 * @return 包内容
	 */
	private static Object parseMethodBody(RequestMethod method,
			TransferHeader header, byte[] bodyData) {
		Object body = null;
		if (bodyData != null) {
			byte[] data = Base64Util.decode(bodyData);
			switch (method) {
			// Hello and pair responses leave the body null; their content goes into the header, so
			// callers read deviceName, deviceId and platformCode from HeaderPacket.header.
			case METHOD_HELLO:
				HelloMsg hello = unpackHelloBody(data);
				header.deviceName = hello.deviceName;
				header.deviceId = hello.deviceId;
				header.platformCode = hello.platformCode;
				break;
			case METHOD_PAIR:
				PairMsg pair = unpackPairBody(data);
				header.deviceName = pair.deviceName;
				header.deviceId = pair.deviceId;
				header.platformCode = pair.platformCode;
				break;
			// Thumbnail responses become a List<FileData>; type code 1 maps to DATA_TYPE_IMAGE and
			// any other code to null.
			case METHOD_GETTHUMBLIST:
				ThumbListMsg thumbList = unpackThumbListBody(data);
				List<FileData> fileDataList = new ArrayList<FileData>();
				for (ThumbEntryMsg thumbEntryMsg : thumbList.thumbs) {
					FileData fileData = new FileData();
					fileData.data = thumbEntryMsg.data;
					fileData.type = toDataType(thumbEntryMsg.type);
					fileData.md5 = thumbEntryMsg.md5;
					fileDataList.add(fileData);
				}
				body = fileDataList;
				break;
			// File chunk responses become a ChunkData whose offset and length are copied from the
			// range; its type is not taken from the message.
			case METHOD_GETFILE:
				FileChunkRequestMsg file = unpackFileBody(data);
				ChunkData chunkData = new ChunkData();
				chunkData.data = file.data;
				chunkData.offset = file.range.offset;
				chunkData.length = file.range.length;
				body = chunkData;
				break;
			// Unpair responses return only the deviceId String from the message as the body.
			case METHOD_UNPAIR:
				UnpairMsg unpairMsg = unpackUnpairBody(data);
				body = unpairMsg.deviceId;
				break;
			// Other methods, such as SENDLIST and GETFILE_DONE, whose responses are packed as a
			// single byte, return a null body.
			default:
				break;
			}
		}
		return body;
	}

	/**
	 * 解析数据包的包体
	 * 
	 * @param data
	 *            包体的二进制数据
	 * @return PairMsg
	 */
	private static PairMsg unpackPairBody(byte[] data) {
		// Read with UTF-8, matching the charset encodeMethodBody sets when it writes PairMsg.
		PairMsg phoneDeviceInfo = null;
		try {
			JceInputStream input = new JceInputStream(data);
			input.setServerEncoding("UTF-8");
			phoneDeviceInfo = new PairMsg();
			phoneDeviceInfo.readFrom(input);
		} catch (Exception e) {
			Logger.e("PackageUtil", "unPack() error = " + e.toString());
			LogUtil.i("PackageUtil", "unPack() error = " + e.toString());
			phoneDeviceInfo = null;
		}
		return phoneDeviceInfo;
	}

	/**
	 * 解析数据包的包体
	 * 
	 * @param data
	 *            包体的二进制数据
	 * @return UnpairMsg
	 */
	private static UnpairMsg unpackUnpairBody(byte[] data) {
		// Read without setting a server encoding, as encodeMethodBody writes UnpairMsg through
		// toByteArray.
		UnpairMsg unpairMsg = null;
		try {
			JceInputStream input = new JceInputStream(data);
			unpairMsg = new UnpairMsg();
			unpairMsg.readFrom(input);
		} catch (Exception e) {
			Logger.e("PackageUtil", "unPack() error = " + e.toString());
			LogUtil.i("PackageUtil", "unPack() error = " + e.toString());
			unpairMsg = null;
		}
		return unpairMsg;
	}

	/**
	 * 解析数据包的包体
	 * 
	 * @param data
	 *            包体的二进制数据
	 * @return HelloMsg
	 */
	private static HelloMsg unpackHelloBody(byte[] data) {
		// Read without setting a server encoding, matching the toByteArray call used to pack
		// HelloMsg.
		HelloMsg phoneDeviceInfo = null;
		try {
			JceInputStream input = new JceInputStream(data);
			phoneDeviceInfo = new HelloMsg();
			phoneDeviceInfo.readFrom(input);
		} catch (Exception e) {
			Logger.e("PackageUtil", "unPack() error = " + e.toString());
			LogUtil.i("PackageUtil", "unPack() error = " + e.toString());
			phoneDeviceInfo = null;
		}
		return phoneDeviceInfo;
	}

	/**
	 * 解析数据包的包体
	 * 
	 * @param data
	 *            包体的二进制数据
	 * @return ThumbListMsg
	 */
	private static ThumbListMsg unpackThumbListBody(byte[] data) {
		// Read without setting a server encoding, matching the toByteArray call used to pack
		// ThumbListMsg.
		ThumbListMsg list = null;
		try {
			JceInputStream input = new JceInputStream(data);
			list = new ThumbListMsg();
			list.readFrom(input);
		} catch (Exception e) {
			Logger.e("PackageUtil", "unPack() error = " + e.toString());
			LogUtil.i("PackageUtil", "unPack() error = " + e.toString());
			list = null;
		}
		return list;
	}

	/**
	 * 解析数据包的包体
	 * 
	 * @param data
	 *            包体的二进制数据
	 * @return FileChunkRequestMsg
	 */
	private static FileChunkRequestMsg unpackFileBody(byte[] data) {
		// Read without setting a server encoding, matching the toByteArray call used to pack
		// FileChunkRequestMsg.
		FileChunkRequestMsg file = null;
		try {
			JceInputStream input = new JceInputStream(data);
			file = new FileChunkRequestMsg();
			file.readFrom(input);
		} catch (Exception e) {
			Logger.e("PackageUtil", "unPack() error = " + e.toString());
			LogUtil.i("PackageUtil", "unPack() error = " + e.toString());
			file = null;
		}
		return file;
	}

	// ///////////////////////////////////////////////////////////////////
	// PACK REQUEST
	// ///////////////////////////////////////////////////////////////////
	/**
	 * 创建请求数据包
	 * 
	 * @param method
	 *            协议相关的业务类型
	 * @param requestInfo
	 *            数据包包头相关信息
	 * @param body
	 *            数据包包体
	 * @return 请求数据包
	 */
	public static WirePacket buildPackage(RequestMethod method, RequestInfo requestInfo,
			Object body) {
		// requestInfo must be non-null: it supplies the header ids here and, for hello and pair,
		// the device fields of the body.
		WirePacket wirePacket = new WirePacket();
		// 命令码
		int cmd = toCommandCode(method);
		wirePacket.cmd = cmd;

		// 数据包内容
		byte[] mData = encodeBody(method, requestInfo, body);
		wirePacket.body = mData;

		// 包头信息
		wirePacket.requestId = requestInfo.requestId;
		// Every outgoing request gets platform 2 (which toPlatform reads back as ANDROID),
		// protocolVersion 2 and encryptType 1, whatever requestInfo holds.
		wirePacket.platform = 2;
		wirePacket.protocolVersion = 2;
		wirePacket.deviceId = requestInfo.deviceId;
		wirePacket.sessionId = requestInfo.sessionId;
		wirePacket.encryptType = 1;

		return wirePacket;
	}

	/**
	 * 将数据包内的对象序列化
	 * 
	 * @param method
	 * @param requestInfo
	 * @param body
	 * @return 二进制数据
	 */
	private static byte[] encodeBody(RequestMethod method, RequestInfo requestInfo,
			Object body) {

		// Each case produces raw Jce bytes, which are Base64-encoded once at the end. Cases whose
		// converter returns null exit early and return null without encoding.
		byte[] data = null;
		switch (method) {
		// Hello and pair draw only on requestInfo and ignore body; hello packs with toByteArray,
		// while pair writes through a stream set to UTF-8.
		case METHOD_HELLO:
			PathHeader info = toPathHeader(requestInfo);
			data = info.toByteArray();
			break;
		case METHOD_PAIR:
			FileInfoMsg deviceInfo = toFileInfoMsg(requestInfo);
			JceOutputStream output = new JceOutputStream();
			output.setServerEncoding("utf-8");
			deviceInfo.writeTo(output);
			data = output.toByteArray();
			break;
		case METHOD_SENDLIST:
			// Expects a List<FileEntry>; a null or empty list makes toSendListBody return null, so
			// no body is sent.
			FileListMsg msg = toSendListBody(body);
			if(msg != null){
				JceOutputStream output1 = new JceOutputStream();
				output1.setServerEncoding("utf-8");
				msg.writeTo(output1);
				data = output1.toByteArray();
			}else {
				return data;
			}
			break;
		// Unpair sends a single zero byte rather than an empty body.
		case METHOD_UNPAIR:
			data = new byte[1];
			break;
		// Thumbnail requests expect a FileSummary body and send only its md5.
		case METHOD_GETTHUMBLIST:
			ThumbListRequestMsg thumbList = toThumbListRequest(body);
			if (thumbList != null) {
				JceOutputStream output1 = new JceOutputStream();
				output1.setServerEncoding("utf-8");
				thumbList.writeTo(output1);
				data = output1.toByteArray();
			} else {
				return data;
			}
			break;
		// File requests expect a FileSummary; for example, offset 4096 and length 1024 are copied
		// unchanged into the RangeMsg.
		case METHOD_GETFILE:
			FileRequestMsg file = toFileRequest(body);
			if (file != null) {
				JceOutputStream output1 = new JceOutputStream();
				output1.setServerEncoding("utf-8");
				file.writeTo(output1);
				data = output1.toByteArray();
			} else {
				return data;
			}
			break;
		// Done requests expect the md5 String itself as the body.
		case METHOD_GETFILE_DONE:
			FileDoneMsg modifyFile = toFileDoneRequest(body);
			if (modifyFile != null) {
				JceOutputStream output1 = new JceOutputStream();
				output1.setServerEncoding("utf-8");
				modifyFile.writeTo(output1);
				data = output1.toByteArray();
			} else {
				return data;
			}
			break;
		default:
			break;
		}
		data = Base64Util.encode(data);

		return data;
	}

	/**
	 * RequestInfo转成PathHeader
	 * 
	 * @param requestInfo
	 * @return PathHeader
	 */
	private static PathHeader toPathHeader(RequestInfo requestInfo) {
		// Only name, model and version go into the hello body; the ids travel in the envelope
		// header set by buildPackage.
		PathHeader value = new PathHeader();
		value.deviceName = requestInfo.deviceName;
		value.deviceModel = requestInfo.deviceModel;
		value.deviceVersion = requestInfo.deviceVersion;
		return value;
	}

	/**
	 * RequestInfo转成FileInfoMsg
	 * 
	 * @param requestInfo
	 * @return FileInfoMsg
	 */
	private static FileInfoMsg toFileInfoMsg(RequestInfo requestInfo) {
		// Same fields as toPathHeader plus pairCode, which is the only part of the pair body not
		// shared with hello.
		FileInfoMsg value = new FileInfoMsg();
		value.deviceName = requestInfo.deviceName;
		value.deviceModel = requestInfo.deviceModel;
		value.deviceVersion = requestInfo.deviceVersion;
		value.pairCode = requestInfo.pairCode;
		return value;
	}

	/**
	 * List<FileEntry> 转成FileListMsg
	 * 
	 * @param body
	 * @return FileListMsg
	 */
	private static FileListMsg toSendListBody(Object body) {
		// Unchecked cast: a body that is not a List fails here, and a list of other objects fails
		// in the loop; encodeRequest catches either. A null or empty list returns null.
		List<FileEntry> valueList = (List<FileEntry>) body;
		if (valueList == null || valueList.size() == 0) {
			return null;
		}

		FileListMsg value;
		value = new FileListMsg();

		ArrayList<FileEntryMsg> entryArrayList = new ArrayList<FileEntryMsg>();

		for (FileEntry itemData : valueList) {
			Logger.i("PackageUtil",
					"getShareRequestSendList() file md5 = " + itemData.md5);
			FileEntryMsg value1 = new FileEntryMsg();
			value1.md5 = itemData.md5;
			value1.path = itemData.path;
			value1.size = itemData.size;
			// Each entry must have a non-null type, since toDataTypeCode switches on it;
			// DATA_TYPE_IMAGE becomes 1 and any other type becomes 0.
			value1.type = toDataTypeCode(itemData.type);
			entryArrayList.add(value1);
		}
		value.entries = entryArrayList;
		return value;
	}

	/**
	 * FileSummary转成ThumbListRequestMsg
	 * 
	 * @param body
	 * @return ThumbListRequestMsg
	 */
	private static ThumbListRequestMsg toThumbListRequest(Object body) {
		// A null body returns null; a body that is not a FileSummary throws ClassCastException.
		FileSummary v = (FileSummary) body;
		if (v == null) {
			return null;
		}
		ThumbListRequestMsg value;
		value = new ThumbListRequestMsg();
		// The list always holds exactly one md5 per request, even though the message carries a
		// list.
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(v.md5);
		value.md5List = paths;
		return value;
	}

	/**
	 * FileSummary 转成FileRequestMsg
	 * 
	 * @param body
	 * @return FileRequestMsg
	 */
	private static FileRequestMsg toFileRequest(Object body) {
		// Same body type as toThumbListRequest, but here offset and length are sent as well.
		FileSummary v = (FileSummary) body;
		if (v == null) {
			return null;
		}
		FileRequestMsg value;
		value = new FileRequestMsg();
		value.md5 = v.md5;
		// A range object is always attached, so the reader in parseBody never takes its no-range
		// branch for messages built here.
		RangeMsg rangeValue = new RangeMsg();
		rangeValue.offset = v.offset;
		rangeValue.length = v.length;
		value.range = rangeValue;
		return value;
	}

	/**
	 * md5 字符串转成FileDoneMsg
	 * 
	 * @param body
	 * @return FileDoneMsg
	 */
	private static FileDoneMsg toFileDoneRequest(Object body) {
		// A null md5 returns null, so encodeBody sends no body; a non-String body throws
		// ClassCastException.
		String v = (String) body;
		if (v == null) {
			return null;
		}
		FileDoneMsg value;
		value = new FileDoneMsg();
		value.md5 = v;
		return value;
	}

	/**
	 * RequestMethod转成命令码
	 * 
	 * @param method
	 *            协议相关的业务类型
	 * @return 命令码
	 */
	private static int toCommandCode(RequestMethod method) {
		// Starts at 1001, so a method without a case is sent as a hello command. The codes must
		// stay in step with toMethod; for example, GETTHUMBLIST is 1007 and GETFILE is 1006 in
		// both.
		int value = 1001;
		switch (method) {
		case METHOD_HELLO:
			value = 1001;
			break;
		case METHOD_PAIR:
			value = 1002;
			break;
		case METHOD_UNPAIR:
			value = 1003;
			break;
		case METHOD_SENDLIST:
			value = 1004;
			break;
		case METHOD_GETTHUMBLIST:
			value = 1007;
			break;
		case METHOD_GETFILE:
			value = 1006;
			break;
		case METHOD_GETFILE_DONE:
			value = 1008;
			break;
		}
		return value;
	}

	// ///////////////////////////////////////////////////////////////////
	// PACK RESPONSE
	// ///////////////////////////////////////////////////////////////////
	/**
	 * 创建响应包
	 * 
	 * @param method
	 *            协议相关的业务类型
	 * @param requestInfo
	 *            数据包包头相关信息
	 * @param body
	 *            数据包包体
	 * @return 响应数据包
	 */
	public static ResponseEnvelope buildMethodPacket(RequestMethod method, TransferHeader requestInfo,
			Object body) {
		// Only requestId and sessionId go into the envelope; the device fields of requestInfo
		// reach the wire only through the hello, pair and unpair bodies.
		ResponseEnvelope methodPacket = new ResponseEnvelope();
		methodPacket.requestId = requestInfo.requestId;
		methodPacket.sessionId = requestInfo.sessionId;
		methodPacket.body = encodeMethodBody(method, requestInfo, body);
		return methodPacket;
	}

	/**
	 * 将包体信息转成二进制数据
	 * 
	 * @param method
	 * @param requestInfo
	 * @param body
	 * @return 二进制数据
	 */
	private static byte[] encodeMethodBody(RequestMethod method, TransferHeader requestInfo,
			Object body) {
		// Mirrors parseMethodBody. Hello, pair and unpair are built from the header, thumbnail
		// lists and file chunks from body, and SENDLIST and GETFILE_DONE are answered with a
		// single zero byte.
		byte[] data = null;
		switch (method) {
		case METHOD_HELLO:
			HelloMsg info = toHelloBody(requestInfo);
			data = info.toByteArray();
			break;
		case METHOD_PAIR:
			PairMsg pairInfo = toPairBody(requestInfo);
			JceOutputStream output = new JceOutputStream();
			output.setServerEncoding("utf-8");
			pairInfo.writeTo(output);
			data = output.toByteArray();
			break;
		case METHOD_GETTHUMBLIST:
			// A null or empty thumbnail list returns null without Base64, leaving the envelope
			// body null.
			ThumbListMsg valueList = toThumbListBody(body);
			if (valueList != null) {
				data = valueList.toByteArray();
			} else {
				return data;
			}
			break;
		case METHOD_GETFILE:
			// A null body returns null here as well; otherwise toFileBody clears the caller's
			// ChunkData.data.
			FileChunkRequestMsg v = toFileBody(body);
			if (v != null) {
				data = v.toByteArray();
			} else {
				return data;
			}
			break;
		case METHOD_GETFILE_DONE:
			data = new byte[1];
			break;
		case METHOD_SENDLIST:
			data = new byte[1];
			break;
		case METHOD_UNPAIR:
			UnpairMsg unpairMsg = toUnpairBody(requestInfo);
			data = unpairMsg.toByteArray();
			break;
		default:
			break;
		}
		data = Base64Util.encode(data);
		return data;
	}

	/**
	 * TransferHeader转成HelloMsg
	 * 
	 * @param requestInfo
	 * @return HelloMsg
	 */
	private static HelloMsg toHelloBody(TransferHeader requestInfo) {
		HelloMsg value = new HelloMsg();
		value.deviceName = requestInfo.deviceName;
		// platformCode is always 2 in hello responses, whereas toPairBody copies it from the
		// header.
		value.platformCode = 2;
		value.deviceId = requestInfo.deviceId;
		return value;
	}

	/**
	 * TransferHeader转成PairMsg
	 * 
	 * @param requestInfo
	 * @return PairMsg
	 */
	private static PairMsg toPairBody(TransferHeader requestInfo) {
		PairMsg value = new PairMsg();
		value.deviceId = requestInfo.deviceId;
		value.deviceName = requestInfo.deviceName;
		value.platformCode = requestInfo.platformCode;
		value.pairCode = requestInfo.pairCode;
		return value;
	}

	/**
	 * TransferHeader转成UnpairMsg
	 * 
	 * @param requestInfo
	 * @return UnpairMsg
	 */
	private static UnpairMsg toUnpairBody(TransferHeader requestInfo) {
		UnpairMsg value = new UnpairMsg();
		value.deviceId = requestInfo.deviceId;
		return value;
	}

	/**
	 * List<FileData> 转成ThumbListMsg
	 * 
	 * @param body
	 * @return ThumbListMsg
	 */
	private static ThumbListMsg toThumbListBody(Object body) {
		// Unchecked cast like toSendListBody; each item's type must be non-null for
		// toDataTypeCode.
		List<FileData> valueList = (List<FileData>) body;
		if (valueList == null || valueList.size() == 0) {
			return null;
		}
		ThumbListMsg value;
		value = new ThumbListMsg();
		value.thumbs = new ArrayList<ThumbEntryMsg>();

		for (FileData itemData : valueList) {
			ThumbEntryMsg thumbEntryMsg = new ThumbEntryMsg();
			thumbEntryMsg.type = toDataTypeCode(itemData.type);
			thumbEntryMsg.md5 = itemData.md5;
			thumbEntryMsg.data = itemData.data;
			value.thumbs.add(thumbEntryMsg);
		}
		return value;
	}

	/**
	 * ChunkData 转成FileChunkRequestMsg
	 * 
	 * @param body
	 * @return FileChunkRequestMsg
	 */
	private static FileChunkRequestMsg toFileBody(Object body) {
		// A null chunk returns null, so encodeMethodBody leaves the body null.
		ChunkData v = (ChunkData) body;
		if (v == null) {
			return null;
		}
		FileChunkRequestMsg value;
		value = new FileChunkRequestMsg();
		value.type = toDataTypeCode(v.type);

		value.data = v.data;
		RangeMsg range = new RangeMsg();
		range.length = v.length;
		range.offset = v.offset;
		value.range = range;
		// 数据已写入消息，释放引用
		v.data = null;

		return value;
	}

	/**
	 * FileType 转成 dataTypeCode
	 * 
	 * @param dataType
	 * @return dataTypeCode
	 */
	private static int toDataTypeCode(FileTypes.FileType dataType) {
		// Only DATA_TYPE_IMAGE has its own code. Every other type becomes 0, which toDataType
		// turns back into null, so a non-image type does not survive a round trip.
		int result = 0;
		switch (dataType) {
		case DATA_TYPE_IMAGE:
			result = 1;
			break;
		default:
			result = 0;
		}
		return result;
	}

	/**
	 * dataTypeCode 转成 FileType
	 * 
	 * @param dataTypeCode
	 * @return FileType
	 */
	private static FileTypes.FileType toDataType(int dataTypeCode) {
		// Any code but 1 gives null, including the 0 that toDataTypeCode writes for non-image
		// types.
		FileTypes.FileType result = null;
		switch (dataTypeCode) {
		case 1:
			result = FileTypes.FileType.DATA_TYPE_IMAGE;
			break;
		default:
			result = null;
		}
		return result;
	}

	/**
	 * 命令码转成RequestMethod
	 * 
	 * @param commmandCode
	 * @return RequestMethod
	 */
	private static RequestMethod toMethod(int commmandCode) {
		// Unknown codes give null; 1005 is not mapped to any method here.
		RequestMethod result = null;
		switch (commmandCode) {
		case 1001:
			result = RequestMethod.METHOD_HELLO;
			break;
		case 1002:
			result = RequestMethod.METHOD_PAIR;
			break;
		case 1003:
			result = RequestMethod.METHOD_UNPAIR;
			break;
		case 1004:
			result = RequestMethod.METHOD_SENDLIST;
			break;
		case 1008:
			result = RequestMethod.METHOD_GETFILE_DONE;
			break;
		case 1007:
			result = RequestMethod.METHOD_GETTHUMBLIST;
			break;
		case 1006:
			result = RequestMethod.METHOD_GETFILE;
			break;
		}
		return result;
	}

	/**
	 * 平台码转成PlatformType
	 * 
	 * @param platfromCode
	 * @return PlatformType
	 */
	private static PlatformType toPlatform(int platfromCode) {
		// Code 2 is the value buildPackage writes into every outgoing request.
		PlatformType result = null;
		switch (platfromCode) {
		case 2:
			result = PlatformType.ANDROID;
			break;
		case 1:
			result = PlatformType.IOS;
			break;
		case 3:
			result = PlatformType.WP;
			break;
		default:
			result = PlatformType.OTHER;
		}
		return result;
	}
}
