/*
 * Moves media files between devices as numbered pieces, acting as both sender and receiver.
 * setMediaMd5 must run first: it stores the items to move and queues them for sending. On the send
 * side, getData calls getMedia, which reads up to maxNum bytes of the current file and splits them
 * into pieces no longer than the packet size. On the receive side, writeBack buffers pieces in
 * constructMedia until a file or a batch is complete; InsertMediaData then writes the bytes under
 * the save path, and generalOpret logs a result record that getOpretData later drains. The begin
 * offset and currentUploadObject are used by both the sending and the receiving paths.
 */
package com.tencent.transfer.services.dataprovider.media.dataProcess;

import android.app.ActivityManager;
import android.content.Context;

import com.tencent.transfer.services.dataprovider.access.IDataListener;
import com.tencent.transfer.services.dataprovider.access.ProviderData;
import com.tencent.transfer.services.dataprovider.access.DataTransferArgs;
import com.tencent.transfer.services.dataprovider.access.DataTypeDef;
import com.tencent.transfer.services.dataprovider.access.IDataProvider;
import com.tencent.transfer.services.dataprovider.access.IMediaProvider;
import com.tencent.transfer.services.dataprovider.access.ServerDataTransferArgs;
import com.tencent.transfer.services.dataprovider.access.LocalOperateDetail;
import com.tencent.transfer.services.dataprovider.access.ResultStatus;
import com.tencent.transfer.services.dataprovider.access.SendData;
import com.tencent.transfer.services.dataprovider.media.dao.MediaFileWriter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import com.tencent.transfer.services.dataprovider.object.DataIEntity;
import entity.MediaItem;
import com.tencent.transfer.services.dataprovider.object.DataStream;
import com.tencent.transfer.services.dataprovider.object.OpretItem;

public abstract class MediaProvider implements IMediaProvider {
	private static final String TAG = "MediaProvider";
	private IDataListener mListener;
	protected Context context;
	//待发送文件队列
	private Queue<MediaItem> mUploadIdqueue = null;
	//当前传输的文件
	private MediaItem currentUploadObject = null;
	/**
	 * Pieces ready for getData to hand out; getMedia refills it only when it is empty.
	 */
	private Queue<DataStream> mediaPiece = null;
	/**
	 * Received pieces buffered until constructMedia joins them into one payload.
	 */
	private Queue<DataStream> downloadMediaPiece = null;
	/**
	 * Full list from setMediaMd5; looked up by id on receipt and summed for the total flow.
	 */
	private List<MediaItem> mNeedShiftList = null;
	/**
	 * Result records waiting to be sent back; getOpretList drains it.
	 */
	private List<OpretItem> mOpRetList = null;
	private boolean mIsDbReadEnd = false;
	/**
	 * Set once the queue is empty and no bytes of the current file remain; getData then marks its
	 * last piece as END.
	 */
	private boolean isDataEnd = false;
	//文件传输统计相关数据
	private int currentClientFileNum = 0;
	private int currentClientFlowNumK = 0;
	private int K_SIZE = 1024;
	private int currentServerFileNum = 0;
	private int currentServerFlowNumK = 0;
	/**
	 * remain counts the bytes of the current file still to read and begin is the read offset; on
	 * the receive side, InsertMediaData also resets and advances begin.
	 */
	private long remain = 0, begin = 0;
	/**
	 * Upper bound on bytes read from a file in one getMedia call; on receipt, maxNum/opNum is the
	 * piece count that triggers a partial flush.
	 */
	private int maxNum = 0;
	/*图片结算相关信息*/
	private LocalOperateDetail mLocalOperateDetail;
	private int mReceivePhotoSize = 0;
	
	/**
	 * Piece count of the current file, sent with every piece so the receiver can spot the last
	 * one.
	 */
	private int currentPieceNum = 0;
	protected DataTransferArgs dataTransferArgs = null;
	//每次上报数据需要的opNum
	private int opNum = 0;
	//当前分片序号
	private int currentPieceNo = 0;


