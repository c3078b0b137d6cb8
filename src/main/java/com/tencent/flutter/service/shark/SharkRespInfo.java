/*
 * Reply payload: the dispatcher's error code plus the response bytes as Integers.
 */
package com.tencent.flutter.service.shark;

import java.util.ArrayList;
import java.util.List;

public class SharkRespInfo {
    int errorCode;
    List<Integer> respBuffer = new ArrayList<>();
}
