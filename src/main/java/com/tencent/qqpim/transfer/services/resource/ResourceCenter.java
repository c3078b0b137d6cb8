/*
 * Answers thumbnail-list and file-slice requests on one background worker, and after each reply
 * reads ahead into a small cache. addFileList turns each file of a task into one numbered thumb
 * entry and a run of numbered 1 MB slices. addRequest queues requests and starts the worker if it
 * is not running. The worker takes requests one at a time, writes the encoded reply and closes the
 * buffer, then caches the next one or two slices or thumbs by sequence. Data comes through a
 * PhotoDataSource and a codec, both created on first use. stop ends the worker loop and empties
 * the queue, and later requests are ignored.
 */
package com.tencent.qqpim.transfer.services.resource;

import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.qqpim.transfer.logic.FileInfo;
import com.tencent.qqpim.transfer.logic.TransferTask;
import com.tencent.belnonor.transfer.services.cache.protocol.ProtocolProcessImpl;
import com.tencent.qqpim.transfer.services.codec.PacketCodec;
import com.tencent.belnonor.transfer.services.data.DataAccessor;
import com.tencent.belnonor.transfer.services.data.DataQuery;
import com.tencent.belnonor.transfer.services.data.PhotoDataSource;
import com.tencent.qqpim.transfer.services.data.dataprovider.access.ProviderReadData;
import com.tencent.belnonor.transfer.services.data.dataprovider.model.MediaItem;
import com.tencent.qqpim.transfer.services.protocol.ChunkData;
import com.tencent.qqpim.transfer.services.protocol.FileData;
import com.tencent.qqpim.transfer.services.protocol.FileSummary;
import com.tencent.qqpim.transfer.services.protocol.FileTypes;
import com.tencent.qqpim.transfer.services.protocol.RequestMethod;
import com.tencent.qqpim.transfer.services.protocol.TransferHeader;
import com.tencent.qqpim.transfer.services.request.PendingRequest;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class ResourceCenter implements ResourceHandler {

    /**
     * addRequest callers fill this queue and the worker thread drains it.
     */
    private final LinkedBlockingQueue<PendingRequest> requestQueue = new LinkedBlockingQueue<PendingRequest>();

    // cache for thumb
    private List<SliceInfo> thumbSlices;
    /**
     * Both caches hold encoded replies that are ready to write, ordered by when they were
     * prefetched. The slice lists hold the plan they are taken from.
     */
    private List<CacheEntry> thumbCache;
    // cache for file
    private List<SliceInfo> fileSlices;
    private List<CacheEntry> fileCache;
    private PacketCodec codec;
    private DataAccessor dataSource;

    /**
     * Nothing sets this back to false, so after stop the object serves no further requests.
     */
    private boolean stopped;
    private boolean workerRunning;
    /**
     * Both counters start at 0 and rise by one for each entry appended to a list that only grows.
     * So each seqNo equals its entry's index in thumbSlices or fileSlices, which the prefetch code
     * relies on.
     */
    private int nextSliceSeq;
    private int nextThumbSeq;

    /**
     * 1,048,576 bytes per file slice.
     */
    private int sliceSize = 1024 * 1024; // 1MB

    @Override
    public void addRequest(PendingRequest mgr) {
        // A request missing its packet or its buffer is dropped without any reply.
        if (mgr == null || mgr.request == null || mgr.httpRequest == null) {
            return;
        }

        if (stopped) {
            return;
        }

        requestQueue.add(mgr);

        // The flag keeps to one worker: it is set before the worker starts and cleared only when
        // the worker's loop exits.
        if (!workerRunning) {
            this.workerRunning = true;
            startWorker();
        }
    }

    @Override
    public void stop() {
        stopped = true;
        requestQueue.clear();
        codec = null;
        dataSource = null;
    }

    private void startWorker() {
        ThreadPoolManager.getInstance().setDaemon(false);
        ThreadPoolManager.getInstance().setHighPriority(false);
        ThreadPoolManager.getInstance().executeNamed(
                new Runnable() {

                    @Override
                    public void run() {
                        // When the queue is empty the loop sleeps 50 ms and checks again, until
                        // stop is called. A request whose method is neither thumb list nor get
                        // file is taken off the queue and never answered.
                        while (stopped == false) {
                            PendingRequest mgr = requestQueue.poll();

                            if (mgr != null) {
                            	Logger.d("ResourceCenter", "handle data request begin");
                                if (mgr.request.info.method == RequestMethod.METHOD_GETTHUMBLIST) {
                                    handleGetThumbList(mgr);

                                } else if (mgr.request.info.method == RequestMethod.METHOD_GETFILE) {
                                    handleRequestGetFile(mgr);

                                }
                                Logger.d("ResourceCenter", "handle data request end");
                            } else {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        workerRunning = false;
                    }

                }, "ResourceCenter"
        );
    }
    
    private void handleRequestGetFile(PendingRequest mgr) {
        byte[] data = null;

        try {
        	Logger.i("ResourceCenter", "handle data handleRequestGetFile begin");
        	// The first log value is the heap limit, and "leaf" is that limit minus the heap
        	// currently in use.
        	long allMemory = Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory();
        	long vm = Runtime.getRuntime().maxMemory();
        	Logger.i("ResourceCenter", "handleRequestGetFile() allMemory = " + vm + " leaf = " + (vm - allMemory));
        	
        	// For get-file requests, count is used as the byte offset and total as the byte length
        	// of the slice, keyed by md5.
        	FileSummary getFileInfo = (FileSummary)mgr.request.body;
            if(getFileInfo == null) {
            	Logger.e("ResourceCenter", "getFileInfo == null");
            	mgr.httpRequest.flush();
                return;
            }
            
            Logger.i("ResourceCenter", "handleRequestGetFile() file md5 = " + 
            		getFileInfo.md5 + " location = " + getFileInfo.count + " lenth = " + getFileInfo.total);
            
            DataQuery dataQuery = new DataQuery();
            dataQuery.key = getFileInfo.md5;
            dataQuery.offset = getFileInfo.count;
            dataQuery.limit = getFileInfo.total;
            data = getFileData(dataQuery);
            Logger.i("ResourceCenter", 
            		"handleRequestGetFile send lenth = " + (data == null? "response is null" : data.length));
            // data may be null when the read failed; it is written as it is.
            mgr.httpRequest.write(data);
            mgr.httpRequest.close();
            Logger.i("ResourceCenter", "handle data handleRequestGetFile send end");
            
            // Prefetching runs only after the reply is closed, so the client does not wait for the
            // cache to fill.
            catchFileData(dataQuery);
            Logger.i("ResourceCenter", "handle data handleRequestGetFile catch end");

        } catch (final Throwable t) {
        	mgr.httpRequest.flush();
        	t.printStackTrace();
        	Logger.e("ResourceCenter", "t = " + t.toString());
        }
    }
    
    /**
     * A cache hit needs key, offset and length all to match exactly. Otherwise, or when the cache
     * is empty, the slice is read and encoded now. Hits are not removed here; catchFileData moves
     * the window.
     */
    private byte[] getFileData(DataQuery query) {
		byte[] data = null;
	    if (fileCache == null || fileCache.size() == 0) {
	        data = readData(query);
	    } else {
	    	boolean result = false;
	    	for (CacheEntry entry : fileCache) {
		        if (query.key.equals(entry.fileKey) && 
		        		query.offset == entry.offset && query.limit == entry.length) {
		            data = entry.data;
		            Logger.d("ResourceCenter", "handle data catch data");
		            result = true;
		            break;
		        }
		    }
	    	if(result == false) {
	    		Logger.e("ResourceCenter", "handle data no catch data");
	    		data = readData(query);
	    	}
	    }
	    
	    return data;
	}
    
    /**
     * Moves a read-ahead window of up to two slices past the one just served. The slices are 0..4,
     * and the cache starts empty. Serving 0 caches [1,2]. Serving 1 matches the head, so 1 is
     * dropped and 3 added, giving [2,3]. Serving 2 gives [3,4]. Serving 3 drops 3, and 5 is out of
     * range, giving [4]. Serving 4, the last slice, changes nothing. Needs addFileList to have run
     * first, since fileSlices is used without a null check.
     */
    private void catchFileData(DataQuery query) {
    	Logger.i("ResourceCenter", "catchFileData()");
    	
        int fileSliceSize = fileSlices.size();

        if (fileCache == null) {
            fileCache = new ArrayList<CacheEntry>();
        } 

        for (int i = 0; i < fileSliceSize; i++) {
            SliceInfo fileSlice = this.fileSlices.get(i);
            if (fileSlice.fileKey.equals(query.key) && 
            		fileSlice.offset == query.offset && fileSlice.length == query.limit) {
                // The test is against the end of the whole list, not the end of one file. So
                // read-ahead for one file's last slice can fetch the next file's first slices.
                if (i + 1 == fileSliceSize) {       //the last one no need to catch
                    break;
                }

                if (fileCache.size() == 0) {
                    doCatchData(i + 1);
                    if (i + 2 < fileSliceSize) {
                        doCatchData(i + 2);
                    }
                } else {
                	int seqNo = fileSlice.seqNo;

                    int cacheHeadSeq = this.fileCache.get(0).seqNo;
                    int cacheLastSeq = this.fileCache.get(this.fileCache.size() - 1).seqNo;

                    if (seqNo == cacheHeadSeq) { //drop the head, catch the slice after next
                        this.fileCache.remove(0);

                        if (i + 2 < fileSliceSize) {
                            doCatchData(i + 2);
                        }
                    } else if (seqNo == cacheLastSeq) {  //catch next slice info

                        this.fileCache.remove(this.fileCache.size() - 1);

                        if (i + 1 < fileSliceSize) {
                            doCatchData(i + 1);
                        }
                    } else {  //out of order, refill the cache
                        // The served slice is neither the head nor the newest entry. The cache is
                        // rebuilt with the two slices after it.
                        this.fileCache.clear();
                        doCatchData(i + 1);
                        if (i + 2 < fileSliceSize) {
                            doCatchData(i + 2);
                        }
                    }
                }
                break;
            }
        }
    }

    private void handleGetThumbList(PendingRequest mgr) {
        byte[] data = null;
        try {
        	Logger.i("ResourceCenter", "handleRequestGethumb() begin");
            // The body is a list of md5 keys. An empty or missing list is answered by flushing the
            // buffer.
            List<String> thumbList = (List<String>) mgr.request.body;
            if(thumbList == null || thumbList.size() == 0) {
            	Logger.i("ResourceCenter", "thumbList == null");
            	mgr.httpRequest.flush();
                return;
            }
            data = getThumbData(thumbList);
            mgr.httpRequest.write(data);
            mgr.httpRequest.close();
            catchFileThumbData(thumbList);
            Logger.i("ResourceCenter", "handleRequestGethumb() end");

        } catch (Throwable e) {
        	mgr.httpRequest.flush();
        	e.printStackTrace();
        	Logger.e("ResourceCenter", "e = " + e.toString());
        }
    }
    
    /**
     * A request for several keys is always read fresh. Only a single-key request is looked up in
     * the cache, by md5 alone. A null single key with a non-empty cache leaves data null, and null
     * is written back.
     */
    private byte[] getThumbData(List<String> list) {
        byte[] data = null;
        if (thumbCache == null || thumbCache.size() == 0) {
            data = readFileThumb(list);
        } else {
        	if (list.size() > 1) {
        		data = readFileThumb(list);
        	} else {
        		String md5 = list.get(0);
        		if(md5 != null){
    		    	boolean result = false;
    		        for (CacheEntry entry : thumbCache) {
    		            if (md5.equals(entry.fileKey)) {
    		                data = entry.data;
    		                Logger.i("ResourceCenter", "getThumbData() return catch data");
    		                result = true;
    		                break;
    		            }
    		        }
    		        if(result == false) {
    		        	Logger.e("ResourceCenter", "getThumbData() return no catch data");
    		        	data = readFileThumb(list);
    		        }
    		    } 
            }
        }
        return data;
    }

    /**
     * Only single-key requests move the thumb window, which works like the file window. Thumbs are
     * 0..3 and the cache is empty. Asking for 0 caches [1,2], and asking for 1 then gives [2,3].
     * There is no refill branch: a key that matches neither cached end leaves the cache as it is.
     */
    private void catchFileThumbData(List<String> list) {
    	Logger.i("ResourceCenter", "catchFileThumbData()");
    	if(list == null || list.size() > 1) {
    		return;
    	}
    	
    	String md5 = list.get(0);
        int thumbSliceSize = thumbSlices.size();

        if (this.thumbCache == null) {
            this.thumbCache = new ArrayList<CacheEntry>();
        }

        for (int i = 0; i < thumbSliceSize; i++) {
            SliceInfo thumbSlice = this.thumbSlices.get(i);
            // The first thumb with this md5 wins. The same file added by two tasks is found at its
            // earlier position.
            if (thumbSlice.fileKey.equals(md5)) {
                if (i + 1 == thumbSliceSize) {       //the last one no need to catch
                    return;
                }

                if (this.thumbCache.size() == 0) {
                    doCatchThumb(i + 1);
                    if (i + 2 < thumbSliceSize) {
                        doCatchThumb(i + 2);
                    }
                } else {
                	int seqNo = thumbSlice.seqNo;

                    int cacheHeadSeq = this.thumbCache.get(0).seqNo;
                    int cacheLastSeq = this.thumbCache.get(this.thumbCache.size() - 1).seqNo;

                    if (seqNo == cacheHeadSeq) { //drop the head, catch the slice after next
                        this.thumbCache.remove(0);

                        if (i + 2 < thumbSliceSize) {
                            doCatchThumb(i + 2);
                        }
                    } else if (seqNo == cacheLastSeq) {  //catch next slice info

                        this.thumbCache.remove(this.thumbCache.size() - 1);

                        if (i + 1 < thumbSliceSize) {
                            doCatchThumb(i + 1);
                        }
                    }
                }
                break;
            }
        }
    }
    
    @Override
    public void addFileList(TransferTask mTask) {
    	if(mTask == null || mTask.files == null) {
    		return;
    	}
    	
    	if(this.thumbSlices == null) {
    		thumbSlices = new ArrayList<SliceInfo>();
    	} 
    	
    	if(this.fileSlices == null) {
    		fileSlices = new ArrayList<SliceInfo>();
    	} 
    	
    	List<FileInfo> photos = mTask.files;
    	
    	for(FileInfo info : photos) {
    		SliceInfo thumb = new SliceInfo();
    		thumb.seqNo = this.nextThumbSeq++;
    		thumb.fileKey = info.fileMd5;
    		
    		this.thumbSlices.add(thumb);
    		
    		long size = info.size;
    		long offset = 0;
    		
    		while (size > 0) {
    			long location;
                // A full slice is taken while more than sliceSize bytes remain. The last pass
                // takes the remainder and brings size to 0.
                if (size > this.sliceSize) {
                	location = offset + this.sliceSize;
                    size -= this.sliceSize;
                } else {
                	location = offset + size;
                    size -= size;
                }

                SliceInfo fileSlice = new SliceInfo();
                fileSlice.seqNo = this.nextSliceSeq++;
                fileSlice.fileKey = info.fileMd5;
                fileSlice.offset = offset;
                fileSlice.length = location - offset;

                this.fileSlices.add(fileSlice);

                offset = location;
            }
    	}
    }

    /**
     * seq is an index into fileSlices, and callers check it is in range. The encoded reply is
     * cached, not the raw bytes, so a hit in getFileData returns exactly what readData would.
     */
    private void doCatchData(int seq) {
    	Logger.i("ResourceCenter", "doCatchData() seqNo = " + seq);
    	SliceInfo fileSlice = fileSlices.get(seq);
        if (fileSlice != null) {
        	DataQuery query = new DataQuery();
        	query.enabled = false;
        	query.key = fileSlice.fileKey;
        	// Offset and length are narrowed to int here, as DataQuery and CacheEntry hold them.
        	query.offset = (int) fileSlice.offset;
        	query.limit = (int) fileSlice.length;
        	
            byte[] data = readData(query);
            CacheEntry entry = new CacheEntry();
            entry.seqNo = fileSlice.seqNo;
            entry.fileKey = query.key;
            entry.offset = query.offset;
            entry.length = query.limit;
            entry.data = data;
            fileCache.add(entry);
        }
    }

    /**
     * cache picture thumb info
     * @param seq index in thumbSlices
     */
    private void doCatchThumb(int seq) {
    	// The entry holds the encoded single-key thumb-list reply, the same bytes readFileThumb
    	// gives for a one-key request.
    	SliceInfo thumb = thumbSlices.get(seq);
        if (thumb != null) {
        	List<String> md5 = new ArrayList<String>();
        	md5.add(thumb.fileKey);
        	
            byte[] data = readFileThumb(md5);
            CacheEntry entry = new CacheEntry();
            entry.seqNo = thumb.seqNo;
            entry.fileKey = thumb.fileKey;
            entry.data = data;
            thumbCache.add(entry);
        }
    }
    
    /**
     * Returns null when the source gives no result or an empty payload. Otherwise it wraps the
     * payload in ChunkData and encodes it with the get-file method. The chunk carries the
     * requested offset and limit, not the payload's own length.
     */
    private byte[] readData(DataQuery dataQuery) {
    	Logger.i("ResourceCenter", "readData() begin");
        if (dataSource == null) {
            dataSource = new PhotoDataSource();
        }

        byte[] response = null;
        ProviderReadData data = dataSource.read(dataQuery);
        if (data == null) {
            Logger.e("ResourceCenter", "data == null");
            return response;
        }
        
        MediaItem item = (MediaItem)data.getData();
        if (item == null || item.getPayload() == null || item.getPayload().length == 0) {
        	Logger.e("ResourceCenter", "dataStream == null");
        	return response;
        }
        Logger.i("ResourceCenter", "getData succ");
        
        TransferHeader header = new TransferHeader();
        ChunkData chunkData = new ChunkData();
        chunkData.type = FileTypes.FileType.DATA_TYPE_IMAGE;
        chunkData.data = item.getPayload();
        chunkData.offset = dataQuery.offset;
        chunkData.length = dataQuery.limit;
        
        if (codec == null) {
            codec = new ProtocolProcessImpl();
        }
        
        response = codec.encodeHelloBody(RequestMethod.METHOD_GETFILE, header, chunkData);
        Logger.i("ResourceCenter", "readData end");
        
        return response;
    }
    
    /**
     * Keys whose data is missing or empty are skipped, so the reply can list fewer files than were
     * asked for. If every key is missing, an empty list is still encoded.
     */
    private byte[] readFileThumb(List<String> keys) {
    	Logger.i("ResourceCenter", "readFileThumb() begin");

        if (dataSource == null) {
            dataSource = new PhotoDataSource();
        }
        if (this.codec == null) {
            this.codec = new ProtocolProcessImpl();
        }
    	
    	List<FileData> fileList = new ArrayList<FileData>();
    	
      	for(String md5 : keys){
      		DataQuery dataQuery = new DataQuery();
      	    dataQuery.enabled = true;
      	    dataQuery.key = md5;

      	    ProviderReadData data = dataSource.read(dataQuery);
      	    if (data == null) {
      	        continue;
      	    }
      	        
      	    MediaItem mediaData = (MediaItem)data.getData();
      	    if (mediaData == null || mediaData.getPayload() == null || mediaData.getPayload().length == 0) {
      	        continue;
      	    }
      	        
      	    FileData response = new FileData();
      	    response.md5 = md5;
      	    response.type = FileTypes.FileType.DATA_TYPE_IMAGE;
      	    response.content = mediaData.getPayload();
      	    fileList.add(response);
      	}
      	
      	TransferHeader header = new TransferHeader();
      	byte [] responseData = this.codec.encodeHelloBody(RequestMethod.METHOD_GETTHUMBLIST, header, fileList);
      	Logger.i("ResourceCenter", "readFileThumb() begin response size = " + (responseData == null? "null" : responseData.length));
      	
      	return responseData;
    }

    /**
     * data holds an encoded reply. offset and length are filled only for file slices and stay 0
     * for thumb entries.
     */
    class CacheEntry {
        public int seqNo;
        public String fileKey;
        public int offset;
        public int length;
        byte[] data;
    }

    /**
     * Thumb entries set only seqNo and fileKey, and leave offset and length at 0.
     */
    class SliceInfo {
        public int seqNo;        // 顺序号
        public String fileKey;
        public long offset;       // 偏移量 file offset
        public long length;       // 长度
    }
}