	/**
	 * 内部类MediaPayload，包含图片字节数据，和图片ID。
	 */
	final class MediaPayload
	{
		/**
		 * Joined bytes of one or more pieces; md5 carries the item id copied from the pieces.
		 */
		public byte[] data;
		public String md5;
		/*是否为文件的最后一段数据*/
		public boolean complete;
	}
	
	
	public MediaProvider(Context context){
		this.context = context;
	}
	@Override
	public void init(int opNum, int maxNum, DataTransferArgs dataTransferArgs) {
		// opNum is a divisor in constructMedia, so it must be nonzero before any piece is
		// received.
		this.opNum = opNum;
		this.maxNum = maxNum;
		this.dataTransferArgs = dataTransferArgs;
	}

	@Override
	public void clear() {
		// Drops the queues and lists and zeroes the counters; setMediaMd5 must run again before
		// the next getData, since getMedia reads mUploadIdqueue without a null check.
		mediaPiece = null;
		mUploadIdqueue = null;
		currentUploadObject = null;
		mediaPiece = null;
		downloadMediaPiece = null;
		mNeedShiftList = null;
		mOpRetList = null;
		currentClientFileNum = 0;
		currentClientFlowNumK = 0;
		currentServerFileNum = 0;
		currentServerFlowNumK = 0;
		mReceivePhotoSize = 0;
		//清理本地存储，不分具体数据类型
		notice(getDataCtrlType(), 12, 0, 0, getLocalOperateDetail(), null);
	}

	@Override
	public void cancel() {
		// Same reset as clear, but the listener gets event 13 rather than 12.
		mediaPiece = null;
		mUploadIdqueue = null;
		currentUploadObject = null;
		mediaPiece = null;
		downloadMediaPiece = null;
		mNeedShiftList = null;
		mOpRetList = null;
		currentClientFileNum = 0;
		currentClientFlowNumK = 0;
		currentServerFileNum = 0;
		currentServerFlowNumK = 0;
		mReceivePhotoSize = 0;
		//取消数据传输
		notice(getDataCtrlType(), 13, 0, 0, getLocalOperateDetail(), null);
	}

