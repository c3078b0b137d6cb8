/*
 * Moves media files between the two sides of a local transfer in fixed-size pieces. On the sending
 * side, setMediaMd5 loads the items into a queue. Each getData(int) call then reads the next
 * chunkSize block of the current file, splits it into MediaPiece objects of packageSize bytes and
 * hands them out one per call, with an end status on the last one. On the receiving side,
 * writeBack buffers pieces until a whole file or chunkSize/packageSize pieces have arrived, writes
 * that block to the store path and adds an OperateRecord; buildOpretData and writeOpretData
 * exchange those records so both sides update progress and the LocalOperateDetail counters.
 * currentMedia and fileOffset are shared by the reading and writing paths, and setMediaMd5 must
 * run before getData(int) because mediaQueue is dereferenced there.
 */
package com.tencent.belnonor.transfer.services.data.dataprovider.media.dataProcess;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.belnonor.transfer.services.data.MediaRequest;
import com.tencent.belnonor.transfer.services.data.dataprovider.model.MediaItem;
import com.tencent.belnonor.transfer.services.data.dataprovider.model.OperateRecord;
import com.tencent.belnonor.transfer.services.data.dataprovider.model.OperateRecordList;
import com.tencent.belnonor.transfer.services.data.dataprovider.model.OperateType;
import com.tencent.belnonor.transfer.services.data.dataprovider.model.ResultCode;
import com.tencent.belnonor.transfer.services.data.dataprovider.model.MediaPiece;
import com.tencent.belnonor.transfer.services.data.dataprovider.access.DataTransferArgs;
import com.tencent.belnonor.transfer.services.data.dataprovider.access.DataTypeDef;
import com.tencent.belnonor.transfer.services.data.dataprovider.access.IDataListener;
import com.tencent.belnonor.transfer.services.data.dataprovider.access.IDataProvider;
import com.tencent.belnonor.transfer.services.data.dataprovider.access.IMediaProvider;
import com.tencent.belnonor.transfer.services.data.dataprovider.access.LocalOperateDetail;
import com.tencent.belnonor.transfer.services.data.dataprovider.access.ProviderData;
import com.tencent.belnonor.transfer.services.data.dataprovider.access.ProviderReadData;
import com.tencent.belnonor.transfer.services.data.dataprovider.access.ProviderStatus;
import com.tencent.belnonor.transfer.services.data.dataprovider.access.ServerDataTransferArgs;
import com.tencent.belnonor.ui.util.ImageUtils;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 本地互联传字,图，音，视频媒体提供基类
 *
 */
public abstract class MediaProvider implements IMediaProvider {
    /**
     * In this class the context is read only by writeBack, to fetch memory info for a log line.
     */
    protected Context context;
    
    // 读取待传字体队列
    private Queue mediaQueue = null;
    // 当前读取字体
    private MediaItem currentMedia = null;
    // 读取媒体文件分包队列
    private Queue readQueue = null;
    // 接收媒体文件分包队列
    private Queue pieceQueue = null;
    // 传输媒体列表
    private List mediaList = null;
    // 操作记录
    private List operateRecords = null;
    // 是否在传输过程中
    private boolean running = false;
    // 是否读结束
    private boolean endReached = false;
    // 已处理ITEM数量
    private int writeCount = 0;
    // 已传输数据量(KB)
    private int processedKb = 0;
    // 事件监听器
    private IDataListener listener;	
    // 操作详细记录信息
    private LocalOperateDetail localOperateDetail;

    // 单次buffer大小
    private final int bufferSize = 1024;
    // 媒体文件分包序列
    private int pieceIndex = 0;

    //当前接收KB
    private int receivedKb = 0;
    
    // 当前处理文件，剩余未读长度
    private long remainingBytes = 0;
    // 当前处理媒体总分包数
    private int totalPieces = 0;
    // 当前处理媒体序列
    private int pieceNo = 0;    
    // 下次媒体处理偏移量
    private int fileOffset = 0;
    // 单次处理文件块大小
    private int chunkSize = 0;
    // 单次返回包大小
    private int packageSize = 0;
    // 累积接收数据字节数
    private int accumulatedBytes = 0;
    // 数据传输参数
    protected DataTransferArgs transferArgs = null;

    public MediaProvider(Context context) {
        this.context = context;
    }

    /**
     * packageSize is the size of each received piece and chunkSize the block read from a file at
     * once. The receiver flushes after chunkSize / packageSize pieces, so with 4096 and 1024 it
     * writes every 4 pieces, and a zero packageSize makes that division throw ArithmeticException.
     * getData(int) splits by its own packageSize argument, not this field.
     */
    @Override
    public void init(int packageSize,int chunkSize, DataTransferArgs args) {
        this.packageSize = packageSize;
        this.chunkSize = chunkSize;
        transferArgs = args;
    }

