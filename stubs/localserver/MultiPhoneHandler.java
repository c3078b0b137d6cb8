// Part of the local replacement of the app's server (see LocalServer): the multi-number check.
// 7005 sends the phone's contacts that have several numbers and asks which numbers may go. The
// server answers from what it is sent: a number that repeats one listed before it in the same
// contact (the same digits once separators and a leading country code 86 are dropped) may go; it is
// checked, labelled REPEATED, with score 1. Every other number stays (unchecked, no label). A
// login key the server did not give is answered as expired.
package localserver;

import BELNONOR.DeleteEntitiesRequest;
import BELNONOR.DeleteEntitiesResponse;
import BELNONOR.DeleteEntityItem;
import BELNONOR.EntityResult;
import BELNONOR.ValueResult;

import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

final class MultiPhoneHandler {

    /** The label of a number that repeats another of its contact. */
    static final String REPEATED = "重复号码";

    private final LocalServer server;

    MultiPhoneHandler(LocalServer server) {
        this.server = server;
    }

    PrileLia answer(byte[] body) {
        DeleteEntitiesRequest request = LocalServer.decode(body, new DeleteEntitiesRequest());
        DeleteEntitiesResponse response = new DeleteEntitiesResponse();
        if (request.header == null || server.accounts.byLoginKey(request.header.account, request.header.loginKey) == null) {
            response.retCode = -1001;
            return response;
        }
        response.results = new ArrayList<>();
        for (DeleteEntityItem entity : request.entities == null ? new ArrayList<DeleteEntityItem>() : request.entities) {
            EntityResult result = new EntityResult();
            result.entityId = entity.entityId;
            result.valueResults = new ArrayList<>();
            Set<String> seen = new HashSet<>();
            for (String value : entity.valueIds == null ? new ArrayList<String>() : entity.valueIds) {
                ValueResult number = new ValueResult();
                number.value = value;
                if (!seen.add(value.replaceAll("[^0-9]", "").replaceFirst("^(00)?86(?=\\d{11}$)", ""))) {
                    number.checked = 1;
                    number.label = REPEATED;
                    number.score = 1f;
                }
                result.valueResults.add(number);
            }
            response.results.add(result);
        }
        return response;
    }
}
