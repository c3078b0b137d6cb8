package download.model;

/**
 * Plain mutable holder; public fields carry no checks, so callers keep them consistent.
 */
public class RequestInfo {

	public int type;			// 请求的种类
	public byte[] data;			// 请求需要post的数据
	public String url;			// 请求的url
	public long size;			// 返回数据的总字节数
	public boolean finished;	// 表示下载请求是否已经完成
	
}
