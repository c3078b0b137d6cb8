package bratetec;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.RemoteException;

import com.tencent.ep.storage.impl.storage.StorageConfig;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class ProviderDbService extends MonitoredDbService
{
    protected final ContentResolver resolver;
    private String baseUri;

    public ProviderDbService(long ident, Context context, String authority)
    {
        super(ident, authority);
        // Reads the shared AppContextHolder.context rather than the context argument, so that
        // holder must be set first or this throws NullPointerException.
        this.resolver = AppContextHolder.context.getContentResolver();
        String storageAuth = StorageConfig.getInstance()
                .getAuthority();
        baseUri = new StringBuilder(128).append("content://").append(storageAuth).append('/').append(authority).toString();
    }

    @Override
    public Uri getInsertUri(String sql)
    {
        // The SQL is appended without Uri.encode, so characters such as '#' are parsed as URI
        // syntax rather than query text.
        return Uri.parse(baseUri+"/insert?"+sql);
    }

    @Override
    public Uri getDeleteUri(String sql)
    {
        return Uri.parse(baseUri+"/delete?"+sql);
    }

    @Override
    public Uri getExecSqlUri(String sql)
    {
        // Encoding keeps spaces, '?' and '#' inside the query so the provider can decode the full
        // statement.
        sql = Uri.encode(sql);
        return Uri.parse(baseUri+"/execSQL?"+sql);
    }

    @Override
    public Uri getUpdateUri(String sql)
    {
        return Uri.parse(baseUri+"/update?"+sql);
    }

    @Override
    public long insertRaw(String table, ContentValues values) throws Throwable
    {
        Logger.i("CPDBService","insert|caller="+this.ident+"|authority="+this.authority+"|table="+table);
        Uri uri = Uri.parse(baseUri+"/insert?"+table);
        Uri cpUri = this.resolver.insert(uri, values);
        long res = -1;
        if (cpUri != null)
        {
            // The provider reports the new row id as the returned URI's query; Long.parseLong
            // throws NumberFormatException if it is missing or non-numeric, which insert() turns
            // into -1.
            String s = cpUri.getQuery();
            res = Long.parseLong(s);
        }
        return res;
    }

    @Override
    public int deleteRaw(String table, String whereClause, String[] whereArgs) throws Throwable
    {
        Logger.i("CPDBService","delete|caller="+this.ident+"|authority="+this.authority+"|table="+table);
        Uri uri = Uri.parse(baseUri+"/delete?"+table);
        // Returns the provider's row count as is; errors propagate to delete(), which returns -1.
        return this.resolver.delete(uri,whereClause,whereArgs);
    }

    @Override
    public Cursor queryRaw(String table, String[] columns, String selection, String[] selectionArgs, String order) throws Throwable
    {
        Logger.i("CPDBService","query|caller="+this.ident+"|authority="+this.authority+"|table="+table);
        Uri uri = Uri.parse(baseUri+"/query?"+table);
        Cursor cursor = this.resolver.query(uri, columns, selection, selectionArgs, order);
        if (cursor != null)
        {
            return new CursorWrapper(cursor);
        }
        return cursor;
    }

    @Override
    public Cursor rawQuery(String sql) throws Throwable
    {
        Logger.i("CPDBService","query|caller="+this.ident+"|authority="+this.authority+"|sql="+sql);
        // Encoded like getExecSqlUri so the whole statement survives as the query of a /rawquery
        // URI; projection, selection and order are all null.
        sql = Uri.encode(sql);
        Uri uri = Uri.parse(baseUri+"/rawquery?"+sql);
        Cursor cursor = this.resolver.query(uri, null, null, null, null);
        if (cursor != null)
        {
            return new CursorWrapper(cursor);
        }
        return cursor;
    }

    @Override
    public int updateRaw(String table, ContentValues values, String whereClause, String[] whereArgs) throws Throwable
    {
        Logger.i("CPDBService","update|caller="+this.ident+"|authority="+this.authority+"|table="+table);
        Uri uri = Uri.parse(baseUri+"/update?"+table);
        return this.resolver.update(uri,values,whereClause,whereArgs);
    }

    @Override
    public ContentProviderResult[] applyBatchRaw(ArrayList<ContentProviderOperation> paramArrayList)
    {
        String hit = "CPDBService";
        String batchFilterAuth = this.authority;
        Logger.i("CPDBService", "applyBatch|caller=" + ident + "|authority=" + batchFilterAuth);

        // 在批量操作最前面插入一条携带当前authority的断言查询
        Uri littleUri = Uri.parse(baseUri);
        ContentValues mark = new ContentValues();
        mark.put("author", authority);
        // The marker targets baseUri itself and carries this service's authority under the key
        // "author".
        ContentProviderOperation uriMark = ContentProviderOperation.newAssertQuery(littleUri).withValues(mark).build();
        String targetAuth = StorageConfig.getInstance().getAuthority();

        ContentProviderResult[] out = null;
        boolean isError = false;
        try {
            // The caller's list is changed in place: the marker stays at index 0 unless the retry
            // path below removes it.
            paramArrayList.add(0, uriMark);
            out = this.resolver.applyBatch(targetAuth,paramArrayList);
        }catch (RemoteException ex) {
            // Only RemoteException triggers the retry path; OperationApplicationException and
            // other errors leave out null and return it.
            isError = true;
            ex.printStackTrace();
        }catch (OperationApplicationException ex) {
            isError = false;
            ex.printStackTrace();
        }catch (Throwable e){
            isError = false;
            Logger.e(hit, "applyBatch err: "+e.getMessage());
        }

        // 整批失败时拆成若干小批依次提交，已成功提交的部分不再重复提交
        if (isError && paramArrayList.size() > 1){
            // Drops the marker so indexes count only the caller's operations; each sub-batch gets
            // its own marker.
            paramArrayList.remove(0);

            int divideCount = 2;
            int finalIndex = 0;
            boolean lastFailed = false;
            for (int retryCount = 0; isError && retryCount < 20; retryCount++){
                // Integer division: 10 remaining with divideCount 4 gives chunks of 2 covering 8,
                // and the last 2 go in the remainder batch. If divideCount exceeds the remaining
                // count, averageSize is 0 and each chunk carries only the marker.
                int averageSize = (paramArrayList.size() - finalIndex) / divideCount;
                Logger.w(hit, "applyBatch|isError=true|size=" + (paramArrayList.size() - finalIndex) +  "|average=" + averageSize + "|divideCount=" + divideCount);
                attempt: {
                    try {
                        for(int i = 0; i < divideCount; i++){
                            int end = finalIndex + averageSize;
                            ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>(averageSize);
                            list.addAll(paramArrayList.subList(finalIndex, end));
                            list.add(0, uriMark);
                            ContentProviderResult[] results = this.resolver.applyBatch(targetAuth, list);
                            if (results != null) {
                                // Each sub-batch result includes one entry for its marker, so 10
                                // operations sent as two chunks of 5 yield 12 results.
                                ContentProviderResult[] temp = new ContentProviderResult[(out == null ? 0 : out.length) + results.length];
                                if (out != null && out.length > 0)
                                {
                                    System.arraycopy(out, 0, temp, 0, out.length);
                                }

                                System.arraycopy(results, 0, temp, out == null ? 0 : out.length, results.length);
                                out = temp;
                            }
                            // Advanced after each successful chunk; a later failure leaves
                            // finalIndex at the first unsent operation for the next round.
                            finalIndex = end;
                        }
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                        // Leaving the labelled block skips the remainder batch and the success
                        // return, falling through to the divideCount adjustment.
                        break attempt;
                    } catch (OperationApplicationException ex) {
                        ex.printStackTrace();
                        break attempt;
                    } catch (Throwable e) {
                        e.printStackTrace();
                        break attempt;
                    }

                    //do last
                    try {
                        // Sends whatever the integer division left over, from finalIndex to the
                        // end.
                        boolean doLast = (paramArrayList.size() - finalIndex) > 0;
                        if(doLast){
                            ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>(paramArrayList.size() - finalIndex);
                            list.addAll(paramArrayList.subList(finalIndex, paramArrayList.size()));
                            list.add(0, uriMark);
                            ContentProviderResult[] results = this.resolver.applyBatch(targetAuth, list);
                            if (results != null) {
                                ContentProviderResult[]  temp = new ContentProviderResult[(out == null ? 0 : out.length) + results.length];
                                if (out != null && out.length > 0)
                                {
                                    System.arraycopy(out, 0, temp, 0, out.length);
                                }

                                System.arraycopy(results, 0, temp, out == null ? 0 : out.length, results.length);
                                out = temp;
                            }
                        }
                    }catch (RemoteException ex) {
                        lastFailed = true;
                        ex.printStackTrace();
                        break attempt;
                    }catch (OperationApplicationException ex) {
                        lastFailed = true;
                        ex.printStackTrace();
                        break attempt;
                    }catch (Throwable e) {
                        lastFailed = true;
                        e.printStackTrace();
                        break attempt;
                    }

                    isError = false;
                    // If every sub-batch returned null, out stays null; control falls through to
                    // the error log, then the loop ends because isError is false and null is
                    // returned.
                    if (out != null) {
                        Logger.w(hit, "applyBatch|success|resultLen=" + out.length);
                        return out;
                    }
                }

                Logger.w(hit, "applyBatch|erro again|divideCount="+  divideCount + ",retryCount=" + (retryCount + 1));
                // After a failure, divideCount doubles while it is below the remaining count.
                // Otherwise, or if the remainder batch failed, it returns to 2; retryCount keeps
                // counting, so at most 20 rounds are tried.
                if(!lastFailed && divideCount < paramArrayList.size() - finalIndex) {
                    divideCount *= 2;
                }else{
                    lastFailed = false;
                    divideCount = 2;
                }
            }
        }

        // After 20 failed rounds this holds results of only the chunks that succeeded, or null if
        // none did.
        return out;
    }
}
