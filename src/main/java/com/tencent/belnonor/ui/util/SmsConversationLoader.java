/*
 * Builds the list of SMS conversations offered for selection. loadConversations first counts rows
 * per thread id from two DAO cursors into smsCounts and mmsCounts. It then reads each thread row
 * with readConversation, which subtracts those counts from message_count and tallies
 * emptyThreadCount. The list goes through resolveRecipients before items with a zero count are
 * filtered. The count maps and emptyThreadCount are instance state that loadConversations sets and
 * readConversation reads, so readConversation only yields meaningful counts within that call.
 */
package com.tencent.belnonor.ui.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduPersister;
import com.tencent.belnonor.sdk.adaptive.core.AdaptiveCore;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.belnonor.sdk.sync.model.SyncItemInfo;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDao;
import com.tencent.belnonor.sdk.sync.sms.SYSSmsDao;
import com.tencent.belnonor.ui.object.SelectableItem;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.tencent.belnonor.sdk.util.ContactUtil;

/**
 * 读取联系人的短信记录
 *
 */
public class SmsConversationLoader {
	private static final String[] emptyArray = new String[0];

	private ContentResolver resolver = null;
	
	private Context context = null;

	/**
	 * Thread id to row count, filled at the start of each load and cleared at its end.
	 */
	private SparseIntArray smsCounts = null;

	/**
	 * Second per-thread count map; readConversation subtracts it only for threads whose error
	 * column is non-zero.
	 */
	private SparseIntArray mmsCounts = null;

	public SmsConversationLoader(Context context) {
		this.context = context;
		this.resolver = context.getContentResolver();
	}
	
	/**
	 * 读取对话中保存的短信记录, 无法读取时返回null
	 */
    public List<SelectableItem> loadConversations() {
        
        // Both maps must be filled before the thread cursor is read, because readConversation
        // looks them up for each row.
        smsCounts = querySmsCounts();
        
        mmsCounts = queryMmsCounts();
        
        if( smsCounts != null )
            Logger.i("SmsConversationUtil", "" + smsCounts.size());
        if( mmsCounts != null )
            Logger.i("SmsConversationUtil", "" + mmsCounts.size() );
        
		// Stays null when the thread cursor is null or has no rows, and that null is returned.
		List<SelectableItem> convList = null;
		// 从数据库读取对话的数据
		Cursor cursor = ((SYSSmsDao)DaoFactory.getDaoByType(4, context)).queryThreadsSimple();
		if (cursor == null) {
			Logger.e("SmsConversationUtil", "SMS CANT READ, CURSOR IS NULL");
		} else {
		    Logger.d("SmsConversationUtil","cursor is not null");
		    // rawContactCount counts rows that produced an item; emptyThreadCount is reset here
		    // and raised by readConversation for each row whose message_count is 0.
		    int rawContactCount = 0;
		    emptyThreadCount = 0;		    
			try {
				if (cursor.moveToFirst()) {
					convList = new ArrayList<SelectableItem>();
					do {
						++rawContactCount;
						SelectableItem conversation = readConversation(cursor, false);
						if (conversation != null)
						    convList.add(conversation);
						else {
						    Logger.e("SmsConversationUtil", "getConversationFromCursor return null");
	                        // Rows without an _id column are not counted, so they cannot block the
	                        // all-empty comparison below.
	                        --rawContactCount;
						}
					} while (cursor.moveToNext());
				}
			} catch (Exception ex) {
				// An exception mid-loop keeps the items read so far, and processing continues with
				// that partial list.
				Logger.e("SmsConversationUtil", "getConversationList(), " + ex.toString());
			} finally {
				if (cursor != null)
					cursor.close();
			}
			
			resolveRecipients(convList);
	        
	        if(convList != null){
	        	// If every counted row had message_count 0 and allMessagesRead() is true, each
	        	// item gets a count of 1 so none is discarded; otherwise items with count 0 are
	        	// removed, going backwards so removals do not shift unvisited indices.
	        	if(emptyThreadCount == rawContactCount && allMessagesRead()){
	        		//所有会话的短信数目都为0时，全部标记为1
	        		for(SelectableItem c : convList){
	        			c.setMessageCount(1);
	        		}
	        	}else{
	        		//否则删除短信数目为0的会话
	        		for (int i = convList.size() - 1; i >= 0; i--) {
	        			if(convList.get(i).getMessageCount() == 0 )
	        				convList.remove(i);
	        		}
	        	}
	        }
		}
        
        clearCounts(smsCounts);
        clearCounts(mmsCounts);
		
		return convList;
	}
	