	@Override
	public void registerListener(IDataListener listener) {
		mListener = listener;
	}
	@Override
	public SendData getData(int packetSize) {
		// Refills mediaPiece first; a null return means no piece was available to send.
		getMedia(packetSize);
		SendData sendData = null;
		if(mediaPiece != null && mediaPiece.peek() != null){
			DataStream data = mediaPiece.poll();
			ResultStatus result = new ResultStatus();
			result.setCode(0);
			// The size check runs after poll, so only the final piece of the final file carries
			// END.
			if(isDataEnd && mediaPiece.size() == 0){
				result.setStatus(IDataProvider.DataStatus.DATA_STATUS_END);
			}else{
				result.setStatus(IDataProvider.DataStatus.DATA_STATUS_SUCC);
			}
			sendData = new SendData();
			sendData.setData(data);
			sendData.setResultStatus(result);
			sendData.setDataType(ProviderData.DataType.MEDIASTREAM);
		}
		return sendData;
	}
	private void getMedia(int maxLength){

		// Nothing new is read while pieces from the last read are still queued.
		if(mediaPiece == null || mediaPiece.size() <= 0){
			// Runs only while a file is queued or bytes of the current file remain; when neither
			// holds, the else branch just marks the end. A new file is taken only once remain is
			// 0.
			if(mUploadIdqueue.size() != 0 || remain != 0){
			    /*取数据时首先判断remain是否为0，重置起始点*/
				while(remain == 0 && mUploadIdqueue.peek() != null){
					// Takes the next file; its piece count is the ceiling of size over maxLength,
					// so a 2500-byte file with maxLength 1000 gives 2 + 1 = 3 pieces.
					currentUploadObject = mUploadIdqueue.poll();
					if(currentUploadObject == null)
					{
						isDataEnd = true;
						return;
					}
					/*每次发送图片之前需要拆包*/
					long len = currentUploadObject.size;
					/*计算拆成piece个数*/
					currentPieceNum = (int) (len/maxLength + (len%maxLength==0?0:1));
					currentPieceNo = 0;
					remain = currentUploadObject.size;
					begin = 0;
				}
				byte[] data = null;
				//文件尚未传输完
				if(currentUploadObject != null){
					// Reads at most maxNum bytes from begin; with maxNum 65536, a 150000-byte file
					// is read as 65536, 65536 and 18928 bytes over three calls.
					data = MediaFileWriter.read(currentUploadObject.absolutePath,
							(int)begin, remain>maxNum?maxNum:(int)remain);
					/*打印操作信息*/
					StringBuilder logBuilder = new StringBuilder();
					logBuilder.append("getData entityID = ").append(currentUploadObject.fileName).append(",start=").append(begin)
					.append(",length=").append(remain>maxNum?maxNum:(int)remain);
				}

				// A null or empty read zeroes begin and remain, so the next call moves on to the
				// next file.
				if(data == null || data.length == 0){
					begin = 0;
					remain = 0;
				}
				if(mediaPiece == null){
					mediaPiece = new LinkedList<DataStream>();
				}
				if(data != null){
					int start = 0;
					// Splits the read bytes into pieces of maxLength, numbering them from 1 across
					// the whole file and advancing begin and remain by each piece's length.
					while(start < data.length){
						int length = data.length - start>=maxLength?maxLength:data.length - start;
						byte[] piece = new byte[length];
						System.arraycopy(data, start, piece, 0, length);
						DataStream wPiece = new DataStream();
						wPiece.setId(currentUploadObject.id);
						wPiece.setSeqNo(++currentPieceNo);
						wPiece.setSeqNum(currentPieceNum);
						wPiece.setBytes(piece); 
						mediaPiece.offer(wPiece);
						start += length;
						begin += length;
						remain -= length;
					}
				}
				
				// Checked after every read so that getData can flag END on the last piece.
				if(mUploadIdqueue.size() == 0 && remain == 0){
					isDataEnd = true;
				}
				}else{
				/*图片读取结束*/
				isDataEnd = true;

			}
		}
	}

	@Override
	public SendData getOpretData() {
		return getOpretList(getDataCtrlType());
	}

	@Override
	public ResultStatus writeBack(ProviderData dataPackage) {
		// Joins the incoming piece with earlier ones and writes once a payload is ready; the
		// returned status is success with code 0 whatever InsertMediaData returns.
		InsertResult result = InsertMediaData(constructMedia((DataStream)dataPackage.getData()));
		//判断内存，内存不够则关闭传输
		ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		StringBuilder logBuilder = new StringBuilder();
		logBuilder.append("constructMedia ,availMem = ").append(mi.availMem/K_SIZE).append("K");
		
		ResultStatus resultStatus = new ResultStatus();
		resultStatus.setStatus(IDataProvider.DataStatus.DATA_STATUS_SUCC);
		resultStatus.setCode(0);
		return resultStatus;
	}