    /**
     * 视频，图片等媒体，上一次传输被取消需清除上下文
     */
    @Override
    public void clear() {
        // Resets the queues, lists and counters so a later transfer starts fresh, then notifies
        // the listener with type 12. remainingBytes, fileOffset, endReached and localOperateDetail
        // are not among the fields reset here and keep their values.
        readQueue = null;
        mediaQueue = null;
        currentMedia = null;
        readQueue = null;
        pieceQueue = null;
        mediaList = null;
        operateRecords = null;
        writeCount = 0;
        processedKb = 0;
        pieceIndex = 0;
        receivedKb = 0;
        accumulatedBytes = 0;
        notifyProgress(getDataCtrlType(), 12, 0, 0, getLocalOperateDetail(), null);
        Logger.i("MediaProvider","clear() call");
    }
    
    @Override
    public void cancel() {
    	// Performs the same reset as clear(), but notifies the listener with type 13 instead of
    	// 12.
    	Logger.i("MediaProvider","clear() call");
        readQueue = null;
        mediaQueue = null;
        currentMedia = null;
        readQueue = null;
        pieceQueue = null;
        mediaList = null;
        operateRecords = null;
        writeCount = 0;
        processedKb = 0;
        pieceIndex = 0;
        receivedKb = 0;
        accumulatedBytes = 0;
        notifyProgress(getDataCtrlType(), 13, 0, 0, getLocalOperateDetail(), null);
    }

    /**
     * 注册监听进度回调接口
     */
    @Override
    public void registerListener(IDataListener listener) {
        this.listener = listener;
    }

    /**
     * Hands out one MediaPiece per call. When the ready queue is empty, it reads the next block of
     * the current file, or takes the next queued item once remainingBytes reaches zero, splits the
     * block and queues the pieces. Returns null when there is nothing to hand out.
     */
    @Override
    public ProviderReadData getData(int packageSize) {
        if (readQueue == null || readQueue.size() <= 0) {
            // More work exists while items remain queued or the current file still has unread
            // bytes; otherwise the end is marked straight away.
            if (mediaQueue.size() != 0 || remainingBytes != 0) {
				// A new item is taken only once the current one is fully read, and its read
				// position and piece counter are reset for it.
				while (remainingBytes==0&&mediaQueue.peek() != null) {
                    currentMedia = (MediaItem) mediaQueue.poll();
                    if (currentMedia == null   ) {
                        endReached = true;
                        return null;
                    }
                    // Pieces per item are rounded up: a 2500-byte item with packageSize 1024 gives
                    // 2500/1024 = 2, plus one for the 452-byte remainder, so 3. pieceNo keeps
                    // counting across blocks, so numbering runs 1..totalPieces only if packageSize
                    // stays the same for the whole item.
                    totalPieces = (int) (currentMedia.size / packageSize + ((currentMedia.size % packageSize) == 0 ? 0 : 1));
                    pieceNo = 0;
                    remainingBytes = currentMedia.size;
                    fileOffset=0;
                }
                byte[] mediaData=null;
                if(currentMedia!=null)
                {              
	                // Reads at most chunkSize bytes from fileOffset. With chunkSize 4096 and 10000
	                // bytes left, it reads 4096 now and the rest on later calls; a length of 0
	                // here would make readFileBytes read the whole file instead.
	                mediaData = readFileBytes(currentMedia.path, fileOffset, remainingBytes > chunkSize ? chunkSize : (int) remainingBytes);
	                Logger.i("MediaProvider","getData entityID = "+currentMedia.path+",start="+fileOffset+",length="+(remainingBytes > chunkSize ? chunkSize : (int) remainingBytes));
                }
                // A failed or empty read abandons the rest of the current file, so the next call
                // moves on to the next queued item.
                if( mediaData==null ||mediaData.length==0  )
                {
                	
                	fileOffset=0;
                	remainingBytes=0;
                }

                if (readQueue == null) {
                    readQueue = new LinkedList();
                }
                if (mediaData != null) {
                    byte[] data = null;
                    MediaPiece mediaPiece = null;
                    // Splits the block into packageSize slices, the last taking whatever is left:
                    // 4096 bytes with packageSize 1500 give 1500, 1500 and 1096. Each slice
                    // advances fileOffset and lowers remainingBytes, so the next read continues
                    // where this one stopped.
                    for ( int start =0,pieceLength=packageSize;start<mediaData.length;pieceLength=packageSize) {
                    	pieceLength = mediaData.length - start >= packageSize?packageSize:mediaData.length - start;
                    	data = new byte[pieceLength];
                    	System.arraycopy(mediaData, start, data, 0, pieceLength);
                        // 传字，图，音，视频信息
                        mediaPiece = new MediaPiece();
                        // 传字，图，音，视频MD5信息
                        mediaPiece.setMd5(currentMedia.md5);
                        // 包序列
                        mediaPiece.setPieceNo(++pieceNo);
                        // 总包数量
                        mediaPiece.setTotalPieces(totalPieces);
                        // 设置数据
                        mediaPiece.setData(data);
                        readQueue.offer(mediaPiece);
                        start+=pieceLength;
                        fileOffset+=pieceLength;
                        remainingBytes -= pieceLength;
                    }
                    

                }
                // The end is reached only when no items are queued and the current file is fully
                // read; pieces already queued are still handed out by later calls.
                if (mediaQueue.size() == 0 && remainingBytes == 0) {
                    endReached = true;
                }
            } else {
                endReached = true;
            }
        }
        ProviderReadData readData = null;
        if (readQueue != null && readQueue.peek() != null) {
            MediaPiece mediaPiece = (MediaPiece) readQueue.poll();
            ProviderStatus status = new ProviderStatus();
            status.setError(0);
            // The END status goes only on the piece that empties the queue after the end was
            // reached, so the peer sees it once, on the final piece.
            if (endReached && readQueue.size() == 0) {
                status.setStatus(IDataProvider.STATUS_CODE.DATA_STATUS_END);
            } else {
                status.setStatus(IDataProvider.STATUS_CODE.DATA_STATUS_SUCC);
            }
            readData = new ProviderReadData();
            readData.setData(mediaPiece);
            readData.setStatus(status);
            readData.setDataType(ProviderData.DataType.MEDIASTREAM);
        }
        return readData;
    }