	private boolean allMessagesRead(){
		return ((SYSSmsDao)DaoFactory.getDaoByType(4, context)).hasAnySms();
	}

	private SparseIntArray querySmsCounts( ) {
	    return countByThread(((SYSSmsDao)DaoFactory.getDaoByType(4, context)).queryMmsThreadIds());
	}
	
	private void clearCounts(SparseIntArray counts) {
	    if (counts != null)
	        counts.clear();
	}
	
	private SparseIntArray queryMmsCounts( ) {
           return countByThread(((SYSSmsDao)DaoFactory.getDaoByType(4, context)).querySmsThreadIdsByType());
	}
	
    int emptyThreadCount;
	
	// 统计游标第一列中每个会话id出现的次数
	private SparseIntArray countByThread(Cursor cursor) {
	    // Returns null for a null or empty cursor; otherwise it returns a map from thread id to
	    // row count, and the cursor is always closed.
	    SparseIntArray counts = null;
	    if(cursor != null) {
	        // Counts runs of equal ids and adds each finished run to the map, so an id that recurs
	        // later still sums. Example: ids 5, 5, 7, 5 store 5→2 at the third row and 7→1 at the
	        // fourth, and the final put makes 5→3.
	        int threadId = -1, count = 0;
            if (cursor.moveToFirst()) {
                counts = new SparseIntArray();
                do {
                    int oldId = threadId;
                    threadId = cursor.getInt(0);
                    if (oldId != threadId) {
                        if (oldId != -1)
                            counts.put(oldId, count + counts.get(oldId, 0));
                        count = 1;
                    } else
                        ++count;
                } while (cursor.moveToNext());
                
                counts.put(threadId, count + counts.get(threadId, 0));
            }
	        cursor.close();
	    }
	    return counts;
	}
	
	/**
	 * Looks up names for all numbers in numberMap at once, then turns each item's comma-separated
	 * numbers into a comma-separated list of the names found. Numbers are normalized with
	 * ContactUtil before the lookup, and numbers without a name are skipped, so an item may get an
	 * empty string.
	 */
	public void fillContactNames(HashMap<Integer, String> numberMap, List<SelectableItem> convList) {
        HashMap<String, String> contactMap = new HashMap<String, String>();
        SYSContactDao.queryNamesByNumbers(context, numberMap.values().toArray(emptyArray), contactMap);
        
        StringBuilder phones = new StringBuilder();
        for (SyncItemInfo conversation : convList) {
            if (conversation == null || conversation.getPhoneNumbers() == null || conversation.getPhoneNumbers().length() <= 0)
                continue;
            String[] parts = conversation.getPhoneNumbers().split(",");
            if (parts == null || parts.length <= 0)
                continue;
            phones.delete(0, phones.length());
            String name;
            for (String phone : parts) {
                if (phone == null || phone.length() <= 0)
                    continue;
                phone = ContactUtil.normalizePhoneNumber(phone);
                name = contactMap.get(phone);
                if (name != null) {
                    if(phones.length() != 0)
                        phones.append(",");
                    phones.append(name);
                }
            }
            conversation.setContactNames(phones.toString());
        }
    }
	
	
        /**
         * Returns false only for a null list. The number map is fetched once and used for both
         * steps; ids are mapped first, then items with empty phone numbers are dropped, then names
         * are filled for the rest.
         */
        private boolean resolveRecipients( List<SelectableItem> convList){
            if (convList == null) {
                return false;
            }
            final HashMap<Integer, String> numberMap = ((SYSSmsDao)DaoFactory.getDaoByType(4, context)).getConversationPhoneNums2();
                        
            mapRecipientIds(convList, numberMap);
            
            //去除号码为空的会话
            for (int i = convList.size()-1; i >= 0; i--) {
                String e = convList.get(i).getPhoneNumbers();
                if(e == null || e.length() == 0){
                    convList.remove(i);
                }               
            }                      
            
            //处理联系人
           fillContactNames(numberMap, convList);
           return true;
        }