	private MediaPayload constructMedia(DataStream data){
		if(data != null){
			if(downloadMediaPiece == null){
				downloadMediaPiece = new LinkedList<DataStream>();
			}
			// Tracks the buffered bytes so that the joined array can be sized exactly.
			mReceivePhotoSize += data.getBytes().length;
			// Integer division: a 1500-byte piece adds 1 K, and a 900-byte piece adds none.
			currentServerFlowNumK += data.getBytes().length/K_SIZE;

			downloadMediaPiece.offer(data);
			MediaPayload result = null;

			// The last piece of a file has seqNo equal to seqNum; all buffered pieces are then
			// joined into a complete payload, and the buffer and byte count are reset.
			if(data.getSeqNum() == data.getSeqNo()){
				/*获取完整图片数据*/
				StringBuilder logBuilder = new StringBuilder();
				logBuilder.append("get media all piece MD5=").append(data.getId());
				byte[] reData = new byte[mReceivePhotoSize];
				int index = 0;
				while(downloadMediaPiece.peek() != null){
					DataStream piece = downloadMediaPiece.poll();
					if(piece == null)
					{
						mReceivePhotoSize = 0;
						downloadMediaPiece.clear();
						return result;
					}
					byte[] tem = piece.getBytes();
					/*内存拷贝速度比较快*/
					System.arraycopy(tem, 0, reData, index, tem.length);
					index += tem.length;
				}
				downloadMediaPiece.clear();
				result = new MediaPayload();
				result.complete = true;
				result.md5 = data.getId();
				result.data = reData;
				mReceivePhotoSize = 0;
			}else if(downloadMediaPiece.size() >= (maxNum/opNum)){
				StringBuilder logBuilder = new StringBuilder();
				logBuilder.append("constructMedia() get ").append(maxNum/opNum).append(" package，start No = ")
				.append(downloadMediaPiece.peek().getSeqNo());
				byte[] reData = new byte[mReceivePhotoSize];
				int index = 0;
				while(downloadMediaPiece.peek() != null){
					DataStream piece = downloadMediaPiece.poll();
					if(piece == null)
					{
						mReceivePhotoSize = 0;
						downloadMediaPiece.clear();
						return result;
					}
					byte[] tem = piece.getBytes();
					/*内存拷贝速度比较快*/
					System.arraycopy(tem, 0, reData, index, tem.length);
					index += tem.length;
				}
				downloadMediaPiece.clear();
				result = new MediaPayload();
				result.complete = false;
				result.md5 = data.getId();
				result.data = reData;
				mReceivePhotoSize = 0;
			}
			// Stays null while pieces are still being buffered.
			return result;
		}
		return null;
	}
	/*获取数据包id和序号，判断数据的接收状态记录*/
	private InsertResult InsertMediaData(MediaPayload data){
		// A null payload (pieces still buffering) or an id not in mNeedShiftList gives
		// OTHER_ERROR, and nothing is written.
		if(data == null){
			return InsertResult.OTHER_ERROR;
		}
		MediaItem photo = getMediaListItem(data.md5);
		if(photo == null){
			return InsertResult.OTHER_ERROR;
		}
		String title;
		// Prefers the item's filePath as the file name and falls back to displayName.
		if(photo.filePath != null && photo.filePath.length()>0)
		{
			title = photo.filePath;
		}else
		{
			title = photo.displayName;
		}
		title = nameInsideSavePath(getSavePath(), title);

		StringBuilder logBuilder = new StringBuilder();
		logBuilder.append("InsertMediaData entityID = ").append(photo.filePath)
		.append(",start=").append(begin)
		.append(",length=").append(data.data.length);
		boolean result = false;
		// A payload for no current item, or for a different id, gets a fresh unique name stored
		// back in photo.filePath; later chunks of the same item rebuild title from that stored
		// name and so target the same file.
		if(data.complete){
			//如果是一张照片，直接存储
			if(currentUploadObject == null || !currentUploadObject.id.equals(photo.id)){
				/*文件名未知，或者需要打包的文件不同，针对同名文件*/
				begin = 0;
				photo.filePath = findUniqueName(getSavePath(),title);
				result = MediaFileWriter.write(getSavePath()+photo.filePath,
						data.data.length,data.data);
				// Clearing currentUploadObject after a complete file makes the next payload start
				// with a new name.
				currentUploadObject = null;
			}else{
				result = MediaFileWriter.write(getSavePath()+title,
						data.data.length,data.data);
				currentUploadObject = null;
				begin = 0;
			}

		}else{
			if(currentUploadObject == null || !currentUploadObject.id.equals(photo.id)){
				begin = 0;
				photo.filePath = findUniqueName(getSavePath(),title);
				result = MediaFileWriter.write(getSavePath()+photo.filePath,
						data.data.length,data.data);
				// Remembers the item so that its following chunks go to the same name.
				currentUploadObject = photo;
				begin += data.data.length;

			}else{
				result = MediaFileWriter.write(getSavePath()+title,
						data.data.length,data.data);
				currentUploadObject = photo;
				begin += data.data.length;
			}
		}
		// Event 4 reports the K received so far against the total K of all listed items.
		notice(getDataCtrlType(), 4, currentServerFlowNumK,
				(int)getTotalFlowK(), null, photo.displayName);
		generalOpret(result,photo,data.data.length,data.complete);
		return InsertResult.DATA_WRITE_SUCC;
	}
	/**
	 * Keeps name only if basePath + name, once canonicalized, lies under basePath; otherwise, or
	 * on an IOException, it keeps only the last path element, so "../a/b.jpg" becomes "b.jpg".
	 */
	private String nameInsideSavePath(String basePath, String name){
		if(name == null){
			return null;
		}
		try{
			String base = new File(basePath).getCanonicalPath();
			String target = new File(basePath + name).getCanonicalPath();
			if(target.startsWith(base + File.separator)){
				return name;
			}
		}catch(IOException e){
		}
		return new File(name).getName();
	}
	/**
	 * Adds (1), (2) and so on before the extension until no file of that name exists in filePath:
	 * with a.jpg taken it tries a(1).jpg, then a(2).jpg, and a name without a dot gets the suffix
	 * at its end. The loop flag is set once a free name is found.
	 */
	private String findUniqueName(String filePath, String title){
		boolean exists = false;
		int count = 1;
		String name = title;
		while(!exists){
			String path = filePath+name;
			File file = new File(path);
			if (file.isFile() && file.exists()){
				name = new StringBuilder().append(title.lastIndexOf(".")!=-1?title.substring(0, title.lastIndexOf(".")):title)
						.append("(").append(count++).append(")")
						.append(title.lastIndexOf(".")!=-1?title.substring(title.lastIndexOf(".")):"")		
						.toString();
			}else{
				exists = true;
			}
		}

		return name;
	}

