/*
 * Turns a list of local files into a FileListRequest and sends it under a fixed command id through
 * the shared network manager. The keyword list from the decoded KeyWordsResponse goes to a
 * caller-supplied callback. buildRequest splits each file name at its last dot into name and
 * extension. The response callback sends a zero return code with a non-null response to onSuccess
 * and every other outcome to onFailure, and each path checks the callback for null first.
 */
package lorlanix;

import android.util.Log;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.filescanner.LocalFileInfo;

import java.util.ArrayList;

import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import filescan.ArrangeFileRecord;

/**
 * 协议请求类
 */
public class KeyWordsProtocol {

    //获取协议Request..
    private FileListRequest buildRequest(ArrayList<LocalFileInfo> files) {
        FileListRequest request = new FileListRequest();
        request.fileList = new ArrayList<ArrangeFileRecord>();
        // Any exception, such as a null file list or a null name, ends the loop, yet the request
        // is still returned with the records built so far.
        try {
            for (int i = 0; i < files.size(); i++) {
                LocalFileInfo fileInfo = files.get(i);
                ArrangeFileRecord record = new ArrangeFileRecord();
                record.time = fileInfo.time;
                // Splits at the last dot: "report.final.pdf" gives index 12, so name
                // "report.final" and extension "pdf"; "README" has no dot, so the whole string
                // becomes the name and extension keeps its default.
                int lastIndexOf = fileInfo.name.lastIndexOf('.');
                if (lastIndexOf == -1) {
                    record.name = fileInfo.name;

                } else {//分割文件名与其后缀
                    record.name = fileInfo.name.substring(0, lastIndexOf);
                    record.extension = fileInfo.name.substring(lastIndexOf + 1);

                }
                request.fileList.add(record);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return request;
    }

    //关键词获取的回调
    public interface KeyWordsCallback {

        public void onSuccess(ArrayList<KeyWordInfo> keyWords);

        public void onFailure();
    }

    //请求关键词
    public void requestKeyWords(ArrayList<LocalFileInfo> files, final KeyWordsCallback callback) {
        // A fresh KeyWordsResponse is handed over with the request, and onFinish casts the
        // response it receives back to that type.
        SharkNetworkManager.getInstance().sendRequestWithCallback(7183, buildRequest(files), new KeyWordsResponse(), new ResponseCallback() {

            @Override
            public void onFinish(int reqId, int sid, int ret, int seq, PrileLia response) {
                Log.i("KeyWordsProtocol", "retCode: " + ret);

                //成功...
                if (ret == 0) {

                    //响应为空则按失败处理...
                    if (response == null) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                        return;
                    }

                    if (callback != null) {
                        //把关键词列表传到外面...
                        callback.onSuccess(((KeyWordsResponse) response).keyWordList);
                    }
                } else {
                    if (callback != null) {
                        //把失败信号传到外面...
                        callback.onFailure();
                    }
                }
            }
        });
    }
}