	/**
	 * In thread-id mode the map is keyed by thread id, and the address is set only when a number
	 * exists. Otherwise the address holds space-separated integer ids that are looked up one by
	 * one, with the hits joined by commas: "3 x 12", with 3 and 12 in the map, gives their two
	 * numbers, and "x" is logged and skipped.
	 */
	private void mapRecipientIds(List<SelectableItem> convList, HashMap<Integer, String> numberMap) {
		StringBuilder phones = new StringBuilder();
		for (SyncItemInfo conversation : convList) {
		    if(AdaptiveCore.getInstance(ContextHolder.context).getUtilsDao().useThreadIdAsAddress()){
			    /**
			     ** 直接按会话id取号码，不需要下面的ids的转换
			     **/
			    if(null != conversation){
				    // The thread id is narrowed to int to match the map's Integer keys.
				    String address = numberMap.get((Long.valueOf(conversation.getThreadId())).intValue());
				    if(null != address)
					    conversation.setAddress(address);
			    }
			    continue;
		    }
	        if (conversation == null || conversation.getAddress() == null || conversation.getAddress().length() <= 0)
	            continue;
	        String[] parts = conversation.getAddress().split(" ");
	        if (parts == null || parts.length <= 0)
	            continue;
	        phones.delete(0, phones.length());
	        String phone;
	        for (String id : parts) {
	            try {
	                phone = numberMap.get(Integer.parseInt(id));
	            } catch (NumberFormatException ex) {
	                Logger.e("SmsConversationUtil", "getConversationPhoneNums(), " + ex.toString());
	                continue;
	            }
	            if (phone != null) {
	                if(phones.length() != 0)
	                    phones.append(",");
	                phones.append(phone);
	            }
	        }
	        conversation.setAddress(phones.toString());
		}
    }
	/**
	 * 从cursor位置读取与联系人联系的短信记录
	 * @param cursor 短信记录按照联系人做分类的游标
	 * @return 没有_id列时返回null
	 */
	private SelectableItem readConversation(final Cursor cursor, final boolean allowQuery) {
	    SelectableItem conversation = new SelectableItem();
		// Column indices are looked up for every row; -1 marks a missing column, whose field is
		// then left unset.
		final int IDCOLNUM = cursor.getColumnIndex("_id");
		final int DATECOLNUM = cursor.getColumnIndex("date");
		final int MSGCOLNUM = cursor.getColumnIndex("message_count");
		final int IDSCOLNUM = cursor.getColumnIndex("recipient_ids");
		final int IDSSNPCOLNUM = cursor.getColumnIndex("snippet");
		final int SNPCOLNUM = cursor.getColumnIndex("snippet_cs");
		final int READCOLNUM = cursor.getColumnIndex("read");
		final int TYPECOLNUM = cursor.getColumnIndex("type");
		final int ERRORCOLNUM = cursor.getColumnIndex("error");
		final int HASATTCOLNUM = cursor.getColumnIndex("has_attachment");
		int i_errType = 0;
		int i_snpCharset = 0;
		// Only a missing _id column yields null; every other column is optional.
		if (-1 != IDCOLNUM) {
		    int threadId = cursor.getInt(IDCOLNUM);
		    Logger.d("SmsConversationUtil", "getConversationFromCursor threadId=" + threadId);
		    conversation.setThreadId(threadId);

		    if (-1 != DATECOLNUM) {
		        conversation.setDate(cursor.getLong(DATECOLNUM));
		    }

		    if (-1 != ERRORCOLNUM) {
		        i_errType = cursor.getInt(ERRORCOLNUM);
		    }

	            // A zero message_count is tallied before any subtraction. Then this thread's
	            // smsCounts entry is subtracted, and its mmsCounts entry as well when the error
	            // column is non-zero. Example: message_count 10 with an sms count of 3 and error 0
	            // gives 7; with error 1 and an mms count of 2 it gives 5.
	            if (MSGCOLNUM != -1) {
	                int msgCount = cursor.getInt(MSGCOLNUM);
	                Logger.d("SmsConversationUtil", "cursor.getInt(messageCountIndex)= " + msgCount);
	                
	                if( msgCount == 0 )
	                	emptyThreadCount++;

	                if (smsCounts != null) {
	                    int smsCount = smsCounts.get(threadId, 0);
	                    if (smsCount > 0) {
	                        msgCount -= smsCount;
	                    }
	                }

	                if (i_errType != 0 && mmsCounts != null) {
	                    int mmsCount = mmsCounts.get(threadId, 0);
	                    if (mmsCount > 0) {
	                        msgCount -= mmsCount;
	                    }
	                }

	                Logger.d("SmsConversationUtil", "msgCount= " + msgCount);
	                // A result of zero or less leaves the item's count unset.
	                if (msgCount > 0) {
                                conversation.setMessageCount(msgCount);
                        }
	            }
	            
	            //适配层未处理该游标时，逐列读取会话的各个字段
	            if(!AdaptiveCore.getInstance(ContextHolder.context).getUtilsDao().handlesConversationCursor(cursor)){	
		        // These per-column reads run only when the adapter reports that it has not handled
		        // the cursor itself.
		        if (IDSCOLNUM != -1) {
		            conversation.setRecipientIds(cursor.getString(IDSCOLNUM));
		        }

		        // The charset is read before the snippet so it can be used for decoding; it stays
		        // 0 when snippet_cs is absent, and 0 keeps the snippet as read.
		        if (-1 != SNPCOLNUM) {
		            i_snpCharset = cursor.getInt(SNPCOLNUM);
		            conversation.setSnippetCharset(i_snpCharset);
		        }

		        if (-1 != IDSSNPCOLNUM) {
		            conversation.setSnippet(AdaptiveCore.getInstance(context).getUtilsDao().readSnippet(cursor, IDCOLNUM, resolver, IDSSNPCOLNUM));
		            Logger.d("SmsConversationUtil", "getConversationFromCursor go");
		            conversation.setSnippet(getSnippet(conversation, i_snpCharset));
		            Logger.d("SmsConversationUtil", "getConversationFromCursor end");
		        }

		        if (-1 != READCOLNUM) {
		            conversation.setRead(cursor.getInt(READCOLNUM));
		        }

		        if (-1 != TYPECOLNUM) {
		            conversation.setType(cursor.getInt(TYPECOLNUM));
		        }

		        if (-1 != ERRORCOLNUM) {
		            conversation.setErrorType(cursor.getInt(ERRORCOLNUM));
		        }

		        if (-1 != HASATTCOLNUM) {
		            if (cursor.getInt(HASATTCOLNUM) != 0) {
		                conversation.setHasAttachment(true);
		            } else {
		                conversation.setHasAttachment(false);
		            }
		        }
		     }
		} else {
		    conversation = null;
		}
		return conversation;
	}
	
	/**
	 * Empty string for a null item; otherwise the item's snippet decoded with the given charset.
	 */
	private String getSnippet(SelectableItem conv, int i_snpCharset) {
        if (conv != null) {
            return decodeSnippet(conv.getSnippet(), i_snpCharset);
        }

        return "";
    }
	
	/**
	 * Null or empty text becomes "". Charset 0 returns the text unchanged. Otherwise the bytes
	 * from PduPersister.getBytes are decoded through EncodedStringValue, and a Throwable or a null
	 * result gives "".
	 */
	private static String decodeSnippet(String text, int i_snpCharset) {
        if (TextUtils.isEmpty(text)) {
            text = "";
        } else if (i_snpCharset != 0) {
            String decoded = null;
            try {
                decoded = new EncodedStringValue(i_snpCharset, PduPersister.getBytes(text)).getString();
            } catch (Throwable t) {
                Logger.d("SmsConversationUtil", "extractEncStrFromCursor t=" + t.toString());
            } 

            text = (decoded != null) ? decoded : "";
        }
        return text;
    }
}