	/*写数据过程中产生消息*/
	/*消息类型，比如开始读数据，定时统计通知界面，或者消息呈现的参数*/
	protected void notice(DataTypeDef type, int id, int perParam, int totalParam, Object msg,String ext){
		// Events are dropped when no listener is registered.
		if(mListener != null){
			mListener.dataOperateProcess(type, id, perParam, totalParam, msg, ext);
		}
	}


	/*每一张图片接收之后，记录操作结果，批量发回到服务端*/
	private void generalOpret(boolean result,MediaItem obj,int len,boolean complet){
		StringBuilder logBuilder;
		if(obj == null){
		  return;	
		}
		if(mOpRetList == null){
			mOpRetList = new ArrayList<OpretItem>();
		}
		// Each written chunk adds one ADD record holding its length and completion flag.
		OpretItem record = new OpretItem();
		record.setOpType(OpretItem.OperateType.ADD.getCode());
		record.setClentId(obj.id);
		if(result){
			record.setStatus(OpretItem.OperateStatus.SUCC.getCode());
		}else{
			record.setStatus(OpretItem.OperateStatus.FAIL.getCode());
		}
		record.setLength(len);
		record.setIsComplete(complet);
		mOpRetList.add(record);
		// Only complete files update the local tally: a success adds one to the add count, and the
		// flow grows by the item's full size in K.
		if(complet){
			LocalOperateDetail detail = getLocalOperateDetail();
			if(record.getOpType() == OpretItem.OperateType.ADD.getCode()){
				if(record.getStatus() == OpretItem.OperateStatus.SUCC.getCode()){
					logBuilder = new StringBuilder();
					logBuilder.append("generalOpret getLocalOperateDetail add count = ").append(detail.getAddSuccCount());
					detail.setAddSuccCount(detail.getAddSuccCount()+1);
				}
			}else if(record.getOpType() == OpretItem.OperateType.MDF.getCode()){
				if(record.getStatus() == OpretItem.OperateStatus.SUCC.getCode()){
					detail.setMdfSuccCount(detail.getMdfSuccCount()+1);
				}
			}else if(record.getOpType() == OpretItem.OperateType.REPEAT.getCode()){
				if(record.getStatus() == OpretItem.OperateStatus.SUCC.getCode()){
					detail.setRepeatNum(detail.getRepeatNum()+1);
				}
			}
			detail.setFlow((int)(obj.size/K_SIZE)+detail.getFlow());
		}
	}
	/*发送操作细节*/
	protected SendData getOpretList(DataTypeDef type){
		SendData result = null;
		// With no records, the result has a default status and no data.
		if(mOpRetList == null || mOpRetList.size() == 0){
			result = new SendData();
			ResultStatus resultstatus = new ResultStatus();
			result.setResultStatus(resultstatus);
		}else{
			// Records are copied to a new list before mOpRetList is cleared, so each one is sent
			// once.
			DataIEntity sb = new DataIEntity();
			List<OpretItem> list = new ArrayList<OpretItem>();
			for(OpretItem record : mOpRetList){
				list.add(record);
			}
			mOpRetList.clear();
			sb.setDataList(list);
			
			result = new SendData();
			result.setData(sb);
			result.setResultStatus(new ResultStatus());
		}
		return result;
	}
	/*接收操作细节*/
	protected ResultStatus writeOpret(DataTypeDef type, ProviderData dataPackage){
		// The status is success for every input, including null packages and empty lists.
		ResultStatus result = new ResultStatus();
		result.setStatus(IDataProvider.DataStatus.DATA_STATUS_SUCC);
		if(dataPackage == null){
			return result;
		}
	  DataIEntity records = (DataIEntity) dataPackage.getData();
	  if(records == null){
		  return result;
	  }else{
		 List<OpretItem> list = records.getDataList();
		  if(list == null || list.size()==0){
			  return result;
		  }else{
			  for(int i=0;i<list.size();i++){
				  OpretItem record = list.get(i);
				  if(record == null){
					  continue;
				  }else{
					  // Each record from the peer adds its length in K to the client flow and
					  // raises event 10 with the item's display name, or an empty name when the id
					  // is unknown.
					  currentClientFlowNumK += record.getLength()/K_SIZE;
					  MediaItem file = getMediaListItem(record.getClentId());
					  String mTitle = "";
					  if(file != null){
						  mTitle = file.displayName;
					  }
					  notice(type, 10, currentClientFlowNumK,
							  (int)getTotalFlowK(), null, mTitle);
					  // Complete records update the counts in the shared LocalOperateDetail in the
					  // same way generalOpret does on the receiving side.
					  if(record.getIsComplete()){
						  MediaItem bean = getMediaListItem(record.getClentId());
						  currentClientFileNum += list.size();
						  LocalOperateDetail detail = getOpreteDetail();
						  if(record.getOpType() == OpretItem.OperateType.ADD.getCode()){
							if(record.getStatus() == OpretItem.OperateStatus.SUCC.getCode()){
								detail.setAddSuccCount(detail.getAddSuccCount()+1);
								StringBuilder logBuilder = new StringBuilder();
								logBuilder.append("writeOpret LocalOperateDetail add count = ").append(detail.getAddSuccCount());
							}  
						  }else if(record.getOpType() == OpretItem.OperateType.MDF.getCode()){
							if(record.getStatus() == OpretItem.OperateStatus.SUCC.getCode()){
								detail.setMdfSuccCount(detail.getMdfSuccCount()+1);
							}  
						  }else if(record.getOpType() == OpretItem.OperateType.REPEAT.getCode()){
							if(record.getStatus() == OpretItem.OperateStatus.SUCC.getCode()){
								detail.setRepeatNum(detail.getRepeatNum()+1);
							}  
						  }
						  if(bean != null){
							  detail.setFlow((int)(bean.size/K_SIZE)+detail.getFlow());
						  }
					  }
					  result.setStatus(IDataProvider.DataStatus.DATA_STATUS_SUCC);
				  }
			  }
		  }
	  }
		
		return result;
	}
	/**
	 * Sums the sizes of all listed items, then converts to K once, so rounding applies to the
	 * total.
	 */
	private long getTotalFlowK(){
		long total = 0;
		if(mNeedShiftList != null && mNeedShiftList.size() > 0){
			for(MediaItem media : mNeedShiftList){
				total += media.size;
			}
		}
		return total/K_SIZE;
	}
	private LocalOperateDetail getOpreteDetail() {
		/*填充操作细节*/
		if(mLocalOperateDetail == null){
			mLocalOperateDetail = new LocalOperateDetail();
		}
		return mLocalOperateDetail;
	}
	protected abstract String getDefaultSavePath();
	/**
	 * A non-empty mStorePath from ServerDataTransferArgs takes precedence; otherwise the subclass
	 * default is used. Callers append file names to the result with no separator added.
	 */
	private String getSavePath() {
		// 取外部配置信息，开放给上层的应用来设置
		if (dataTransferArgs != null
				&& dataTransferArgs instanceof ServerDataTransferArgs) {
			ServerDataTransferArgs myMediaTransferArgs = (ServerDataTransferArgs) dataTransferArgs;
			String savePath = myMediaTransferArgs.mStorePath;
			if (savePath != null && savePath.length() != 0) {
				return savePath;
			}
			
		}
		return getDefaultSavePath();
	}
	/**
	 * Linear search by id; returns null when the list is unset or no id matches.
	 */
	private MediaItem getMediaListItem(String MD5) {
		if(mNeedShiftList != null){
			Iterator<MediaItem> iter = mNeedShiftList.iterator();
			while(iter.hasNext()){
				MediaItem Media = iter.next();
				if(Media.id.equals(MD5)){
					return Media;
				}
			}
		}
		return null;
	}
	@Override
	public ResultStatus writeBackOpret(ProviderData dataPackage) {
		return writeOpret(getDataCtrlType(), dataPackage);
	}

