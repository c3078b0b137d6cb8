// Stand-in for com.tencent.midas.api.request.APMidasGameRequest of the Midas payment SDK (not
// served by any registry): a game-currency request, used to initialise the SDK.
package com.tencent.midas.api.request;

public class APMidasGameRequest extends APMidasBaseRequest {
}
