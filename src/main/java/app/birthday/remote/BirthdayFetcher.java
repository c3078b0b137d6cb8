/*
 * Requests the user's birthday list from the server and turns the reply into a three-way result
 * code for the caller. The request goes out through SharkNetworkManager with command 7072 and a
 * header that carries only the current account. The reply comes back through a ResponseCallback. A
 * transport error or a reply that is not a BirthdayQuery becomes -1. Result code -20001 becomes
 * -2. Result 0 becomes 0 with a Bundle holding "infoList" and "myBirthdayInfo". Every other code
 * becomes -1 with a null Bundle.
 */
package app.birthday.remote;

import android.os.Bundle;

import account.AccountApiProvider;

import protocol.BirthdayQuery;
import protocol.RequestHeader;

import com.qq.taf.jce.PrileLia;

import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

// 联网获取生日列表。
public class BirthdayFetcher {
  /**
   * Receives the outcome; the Bundle is non-null only when errorCode is 0.
   */
  public interface FetchCallback {
    // 0 = 成功, -2 = 服务器返回-20001, 其他 = 失败
    void onResult(int errorCode, Bundle result);
  }

  public void fetchBirthdays(final FetchCallback callback) {
    SharkNetworkManager.getInstance().sendRequestWithCallback(
        7072,
        0,
        createRequest(),
        new BirthdayQuery(),
        new ResponseCallback() {
          @Override
          public void onFinish(int reqId, int seq, int errCode,
              int code, PrileLia jceRsp) {

            // The type check runs before the cast below, so a reply of another JCE type is
            // reported as a failure instead of throwing.
            if (errCode != 0
                || jceRsp == null
                || !(jceRsp instanceof BirthdayQuery)) {
              callback.onResult(-1, null);
              return;
            }

            BirthdayQuery result = (BirthdayQuery) jceRsp;
            // Every listed code except -20001 and 0 gives the same -1 as the default branch. Only
            // -20001 is told apart, as -2, so a caller can react to it on its own.
            switch (result.resultCode) {
              case -60001:
                callback.onResult(-1, null);
                break;
              case -50001:
                callback.onResult(-1, null);
                break;
              case -40001:
                callback.onResult(-1, null);
                break;
              case -30102:
                callback.onResult(-1, null);
                break;
              case -30101:
                callback.onResult(-1, null);
                break;
              case -30002:
                callback.onResult(-1, null);
                break;
              case -30001:
                callback.onResult(-1, null);
                break;
              case -20001:
                callback.onResult(-2, null);
                break;
              case -10002:
                callback.onResult(-1, null);
                break;
              case -10001:
                callback.onResult(-1, null);
                break;
              case -1:
                callback.onResult(-1, null);
                break;
              // The two payload fields are stored under fixed keys that BirthdaySyncer reads back.
              // Renaming a key on one side breaks the sync.
              case 0:
                Bundle resultBundle = new Bundle();
                resultBundle.putSerializable("infoList", result.infoList);
                resultBundle.putSerializable("myBirthdayInfo", result.myBirthdayInfo);
                callback.onResult(0, resultBundle);
                break;
              default:
                callback.onResult(-1, null);
                break;
            }
          }
        }
    );
  }

  /**
   * The header carries only the account (as the user id).
   */
  final RequestHeader createRequest() {
    final RequestHeader request = new RequestHeader();
    // The account comes from AccountApiProvider at call time, so each fetch uses whichever account
    // is current then.
    request.userId = AccountApiProvider.getAccount().getAccount();

    return request;
  }
}
