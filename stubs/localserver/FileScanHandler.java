// Part of the local replacement of the app's server (see LocalServer): the scanned-file check.
// 7181 sends the files a local scan found and asks which app folders they belong to. The server
// keeps no rules of app folders, so it matches none of them: the answer is an empty rule list.
package localserver;

import com.qq.taf.jce.PrileLia;

import filescan.FileScanResponse;

import java.util.ArrayList;

final class FileScanHandler {

    PrileLia answer() {
        FileScanResponse response = new FileScanResponse();
        response.appDirRules = new ArrayList<>();
        return response;
    }
}