    /**
     * 取windows端图片缩略图，音乐，视频，文件
     */
    @Override
    public ProviderReadData getData(MediaRequest request) {
        // Serves one request without touching the queued transfer state: either a JPEG thumbnail
        // of the file or a byte range of it, wrapped as a MEDIASTREAM piece with success status.
        // Returns null for a null request or when no bytes could be produced.
        Logger.i("MediaProvider" ,"getData() begin");
        ProviderReadData readData = null;
        if (request != null) {
            // 读缩略图的处理
            byte[] mediadata = null;
            MediaPiece mediaPiece = new MediaPiece();
            // 以缩略图方式读取
            if (request.thumbnail) {
                Logger.d("MediaProvider" ,"ImageManager.getThumbnail = " + request.path);
                // The thumbnail is bounded to 100 by 100 and compressed to JPEG at quality 60. The
                // bitmap is recycled right after compression, so it must not be used afterwards.
                Bitmap bitmap = ImageUtils.getThumbnail(request.path, 100, 100, 1);
                if (bitmap != null) {
                    ByteArrayOutputStream bos = null;
                    try {
                        bos = new ByteArrayOutputStream();
                        // 通过bitmap的compress方法把位图以JPEG的格式写入
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
                        // bitmap对象的recycle方法释放图片的像素资源
                        bitmap.recycle();
                        // 从ByteArrayOutputStream对象中读取到一个byte数组
                        mediadata = bos.toByteArray();
                    } finally {
                        // 关闭ByteArrayOutputStream
                        if (bos != null) {
                            try {
                                bos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } 
            else 
            {
				// A request length of 0 reads the whole file from start, subject to the
				// maxFileSize cap.
				mediadata = readFileBytes(request.path, request.start, request.length);
            }
            if (mediadata == null) {
                Logger.i("MediaProvider" ,"getData() mediadata == null");
            } else {
                Logger.i("MediaProvider" ,"getData() end");
                // 设置数据
                mediaPiece.setData(mediadata);
                ProviderStatus status = new ProviderStatus();
                status.setError(0);
                status.setStatus(IDataProvider.STATUS_CODE.DATA_STATUS_SUCC);
                readData = new ProviderReadData();
                // 读数据
                readData.setData(mediaPiece);
                readData.setStatus(status);
                readData.setDataType(ProviderData.DataType.MEDIASTREAM);
            }
        }
        return readData;
    }

    @Override
    public ProviderReadData getOpretData() {
        return buildOpretData(getDataCtrlType());
    }

    /**
     * 写回（合并）媒体文件，全部存在内存
     */
    @Override
    public ProviderStatus writeBack(ProviderData data) {
        // constructMedia returns null until a file is complete or a block's worth of pieces is
        // buffered, and in that case assemblePiece returns without writing anything. The status is
        // success in every case; write failures show up only in the operate records that
        // assemblePiece adds.
        AssembledMedia assembledMedia = constructMedia((MediaPiece) data.getData());
        assemblePiece(assembledMedia);
        // The memory query only feeds the log line below.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        android.app.ActivityManager.MemoryInfo mItem= new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mItem);
        Logger.i("MediaProvider" ,"constructMedia ,availMem = "+(mItem.availMem/1024)+"K");
        ProviderStatus status = new ProviderStatus();
        status.setStatus(IDataProvider.STATUS_CODE.DATA_STATUS_SUCC);
        status.setError(0);
        return status;
    }

    /**
     * 写传了一部分的媒体文件，用于磁盘存储
     */
    @Override
    public ProviderStatus writeBackOne(ProviderData data) {
    	// Writes a piece straight to disk at its own offset instead of buffering it. Both branches
    	// cast transferArgs to ServerDataTransferArgs, so init must have received that type or a
    	// ClassCastException is thrown. The returned status is success whether or not the write
    	// worked.
    	MediaPiece piece = (MediaPiece)data.getData();
    	if( piece.isThumbnail() )
    	{	
	      // Thumbnails are stored in the thumbnail folder, named by their md5. writeFile truncates
	      // when start is 0 and appends otherwise, so thumbnail pieces must arrive in order.
	      String thumbStorePath = ((ServerDataTransferArgs)transferArgs).mThumbStorePath;
	      String thumbPath = thumbStorePath+File.separator+piece.getMd5();
	      if (isInsideFolder(thumbStorePath, thumbPath)) {
	          writeFile(thumbPath, piece.getStart(), piece.getLength(), piece.getData());
	      }
    	}
    	else 
    	{	
		  // Other pieces are written after a seek to start, so they can arrive in any order and
		  // still land at their own offsets.
		  writeRandomAccess(((ServerDataTransferArgs)transferArgs).mStorePath, piece.getMd5(), piece.getStart(), piece.getLength(), piece.getData());    		
    	}

        ProviderStatus status = new ProviderStatus();
        status.setStatus(IDataProvider.STATUS_CODE.DATA_STATUS_SUCC);
        status.setError(0);
        return status;
    }

    /**
     * 缓存收到的分包，收齐全部分包或凑满一个文件块时合并返回
     */
    private AssembledMedia constructMedia(MediaPiece mediaPiece) {
        // Buffers each piece until it is the last one (pieceNo equals totalPieces) or
        // chunkSize/packageSize pieces are held, then joins the buffer in arrival order into one
        // array sized by accumulatedBytes. The md5 of the returned block comes from the latest
        // piece, so pieces must arrive one item at a time and in order.
        if (mediaPiece != null) {
            if (pieceQueue == null) {
                pieceQueue = new LinkedList<MediaPiece>();
            }
            accumulatedBytes += mediaPiece.getData().length;
            // Kilobytes are counted per piece with integer division, so pieces under 1024 bytes
            // add nothing: a 1000-byte last piece leaves receivedKb unchanged.
            receivedKb += (mediaPiece.getData().length / 1024);
			pieceQueue.offer(mediaPiece);
			
            
            // With chunkSize 4096 and packageSize 1024, a 10-piece file is flushed as pieces 1-4
            // and 5-8 by the branch below, then as pieces 9-10 here, marked complete.
            if (mediaPiece.getTotalPieces() == mediaPiece.getPieceNo()) {
				Logger.i("MediaProvider", "get media all piece MD5=" + mediaPiece.getMd5());
				byte[] combData = new byte[accumulatedBytes];
				int index = 0;
				while (pieceQueue.peek() != null) {
					MediaPiece poll = (MediaPiece) pieceQueue.poll();
					if (poll == null) {
						// error
						accumulatedBytes = 0;
						pieceQueue.clear();
						Logger.i("MediaProvider", "downloadMediaPiece clear");

						return null;
					} else {
						byte[] data = poll.getData();
						System.arraycopy(data, 0, combData, index,
										data.length);
						index += data.length;
					}
				}
				pieceQueue.clear();

				AssembledMedia assembledMedia = new AssembledMedia(this);
				assembledMedia.md5 = mediaPiece.getMd5();
				assembledMedia.data = combData;
				assembledMedia.isComplete = true;
                accumulatedBytes = 0;
                // 封装传送媒体文件(真个文件,相当于字信息文件)
                return assembledMedia;
            }
            else if(pieceQueue.size()>=(chunkSize/packageSize))
            {
				// If packageSize exceeds chunkSize the threshold is 0, so every piece that is not
				// the last is flushed as its own block.
				Logger.i("MediaProvider",
						"constructMedia() get " + (chunkSize / packageSize) + " package，start No = "+ ((MediaPiece)pieceQueue.peek()).getPieceNo());
            
				byte[] combData = new byte[accumulatedBytes];
				int index = 0;
				while (pieceQueue.peek() != null) {
					MediaPiece poll = (MediaPiece) pieceQueue.poll();
					if (poll == null) {
						// error
						accumulatedBytes = 0;
						pieceQueue.clear();
						Logger.i("MediaProvider","downloadMediaPiece clear");
						return null;
					} else {
						byte[] data = poll.getData();
						System.arraycopy(data, 0, combData, index,
								data.length);
						index += data.length;
					}
				}
				pieceQueue.clear();

				AssembledMedia assembledMedia = new AssembledMedia(this);
				assembledMedia.md5 = mediaPiece.getMd5();
				assembledMedia.data = combData;
				// isComplete false tells assemblePiece to keep the file as current and advance
				// fileOffset for the next block.
				assembledMedia.isComplete = false;
                accumulatedBytes = 0;
                // 封装传送媒体文件(真个文件,相当于字信息文件)
                return assembledMedia;
            }	                 
        }
        // A null piece, or a buffer still below the threshold, returns null.
        return null;
    }

    /**
     * 组装整个文件
     * 
     * @param assembledMedia
     *            封装的传送媒体文件(源于MediaPiece)
     */
    private InsertResult assemblePiece(AssembledMedia assembledMedia) {
        // Looks up the item by md5 in mediaList, writes the block to the store path and records
        // the outcome. A null block or an md5 not found in mediaList returns OTHER_ERROR with
        // nothing written or recorded. Otherwise DATA_WRITE_SUCC is returned even when the write
        // failed; the failure is kept in the operate record.
        if (assembledMedia == null) {
            return InsertResult.OTHER_ERROR;
        }
        // 当前正在处理的媒体信息
        MediaItem mediaListItem = null;
        mediaListItem = findMediaByEntity(assembledMedia.md5);

        if (mediaListItem == null) {
            Logger.i("MediaProvider","InsertMediaData()  mediaListItem = null");
            return InsertResult.OTHER_ERROR;
        }
        boolean isSucc=false;
        // A name already chosen for this item by an earlier block takes precedence over the item's
        // own name.
        String fileName = (mediaListItem.savedName != null && mediaListItem.savedName.length() > 0 )?mediaListItem.savedName:mediaListItem.name;
        Logger.i("MediaProvider" ,"InsertMediaData entityID = "+mediaListItem.savedName+",start="+fileOffset+",length="+assembledMedia.data.length);
        if (assembledMedia.isComplete) {
        	// A block for the item already being written continues that file at fileOffset. The
        	// final block then clears currentMedia and the offset, so the next item starts fresh.
        	if( currentMedia != null && currentMedia.md5.equals(mediaListItem.md5))
        	{
                // The name is appended to getStorePath() without a separator, so the store path
                // must end with one; otherwise isInsideFolder rejects the path and the write
                // fails.
                isSucc =isInsideFolder(getStorePath(), getStorePath()+ fileName) && writeFile(getStorePath()+ fileName, fileOffset, assembledMedia.data.length, assembledMedia.data);
				currentMedia = null;
				fileOffset = 0;
        	}
        	else
        	{        		
            	// A complete block for an item not being written is a whole file in one block. It
            	// gets a name that does not clash with an existing file and is written from offset
            	// 0.
            	fileOffset=0;
            	mediaListItem.savedName = uniqueFileName(getStorePath(),fileName);
                isSucc =isInsideFolder(getStorePath(), getStorePath()+ mediaListItem.savedName) && writeFile(getStorePath()+ mediaListItem.savedName, fileOffset, assembledMedia.data.length, assembledMedia.data);
				currentMedia = null;
        	}
        }
        else
        {
        	if( currentMedia != null && currentMedia.md5.equals(mediaListItem.md5))
        	{
				isSucc = isInsideFolder(getStorePath(), getStorePath() + fileName)
										&& writeFile(getStorePath() + fileName,
										fileOffset, assembledMedia.data.length,
										assembledMedia.data);
				// Keeping the item as current lets its next block take the branch above and append
				// after the bytes written so far.
				currentMedia = mediaListItem;
				fileOffset += assembledMedia.data.length;
        	}
        	else{
            	// The first block of a new multi-block item claims a unique name and is written at
            	// 0. fileOffset then points past it, for example to 4096 after a 4096-byte first
            	// block.
            	fileOffset=0;
            	mediaListItem.savedName = uniqueFileName(getStorePath(),fileName);
            	isSucc = isInsideFolder(getStorePath(), getStorePath() + mediaListItem.savedName)
										&& writeFile(getStorePath() + mediaListItem.savedName,
										fileOffset, assembledMedia.data.length,
										assembledMedia.data);
        			currentMedia = mediaListItem;
				fileOffset += assembledMedia.data.length;
        	}
        }


        // Progress reports the kilobytes received so far against the total size of all items.
        notifyProgress(getDataCtrlType(), 4, receivedKb, (int)getTotalSizeKb(),null,mediaListItem.name);
        // Every written block gets a record, but only complete blocks update the local counters.
        recordOperate(isSucc,mediaListItem,assembledMedia.data.length,assembledMedia.isComplete);
        return InsertResult.DATA_WRITE_SUCC;
    }

    /**
     * Tries the name as given, then numbered variants, until no regular file of that name exists
     * in dir: for a.jpg, with a.jpg and a(1).jpg present, it returns a(2).jpg. dir is joined
     * without a separator, as elsewhere in this class.
     */
    private String uniqueFileName(String dir,String fileName) {
		boolean isFineName = false;
    	String name = fileName;
    	int index = 1;
    	while( !isFineName )
    	{	
    		if( isExistingFile(dir+name))
    		{
    			name = stripExtension(fileName)+"("+(index++)+")."+getFileName(fileName);
    		}
    		else{
    			isFineName = true;
    		}
    	}
		return name;
	}

    /**
     * Only regular files count, so a directory with the same name does not force a new name.
     */
    private boolean isExistingFile(String path) {
	    File file = new File(path);
	    return file.isFile() && file.exists();
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the check.
     * The base gets a trailing separator so that /data/a does not accept /data/ab/x, and a path
     * equal to the base itself is rejected. Any IOException during canonicalisation yields false.
     */
    private boolean isInsideFolder(String baseDir, String fullPath) {
        try {
            String base = new File(String.valueOf(baseDir)).getCanonicalPath();
            String target = new File(fullPath).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Cuts at the last dot only, so a.b.jpg becomes a.b; a name with no dot is returned unchanged.
     */
    private String stripExtension(String filename) {
    int index = filename.lastIndexOf(".");

    if (index != -1)
        filename = filename.substring(0, index);

    return filename;
    }	
    /**
     * 通知回调接口，进度消息！
     */
    protected void notifyProgress(DataTypeDef dataDef, int type, int current, int total, Object record,String fileName) {
        // Notifications are dropped while no listener is registered.
        if (listener != null) {
            listener.dataOperateProcess(dataDef, type, current, total,record,fileName);
        }
    }

    /**
     * Appends a record for one written block, for buildOpretData to send on. The record carries
     * the item md5 as entity id, the block length and whether the block completed the file; the
     * operate type is always ADD here.
     */
    private void recordOperate(boolean isSucc,MediaItem mediaItem,int assembledMediaLen,boolean mediaPartReach) {
        if (mediaItem == null) {
            return;
        }
        if (operateRecords == null) {
            operateRecords = new ArrayList();
        }
        OperateRecord record = new OperateRecord();
        // 操作类型，这里只有添加，没有修改
        record.setOperateType(OperateType.ADD.getType());
        // 设置实体ID
        record.setEntityId(mediaItem.md5);
        if (isSucc) {
            record.setResult(ResultCode.SUCC.getCode());
        } else {
            record.setResult(ResultCode.FAIL.getCode());
        }
        record.setLength(assembledMediaLen);
        record.setMediaPartReach( mediaPartReach );

        operateRecords.add(record);
        
        // 媒体文件接收完整后更新操作统计
        if ( mediaPartReach ) {
            Logger.i("MediaProvider" ,"generalOpret() succ file name = " + mediaItem.name);
            // 写操作是否成功
            LocalOperateDetail opreator = getLocalOperateDetail();
            if (record.getOperateType() == OperateType.ADD.getType()) {
                if (record.getResult() == ResultCode.SUCC.getCode()) {
                	Logger.i("MediaProvider" ,"generalOpret getLocalOperateDetail add count = " + opreator.getAddSuccCount());
                    int addSuccCount = opreator.getAddSuccCount();
                    opreator.setAddSuccCount(++addSuccCount);
                }
            } else if (record.getOperateType() == OperateType.MDF.getType()) {
                if (record.getResult() == ResultCode.SUCC.getCode()) {
                    opreator.setMdfSuccCount(opreator.getMdfSuccCount() + 1);
                }
            } else if( record.getOperateType() == OperateType.REPEAT.getType() ) {
            	if(record.getResult() == ResultCode.SUCC.getCode() )
            		opreator.setRepeatNum( opreator.getRepeatNum() + 1 );
            }
            opreator.setFlow( opreator.getFlow() + ( (int)mediaItem.size ) / 1024 );
        }
    }

    /**
     * Moves all pending records into a new OperateRecordList and clears the pending list, so each
     * record is sent once. With no records, it still returns a ProviderReadData carrying a fresh
     * status and no data.
     */
    protected ProviderReadData buildOpretData(DataTypeDef dataDef) {
        ProviderReadData opreData = null;
        if ((operateRecords == null) || (operateRecords.size() == 0)) {
            opreData = new ProviderReadData();
            opreData.setStatus(new ProviderStatus());
            return opreData;
        }

        OperateRecordList operaRecordList = new OperateRecordList();
        List list = new ArrayList();
        for (int i = 0; i < operateRecords.size(); i++) {
            list.add(operateRecords.get(i));
        }
        operateRecords.clear();
        operaRecordList.setRecords(list);

        opreData = new ProviderReadData();
        opreData.setData(operaRecordList);
        opreData.setStatus(new ProviderStatus());
        return opreData;
    }

    /**
     * Applies operate records sent by the other side. Each record adds its length in kilobytes to
     * processedKb and raises a progress event, and records that completed a file also update the
     * LocalOperateDetail counters. Null data, a null list or an empty list returns the success
     * status with nothing done.
     */
    protected ProviderStatus writeOpretData(DataTypeDef dataDef, ProviderData data) {
        ProviderStatus status = new ProviderStatus();
        status.setStatus(IDataProvider.STATUS_CODE.DATA_STATUS_SUCC);
        if (data == null)
            return status;

        OperateRecordList opreList = (OperateRecordList) data.getData();
        if (opreList == null) {
            return status;
        }
        List opreRecList = opreList.getRecords();

        if (opreRecList == null) {
            return status;
        }

        if (opreRecList.size() == 0) {
            return status;
        }

        for (int i = 0; i < opreRecList.size(); i++) {
            OperateRecord opreRec = (OperateRecord) opreRecList.get(i);
            if (opreRec == null) {
                continue;
            }
            // Integer division per record, so a 4096-byte block adds 4 and a 700-byte one adds 0.
            processedKb += (opreRec.getLength() /1024);
            MediaItem currentMediaListItem = findMediaByEntity(opreRec.getEntityId());
            // The file name in the event is empty when the entity id is not in mediaList.
            notifyProgress(dataDef, 10, processedKb,(int)getTotalSizeKb(),null,currentMediaListItem==null?"":currentMediaListItem.name);
            if (opreRec.isMediaPartReach()) {
				MediaItem mediaItem = findMediaByEntity(opreRec.getEntityId());
                writeCount += opreRecList.size();
                // 写操作是否成功
                LocalOperateDetail opreator = getOperateDetail();
                if (opreRec.getOperateType() == OperateType.ADD.getType()) {
                    if (opreRec.getResult() == ResultCode.SUCC.getCode()) {
                        int addSuccCount = opreator.getAddSuccCount();
                        opreator.setAddSuccCount(++addSuccCount);
                        Logger.i("MediaProvider" ,"writeOpret LocalOperateDetail add count = " + opreator.getAddSuccCount());
                    }
                } else if (opreRec.getOperateType() == OperateType.MDF.getType()) {
                    if (opreRec.getResult() == ResultCode.SUCC.getCode()) {
                        opreator.setMdfSuccCount(opreator.getMdfSuccCount() + 1);
                    }
                }else if(opreRec.getOperateType() == OperateType.REPEAT.getType()){
                    if (opreRec.getResult() == ResultCode.SUCC.getCode()) {opreator.setRepeatNum(opreator.getRepeatNum()+1);}
                }
                // Flow uses the full item size from the local mediaList, so a record whose id is
                // unknown here updates the counters but not the flow.
                if (mediaItem != null) {
	                int tmpFlow = opreator.getFlow();
	                opreator.setFlow( tmpFlow + ((int)mediaItem.size)/1024 );
                }
            }
            status.setStatus(IDataProvider.STATUS_CODE.DATA_STATUS_SUCC);
        }
        return status;
    }

    /**
     * Sums the byte sizes first and divides once, so three 600-byte items give 1800 / 1024 = 1 KB;
     * with no list the total is 0.
     */
    private long getTotalSizeKb() {
        long totalSize =0;
        if( mediaList != null && mediaList.size() > 0 )
        {
            Iterator iterator = mediaList.iterator();
	        while(iterator.hasNext())
	        {
	        	MediaItem item = (MediaItem)iterator.next();
                totalSize +=  item.size;
	        }
        }
        return (totalSize/1024);
    }

    /**
     * Lazily creates the shared detail object, like getLocalOperateDetail but without the log
     * line.
     */
    private LocalOperateDetail getOperateDetail() {
        if (localOperateDetail == null) {
            localOperateDetail = new LocalOperateDetail();
        }
        return localOperateDetail;

    }

    /**
     * Uses mStorePath when transferArgs is a ServerDataTransferArgs with a non-empty value, and
     * the subclass default otherwise, including before init has run.
     */
    private String getStorePath() {
		String rst = null;
		if (transferArgs != null
				&& transferArgs instanceof ServerDataTransferArgs) {
			rst = ((ServerDataTransferArgs) transferArgs).mStorePath;
			if (rst == null || rst.length() == 0) {
				// 本地路径赋值
				rst = getDefaultStorePath();
			}
		} else {
			// 本地路径赋值
			rst = getDefaultStorePath();
		}
		return rst;
    }

    /**
     * Subclasses supply the folder for received files. Because file names are appended to it
     * directly, it must end with a separator for files to land inside it.
     */
    protected abstract String getDefaultStorePath();

    /**
     * Linear search by md5: the first match wins when two items share an md5, and null is returned
     * when the list is unset or nothing matches.
     */
    private MediaItem findMediaByEntity(String entity) {
        if (mediaList != null) {
			Iterator iterator = mediaList.iterator();
			while(iterator.hasNext()){
				MediaItem item = (MediaItem)iterator.next();
                if (item.md5.equals(entity)) {
                    return item;
                }
			}
        }
        return null;
    }

    @Override
    public ProviderStatus writeBackOpret(ProviderData data) {
        return writeOpretData(getDataCtrlType(), data);
    }

    /**
     * 获取本地等操作详细信息
     */
    @Override
    public LocalOperateDetail getLocalOperateDetail() {
        if (localOperateDetail == null) {
            localOperateDetail = new LocalOperateDetail();
        }
        Logger.i("MediaProvider" , "add = "+localOperateDetail.getAddSuccCount()+" mdf = "+localOperateDetail.getMdfSuccCount()+" repeat = "+localOperateDetail.getRepeatNum());
        return localOperateDetail;
    }

    /**
     * A non-empty list is kept as mediaList (the caller's own list object), its items are copied
     * into a fresh queue for getData(int), and the transfer count is set to its size. A null or
     * empty list leaves an empty list and queue and the count unchanged, so getData(int) marks the
     * end and returns null when no file is partly read.
     */
    @Override
    public void setMediaMd5(List mdList) {
        if (mdList != null && mdList.size() != 0) {
        	Logger.i("MediaProvider" , "setMediaMd5() count = " + mdList.size());
            mediaList = mdList;
            mediaQueue = new LinkedList();
            mediaQueue.addAll(mediaList);
            this.getOperateDetail().setTransferNum(mdList.size());
        } else {
            mediaList = new ArrayList();
            mediaQueue = new LinkedList();
        }
    }

	/**
	 * Cap of 31,457,280 bytes (30 × 1024 × 1024). It applies only to whole-file reads requested
	 * with length 0, which return null for larger files.
	 */
	private int maxFileSize = 1024 * 30 * 1024;

	/**
	 * 读取待传媒体文件
	 * 
	 * @param entityID
	 *            媒体文件路径
	 * @param start
	 *            文件偏移量
	 * @param length
	 *            读取长度，为0时读取整个文件
	 * @return 媒体数据
	 */
    private byte[] readFileBytes(String entityID,int start,int length) {    
		byte[] mData = null;
		InputStream inputStream = null;
		File entity = new File(entityID);
		// A length of 0 means the whole file, refused above the cap; a missing file fails when it
		// is opened below and gives null.
		if (length == 0) {
			long fileLength = entity.length();
			if (fileLength > maxFileSize) {
				return mData;
			}
			length = (int) fileLength;
		}
		int size = length;
		try {
			inputStream = new FileInputStream(entityID);
			long skipped = 0;
			// skip may move less than asked, so it loops until start is reached; a step of zero or
			// less ends the attempt with an IOException and so a null result.
			while (skipped < start) {
				long n = inputStream.skip(start - skipped);
				if (n <= 0) {
					throw new IOException("cannot reach offset " + start);
				}
				skipped += n;
			}
			mData = new byte[size];
			int total = 0;
			// read may return fewer bytes than asked, so it repeats until the buffer is full or
			// the file ends. A file shorter than start + length yields a trimmed array, for
			// example 600 bytes when 1000 were asked and only 600 remained.
			while (total < size) {
				int n = inputStream.read(mData, total, size - total);
				if (n < 0) {
					break;
				}
				total += n;
			}
			if (total < size) {
				mData = Arrays.copyOf(mData, total);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including one partway through reading, gives null rather than a partial
			// array.
			mData = null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Logger.e("MediaProvider",e.toString());
					e.printStackTrace();
				}

			}
		}
		return mData;
	}

    /**
     * Writes the whole of mData into entityPath/EntityName at byte offset start, creating the
     * folder and the file if needed; the file grows when start lies past its end. Returns false
     * when the name would leave the folder or an IOException occurs.
     */
    private boolean writeRandomAccess(String entityPath, String EntityName,int start, int length, byte[] mData ) {
        RandomAccessFile rfile = null;
        boolean isSucc = false;
        try {
            File pathDirs = new File(entityPath);
            if (!pathDirs.exists()) {
                // mkdirs create directory 
                pathDirs.mkdirs();
            }
            // The check runs on the name taken from the piece, so a name with separators or ..
            // that resolves outside the folder is refused before any file is opened.
            if (!isInsideFolder(entityPath, entityPath+File.separator+EntityName)) {
                return isSucc;
            }
            rfile = new RandomAccessFile(entityPath+File.separator+EntityName,"rw");
            // seek to the offset where writing starts
            rfile.seek(start);
            // write the whole buffer
            rfile.write(mData);
            isSucc = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (rfile != null) {
                try {
                    rfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isSucc;
    }

	/**
	 * Writes the first length bytes of data to a file, creating parent folders as needed. start is
	 * only tested for zero: 0 deletes and recreates the file and writes from the beginning, while
	 * any other value appends at the current end, so blocks must be written in order. Returns
	 * false on any folder, delete, create or write failure, and when the path has no parent.
	 */
	private boolean writeFile(String fullPathName, int start, int length,
							byte[] data) {
		boolean writeRst = false;
		File file = new File(fullPathName);
		OutputStream outputStream = null;

		File appDir = file.getParentFile();
		if (appDir != null) {
			// check whether there exists the dir, if not, create it
			boolean isDirExisting = appDir.exists();
			if (!isDirExisting) {
				boolean isDirCreatedSuccess = appDir.mkdirs();
				if (!isDirCreatedSuccess) {
					Logger.e("MediaProvider", "isDirCreateSuccess fail");
					return writeRst;
				}
			}

			// if the file exists and writing starts at 0, recreate it
			boolean isFileExisting = file.exists();
			if (isFileExisting) {
				// An existing file written from offset 0 is replaced, so a new transfer under the
				// same name keeps no old bytes beyond the new data.
				if (start == 0) {
					boolean isDeleteSuccess = file.delete();
					if (!isDeleteSuccess) {
						return writeRst;
					}

					// create the file, for writing
					try {
						boolean isCreateSuccess = file.createNewFile();
						if (!isCreateSuccess)
							return writeRst;
					} catch (IOException e) {
						Logger.e("MediaProvider", "isFileCreateSuccess fail");
						return writeRst;
					}
				}
			} else {
				// create the file, for writing
				try {
					boolean isCreateSuccess = file.createNewFile();
					if (!isCreateSuccess)
						return writeRst;
				} catch (IOException e) {
					Logger.e("MediaProvider", "isFileCreateSuccess fail");
					return writeRst;
				}
			}

			// write the data into the file
			try {

				if (start == 0) {
					outputStream = new FileOutputStream(file, false);
					outputStream.write(data, 0, length);
				} else {
					outputStream = new FileOutputStream(file, true);
					outputStream.write(data, 0, length);
				}
				writeRst = true;
			} catch (FileNotFoundException e) {
				writeRst = false;
			} catch (IOException e) {
				writeRst = false;
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						Logger.e("MediaProvider","outputStream close error" + e.getMessage());
					}
				}
			}
		}

		return writeRst;
	}

    /**
     * Returns the text after the last dot, such as jpg for a.b.jpg, or the whole name when there
     * is no dot; uniqueFileName uses it to rebuild a numbered name.
     */
    public static String getFileName(String fileName) {
		int pos = fileName.lastIndexOf(".");
		if(-1!=pos) {
			fileName = fileName.substring(pos + 1);
		}
		return fileName;
    }

}
