// Part of the local replacement of the app's server (see LocalServer): the storage service.
// 7165 gives a signed-in account its space: used is what its cloud files (CloudFileHandler) take,
// total the free quota; no account has paid (billing answers unpaid), so the level is normal and
// nothing expires. 7323 gives the quotas of the free and the paid level.
package localserver;

import BELNONOR.GetQuotaResp;
import BELNONOR.GetSpaceReq;
import BELNONOR.GetSpaceResp;

import com.qq.taf.jce.PrileLia;

import protocol.AccountInfo2;

final class StorageHandler {

    /** The space of an account that has not paid. */
    static final long FREE_QUOTA = 5L << 30;

    /** The space of the paid level. */
    static final long PAID_QUOTA = 200L << 30;

    private final LocalServer server;

    StorageHandler(LocalServer server) {
        this.server = server;
    }

    PrileLia answer(int cmd, byte[] body, String guid) {
        if (cmd == 7323) {
            GetQuotaResp quota = new GetQuotaResp();
            quota.defaultStorage = FREE_QUOTA;
            quota.vipStorage = PAID_QUOTA;
            return quota;
        }
        GetSpaceReq request = LocalServer.decode(body, new GetSpaceReq());
        AccountInfo2 info = request.accountReq == null ? null : request.accountReq.accountInfo;
        Accounts.Account account = info == null ? null : server.accounts.byLoginKey(info.account, info.loginKey);
        GetSpaceResp space = new GetSpaceResp();
        if (account != null) {
            space.currentStorage = server.cloudFiles().usedBytes(account);
            space.totalStorage = FREE_QUOTA;
        }
        return space;
    }
}
