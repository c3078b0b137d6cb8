// Stand-in for sharkcore.SharkTask of the Shark network SDK (the maker's client for its own server;
// not served by any registry): the handle of one request, which sendRequest returns weakly.
package sharkcore;

public class SharkTask {

    final int seqNo;

    final int cmdId;

    SharkTask(int seqNo, int cmdId) {
        this.seqNo = seqNo;
        this.cmdId = cmdId;
    }
}
