/*
 * Response for Flutter: struct bytes as Integers, plus the network error code.
 */
package com.tencent.belnonor.flutter.service.shark;

import java.util.ArrayList;
import java.util.List;

public class SharkRespInfo {
    List<Integer> respBuffer=new ArrayList<>();
    int errorCode;
}
