/*
 * Writes and reads the contact pack format: four magic bytes, four version bytes and a
 * length-prefixed header that is always deflated and then encrypted, then blocks. Each block is a
 * 4-byte info word whose first byte is the method, a 4-byte length and a payload, which method bit
 * 0x02 deflates and bit 0x01 encrypts. Writing is split across calls sharing outputStream:
 * writeFile opens the file and writes the header and a first batch, writeToOutput appends further
 * batches and closeOutput ends it. Reading shares inputStream the same way: readFromPath checks
 * the header and returns the first batch, readNextBatch returns the rest, and the stream closes
 * when a call yields 22 or the header fails.
 */
package com.tencent.belnonor.ui.packcontact;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;

import com.qq.taf.jce.JceInputStream;
import com.tencent.belnonor.apps.contactaccountfilter.ContactAccountFilterAndGetTimeReminder;
import com.tencent.belnonor.dao.object.VCardCodec;
import com.tencent.belnonor.jumpcontroller.schemeoutside.ContentUriResolver;
import com.tencent.belnonor.wxapi.ThumbnailHelper;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import app.AppContext;
import app.transfer.BackupItem;
import app.util5.VCardContact;
import packformat.PackAppInfo;
import packformat.PackBlock;
import packformat.PackContactRecord;
import packformat.PackFile;
import packformat.PackHeader;
import packformat.PackSummary;
import file.localpath.PathResolver;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PimLocalProtocolHelper {
    /**
     * Kept open across writeFile, writeToOutput and closeOutput; each writeFile call replaces it.
     */
    private BufferedOutputStream outputStream;
    /**
     * Set by readFromPath and read on by readNextBatch until a 22 result closes it.
     */
    private InputStream inputStream;
	private final Context context;
    
    private static final String PACK_DIR = Environment.getExternalStorageDirectory().getPath() + "/belnonor/pack";
    /**
     * Compared byte for byte by checkMagic; HEADER_VERSION follows it in the file and is skipped
     * on read.
     */
    private static final byte[] HEADER_MAGIC = { (byte)0xff, (byte)0xff, (byte)0xaa, (byte)0xaa};
    private static final byte[] HEADER_VERSION = { (byte)0x01, 0x00, 0x00, 0x00 };

    public PimLocalProtocolHelper(Context context) {
    	this.context = context;
    }
    
    /**
     * Writes to a new timestamped path under PACK_DIR.
     */
    public Message packToDefaultFile(List<BackupItem> contactList, int count, int groupNum) {
    	return writeFile(contactList, newPackFilePath(), count, groupNum);
    }
    
    /**
     * Nulls the field after closing, so later writeToOutput calls write nothing.
     */
    public void closeOutput() {
    	try {
    		if (outputStream != null) {
    			outputStream.close();
    			outputStream = null;
    		}
    	} catch (Exception e) {
            FileLog.logError("PimLocalProtocolHelper", e.getMessage());
    	}
    }

    /**
     * Writes through the outputStream field and returns at once if it is null. Contacts whose
     * skipCompression() is true go into method-1 blocks, which are encrypted only, and all the
     * others go into one method-3 block, which is deflated and encrypted and written last. A vCard
     * that fails to compose is logged and skipped.
     */
    private void writeContacts(BufferedOutputStream output, List<BackupItem> contactList) throws IOException {
        if (outputStream == null)
            return;
        final long size = 800 * 1024;
        ArrayList<PackContactRecord> packBlocks = new ArrayList<PackContactRecord>();
        ArrayList<PackContactRecord> singleBlocks = new ArrayList<PackContactRecord>();
        long curSize = 0;
        VCardCodec vCardCodec = VCardCodec.getVCard(1);
        for (BackupItem contactEntity : contactList) {
        	byte[] content = vCardCodec.composeVcard(contactEntity);
        	if (content == null) {
        		FileLog.logError("PimLocalProtocolHelper", "vcard.composeVcard return null when pack write to file");
        		continue;
        	}
            if (((VCardContact)contactEntity).skipCompression()) {
                // Flushes the current block before adding a vCard that would take it to 819200
                // bytes (800 * 1024) or more: with three 300 KiB vCards, the first two share a
                // block and the third starts a new one. A block is never flushed empty, so a
                // single oversized vCard still gets a block of its own.
                if (curSize + content.length >= size && packBlocks.size() > 0) {
                    writeBlocks(outputStream, (byte) 1, packBlocks);
                    packBlocks.clear();
                    curSize = 0;
                }
                packBlocks.add(new PackContactRecord("", content));
                curSize += content.length;
            } else {
                singleBlocks.add(new PackContactRecord("", content));
            }
        }
        // Leftover method-1 contacts are written before the method-3 block, so within one call the
        // encrypted-only blocks come first.
        if (packBlocks.size() > 0) {
            writeBlocks(outputStream, (byte) 1, packBlocks);
            packBlocks.clear();
        }
        if (singleBlocks.size() > 0) {
            writeBlocks(outputStream, (byte) 3, singleBlocks);
            singleBlocks.clear();
        }
    }
    
    private void closeStream(BufferedOutputStream output) {
    	try {
    		if (output != null) {
    			output.close();
    		}
    	} catch (Exception e) {
            FileLog.logError("PimLocalProtocolHelper", e.getMessage());
    	}
    }

    /**
     * Appends a batch to the open output and returns 25 on success, or 24 after an exception, in
     * which case the stream is closed.
     */
    public Message writeToOutput(List<BackupItem> contactBackupItems) {
    	Message msg = new Message();
    	try {
    		writeContacts(outputStream, contactBackupItems);
    		msg.what = 25;
    	} catch (Exception e) {
            FileLog.logError("PimLocalProtocolHelper", e.getMessage());
    		closeStream(outputStream);
    		msg.what = 24;
    	}
    	return msg;
    }
    
    /**
     * Creates or overwrites the file at path and writes magic, version, header and the first
     * batch, leaving the stream open for writeToOutput. Returns 25 with obj = path, or 24 after
     * closing the stream on any exception.
     */
    public Message writeFile(List<BackupItem> contactList, String path, int count, int groupNum) {
        File file = new File(path);
        
        Message msg = new Message();
        outputStream = null;
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            outputStream.write(HEADER_MAGIC);
            outputStream.write(HEADER_VERSION);
            
            PackHeader header = buildHeader(count, groupNum);
            writeHeader(outputStream, header);
            
            writeContacts(outputStream, contactList);
            
            msg.what = 25;
            msg.obj = path;
        } catch (Exception e) {
            FileLog.logError("PimLocalProtocolHelper", e.getMessage());
            closeStream(outputStream);
            msg.what = 24;
        }
        
        return msg;
    }
    
    /**
     * Checks the start of the file and returns 17 when there is no stream, 18 when the magic
     * differs, 3 if decoding throws or gives null, and 20 once the header decodes, with arg1 =
     * summary count and obj = summary extraInfo. The version bytes are read and not checked.
     */
    private Message readHeaderInfo(InputStream is) {
    	byte[] version = new byte[4];
    	Message msg = new Message();
    	if (is == null) {
    		msg.what = 17;
    		return msg;
    	}
    	if (!checkMagic(is)) {
    		msg.what = 18;
    		return msg;
    	}
        PackHeader packHeader = null;
        try {
            is.read(version);
            packHeader = readHeader(is);
            if (packHeader != null) {
                FileLog.logError("PimLocalProtocolHelper", "digest time = " + packHeader.time);
                FileLog.logError("PimLocalProtocolHelper", "digest PackageInfo count= " + packHeader.summary.count);
                FileLog.logError("PimLocalProtocolHelper", "digest PackageInfo getExtraInfo= " + packHeader.summary.extraInfo);
                msg.what = 20;
                msg.arg1 = packHeader.summary.count;
                msg.obj = packHeader.summary.extraInfo;
            } else
                msg.what = 3;
        } catch (Exception e) {
        	msg.what = 3;
        }
    	return msg;
    }
    
    /**
     * Opens the file, reads only the header and closes it, whatever the result.
     */
    public Message readFileInfo(String path) {
    	InputStream is = openInput(path);
    	Message msg = readHeaderInfo(is);
        if (is != null) {
        	try {
        		is.close();
        	} catch (Exception e) {
        		FileLog.logError("PimLocalProtocolHelper", e.getMessage());
        	}
        }
    	return msg;
    }
    
    /**
     * Reads one block per call, skipping blocks whose contacts are all filtered. An empty or
     * unreadable block gives 22 and closes the input.
     */
    public Message readNextBatch() {
    	Message msg = new Message();
    	List<BackupItem> list = parseContacts(inputStream);
    	msg = buildResult(list);
    	closeIfEmpty(msg);
    	return msg;
    }
    
    /**
     * Null or empty means the data is done (22); otherwise 23 carries the list, so a 23 never
     * holds an empty list.
     */
    private Message buildResult(List<BackupItem> contactList) {
    	Message msg = new Message();
    	if (contactList == null || contactList.size() == 0) {
    		msg.what = 22;
    	} else {
    		msg.what = 23;
    		msg.obj = contactList;
    	}
    	return msg;
    }
    
    /**
     * Any header result other than 20 closes the input and is reported as 21, so callers handle a
     * bad file through 21 alone. On success, the first batch is read in the same call.
     */
    public Message readFromPath(String filePath) {
    	inputStream = openInput(filePath);
    	Message msg = readHeaderInfo(inputStream);
    	if (msg.what != 20) {
    		closeInput(inputStream);
    		msg.what = 21;
    		return msg;
    	}
    	List<BackupItem> contactList = parseContacts(inputStream);
    	msg = buildResult(contactList);
    	closeIfEmpty(msg);
    	return msg;
    }
    
    /**
     * Closing here at 22 means that callers which stop on 22 leave no stream open.
     */
    private void closeIfEmpty(Message msg) {
    	if (msg == null)
    		return;
    	if (msg.what == 22) {
    		closeInput(inputStream);
    	}
    }

    private void closeInput(InputStream is) {
    	try {
    		if (is != null) {
    			is.close();
    		}
    	} catch (Exception e) {
    		FileLog.logError("PimLocalProtocolHelper", "closeInputStream " + e.getMessage());
    	}
    }

    /**
     * A mismatch or an IOException both count as not a pack file.
     */
    private boolean checkMagic(InputStream is) {
        byte[] magic = new byte[4];
        try {
            is.read(magic);
            if (magic[0] == HEADER_MAGIC[0] && magic[1] == HEADER_MAGIC[1] &&
                magic[2] == HEADER_MAGIC[2] && magic[3] == HEADER_MAGIC[3]) {
                return true;
            } else { 
                // bad local restore file
                FileLog.logError("PimLocalProtocolHelper", " not 0xAAAAFFFF not a valid pim local file");
                return false; }
        } catch (IOException e1) {
        	return false;
        }
    }
    
    /**
     * 从本地文件加载数据
     * @param path
     */
    private InputStream openInput(String path) {
    	// Tries, in order: for a content: URI, the file ContentUriResolver maps it to, if that
    	// file exists; otherwise ContentResolver.openInputStream. If nothing is open by then, it
    	// asks PathResolver for a path, and if any step throws it falls back to opening the string
    	// as a plain file path. Returns null when all of these fail.
    	InputStream inputStream = null;
        try {
            Uri uri = Uri.parse(path);
            FileLog.logInfo("PimLocalProtocolHelper",uri.toString());
            if (path.startsWith("content:")) {
                //手机中其他应用分享的URI
                File file = ContentUriResolver.getFileForUri(AppContext.context,uri);
                if (file.exists()) {
                    String filepath = file.getAbsolutePath();
                    inputStream= new FileInputStream(new File(filepath));
                }
            }else{
                inputStream = context.getContentResolver().openInputStream(uri);
            }

            if (inputStream==null) {
                //file path
                String filePath = PathResolver.resolvePath(AppContext.context,uri);
                inputStream = new FileInputStream(new File(filePath));
            }

            if (inputStream != null)
                FileLog.logInfo("PimLocalProtocolHelper", "is not null");
        } catch (Exception e) {
            FileLog.logError("PimLocalProtocolHelper", e.getMessage());
            try {
	            if (path != null) {
		            File file = new File(path);
		            if (file.exists()) {
			            FileLog.logInfo("PimLocalProtocolHelper", "file is exist");
			            inputStream = new FileInputStream(file);
		            }
	            }
            } catch (FileNotFoundException e1) {
                FileLog.logError("PimLocalProtocolHelper", e1.getMessage());
            }
        }
        return inputStream;
    }
    
   /**
     * 从文件中读入联系人信息
     * @param is
     */
    private List<BackupItem> parseContacts(InputStream is) {
        // Reads blocks until one keeps at least one contact or the data ends. Contacts that
        // isEntityNeedFilter rejects are dropped, so a batch may
        // hold fewer contacts than the block. Parse errors are logged and whatever was collected
        // is returned.
        VCardCodec vcard = VCardCodec.getVCard(1);
        List<BackupItem> resultList = new ArrayList<BackupItem>();
        // A missing stream gives an empty list, which buildResult turns into 22, ending the read.
        if (is == null)
        	return resultList;
        try {
            PackFile packFile = readPackage(is);
            while (packFile != null) {
            resultList.clear();
            // The contacts of every block in one package are flattened into a single batch.
            List<ArrayList<PackContactRecord>> groupList = new ArrayList<ArrayList<PackContactRecord>>();
            for (PackBlock pack : packFile.blocks)
                groupList.add(pack.records);
            for (ArrayList<PackContactRecord> group : groupList) {
                for (PackContactRecord record : group) {
                    BackupItem contactEntity = vcard.parseVcard(record.data);
                    if( !ContactAccountFilterAndGetTimeReminder.isEntityNeedFilter(contactEntity) ){
                    	resultList.add(contactEntity);
                    }
                }
            }
            if (!resultList.isEmpty())
                break;
            packFile = readPackage(is);
            }
        } catch (Exception e) {
            FileLog.logError("PimLocalProtocolHelper", "readContactData " + e.getMessage());
        }
        return resultList;
    }
    
    /**
     * The name is belnonor plus yyyyMMddHHmmss plus .vcf.bz, so two packs made in the same second
     * share a path.
     */
    private String newPackFilePath() {
        File belnonorDir = new File(PACK_DIR);
        if ( !belnonorDir.exists() || !belnonorDir.isDirectory() ) {
            belnonorDir.mkdirs();
        }
        Date date = new Date();

        // Every field is zero-padded to a fixed width, giving a 14-digit stamp.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String f = format.format(date);
        final String vcfSuffix = ".vcf.bz";
        String path = PACK_DIR + "/belnonor" + f + vcfSuffix;
        FileLog.logInfo("PimLocalProtocolHelper", path);
        return path;
    }
    
    /**
     * The header stores the current time in whole seconds (milliseconds divided by 1000), device
     * details from PlatformInfo, and a summary built from count and from groupNum as a decimal
     * string.
     */
    private PackHeader buildHeader(int count, int groupNum) {
        PackHeader head = new PackHeader();
        PackAppInfo appInfo = new PackAppInfo(PlatformInfo.getDeviceId(), PlatformInfo.getModel(), 
                                              PlatformInfo.getManufacturer(), PlatformInfo.getOsVersion(), 
                                              Integer.toString(PlatformInfo.getSdkVersion()), (byte) 0, 
                                              (short) 2, (short) 39);
        PackSummary packSummary = new PackSummary(1, count, "", groupNum + "");
        head.time = System.currentTimeMillis() / 1000;
        head.appInfo = appInfo;
        head.summary = packSummary;
        return head;
    }
    
    /**
     * Deflating comes before encrypting: method 3 does both, method 1 only encrypts. The info word
     * is the method followed by three zero bytes, and the length written is that of the processed
     * payload, which is what readPackage reads back.
     */
    private void writePackage(BufferedOutputStream outputStream, byte method, PackFile packFile) throws IOException {
        if (outputStream == null)
            return;
        byte[] bytes = packFile.toByteArray();
        if ((method & 0x02) == 0x02) {
            bytes = app.util.ZipUtils.deflate(bytes);
        }
        if ((method & 0x01) == 0x01) {
            bytes = EncryptTool.encryptBytesWithDefaultKey(bytes);
        }
        byte[] info = new byte[] { method, (byte) 0, (byte) 0, (byte) 0 };
        byte[] size = ThumbnailHelper.intToBytes(bytes.length);
        outputStream.write(info);
        outputStream.write(size);
        outputStream.write(bytes);
        outputStream.flush();
    }
    
    private void writeBlocks(BufferedOutputStream outputStream, byte method, 
            ArrayList<PackContactRecord> blocks) throws IOException {
        if (outputStream == null)
            return;
        // Wraps the records as the only block of a one-block package; the list is shared, and the
        // caller clears it only after writePackage has serialized it.
        PackFile packFile = new PackFile(new ArrayList<PackBlock>());
        packFile.blocks.add(new PackBlock(new ArrayList<PackContactRecord>()));
        packFile.blocks.get(0).records = blocks;
        writePackage(outputStream, method, packFile);
    }

    /**
     * Unlike a block, the header has no info word and is always deflated and then encrypted;
     * readHeader undoes this in reverse order.
     */
    private void writeHeader(BufferedOutputStream outStream, PackHeader head) throws IOException {
        if (outStream == null)
            return;
        byte[] buffer = head.toByteArray();
        buffer = app.util.ZipUtils.deflate(buffer);
        buffer = EncryptTool.encryptBytesWithDefaultKey(buffer);
        byte[] bb = ThumbnailHelper.intToBytes(buffer.length);
        outStream.write(bb);
        outStream.write(buffer);
        outStream.flush();
    }
    
    /**
     * Reads the 4-byte length and then exactly that many bytes, decrypts them, inflates them and
     * decodes the header with JceInputStream.
     */
    private PackHeader readHeader(InputStream is) throws IOException {
        byte[] blen = new byte[4];
        is.read(blen);
        int len = ThumbnailHelper.bytesToInt(blen);
        byte[] buffer = readBlock(is, len);
        buffer = EncryptTool.decryptBytesWithDefaultKey(buffer);
        buffer = app.util.ZipUtils.inflate(buffer);
        PackHeader head = new PackHeader();
        JceInputStream jis = new JceInputStream(buffer);
        head.readFrom(jis);
        return head;
    }
    
    /**
     * A -1 read on the info word means end of stream and returns null, which ends parseContacts.
     * Only the first info byte, the method, is used, and the same array is reused for the length.
     * Decrypting comes before inflating, the reverse of writePackage.
     */
    private PackFile readPackage(InputStream inputStream) throws IOException {
        byte[] info = new byte[4];
        if (-1 == inputStream.read(info))
            return null;
        byte method = info[0];
        inputStream.read(info);
        int len = ThumbnailHelper.bytesToInt(info);
        byte[] bytes2 = readBlock(inputStream, len);
        if ((method & 0x01) == 0x01)
            bytes2 = EncryptTool.decryptBytesWithDefaultKey(bytes2);
        if ((method & 0x02) == 0x02)
            bytes2 = app.util.ZipUtils.inflate(bytes2);
        PackFile packFile = new PackFile();
        JceInputStream jceInputStream = new JceInputStream(bytes2);
        packFile.readFrom(jceInputStream);
        return packFile;
    }

    /**
     * Reads exactly len bytes or throws: a negative length gives IOException, and a stream that
     * ends early gives EOFException. The buffer starts at no more than 8192 bytes, so a large
     * declared length is not allocated up front. A len of 20000 is read in chunks of at most 8192,
     * 8192 and 3616, and a len of 0 gives an empty array.
     */
    private static byte[] readBlock(InputStream is, int len) throws IOException {
        if (len < 0) {
            throw new IOException("invalid block length " + len);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
        byte[] chunk = new byte[8192];
        int remaining = len;
        while (remaining > 0) {
            int n = is.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n == -1) {
                throw new EOFException("block shorter than declared length " + len);
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