	@Override
	public LocalOperateDetail getLocalOperateDetail() {
		if(mLocalOperateDetail == null){
			mLocalOperateDetail = new LocalOperateDetail();
		}
		return mLocalOperateDetail;
	}
	public boolean isDbReadEnd() {
		return mIsDbReadEnd;
	}

	private void setIsDbReadEnd(boolean mIsDbReadEnd) {
		this.mIsDbReadEnd = mIsDbReadEnd;
	}


	@Override
	public void setMediaMd5(List<MediaItem> list) {
		// A null or empty list still creates empty collections, so getMedia can run and end at
		// once; the transfer count is set only for a non-empty list.
		if(list == null || list.size() == 0){
			mNeedShiftList = new ArrayList<MediaItem>();
			mUploadIdqueue = new LinkedList<MediaItem>();
		}else{
			StringBuilder logBuilder = new StringBuilder();
			logBuilder.append("setMediaMd5() count = ").append(list.size());
			// The caller's list is kept as is for lookups, while the send queue holds its own
			// entries to poll.
			mNeedShiftList = list;
			mUploadIdqueue = new LinkedList<MediaItem>();
			mUploadIdqueue.addAll(mNeedShiftList);
			getOpreteDetail().setTransferNum(mNeedShiftList.size());
		}
	}
	/**
	 * Outcome of InsertMediaData, each constant with a numeric code.
	 */
	private enum InsertResult{
		DATA_WRITE_SUCC(0),
		OTHER_ERROR(1),
		MEMORY_NOTENOUGH_ERROR(2);

		private int code;
		private InsertResult(int code) {
			this.code = code;
		}
	}
}
