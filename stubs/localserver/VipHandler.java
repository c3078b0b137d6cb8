// Part of the local replacement of the app's server (see LocalServer): the VIP service, asked
// through shark command 4820 (a RequestPacket naming app and function, the parameters as JSON in
// its body; the answer's data is the JSON reply). Function getVipProds of app "vip" lists the
// products of the product id asked for from the store (Catalog "vip_products": products as the
// app reads them, name, month, price, ...; one with a "product" field is sold only under that id),
// as {"success":true,"code":0,"products":[...]}. Other functions are not served: the reply is
// empty. Paying is the billing stand-in's (unpaid).
package localserver;

import com.qq.taf.jce.PrileLia;

import eplb.RequestPacket;
import eplb.Response;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VipHandler {

    private final LocalServer server;

    VipHandler(LocalServer server) {
        this.server = server;
    }

    PrileLia answer(byte[] body) {
        RequestPacket request = LocalServer.decode(body, new RequestPacket());
        if (request.head == null || !"vip".equals(request.head.appName) || !"getVipProds".equals(request.head.functionName)) {
            return null;
        }
        Response reply = new Response();
        try {
            JSONObject params = new JSONObject(request.body == null ? "{}" : new String(request.body, StandardCharsets.UTF_8));
            JSONArray stored = Catalog.list(server, "vip_products");
            JSONArray products = new JSONArray();
            for (int i = 0; i < stored.length(); i++) {
                JSONObject product = stored.getJSONObject(i);
                if (!product.has("product") || product.optInt("product") == params.optInt("product")) {
                    products.put(product);
                }
            }
            JSONObject data = new JSONObject();
            data.put("success", true);
            data.put("code", 0);
            data.put("products", products);
            reply.data = data.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            reply.resultCode = -1;
        }
        return reply;
    }
}
