/*
 * Builds the list of SMS conversations offered for selection, starting from the thread cursor of
 * the SMS DAO. getConversationList2 first counts the rows of two other SMS cursors per thread into
 * pduMsgCounts and failedMsgCounts. readConversation then turns each thread row into a
 * SelectableContact, subtracting those counts from its message count and storing its raw recipient
 * ids as the address. fillConversationNumbers swaps the ids for phone numbers, drops conversations
 * left without a number and fills in contact names, and the list is then pruned of zero-count
 * entries. The two count maps are shared instance state, filled and cleared within each call.
 */
package app.ui.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduPersister;
import com.tencent.belnonor.dao.contact.SYSContactDao;
import com.tencent.belnonor.dao.sms.SYSSmsDao;
import com.tencent.belnonor.sdk.adaptive.core.DaoManager;
import com.tencent.belnonor.ui.object.SelectableContact;
import com.tencent.wscl.wslib.platform.FileLog;
import contact.vcard.ContactHelper;
import dao.DaoFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmsConversationUtil
{
    private static final String TAG = "SmsConversationUtil";
    /**
     * Typed zero-length array passed to toArray so the recipient numbers come back as a String[].
     */
    private static final String[] EMPTY_ARRAY = new String[0];
    
    private ContentResolver contentResolver = null;
    
    private Context context = null;
    
    /**
     * Per-thread row counts filled at the start of getConversationList2 and read by
     * readConversation; each is null when its cursor was null or had no rows.
     */
    private SparseIntArray pduMsgCounts = null;
    private SparseIntArray failedMsgCounts = null;
    
    /**
     * Number of thread rows whose raw message_count was 0; reset in each getConversationList2 call
     * and incremented in readConversation.
     */
    int emptyConversationCount;
    
    public SmsConversationUtil(Context context)
    {
        this.context = context;
        contentResolver = context.getContentResolver();
    }
    
    /**
     * Returns null when the thread cursor is null, has no rows, or fails before the first row is
     * read; otherwise returns the processed list, which may be empty.
     */
    public List<SelectableContact> getConversationList2()
    {
        // The count maps must be ready before the cursor loop, because readConversation subtracts
        // them from each thread's message_count.
        pduMsgCounts = getPduCounts();
        failedMsgCounts = getFailedCounts();
        
        if (pduMsgCounts != null)
        {
            FileLog.logInfo(TAG, pduMsgCounts.size() + "");
        }
        
        if (failedMsgCounts != null)
        {
            FileLog.logInfo(TAG, failedMsgCounts.size() + "");
        }
        
        List<SelectableContact> list = null;
        
        Cursor mConversationCursor = ((SYSSmsDao) DaoFactory
                .createDao(4)).getThreadCursor();
        
        if (null == mConversationCursor)
        {
            FileLog.logError(TAG, "SMS CANT READ, CURSOR IS NULL");
        }
        else
        {
            FileLog.logVerbose(TAG, "cursor is not null");
            
            // 去空对话框的数量
            int conversationsCount = 0;
            // Reset here because readConversation increments it for every zero-count thread read
            // during this call.
            emptyConversationCount = 0;
            try
            {
                if (mConversationCursor.moveToFirst())
                {
                    list = new ArrayList<SelectableContact>();
                    conversationsCount = 0;
                    
                    do
                    {
                        conversationsCount++;
                        SelectableContact conversation = readConversation(mConversationCursor, false);
                        
                        if (conversation != null)
                        {
                            list.add(conversation);
                        }
                        else
                        {
                            FileLog.logError(TAG, "getConversationFromCursor return null");
                            // Only conversations that were actually added are counted, so
                            // conversationsCount stays comparable with emptyConversationCount.
                            conversationsCount--;
                        }
                    }
                    while (mConversationCursor.moveToNext());
                }
            }
            catch (Exception e)
            {
                // An exception in the middle of the loop keeps the conversations read so far, and
                // the cursor is still closed in finally.
                FileLog.logError(TAG, "getConversationList(), " + e.toString());
            }
            finally
            {
                if (mConversationCursor != null)
                {
                    mConversationCursor.close();
                }
            }
            // Runs outside the try; when list is null it returns false without touching anything.
            fillConversationNumbers(list);
            
            if (list != null)
            {
                // When every thread read reported message_count 0 and at least one SMS exists,
                // each conversation is kept with count 1. Otherwise any conversation whose count
                // is 0 is removed, for example one with 3 messages minus 3 counted rows.
                if (this.emptyConversationCount == conversationsCount && hasSms())
                {
                    for (SelectableContact item : list)
                    {
                        item.setCount(1);
                    }
                }
                else
                {
                    // Iterating from the end keeps the indices of entries not yet visited valid
                    // while removing.
                    for (int i = list.size() - 1; i >= 0; i--)
                    {
                        if (list.get(i).getCount() == 0)
                        {
                            list.remove(i);
                        }
                    }
                }
            }
            
        }
        
        // The maps are emptied after each call, and the next call replaces them.
        clearCounts(pduMsgCounts);
        clearCounts(failedMsgCounts);
        return list;
        
    }
    
    private boolean hasSms()
    {
        SYSSmsDao sysSmsDao = (SYSSmsDao) DaoFactory.createDao(4);
        return sysSmsDao.isExsitOneSms();
    }
    
    private void clearCounts(SparseIntArray counts)
    {
        if (counts != null)
        {
            counts.clear();
        }
    }
    
    private SparseIntArray getPduCounts()
    {
        SYSSmsDao sysSmsDao = (SYSSmsDao) DaoFactory.createDao(4);
        return countMessagesPerThread(sysSmsDao.getPduSmsCursor());
    }
    
    private SparseIntArray getFailedCounts()
    {
        SYSSmsDao sysSmsDao = (SYSSmsDao) DaoFactory.createDao(4);
        return countMessagesPerThread(sysSmsDao.getFailedOrQueuedSmsCursor());
    }
    
    /**
     * Counts rows per thread id, read from column 0. Each run of equal consecutive ids is added
     * into the map, so runs that are not adjacent merge: ids 5,5,7,5 store 5→2, then 7→1, and the
     * final put makes 5→3. Returns null for a null cursor and for an empty one, which is still
     * closed.
     */
    private SparseIntArray countMessagesPerThread(Cursor rawThreadIdCursor)
    {
        
        if (rawThreadIdCursor != null)
        {
            
            SparseIntArray threadCount = null;
            
            if (rawThreadIdCursor.moveToFirst())
            {
                threadCount = new SparseIntArray();
                
                // -1 marks that no run has started yet, so the first id change stores nothing.
                int lastThreadId = -1;
                int lastThreadIdCount = 0;
                
                do
                {
                    int threadId = rawThreadIdCursor.getInt(0);
                    
                    if (lastThreadId != threadId)
                    {
                        if (lastThreadId != -1)
                        {
                            threadCount.put(lastThreadId,
                                    threadCount.get(lastThreadId, 0) + lastThreadIdCount);
                        }
                        
                        lastThreadId = threadId;
                        lastThreadIdCount = 1;
                    }
                    else
                    {
                        lastThreadIdCount += 1;
                    }
                }
                while (rawThreadIdCursor.moveToNext());
                
                // The last run has no id change after it, so it is stored after the loop.
                threadCount.put(lastThreadId,
                        threadCount.get(lastThreadId, 0) + lastThreadIdCount);
            }
            
            rawThreadIdCursor.close();
            
            return threadCount;
        }
        
        return null;
    }
    
    /**
     * Fetches contact names for every number in the map with one DAO call. For each conversation
     * it then splits the comma-separated address, looks up each number by its
     * ContactHelper.normalizePhoneNumber form and joins the names found with commas. Numbers with
     * no name are skipped, so names and numbers need not line up, and a conversation with no
     * resolved number gets an empty name.
     */
    public void fillRecipientNames(HashMap<Integer, String> recipientNumbersMap,
            List<SelectableContact> conversations)
    {
        
        HashMap<String, String> names = new HashMap<String, String>();
        ((SYSContactDao) DaoFactory.createDao(1)).getPeopleNames(
                recipientNumbersMap.values().toArray(EMPTY_ARRAY), names);
        
        StringBuilder stringBuilder = new StringBuilder();
        for (SelectableContact conversation : conversations)
        {
            if (conversation != null && conversation.getAddress() != null
                    && conversation.getAddress().length() > 0)
            {
                String[] phoneNums = conversation.getAddress().split(",");
                
                if (phoneNums != null && phoneNums.length > 0)
                {
                    // The builder is shared across conversations and is emptied before each one.
                    stringBuilder.delete(0, stringBuilder.length());
                    
                    for (String phoneNumber : phoneNums)
                    {
                        if (phoneNumber != null && phoneNumber.length() > 0)
                        {
                            String name = names
                                    .get(ContactHelper.normalizePhoneNumber(phoneNumber));
                            
                            if (name != null)
                            {
                                if (stringBuilder.length() != 0)
                                {
                                    stringBuilder.append(",");
                                }
                                stringBuilder.append(name);
                            }
                        }
                    }
                    
                    conversation.setName(stringBuilder.toString());
                }
            }
        }
    }
    
    /**
     * Must run after readConversation has stored recipient ids as addresses; returns false only
     * for a null list.
     */
    private boolean fillConversationNumbers(List<SelectableContact> mConversationList)
    {
        if (mConversationList == null)
        {
            return false;
        }
        
        HashMap<Integer, String> recipientNumbersMap = ((SYSSmsDao) DaoFactory
                .createDao(4)).getIdToNumFromCanonicalTable();
        
        replaceIdsWithNumbers(mConversationList, recipientNumbersMap);
        
        // Conversations whose ids matched no number, or that never got an address, are removed
        // here, before names are looked up.
        for (int i = mConversationList.size() - 1; i >= 0; i--)
        {
            String number = mConversationList.get(i).getAddress();
            if (null == number || number.length() == 0)
            {
                mConversationList.remove(i);
            }
        }
        
        // Passes the same id-to-number map, so names are fetched for every number in it, not only
        // for those used in the list.
        fillRecipientNames(recipientNumbersMap, mConversationList);
        return true;
        
    }
    
    /**
     * When the utils DAO flag is set, the thread id narrowed to int is the map key, and a missing
     * entry leaves the conversation unchanged. Otherwise the address holds recipient_ids, a space-separated id
     * list, and each id is mapped to its number: "12 40" becomes the two numbers joined by a
     * comma. Unparsable ids are logged and skipped, unmapped ids are dropped, and no match yields
     * "".
     */
    private void replaceIdsWithNumbers(List<SelectableContact> conversations,
            HashMap<Integer, String> recipientNumbersMap)
    {
        StringBuilder stringBuilder = new StringBuilder();
        for (SelectableContact conversation : conversations)
        {
            if (DaoManager.getInstance().getUtilsDao().getCoolpadPhoneNumsAddConversation())
            {
                if (conversation == null)
                {
                    continue;
                }
                
                String number = recipientNumbersMap
                        .get(Long.valueOf(conversation.getId()).intValue());
                if (number == null)
                {
                    continue;
                }
                conversation.setAddress(number);
            }
            else
            {
                if (conversation != null && conversation.getAddress() != null
                        && conversation.getAddress().length() > 0)
                {
                    String[] phoneNums = conversation.getAddress().split(" ");
                    
                    if (phoneNums != null && phoneNums.length > 0)
                    {
                        // Reused builder, emptied for each conversation.
                        stringBuilder.delete(0, stringBuilder.length());
                        
                        for (String phoneNumber : phoneNums)
                        {
                            int phoneNumberInt = 0;
                            try
                            {
                                phoneNumberInt = Integer.parseInt(phoneNumber);
                            }
                            catch (NumberFormatException e)
                            {
                                FileLog.logError(TAG,
                                        "getConversationPhoneNums(), " + e.toString());
                                continue;
                            }
                            
                            String phoneNum = recipientNumbersMap.get(phoneNumberInt);
                            
                            if (phoneNum != null)
                            {
                                if (stringBuilder.length() != 0)
                                {
                                    stringBuilder.append(",");
                                }
                                stringBuilder.append(phoneNum);
                            }
                        }
                        
                        // Overwrites the id list even when nothing matched, and the resulting ""
                        // makes fillConversationNumbers remove the conversation.
                        conversation.setAddress(stringBuilder.toString());
                    }
                }
            }
        }
    }
    
    /**
     * Maps one thread row to a SelectableContact, or returns null when the cursor has no _id
     * column; any other missing column is simply skipped.
     */
    private SelectableContact readConversation(Cursor cursor, boolean allowQuickContact)
    {
        SelectableContact conversation = new SelectableContact();
        
        int columnThreadId = cursor.getColumnIndex("_id");
        int columnDateId = cursor.getColumnIndex("date");
        int columnMessageCount = cursor.getColumnIndex("message_count");
        int columnRecipientIds = cursor.getColumnIndex("recipient_ids");
        int columnSnippet = cursor.getColumnIndex("snippet");
        int columnSnippetCharset = cursor.getColumnIndex("snippet_cs");
        int columnError = cursor.getColumnIndex("error");
        
        if (-1 != columnThreadId)
        {
            int threadId = cursor.getInt(columnThreadId);
            FileLog.logVerbose(TAG, "getConversationFromCursor threadId=" + threadId);
            conversation.setId(threadId);
            
            if (-1 != columnDateId)
            {
                conversation.setTimestamp(cursor.getLong(columnDateId));
            }
            
            // errorCount stays 0 when there is no error column, which turns off the failed-row
            // subtraction below.
            int errorCount = 0;
            if (-1 != columnError)
            {
                errorCount = cursor.getInt(columnError);
            }
            
            if (columnMessageCount != -1)
            {
                int messageCount = cursor.getInt(columnMessageCount);
                FileLog.logVerbose(TAG, "cursor.getInt(messageCountIndex)= " + messageCount);
                // Counted from the raw value, before any subtraction.
                if (messageCount == 0)
                {
                    emptyConversationCount++;
                }
                if (pduMsgCounts != null)
                {
                    int count = pduMsgCounts.get(threadId, 0);
                    if (count > 0)
                    {
                        messageCount -= count;
                    }
                }
                // Example: message_count 10, 3 rows in pduMsgCounts, and error 1 with 2 failed
                // rows gives 10 - 3 - 2 = 5. With error 0 the failed rows are not subtracted.
                if (errorCount != 0 && failedMsgCounts != null)
                {
                    int count = failedMsgCounts.get(threadId, 0);
                    if (count > 0)
                    {
                        messageCount -= count;
                    }
                }
                FileLog.logVerbose(TAG, "msgCount= " + messageCount);
                // A result of 0 or less leaves the count unset, so getConversationList2 may later
                // remove the conversation.
                if (messageCount > 0)
                {
                    conversation.setCount(messageCount);
                }
            }
            
            // A row the utils DAO reports as dropped returns with id, timestamp and count already
            // set, but before the address and summary are set.
            if (DaoManager.getInstance().getUtilsDao().isThisMessageDroped(cursor))
            {
                return conversation;
            }
            
            int snippetCharsetInt = 0;
            
            if (columnRecipientIds != -1)
            {
                // The address holds the space-separated recipient ids until
                // replaceIdsWithNumbers turns them into numbers.
                conversation.setAddress(cursor.getString(columnRecipientIds));
            }
            if (columnSnippetCharset != -1)
            {
                snippetCharsetInt = cursor.getInt(columnSnippetCharset);
            }
            
            if (-1 != columnSnippet)
            {
                
                // The raw snippet text comes from the utils DAO, which is given the cursor, the
                // thread id column, the resolver and the snippet column.
                String snippet = DaoManager.getInstance().getUtilsDao()
                        .getConversationFromCursor(cursor, columnThreadId, contentResolver,
                                columnSnippet);
                conversation.setSummary(snippet);
                
                FileLog.logVerbose(TAG, "getConversationFromCursor go");
                // Must follow setSummary above, because getDecodedSnippet reads the snippet back
                // from the conversation.
                conversation.setSummary(getDecodedSnippet(conversation, snippetCharsetInt));
                FileLog.logVerbose(TAG, "getConversationFromCursor end");
            }
            
            return conversation;
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Get a decoded snippet from a conversation.
     */
    private String getDecodedSnippet(SelectableContact conversation, int charsetInt)
    {
        // A null conversation yields an empty string.
        if (null != conversation)
        {
            return decodeSnippet(conversation.getSummary(), charsetInt);
        }
        return "";
    }
    
    /**
     * Empty input gives "", and charset 0 returns the snippet unchanged. Otherwise the string is
     * turned back into bytes with PduPersister.getBytes and decoded in the stored charset by
     * EncodedStringValue; any Throwable is logged and gives "".
     */
    private static String decodeSnippet(String snippet, int charsetInt)
    {
        if (TextUtils.isEmpty(snippet))
        {
            return "";
        }
        
        if (charsetInt == 0)
        {
            return snippet;
        }
        
        String result = null;
        try
        {
            result = new EncodedStringValue(charsetInt, PduPersister.getBytes(snippet)).getString();
        }
        catch (Throwable t)
        {
            FileLog.logVerbose(TAG, "extractEncStrFromCursor t=" + t.toString());
        }
        return result == null ? "" : result;
    }
    
}
